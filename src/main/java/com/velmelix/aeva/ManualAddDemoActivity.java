/*
 * Lets the user schedule a demo, online demo or service call for a lead by choosing its date and
 * time, lead, zip code, address and an optional note, then saves it locally and adds a matching
 * event to a device calendar. All database reads go through the inner DemoHandler as asynchronous
 * queries told apart by integer tokens, and each result fills one of the shared fields lead,
 * zipCode, phone or demo. Changing the time re-runs the week lookup that sets the demo's week and
 * date key. Pressing Done validates the form, updates the lead, inserts the note and, once a
 * calendar is known, inserts the demo. The activity finishes only when the demo insert completes.
 */
package com.velmelix.aeva;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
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
import com.velmelix.net.sync.SyncHelper;
import com.velmelix.utils.CalendarUtils;
import com.velmelix.utils.TimeDialogsUtils;
import com.velmelix.utils.UIUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.text.WordUtils;

public class ManualAddDemoActivity extends BaseActivity implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener {

	/**
	 * Single query handler shared by every read and write here; its callbacks update the fields
	 * below.
	 */
	private DemoHandler handler;
	/**
	 * Placeholder until the LEAD_ID query replaces it with the stored row.
	 */
	private Lead lead = new Lead();
	private ZipCode zipCode = new ZipCode();
	/**
	 * Replaced by the lead's first stored phone number, or by an empty object if the lead has
	 * none.
	 */
	private PhoneNumber phone = new PhoneNumber();
	/**
	 * Request codes for the two pickers, matched in onActivityResult.
	 */
	private static final int GET_LEAD_ID = 42;
	private static final int GET_ZIP_ID = 43;
	private UpdateReportHelper updateReportHelper;

	public static final String KEY_LEAD_ID = "key_lead_id";
	/**
	 * When true, Done accepts a start time that is not in the future.
	 */
	public static final String KEY_CAN_SET_DEMO_IN_PAST_ID = "key_past_demo_id";


	private String profileId;
	private TextView date, time, leadView, zip, city, state;
	private EditText noteView,address;
	private Profile profile = VectorApplication.getInstance().getProfile();
	private Demo demo = new Demo();

	private SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy",
			Locale.US);
	private SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a",
			Locale.US);
	/**
	 * Demo start time; the date and time pickers change parts of it and then call setWhen.
	 */
	Calendar when = Calendar.getInstance();
	/**
	 * Set to false once the demo insert has been issued, so that repeated Done presses cannot
	 * insert it twice.
	 */
	private boolean isDoneButtonEnable = true;
	private boolean canSetDemoInPast=false;
	/**
	 * Keeps the lead update and the note insert to one run even if Done is pressed again, for
	 * example after the calendar dialog was closed without a choice.
	 */
	private boolean isLeadAndNoteSaved = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manual_add_demo);
		// add five minute to current time to be next demo point
		when.setTimeInMillis(when.getTimeInMillis() + 300000);
		updateReportHelper = new UpdateReportHelper(getContentResolver());
		handler = new DemoHandler(getContentResolver());

		// The lead id may be absent; in that case the user picks the lead through leadNameLayout.
		if (getIntent() != null) {
			demo.setLeadId(getIntent().getStringExtra(KEY_LEAD_ID));
			this.canSetDemoInPast = getIntent().getBooleanExtra(KEY_CAN_SET_DEMO_IN_PAST_ID, false);
		}

		if (demo.getLeadId() != null) {
			findViewById(R.id.leadNameLayout).setVisibility(View.GONE);
			// leadView is assigned further down, but the query result is delivered through the
			// main-thread handler after onCreate returns, so the view exists by then.
			updateLead();
		}

		demo.setRandomUuid();
		demo.setDemoType(Demo.DemoType.demo.toString());
		profileId = VectorApplication.getInstance().getProfile().getId();
		demo.setProfileId(profileId);

		date = (TextView) findViewById(R.id.date);
		time = (TextView) findViewById(R.id.time);
		// The handler and the date and time views must exist before this call, because setWhen
		// writes to both of them.
		setWhen();

		RadioGroup demoType = (RadioGroup) findViewById(R.id.demoType);
		demoType.setOnCheckedChangeListener(this);

		leadView = (TextView) findViewById(R.id.lead);

		address = (EditText) findViewById(R.id.address);

		zip = (TextView) findViewById(R.id.zip);
		state = (TextView) findViewById(R.id.state);
		city = (TextView) findViewById(R.id.city);
		noteView = (EditText) findViewById(R.id.note);



	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		if (intent != null && intent.hasExtra(KEY_LEAD_ID)) {
			demo.setLeadId(intent.getStringExtra(KEY_LEAD_ID));
			updateLead();
		}
	}

	@Override
	protected void saveActivityIntent() {

	}

	/**
	 * Shows the start time, stores it on the demo as a millisecond string, and looks up the
	 * company week that contains it so the GET_WEEK callback can set the week and date key.
	 */
	private void setWhen() {
		date.setText(dateFormat.format(when.getTime()));
		time.setText(timeFormat.format(when.getTime()).toLowerCase(Locale.US));
		demo.setStartTime(String.valueOf(when.getTimeInMillis()));

		handler.startQuery(DemoHandler.GET_WEEK, null, WeekDbSchema.CONTENT_URI, WeekDbSchema.Query.PROJECTION,
				WeekDbSchema.Columns.COMPANY_NUMBER.getName() + "=? AND " + WeekDbSchema.Columns.START_DATE.getName()
						+ "<=? AND " + WeekDbSchema.Columns.END_DATE.getName() + ">=?",
				new String[] { VectorApplication.getInstance().getProfile().getCompanyNumber(),
						demo.getStartTime(), demo.getStartTime() }, null);
	}

	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.cancel:
			setResult(RESULT_OK, new Intent().putExtra(CallProspectActivity.ACTION, CallProspectActivity.REMOVE_CALL));
			finish();
			break;

		case R.id.done:

			if (isDoneButtonEnable) {

				demo.setSrnq(false);
				demo.setAddress(address.getText().toString());
				demo.setZipCode(zipCode.getZipCode());

				// Copy of the lead taken before the form values are applied, passed as the prior
				// state to the update below.
				Lead oldLead = (Lead) SyncHelper.getInstance().cloneObject(lead);
				if (!TextUtils.isEmpty(address.getText().toString())) {
					lead.setStreetAddress(address.getText().toString());
				}
				if (zipCode.getZipCode() != null) {
					lead.setZipCode(zipCode.getZipCode());
				}


				// Checks run in order: a time in the past is refused unless allowed, then a
				// missing lead is refused. Either case leaves Done enabled.
				if(!this.canSetDemoInPast && when.getTimeInMillis() <= Calendar.getInstance().getTimeInMillis()) {
					UIUtils.hideSoftKeyboard(this, address);
					Toast.makeText(this, R.string.reschedule_demo_in_past_error, Toast.LENGTH_LONG).show();
					break;
				}else if(TextUtils.isEmpty(demo.getLeadId())){
					UIUtils.hideSoftKeyboard(this, address);
					Toast.makeText(this, R.string.please_select_a_customer, Toast.LENGTH_LONG).show();
					break;
				}else{
					if (!isLeadAndNoteSaved) {
						startUpdateWithSync(handler, lead, oldLead,DemoHandler.LEAD_UPDATE, LeadDbSchema.CONTENT_URI, Table.LEAD.getName() + "."
								+ LeadDbSchema.Columns.ID.getName() + "=?", new String[] { lead.getId() });
					}

					// The map goes from calendar id to display name; both arrays share one index,
					// so a dialog position maps straight to its id. The iterator empties the map
					// as it goes.
					HashMap<String, String> calendarsList = CalendarUtils.listSelectedCalendars(this);
					final String[] options = new String[calendarsList.size()];
					final String[] calendarIds = new String[calendarsList.size()];
					int i=0;
					Iterator<Map.Entry<String, String>> it = calendarsList.entrySet().iterator();
					while (it.hasNext()) {
						Map.Entry<String, String> pairs = it.next();
						options[i] = pairs.getValue();
						calendarIds[i] = pairs.getKey();
						it.remove();
						i++;
					}

					// The value "-1" means no calendar has been remembered yet. The first pick is
					// stored and reused on later presses without asking.
					final SharedPreferences userPrefs = getSharedPreferences("SELECTED_CALENDAR",0);
					String selectedCalendarId = userPrefs.getString("calendar_id", "-1");
					System.out.println("selectedCalendarId: " + selectedCalendarId);
					if(selectedCalendarId.equals("-1")){
						ChooseOptionDialog chooseOptionDialog = new ChooseOptionDialog(this, options, new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								SharedPreferences.Editor editor = userPrefs.edit();
								editor.putString("calendar_id", calendarIds[position]);
								editor.commit();
								System.out.println("calendarIds[position]: " + calendarIds[position]);

								insertDemo(calendarIds[position]);

							}
						},null,ChooseOptionDialog.TYPE_CALENDAR);
						chooseOptionDialog.show();
					}else{
						insertDemo(selectedCalendarId);
					}


					// This runs right after the dialog is shown, so the note is saved before the
					// user picks a calendar.
					if (!isLeadAndNoteSaved && !TextUtils.isEmpty(noteView.getText().toString())) {
						Note note = new Note();
						note.setProfileId(profileId);
						note.setRandomUuid();
						note.setCreateDate(String.valueOf(Calendar.getInstance().getTimeInMillis()));
						note.setOwnerId(demo.getLeadId());
						note.setNote(noteView.getText().toString());
						note.setOwnerType(Lead.class.getSimpleName());
						startInsertWithSync(handler, note, DemoHandler.NOTE_INSERT, NoteDbSchema.CONTENT_URI);
					}
					isLeadAndNoteSaved = true;

				}
			}

			break;

		case R.id.zipLayout:

			Intent intent = new Intent(this, LiveSearchRecordActivity.class);
			intent.putExtra(LiveSearchRecordActivity.KEY_SEARCH_TYPE, LiveSearchRecordActivity.SEARCH_TYPE_ZIP);
			intent.putExtra("search_id", zipCode.getId());
			intent.putExtra("search_name", zipCode.getZipCode());
			startActivityForResult(intent, GET_ZIP_ID);
			break;

		case R.id.time:

			TimePickerDialog.OnTimeSetListener timeCallback = new TimePickerDialog.OnTimeSetListener() {

				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

					when.set(when.get(Calendar.YEAR), when.get(Calendar.MONTH),
							when.get(Calendar.DATE), hourOfDay, minute);
					setWhen();
				}

			};
			new TimeDialogsUtils(this).showTimePicker(timeCallback, when);
			break;

		case R.id.date:
			DatePickerDialog.OnDateSetListener dateCallback = new DatePickerDialog.OnDateSetListener() {

				public void onDateSet(DatePicker view, int year,
						int monthOfYear, int dayOfMonth) {
					when.set(year, monthOfYear, dayOfMonth);
					setWhen();

				}
			};
			new TimeDialogsUtils(this).showDatePicker(dateCallback, when);
			break;

		case R.id.leadNameLayout:

			Intent leadIntent = new Intent(this, LiveSearchRecordActivity.class);
			leadIntent.putExtra(LiveSearchRecordActivity.KEY_SEARCH_TYPE, LiveSearchRecordActivity.SEARCH_TYPE_PROSPECT);
			leadIntent.putExtra("search_id", demo.getLeadId());
			leadIntent.putExtra("search_name", lead.getName());
			startActivityForResult(leadIntent, GET_LEAD_ID);

			break;

		default:
			break;
		}
	}

	/**
	 * Inserts the demo, updates the demo report and creates a one-hour calendar event. With a zip
	 * code, the location becomes city, province, zip, address, for example "Springfield, IL,
	 * 12345, 1 Main St". The title turns underscores into spaces and capitalizes each word, so
	 * "online_demo" for lead "Ann Lee" gives "Online Demo Ann Lee".
	 */
	private void insertDemo(String calendarId) {

		startInsertWithSync(handler, demo, DemoHandler.DEMO_INSERT, DemoDbSchema.CONTENT_URI);
		updateReportHelper.updateDemoReport(profile, demo, null);
		isDoneButtonEnable = false;
		String eventLocation =	demo.getAddress();
		if(zipCode.getZipCode() != null){
			eventLocation = zipCode.getCity()+ ", " + zipCode.getProvince()+ ", "+zipCode.getZipCode()+", "+eventLocation;
		}

		CalendarUtils.createCalendarEvent(this, when.getTimeInMillis(), when.getTimeInMillis()+3600000, WordUtils.capitalize(demo.getDemoType().replace('_', ' ')) +" "+ lead.getName(), eventLocation , calendarId, phone.getPhoneNumber(), phone.getPhoneNumberType());
	}

	/**
	 * Maps the checked radio button to a demo type. Until one is checked, the default set in
	 * onCreate is used.
	 */
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		switch (checkedId) {
		case R.id.demoTypeDemo:
			demo.setDemoType(Demo.DemoType.demo.toString());
			break;
		case R.id.demoTypeWebDemo:
			demo.setDemoType(Demo.DemoType.online_demo.toString());
			break;
		case R.id.demoTypeServiceCall:
			demo.setDemoType(Demo.DemoType.service_call.toString());
			break;
		}

	}

	/**
	 * Loads the lead row for the demo's lead id; the result arrives under LEAD_ID.
	 */
	private void updateLead() {
		handler.startQuery(DemoHandler.LEAD_ID, null, LeadDbSchema.CONTENT_URI, LeadDbSchema.Query.PROJECTION,
				LeadDbSchema.Columns.ID + "=?",
				new String[] { String.valueOf(demo.getLeadId()) }, null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {

		case GET_LEAD_ID:
			if (resultCode == RESULT_OK && data != null) {

				demo.setLeadId(data
						.getStringExtra("search_id"));

				updateLead();

			}
			break;

		case GET_ZIP_ID:
			if (resultCode == RESULT_OK && data != null) {

				// Only the id comes back from the picker; the full zip row is fetched by the query
				// below and applied under ZIP_ID.
				zipCode
						.setId(data
								.getStringExtra("search_id"));

				handler.startQuery(DemoHandler.ZIP_ID, null, ZipCodeDbSchema.CONTENT_URI,
						ZipCodeDbSchema.Query.PROJECTION, ZipCodeDbSchema.Columns.ID + "=?",
						new String[] { String.valueOf(zipCode.getId()) }, null);

			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_OK, new Intent().putExtra(CallProspectActivity.ACTION, CallProspectActivity.REMOVE_CALL));
		super.onBackPressed();
	}

	/**
	 * Queries phone rows owned by the lead; the callback keeps only the first row.
	 */
	public void getPhoneNumberToLead(Lead lead){

		// load first phone number
		handler.startQuery(DemoHandler.GET_PHONE_NUMBER, null, PhoneNumberDbSchema.CONTENT_URI,
				PhoneNumberDbSchema.Query.PROJECTION, PhoneNumberDbSchema.Columns.OWNER_ID.getName() + "=?",
				new String[] { lead.getId() }, null);
	}

	/**
	 * Tokens in this class route each asynchronous result to the matching case.
	 */
	class DemoHandler extends AsyncQueryHandler {

		public final static int ZIP_ID = 150;
		public final static int LEAD_ID = 100;
		public final static int GET_WEEK = 140;
		public final static int DEMO_INSERT = 111;
		public final static int NOTE_INSERT = 41;
		public final static int LEAD_UPDATE = 102;
		public final static int GET_PHONE_NUMBER = 30;


		public DemoHandler(ContentResolver cr) {
			super(cr);
		}


		@Override
		protected void onInsertComplete(int token, Object cookie, Uri uri) {

			switch (token) {
			case DEMO_INSERT:
				setResult(RESULT_OK, new Intent().putExtra(CallProspectActivity.ACTION, CallProspectActivity.FINISH_ACTIVITY));
				finish();
				SyncHelper.getInstance().startSyncForce(getApplicationContext());
				break;
			}
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			switch (token) {

				case GET_PHONE_NUMBER:

					if (cursor.getCount() > 0) {
						cursor.moveToFirst();
						phone = PhoneNumber.getPhoneNumber(cursor);
					} else {
						phone = new PhoneNumber();
					}
					break;
			
			case LEAD_ID:

				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					// Shows the lead name and grows the row to two-line height, then chains the
					// phone lookup for the loaded lead.
					lead = Lead.fromCursor(cursor);
					leadView.setText(lead.getName());
					findViewById(R.id.leadHint).setVisibility(View.VISIBLE);
					findViewById(R.id.leadNameLayout).setLayoutParams(
							new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT, (int) getResources()
											.getDimension(R.dimen.list_item_2_row_height)));

					getPhoneNumberToLead(lead);

				} else
					leadView.setText("");
				break;
			case ZIP_ID:

				// With no matching zip row, the fields are left as they were.
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					zipCode = ZipCode.fromCursor(cursor);
					findViewById(R.id.zipHint).setVisibility(View.VISIBLE);
					findViewById(R.id.zipLayout).setLayoutParams(
							new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT, (int) getResources()
											.getDimension(R.dimen.list_item_2_row_height)));
					findViewById(R.id.cityHint).setVisibility(View.VISIBLE);
					findViewById(R.id.cityLayout).setLayoutParams(
							new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT, (int) getResources()
											.getDimension(R.dimen.list_item_2_row_height)));
					findViewById(R.id.stateHint).setVisibility(View.VISIBLE);
					findViewById(R.id.stateLayout).setLayoutParams(
							new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT, (int) getResources()
											.getDimension(R.dimen.list_item_2_row_height)));
					zip.setText(zipCode.getZipCode());
					city.setText(zipCode.getCity());
					state.setText(zipCode.getProvince());
					demo.setZipCode(zipCode.getZipCode());

				}
				break;
			case GET_WEEK:

				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					Week week = Week.fromCursor(cursor);
					demo.setWeek(week.getWeek());
					// Calendar counts days from Sunday=1 to Saturday=7; here they are remapped so
					// that Tuesday=0 through Monday=6.
					int dayOfWeek = when.get(Calendar.DAY_OF_WEEK);
					switch (dayOfWeek) {
					case 1: // Sunday
						dayOfWeek = 5;
						break;
					case 2: // Monday
						dayOfWeek = 6;
						break;

					case 3: // Tuesday
						dayOfWeek = 0;
						break;
					case 4: // Wednesday
						dayOfWeek = 1;
						break;
					case 5: // Thursday
						dayOfWeek = 2;
						break;
					case 6: // Friday
						dayOfWeek = 3;
						break;
					case 7: // Saturday
						dayOfWeek = 4;
						break;
					}
					// The date key joins the week number and the day digit as text, then parses
					// the result, for example week 12 on a Friday gives "12"+"3", which is 123.
					String dateKey = "" + week.getWeek() + dayOfWeek;
					demo.setDateKey(Integer.parseInt(dateKey));
				}
				break;
			}

			// The cursor is closed after every token, including ones no case handles.
			super.onQueryComplete(token, cookie, cursor);
			cursor.close();
		}
	}
}
