/*
 * Chain rule bounding the text length, counted in UTF-16 chars, with both ends included.
 */
package com.velmelix.validator;

/**
 * Requires a length from minLength to maxLength, both included.
 */
public class StringLengthBetweenValidator extends BaseValidator {

    private int minLength;
    private int maxLength;

    public StringLengthBetweenValidator(BaseValidator nextValidator, String errorMessage,
                                        int minLength, int maxLength) {
        super(nextValidator, errorMessage);
        this.minLength = minLength;
        this.maxLength = maxLength;
    }

    @Override
    public String validate(String string) {
        // With minLength 2 and maxLength 4, "ab" and "abcd" pass while "a" and "abcde" fail; if
        // minLength exceeds maxLength nothing passes.
        return string.length() >= minLength && string.length() <= maxLength ? null : errorMessage;
    }
}
