/*
 * Schedules a callback for a lead at a date and time the user picks, and can also remove a linked
 * demo. onCreate takes the lead and demo ids from the intent, starts an async load of the demo,
 * and prepares a Callback row whose call date follows the date and time fields through setWhen.
 * Pressing done, with a time later than when the screen opened, updates the lead's callback flag,
 * marks the demo deleted and updates its report, inserts the callback and inserts an optional
 * note, all through CallBackHandler. Only the completion of the callback insert (token 131) closes
 * the screen. Cancel and back return REMOVE_CALL to the caller.
 */
package com.velmelix.aeva;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.velmelix.db.CallbackDbSchema;
import com.velmelix.db.DemoDbSchema;
import com.velmelix.db.LeadDbSchema;
import com.velmelix.db.NoteDbSchema;
import com.velmelix.db.Table;
import com.velmelix.db.entity.Demo;
import com.velmelix.db.entity.Lead;
import com.velmelix.db.entity.Note;
import com.velmelix.db.entity.Profile;
import com.velmelix.helpers.UpdateReportHelper;
import com.velmelix.utils.TimeDialogsUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class SetCallBackActivity extends BaseActivity implements View.OnClickListener {

    private TextView date;
    private TextView time;
    private EditText noteView;
    private UpdateReportHelper updateReportHelper;
    private CallBackHandler handler;
    /**
     * Read once when the activity is created; its id becomes the owner profile of the callback.
     */
    private Profile profile = VectorApplication.getInstance().getProfile();
    private java.text.SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
    /**
     * "hh:mm a" is a 12-hour clock with an AM/PM marker, which setWhen lowercases, for example
     * "03:05 PM" becomes "03:05 pm".
     */
    private java.text.SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a", Locale.US);
    /**
     * when is the chosen callback moment; currentTimeCallendar is fixed at creation and is the
     * threshold that done compares against.
     */
    private Calendar when = Calendar.getInstance();
    private Calendar currentTimeCallendar = Calendar.getInstance();
    /**
     * Only the id is ever set on this object, from the intent.
     */
    private Lead lead = new Lead();
    private com.velmelix.db.entity.Callback callBack = new com.velmelix.db.entity.Callback();
    private Demo demo = new Demo();
    /**
     * Stays an empty Demo until query 110 returns a row, after which it holds the unchanged copy
     * used as the old value in the demo update and the report.
     */
    private Demo oldDemo = new Demo();
    public final static String KEY_LEAD_ID = "lead_id";
    public final static String KEY_DEMO_ID = "demo_id";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_call_back);
        updateReportHelper = new UpdateReportHelper(getContentResolver());
        handler = new CallBackHandler(getContentResolver());
        if (getIntent() != null) {
            lead.setId(getIntent().getStringExtra(KEY_LEAD_ID));
            demo.setId(getIntent().getStringExtra(KEY_DEMO_ID));
            // The demo query is started only when a demo id was passed; otherwise demo keeps a
            // null id and done skips the demo steps.
            if (demo.getId() != null) {
                handler.startQuery(110, null, DemoDbSchema.CONTENT_URI, DemoDbSchema.Query.PROJECTION, Table.DEMO.getName() + "." + DemoDbSchema.Columns.ID.getName() + "=?", new String[]{demo.getId()}, null);
            }
        }
        // The callback gets a new random id and is owned by the lead, with the owner type taken
        // from the Lead class's simple name.
        callBack.setRandomUuid();
        callBack.setProfileId(profile.getId());
        callBack.setOwnerId(lead.getId());
        callBack.setOwnerType(Lead.class.getSimpleName());
        date = (TextView) findViewById(R.id.date);
        time = (TextView) findViewById(R.id.time);
        // Shows the starting moment and records it as the call date, as epoch milliseconds in
        // string form.
        setWhen();
        noteView = (EditText) findViewById(R.id.note);
    }

    private void setWhen() {
        date.setText(dateFormat.format(when.getTime()));
        time.setText(timeFormat.format(when.getTime()).toLowerCase(Locale.US));
        callBack.setCallDate(String.valueOf(when.getTimeInMillis()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.date:
                DatePickerDialog.OnDateSetListener dateCallback = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // The three-argument set changes only year, month and day, so the chosen
                        // hour and minute are kept.
                        when.set(year, monthOfYear, dayOfMonth);
                        setWhen();
                    }
                };
                new TimeDialogsUtils(this).showDatePicker(dateCallback, when);
                break;

            case R.id.time:
                TimePickerDialog.OnTimeSetListener timeCallback = new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // Sets the date fields again to their current values together with the new
                        // hour and minute; seconds and milliseconds keep their earlier values.
                        when.set(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH), hourOfDay, minute);
                        setWhen();
                    }
                };
                new TimeDialogsUtils(this).showTimePicker(timeCallback, when);
                break;
            case R.id.cancel:
                setResult(RESULT_OK, new Intent().putExtra(CallProspectActivity.ACTION, CallProspectActivity.REMOVE_CALL));
                finish();
                break;
            case R.id.done:
                // The check is against the time the screen opened, not the time of the click; when
                // was created first, so an unchanged date and time never passes and shows the
                // error toast.
                if (when.getTimeInMillis() > currentTimeCallendar.getTimeInMillis()) {
                    // The update works on a clone so that the unchanged lead can be passed as the
                    // old value next to the new one.
                    Lead newLead = (Lead) getSyncHelper().cloneObject(lead);
                    newLead.setCallback(true);
                    startUpdateWithSync(handler, newLead, lead, 102, LeadDbSchema.CONTENT_URI, LeadDbSchema.Columns.ID + "=?", new String[]{lead.getId()});
                    if (!TextUtils.isEmpty(demo.getId())) {
                        demo.setDeleted(true);
                        // Token 112 has no case in CallBackHandler, so its completion triggers
                        // nothing here.
                        startUpdateWithSync(handler, demo, oldDemo, 112, DemoDbSchema.CONTENT_URI, DemoDbSchema.Columns.ID + "=?", new String[]{demo.getId()});
                        updateReportHelper.updateDemoReport(profile, demo, oldDemo);
                    }
                    // This is the only insert whose completion (token 131) closes the screen; the
                    // lead, demo and note writes are not waited for.
                    startInsertWithSync(handler, callBack, 131, CallbackDbSchema.CONTENT_URI);
                    String noteText = noteView.getText().toString();
                    // A note is inserted only for non-empty text and is owned by the same lead as
                    // the callback.
                    if (!TextUtils.isEmpty(noteText)) {
                        Note note = new Note();
                        note.setRandomUuid();
                        note.setCreateDate(String.valueOf(Calendar.getInstance().getTimeInMillis()));
                        note.setNote(noteText);
                        note.setOwnerId(lead.getId());
                        note.setOwnerType(lead.getClass().getSimpleName());
                        note.setProfileId(profile.getProfileId());
                        startInsertWithSync(handler, note, 41, NoteDbSchema.CONTENT_URI);
                    }
                } else {
                    Toast.makeText(this, getString(R.string.calback_in_past_error), Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    protected void saveActivityIntent() {

    }

    class CallBackHandler extends AsyncQueryHandler {

        public CallBackHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            switch (token) {
                case 110:
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        // Replaces the demo created with the id from the intent by the full row,
                        // so the fields written on done come from the database.
                        demo = Demo.fromCursor(cursor);
                        // Cloned right after loading so that marking demo deleted later does not
                        // change oldDemo.
                        oldDemo = (Demo) getSyncHelper().cloneObject(demo);
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    break;
            }
            super.onQueryComplete(token, cookie, cursor);
        }

        @Override
        protected void onInsertComplete(int token, Object cookie, Uri uri) {
            switch (token) {
                case 131:
                    // Without a demo, the caller is told to finish as well; with one, MainActivity
                    // is brought to the front with CLEAR_TOP and opens the demo list menu item.
                    if (TextUtils.isEmpty(demo.getId())) {
                        setResult(RESULT_OK, new Intent().putExtra(CallProspectActivity.ACTION, CallProspectActivity.FINISH_ACTIVITY));
                        finish();
                    } else {
                        finish();
                        Intent intent = new Intent(SetCallBackActivity.this, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("key_menu_id", R.id.menu_item_demo_list);
                        startActivity(intent);
                    }
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The back key returns the same REMOVE_CALL result as the cancel button before the default
        // back handling closes the screen.
        setResult(RESULT_OK, new Intent().putExtra(CallProspectActivity.ACTION, CallProspectActivity.REMOVE_CALL));
        super.onBackPressed();
    }
}
