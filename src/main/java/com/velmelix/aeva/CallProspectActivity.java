/*
 * Runs one outbound call to a lead and records how it ended. A single AsyncQueryHandler loads the
 * lead and then its source, area, phones, notes and latest call, and the integer token on each
 * result sends it to the matching view. The shared Call object gets an id and owner in onCreate, a
 * date when a number is dialed, and a resolution when a result button is pressed. When that insert
 * completes, the row id is stored and the call is marked sent. The demo, callback and refusal
 * screens can reply with an action that deletes the call again or closes this screen.
 */
package com.velmelix.aeva;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velmelix.db.AreaOfTownDbSchema;
import com.velmelix.db.CallDbSchema;
import com.velmelix.db.ContactDbSchema;
import com.velmelix.db.LeadDbSchema;
import com.velmelix.db.LeadSourceDbSchema;
import com.velmelix.db.NoteDbSchema;
import com.velmelix.db.PhoneNumberDbSchema;
import com.velmelix.db.entity.Call;
import com.velmelix.db.entity.Lead;
import com.velmelix.db.entity.LeadSource;
import com.velmelix.db.entity.PhoneNumber;
import com.velmelix.db.entity.Profile;
import com.velmelix.db.entity.UpdateEntity;
import com.velmelix.helpers.UpdateReportHelper;
import com.velmelix.view.AreaOfTownView;
import com.velmelix.view.CallHistoryView;
import com.velmelix.view.ContactInfoView;
import com.velmelix.view.StatusBarView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class CallProspectActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Routes every query, insert, update and delete issued here, so its callbacks run in the order
     * the provider answers, not the order the requests were made.
     */
    private AsyncQueryHandler handler;
    /**
     * The US locale keeps the am/pm marker in English, which the last-called display then
     * lowercases.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.US);

    private UpdateReportHelper updateReportHelper;
    private Profile profile = VectorApplication.getInstance().getProfile();

	private Lead lead = new Lead();
	/**
	 * Snapshot of the lead as last read or written, passed with the current lead to each update
	 * and refreshed after it.
	 */
	private Lead oldLead = new Lead();
	
	/**
	 * One call record per dial attempt. Its uuid is replaced after a delete so a later result is
	 * stored as a new row.
	 */
	private Call call = new Call();
	private LeadSource source = new LeadSource();
	private String areaName = "";
	/**
	 * Becomes true only when the call insert completes and false again when a delete completes. It
	 * decides whether leaving the screen must still store a default result.
	 */
	private boolean callSent = false;
	/**
	 * The lead's callback flag as loaded, kept so it can be restored when a demo or refusal that
	 * cleared it is undone.
	 */
	private boolean isCallBack = false;

    private LinearLayout leadNameBtn;
    private LinearLayout sourceNameBtn;

	private LinearLayout sourceRelationLayout;
	private TextView sourceRelationText;

	private String[] relTypes;

	private TextView name;
	private ImageView bestToCallFirst;

	private StatusBarView statusBar;

	private TextView sourceName;

	private ContactInfoView contactInfoView;

	private CallHistoryView callHistoryView;
	
	private AreaOfTownView areaInfo;

	private Button setDemoBtn;
	private Button setCallBackBtn;
    private Button notHomeBtn;
    private Button noThanksBtn;
	
	public static final String KEY_LEAD_ID = "key_lead_id";

	/**
	 * Key of the int extra that result screens return. REMOVE_CALL and FINISH_ACTIVITY are its
	 * meaningful values, while NO_THANKS, SET_CALL_BACK and SET_DEMO serve as request codes.
	 */
	public static final String ACTION = "action";
	public static final int NO_THANKS = 4;
	public static final int REMOVE_CALL = 5;
	public static final int FINISH_ACTIVITY = 6;
	public static final int SET_CALL_BACK = 7;
	public static final int SET_DEMO = 8;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_call_prospect);
		relTypes = Lead.sourceRelationshipTypes;
		if (getIntent() != null) {
			lead.setId(getIntent().getStringExtra(KEY_LEAD_ID));
		}
		
		// The call is tied to the lead id read just above and to the current profile. A date and a
		// resolution are added later, when a number is dialed and a result is chosen.
		call.setRandomUuid();
		call.setOwnerId(lead.getId());
		call.setOwnerType(Lead.class.getSimpleName());
		call.setProfileId(profile.getId());
			
		updateReportHelper = new UpdateReportHelper(getContentResolver());
		handler = new CallProspectHandler(getContentResolver());
		initViews();
	}
	
	private void initViews() {
		((TextView)findViewById(R.id.actionBarTitle)).setText(getString(R.string.call_title));
        leadNameBtn = (LinearLayout) findViewById(R.id.leadNameBtn);
        sourceNameBtn = (LinearLayout) findViewById(R.id.sourceNameBtn);
        leadNameBtn.setOnClickListener(this);
        sourceNameBtn.setOnClickListener(this);
		sourceRelationLayout = (LinearLayout) findViewById(R.id.sourceRelationLayout);
		sourceRelationText = (TextView) findViewById(R.id.sourceRelationText);
        name = (TextView) findViewById(R.id.name);
        bestToCallFirst = (ImageView) findViewById(R.id.bestToCallFirst);
        statusBar = (StatusBarView) findViewById(R.id.statusBar);
        statusBar.setNotesStatus(false);
        sourceName = (TextView) findViewById(R.id.sourceName);
        contactInfoView = (ContactInfoView) findViewById(R.id.contactInfo);
		// The owner is given by the simple class name, so phone data is matched to this lead type.
		contactInfoView.setOwnerInfo(lead.getId(), lead.getClass().getSimpleName());
		contactInfoView.setOnClickListener(this);
		callHistoryView = (CallHistoryView) findViewById(R.id.callHistory);
		callHistoryView.setOnClickListener(this);
		areaInfo = (AreaOfTownView) findViewById(R.id.areaInfo);
		areaInfo.setOnAreaClickListener(this);
		setDemoBtn = (Button) findViewById(R.id.setDemoBtn);
		setCallBackBtn = (Button) findViewById(R.id.setCallBackBtn);
        notHomeBtn = (Button) findViewById(R.id.notHomeBtn);
        noThanksBtn = (Button) findViewById(R.id.noThanksBtn);
		setDemoBtn.setOnClickListener(this);
		setCallBackBtn.setOnClickListener(this);
        notHomeBtn.setOnClickListener(this);
        noThanksBtn.setOnClickListener(this);
        // Result buttons start disabled, so no outcome can be recorded before a number has been
        // dialed.
        setCallResultButtonStatus(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on each resume refreshes the lead and, through the token 100 callback,
		// everything that depends on it after returning from other screens.
		getLead();
	}

	@Override
	protected void saveActivityIntent() {
		
	}

	private void getLead() {
		handler.startQuery(100, null, LeadDbSchema.CONTENT_URI, LeadDbSchema.Query.PROJECTION,
				LeadDbSchema.Columns.ID + "=?", new String[]{lead.getId()}, null);
	}

	private void getSource() {
		// The selection uses the contact schema's id column against the lead source table, keyed
		// by the lead's referredById.
		handler.startQuery(70, null, LeadSourceDbSchema.CONTENT_URI,
				LeadSourceDbSchema.Query.PROJECTION, ContactDbSchema.Columns.ID + "=?", new String[] { lead.getReferredById() }, null);
	}
	
	private void getLastCalled() {
		handler.startQuery(121, null, CallDbSchema.CONTENT_URI, CallDbSchema.Query.PROJECTION,
				CallDbSchema.Columns.OWNERID + "=?", new String[] { lead.getId() }, CallDbSchema.SORT_ORDER_DESC_LIMIT_1);
	}
	
	/**
	 * Undoes the recorded outcome by deleting the call row locally and queueing a sync delete
	 * under the same id. A fresh uuid then makes any later result insert a new record, and the
	 * result buttons are enabled again so the user can choose another result.
	 */
	private void removeLastCall() {
		String callId = String.valueOf(call.getId());
		handler.startDelete(123, null, CallDbSchema.CONTENT_URI, CallDbSchema.Columns.ID + "=?", new String[]{callId});
        getSyncHelper().newDelete(UpdateEntity.getDeletingEntity(callId, Call.class.getSimpleName()));
		call.setRandomUuid();
		setCallResultButtonStatus(true);
	}

	private void getNote() {
        handler.startQuery(40, null, NoteDbSchema.CONTENT_URI, NoteDbSchema.Query.PROJECTION,
                NoteDbSchema.Columns.OWNER_ID + "=?", new String[]{lead.getId()}, null);
	}
	
	private void getAreaOfTown() {
		// With no area linked to the lead, no query is made and the area view keeps its previous
		// name.
		if (!TextUtils.isEmpty(lead.getAreaOfTownId())) {
			handler.startQuery(60, null, AreaOfTownDbSchema.CONTENT_URI,
					AreaOfTownDbSchema.Query.PROJECTION, AreaOfTownDbSchema.Columns.ID + "=?", new String[] { lead.getAreaOfTownId() }, null);
		}
	}

	private void setupLeadLayout() {
        name.setText(lead.getName());
        bestToCallFirst.setEnabled(lead.getBestToCall());
        statusBar.setCutcoStatus(lead.getCutcoOwner());
        statusBar.setDayStatus(lead.getDayTime());
        // A rating is shown only for a positive ranking on a lead that is neither unknown nor
        // juiced. For example, ranking 3 with both flags false shows the rating, while ranking 0
        // or juiced true hides it.
        boolean hasRating = lead.getQualifiedRanking().intValue() > 0 && !lead.getUnknown() && !lead.getJuiced();
        statusBar.setRating(hasRating, lead.getQualifiedRanking());
		// The relation id indexes relTypes, so any value outside 0 to 3 is reset to 0. A stored 5,
		// for example, is shown as the first relationship type.
		if (lead.getRelationId().intValue() < 0 || lead.getRelationId().intValue() > 3) {
			lead.setRelationId(0);
		}
		// The relationship row is only meaningful when the lead was referred by someone.
		if (lead.getReferredById() == null || lead.getReferredById().isEmpty()) {
			sourceRelationLayout.setVisibility(View.GONE);
		} else {
			sourceRelationLayout.setVisibility(View.VISIBLE);
			sourceRelationText.setText(relTypes[lead.getRelationId().intValue()]);
		}
	}

	private void setupSourceLayout() {
		// Hidden when the source query found no row, since source keeps an empty id in that case.
		if (source.getId() == null || source.getId().isEmpty()) {
			sourceNameBtn.setVisibility(View.GONE);
		} else {
			sourceNameBtn.setVisibility(View.VISIBLE);
			sourceName.setText(source.getName());
		}
	}

	private void setCallResultButtonStatus(boolean enabled) {
		setDemoBtn.setEnabled(enabled);
		setCallBackBtn.setEnabled(enabled);
        notHomeBtn.setEnabled(enabled);
        noThanksBtn.setEnabled(enabled);
	}

	/**
	 * Dialing sets the call date, so a non-empty date with no completed insert means a number was
	 * dialed but no result was chosen. The call is then stored as NotHome and the lead is written
	 * back.
	 */
	private void setDefaultResult() {
		if (!callSent && !TextUtils.isEmpty(call.getCallDate())) {
			call.setResolution(Call.CallResolution.NotHome.toString());
			startInsertWithSync(handler, call, 122, CallDbSchema.CONTENT_URI);
			updateLeadInDb();
		}
	}

	@Override
	public void onClick(View v) {
		Intent i;
		switch (v.getId()) {
			case R.id.btnBack:
				setDefaultResult();
				finish();
		        break;
			case R.id.leadNameBtn:
				i = new Intent(this, MasterCutomerRecordActivity.class);
				i.putExtra("lead_id", lead.getId());
				startActivity(i);
		        break;
			case R.id.sourceNameBtn:
				i = new Intent(this, SourceOrLeadRecordsActivity.class);
				i.putExtra("user_id", source.getId());
				i.putExtra("user_is_lead", false);
				startActivity(i);
		        break;
			case R.id.notesBtn:
				i = new Intent(this, NotesActivity.class);
				i.putExtra("key_id", lead.getId());
				i.putExtra("key_name", lead.getName());
				i.putExtra("key_type", Lead.class.getSimpleName());
				startActivity(i);
		        break;
			case R.id.setDemoBtn:
				// Each result button stores the call with its own resolution under insert token
				// 122. Demo and refusal also clear the lead's callback flag, which
				// onActivityResult restores if the call is removed.
				call.setResolution(Call.CallResolution.Scheduled.toString());
				startInsertWithSync(handler, call, 122, CallDbSchema.CONTENT_URI);
				lead.setCallback(false);
				updateLeadInDb();
				i = new Intent(this, ManualAddDemoActivity.class);
				i.putExtra("key_lead_id", lead.getId());
				i.putExtra("key_past_demo_id", false);
				startActivityForResult(i, SET_DEMO);
				setCallResultButtonStatus(false);
		        break;
			case R.id.setCallBackBtn:
				call.setResolution(Call.CallResolution.CallBack.toString());
				startInsertWithSync(handler, call, 122, CallDbSchema.CONTENT_URI);
				i = new Intent(this, SetCallBackActivity.class);
				i.putExtra("lead_id", lead.getId());
				startActivityForResult(i, SET_CALL_BACK);
				// Buttons are disabled until the started screen returns. A REMOVE_CALL reply
				// enables them again through removeLastCall.
				setCallResultButtonStatus(false);
		        break;
            case R.id.notHomeBtn:
                call.setResolution(Call.CallResolution.NotHome.toString());
                startInsertWithSync(handler, call, 122, CallDbSchema.CONTENT_URI);
                updateLeadInDb();
                // The insert and update are only queued when the screen closes, so their
                // completion callbacks can arrive after finish.
                finish();
                break;
            case R.id.noThanksBtn:
                call.setResolution(Call.CallResolution.NotInterested.toString());
                startInsertWithSync(handler, call, 122, CallDbSchema.CONTENT_URI);
                lead.setCallback(false);
                updateLeadInDb();
                i = new Intent(this, NoThanksActivity.class);
                startActivityForResult(i, NO_THANKS);
                setCallResultButtonStatus(false);
                break;
			case R.id.callHistoryBtn:
				i = new Intent(this, LastCalledActivity.class);
				i.putExtra("lead_id_key", lead.getId());
				i.putExtra("key_is_call_records", false);
				startActivity(i);
		        break;
			case R.id.btnCall:
				// The call date is stored as epoch milliseconds in a string, the form the token
				// 121 callback parses back.
				call.setCallDate(String.valueOf(Calendar.getInstance().getTimeInMillis()));
				contactInfoView.setCallbuttonEnable(false);
				// The tapped call button carries its phone number as the view tag, and the number
				// is trimmed before being used as a tel: URI.
				String number = (String) v.getTag();
				String callBtnUri = "tel:" + number.trim();
				// The CALL action dials immediately instead of opening the dialer, which needs the
				// CALL_PHONE permission.
				Intent phoneIntent = new Intent("android.intent.action.CALL");
				phoneIntent.setData(Uri.parse(callBtnUri));
				startActivity(phoneIntent);
				// Enable the result buttons shortly after the dialer has been launched
				new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    	setCallResultButtonStatus(true);             
                    }
				}, 2000L);
		        break;
			case R.id.layoutAreaOfTown:
				Intent i2 = new Intent(this, LiveSearchRecordActivity.class);
				i2.putExtra(LiveSearchRecordActivity.KEY_SEARCH_TYPE, LiveSearchRecordActivity.SEARCH_TYPE_AREA);
				i2.putExtra("search_id", lead.getAreaOfTownId());
				i2.putExtra("search_name", areaName);
				startActivity(i2);
		        break;
			default:
		        break;
		}
	}
	
	class CallProspectHandler extends AsyncQueryHandler {
		
		public CallProspectHandler(ContentResolver cr) {
			super(cr);
		}
		
		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			switch (token) {
				case 100:
					if (cursor != null && cursor.getCount() > 0) {
						cursor.moveToFirst();
						// Replaces the whole lead with the stored row and snapshots it, so later
						// updates start from what the database holds. The dependent queries are
						// issued only after this point because they need the loaded ids.
						lead = Lead.fromCursor(cursor);
						oldLead = (Lead) getSyncHelper().cloneObject(lead);
                        isCallBack = lead.getCallback();
						getSource();
						getAreaOfTown();
						handler.startQuery(30, null, PhoneNumberDbSchema.CONTENT_URI,
								PhoneNumberDbSchema.Query.PROJECTION, PhoneNumberDbSchema.Columns.OWNER_ID + "=?", new String[] { lead.getId() }, null);
						getNote();
						getLastCalled();
					}
					// Runs even when no row was found, leaving the previous lead values on screen.
					setupLeadLayout();
					break;
				case 70:
					if (cursor != null && cursor.getCount() > 0) {
						cursor.moveToFirst();
						source = new LeadSource();
						// Columns 1 and 3 of the lead source projection hold its id and name.
						source.setId(cursor.getString(1));
						source.setName(cursor.getString(3));
					}
					setupSourceLayout();
					break;
				case 30:
					contactInfoView.setPhonesArray(PhoneNumber.getPhonesFromCursor(cursor));
					contactInfoView.setUpPhoneLayout();
					break;
				case 60:
					if (cursor != null && cursor.getCount() > 0) {
						cursor.moveToFirst();
						// Column 2 of the area projection holds the area name, and the lead is
						// written back once the area is found.
						areaName = cursor.getString(2);
						updateLeadInDb();
					}
					areaInfo.setAreaName(areaName);
					areaInfo.setUpAreaLayout();
					break;
				case 40:
					if (cursor == null || cursor.getCount() <= 0) {
						statusBar.setNotesStatus(false);
					} else {
						statusBar.setNotesStatus(true);
					}
					break;
				case 121:
					if (cursor != null && cursor.getCount() > 0) {
						cursor.moveToFirst();
						// Column 6 holds the call date. Only an all-digit value is parsed as
						// milliseconds, so other formats leave the displayed date unchanged.
						String dateStr = cursor.getString(6);
						if (!TextUtils.isEmpty(dateStr) && TextUtils.isDigitsOnly(dateStr)) {
							Calendar cal = Calendar.getInstance();
							cal.setTimeInMillis(Long.valueOf(dateStr));
							callHistoryView.setLastCalledDate(dateFormat.format(cal.getTime()).toLowerCase(Locale.US));
						}
					}
					break;
			}
			if (cursor != null) {
				// Each cursor is closed here after its case has read it, so no case may keep it
				// for later.
				cursor.close();
			}
			super.onQueryComplete(token, cookie, cursor);
		}
		
		@Override
		protected void onInsertComplete(int token, Object cookie, Uri uri) {
			switch (token) {
				case 122:
					callSent = true;
					// The new row id is the last segment of the returned URI. It is stored so
					// removeLastCall can later delete this same row.
					call.set_id(Long.valueOf(uri.getLastPathSegment()));
					// Requerying the latest call refreshes the last-called date with the call just
					// stored.
					getLastCalled();
					updateReportHelper.updateCallReport(profile, call, true);
					break;
			}
		}
		
		@Override
		protected void onDeleteComplete(int token, Object cookie, int result) {
			// Any completed delete counts as removing the current call, and the report is updated
			// with false.
			callSent = false;
			updateReportHelper.updateCallReport(profile, call, false);
		}
	}

	private void updateLeadInDb() {
		startUpdateWithSync(handler, lead, oldLead, 102, LeadDbSchema.CONTENT_URI,
                LeadDbSchema.Columns.ID + "=?", new String[] { lead.getId() });
		// Refreshing the snapshot right after queueing the update means the next update compares
		// against the values just written.
		oldLead = (Lead) getSyncHelper().cloneObject(lead);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case NO_THANKS:
			if (resultCode == RESULT_OK) {
				int action = data.getIntExtra(ACTION, 0);
				if (action == REMOVE_CALL) {
					removeLastCall();
					// Demo and refusal cleared the callback flag when they stored the call, so
					// undoing them restores it for a lead that was a callback when loaded.
					if (isCallBack) {
						lead.setCallback(true);
						updateLeadInDb();
					}
				} else if (action == FINISH_ACTIVITY) {
					finish();
				}
			}
			break;
		case SET_CALL_BACK:
			if (resultCode == RESULT_OK) {
				int action = data.getIntExtra(ACTION, 0);
				// The callback result never cleared the flag, so deleting the call is enough here.
				if (action == REMOVE_CALL) {
					removeLastCall();
				} else if (action == FINISH_ACTIVITY) {
					finish();
				}
			}
			break;
		case SET_DEMO:
			if (resultCode == RESULT_OK) {
				int action = data.getIntExtra(ACTION, 0);
				if (action == REMOVE_CALL) {
					removeLastCall();
					if (isCallBack) {
						lead.setCallback(true);
						updateLeadInDb();
					}
				} else if (action == FINISH_ACTIVITY) {
					finish();
				}
			}
			break;
		default:
			break;
		}
	}
	
	
	@Override
	public void onBackPressed() {
		// Stores the default NotHome result before the activity is closed, as the back button in
		// onClick also does.
		setDefaultResult();
		super.onBackPressed();
	}

}
