/*
 * Validates input by comparing it with the current text of another CustomEditText. The inherited
 * error message comes back on a mismatch and null on a match. The next validator and the message
 * go to the base class, and the mandatory flag only affects isMandatory.
 */
package com.velmelix.validator;

import com.velmelix.view.CustomEditText;

public class EqualsValidator extends BaseValidator {

    private CustomEditText editTextForEquals;
    private boolean _isMandatory = false;

    public EqualsValidator(BaseValidator nextValidator, String errorMessage,
                           CustomEditText editTextForEquals) {
        super(nextValidator, errorMessage);
        this.editTextForEquals = editTextForEquals;
    }

    public EqualsValidator(BaseValidator nextValidator, String errorMessage,
                           CustomEditText editTextForEquals, boolean isMandatory) {
        super(nextValidator, errorMessage);
        this.editTextForEquals = editTextForEquals;
        _isMandatory = isMandatory;
    }

    @Override
    public String validate(String string) {
        // A null input throws here, because equals is called on it. The return value is null when
        // the strings match.
        return !string.equals(editTextForEquals.getText()) ? errorMessage : null;
    }

    public boolean isMandatory() {
        return this._isMandatory;
    }
}
