/*
 * Shows a rep's contact details read-only: the street address, the email addresses and the phone
 * numbers belonging to the profile id passed in the intent. onCreate binds the views, then starts
 * up to three asynchronous content-provider queries through one AddressQueryHandler. Each query
 * carries a token (300 for the profile, 20 for emails, 30 for phones), and onQueryComplete
 * switches on it to fill the matching view. When the rep is the signed-in user, the address comes
 * from the in-memory profile and the profile query is skipped. The edit button opens a help
 * dialog, and call buttons dial the number stored in their tag.
 */
package com.velmelix.aeva;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velmelix.db.EmailAddressDbSchema;
import com.velmelix.db.PhoneNumberDbSchema;
import com.velmelix.db.ProfileDbSchema;
import com.velmelix.db.Table;
import com.velmelix.db.entity.EmailAddress;
import com.velmelix.db.entity.PhoneNumber;
import com.velmelix.db.entity.Profile;
import com.velmelix.db.entity.ZipCode;
import com.velmelix.dialog.DefaultInfoDialog;
import com.velmelix.model.InfoDialogItem;
import com.velmelix.view.ContactInfoView;
import com.velmelix.view.EmailInfoView;

import java.util.ArrayList;
import java.util.LinkedList;

public class RepProfileContactInfoActivity extends BaseActivity implements View.OnClickListener {

    public static final String KEY_REP_PROFILE_ID = "rep_profile_id";
    public static final String KEY_SHOW_CALL_BUTTON = "show_call_button";
    private ImageView btnEdit;
    private TextView txtStreet, txtZip, txtState, txtCity;
    private LinearLayout zipLayout;
    private EmailInfoView emailInfoView;
    private ZipCode zipCode;
    private ContactInfoView contactInfoView;

    /**
     * Filled from the intent extra and used as the selection argument of all three queries.
     */
    private String repProfileId = "";
    /**
     * Passed to contactInfoView once phones arrive, deciding whether call buttons are shown.
     */
    private boolean showCallButton = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rep_contact_info);

        if (getIntent() !=null){
            repProfileId = getIntent().getStringExtra(KEY_REP_PROFILE_ID);
            showCallButton = getIntent().getBooleanExtra(KEY_SHOW_CALL_BUTTON, false);
        }

        // The handler must exist before the get methods below call startQuery on it, and initViews
        // must run before getRep, because getRep can fill the address views synchronously.
        handler = new AddressQueryHandler(getContentResolver());
        initViews();
        getRep();
        getRepEmail();
        getRepPhone();

    }

    private void initViews(){
        contactInfoView = (ContactInfoView) findViewById(R.id.contactInfo);
        contactInfoView.setOnClickListener(this);

        emailInfoView = (EmailInfoView) findViewById(R.id.emailInfo);

        btnEdit = (ImageView) findViewById(R.id.btnEdit);
        btnEdit.setOnClickListener(this);

        txtStreet = (TextView) findViewById(R.id.txtStreet);
        txtZip = (TextView) findViewById(R.id.zip);
        txtState = (TextView) findViewById(R.id.state);
        txtCity = (TextView) findViewById(R.id.city);

        zipLayout = (LinearLayout) findViewById(R.id.zipLayout);
        // The zip row is disabled, and the arrow and the address block are hidden, so nothing
        // shows until setStreetAddress finds a zip code.
        zipLayout.setEnabled(false);

        findViewById(R.id.imgArrow).setVisibility(View.GONE);
        findViewById(R.id.viewAddress).setVisibility(View.GONE);
    }

    private void getRep(){
        Profile profile = VectorApplication.getInstance().getProfile();
        // If the rep is the signed-in user, the cached profile already holds the address, so no
        // query is made.
        if (repProfileId.equals(profile.getProfileId())){
            setStreetAddress(profile);
        }else {

            // token 300: rep profile query
            handler.startQuery(300, null,
                    ProfileDbSchema.CONTENT_URI,
                    ProfileDbSchema.Query.PROJECTION,
                    Table.PROFILE.getName() + "." + ProfileDbSchema.Columns.PROFILE_ID.getName() + "=?",
                    new String[]{repProfileId},
                    null
            );
        }

    }

    /**
     * Results arrive in onQueryComplete under token 20, filtered to rows whose owner id is the
     * rep's profile id.
     */
    private void getRepEmail(){

        // token 20: emails by owner id
        handler.startQuery(20, null,
                EmailAddressDbSchema.CONTENT_URI,
                EmailAddressDbSchema.Query.PROJECTION,
                EmailAddressDbSchema.Columns.OWNER_ID + "=?",
                new String[]{repProfileId},
                null
        );
    }

    /**
     * Results arrive under token 30 with the same owner-id filter as the email query.
     */
    private void getRepPhone(){
        // token 30: phone numbers by owner id
        handler.startQuery(30, null,
                PhoneNumberDbSchema.CONTENT_URI,
                PhoneNumberDbSchema.Query.PROJECTION,
                PhoneNumberDbSchema.Columns.OWNER_ID + "=?",
                new String[]{repProfileId},
                null
        );
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnBack:
                finish();
                break;
            // The help text differs by viewer: one pair of strings when the rep is the signed-in
            // user, and a manager pair otherwise.
            case R.id.btnEdit:
                ArrayList<InfoDialogItem> messageText = new ArrayList<>();
                Profile profile = VectorApplication.getInstance().getProfile();
                if (repProfileId.equals(profile.getProfileId())) {
                    messageText.add(new InfoDialogItem(R.string.help_edit_contact_info_1));
                    messageText.add(new InfoDialogItem(R.string.help_edit_contact_info_2));
                }
                else{
                    messageText.add(new InfoDialogItem(R.string.help_edit_contact_info_1_manager));
                    messageText.add(new InfoDialogItem(R.string.help_edit_contact_info_2_manager));
                }

                new DefaultInfoDialog(this,R.drawable.popup_question,
                        getString(R.string.help_how_to_edit), messageText);
                break;
            case R.id.btnCall:
                // The call button carries its number as its tag, so a tag " 12345 " becomes the
                // URI tel:12345.
                String number = (String) v.getTag();
                String uri = "tel:" + number.trim();
                // ACTION_CALL dials directly rather than opening the dialer.
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse(uri));
                startActivity(intent);
                break;
        }
    }

    /**
     * Runs each query off the UI thread and delivers the cursor to onQueryComplete on the thread
     * that created the handler, here the UI thread, so views can be touched directly.
     */
    class AddressQueryHandler extends AsyncQueryHandler {

        public AddressQueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            switch (token){
                case 300:
                    // An empty or missing profile row leaves the address block hidden.
                    if (cursor != null && cursor.getCount()>0){
                        cursor.moveToFirst();
                        Profile profile = Profile.fromCursor(cursor);
                        cursor.close();

                        setStreetAddress(profile);
                    }
                    break;
                case 20:
                    if (cursor != null && cursor.getCount() >0) {
                        cursor.moveToFirst();
                        LinkedList<EmailAddress> result = new LinkedList<>();
                        // Duplicates are removed by email text, keeping the first occurrence, so
                        // rows a@x, b@x, a@x become [a@x, b@x]; each check scans the list built so
                        // far.
                        do {
                            EmailAddress email = EmailAddress.getEmailAddressFromCursor(cursor);
                            boolean containEmail = false;
                            for (EmailAddress emailAddress : result){
                                if (emailAddress.getEmail().equals(email.getEmail()))
                                {
                                    containEmail = true;
                                    break;
                                }
                            }
                            if (!containEmail)
                                result.add(email);
                        }
                        while (cursor.moveToNext());
                        cursor.close();
                        // The email view is shown only when at least one row came back, and is
                        // hidden otherwise.
                        emailInfoView.setVisibility(View.VISIBLE);
                        emailInfoView.setEmailsArray(result);
                        emailInfoView.setUpEmailLayout();
                    }else {
                        emailInfoView.setVisibility(View.GONE);
                    }
                    break;
                case 30:
                    if (cursor != null && cursor.getCount() >0){
                        cursor.moveToFirst();
                        LinkedList<PhoneNumber> result = new LinkedList<>();
                        do {
                            PhoneNumber phone = PhoneNumber.getPhoneNumber(cursor);
                            boolean containPhone = false;
                            for (PhoneNumber phoneNumber : result){
                                // A phone counts as a duplicate only when both the number and its
                                // type match, so the same number listed as two types is kept
                                // twice.
                                if (phoneNumber.getPhoneNumber().equals(phone.getPhoneNumber()) &&
                                        phoneNumber.getPhoneNumberType().equals(phone.getPhoneNumberType()))
                                {
                                    containPhone = true;
                                    break;
                                }
                            }
                            if (!containPhone)
                                result.add(phone);
                        }
                        while (cursor.moveToNext());
                        cursor.close();
                        contactInfoView.setVisibility(View.VISIBLE);
                        contactInfoView.setPhonesArray(result);
                        // The flag must be set before setUpPhoneLayout builds the rows, so the
                        // call buttons follow it.
                        contactInfoView.setPhoneButtonNeeded(showCallButton);
                        contactInfoView.setUpPhoneLayout();
                        cursor.close();
                    }
                    else{
                        contactInfoView.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
            // This final close catches cursors the branches above leave open, such as empty
            // results or unknown tokens.
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            super.onQueryComplete(token, cookie, cursor);
        }
    }
    private AddressQueryHandler handler;
    /**
     * Called either directly from getRep or from the token-300 callback. A non-empty zip code
     * gates the whole block: without one, the address stays hidden even if a street is set. With
     * one, each row shows its hint and is resized to the two-row item height.
     */
    public void setStreetAddress(Profile profile){
        if (!TextUtils.isEmpty(profile.getZipCode())) {
            txtStreet.setText(profile.getStreetAddress());
            txtCity.setText(profile.getCity());
            txtState.setText(profile.getProvince());
            txtZip.setText(profile.getZipCode());
            findViewById(R.id.viewAddress).setVisibility(View.VISIBLE);
            findViewById(R.id.streetHint).setVisibility(View.VISIBLE);
            findViewById(R.id.streetLayout).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    (int) getResources().getDimension(R.dimen.list_item_2_row_height)));
            findViewById(R.id.zipHint).setVisibility(View.VISIBLE);
            findViewById(R.id.zipLayout).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    (int) getResources().getDimension(R.dimen.list_item_2_row_height)));
            findViewById(R.id.cityHint).setVisibility(View.VISIBLE);
            findViewById(R.id.cityLayout).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    (int) getResources().getDimension(R.dimen.list_item_2_row_height)));
            findViewById(R.id.stateHint).setVisibility(View.VISIBLE);
            findViewById(R.id.stateLayout).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    (int) getResources().getDimension(R.dimen.list_item_2_row_height)));
        } else
            findViewById(R.id.viewAddress).setVisibility(View.GONE);
    }

    @Override
    protected void saveActivityIntent() {

    }
}
