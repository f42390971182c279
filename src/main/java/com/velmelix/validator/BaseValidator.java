package com.velmelix.validator;

/**
 * One rule of a validation chain. validate checks this rule alone; getError runs it and then the
 * next validator given to the constructor, stopping at the first error.
 */
public abstract class BaseValidator {

    protected String errorMessage;
    private BaseValidator nextValidator;

    public BaseValidator(BaseValidator nextValidator, String errorMessage) {
        this.nextValidator = nextValidator;
        this.errorMessage = errorMessage;
    }

    /**
     * Returns errorMessage when the text breaks this rule, otherwise null.
     */
    public abstract String validate(String string);

    public String getError(String string) {
        String error = validate(string);
        if (error == null && nextValidator != null) {
            error = nextValidator.getError(string);
        }
        return error;
    }
}
