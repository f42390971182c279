/*
 * Shows one lead's customer record and lets the user edit it, with an optional scheduled demo. The
 * intent supplies a lead id and, optionally, a demo id. Loader 100 reads the lead, and its result
 * starts the loaders for the source (75), area (60), demo (110), phones (30, which then starts
 * emails 20) and notes (40). Edit mode is shared state that btnEdit turns on and btnCancel or back
 * turns off. btnDone checks the fields, saves the lead, phones and emails through
 * StoreRecordsHelper and reloads. Picker and qualify screens return through onActivityResult,
 * which patches newProspect and restarts the matching loader.
 */
package com.velmelix.aeva;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velmelix.db.AreaOfTownDbSchema;
import com.velmelix.db.ContactDbSchema;
import com.velmelix.db.DemoDbSchema;
import com.velmelix.db.EmailAddressDbSchema;
import com.velmelix.db.LeadDbSchema;
import com.velmelix.db.LeadSourceDbSchema;
import com.velmelix.db.NoteDbSchema;
import com.velmelix.db.PhoneNumberDbSchema;
import com.velmelix.db.entity.Demo;
import com.velmelix.db.entity.EmailAddress;
import com.velmelix.db.entity.Lead;
import com.velmelix.db.entity.LeadSource;
import com.velmelix.db.entity.PhoneNumber;
import com.velmelix.db.entity.Profile;
import com.velmelix.dialog.DefaultInfoDialog;
import com.velmelix.dialog.DemoActionDialog;
import com.velmelix.helpers.StoreRecordsHelper;
import com.velmelix.helpers.UpdateReportHelper;
import com.velmelix.model.InfoDialogItem;
import com.velmelix.utils.UIUtils;
import com.velmelix.view.AreaOfTownView;
import com.velmelix.view.ContactInfoView;
import com.velmelix.view.EmailInfoView;
import com.velmelix.view.ProspectNameView;
import com.velmelix.view.SourceInfoView;
import com.velmelix.view.StatusBarView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;

public class MasterCutomerRecordActivity extends BaseActivity implements
		LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {

    /**
     * Intent extra keys read in onCreate. The lead id filters the lead, phone and email queries,
     * and the demo id filters the demo query (loader 110).
     */
    public static final String KEY_LEAD_ID = "lead_id";
    public static final String KEY_DEMO_ID = "demo_id";

	private ContactInfoView contactInfoView;
	private SourceInfoView sourceInfoView;
	private EmailInfoView emailInfoView;
	private AreaOfTownView areaInfo;
	private ProspectNameView prospectNameView;
	private View back;
	private ImageView btnApply, btnAction, btnBack, btnEdit, btnCancel, demoType, imgDivider;
	private LinearLayout fbLayout, fbHeaderLayout;
	private StoreRecordsHelper storeHelper;
    private UpdateReportHelper updateReportHelper;
	/**
	 * Read once, when the activity is created, from the application singleton. It is passed to
	 * updateDemoReport when a demo is checked in.
	 */
	private Profile profile = VectorApplication.getInstance().getProfile();
	/**
	 * Stays null until loader 100 delivers. Loaders 40, 60 and 75 read its ids in onCreateLoader,
	 * so they are started only from that result or behind newProspect != null checks.
	 */
	private Lead newProspect;
	/**
	 * Marks that the user removed the Facebook id in edit mode. The lead's id is cleared only when
	 * btnDone saves, and the undo row resets this flag.
	 */
	private boolean isEditMode, isFbIdDeleted = false;
	private String areaName;
	/**
	 * Formats give the weekday name with a two-digit month/day/year, and a 12-hour time with an
	 * am/pm marker that setupDemo lowercases. Locale.US keeps the day and marker names in English.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE MM/dd/yy",
			Locale.US);
	private SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a",
			Locale.US);
	private String leadId;
	private TextView time, date;
	private DemoHandler handler;
	/**
	 * demo first holds only the intent's id and is later replaced by the loaded row. oldDemo is a
	 * clone taken right after loading, passed as the previous state to startUpdateWithSync and
	 * updateDemoReport.
	 */
	private Demo demo = new Demo(), oldDemo = new Demo();
	private StatusBarView statusBar;
	/**
	 * Keeps the chosen referral (id and name) apart from newProspect. A reload of the lead with no
	 * referral can then fall back to it, and save copies it in when the lead has none.
	 */
	private Lead source = new Lead();
    /**
     * Area id from the last area load (loader 60). It is reapplied to the lead after each reload
     * by loader 100 and again before saving, so a picked area survives a reload.
     */
    private String areaId = "";
    /**
     * The most recently built action dialog, kept so the item listeners can dismiss it after a
     * choice.
     */
    private DemoActionDialog actionsDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_master_customer_record);
		storeHelper = new StoreRecordsHelper(getContentResolver());
		updateReportHelper= new UpdateReportHelper(getContentResolver());
		handler = new DemoHandler(getContentResolver());
		// The lead loader starts only when a lead id was passed; otherwise the record views stay
		// empty.
		if (getIntent() != null) {
			leadId = getIntent().getStringExtra(KEY_LEAD_ID);
            String demoId=getIntent().getStringExtra(KEY_DEMO_ID);
            // The demo id must be set before initViews, which hides the demo section when it is
            // empty.
            if (!TextUtils.isEmpty(demoId)){
                demo.setId(demoId);
            }
			if (!TextUtils.isEmpty(leadId)) {
				getSupportLoaderManager().restartLoader(100, null, this);
			}
		}
		// Loader results arrive after onCreate returns, so the view fields that initViews assigns
		// are ready when the callbacks use them.
		initViews();
	}

	private void initViews() {

		demoType = (ImageView) findViewById(R.id.demoType);
		date = (TextView) findViewById(R.id.date);
		time = (TextView) findViewById(R.id.time);

		statusBar = (StatusBarView) findViewById(R.id.statusBar);
		prospectNameView = (ProspectNameView) findViewById(R.id.prospectNameView);
		contactInfoView = (ContactInfoView) findViewById(R.id.contactInfo);
		contactInfoView.setOnClickListener(this);
		contactInfoView.setOwnerInfo(leadId, Lead.class.getSimpleName());
		sourceInfoView = (SourceInfoView) findViewById(R.id.sourceInfo);
		sourceInfoView.setOnClickListener(this);
		emailInfoView = (EmailInfoView) findViewById(R.id.emailInfo);
		emailInfoView.setOwnerInfo(leadId, Lead.class.getSimpleName());
		fbHeaderLayout = (LinearLayout) findViewById(R.id.layoutFbHeader);
		areaInfo = (AreaOfTownView) findViewById(R.id.areaInfo);
		areaInfo.setOnAreaClickListener(this);
		fbLayout = (LinearLayout) findViewById(R.id.layoutFaceBookInfo);
		back = findViewById(R.id.back);
		btnBack = (ImageView) findViewById(R.id.btnBack);
		btnAction = (ImageView) findViewById(R.id.action);
		btnApply = (ImageView) findViewById(R.id.btnDone);
		btnCancel = (ImageView) findViewById(R.id.btnCancel);
		btnEdit = (ImageView) findViewById(R.id.btnEdit);
		imgDivider = (ImageView) findViewById(R.id.divider);
		btnApply.setOnClickListener(this);
		btnAction.setOnClickListener(this);
		btnEdit.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
        if (TextUtils.isEmpty(demo.getId())){
            findViewById(R.id.demoLayout).setVisibility(View.GONE);
        }
	}

	/**
	 * Maps each loader id to a single-row or per-owner query filtered by one id. Ids 100 and 107
	 * run the same lead query but onLoadFinished handles them differently. An unknown id returns
	 * null.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CursorLoader loader = null;
		switch (id) {
		case 20:
			loader = new CursorLoader(this, EmailAddressDbSchema.CONTENT_URI,
					EmailAddressDbSchema.Query.PROJECTION, EmailAddressDbSchema.Columns.OWNER_ID + "=?",
					new String[] { leadId}, null);
			break;
		case 30:
			loader = new CursorLoader(this, PhoneNumberDbSchema.CONTENT_URI,
					PhoneNumberDbSchema.Query.PROJECTION,
					PhoneNumberDbSchema.Columns.OWNER_ID + "=?", new String[] { leadId },
					null);
			break;
		// The note, area and source queries read ids from newProspect, so they must not run before
		// the lead has loaded.
		case 40:
			loader = new CursorLoader(this, NoteDbSchema.CONTENT_URI,
					NoteDbSchema.Query.PROJECTION, NoteDbSchema.Columns.OWNER_ID + "=?",
					new String[] { newProspect.getId() }, null);
			break;
		case 60:
			loader = new CursorLoader(this, AreaOfTownDbSchema.CONTENT_URI,
					AreaOfTownDbSchema.Query.PROJECTION, AreaOfTownDbSchema.Columns.ID + "=?",
					new String[] { newProspect.getAreaOfTownId() }, null);
			break;
		case 75:
            loader = new CursorLoader(this, LeadSourceDbSchema.CONTENT_URI,
                    LeadSourceDbSchema.Query.PROJECTION, ContactDbSchema.Columns.ID + "=?",
                    new String[] { newProspect.getReferredById() }, null);
			break;
		case 100:
        case 107:
			loader = new CursorLoader(this, LeadDbSchema.CONTENT_URI,
					LeadDbSchema.Query.PROJECTION,
					LeadDbSchema.Columns.ID.getName() + "=?", new String[] { leadId }, null);
			break;
        case 110:
            loader = new CursorLoader(this, DemoDbSchema.CONTENT_URI,
                    DemoDbSchema.Query.PROJECTION,
                    DemoDbSchema.Columns.ID.getName()+"=?", new String[] { demo.getId() }, null);
            break;
		}
		return loader;
	}

	/**
	 * Routes each cursor by loader id. A null cursor is ignored, so views keep their previous
	 * content.
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		if (data != null) {
			switch (loader.getId()) {
			case 40:
				if (data.getCount() > 0) {
					statusBar.setNotesStatus(true);
				} else {
					statusBar.setNotesStatus(false);
				}
				break;
			case 20:
				emailInfoView.setEmailsArray(EmailAddress.getEmailsFromCursor(data));
				emailInfoView.setUpEmailLayout();
				break;
			// Emails load only after phones, because the emails loader is restarted from here and
			// not from the lead result.
			case 30:
				getSupportLoaderManager().restartLoader(20, null, this);
				contactInfoView.setPhonesArray(PhoneNumber.getPhonesFromCursor(data));
                contactInfoView.setUserType(1);
				contactInfoView.setUpPhoneLayout();
				break;
			// When the area row exists, the name (column 2) and id (column 1) are cached, and the
			// id is written back to the lead. If no row matches, the lead keeps its current id,
			// and the area view is refreshed either way.
			case 60:
				if (data.getCount() > 0) {
					data.moveToFirst();
                    areaName = data.getString(2);
                    areaId = data.getString(1);
					newProspect.setAreaOfTownId(data.getString(1));
				} 
				areaInfo.setAreaId(newProspect.getAreaOfTownId());
				setLayoutMode();
				break;
			// The source name (column 3) goes into both the lead and source, so it survives a
			// later reload of the lead that has no referral id.
			case 75:
				if (data.getCount()>0){
					data.moveToFirst();
					newProspect.setSourceName(data.getString(3));
					source.setReferredById(newProspect.getReferredById());
					source.setSourceName(data.getString(3));
                    sourceInfoView.setName(source.getSourceName());
					sourceInfoView.setRelationId(newProspect.getRelationId());
					sourceInfoView.setUpSourceLayout();
				}
				break;
			// Lead loaded. When it has a referral id, loader 75 resolves the name. Otherwise it
			// falls back to a source picked earlier in this session, and failing that shows a
			// blank source with relation 0.
			case 100:
                data.moveToFirst();
                newProspect = Lead.fromCursor(data);
                prospectNameView.setProspect(newProspect);
                prospectNameView.setUpProspectNameLayout();
                if (!TextUtils.isEmpty(newProspect.getReferredById())) {
                    getSupportLoaderManager().restartLoader(75, null, this);
                } else {
                    if (!TextUtils.isEmpty(source.getReferredById())) {
                        newProspect.setSourceName(source.getSourceName());
                        newProspect.setReferredById(source.getReferredById());
                        sourceInfoView.setName(source.getSourceName());
                        sourceInfoView.setRelationId(newProspect.getRelationId());
                        sourceInfoView.setUpSourceLayout();
                    } else {
                        sourceInfoView.setName("");
                        sourceInfoView.setRelationId(0);
                        sourceInfoView.setUpSourceLayout();
                    }
                }
                // An area id loaded earlier, including one chosen through request code 4,
                // overrides the id stored on the freshly read lead.
                if (!TextUtils.isEmpty(areaId)){
                    newProspect.setAreaOfTownId(areaId);
                }
                setLayoutMode();
                // The rating shows as active only when the ranking is above 0 and neither
                // getUnknown nor getJuiced is true. For example, ranking 3 with both false gives
                // (true, 3); ranking 3 with getUnknown true gives (false, 3).
                statusBar.setRating((newProspect.getQualifiedRanking()>0 && !newProspect.getUnknown()
                        && !newProspect.getJuiced()), newProspect.getQualifiedRanking());
                statusBar.setCutcoStatus(newProspect.getCutcoOwner());
                statusBar.setDayStatus(newProspect.getDayTime());
                if (!TextUtils.isEmpty(newProspect.getAreaOfTownId())) {
                    getSupportLoaderManager().restartLoader(60, null, this);
                }
                setUpFbLayout();
                // The demo query (110) runs only when a demo id was passed. Phones and notes are
                // always reloaded after each lead load.
                if (!TextUtils.isEmpty(demo.getId())) {
                    getSupportLoaderManager().restartLoader(110, null, this);
                }
                getSupportLoaderManager().restartLoader(30, null, this);
                getSupportLoaderManager().restartLoader(40, null, this);
                break;
			// The clone is taken right after the row is read, so oldDemo holds the stored values
			// for later sync and report updates.
			case 110:
                if (data.getCount() > 0) {
                    data.moveToFirst();
                    demo = Demo.fromCursor(data);
                    oldDemo = (Demo) getSyncHelper().cloneObject(demo);
                    setupDemo();
                    setLayoutMode();
                }
				break;
			// Reload after the qualify screen returns. It refreshes the lead, status bar and
			// Facebook row but, unlike 100, does not rerun the child loaders or rebuild the name
			// view.
			case 107:
                data.moveToFirst();
                newProspect = Lead.fromCursor(data);
                setLayoutMode();
                statusBar.setRating((newProspect.getQualifiedRanking()>0 && !newProspect.getUnknown()
                        && !newProspect.getJuiced()), newProspect.getQualifiedRanking());
                statusBar.setCutcoStatus(newProspect.getCutcoOwner());
                statusBar.setDayStatus(newProspect.getDayTime());
                setUpFbLayout();
                break;
			}
		}
	}
	
	/**
	 * A demo that has occurred or been canceled hides the demo section. Otherwise the start time
	 * is parsed as epoch milliseconds from its string form; Long.valueOf throws on a non-numeric
	 * value.
	 */
	private void setupDemo() {
		if (demo.getOccured() || demo.isCanceled()) {
			findViewById(R.id.demoLayout).setVisibility(View.GONE);
		} else {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(Long.valueOf(demo.getStartTime()));
			date.setText(dateFormat.format(calendar.getTime()));
			time.setText(timeFormat.format(calendar.getTime()).toLowerCase(
					Locale.US));
			// The icon is picked by comparing the type string with the enum constant names. A type
			// matching none leaves whatever icon the layout already had.
			if (demo.getDemoType().equals(Demo.DemoType.demo.toString())) {
				demoType.setImageResource(R.drawable.ic_demo_home);
			} else if (demo.getDemoType().equals(Demo.DemoType.online_demo.toString())) {
				demoType.setImageResource(R.drawable.ic_demo_webdemo);
			} else if (demo.getDemoType().equals(Demo.DemoType.service_call.toString())) {
				demoType.setImageResource(R.drawable.ic_demo_servicecall);
			}
		}
	}

	/**
	 * Leaves edit mode and restarts loader 100. That replaces newProspect with the stored lead,
	 * which drops any unsaved name and source changes.
	 */
	private void cancelEditMode() {
		isEditMode = false;
		contactInfoView.setEditMode(isEditMode);
		emailInfoView.setEditMode(isEditMode);
		sourceInfoView.setEditMode(isEditMode);
		prospectNameView.setEditMode(isEditMode);
		setLayoutMode();
		getSupportLoaderManager().restartLoader(100, null, this);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> arg0) {

	}

	public void onAddressClick(View v) {
		Intent intent = new Intent(MasterCutomerRecordActivity.this,
				AddressActivity.class);
		intent.putExtra("customer_name", newProspect.getName());
		intent.putExtra("demo_id", newProspect.getId());
		startActivity(intent);
	}

	/**
	 * Request code 5 is handled in onActivityResult, which takes the returned source id and
	 * relation id.
	 */
	public void onQualifyClick(View v) {
		Intent intent = new Intent(MasterCutomerRecordActivity.this,
				QualifyLeadActivity.class);
		intent.putExtra("lead_id_key", leadId);
		intent.putExtra("fromClass", this.getClass().getName());
		intent.putExtra("lead_name_key", newProspect.getName());
		startActivityForResult(intent, 5);
	}

	public void onNotesClick(View v) {
		Intent i = new Intent(this, NotesActivity.class);
		i.putExtra("key_id", leadId);
		i.putExtra("key_name",newProspect.getName());
		i.putExtra("key_type", Lead.class.getSimpleName());
		startActivity(i);
	}

	/**
	 * Opens the leads list with this lead acting as the source.
	 */
	public void onLeadsClick(View v) {
		Intent intent = new Intent(this, LeadsFromSourceActivity.class);
		intent.putExtra("lead_source_name", newProspect.getName());
		intent.putExtra("source_id", newProspect.getId());
		intent.putExtra("source_is_lead", true);
		startActivity(intent);
	}

	public void onCallRecordsClick(View v) {
		Intent intent = new Intent(this, LastCalledActivity.class);
		intent.putExtra("lead_id_key", newProspect.getId());
		intent.putExtra("key_is_call_records", true);
        startActivity(intent);
	}

	public void onDemoRecordsClick(View v) {
		Intent intent = new Intent(this, DemoRecordsActivity.class);
		intent.putExtra("lead_id", newProspect.getId());
		startActivity(intent);
	}

	@Override
	public void onClick(final View v) {

		switch (v.getId()) {

		case R.id.back:
			finish();
			break;

		// If phones, emails or the lead have not loaded yet, initLoader reuses loader 100 to fill
		// them in. Otherwise the phone, email and Facebook rows are rebuilt so they show their
		// edit controls.
		case R.id.btnEdit:
			isEditMode = true;
			contactInfoView.setEditMode(isEditMode);
			emailInfoView.setEditMode(isEditMode);
			sourceInfoView.setEditMode(isEditMode);
			prospectNameView.setEditMode(isEditMode);
			prospectNameView.setUpProspectNameLayout();
			setLayoutMode();
            if (contactInfoView.getPhonesArray() == null || emailInfoView.getEmailsArray() == null ||
                    newProspect == null){
                getSupportLoaderManager().initLoader(100, null, this);
            } else {
                contactInfoView.setUpPhoneLayout();
                emailInfoView.setUpEmailLayout();
                setUpFbLayout();
            }
			break;

		case R.id.btnCancel:
			UIUtils.hideSoftKeyboard(this, btnCancel);
			cancelEditMode();
			break;

		case R.id.btnDone:
			UIUtils.hideSoftKeyboard(this, btnApply);
			// The cached area id is applied before validation, so it is saved with the lead.
			newProspect.setAreaOfTownId(areaId);
			if (isMandatoryFieldsFilled()) {
				// The full name is first and last name joined by one space, so an empty last name
				// leaves a trailing space: "Ann" and "" give "Ann ".
				newProspect.setFirstName(prospectNameView.getFirstName());
				newProspect.setLastName(prospectNameView.getLastName());
				newProspect.setName(prospectNameView.getFirstName() + " "
						+ prospectNameView.getLastName());
				if (isFbIdDeleted) {
					newProspect.setFacebookId("");
				}
				newProspect.setRelationId(sourceInfoView.getRelationship());
				// A lead with no referral takes the source chosen in this session, if any.
				if (TextUtils.isEmpty(newProspect.getReferredById())) {
					newProspect.setReferredById(source.getReferredById());
					newProspect.setSourceName(source.getSourceName());
				}
				storeHelper.updateOrInsertRecord(newProspect, false);
				// Each phone and email row is flushed into its array first, so updateEmails and
				// updatePhones compare the edited lists against the old ones.
				for (int i = 0; i < contactInfoView.getNumbersCount(); i++) {
					contactInfoView.setContactInfo(i);
				}
				for (int i = 0; i < emailInfoView.getEmailsArray().size(); i++) {
					emailInfoView.setEmailInfo(i);
				}
				storeHelper.updateEmails(emailInfoView.getEmailsArray(),
						emailInfoView.getOldEmailsArray());
				storeHelper.updatePhones(contactInfoView.getPhonesArray(),
						contactInfoView.getOldPhonesArray());
				isEditMode = false;
				contactInfoView.setEditMode(isEditMode);
				emailInfoView.setEditMode(isEditMode);
				sourceInfoView.setEditMode(isEditMode);
				prospectNameView.setEditMode(isEditMode);
				setLayoutMode();
				// Reloads the lead to show the stored state and broadcasts "refresh_all_page". It
				// also sets RESULT_OK so the caller knows the record changed.
				getSupportLoaderManager().restartLoader(100, null, this);
				sendBroadcast(new Intent().setAction("refresh_all_page"));
				setResult(Activity.RESULT_OK, null);
			}
			break;

		case R.id.action:
            // getOccured is checked for null before unboxing. A demo that occurred with location
            // -1 offers only QPR entry; every other state gets the full action list.
            if (demo.getOccured() != null && demo.getOccured() && demo.getDemoLocation()==-1) {
                showDialogEnterQprAction();
            } else {
                showDialogActions();
            }
			break;

		// Swaps the Facebook row for an undo row. The id itself is cleared only on save.
		case R.id.imgDelete:
			fbLayout.removeAllViews();
			fbLayout.addView(getUndoLayout());
			isFbIdDeleted = true;
			break;

		// The dial number comes from the tapped view's tag and is trimmed into a tel: URI for
		// ACTION_CALL. The result is set to OK with contact type CALL before the dialer opens.
		case R.id.btnCall:
			HashSet<String> items = new HashSet<String>();
			items.add(newProspect.getId());
			sendBroadcast(new Intent().setAction("refresh_all_page"));
			setResult(Activity.RESULT_OK,
					new Intent().putExtra("contact_type",
							LeadSource.ContactType.CALL));
			String number = (String) v.getTag();
			String uri = "tel:" + number.trim();
			Intent intent = new Intent(Intent.ACTION_CALL);
			intent.setData(Uri.parse(uri));
			startActivity(intent);
			break;
			
		case R.id.layoutSourceName:
			if (isEditMode) {
				// A negative relationship is stored as 0, so -1 becomes 0 and 2 stays 2.
				newProspect.setRelationId(sourceInfoView.getRelationship() >= 0 ? 
						sourceInfoView.getRelationship() : 0);
				// In edit mode this opens the source picker (request 3) preselected with the
				// current referral. In view mode it opens the referring record's own records.
				Intent i = new Intent(this,LiveSearchRecordActivity.class);
				i.putExtra(LiveSearchRecordActivity.KEY_SEARCH_TYPE, LiveSearchRecordActivity.SEARCH_TYPE_SOURCE);
				i.putExtra("search_id",
						newProspect.getReferredById());
				i.putExtra("search_name",
						newProspect.getSourceName());
				startActivityForResult(i, 3);
			} else {
				Intent i = new Intent(this,SourceOrLeadRecordsActivity.class);
				i.putExtra("user_id",
						newProspect.getReferredById());
				i.putExtra("user_is_lead",
						false);
				startActivity(i);
			}
			break;

		case R.id.layoutAreaOfTown:
			newProspect.setRelationId(sourceInfoView.getRelationship() >= 0 ? 
					sourceInfoView.getRelationship() : 0);
			// Area picker (request 4), preselected with the current area id and the cached area
			// name.
			Intent i = new Intent(this,LiveSearchRecordActivity.class);
			i.putExtra(LiveSearchRecordActivity.KEY_SEARCH_TYPE, LiveSearchRecordActivity.SEARCH_TYPE_AREA);
			i.putExtra("search_id",
					newProspect.getAreaOfTownId());
			i.putExtra("search_name", areaName);
			startActivityForResult(i, 4);
			break;

		default:
			break;
		}
	}

    /**
     * Positions 0 to 3 are always present. Position 4 (enter results) is added only for an
     * existing demo that has not occurred, so list positions match the switch cases.
     */
    private void showDialogActions(){
        ArrayList<String> options=new ArrayList<String>(5);
        options.add(getString(R.string.dialog_demo_actions_re_schedule));
        options.add(getString(R.string.dialog_demo_actions_set_callback));
        options.add(getString(R.string.dialog_demo_actions_cancel_demo));
        options.add(getString(R.string.dialog_demo_actions_no_show));
        if (!TextUtils.isEmpty(demo.getId()) && !demo.getOccured()){
            options.add(getString(R.string.dialog_demo_actions_enter_demo_res));
        }
        AdapterView.OnItemClickListener itemClickListener=new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position){
                    case 0: {
                        Intent intent = new Intent(MasterCutomerRecordActivity.this, RescheduleDemoActivity.class);
                        intent.putExtra("demo_id", demo.getId());
                        startActivity(intent);
                    }
                        break;
                    case 1: {
                        Intent intent = new Intent(MasterCutomerRecordActivity.this, SetCallBackActivity.class);
                        intent.putExtra("lead_id", newProspect.getId());
                        intent.putExtra("demo_id", demo.getId());
                        startActivity(intent);
                    }
                        break;
                    case 2: {
                        Intent intent = new Intent(MasterCutomerRecordActivity.this, CancelDemoActivity.class);
                        intent.putExtra("key_demo_id", demo.getId());
                        startActivity(intent);
                    }
                        break;
                    case 3: {
                        Intent intent = new Intent(MasterCutomerRecordActivity.this, NoShowDemoActivity.class);
                        intent.putExtra("lead_id", newProspect.getId());
                        intent.putExtra("demo_id", demo.getId());
                        startActivity(intent);
                    }
                        break;
                    // Check-in compares the demo start with the current time. Starting 45 minutes
                    // ahead gives 2,700,000 ms, which is over the limit and shows the error; 20
                    // minutes ahead gives 1,200,000 ms and proceeds. A null start time leaves the
                    // calendar at now, a difference near 0, which proceeds.
                    case 4: {
                        if (!demo.getOccured()) {
                            Calendar calendar = Calendar.getInstance();
                            long curOfficeTime = calendar.getTimeInMillis();
                            if (demo.getStartTime() != null) {
                                calendar.setTimeInMillis(Long.valueOf(demo.getStartTime()));
                            }
                            long demoOfficeTime = calendar.getTimeInMillis();
                            // Check-in is allowed at most half an hour before the demo starts
                            if (demoOfficeTime - curOfficeTime > 1800000L) {
                                showCheckinTimeError();
                            } else {
                                // Marks the demo manually added, then pushes the update through
                                // DemoHandler with token 112, using oldDemo as the previous state.
                                // The report is updated from the same pair before the checkout
                                // screen opens.
                                demo.setManuallyAdded(true);
                                startUpdateWithSync(handler, demo, oldDemo,
                                        112, DemoDbSchema.CONTENT_URI,
                                        DemoDbSchema.Columns.ID + "=?", new String[]{demo.getId()});
                                updateReportHelper.updateDemoReport(profile, demo, oldDemo);
                                Intent intent = new Intent(MasterCutomerRecordActivity.this, CheckOutStep1Activity.class);
                                intent.putExtra("demo_id", demo.getId());
                                startActivity(intent);
                            }
                        } else if (demo.getOccured() && demo.getWhoWasOnDemo()==-1){
                            Intent intent = new Intent(MasterCutomerRecordActivity.this, EnterQprInfoActivity.class);
                            intent.putExtra("demo_id", demo.getId());
                            startActivity(intent);
                        }
                    }
                        break;
                }
                // Any choice closes the dialog, including positions no case handles.
                if (actionsDialog!=null){
                    actionsDialog.dismiss();
                }
            }
        };
        actionsDialog=new DemoActionDialog(this, options, itemClickListener);
    }

    /**
     * Builds a one-item info dialog from the reschedule-before-check-in strings, shown when
     * check-in is attempted too early.
     */
    private void showCheckinTimeError(){
        ArrayList<InfoDialogItem> items=new ArrayList<InfoDialogItem>();
        InfoDialogItem item =new InfoDialogItem();
        item.setTextResId(R.string.reschedule_before_checkin);
        items.add(item);
        new DefaultInfoDialog(this, 0, getString(R.string.reschedule_before_checkin_title), items);
    }

    /**
     * The only option opens QPR entry with request code 1, so onActivityResult reloads the demo
     * when it returns OK.
     */
    private void showDialogEnterQprAction(){
        ArrayList<String> options=new ArrayList<String>(5);
        options.add(getString(R.string.dialog_demo_actions_enter_qpr_results));
        AdapterView.OnItemClickListener itemClickListener=new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position){
                    case 0: {
                        Intent intent = new Intent(MasterCutomerRecordActivity.this, EnterQprInfoActivity.class);
                        intent.putExtra("demo_id", demo.getId());
                        intent.putExtra("is_finish", true);
                        startActivityForResult(intent, 1);
                    }
                    break;
                }
                if (actionsDialog!=null){
                    actionsDialog.dismiss();
                }
            }
        };
        actionsDialog=new DemoActionDialog(this, options, itemClickListener);
    }

	/**
	 * Rebuilds the Facebook row from newProspect on every call, showing the lead's name when a
	 * Facebook id is set. The delete icon and its listener exist only in edit mode, and with no id
	 * the header is hidden.
	 */
	private void setUpFbLayout() {
		LayoutInflater inflater = LayoutInflater.from(this);
		fbLayout.removeAllViews();
		View v = inflater.inflate(R.layout.item_fb_or_email, null);
		TextView fb = (TextView) v.findViewById(R.id.txtFbOrEmail);
		ImageView imgDelete= (ImageView) v.findViewById(R.id.imgDelete);
		if (!TextUtils.isEmpty(newProspect.getFacebookId())) {
			fb.setText(newProspect.getName());
			fbHeaderLayout.setVisibility(View.VISIBLE);
			fbLayout.addView(v);
			fbLayout.setVisibility(View.VISIBLE);
			if (isEditMode){
				imgDelete.setVisibility(View.VISIBLE);
				v.setTouchDelegate(new TouchDelegate(new Rect(
						(v.getHeight() * 3), 0, v.getHeight() * 3, v
								.getHeight()), imgDelete));
				imgDelete.setOnClickListener(this);
			} else {
				imgDelete.setVisibility(View.GONE);
			}
		} else {
			fbHeaderLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Passes only when a referral id is set and at least one name part is non-empty; an empty
	 * first name with last name "Lee" passes. Otherwise it shows a toast and returns false.
	 */
	private boolean isMandatoryFieldsFilled() {
		if (TextUtils.isEmpty(newProspect.getReferredById())) {
			UIUtils.showSimpleToast(getApplicationContext(),
					R.string.source_empty_error);
		} else if (TextUtils.isEmpty(prospectNameView.getFirstName())
				&& TextUtils.isEmpty(prospectNameView.getLastName())) {
			UIUtils.showSimpleToast(getApplicationContext(),
					R.string.contact_add_error_first_name);
		} else {
			return true;
		}
		return false;
	}

	/**
	 * The undo link resets the deletion flag and rebuilds the row from the lead, whose Facebook id
	 * was never cleared.
	 */
	private View getUndoLayout() {
		View v = LayoutInflater.from(this).inflate(R.layout.item_deleted_undo,
				null);
		TextView txtType;
		txtType = (TextView) v.findViewById(R.id.txtInfoType);
		txtType.setText(getString(R.string.facebook_id) + " ");
		TextView txtUndo = (TextView) v.findViewById(R.id.txtUndo);
		txtUndo.setText(Html.fromHtml(getString(R.string.undo)));
		txtUndo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isFbIdDeleted = false;
				setUpFbLayout();
			}
		});
		return v;
	}

	/**
	 * Swaps the toolbar between edit controls (done, cancel) and view controls (edit, back,
	 * action). Both branches refresh the source and area views with the current mode and area
	 * name.
	 */
	private void setLayoutMode() {
		if (isEditMode) {
			sourceInfoView.setUpSourceLayout();
			areaInfo.setEditMode(isEditMode);
			areaInfo.setLeadRecord(true);
			areaInfo.setAreaName(areaName);
			areaInfo.setUpAreaLayout();
			btnAction.setVisibility(View.GONE);
			btnEdit.setVisibility(View.GONE);
			btnBack.setVisibility(View.GONE);
			back.setClickable(false);
            imgDivider.setVisibility(View.VISIBLE);
			btnApply.setVisibility(View.VISIBLE);
			btnCancel.setVisibility(View.VISIBLE);
		} else {
            // The action button is hidden when there is no demo, when the demo occurred and its
            // who-was-on value is set (not -1), or when it was canceled.
            if (TextUtils.isEmpty(demo.getId())
                    || (demo.getOccured() && demo.getWhoWasOnDemo() != -1)
                    || demo.isCanceled()) {
                btnAction.setVisibility(View.GONE);
                imgDivider.setVisibility(View.GONE);
            } else {
                btnAction.setVisibility(View.VISIBLE);
                imgDivider.setVisibility(View.VISIBLE);
            }
            sourceInfoView.setUpSourceLayout();
            areaInfo.setEditMode(isEditMode);
            areaInfo.setLeadRecord(true);
            areaInfo.setAreaName(areaName);
            areaInfo.setUpAreaLayout();
            btnEdit.setVisibility(View.VISIBLE);
            btnBack.setVisibility(View.VISIBLE);
            back.setClickable(true);
            btnApply.setVisibility(View.GONE);
            btnCancel.setVisibility(View.GONE);
		}
	}

	/**
	 * Only RESULT_OK results are used. Codes 3, 4 and 5 also need a returned intent and a loaded
	 * lead. Code 3 sets the source, 4 the area, and 5 both reloads the lead (107) and resolves the
	 * source name (75).
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (resultCode == Activity.RESULT_OK && this != null) {
            if (intent != null && newProspect!=null) {
                switch (requestCode) {
                    case 3:
                        newProspect.setReferredById(intent
                                .getStringExtra("search_id"));
                        getSupportLoaderManager().restartLoader(75, null, this);
                        break;
                    case 4:
                        newProspect.setAreaOfTownId(intent
                                .getStringExtra("search_id"));
                        getSupportLoaderManager().restartLoader(60, null, this);
                        break;
                    case 5:
                        newProspect.setReferredById(intent
                                .getStringExtra("source_id"));
                        newProspect.setRelationId(intent
                                .getIntExtra("relation_id", 0));
                        getSupportLoaderManager().restartLoader(107,
                                null, this);
                        getSupportLoaderManager().restartLoader(75, null, this);
                        break;
                }
            }
            // This check sits outside the intent check, so the demo reloads after QPR entry even
            // when no data intent came back.
            if (requestCode==1 && !TextUtils.isEmpty(demo.getId())){
                getSupportLoaderManager().restartLoader(110, null, this);
            }
		}
	}

	/**
	 * Re-queries notes each time the screen comes to the front once the lead is loaded, so the
	 * notes status reflects the current rows.
	 */
	@Override
	protected void onResume() {
		if (newProspect != null) {
			getSupportLoaderManager().restartLoader(40, null, this);
		}
		super.onResume();
	}

	/**
	 * Adds nothing to AsyncQueryHandler. Its instance is the handler passed to startUpdateWithSync
	 * for the demo update.
	 */
	private class DemoHandler extends AsyncQueryHandler {

		public DemoHandler(ContentResolver cr) {
			super(cr);
		}
	}

	@Override
	protected void saveActivityIntent() {
	}

	/**
	 * While the source view is in edit mode, the chosen relationship is copied into source and
	 * back into the view. It then survives leaving for a picker screen.
	 */
	@Override
	protected void onPause() {
		if (sourceInfoView.isEditMode()) {
			source.setRelationId(sourceInfoView.getRelationship());
			sourceInfoView.setRelationId(sourceInfoView.getRelationship());
		}
		super.onPause();
	}

	/**
	 * The event is dispatched normally first. Then, in edit mode, a touch-down vertically outside
	 * the phone or email block hides that block's undo row. A touch-down outside the Facebook
	 * block hides the Facebook section if its id was marked deleted.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		super.dispatchTouchEvent(ev);
		if (isEditMode) {
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				int location[] = new int[2];
				contactInfoView.getLocationOnScreen(location);
				if (ev.getY() < location[1]
						|| ev.getY() > location[1] + contactInfoView.getHeight()) {
					contactInfoView.hideUndoLayout();
				}

				location = new int[2];
				emailInfoView.getLocationOnScreen(location);
				if (ev.getY() < location[1]
						|| ev.getY() > location[1] + emailInfoView.getHeight()) {
					emailInfoView.hideUndoLayout();
				}

				location = new int[2];
				fbLayout.getLocationOnScreen(location);
				if (ev.getY() < location[1]
						|| ev.getY() > location[1] + fbLayout.getHeight()) {
					if (isFbIdDeleted) {
						fbLayout.setVisibility(View.GONE);
						fbHeaderLayout.setVisibility(View.GONE);
					}
				}
			}
		}
		return false;
	}

	/**
	 * In edit mode, back discards the edits and reloads the lead instead of closing the screen.
	 */
	@Override
	public void onBackPressed() {
		if (isEditMode) {
			cancelEditMode();
		} else {
			super.onBackPressed();
		}
	}

}
