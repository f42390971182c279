/*
 * Lets the user send one message to a chosen group of lead sources by SMS or by email, after which
 * those contacts are marked as used. onCreate reads the contact type and a set of source ids from
 * the intent, starts an async query for the message template of that contact method, and loads the
 * sources in batches through a chained CursorLoader. getIdsArray and the loader callbacks share
 * idsArray, position and sourcesList, and each finished batch restarts the loader until no ids
 * remain. The send button is enabled only while the message field passes validation; SMS is sent
 * directly, while email goes through an external app and is completed in onActivityResult.
 */
package com.velmelix.aeva;

import android.app.PendingIntent;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.velmelix.db.DatabaseHelper;
import com.velmelix.db.LeadSourceDbSchema;
import com.velmelix.db.MessageTemplateDbSchema;
import com.velmelix.db.Table;
import com.velmelix.db.entity.LeadSource;
import com.velmelix.db.entity.MessageTemplate;
import com.velmelix.dialog.DialogButtonPressedListener;
import com.velmelix.dialog.WhoReceiveMessageDialog;
import com.velmelix.helpers.ProcessCursorHelper;
import com.velmelix.helpers.StoreRecordsHelper;
import com.velmelix.utils.L;
import com.velmelix.utils.UIUtils;
import com.velmelix.validator.FormFilledChangedListenerInterface;
import com.velmelix.validator.ValidationController;
import com.velmelix.view.CustomEditText;
import com.velmelix.view.NavigationButton;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public class SendMessageActivity extends BaseActivity implements View.OnClickListener, FormFilledChangedListenerInterface,
        LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = "SendMessageActivity";
    /**
     * Replaced in onCreate by the CONTACT_TYPE extra whenever an intent is present, so SMS is only
     * the starting value.
     */
    private LeadSource.ContactType contactType = LeadSource.ContactType.SMS;
    private CustomEditText messageEditText;
    private NavigationButton navBarButton;
    private ValidationController validationController = new ValidationController();
    private ArrayList<LeadSource> sourcesList = new ArrayList<LeadSource>();
    private TextView sourcesCount;
    private AsyncQueryHandler handler;
    private StoreRecordsHelper storeHelper;
    /**
     * Request code passed with the email intent and matched again in onActivityResult.
     */
    public static final int SEND_EMAIL = 31125;
    /**
     * The batch of ids for the current load; onCreateLoader reads it, so it must be set before
     * every restartLoader call.
     */
    private String[] idsArray;
    /**
     * Index in leadSourceIds of the first id that has not yet been handed out in a batch.
     */
    private int position = 0;
    /**
     * Every source id from the intent; starts as an empty array so toArray has a typed array to
     * use.
     */
    private String[] leadSourceIds = new String[0];
    public static final String KEY_SOURCES_IDS_LIST = "sources_list";
    public static final String CONTACT_TYPE = "contact_type";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_message);
        storeHelper = new StoreRecordsHelper(getContentResolver());
        handler = new DbHandler(getContentResolver());
        navBarButton = (NavigationButton) findViewById(R.id.navBarButton);
        navBarButton.setOnClickListener(this);
        validationController.setFormFilledListener(this);
        String title = "";
        if (getIntent() != null) {
            contactType = (LeadSource.ContactType) getIntent().getSerializableExtra(CONTACT_TYPE);
            HashSet<String> idsSet = (HashSet<String>) getIntent().getSerializableExtra(KEY_SOURCES_IDS_LIST);
            if (idsSet != null) {
                // HashSet iteration order is unspecified, so the order of ids, and therefore of
                // batches, is arbitrary.
                leadSourceIds = idsSet.toArray(leadSourceIds);
                // A single id is loaded as it is, because getIdsArray only builds batches when
                // there is more than one id.
                idsArray = leadSourceIds.length == 1 ? leadSourceIds : getIdsArray();
                if (idsArray != null) {
                    getSupportLoaderManager().restartLoader(0, null, this);
                }
            }
        }
        findViewById(R.id.sourceNamesBtn).setOnClickListener(this);
        sourcesCount = (TextView) findViewById(R.id.sourcesCount);
        messageEditText = (CustomEditText) findViewById(R.id.messageEditText);
        // Registers the message field with the controller, which reports back through
        // onFormFilledChange to enable or disable navBarButton.
        validationController.addValidation(messageEditText, null);
        // Each case sets the title and asks for the template of the matching contact method; the
        // template text fills the message field when the query completes.
        switch (contactType) {
            case SMS:
                title = getString(R.string.compose_sms);
                getMessageText(MessageTemplate.ContactMethod.sms.toString());
                break;
            case FB:
                title = getString(R.string.facebook_message);
                getMessageText(MessageTemplate.ContactMethod.facebook.toString());
                break;
            case EMAIL:
                title = getString(R.string.compose_email);
                getMessageText(MessageTemplate.ContactMethod.email.toString());
                break;
            default:
                break;
        }
        ((TextView) findViewById(R.id.actionBarTitle)).setText(title);
    }

    public void getMessageText(String contactMethod) {

        // The column is qualified with the table name, and the contact method goes in as a bound
        // argument, not as text in the SQL.
        String condition = Table.MESSAGE_TEMPLATE.getName() + "." + MessageTemplateDbSchema.Columns.CONTACT_METHOD + " = ? ";
        // Token 400 sends the result to the matching case in DbHandler.onQueryComplete.
        handler.startQuery(400, null, MessageTemplateDbSchema.CONTENT_URI, null, condition, new String[]{contactMethod}, MessageTemplateDbSchema.SORT_ORDER_BY_ID_DESC_LIMIT_1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.navBarButton:
                switch (contactType) {
                    case SMS:
                        Set<String> smsContactIds = new LinkedHashSet<String>();
                        PendingIntent sentPI = PendingIntent.getBroadcast(this, 0, new Intent(), 0);
                        PendingIntent deliveredPI = PendingIntent.getBroadcast(this, 0, new Intent(), 0);
                        // A phone number or message that is empty is skipped, and a failed send is
                        // only logged so the loop moves on to the next number.
                        for (LeadSource source : sourcesList) {
                            ArrayList<String> phoneList = source.getPhoneForSmsList();
                            for (String phone : phoneList) {
                                try {
                                    if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(messageEditText.getText())) {
                                        SmsManager.getDefault().sendTextMessage(phone, null, messageEditText.getText().toString(), sentPI, deliveredPI);
                                    }
                                } catch (Exception ex) {
                                    L.e(TAG, "Send SMS Exception");
                                }
                            }
                            // The source id is added whether or not any SMS was actually sent to
                            // it.
                            smsContactIds.add(source.getId());
                        }
                        storeHelper.setContactAsUsed(LeadSource.ContactType.SMS, smsContactIds);
                        setResult(RESULT_OK, new Intent().putExtra(CONTACT_TYPE, LeadSource.ContactType.SMS));
                        // finish only schedules the activity to close, so the refresh broadcast
                        // below is still sent.
                        finish();
                        Intent intent = new Intent().setAction("refresh_all_page");
                        sendBroadcast(intent);
                        break;
                    case EMAIL:
                        if (UIUtils.isOnline(this)) {
                            // Addresses are joined with a trailing comma and then split again;
                            // split drops trailing empty strings, so "a@x,b@y," becomes ["a@x",
                            // "b@y"].
                            StringBuffer bccList = new StringBuffer();
                            for (LeadSource source : sourcesList) {
                                ArrayList<String> emailList = source.getEmailList();
                                for (String email : emailList) {
                                    bccList.append(email + ",");
                                }
                            }
                            String[] bccAddresses = bccList.toString().split(",");
                            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                            emailIntent.putExtra(android.content.Intent.EXTRA_BCC, bccAddresses);
                            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.email_subject));
                            emailIntent.setType("message/rfc822");
                            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, messageEditText.getText());
                            // Contacts are marked as used only after the email app returns, in
                            // onActivityResult.
                            startActivityForResult(emailIntent, SEND_EMAIL);
                        } else {
                            UIUtils.showSimpleToast(getApplicationContext(), R.string.no_internet);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case R.id.sourceNamesBtn:
                // The dialog works on the same sourcesList instance, and the count is read again
                // from its size after the dialog's button is pressed.
                new WhoReceiveMessageDialog(this, sourcesList, new DialogButtonPressedListener() {
                    @Override
                    public void onButtonPressed() {
                        sourcesCount.setText(String.valueOf(sourcesList.size()));
                    }
                });
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for any resultCode, so every loaded source is marked as used once the email app
        // returns, whatever the outcome.
        if (requestCode == SEND_EMAIL) {
            Set<String> emailContactIds = new LinkedHashSet<String>();
            for (LeadSource source : sourcesList) {
                emailContactIds.add(source.getId());
            }
            storeHelper.setContactAsUsed(LeadSource.ContactType.EMAIL, emailContactIds);
            setResult(RESULT_OK, new Intent().putExtra(CONTACT_TYPE, LeadSource.ContactType.EMAIL));
            finish();
            Intent intent = new Intent().setAction("refresh_all_page");
            sendBroadcast(intent);
        }
    }

    @Override
    protected void saveActivityIntent() {

    }

    @Override
    public void onFormFilledChange(boolean wasFormFilled) {
        // Keeps the send button in step with the validation state of the message field.
        navBarButton.setEnabled(wasFormFilled);
    }

    public void onBackButtonClick(View view) {
        finish();
    }

    @Override
    public Loader onCreateLoader(int i, Bundle args) {
        // Builds an IN clause with one placeholder for each id in the current batch and binds
        // idsArray as the arguments, so its length and the placeholder count always match.
        return new CursorLoader(this, LeadSourceDbSchema.CONTENT_URI_ALL_SOURCES, LeadSourceDbSchema.Query.PROJECTION, Table.LEAD_SOURCE.getName() + "." + LeadSourceDbSchema.Columns.ID.getName() + " IN" + "(" + DatabaseHelper.preparePlaceHolders(idsArray.length) + ")", idsArray, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // An empty or null cursor stops the chain without updating sourcesCount.
        if (cursor != null && cursor.getCount() > 0) {
            // Results are appended, so sourcesList grows with each batch; for 2000 ids the loads
            // are 900, 900 and 200 rows, and then getIdsArray returns null.
            sourcesList.addAll(ProcessCursorHelper.getAllSources(cursor));
            idsArray = getIdsArray();
            if (idsArray != null) {
                // Reuses loader id 0, so the next batch replaces the previous loader and calls
                // back here again.
                getSupportLoaderManager().restartLoader(0, null, this);
            } else {
                // The count is shown only after the last batch has been loaded.
                sourcesCount.setText(String.valueOf(sourcesList.size()));
            }
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    class DbHandler extends AsyncQueryHandler {

        public DbHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            switch (token) {
                case 400:
                    // Only the first row is read, from column index 3, and the cursor is closed on
                    // both branches.
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        String messageText = cursor.getString(3);
                        messageEditText.setText(messageText);
                        cursor.close();
                    } else if (cursor != null) {
                        cursor.close();
                    }
                    break;
            }
        }
    }

    // Returns the next batch of at most 900 ids to load, or null when no batch is left.
    private String[] getIdsArray() {
        // Cuts the next batch of at most 900 ids, which keeps the IN list below SQLite's default
        // limit of 999 bound parameters. It returns null once every id has been taken, and a
        // one-element array never yields a batch.
        String[] localIdsArray = null;
        if (leadSourceIds.length > 1 && position < leadSourceIds.length) {
            int lastItemPosition;
            // Example: with 2000 ids and position 1800, 200 remain, so lastItemPosition becomes
            // 2000.
            if (leadSourceIds.length - position > 900) {
                lastItemPosition = position + 900;
            } else {
                lastItemPosition = leadSourceIds.length;
            }
            localIdsArray = new String[lastItemPosition - position];
            int j = 0;
            for (int i = position; i < lastItemPosition; i++) {
                localIdsArray[j] = leadSourceIds[i];
                j++;
            }
            if (lastItemPosition == leadSourceIds.length) {
                position = lastItemPosition + 1;
            } else {
                position = lastItemPosition - 1;
            }
            // The next call starts right after this batch; once position reaches the length, the
            // guard above returns null.
            position = lastItemPosition;
        }
        return localIdsArray;
    }
}
