package com.velmelix.validator;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.velmelix.view.CustomEditText;

import java.util.ArrayList;

/**
 * Validates a form of CustomEditText fields. Every field but an optional one is required: an empty
 * one fails with its empty-validation text (or its validator's message). A field may be added more than once; its
 * validations then run in the order added, and the first error marks it.
 */
public class ValidationController {

    private final ArrayList<CustomEditText> fields = new ArrayList<CustomEditText>();
    private final ArrayList<BaseValidator> validators = new ArrayList<BaseValidator>();
    private FormFilledChangedListenerInterface formFilledListener;
    private boolean formFilled = false;
    private String firstError;

    private final TextWatcher fieldWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            checkFormFilled();
        }
    };

    /**
     * The listener hears each switch between all fields filled and some field empty.
     */
    public void setFormFilledListener(FormFilledChangedListenerInterface listener) {
        formFilledListener = listener;
    }

    /**
     * A null validator only requires the field to be filled.
     */
    public void addValidation(CustomEditText field, BaseValidator validator) {
        fields.add(field);
        validators.add(validator);
        field.getEditText().addTextChangedListener(fieldWatcher);
        checkFormFilled();
    }

    /**
     * Marks every failing field with its error and clears the others. Returns true when all pass.
     */
    public boolean performValidation() {
        firstError = null;
        ArrayList<CustomEditText> failed = new ArrayList<CustomEditText>();
        for (int i = 0; i < fields.size(); i++) {
            CustomEditText field = fields.get(i);
            if (failed.contains(field)) {
                continue;
            }
            String error = getError(field, validators.get(i));
            if (error != null) {
                failed.add(field);
                field.setErrorStatus(error);
                if (firstError == null) {
                    firstError = error;
                }
            }
        }
        for (CustomEditText field : fields) {
            if (!failed.contains(field)) {
                field.setDefaultStatus();
            }
        }
        return failed.isEmpty();
    }

    /**
     * The first error of the last performValidation, or null when it passed.
     */
    public String getFirstError() {
        return firstError;
    }

    private String getError(CustomEditText field, BaseValidator validator) {
        String text = field.getText();
        if (TextUtils.isEmpty(text) && field.isOptional()) {
            return null;
        }
        String error = validator != null ? validator.getError(text) : null;
        if (TextUtils.isEmpty(text)) {
            if (field.getEmptyValidationErrorText() != null) {
                error = field.getEmptyValidationErrorText();
            } else if (error == null) {
                error = "";
            }
        }
        return error;
    }

    private void checkFormFilled() {
        boolean filled = true;
        for (CustomEditText field : fields) {
            filled &= field.isOptional() || !TextUtils.isEmpty(field.getText());
        }
        if (filled != formFilled) {
            formFilled = filled;
            if (formFilledListener != null) {
                formFilledListener.onFormFilledChange(filled);
            }
        }
    }
}
