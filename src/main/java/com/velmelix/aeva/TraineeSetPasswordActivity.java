/*
 * Runs the first setup step, where a trainee picks a new password and types it again to confirm.
 * The new password must pass a length check with limits 6 and 11 that wraps a letter-and-number
 * check, and the confirmation must equal the first field. The navigation button stays disabled
 * until the validation controller reports the form filled. On click the password is POSTed, and
 * the button's click listener is removed so a second tap cannot send it again until a failure
 * restores it. A 200 response opens TraineeContactInfoActivity and finishes this screen.
 */
package com.velmelix.aeva;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.velmelix.db.entity.TraineePassword;
import com.velmelix.dialog.ErrorDialog;
import com.velmelix.net.BaseOperation;
import com.velmelix.net.NetworkOperationListenerInterface;
import com.velmelix.net.WSUrl;
import com.velmelix.validator.EqualsValidator;
import com.velmelix.validator.FormFilledChangedListenerInterface;
import com.velmelix.validator.StringContainLetterAndNumberValidator;
import com.velmelix.validator.StringLengthBetweenValidator;
import com.velmelix.validator.ValidationController;
import com.velmelix.view.CustomEditText;
import com.velmelix.view.NavigationButton;

public class TraineeSetPasswordActivity extends BaseActivity implements FormFilledChangedListenerInterface, NetworkOperationListenerInterface, View.OnClickListener {

    private CustomEditText newPasswordEditText;
    private CustomEditText confirmNewPasswordEditText;

    private NavigationButton navBarButton;

    private ValidationController validationController = new ValidationController();

    @Override
    public void onCreate(Bundle bundle) {

        super.onCreate(bundle);

        this.setContentView(R.layout.activity_set_password);
        TextView actionBarTitle = (TextView) findViewById(R.id.actionBarTitle);
        actionBarTitle.setText(R.string.first_time_setup);

        TextView enterNewPasswordTextView = (TextView) findViewById(R.id.enterNewPasswordTextView);
        enterNewPasswordTextView.setText(getText(R.string.enter_new_password));

        TextView hintTextView = (TextView) findViewById(R.id.hintTextView);
        hintTextView.setText(getText(R.string.first_time_setup_hint));

        TextView confirmPasswordTextView = (TextView) findViewById(R.id.confirmPasswordTextView);
        confirmPasswordTextView.setText(getText(R.string.can_you_confirm_pssword));

        TextView barTextView = (TextView) findViewById(R.id.navBarTextView);
        barTextView.setText(R.string.step_1_of_3);

        newPasswordEditText = (CustomEditText) findViewById(R.id.newPasswordEditText);
        confirmNewPasswordEditText = (CustomEditText) findViewById(R.id.confirmNewPasswordEditText);

        //add listeners of edit texts on change
        validationController.setFormFilledListener(this);
        // Both validators get empty error messages, so failing the length or letter-and-number
        // rule only keeps the button disabled.
        validationController.addValidation(newPasswordEditText, new StringLengthBetweenValidator(new StringContainLetterAndNumberValidator(null, ""), "", 6, 11));
        // Compares against the live new-password field, so editing either field can change whether
        // the form is filled.
        validationController.addValidation(confirmNewPasswordEditText, new EqualsValidator(null, getString(R.string.error_password_dont_match), newPasswordEditText, true));

        navBarButton = (NavigationButton) findViewById(R.id.navBarButton);
        navBarButton.setOnClickListener(this);
        navBarButton.setEnabled(false);

    }

    @Override
    public void onFormFilledChange(boolean canSubmit) {
        navBarButton.setEnabled(canSubmit);
    }

    @Override
    protected void onStart() {

        super.onStart();
        // Listening is limited to the span between onStart and onStop.
        addNetworkOperationListener(this);

    }

    @Override
    protected void onStop() {

        super.onStop();
        removeNetworkOperationListener(this);

    }

    @Override
    public void onNetworkOperation(BaseOperation operation) {

        // The URL check ignores responses to any other operation that reaches this listener.
        if (WSUrl.TRAINEE_CHANGE_PASSWORD.equals(operation.getUrl())) {
            if (operation.getResponseStatusCode() == 200) {
                Intent intent = new Intent(this, TraineeContactInfoActivity.class);
                startActivity(intent);
                finish();
            } else {
                // Puts back the click listener removed at submit, so the user can try again.
                navBarButton.setOnClickListener(this);
                // Shows a fixed cannot-connect message, not the server's response error.
                new ErrorDialog(this, Html.fromHtml(getString(R.string.cennot_connect_to_server)));
            }
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.navBarButton:

                if (validationController.performValidation()) {

                    TraineePassword traineePassword = new TraineePassword();
                    traineePassword.setPassword(newPasswordEditText.getText());

                    BaseOperation operation = new BaseOperation();
                    operation.setMethod(BaseOperation.Method.POST);
                    operation.getEntities().add(traineePassword);
                    operation.setUrl(WSUrl.TRAINEE_CHANGE_PASSWORD);
                    sendNetworkOperation(operation);
                    // Clearing the listener blocks repeat submits while the request is in flight;
                    // only a non-200 response restores it.
                    navBarButton.setOnClickListener(null);
                }

                break;

            default:
                break;
        }
    }

}
