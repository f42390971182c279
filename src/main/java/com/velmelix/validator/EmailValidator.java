/*
 * Chain rule passing only text that wholly fits Patterns.EMAIL_ADDRESS; matches(), unlike find(),
 * rejects any characters around an address.
 */
package com.velmelix.validator;

import android.util.Patterns;

public class EmailValidator extends BaseValidator {

    public EmailValidator(BaseValidator nextValidator, String errorMessage) {
        super(nextValidator, errorMessage);
    }

    @Override
    public String validate(String string) {
        return Patterns.EMAIL_ADDRESS.matcher(string).matches() ? null : errorMessage;
    }
}
