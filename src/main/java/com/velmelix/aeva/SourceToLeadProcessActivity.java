/*
 * Shows, after a round of sending, whether every lead source has been reached by SMS, email and
 * call, and lets the user jump back to one channel. onCreate reads the contact type and origin
 * flag from the intent, sets the title, marks all three item views checked and starts an
 * asynchronous query for all sources. LeadSourceQueryHandler then clears the check of each channel
 * that still has an uncontacted source, and hides the navigation bar unless all three stay
 * checked. onClick finishes the screen and then either broadcasts the chosen channel or, when the
 * origin flag was set, opens ManualAddLeadActivity.
 */
package com.velmelix.aeva;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velmelix.db.LeadSourceDbSchema;
import com.velmelix.db.entity.LeadSource;
import com.velmelix.helpers.ProcessCursorHelper;
import com.velmelix.utils.PreferencesManager;
import com.velmelix.view.NavigationButton;
import com.velmelix.view.SourceToLeadProcessItemsView;

public class SourceToLeadProcessActivity extends BaseActivity implements View.OnClickListener {

    public static final String KEY_CONTACT_TYPE = "contact_type";
    public static final String KEY_FROM_ACTIVITY = "from_activity";
    /**
     * Replaced in onCreate by the intent's KEY_CONTACT_TYPE extra whenever getIntent returns an
     * intent.
     */
    private LeadSource.ContactType contactType = LeadSource.ContactType.SMS;
    private TextView actionBarTitle;
    private NavigationButton navBarButton;
    private SourceToLeadProcessItemsView layoutSendSmsProcess;
    private SourceToLeadProcessItemsView layoutSendEmailProcess;
    private SourceToLeadProcessItemsView layoutSendCallProcess;
    private boolean usedFacebook;
    private PreferencesManager preferences = PreferencesManager.getInstance();
    private LeadSourceQueryHandler queryHandler;
    /**
     * True when the starter asked for ManualAddLeadActivity to follow; it is read from
     * KEY_FROM_ACTIVITY and checked only when the navigation button is tapped.
     */
    private boolean fromActivity = false;
    private LinearLayout navBarLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_source_to_lead_process);

        usedFacebook = preferences.getBoolean("used_facebook", false);
        queryHandler = new LeadSourceQueryHandler(getContentResolver());

        if (getIntent() != null){
            contactType = (LeadSource.ContactType) getIntent().getSerializableExtra(KEY_CONTACT_TYPE);
            fromActivity = getIntent().getBooleanExtra(KEY_FROM_ACTIVITY, false);
        }

        actionBarTitle = (TextView) findViewById(R.id.actionBarTitle);
        // Picks the title for the channel that was just worked through; any other constant keeps
        // the title text from the layout.
        switch (contactType){
            case SMS:
                actionBarTitle.setText(R.string.messages_were_sent);
                break;
            case EMAIL:
                actionBarTitle.setText(R.string.emails_were_sent);
                break;
            case CALL:
                actionBarTitle.setText(R.string.calls_were_made);
                break;
        }

        layoutSendSmsProcess = (SourceToLeadProcessItemsView) findViewById(R.id.layoutSendSmsProcess);
        layoutSendEmailProcess = (SourceToLeadProcessItemsView) findViewById(R.id.layoutSendEmailProcess);
        layoutSendCallProcess = (SourceToLeadProcessItemsView) findViewById(R.id.layoutSendCallProcess);

        layoutSendSmsProcess.setOnClickListener(this);
        layoutSendEmailProcess.setOnClickListener(this);
        layoutSendCallProcess.setOnClickListener(this);

        // All three items start checked and the query result can only clear them, so a channel
        // stays checked unless some source proves it incomplete.
        layoutSendSmsProcess.setChecked(true);
        layoutSendEmailProcess.setChecked(true);
        layoutSendCallProcess.setChecked(true);

        navBarLayout = (LinearLayout) findViewById(R.id.navBar);
        navBarButton = (NavigationButton) findViewById(R.id.navBarButton);
        navBarButton.setOnClickListener(this);
        navBarButton.setEnabled(true);

        // Token 70 ties this request to the matching case in onQueryComplete; with no projection,
        // selection or sort order, every row at the all-sources URI is read off the main thread.
        queryHandler.startQuery(70, null, LeadSourceDbSchema.CONTENT_URI_ALL_SOURCES, null, null, null, null);
    }

    /**
     * Runs the source query in the background and delivers the cursor back on the thread that
     * created the handler, where it may update the enclosing activity's views.
     */
    class LeadSourceQueryHandler extends AsyncQueryHandler {

        public LeadSourceQueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {

            switch (token) {
                case 70:
                    if (cursor != null) {
                        cursor.moveToFirst();

                        for (LeadSource leadSource : ProcessCursorHelper.getAllSources(cursor)) {
                            Boolean contactedBySms = leadSource.getContactedBySms();
                            Boolean contactedByEmail = leadSource.getContactedByEmail();
                            Boolean contactedByPhone = leadSource.getContactedByPhone();

                            // Each source counts toward one channel only, in the order SMS, email,
                            // call. A source with any SMS phone is judged on its SMS flag alone
                            // and skips the other checks. Example: a source with one SMS phone,
                            // contactedBySms true and contactedByEmail false leaves every item
                            // checked.
                            if (leadSource.getPhoneForSmsList().size() > 0) {
                                // Null and false both differ from Boolean.TRUE, so a source never
                                // marked as contacted clears the SMS check.
                                if (Boolean.TRUE != contactedBySms) {
                                    layoutSendSmsProcess.setChecked(false);
                                }
                                continue;
                            }

                            if (leadSource.getEmailList().size() > 0){
                                if (Boolean.TRUE != contactedByEmail){
                                    layoutSendEmailProcess.setChecked(false);
                                }
                                continue;
                            }

                            // Reached only when the source has no SMS phones and no emails.
                            if (leadSource.getPhoneForCallList().size() > 0) {
                                if (Boolean.TRUE != contactedByPhone) {
                                    layoutSendCallProcess.setChecked(false);
                                }
                            }
                        }

                        // The bar with the onward button is shown only when every channel is
                        // complete; a single unchecked item hides it.
                        if (!layoutSendSmsProcess.isChecked()
                                || !layoutSendEmailProcess.isChecked()
                                || !layoutSendCallProcess.isChecked()){
                            navBarLayout.setVisibility(View.GONE);
                        } else {
                            navBarLayout.setVisibility(View.VISIBLE);
                        }
                        // The cursor is closed only on the non-null path, after all its rows have
                        // been turned into sources.
                        cursor.close();
                    }
                    break;
            }
            super.onQueryComplete(token, cookie, cursor);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navBarButton:
                // finish runs first and the next screen is started afterwards; that launch happens
                // only when the intent carried KEY_FROM_ACTIVITY as true.
                finish();
                if (fromActivity){
                    startActivity(new Intent(this, ManualAddLeadActivity.class));
                }
                break;
            case R.id.layoutSendSmsProcess:
                finish();
                Intent intentSms = new Intent();
                // Each item tap closes this screen and broadcasts the change_page action with the
                // matching ContactType under KEY_CONTACT_TYPE, leaving the page change to whatever
                // receiver listens for that action.
                intentSms.setAction("change_page");
                intentSms.putExtra(KEY_CONTACT_TYPE, LeadSource.ContactType.SMS);
                sendBroadcast(intentSms);
                break;
            case R.id.layoutSendEmailProcess:
                finish();
                Intent intentEmail = new Intent();
                intentEmail.setAction("change_page");
                intentEmail.putExtra(KEY_CONTACT_TYPE, LeadSource.ContactType.EMAIL);
                sendBroadcast(intentEmail);
                break;
            case R.id.layoutSendCallProcess:
                finish();
                Intent intentCall = new Intent();
                intentCall.setAction("change_page");
                intentCall.putExtra(KEY_CONTACT_TYPE, LeadSource.ContactType.CALL);
                sendBroadcast(intentCall);
                break;
        }
    }

    /**
     * Empty override, so this activity does nothing in the BaseActivity hook of that name.
     */
    @Override
    protected void saveActivityIntent() {
    }

}
