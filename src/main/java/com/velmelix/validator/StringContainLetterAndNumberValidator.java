/*
 * Chain rule that scans the text once, setting one flag on any letter and one on any digit;
 * Character.isLetter counts non-Latin letters too.
 */
package com.velmelix.validator;

/**
 * Requires at least one letter and at least one digit.
 */
public class StringContainLetterAndNumberValidator extends BaseValidator {

    public StringContainLetterAndNumberValidator(BaseValidator nextValidator, String errorMessage) {
        super(nextValidator, errorMessage);
    }

    @Override
    public String validate(String string) {
        boolean letter = false;
        boolean digit = false;
        for (int i = 0; i < string.length(); i++) {
            char c = string.charAt(i);
            letter |= Character.isLetter(c);
            digit |= Character.isDigit(c);
        }
        // Empty text leaves both flags false and fails; "abc" fails, "a1" passes.
        return letter && digit ? null : errorMessage;
    }
}
