/*
 * Runs the contact-info step of trainee setup, where the user enters a first and last name, cell
 * and home phones and an email. onCreate sets up formatted and validated fields, fills them in the
 * background from OwnerInfo, and sends a GET for the profile. The validation controller enables
 * the navigation button through onFormFilledChange. onClick sends one batch PUT that creates phone
 * and email records and, when the names differ, updates the profile, and it also writes the same
 * records to the local database. When the batch succeeds, onNetworkOperation stores the profile
 * app-wide and opens AddPhotoActivity; currentProfile and updatedProfile carry state between the
 * click and that response.
 */
package com.velmelix.aeva;

import android.content.AsyncQueryHandler;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.velmelix.db.DatabaseHelper;
import com.velmelix.db.EmailAddressDbSchema;
import com.velmelix.db.PhoneNumberDbSchema;
import com.velmelix.db.Table;
import com.velmelix.db.entity.BatchRequest;
import com.velmelix.db.entity.CreateEntity;
import com.velmelix.db.entity.EmailAddress;
import com.velmelix.db.entity.LeadSource;
import com.velmelix.db.entity.PhoneNumber;
import com.velmelix.db.entity.PhoneNumberType;
import com.velmelix.db.entity.Profile;
import com.velmelix.db.entity.UpdateEntity;
import com.velmelix.dialog.ErrorDialog;
import com.velmelix.formatter.DigitPhoneFormatter;
import com.velmelix.formatter.LowerCaseFormatter;
import com.velmelix.formatter.PhoneFormatter;
import com.velmelix.formatter.WordCapFormatter;
import com.velmelix.net.BaseOperation;
import com.velmelix.net.NetworkOperationListenerInterface;
import com.velmelix.net.WSUrl;
import com.velmelix.net.sync.SyncHelper;
import com.velmelix.utils.OwnerInfo;
import com.velmelix.validator.EmailValidator;
import com.velmelix.validator.FormFilledChangedListenerInterface;
import com.velmelix.validator.PhoneValidator;
import com.velmelix.validator.StringLengthMoreThanValidator;
import com.velmelix.validator.ValidationController;
import com.velmelix.view.CustomEditText;
import com.velmelix.view.NavigationButton;

import java.util.ArrayList;
import java.util.Locale;

public class TraineeContactInfoActivity extends BaseActivity implements
        FormFilledChangedListenerInterface,
        NetworkOperationListenerInterface, View.OnClickListener {

    private static final String operationTag = "TraineeContactInfo";
    /**
     * Set from two places: the first entity of the profile GET response, and the application's
     * stored profile at each valid click.
     */
    private Profile currentProfile;

    /**
     * Watches the registered fields and reports whether the whole form passes through
     * onFormFilledChange; performValidation gives the final check at submit time.
     */
    ValidationController validationController = new ValidationController();
    private CustomEditText firstName;
    private CustomEditText lastName;
    private CustomEditText cellPhone;
    private CustomEditText homePhone;
    private CustomEditText emailAddress;
    private NavigationButton navBarButton;
    /**
     * Shared by getCellPhone and getHomeNumber to reformat the displayed phone text before it is
     * stored or sent.
     */
    private DigitPhoneFormatter digitFormatter = new DigitPhoneFormatter();

    /**
     * Created fresh on each valid click and read later when the batch response arrives; its name
     * is set only when the click found a changed name.
     */
    private Profile updatedProfile;

    /**
     * Kept as a field, so every click that changes the name reuses and overwrites the same
     * LeadSource object.
     */
    private LeadSource sourceProfile = new LeadSource();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trainee_contact_info);
        TextView actionBarTitle = (TextView) findViewById(R.id.actionBarTitle);
        actionBarTitle.setText(R.string.contact_info);

        TextView barTextView = (TextView) findViewById(R.id.navBarTextView);
        barTextView.setText(R.string.step_2_of_3);

        firstName = (CustomEditText) findViewById(R.id.firstName);
        firstName.getEditText().setInputType(
                InputType.TYPE_TEXT_FLAG_CAP_WORDS
                        | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        firstName.setFormatter(new WordCapFormatter());
        lastName = (CustomEditText) findViewById(R.id.lastName);
        lastName.getEditText().setInputType(
                InputType.TYPE_TEXT_FLAG_CAP_WORDS
                        | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        lastName.setFormatter(new WordCapFormatter());
        cellPhone = (CustomEditText) findViewById(R.id.cellPhone);
        cellPhone.getEditText().setInputType(InputType.TYPE_CLASS_PHONE);
        cellPhone.setFormatter(new PhoneFormatter());
        homePhone = (CustomEditText) findViewById(R.id.homePhone);
        homePhone.getEditText().setInputType(InputType.TYPE_CLASS_PHONE);
        homePhone.setFormatter(new PhoneFormatter());
        emailAddress = (CustomEditText) findViewById(R.id.emailAddress);
        emailAddress.getEditText().setInputType(
                InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        emailAddress.setFormatter(new LowerCaseFormatter());
        // Runs after all five fields are found, because each validator is bound to a field
        // reference that must not be null.
        initValidation();
        navBarButton = (NavigationButton) findViewById(R.id.navBarButton);
        navBarButton.setOnClickListener(this);
        // Starts disabled and is enabled only by onFormFilledChange once every validator passes.
        navBarButton.setEnabled(false);

        // Fills the form from device owner data without blocking the UI thread; the user can still
        // edit the values.
        setOwnerInfo();

        // The profile response is handled in onNetworkOperation under PROFILE_ID, where it sets
        // currentProfile.
        BaseOperation operation = new BaseOperation();
        operation.setUrl(WSUrl.PROFILE);
        operation.setMethod(BaseOperation.Method.GET);
        sendNetworkOperation(operation);

    }

    private void initValidation() {
        validationController.setFormFilledListener(this);
        // Both name fields use a length check with limit 2, so a one-letter name keeps the form
        // incomplete.
        validationController.addValidation(firstName,
                new StringLengthMoreThanValidator(null,
                        getString(R.string.error_first_name_length), 2));
        validationController.addValidation(lastName,
                new StringLengthMoreThanValidator(null,
                        getString(R.string.error_last_name_length), 2));
        validationController.addValidation(cellPhone,
                new PhoneValidator(null,
                        getString(R.string.error_phone_format)));
        validationController.addValidation(homePhone,
                new PhoneValidator(null,
                        getString(R.string.error_phone_format)));
        // The email field combines a length check with limit 6 and a nested email-format check,
        // each with its own error message.
        validationController.addValidation(emailAddress,
                new StringLengthMoreThanValidator(new EmailValidator(null,
                        getString(R.string.error_email_format)),
                        getString(R.string.error_email_length), 6));
    }

    @Override
    protected void onPause() {
        // Listening is limited to the span between onResume and onPause, so a response that
        // finishes while the activity is paused is not handled here.
        removeNetworkOperationListener(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        addNetworkOperationListener(this);
        super.onResume();
    }

    public void setOwnerInfo() {

        new AsyncTask<Void, Void, OwnerInfo>() {

            @Override
            protected OwnerInfo doInBackground(Void... arg0) {
                // Reading owner data may touch providers, so it runs off the UI thread.
                return new OwnerInfo(TraineeContactInfoActivity.this);
            }

            @Override
            protected void onPostExecute(OwnerInfo ownerInfo) {

                // The null checks guard against fields that were never found in the layout when
                // the task finishes.
                if (firstName != null && lastName != null) {
                    if (!TextUtils.isEmpty(ownerInfo.name)) {
                        String fName = "";
                        String lName = "";
                        // The first word becomes the first name and the remaining words, joined by
                        // single spaces, become the last name. For example, "Ann Marie Smith"
                        // gives "Ann" and "Marie Smith", while a single word such as "Cher" leaves
                        // the last name empty.
                        String[] parts = ownerInfo.name.split(" ");
                        fName = parts[0];
                        if (parts.length > 1) {
                            for (int i = 1; i < parts.length; i++) {
                                lName = lName + parts[i] + " ";
                            }
                            lName = lName.trim();
                        }

                        WordCapFormatter formatter = new WordCapFormatter();
                        firstName.getEditText().setText(formatter.format(fName));
                        lastName.getEditText().setText(formatter.format(lName));

                    }
                }
                if (cellPhone != null) {
                    if (!TextUtils.isEmpty(ownerInfo.phone)) {
                        PhoneFormatter formatter = new PhoneFormatter();
                        cellPhone.getEditText().setText(formatter.format(ownerInfo.phone));
                    }
                }
                if (emailAddress != null) {
                    if (!TextUtils.isEmpty(ownerInfo.accountName)) {
                        // The account name is placed in the email field in lower case, using the
                        // US locale so that locale-specific case rules do not change letters.
                        emailAddress.getEditText().setText(ownerInfo.accountName.toLowerCase(Locale.US));
                    }
                }

            }
        }.execute();

    }


    @Override
    public void onFormFilledChange(boolean formIsFilled) {
        navBarButton.setEnabled(formIsFilled);
    }

    @Override
    public void onNetworkOperation(BaseOperation operation) {

        // Any status other than 200 shows the response error as HTML in a dialog, whatever request
        // it came from.
        if (operation.getResponseStatusCode() == 200) {
            switch (WSUrl.matchUrl(operation.getUrl())) {
                // profile request
                case WSUrl.PROFILE_ID:
                    // Takes only the first entity of the profile response.
                    currentProfile = (Profile) operation.getResponseEntities()
                            .get(0);
                    break;
                // batch processing request
                case WSUrl.BATCH_PROCESSING_ID:

                    // Copies the submitted names onto the profile when they changed, and saves it
                    // app-wide before moving on.
                    if (updatedProfile.getName() != null) {
                        currentProfile.setName(updatedProfile.getName());
                        currentProfile.setLastName(updatedProfile.getLastName());
                    }

                    // Stores the profile app-wide, and VectorApplication also keeps it in
                    // preferences, so later screens see the new names.
                    VectorApplication.getInstance().setProfile(currentProfile);

                    Intent intent = new Intent(this, AddPhotoActivity.class);
                    // The full name is passed to the next screen as an extra, and finish() removes
                    // this step from the back stack.
                    intent.putExtra("key_full_user_name", currentProfile.getFullName());
                    startActivity(intent);
                    finish();
                    break;
                default:
                    break;
            }

        } else {

            new ErrorDialog(this, Html.fromHtml(operation
                    .getResponseError()));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navBarButton:

                if (validationController.performValidation()) {

                    ArrayList<UpdateEntity> updateEntities = new ArrayList<UpdateEntity>();
                    // Reloads the profile from the application rather than using the GET result,
                    // so the submitted data is based on the stored copy.
                    currentProfile = VectorApplication.getInstance().getProfile();
                    updatedProfile = new Profile();
                    // The comparison ignores case, so changing only capitalisation (for example
                    // "ann" to "Ann") sends no profile update and leaves updatedProfile without a
                    // name.
                    if (!currentProfile.getName().equalsIgnoreCase(
                            firstName.getEditText().getText().toString())
                            || !currentProfile.getLastName()
                            .equalsIgnoreCase(
                                    lastName.getEditText().getText()
                                            .toString())) {
                        updatedProfile.setName(firstName.getEditText().getText()
                                .toString());
                        updatedProfile.setLastName(lastName.getEditText()
                                .getText().toString());

                        //save profile lead source
                        saveSource();

                        UpdateEntity updateProfile = new UpdateEntity(
                                currentProfile, updatedProfile);
                        updateProfile.setEntityId(VectorApplication.getInstance().getProfile().getId());
                        updateEntities.add(updateProfile);
                    }

                    CreateEntity phonesEntity = new CreateEntity<PhoneNumber>();
                    phonesEntity.setType(PhoneNumber.class.getSimpleName());

                    PhoneNumber celPhoneNumber = getCellPhone();
                    // The owner id set in getCellPhone is replaced here with the profile's getId()
                    // value.
                    celPhoneNumber.setOwnerId(currentProfile.getId());
                    celPhoneNumber.setOwnerType(Profile.class.getSimpleName());
                    PhoneNumber homePhoneNumber = null;
                    // A home phone is created only when its field has text, so the list holds the
                    // home phone first, if present, and then the cell phone.
                    if (!TextUtils.isEmpty(homePhone.getEditText().getText()
                            .toString())) {
                        homePhoneNumber = getHomeNumber();
                        homePhoneNumber.setOwnerId(currentProfile.getId());
                        homePhoneNumber.setOwnerType(Profile.class
                                .getSimpleName());
                        phonesEntity.getObjects().add(homePhoneNumber);
                    }

                    phonesEntity.getObjects().add(celPhoneNumber);

                    CreateEntity emailsEntity = new CreateEntity<EmailAddress>();
                    emailsEntity.setType(EmailAddress.class.getSimpleName());
                    EmailAddress email = getEmail();
                    // The email keeps getProfileId() as its owner id.
                    email.setOwnerId(currentProfile.getProfileId());
                    email.setOwnerType(Profile.class.getSimpleName());
                    emailsEntity.getObjects().add(email);

                    BatchRequest batchRequest = new BatchRequest();
                    ArrayList<CreateEntity> batchCreateCommands = new ArrayList<CreateEntity>();
                    batchCreateCommands.add(phonesEntity);
                    batchCreateCommands.add(emailsEntity);
                    batchRequest.setBatchCreateCommands(batchCreateCommands);
                    // The update command is attached only when a name change was found, so an
                    // unchanged name sends create commands alone.
                    if (updateEntities.size() > 0) {
                        batchRequest.setBatchUpdateCommands(updateEntities);
                    }

                    BaseOperation operation = new BaseOperation();
                    // The tag marks this operation, but the response is routed by matching its
                    // URL.
                    operation.setTag(operationTag);
                    operation.getEntities().add(batchRequest);
                    operation.setMethod(BaseOperation.Method.PUT);
                    operation.setUrl(WSUrl.BATCH_PROCESSING);
                    sendNetworkOperation(operation);
                    // The local inserts are queued right after the request is sent, so they happen
                    // whether or not the server later accepts the batch.
                    saveTraineeContactInfo(celPhoneNumber, homePhoneNumber,
                            email);
                }
                break;

            default:
                break;
        }
    }

    private void saveTraineeContactInfo(PhoneNumber celPhoneNumber,
                                        PhoneNumber homePhoneNumber, EmailAddress email) {
        // The anonymous subclass overrides no callbacks, so the inserts run on the handler's
        // worker thread and their results are ignored; the token and null cookie only label them.
        AsyncQueryHandler asyncDBInsertTask = new AsyncQueryHandler(
                getContentResolver()) {
        };
        if (celPhoneNumber != null) {
            asyncDBInsertTask.startInsert(
                    PhoneNumberDbSchema.Query.TOKEN_INSERT, null,
                    PhoneNumberDbSchema.CONTENT_URI,
                    celPhoneNumber.toContentValues());
        }
        // Null when the home field was empty, in which case only the cell phone and the email are
        // inserted.
        if (homePhoneNumber != null) {
            asyncDBInsertTask.startInsert(
                    PhoneNumberDbSchema.Query.TOKEN_INSERT, null,
                    PhoneNumberDbSchema.CONTENT_URI,
                    homePhoneNumber.toContentValues());
        }
        if (email != null) {
            asyncDBInsertTask.startInsert(
                    EmailAddressDbSchema.Query.TOKEN_INSERT, null,
                    EmailAddressDbSchema.CONTENT_URI, email.toContentValues());
        }
    }

    private PhoneNumber getCellPhone() {
        PhoneNumber phoneNumber = new PhoneNumber();
        // Each call gives the record a new random UUID, so every click creates new records rather
        // than updating earlier ones.
        phoneNumber.setRandomUuid();
        phoneNumber.setPhoneNumber(digitFormatter.format(cellPhone.getEditText().getText().toString()));
        phoneNumber.setPhoneNumberType(PhoneNumberType.CEL.toString());
        phoneNumber.setOwnerId(currentProfile.getProfileId());
        phoneNumber.setOwnerType(Profile.class.getSimpleName());
        return phoneNumber;
    }

    private PhoneNumber getHomeNumber() {
        PhoneNumber phoneNumber = new PhoneNumber();
        // Same as getCellPhone except for the type; the order of the UUID and number setters does
        // not change the result.
        phoneNumber.setPhoneNumber(digitFormatter.format(homePhone.getEditText().getText().toString()));
        phoneNumber.setRandomUuid();
        phoneNumber.setPhoneNumberType(PhoneNumberType.HOM.toString());
        phoneNumber.setOwnerId(currentProfile.getProfileId());
        phoneNumber.setOwnerType(Profile.class.getSimpleName());
        return phoneNumber;
    }

    private EmailAddress getEmail() {
        EmailAddress email = new EmailAddress();
        email.setRandomUuid();
        // The text is taken as typed; lower-casing happens only through the field's formatter.
        email.setEmail(emailAddress.getEditText().getText().toString());
        email.setOwnerId(currentProfile.getProfileId());
        email.setOwnerType(Profile.class.getSimpleName());
        return email;
    }

    private void saveSource() {
        // Both the id and the profile id come from the profile id, so the lead-source row is keyed
        // to the profile.
        sourceProfile.setId(currentProfile.getProfileId());
        sourceProfile.setProfileId(currentProfile.getProfileId());
        sourceProfile.setContactedByEmail(false);
        sourceProfile.setContactedByPhone(false);
        sourceProfile.setContactedByFacebook(false);
        sourceProfile.setContactedBySms(false);
        sourceProfile.setFirstName(updatedProfile.getName());
        sourceProfile.setLastName(updatedProfile.getLastName());
        // The display name joins the two parts with one space: "Ann" and "Smith" give "Ann Smith".
        sourceProfile.setName(updatedProfile.getName() + " " + updatedProfile.getLastName());

        DatabaseHelper databaseHelper = DatabaseHelper
                .getInstance(getApplicationContext());
        // The insert is synchronous on the calling thread, which is the UI thread when called from
        // onClick.
        SQLiteDatabase db = databaseHelper.getWritableDatabase();

        db.insert(Table.CONTACT.getName(), null,
                sourceProfile.toContentValues());


        SyncHelper syncHelper = SyncHelper
                .getInstance();
        // Queues the same object for creation on the server through the sync helper, separately
        // from the batch request.
        syncHelper.newCreate(sourceProfile);
    }

}
