/*
 * Chain rule needing the text length to be strictly above a bound.
 */
package com.velmelix.validator;

/**
 * Requires more than the given number of characters.
 */
public class StringLengthMoreThanValidator extends BaseValidator {

    private int length;

    public StringLengthMoreThanValidator(BaseValidator nextValidator, String errorMessage, int length) {
        super(nextValidator, errorMessage);
        this.length = length;
    }

    @Override
    public String validate(String string) {
        // With length 5, six chars pass and five fail; a bound of 0 rejects only empty text.
        return string.length() > length ? null : errorMessage;
    }
}
