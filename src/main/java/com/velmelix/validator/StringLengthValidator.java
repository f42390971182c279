/*
 * Chain rule passing only text of one exact length.
 */
package com.velmelix.validator;

/**
 * Requires exactly the given number of characters.
 */
public class StringLengthValidator extends BaseValidator {

    private int length;

    public StringLengthValidator(BaseValidator nextValidator, String errorMessage, int length) {
        super(nextValidator, errorMessage);
        this.length = length;
    }

    @Override
    public String validate(String string) {
        // With length 10, "123456789" fails at nine chars; separators count toward the length too.
        return string.length() == length ? null : errorMessage;
    }
}
