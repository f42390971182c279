/*
 * Loads one demo by the id in the launching intent, lets the user pick a new date and time, and on
 * confirmation saves the change, adds an optional note and creates a calendar event. An
 * AsyncQueryHandler chains the reads by token: the demo result (110) starts the lead (100) and zip
 * code (150) queries, and the lead result starts the phone number query (30). Each date or time
 * change starts a week lookup (140). The callbacks fill the fields demo, oldDemo, lead, zipCode
 * and phoneNumber, which updateDemo later reads. When the update (112) completes, the screen
 * returns to the main demo list.
 */
package com.velmelix.aeva;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.velmelix.db.DemoDbSchema;
import com.velmelix.db.LeadDbSchema;
import com.velmelix.db.NoteDbSchema;
import com.velmelix.db.PhoneNumberDbSchema;
import com.velmelix.db.Table;
import com.velmelix.db.WeekDbSchema;
import com.velmelix.db.ZipCodeDbSchema;
import com.velmelix.db.entity.Demo;
import com.velmelix.db.entity.Lead;
import com.velmelix.db.entity.Note;
import com.velmelix.db.entity.PhoneNumber;
import com.velmelix.db.entity.Profile;
import com.velmelix.db.entity.Week;
import com.velmelix.db.entity.ZipCode;
import com.velmelix.dialog.ChooseOptionDialog;
import com.velmelix.helpers.UpdateReportHelper;
import com.velmelix.utils.CalendarUtils;
import com.velmelix.utils.TimeDialogsUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.text.WordUtils;

public class RescheduleDemoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra with the id of the demo to load; if it is absent, no demo query runs and the
     * date and time views stay empty.
     */
    public static final String KEY_DEMO_ID = "demo_id";

    /**
     * Runs every query and update on this screen off the main thread and reports results to its
     * callbacks, keyed by the token passed to each start call.
     */
    private RescheduleDemoQueryHandler handler;

    private UpdateReportHelper updateReportHelper;

    /**
     * Read once when the activity is constructed; passed to the report update as the acting
     * profile.
     */
    private Profile profile = VectorApplication.getInstance().getProfile();

    /**
     * Working copy that the pickers and the done action change; replaced by a new object when the
     * 110 query returns.
     */
    private Demo demo = new Demo();

    /**
     * Cloned from the loaded demo before any edit and used as the before state for both the sync
     * record and the report update.
     */
    private Demo oldDemo = new Demo();

    private Lead lead = new Lead();

    private ZipCode zipCode = new ZipCode();

    private PhoneNumber phoneNumber = new PhoneNumber();

    private TextView date;

    private TextView time;

    private EditText noteView;

    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);

    /**
     * Twelve-hour clock with AM/PM marker, e.g. "09:30 PM", which the callers lowercase to "09:30
     * pm".
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a", Locale.US);

    /**
     * Chosen start time, edited in place by both pickers; it starts as now and is overwritten from
     * the loaded demo.
     */
    private Calendar when = Calendar.getInstance();

    /**
     * Captured once at construction, so the done check compares against the moment the screen
     * opened, not the moment Done is tapped.
     */
    private Calendar currentTimeCallendar = Calendar.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reschedule_demo);
        updateReportHelper = new UpdateReportHelper(getContentResolver());
        handler = new RescheduleDemoQueryHandler(getContentResolver());
        // getStringExtra gives null when the extra is missing, which the next check relies on.
        demo.setId(getIntent().getStringExtra(KEY_DEMO_ID));
        if (demo.getId() != null) {
            // The id column is qualified with the table name, so the selection stays unambiguous
            // if the provider joins other tables.
            handler.startQuery(
                    110,
                    null,
                    DemoDbSchema.CONTENT_URI,
                    DemoDbSchema.Query.PROJECTION,
                    Table.DEMO.getName() + "." + DemoDbSchema.Columns.ID.getName() + "=?",
                    new String[]{demo.getId()},
                    null);
        }
        // Binding the views after starting the query works because the handler delivers results
        // later on the main thread, after onCreate returns.
        date = (TextView) findViewById(R.id.date);
        time = (TextView) findViewById(R.id.time);
        noteView = (EditText) findViewById(R.id.note);
    }

    private void setupDemo() {
        // The start time is stored as a string of epoch milliseconds, so it must parse as a long.
        when.setTimeInMillis(Long.valueOf(demo.getStartTime()));
        date.setText(dateFormat.format(when.getTime()));
        time.setText(timeFormat.format(when.getTime()).toLowerCase(Locale.US));
    }

    @Override
    protected void saveActivityIntent() {
    }

    /**
     * Writes the picked time back into the demo as a millisecond string, refreshes both labels,
     * and then looks up which week the new time falls in.
     */
    private void setWhen() {
        demo.setStartTime(String.valueOf(when.getTimeInMillis()));
        date.setText(dateFormat.format(when.getTime()));
        time.setText(timeFormat.format(when.getTime()).toLowerCase(Locale.US));

        // Matches the company's week whose start and end bound the new start time, inclusive on
        // both ends; the 140 callback copies that week number into the demo.
        handler.startQuery(
                140,
                null,
                WeekDbSchema.CONTENT_URI,
                WeekDbSchema.Query.PROJECTION,
                WeekDbSchema.Columns.COMPANY_NUMBER.getName() + "=? AND " + WeekDbSchema.Columns.START_DATE.getName() + "<=? AND " + WeekDbSchema.Columns.END_DATE.getName() + ">=?",
                new String[]{VectorApplication.getInstance().getProfile().getCompanyNumber(), demo.getStartTime(), demo.getStartTime()},
                null);
    }

    private void requestZipCode(String zipCode) {
        handler.startQuery(
                150,
                null,
                ZipCodeDbSchema.CONTENT_URI,
                ZipCodeDbSchema.Query.PROJECTION,
                ZipCodeDbSchema.Columns.ID + "=?",
                new String[]{zipCode},
                null);
    }

    private void requestLead(String id) {
        handler.startQuery(100,
                null,
                LeadDbSchema.CONTENT_URI,
                LeadDbSchema.Query.PROJECTION,
                LeadDbSchema.Columns.ID + "=?",
                new String[]{id},
                null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                finish();
                break;
            case R.id.done:
                // Only a time strictly later than the opening instant passes; an equal or earlier
                // time shows the error toast and nothing is saved.
                if (when.getTimeInMillis() > currentTimeCallendar.getTimeInMillis()) {
                    // A note is inserted only when the box has text; it is attached to the demo's
                    // lead, with the owner type set to the simple class name "Lead".
                    if (!TextUtils.isEmpty(noteView.getText().toString())) {
                        Note note = new Note();
                        note.setRandomUuid();
                        note.setCreateDate(String.valueOf(Calendar.getInstance().getTimeInMillis()));
                        note.setOwnerId(demo.getLeadId());
                        note.setOwnerType(Lead.class.getSimpleName());
                        note.setNote(noteView.getText().toString());
                        startInsertWithSync(handler, note, 41, NoteDbSchema.CONTENT_URI);
                    }
                    // Clears the attendance fields, because the rescheduled demo has not taken
                    // place yet.
                    demo.setOccured(false);
                    demo.setCheckInAt("");
                    demo.setCheckOutAt("");
                    demo.setDurationMinutes(0);

                    HashMap<String, String> calendarsList = CalendarUtils.listSelectedCalendars(this);

                    String[] options = new String[calendarsList.size()];
                    final String[] calendarIds = new String[calendarsList.size()];

                    // Copies the map into parallel arrays from the same entry, so a dialog
                    // position indexes the matching calendar id; the iterator's remove empties the
                    // map as it goes.
                    Iterator<Map.Entry<String, String>> it = calendarsList.entrySet().iterator();
                    int i = 0;
                    while (it.hasNext()) {
                        Map.Entry<String, String> pairs = it.next();
                        options[i] = pairs.getValue();
                        calendarIds[i] = pairs.getKey();
                        it.remove();
                        i++;
                    }

                    // Nothing is written until a calendar is picked; choosing one runs updateDemo
                    // with that calendar's id.
                    ChooseOptionDialog chooseOptionDialog = new ChooseOptionDialog(this, options, new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            updateDemo(calendarIds[position]);
                        }
                    }, null, ChooseOptionDialog.TYPE_CALENDAR);
                    chooseOptionDialog.show();

                } else {
                    Toast.makeText(this, getString(R.string.reschedule_demo_in_past_error), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.time:
                TimePickerDialog.OnTimeSetListener timeCallback = new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // Keeps the current year, month and day and replaces only the hour and
                        // minute; seconds and milliseconds are left as they were.
                        when.set(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH),
                                hourOfDay, minute);
                        setWhen();
                    }
                };
                TimeDialogsUtils timeDialogsUtils = new TimeDialogsUtils(this);
                timeDialogsUtils.showTimePicker(timeCallback, when);
                break;

            case R.id.date:
                DatePickerDialog.OnDateSetListener dateCallback = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // Replaces the date and keeps the time of day; monthOfYear is zero-based,
                        // matching Calendar.MONTH.
                        when.set(year, monthOfYear, dayOfMonth);
                        setWhen();
                    }
                };
                new TimeDialogsUtils(this).showDatePicker(dateCallback, when);
                break;

        }
    }

    /**
     * Order matters: the sync record is queued from oldDemo and demo before the database update
     * (112), and the report update and calendar event follow without waiting for that update to
     * finish.
     */
    private void updateDemo(String calendarId) {
        ContentValues values = demo.toContentValues();
        // Overrides the empty check-in and check-out strings set in onClick, so those columns are
        // stored as NULL.
        values.putNull(DemoDbSchema.Columns.CHECK_IN_AT.toString());
        values.putNull(DemoDbSchema.Columns.CHECK_OUT_AT.toString());
        syncHelper.newUpdate(oldDemo, demo);
        handler.startUpdate(112, null, DemoDbSchema.CONTENT_URI,
                values, DemoDbSchema.Columns.ID + "=?", new String[]{demo.getId()});
        updateReportHelper.updateDemoReport(profile, demo, oldDemo);

        String address = demo.getAddress();
        // A zip code is known only if the 150 query has returned; the address then becomes "city,
        // province, zip, street".
        if (zipCode.getZipCode() != null) {
            address = zipCode.getCity() + ", " + zipCode.getProvince() + ", " + zipCode.getZipCode() + ", " + address;
        }
        // The event lasts one hour (60 * 60 * 1000 = 3,600,000 ms). The title turns underscores in
        // the demo type into spaces and capitalizes each word, so "in_home" becomes "In Home",
        // followed by the lead's name.
        CalendarUtils.createCalendarEvent(this, when.getTimeInMillis(), when.getTimeInMillis() + 60 * 60 * 1000, WordUtils.capitalize(demo.getDemoType().replace('_', ' ')) + " " + lead.getName(), address, calendarId, phoneNumber.getPhoneNumber(), phoneNumber.getPhoneNumberType());
    }

    public void getPhoneNumberToLead(Lead lead) {
        // Token 30 fetches the phone numbers owned by the lead; the callback keeps only the first
        // row.
        handler.startQuery(30, null, PhoneNumberDbSchema.CONTENT_URI, PhoneNumberDbSchema.Query.PROJECTION,
                PhoneNumberDbSchema.Columns.OWNER_ID.getName() + "=?", new String[]{lead.getId()}, null);
    }

    /**
     * Inner class, so its callbacks write directly into the activity's fields and start follow-up
     * queries through the same handler.
     */
    class RescheduleDemoQueryHandler extends AsyncQueryHandler {
        public RescheduleDemoQueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            switch (token) {
                case 110:
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        demo = Demo.fromCursor(cursor);
                        // Snapshot taken straight after loading, before any picker changes the
                        // demo.
                        oldDemo = (Demo) getSyncHelper().cloneObject(demo);
                        if (demo.getLeadId() != null) {
                            // The lead and zip code queries are only started here, because their
                            // keys come from the loaded demo.
                            requestLead(demo.getLeadId());
                        }

                        if (demo.getZipCode() != null) {
                            requestZipCode(demo.getZipCode());
                        }
                        // Runs after the follow-up queries are started; those complete later and
                        // do not touch the labels.
                        setupDemo();
                    }
                    break;
                case 100:
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        lead = Lead.fromCursor(cursor);
                        // The phone lookup needs the lead's id, so it waits for this result.
                        getPhoneNumberToLead(lead);
                    }
                    break;
                case 150:
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        zipCode = ZipCode.fromCursor(cursor);
                    }
                    break;
                case 30: {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        phoneNumber = PhoneNumber.getPhoneNumber(cursor);
                    }
                }
                break;
                case 140: {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        // Only the first matching week is used; with no match the demo keeps its
                        // previous week value.
                        Week week = Week.fromCursor(cursor);
                        demo.setWeek(week.getWeek());
                    }
                }
                break;
            }
            super.onQueryComplete(token, cookie, cursor);
            // The cursor is closed after every token, because the handler does not keep it.
            if (cursor != null) {
                cursor.close();
            }
        }

        @Override
        protected void onUpdateComplete(int token, Object cookie, int result) {
            switch (token) {
                case 112:
                    Intent intent = new Intent(RescheduleDemoActivity.this, MainActivity.class);
                    // If a MainActivity is already in the task, the activities above it are
                    // finished and that instance is brought to the front; the extra selects the
                    // demo list menu item.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("key_menu_id", R.id.menu_item_demo_list);
                    startActivity(intent);
                    break;
            }
        }
    }
}
