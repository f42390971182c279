package com.velmelix.validator;

/**
 * Accepts a US/Canada number: ten digits, optionally after a leading 1, whatever the separators.
 */
public class PhoneValidator extends BaseValidator {

    public PhoneValidator(BaseValidator nextValidator, String errorMessage) {
        super(nextValidator, errorMessage);
    }

    @Override
    public String validate(String string) {
        String digits = string.replaceAll("\\D", "");
        boolean valid = digits.length() == 10 || (digits.length() == 11 && digits.charAt(0) == '1');
        return valid ? null : errorMessage;
    }
}
