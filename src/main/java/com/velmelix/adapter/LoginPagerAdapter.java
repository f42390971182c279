/*
 * Builds and serves the two login pages of a swipeable login screen: a trainee form, and a rep
 * form with a country choice. Both pages are inflated once in the constructor and reused by the
 * pager. Each login button runs its page's ValidationController, posts a login request through the
 * owning LoginActivity, and disables itself until a reply arrives. Replies reach
 * onNetworkOperation through the listener registered in onStart and removed in onStop; they are
 * matched by tag and either route to the next activity through completeLogin, chain a profile
 * request, or show an error and re-enable the buttons.
 */
package com.velmelix.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.velmelix.aeva.LoginActivity;
import com.velmelix.aeva.MainActivity;
import com.velmelix.aeva.R;
import com.velmelix.aeva.TraineeContactInfoActivity;
import com.velmelix.aeva.TraineeSetPasswordActivity;
import com.velmelix.aeva.VectorApplication;
import com.velmelix.aeva.VerifyInfoActivity;
import com.velmelix.db.entity.LoginResponse;
import com.velmelix.db.entity.Profile;
import com.velmelix.db.entity.RepLogin;
import com.velmelix.db.entity.TraineeFirstLogin;
import com.velmelix.db.entity.TraineeLogin;
import com.velmelix.dialog.ErrorDialog;
import com.velmelix.net.BaseOperation;
import com.velmelix.net.BaseOperation.Method;
import com.velmelix.net.NetworkOperationListenerInterface;
import com.velmelix.net.WSUrl;
import com.velmelix.pageindicator.TitleProvider;
import com.velmelix.utils.PreferencesManager;
import com.velmelix.validator.StringContainLetterAndNumberValidator;
import com.velmelix.validator.StringLengthBetweenValidator;
import com.velmelix.validator.StringLengthValidator;
import com.velmelix.validator.ValidationController;
import com.velmelix.view.CustomEditText;

import java.util.ArrayList;

public class LoginPagerAdapter extends PagerAdapter implements TitleProvider, OnClickListener,
		NetworkOperationListenerInterface {

	/**
	 * Static but reassigned by every constructor call, so titles always come from the most
	 * recently built adapter's strings.
	 */
	private static String[] TABS_ARRAY;
	/**
	 * Prebuilt page views, with the trainee page at index 0 and the rep page at index 1; onClick
	 * and the setup methods find fields through these indexes, so the order set in the constructor
	 * must stay.
	 */
	private ArrayList<View> pages;
	private static final int NORMAL = 1;
	private LayoutInflater inflater;
	private int pageNumber = 0;
	private View traineeLoginBtn;
	private View vectorLoginBtn;
	private LoginActivity activity;
	/**
	 * Chosen in onNetworkOperation and launched by completeLogin; it keeps its last value between
	 * replies.
	 */
	private Intent nextActivityIntent;
	/**
	 * Tags are attached to outgoing operations and compared in onNetworkOperation to tell which
	 * reply arrived.
	 */
	private static final String TRAINEE_FIRST_LOGIN_TAG = "trainee_first_login_tag";
	private static final String TRAINEE_LOGIN_TAG = "trainee_login_tag";
	private static final String REP_LOGIN_TAG = "rep_operation_tag";
	private static final String PROFILE_OPERATION_TAG = "profile_operation_tag";

	/**
	 * Replaced by a fresh controller when the trainee form switches to password mode, so onClick
	 * validates against the current form's rules.
	 */
	private ValidationController traineeLoginValidation = new ValidationController();
	private ValidationController vectorLoginValidatoin = new ValidationController();

	/**
	 * While this is still empty, setCountrySelection falls through to the US button.
	 */
	private String locationCountryCode = "";

	/**
	 * Decides whether the trainee button sends a first-login request or a password login; it turns
	 * false only in setupTraineePasswordForm.
	 */
	private boolean traineeFirstLogin = true;

	/**
	 * Both pages are inflated here, so the field lookups in later methods always find a built
	 * view.
	 */
	public LoginPagerAdapter(LoginActivity activity) {
		this.activity = activity;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		TABS_ARRAY = new String[] { activity.getString(R.string.trainee_login),
				activity.getString(R.string.vectorconnect) };

		pages = new ArrayList<View>();
		pages.add(traineeLoginPage());
		pages.add(vectorConnectPage());
	}

	@Override
	public Object instantiateItem(ViewGroup collection, int position) {

		// Returns the stored view instead of inflating a new one, so typed text and validation
		// setup survive paging; destroyItem only detaches the view from the container.
		View v = pages.get(position);
		collection.addView(v, 0);
		return v;
	}

	@Override
	public void destroyItem(ViewGroup collection, int position, Object view) {
		collection.removeView((View) view);
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	public void setCurrentPage(int currentPage) {
		pageNumber = currentPage;
	}

	public void setLocationCountryCode(String countryCode) {
		locationCountryCode = countryCode;

		// Updates the rep page, already built in the constructor, so a country code that arrives
		// later still changes the checked button.
		if (pages != null && pages.size() >= 2) {
			setCountrySelection(pages.get(1));
		}
	}

	private void setCountrySelection(View v) {

		RadioGroup countryRadioGroup = (RadioGroup) v.findViewById(R.id.countryRadioGroup);

		// "CA" or "CAN" checks Canada; anything else, including the empty default, "US" or
		// lowercase "ca", checks the US button.
		if (locationCountryCode.equals("CA") || locationCountryCode.equals("CAN")) {
			countryRadioGroup.check(R.id.canadaRadioBtn);
		} else {
			countryRadioGroup.check(R.id.usRadioBtn);
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}

	@Override
	public String getTitle(int position) {
		// The modulo keeps any position within the two titles, e.g. position 3 gives 3 % 2 = 1,
		// the rep tab title.
		return TABS_ARRAY[position % TABS_ARRAY.length].toUpperCase();
	}

	// ========== Login Pages ========== //
	private View traineeLoginPage() {
		View v = inflater.inflate(R.layout.page_trainee_login, null);
		traineeLoginBtn = v.findViewById(R.id.trainee_login_btn);
		traineeLoginBtn.setOnClickListener(this);

		CustomEditText recruitIdEditText = (CustomEditText) v.findViewById(R.id.recruitIdEditText);
		CustomEditText firstThreeLettersEditText = (CustomEditText) v.findViewById(R.id.firstThreeLettersEditText);

		recruitIdEditText.setEmptyValidationErrorText(activity.getString(R.string.error_enter_recruit_id));
		firstThreeLettersEditText.setEmptyValidationErrorText(activity.getString(R.string.error_enter_first_tree_letters));

		// recruit id validation
		StringLengthValidator stringLengthValidator = new StringLengthValidator(null,
				activity.getString(R.string.error_enter_recruit_id), 8);

		// add validation
		traineeLoginValidation.addValidation(recruitIdEditText, stringLengthValidator);
		// The name field is registered with a null validator; its empty-field message is set just
		// above.
		traineeLoginValidation.addValidation(firstThreeLettersEditText, null);

		return v;
	}

	private void setupTraineePasswordForm() {
		// Cleared first so the next trainee click sends a TraineeLogin with a password instead of
		// a first-login request.
		traineeFirstLogin = false;

		// A new controller drops the earlier registrations, including the null validator on this
		// field, before the password rules are added.
		traineeLoginValidation = new ValidationController();

		final CustomEditText recruitIdEditText = (CustomEditText) pages.get(0).findViewById(R.id.recruitIdEditText);
		final CustomEditText firstThreeLettersEditText = (CustomEditText) pages.get(0).findViewById(
				R.id.firstThreeLettersEditText);

		firstThreeLettersEditText.setDefaultTitleText(R.string.trainee_password);

		firstThreeLettersEditText.setTitleText(firstThreeLettersEditText.getContext().getString(
				R.string.trainee_password));

		firstThreeLettersEditText.setHintText(firstThreeLettersEditText.getContext().getString(
				R.string.hint_trainee_password));

		// An empty filter array removes any input filters already on the field before the new
		// maximum length is applied.
		firstThreeLettersEditText.getEditText().setFilters(new InputFilter[] {});

		// Password field.
		firstThreeLettersEditText.getEditText().setInputType(
				InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
		firstThreeLettersEditText.setMaxLength(11);
		firstThreeLettersEditText.setTypeFace(1);

		// recruit id validation
		StringLengthValidator stringLengthValidator = new StringLengthValidator(null,
				activity.getString(R.string.error_enter_recruit_id), 8);

		firstThreeLettersEditText.setEmptyValidationErrorText(activity
				.getString(R.string.error_please_enter_your_password));

		// Clears the letters typed earlier so they are not resent as a password.
		firstThreeLettersEditText.setText("");

		traineeLoginValidation.addValidation(recruitIdEditText, stringLengthValidator);

		// Both the 6-to-11 length check and the letter-and-number check report the same
		// password-length message.
		traineeLoginValidation.addValidation(firstThreeLettersEditText, new StringLengthBetweenValidator(
				new StringContainLetterAndNumberValidator(null, activity.getString(R.string.error_password_length)),
				activity.getString(R.string.error_password_length), 6, 11));
	}

	private void setupVcPasswordForm() {
		// Same relabelling and rules as setupTraineePasswordForm, but it leaves traineeFirstLogin,
		// the input type and the field's current text unchanged.
		traineeLoginValidation = new ValidationController();

		final CustomEditText recruitIdEditText = (CustomEditText) pages.get(0).findViewById(R.id.recruitIdEditText);
		final CustomEditText firstThreeLettersEditText = (CustomEditText) pages.get(0).findViewById(
				R.id.firstThreeLettersEditText);

		firstThreeLettersEditText.setDefaultTitleText(R.string.trainee_password);

		firstThreeLettersEditText.setTitleText(firstThreeLettersEditText.getContext().getString(
				R.string.trainee_password));

		firstThreeLettersEditText.setHintText(firstThreeLettersEditText.getContext().getString(
				R.string.hint_trainee_password));

		firstThreeLettersEditText.getEditText().setFilters(new InputFilter[] {});

		// Password field.
		firstThreeLettersEditText.setMaxLength(11);

		// recruit id validation
		StringLengthValidator stringLengthValidator = new StringLengthValidator(null,
				activity.getString(R.string.error_enter_recruit_id), 8);

		firstThreeLettersEditText.setEmptyValidationErrorText(activity
				.getString(R.string.error_please_enter_your_password));

		traineeLoginValidation.addValidation(recruitIdEditText, stringLengthValidator);

		traineeLoginValidation.addValidation(firstThreeLettersEditText, new StringLengthBetweenValidator(
				new StringContainLetterAndNumberValidator(null, activity.getString(R.string.error_password_length)),
				activity.getString(R.string.error_password_length), 6, 11));
	}

	private View vectorConnectPage() {
		View v = inflater.inflate(R.layout.page_vector_connect, null);

		vectorLoginBtn = v.findViewById(R.id.vectorLoginBtn);
		vectorLoginBtn.setOnClickListener(this);

		CustomEditText repNumberEditText = (CustomEditText) v.findViewById(R.id.repNumberEditText);
		CustomEditText vectorConnectPassword = (CustomEditText) v.findViewById(R.id.vectorConnectPassword);
		vectorConnectPassword.setEmptyValidationErrorText(activity.getString(R.string.error_please_enter_your_password));

		vectorConnectPassword.getEditText().setFilters(new InputFilter[] {});

		// Password field.
		vectorConnectPassword.setMaxLength(11);

		// rep number validation
		StringLengthValidator stringLengthValidator = new StringLengthValidator(null,
				activity.getString(R.string.error_enter_rep_number), 8);

		// add validation
		vectorLoginValidatoin.addValidation(repNumberEditText, stringLengthValidator);

		// password validation
		vectorLoginValidatoin.addValidation(vectorConnectPassword, new StringLengthBetweenValidator(null,
				activity.getString(R.string.error_password_length), 6, 11));

		StringContainLetterAndNumberValidator numAndLetterStringValidator = new StringContainLetterAndNumberValidator(
				null, activity.getString(R.string.error_password_length));

		// The password field is now registered twice, once for a length of 6 to 11 and once for
		// containing letters and numbers, each with the same message.
		vectorLoginValidatoin.addValidation(vectorConnectPassword, numAndLetterStringValidator);

		// Runs while locationCountryCode is still empty, so the US button starts checked until
		// setLocationCountryCode updates it.
		setCountrySelection(v);

		return v;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.trainee_login_btn:
			// When validation fails, the controller's first error is shown as HTML and nothing is
			// sent.
			if (traineeLoginValidation.performValidation()) {
				final CustomEditText recruitIdEditText = (CustomEditText) pages.get(0).findViewById(
						R.id.recruitIdEditText);
				final CustomEditText firstThreeLettersEditText = (CustomEditText) pages.get(0).findViewById(
						R.id.firstThreeLettersEditText);
				if (traineeFirstLogin) {
					TraineeFirstLogin loginEntity = new TraineeFirstLogin();
					loginEntity.setRecruitID(recruitIdEditText.getText());
					loginEntity.setName(firstThreeLettersEditText.getText());

					BaseOperation operation = new BaseOperation();
					operation.setTag(TRAINEE_FIRST_LOGIN_TAG);
					operation.setMethod(Method.POST);
					operation.setUrl(WSUrl.TRAINEE_FIRST_LOGIN);
					operation.getEntities().add(loginEntity);
					activity.sendNetworkOperation(operation);
				} else {
					TraineeLogin loginEntity = new TraineeLogin();
					loginEntity.setRecruitID(recruitIdEditText.getText());
					loginEntity.setPassword(firstThreeLettersEditText.getText());

					BaseOperation operation = new BaseOperation();
					operation.setTag(TRAINEE_LOGIN_TAG);
					operation.setMethod(Method.POST);
					operation.setUrl(WSUrl.TRAINEE_LOGIN);
					operation.getEntities().add(loginEntity);
					activity.sendNetworkOperation(operation);
				}

				// Disabled to stop repeat submissions; onNetworkOperation re-enables both buttons
				// on any non-200 reply or on an unusable profile.
				traineeLoginBtn.setEnabled(false);
			} else {
				new ErrorDialog(activity, Html.fromHtml(traineeLoginValidation.getFirstError()));
			}
			break;
		case R.id.vectorLoginBtn:
			if (vectorLoginValidatoin.performValidation()) {
				final CustomEditText repNumber = (CustomEditText) pages.get(1).findViewById(R.id.repNumberEditText);
				final CustomEditText password = (CustomEditText) pages.get(1).findViewById(R.id.vectorConnectPassword);
				final RadioGroup countryRadioGroup = (RadioGroup) pages.get(1).findViewById(R.id.countryRadioGroup);
				int radioButtonID = countryRadioGroup.getCheckedRadioButtonId();

				RepLogin loginEntity = new RepLogin();
				loginEntity.setRepNumber(repNumber.getText());
				loginEntity.setPassword(password.getText());

				// If neither radio button is checked, no case matches and the entity is sent
				// without a country code.
				switch (radioButtonID) {
				case R.id.usRadioBtn:
					loginEntity.setCountryCode(activity.getString(R.string.us_country_code));
					break;
				case R.id.canadaRadioBtn:
					loginEntity.setCountryCode(activity.getString(R.string.canada_country_code));
					break;
				}

				BaseOperation operation = new BaseOperation();
				operation.setUrl(WSUrl.LOGIN);
				operation.setTag(REP_LOGIN_TAG);
				operation.setMethod(Method.POST);
				operation.getEntities().add(loginEntity);

				activity.sendNetworkOperation(operation);

				vectorLoginBtn.setEnabled(false);
			} else {
				new ErrorDialog(activity, Html.fromHtml(vectorLoginValidatoin.getFirstError()));
			}
			break;
		}

	}

	/**
	 * Registers this adapter with the activity's network listeners; paired with onStop.
	 */
	public void onStart() {
		activity.addNetworkOperationListener(this);
	}

	public void onStop() {
		activity.removeNetworkOperationListener(this);
	}

	/**
	 * Tagged GET for the profile; its reply is handled by the PROFILE_OPERATION_TAG branch, which
	 * finishes the login.
	 */
	private void requestProfile() {
		BaseOperation operation = new BaseOperation();
		operation.setUrl(WSUrl.PROFILE);
		operation.setTag(PROFILE_OPERATION_TAG);
		operation.setMethod(Method.GET);
		activity.sendNetworkOperation(operation);
	}

	// ========== NetworkOperationListenerInterface ========== //
	@Override
	public void onNetworkOperation(BaseOperation operation) {
		// Only status 200 counts as success; every other code takes the error branch below.
		if (operation.getResponseStatusCode() == 200) {
			if (operation.getTag().equals(TRAINEE_FIRST_LOGIN_TAG)) {
				nextActivityIntent = new Intent(activity, TraineeSetPasswordActivity.class);
				completeLogin();

			} else if (operation.getTag().equals(TRAINEE_LOGIN_TAG)) {
				// The first response entity is cast to LoginResponse, and its flags pick the next
				// screen: contact info when profile setup is incomplete, otherwise MainActivity.
				LoginResponse loginResponse = (LoginResponse) operation.getResponseEntities().get(0);

				if (!loginResponse.getCompletedProfileSetup()) {
					nextActivityIntent = new Intent(activity, TraineeContactInfoActivity.class);
					completeLogin();
				} else if (!loginResponse.getCompletedInitialNamesList()) {
					// This profile GET carries no tag, and the activity switches to MainActivity
					// at once with a preference asking it to show the build list, instead of
					// waiting for the reply as requestProfile does.
					BaseOperation profileOperation = new BaseOperation();
					profileOperation.setUrl(WSUrl.PROFILE);
					profileOperation.setMethod(Method.GET);
					activity.sendNetworkOperation(profileOperation);
					nextActivityIntent = new Intent(activity, MainActivity.class);
					PreferencesManager.getInstance().setBoolean("show_build_list", true);
					completeLogin();
				} else {
					requestProfile();
				}

			} else if (operation.getTag().equals(REP_LOGIN_TAG)) {
				LoginResponse loginResponse = (LoginResponse) operation.getResponseEntities().get(0);

				// An admin role stores the admin flag and token in preferences before the routing
				// below.
				if (loginResponse.getRole().equals("ROLE_ADMIN")) {
					PreferencesManager preferencesManager = PreferencesManager.getInstance();
					preferencesManager.setBoolean("LOGGED_AS_ADMIN", true);
					preferencesManager.setString("ADMIN_TOKEN", loginResponse.getToken());
				}

				if (!loginResponse.getCompletedProfileSetup()) {
					nextActivityIntent = new Intent(activity, VerifyInfoActivity.class);
					completeLogin();
				} else {
					requestProfile();
				}
			} else if (operation.getTag().equals(PROFILE_OPERATION_TAG)) {
				nextActivityIntent = new Intent(activity, MainActivity.class);
				// Reads the profile held by the application rather than the operation's reply; a
				// missing profile or role is treated as an unknown login error.
				Profile profile = VectorApplication.getInstance().getProfile();
				if (profile != null && profile.getRole() != null) {
					// Non-admin users also get a metric request sent before the switch to
					// MainActivity.
					if (!profile.getRole().equals("ROLE_ADMIN"))
					{
						BaseOperation metricOperation = new BaseOperation();
						metricOperation.setUrl(WSUrl.AVERAGE_PERFORMANCE_METRIC);
						metricOperation.setMethod(Method.GET);
						activity.sendNetworkOperation(metricOperation);
					}
					completeLogin();
				} else {
					new ErrorDialog(activity, Html.fromHtml(activity.getString(R.string.unknown_login_error)));
					vectorLoginBtn.setEnabled(true);
					traineeLoginBtn.setEnabled(true);
				}
			}
		} else {
			String error = operation.getResponseError();
			// A null or empty error falls back to the cannot-connect message.
			if (TextUtils.isEmpty(error)) {
				error = activity.getString(R.string.cennot_connect_to_server);
			}
			// Status 489 shows the error under an extra title; other codes show it alone.
			if (operation.getResponseStatusCode() == 489) {
				new ErrorDialog(activity, activity.getString(R.string.oops), Html.fromHtml(error));
			} else {
				new ErrorDialog(activity, Html.fromHtml(error));
			}
			vectorLoginBtn.setEnabled(true);
			traineeLoginBtn.setEnabled(true);
			// Only a 465 reply to a first-login request switches the trainee form to password
			// mode; the user then submits again.
			if (operation.getTag().equals(TRAINEE_FIRST_LOGIN_TAG)) {
				if (operation.getResponseStatusCode() == 465) {
					setupTraineePasswordForm();
				}
			}
		}

	}

	private void completeLogin() {
		// The null check skips navigation when no target has been chosen.
		if (nextActivityIntent != null) {
			activity.startActivity(nextActivityIntent);
			activity.finish();
		}
	}
}
