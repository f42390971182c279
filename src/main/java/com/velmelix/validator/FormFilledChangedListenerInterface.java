/*
 * Callback that receives whether a form is now filled.
 */
package com.velmelix.validator;

public interface FormFilledChangedListenerInterface {

    public void onFormFilledChange(boolean isFormFilled);
}
