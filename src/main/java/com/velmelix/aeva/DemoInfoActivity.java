/*
 * Shows one demo appointment with its lead's details, and drives check-in and check-out for it.
 * onResume starts an asynchronous demo query (token 110). Its result, in processDemo, starts
 * queries for the lead (100), phone numbers (30) and notes (40), and the lead result in turn
 * queries area of town (60) and lead source (70). DemoInfoQueryHandler.onQueryComplete receives
 * every result, dispatches on the token and closes the cursor. Toggling check-in either counts
 * demos already in progress before stamping a check-in time, or asks whether the demo happened and
 * opens the matching check-out screen. oldDemo and oldLead hold clones used as the baseline passed
 * to startUpdateWithSync.
 */
package com.velmelix.aeva;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.velmelix.db.AreaOfTownDbSchema;
import com.velmelix.db.DemoDbSchema;
import com.velmelix.db.LeadDbSchema;
import com.velmelix.db.LeadSourceDbSchema;
import com.velmelix.db.NoteDbSchema;
import com.velmelix.db.PhoneNumberDbSchema;
import com.velmelix.db.Table;
import com.velmelix.db.entity.Demo;
import com.velmelix.db.entity.Lead;
import com.velmelix.db.entity.PhoneNumber;
import com.velmelix.db.entity.Profile;
import com.velmelix.dialog.DefaultInfoDialog;
import com.velmelix.dialog.DemoActionDialog;
import com.velmelix.dialog.DialogButtonPressedListener;
import com.velmelix.dialog.DidDemoHappenDialog;
import com.velmelix.dialog.ErrorDialog;
import com.velmelix.helpers.UpdateReportHelper;
import com.velmelix.model.InfoDialogItem;
import com.velmelix.utils.UIUtils;
import com.velmelix.view.ContactInfoView;
import com.velmelix.view.StatusBarView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.Locale;

public class DemoInfoActivity extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	
	/**
	 * Intent extra holding the id of the demo to show; read once in onCreate.
	 */
	public static final String KEY_DEMO_ID = "demo_id";
	/**
	 * Boolean extra; when true, processDemo unchecks a checked check-in toggle after loading,
	 * which runs the check-out branch of onCheckedChanged and opens the did-it-happen dialog.
	 */
	public static final String KEY_SHOW_CHECKOUT_DIALOG = "show_checkout_dialog";
	private static final String COOKIE_DEMO_DID_HAPPEN = "demo_did_happen";
	private static final String COOKIE_DEMO_DID_NOT_HAPPEN = "demo_did_not_happen";
	private static final String COOKIE_CANCEL_CHECKOUT = "demo_cancel_checkout";
	/**
	 * Cookie that marks a token-110 query as the unfinished-demo count rather than the demo load,
	 * since both share that token.
	 */
	private static final String COOKIE_NOT_FINISHED_DEMO_COUNT = "not_finiched_demo_count";
	
	/**
	 * Request code for the area-of-town picker; matched in onActivityResult.
	 */
	public static final int GET_AREA_ID = 1;
	
	/**
	 * Profile captured when the activity object is built; later passed to the report helper for
	 * manual reports.
	 */
	private Profile profile = VectorApplication.getInstance().getProfile();
	/**
	 * Replaced by each demo query result; the empty instance only carries the id from onCreate
	 * until the first load.
	 */
	private Demo demo = new Demo();
	/**
	 * Clone of demo taken right after loading, used as the "before" state for updates and report
	 * changes.
	 */
	private Demo oldDemo = new Demo();
	private Lead lead = new Lead();
	private Lead oldLead = new Lead();
	/**
	 * Replaced, not refilled, by processPhoneNumbers.
	 */
	private LinkedList<PhoneNumber> phones = new LinkedList<PhoneNumber>();
	
	private SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE MM/dd/yy", Locale.US);
	/**
	 * Formatted time is lowercased in setupDemo, so 14:30 shows as "02:30 pm".
	 */
	private SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a", Locale.US);
	
	private DemoInfoQueryHandler handler;
	private UpdateReportHelper updateReportHelper;
	/**
	 * Set from the intent extra; consulted in processDemo to open the check-out dialog
	 * automatically.
	 */
	private boolean showCheckoutDialog = false;
	
	private ToggleButton checkin;
	private ImageView checkinDivider;
	private ImageView demoType;
	private ImageView btnAction;
	private ImageView actionDivider;
	private TextView date;
	private TextView time;
	private TextView relationship;
	private TextView customerName;
	private TextView sourceName;
	private TextView areaOfTown;
	private ContactInfoView contactInfo;
	private StatusBarView statusBar;
	private DemoActionDialog actionsDialog;
	private DidDemoHappenDialog didDemoHappenDialog;
	private LinearLayout demoResults;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_demo_info);
		showCheckoutDialog = getIntent().getBooleanExtra(KEY_SHOW_CHECKOUT_DIALOG, false);
		// The id may be null; onResume then starts no query and the screen stays unfilled.
		demo.setId(getIntent().getStringExtra(KEY_DEMO_ID));
		updateReportHelper = new UpdateReportHelper(getContentResolver());
		// AsyncQueryHandler delivers its callbacks on the thread that created it, here the UI
		// thread, so the handler methods may touch views directly.
		handler = new DemoInfoQueryHandler(getContentResolver());
		
		checkin = (ToggleButton) findViewById(R.id.checkin);
		demoType = (ImageView) findViewById(R.id.demoType);
		date = (TextView) findViewById(R.id.date);
		time = (TextView) findViewById(R.id.time);
		relationship = (TextView) findViewById(R.id.relationship);
		customerName = (TextView) findViewById(R.id.customerName);
		sourceName = (TextView) findViewById(R.id.sourceName);
		statusBar = (StatusBarView) findViewById(R.id.statusBar);
		contactInfo = (ContactInfoView) findViewById(R.id.contactInfo);
		contactInfo.setOnClickListener(this);
		areaOfTown = (TextView) findViewById(R.id.areaOfTown);
		btnAction = (ImageView) findViewById(R.id.action);
		btnAction.setOnClickListener(this);
		checkinDivider = (ImageView) findViewById(R.id.checkinDivider);
		actionDivider = (ImageView) findViewById(R.id.actionDivider);
		demoResults = (LinearLayout) findViewById(R.id.demoResults);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		if (didDemoHappenDialog != null) {
			didDemoHappenDialog.dismiss();
		}
	}
	
	/**
	 * Fills the lead section; called from processLead once a lead row has been read.
	 */
	private void setupLead() {
		boolean hasRating = false;
		customerName.setText(lead.getName());
		findViewById(R.id.customerNameHint).setVisibility(View.VISIBLE);
		findViewById(R.id.customerNameContainer).setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.list_item_2_row_height)));
		// Process Relationship
		String[] rTypes = Lead.sourceRelationshipTypes;
		// A relation id outside the bounds of the type array leaves the relationship text
		// unchanged rather than failing.
		if (lead.getRelationId() >= 0 && lead.getRelationId() < rTypes.length) {
			relationship.setText(rTypes[lead.getRelationId()]);
		}
		// A rating shows only when the ranking is positive and the lead is neither unknown nor
		// juiced; otherwise the status bar gets false with the raw ranking.
		hasRating = (lead.getQualifiedRanking() > 0 && !lead.getUnknown() && !lead.getJuiced()) ? true : false;
		statusBar.setRating(hasRating, lead.getQualifiedRanking());
		statusBar.setDayStatus(lead.getDayTime());
		statusBar.setCutcoStatus(lead.getCutcoOwner());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Querying on every resume reloads the demo after returning from check-out, reschedule or
		// other screens that change it.
		if (demo.getId() != null) {
			handler.startQuery(110, null, DemoDbSchema.CONTENT_URI, DemoDbSchema.Query.PROJECTION
					, Table.DEMO.getName() + "." + DemoDbSchema.Columns.ID.getName()
					+ "=?", new String[] { demo.getId() }, null);
		}
	}
	
	/**
	 * Counts demos of the current profile that are checked in but not checked out, not occurred,
	 * not deleted and not canceled; the result arrives under token 110 with the count cookie and
	 * decides whether check-in may proceed.
	 */
	public void getNotFinishedDemoCount() {
		handler.startQuery(110, COOKIE_NOT_FINISHED_DEMO_COUNT, DemoDbSchema.CONTENT_URI,
				new String[] { "count(*)" }, Table.DEMO.getName() + "." + DemoDbSchema.Columns.CHECK_IN_AT
				+ " IS NOT NULL and " + Table.DEMO.getName() + "." + DemoDbSchema.Columns.CHECK_OUT_AT
				+ " IS NULL and " + Table.DEMO.getName() + "." + DemoDbSchema.Columns.OCCURED
				+ "= 0 and " + Table.DEMO.getName() + "." + DemoDbSchema.Columns.DELETED + "= 0"
				+ " and " + Table.DEMO.getName() + "." + DemoDbSchema.Columns.CANCELED + "= 0 "
				+ " and " + Table.DEMO.getName() + "." + DemoDbSchema.Columns.PROFILE_ID + "=?",
				new String[] { VectorApplication.getInstance().getProfile().getProfileId() }
				, null);
	}
	
	/**
	 * Start time is stored as epoch milliseconds in a string and parsed with Long.valueOf.
	 */
	private void setupDemo() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(Long.valueOf(demo.getStartTime()));
		date.setText(dateFormat.format(calendar.getTime()));
		time.setText(timeFormat.format(calendar.getTime()).toLowerCase());
		
		// The listener is detached while the toggle is set from stored data, so restoring the
		// state does not start check-in or check-out logic; it is reattached after the branch.
		checkin.setOnCheckedChangeListener(null);
		// An occurred demo hides check-in and enables results; the action button stays only for
		// location -1, the same case that selects the QPR action dialog.
		if (demo.getOccured() != null && demo.getOccured()) {
			if (demo.getDemoLocation() == -1) {
				btnAction.setVisibility(View.VISIBLE);
				actionDivider.setVisibility(View.VISIBLE);
			} else {
				btnAction.setVisibility(View.GONE);
				actionDivider.setVisibility(View.GONE);
			}
			checkin.setVisibility(View.GONE);
			checkinDivider.setVisibility(View.GONE);
			demoResults.setEnabled(true);
			demoResults.setClickable(true);
			UIUtils.unSetFakeAlpha(demoResults);
		} else {
			btnAction.setVisibility(View.VISIBLE);
			checkin.setVisibility(View.VISIBLE);
			checkinDivider.setVisibility(View.VISIBLE);
			actionDivider.setVisibility(View.VISIBLE);
			// Checked exactly when a check-in time is stored.
			checkin.setChecked(TextUtils.isEmpty(demo.getCheckInAt()) ? false : true);
			// Results stay disabled and dimmed to half opacity until the demo has occurred.
			demoResults.setEnabled(false);
			demoResults.setClickable(false);
			UIUtils.setFakeAlpha(demoResults, 0.5f);
		}
		
		checkin.setOnCheckedChangeListener(this);
		// A type matching none of the three values keeps whatever icon the view already had.
		if (demo.getDemoType().equals(Demo.DemoType.demo.toString())) {
			demoType.setImageResource(R.drawable.ic_demo_home);
		} else if (demo.getDemoType().equals(Demo.DemoType.online_demo.toString())) {
			demoType.setImageResource(R.drawable.ic_demo_webdemo);
		} else if (demo.getDemoType().equals(Demo.DemoType.service_call.toString())) {
			demoType.setImageResource(R.drawable.ic_demo_servicecall);
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnBack:
			finish();
			break;
			
		case R.id.action:
			showDialogActions();
			break;
			
		case R.id.customerNameContainer:
			if (!TextUtils.isEmpty(lead.getId())) {
				Intent intent = new Intent(this, MasterCutomerRecordActivity.class);
				intent.putExtra("lead_id", lead.getId());
				intent.putExtra("demo_id", demo.getId());
				startActivity(intent);
			}
			break;
			
		case R.id.sourceNameContainer:
			if (!TextUtils.isEmpty(lead.getReferredById())) {
				Intent intent = new Intent(this, SourceOrLeadRecordsActivity.class);
				intent.putExtra("user_id", lead.getReferredById());
				intent.putExtra("user_is_lead", false);
				startActivity(intent);
			}
			break;
			
		// Opens the area search for a result; the current name is passed only when an area id
		// exists, otherwise an empty name.
		case R.id.areaOfTownContainer:
			Intent intent = new Intent(this, LiveSearchRecordActivity.class);
			intent.putExtra(LiveSearchRecordActivity.KEY_SEARCH_TYPE, LiveSearchRecordActivity.SEARCH_TYPE_AREA);
			intent.putExtra("search_id", lead.getAreaOfTownId());
			intent.putExtra("search_name", TextUtils.isEmpty(
					lead.getAreaOfTownId()) ? "" : areaOfTown.getText().toString());
			startActivityForResult(intent, GET_AREA_ID);
			break;
			
		case R.id.notes:
			Intent intent2 = new Intent(this, NotesActivity.class);
			intent2.putExtra("key_id", lead.getId());
			intent2.putExtra("key_name", lead.getName());
			intent2.putExtra("key_type", Lead.class.getSimpleName());
			startActivity(intent2);
			break;
			
		case R.id.demoResults:
			Intent intent3 = new Intent(this, DemoResultsActivity.class);
			intent3.putExtra("key_demo_id", demo.getId());
			intent3.putExtra("source_name", lead.getName());
			startActivity(intent3);
			break;
			
		case R.id.btnCall:
			// The number comes from the tapped view's tag and is trimmed; ACTION_CALL places the
			// call directly rather than opening the dialer.
			String phoneNum = (String) view.getTag();
			String uri = "tel:" + phoneNum.trim();
			Intent intent4 = new Intent(Intent.ACTION_CALL);
            intent4.setData(Uri.parse(uri));
            startActivity(intent4);
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked) {
		switch (button.getId()) {
		case R.id.checkin:
			if (checked) {
				Calendar calendar = Calendar.getInstance();
				long curOfficeTime = calendar.getTimeInMillis();
				calendar.setTimeInMillis(Long.valueOf(demo.getStartTime()));
				long demoOfficeTime = calendar.getTimeInMillis();
				// Check-in is refused more than 30 minutes (1,800,000 ms) before the start; a demo
				// starting 45 minutes from now gives 2,700,000 ms, so the toggle resets and the
				// reschedule message appears.
				if (demoOfficeTime - curOfficeTime  > 30 * 60 * 1000) {
					checkin.setChecked(false);
					showCheckinTimeError();
				} else {
					// Check-in time is not written here; it waits for the count of in-progress
					// demos in onQueryComplete.
					getNotFinishedDemoCount();
				}
			} else {
				long checkInAt = Long.valueOf(demo.getCheckInAt());
				long checkOutAt = Calendar.getInstance().getTimeInMillis();
				// A current time earlier than the stored check-in time means the device clock
				// moved back; the toggle is restored silently and check-out is abandoned.
				if (checkOutAt - checkInAt < 0) {
					UIUtils.showSimpleToastCenter(getApplicationContext(), R.string.clock_error);
					checkin.setOnCheckedChangeListener(null);
					checkin.setChecked(true);
					checkin.setOnCheckedChangeListener(this);
					return;
				}
				String[] options = { "Yes", "No" };
				// Positions 0 and 1 of these options map to did-happen and did-not-happen in
				// didDemoHappenDialogItemClickListener.
				didDemoHappenDialog = new DidDemoHappenDialog(this, options,
						didDemoHappenDialogItemClickListener, didDemoHappenDialogCancelListener);
			}
			break;

		default:
			break;
		}
	}
	
	private void showCheckinTimeError() {
		ArrayList<InfoDialogItem> itemsError = new ArrayList<InfoDialogItem>();
		InfoDialogItem itemError = new InfoDialogItem();
		itemError.setTextResId(R.string.reschedule_before_checkin);
		itemsError.add(itemError);
		new DefaultInfoDialog(this, 0, getString(R.string.reschedule_before_checkin_title), itemsError);
	}

	/**
	 * Routes the did-it-happen answer to one of the two check-out screens.
	 */
	AdapterView.OnItemClickListener didDemoHappenDialogItemClickListener =new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			switch (position) {
			case 0: // Did Happen
				demoDidHappen();
				break;

			case 1: // Did Not happen
				demoDidNotHappen();
			default:
				break;
			}
		}
	};
	
	/**
	 * Cancelling check-out puts the toggle back to checked without firing the listener and clears
	 * the field, so processDemo may open the dialog again.
	 */
	DialogButtonPressedListener didDemoHappenDialogCancelListener = new DialogButtonPressedListener() {
		
		@Override
		public void onButtonPressed() {
			checkin.setOnCheckedChangeListener(null);
			checkin.setChecked(true);
			checkin.setOnCheckedChangeListener(DemoInfoActivity.this);
			didDemoHappenDialog = null;
		}
	};
	
	/**
	 * Opens the first check-out step for a demo that took place.
	 */
	private void demoDidHappen() {
		Intent intent = new Intent(this, CheckOutStep1Activity.class);
		intent.putExtra("demo_id", demo.getId());
		startActivity(intent);
	}
	
	/**
	 * Opens the no-demo check-out, which also needs the lead id.
	 */
	private void demoDidNotHappen() {
		Intent intent = new Intent(this, CheckOutNoDemoActivity.class);
		intent.putExtra("demo_id", demo.getId());
		intent.putExtra("lead_id", demo.getLeadId());
		startActivity(intent);
	}
	
	/**
	 * Receives every query started on handler; tokens identify which lookup finished.
	 */
	class DemoInfoQueryHandler extends AsyncQueryHandler {

		public DemoInfoQueryHandler(ContentResolver cr) {
			super(cr);
		}
		
		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			switch (token) {
			case 30:
				processPhoneNumbers(cursor);
				break;

			case 40:
				// Any note row for the lead marks the notes status as present.
				if (cursor != null && cursor.getCount() > 0) {
					statusBar.setNotesStatus(true);
				} else {
					statusBar.setNotesStatus(false);
				}
				break;
			case 60:
				processAreaOfTown(cursor);
				break;
				
			case 70:
				processLeadSource(cursor);
				break;

			case 100:	// Get Lead
				processLead(cursor);
				break;
				
			case 110:	// Get Demo or count of unfinished demos
				if (COOKIE_NOT_FINISHED_DEMO_COUNT.equals(cookie)) {
					if (cursor != null) {
						cursor.moveToFirst();
						int count = cursor.getInt(0);
						// Zero in-progress demos lets this one check in: the current time is
						// stored and saved with sync under token 112.
						if (count == 0) {
							Calendar calendar = Calendar.getInstance();
							demo.setCheckInAt(String.valueOf(calendar.getTimeInMillis()));
							startUpdateWithSync(handler, demo, oldDemo, 112, DemoDbSchema.CONTENT_URI
									, DemoDbSchema.Columns.ID + "=?", new String[] { demo.getId() });
						} else {
							// Another demo is already in progress, so the toggle is reset silently
							// and an error dialog is shown.
							checkin.setOnCheckedChangeListener(null);
							checkin.setChecked(false);
							checkin.setOnCheckedChangeListener(DemoInfoActivity.this);
							new ErrorDialog(DemoInfoActivity.this,
									Html.fromHtml(getString(R.string.another_demo_is_started)));
						}
					}
				} else {
					processDemo(cursor);
				}
				break;

			default:
				break;
			}
			
			// Cursors are closed here after dispatch, so the process methods must read what they
			// need before returning.
			super.onQueryComplete(token, cookie, cursor);
			if (cursor != null) {
				cursor.close();
			}
		}
		
		@Override
		protected void onUpdateComplete(int token, Object cookie, int result) {
			switch (token) {
			case 112:
				if (COOKIE_DEMO_DID_HAPPEN.equals(cookie)) {
					demoDidHappen();
				} else if (COOKIE_DEMO_DID_NOT_HAPPEN.equals(cookie)) {
					demoDidNotHappen();
				} else if (COOKIE_CANCEL_CHECKOUT.equals(cookie)) {
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Reloads demo and its baseline clone, then starts the lead, phone and note lookups only when
	 * the demo has a lead id.
	 */
	private void processDemo(Cursor cursor) {
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			demo = Demo.fromCursor(cursor);
			oldDemo = (Demo) getSyncHelper().cloneObject(demo);
			if (demo.getLeadId() != null) {
				handler.startQuery(100, null, LeadDbSchema.CONTENT_URI, LeadDbSchema.Query.PROJECTION
						, LeadDbSchema.Columns.ID.getName() + "=?", new String[] { demo.getLeadId() }, null);
				handler.startQuery(30, null, PhoneNumberDbSchema.CONTENT_URI, PhoneNumberDbSchema.Query.PROJECTION
						, PhoneNumberDbSchema.Columns.OWNER_ID.getName() + "=?", new String[] { demo.getLeadId() }, null);
				handler.startQuery(40, null, NoteDbSchema.CONTENT_URI, NoteDbSchema.Query.PROJECTION
						, NoteDbSchema.Columns.OWNER_ID.getName() + "=?", new String[] { demo.getLeadId() }, null);
			}
			setupDemo();
			// Opens the check-out flow once per load when requested by the intent and no dialog is
			// already showing.
			if (showCheckoutDialog && didDemoHappenDialog == null) {
				checkin.setChecked(false);
			}
		}
	}

	/**
	 * Reads the lead and starts the area and source lookups only for ids that are present.
	 */
	private void processLead(Cursor cursor) {
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			lead = Lead.fromCursor(cursor);
			oldLead = (Lead) getSyncHelper().cloneObject(lead);
			if (lead.getAreaOfTownId() != null) {
				handler.startQuery(60, null, AreaOfTownDbSchema.CONTENT_URI, AreaOfTownDbSchema.Query.PROJECTION
						, AreaOfTownDbSchema.Columns.ID.getName() + "=?", new String[] { lead.getAreaOfTownId() }, null);
			}
			if (lead.getReferredById() != null) {
				handler.startQuery(70, null, LeadSourceDbSchema.CONTENT_URI, LeadSourceDbSchema.Query.PROJECTION
						, LeadSourceDbSchema.Columns.ID.getName() + "=?", new String[] { lead.getReferredById() }, null);
			}
			setupLead();
		}
	}
	
	/**
	 * Column 3 of the source projection is shown as the name; the source and relationship rows are
	 * revealed only when a source record is found.
	 */
	private void processLeadSource(Cursor cursor) {
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			sourceName.setText(cursor.getString(3));
			findViewById(R.id.sourceNameContainer).setVisibility(View.VISIBLE);
			findViewById(R.id.sourceNameContainerDivider).setVisibility(View.VISIBLE);
			findViewById(R.id.relationShipContainer).setVisibility(View.VISIBLE);
			findViewById(R.id.relationShipContainerDivider).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A result with no rows leaves the contact view as it was; the list is cleared first so stale
	 * numbers are not kept.
	 */
	private void processPhoneNumbers(Cursor cursor) {
		phones.clear();
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			phones = PhoneNumber.getPhonesFromCursor(cursor);
			if (phones.size() > 0) {
				contactInfo.setVisibility(View.VISIBLE);
				contactInfo.setPhonesArray(phones);
				contactInfo.setUpPhoneLayout();
			}
		}
	}

	/**
	 * Empty body, so this activity does nothing when the base class calls this hook.
	 */
	@Override
	protected void saveActivityIntent() {}
	
	/**
	 * Column 1 is written back as the lead's area id and saved with sync under token 102 when the
	 * lead has an id; oldLead is then re-cloned so the next update compares against the saved
	 * state. Column 2 is shown as the area name.
	 */
	private void processAreaOfTown(Cursor cursor) {
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			lead.setAreaOfTownId(cursor.getString(1));
			if (lead.getId() != null) {
				startUpdateWithSync(handler, lead, oldLead, 102, LeadDbSchema.CONTENT_URI
						, LeadDbSchema.Columns.ID + "=?", new String[] { lead.getId() });
				oldLead = (Lead) getSyncHelper().cloneObject(lead);
			}
			areaOfTown.setText(cursor.getString(2));
			findViewById(R.id.areaOfTownHint).setVisibility(View.VISIBLE);
			findViewById(R.id.areaOfTownContainer).setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.list_item_2_row_height)));
		}
	}
	
	/**
	 * Five actions in fixed order, so list positions 0 to 4 match the switch cases below; the
	 * dialog is dismissed after any choice.
	 */
	private void showDialogAllActions() {
		ArrayList<String> options = new ArrayList<String>(5);
		options.add(getString(R.string.dialog_demo_actions_manual_report));
		options.add(getString(R.string.dialog_demo_actions_re_schedule));
		options.add(getString(R.string.dialog_demo_actions_set_callback));
		options.add(getString(R.string.dialog_demo_actions_cancel_demo));
		options.add(getString(R.string.dialog_demo_actions_no_show));
		AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 0:
					Calendar calendar = Calendar.getInstance();
					long curOfficeTime = calendar.getTimeInMillis();
					calendar.setTimeInMillis(Long.valueOf(demo.getStartTime()));
					long demoOfficeTime = calendar.getTimeInMillis();
					// Same 30-minute window as check-in; inside it the demo is marked manually
					// added, saved, its report updated from oldDemo to demo, and check-out step 1
					// opened.
					if (demoOfficeTime - curOfficeTime  > 30 * 60 * 1000) {
						showCheckinTimeError();
					} else {
						demo.setManuallyAdded(true);
						startUpdateWithSync(handler, demo, oldDemo, 112, DemoDbSchema.CONTENT_URI
								, DemoDbSchema.Columns.ID + "=?", new String[] { demo.getId() });
						// Add report for manual
						updateReportHelper.updateDemoReport(profile, demo, oldDemo);
						Intent intent = new Intent(DemoInfoActivity.this, CheckOutStep1Activity.class);
						intent.putExtra("demo_id", demo.getId());
						startActivity(intent);
					}
					break;
					
				case 1:
					Intent intent1 = new Intent(DemoInfoActivity.this, RescheduleDemoActivity.class);
					intent1.putExtra("demo_id", demo.getId());
					startActivity(intent1);
					break;
					
				case 2:
					Intent intent2 = new Intent(DemoInfoActivity.this, SetCallBackActivity.class);
					intent2.putExtra("lead_id", lead.getId());
					intent2.putExtra("demo_id", demo.getId());
					startActivity(intent2);
					break;

				case 3:
					Intent intent3 = new Intent(DemoInfoActivity.this, CancelDemoActivity.class);
					intent3.putExtra("key_demo_id", demo.getId());
					startActivity(intent3);
					break;
					
				case 4:
					Intent intent4 = new Intent(DemoInfoActivity.this, NoShowDemoActivity.class);
					intent4.putExtra("lead_id", lead.getId());
					intent4.putExtra("demo_id", demo.getId());
					startActivity(intent4);
					break;

				default:
					break;
				}
				if (actionsDialog != null) {
					actionsDialog.dismiss();
				}
			}
		};
		
		actionsDialog = new DemoActionDialog(DemoInfoActivity.this, options, itemClickListener);
	}
	
	/**
	 * Single-option dialog offered for occurred demos at location -1.
	 */
	private void showDialogEnterQprAction() {
		ArrayList<String> options = new ArrayList<String>(5);
		options.add(getString(R.string.dialog_demo_actions_enter_qpr_results));
		AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 0:
					Intent intent1 = new Intent(DemoInfoActivity.this, EnterQprInfoActivity.class);
					intent1.putExtra("demo_id", demo.getId());
					startActivity(intent1);
					break;

				default:
					break;
				}
				if (actionsDialog != null) {
					actionsDialog.dismiss();
				}
			}
		};
		
		actionsDialog = new DemoActionDialog(DemoInfoActivity.this, options, itemClickListener);
	}
	
	/**
	 * Chooses the QPR dialog for occurred demos at location -1 and the full action list otherwise,
	 * matching when setupDemo shows the action button.
	 */
	private void showDialogActions() {
		if (demo.getOccured() != null && demo.getOccured() && demo.getDemoLocation() == -1) {
			showDialogEnterQprAction();
		} else {
			showDialogAllActions();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case GET_AREA_ID:
			// A picked area id is stored on the lead and looked up again; processAreaOfTown then
			// saves it and shows its name.
			if (resultCode == RESULT_OK && data != null) {
				lead.setAreaOfTownId(data.getStringExtra("search_id"));
				handler.startQuery(60, null, AreaOfTownDbSchema.CONTENT_URI, AreaOfTownDbSchema.Query.PROJECTION
						, AreaOfTownDbSchema.Columns.ID + "=?", new String[] { lead.getAreaOfTownId() }, null);
			}
			break;

		default:
			break;
		}
	}
}
