/*
 * Shows a manager one week of daily activity for either a single rep or a whole office, with the
 * weekly money goal and the predicted CPO, and lets the manager edit a rep's days and goal. On
 * each resume, rep mode loads the rep's profile first and then the current week; office mode takes
 * the application profile and goes straight to the week. The week result starts the report, goal
 * and predicted-CPO queries. All database results come back through the inner handler, which picks
 * its action from the token and, where set, the cookie string. Saving edits writes goal and
 * per-day rows asynchronously, and the completion of the last write rebuilds the table from the
 * database.
 */
package com.velmelix.aeva;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velmelix.adapter.WeekViewAdapter;
import com.velmelix.db.CollatedActivityReportDbSchema;
import com.velmelix.db.CollatedPdiActivityReportDbSchema;
import com.velmelix.db.ManagerRepWeeklyCPOGoalDbSchema;
import com.velmelix.db.MessageDbSchema;
import com.velmelix.db.NotificationDbSchema;
import com.velmelix.db.OfficeWeeklyCPOGoalDbSchema;
import com.velmelix.db.ProfileDbSchema;
import com.velmelix.db.RepWeeklyCPOGoalDbSchema;
import com.velmelix.db.Table;
import com.velmelix.db.WeekDbSchema;
import com.velmelix.db.entity.CollatedActivityReport;
import com.velmelix.db.entity.CollatedPdiActivityReport;
import com.velmelix.db.entity.ManagerRepWeeklyCPOGoal;
import com.velmelix.db.entity.OfficeWeeklyCPOGoal;
import com.velmelix.db.entity.Profile;
import com.velmelix.db.entity.RepWeeklyCPOGoal;
import com.velmelix.db.entity.Week;
import com.velmelix.dialog.ErrorDialog;
import com.velmelix.helpers.PredictedCpoHelper;
import com.velmelix.helpers.UpdateReportHelper;
import com.velmelix.net.sync.SyncHelper;
import com.velmelix.utils.UIUtils;
import com.velmelix.view.IconWithNewItemsView;

import java.util.ArrayList;
import java.util.Locale;

public class WeekViewActivity extends BaseActivity implements View.OnClickListener, PredictedCpoHelper.PredictedCpoListener, WeekViewAdapter.OnSchedClickListener, TextWatcher {
	
	/**
	 * Receives every async insert, update and query result this screen starts and dispatches on
	 * the token. Because the handler is built in onCreate on the main thread, these callbacks run
	 * there and may touch views directly.
	 */
	class DbHandler extends AsyncQueryHandler {

		public DbHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onInsertComplete(int token, Object cookie, Uri uri) {
			switch (token) {
				// A save queues one write per changed day, and only the last one carries this
				// cookie. The table is therefore cleared and the week re-queried once per save,
				// not once per day.
				case CollatedPdiActivityReportDbSchema.Query.TOKEN_INSERT:
					if (COOKIE_LAST_INSERT_PDI_REPORT.equals(cookie)) {
						buildEmptyTable();
						getWeek();
					}
					break;
				// After the manager goal row is written, its last-update stamp may be raised above
				// the rep's own goal, and a forced sync is started.
				case ManagerRepWeeklyCPOGoalDbSchema.Query.TOKEN_INSERT:
					ensureLastUpdated();
					break;
			}
		}

		@Override
		protected void onUpdateComplete(int token, Object cookie, int result) {
			switch (token) {
				case CollatedPdiActivityReportDbSchema.Query.TOKEN_UPDATE:
					if (COOKIE_LAST_UPDATE_PDI_REPORT.equals(cookie)) {
						buildEmptyTable();
						getWeek();
					}
					break;
				case ManagerRepWeeklyCPOGoalDbSchema.Query.TOKEN_UPDATE:
					ensureLastUpdated();
					break;
			}
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			switch (token) {
				// A count(*) query always yields one row, and column 0 holds the unread total
				// shown on the badge.
				case NotificationDbSchema.Query.TOKEN_QUERY:
					if (cursor != null) {
						cursor.moveToFirst();
						int notificationsCount = cursor.getInt(0);
						notificationsCounter.setItemsCount(notificationsCount);
						cursor.close();
					}
					break;
				case MessageDbSchema.Query.TOKEN_QUERY:
					if (cursor != null) {
						cursor.moveToFirst();
						int messagesCount = cursor.getInt(0);
						messagesCounter.setItemsCount(messagesCount);
						cursor.close();
					}
					break;
				// In rep mode the loaded row replaces the default profile. The week lookup that
				// follows therefore uses the rep's company number, and the rep's name becomes the
				// title.
				case ProfileDbSchema.Query.TOKEN_QUERY:
					if (cursor != null && cursor.getCount() > 0) {
						cursor.moveToFirst();
						profile = Profile.fromCursor(cursor);
						actionBarTitle.setText(profile.getFullName());
						getNewMessagesCount();
						getNewNotificationCount();
						getWeek();
						cursor.close();
					} else if (cursor != null) {
						cursor.close();
					}
					break;
				// The week row is needed before any per-week query can run. Rep mode starts four
				// requests and office mode three; their completions may arrive in any order.
				case WeekDbSchema.Query.TOKEN_QUERY:
					if (cursor != null && cursor.getCount() > 0) {
						cursor.moveToFirst();
						week = Week.fromCursor(cursor);
						if (repProfileId != null) {
							getRepDailyReports();
							getRepWeekCpoGoal();
							getManagerRepWeeklyCPOGoal();
							predictedCpoHelper.startQueryForRep(profile, week);
						} else if (officeId != null) {
							getOfficeDailyReports();
							getOfficeWeekCpoGoal();
							predictedCpoHelper.startQueryForOffice(week);
						}
						cursor.close();
					} else if (cursor != null) {
						cursor.close();
					}
					break;
				// The table is reset to seven zero rows before the stored days are laid over it,
				// so days with no row still show zeros. In rep mode the PDI query is only started
				// after this overlay, so its values are applied on top of the collated ones.
				case CollatedActivityReportDbSchema.Query.TOKEN_QUERY:
					if (repProfileId != null) {
						if (COOKIE_DAY_REPORT.equals(cookie)) {
							buildEmptyTable();
							ArrayList<CollatedActivityReport> dailyActivityReportList = new ArrayList<>();
							if (cursor != null && cursor.getCount() > 0) {
								cursor.moveToFirst();
								do {
									dailyActivityReportList.add(CollatedActivityReport.fromCursor(cursor, true));
								} while (cursor.moveToNext());

								cursor.close();
							} else if (cursor != null) {
								cursor.close();
							}

							buildTable(dailyActivityReportList);
							getRepPdiReports();
						}
					} else if (officeId != null) {
						// Office mode loads no PDI rows, so the collated office rows are the final
						// values. The second argument to fromCursor differs from rep mode.
						if (COOKIE_DAY_REPORT.equals(cookie)) {
							buildEmptyTable();
							if (cursor != null && cursor.getCount() > 0) {
								cursor.moveToFirst();
								ArrayList<CollatedActivityReport> dailyActivityReportList = new ArrayList<>();
								do {
									dailyActivityReportList.add(CollatedActivityReport.fromCursor(cursor, false));
								} while (cursor.moveToNext());

								buildTable(dailyActivityReportList);
								cursor.close();
							} else if (cursor != null) {
								cursor.close();
							}
						}
					}
					break;
				case CollatedPdiActivityReportDbSchema.Query.TOKEN_QUERY:
					// With no PDI rows the table keeps the collated values already shown.
					if (COOKIE_PDI_REPORT.equals(cookie)) {
						if (cursor != null && cursor.getCount() > 0) {
							cursor.moveToFirst();
							ArrayList<CollatedPdiActivityReport> pdiActivityReportList = new ArrayList<>();
							do {
								pdiActivityReportList.add(CollatedPdiActivityReport.fromCursor(cursor));
							} while (cursor.moveToNext());

							setPdiActivityReports(pdiActivityReportList);
							cursor.close();
						} else if (cursor != null) {
							cursor.close();
						}
					}
					break;
				case OfficeWeeklyCPOGoalDbSchema.Query.TOKEN_QUERY:
					if (cursor != null && cursor.getCount() > 0) {
						cursor.moveToFirst();
						officeWeeklyCPOGoal = OfficeWeeklyCPOGoal.fromCursor(cursor);
						// Formats with grouping under the US locale, for example 12500 gives
						// "$12,500". Copying the text into the edit box also fires this activity's
						// text watcher.
						mainGoal.setText(String.format(Locale.US, "$%,d", officeWeeklyCPOGoal.getCpoGoal()));
						mainGoalEdt.setText(mainGoal.getText());
						repsGoal.setText(String.format(Locale.US, "$%,d", officeWeeklyCPOGoal.getCpoTotalRepGoal()));
						cursor.close();
					} else if (cursor != null) {
						cursor.close();
					}
					break;
				case RepWeeklyCPOGoalDbSchema.Query.TOKEN_QUERY:
					if (cursor != null && cursor.getCount() > 0) {
						cursor.moveToFirst();
						repWeeklyCPOGoal = RepWeeklyCPOGoal.fromCursor(cursor);
						cursor.close();
					} else if (cursor != null) {
						cursor.close();
					}
					// The flag is set even when no row exists, so setMainGoal can still run once
					// the manager goal query has also finished, whichever of the two arrives last.
					loadedRepWeeklyCPOGoal = true;
					setMainGoal();
					break;
				case ManagerRepWeeklyCPOGoalDbSchema.Query.TOKEN_QUERY:
					// The id is checked after fromCursor rather than the row count. An empty id
					// means no stored manager goal for this week.
					managerRepWeeklyCPOGoal = ManagerRepWeeklyCPOGoal.fromCursor(cursor);
					if (cursor != null) {
						cursor.close();
					}
					if (TextUtils.isEmpty(managerRepWeeklyCPOGoal.getId())) {
						// The placeholder gets a new UUID, goal 0, the week and the rep id.
						// newManagerRepWeeklyCPOGoal is left null, which tells saveChangedReport
						// to insert a fresh row instead of updating.
						managerRepWeeklyCPOGoal.setRandomUuid();
						managerRepWeeklyCPOGoal.setCpoGoal(0);
						managerRepWeeklyCPOGoal.setWeek(String.valueOf(week.getWeek()));
						managerRepWeeklyCPOGoal.setProfileId(repProfileId);
						newManagerRepWeeklyCPOGoal = null;
					} else {
						// A stored row exists, so a clone becomes the working copy. The loaded
						// object stays as the old value passed next to it when the update is
						// written.
						newManagerRepWeeklyCPOGoal = (ManagerRepWeeklyCPOGoal) syncHelper.cloneObject(managerRepWeeklyCPOGoal);
					}
					loadedManagerRepWeeklyCPOGoal = true;
					setMainGoal();
					break;
			}
		}
	}
	
	/**
	 * Cookie strings that tell apart result types sharing a token, and mark the final write of a
	 * save batch.
	 */
	private static final String COOKIE_PDI_REPORT               = "pdi_report";
	private static final String COOKIE_LAST_INSERT_PDI_REPORT   = "last_insert_pdi_report";
	private static final String COOKIE_LAST_UPDATE_PDI_REPORT   = "last_update_pdi_report";
	private static final String COOKIE_DAY_REPORT               = "day_report";
	
	/**
	 * Intent extra keys. When both are present, every branch checks the rep id first, so rep mode
	 * wins.
	 */
	public static final String KEY_REP_PROFILE_ID = "rep_profile_id";
	public static final String KEY_OFFICE_ID      = "office_id";

	/**
	 * Starts as an empty profile until the rep row is loaded in rep mode, or until onResume
	 * replaces it with the application profile in office mode.
	 */
	private Profile                profile = new Profile();
	/**
	 * Stays null until the week query returns. Every per-week query method returns without
	 * querying while it is null.
	 */
	private Week                   week;
	private TextView               actionBarTitle;
	private ImageView              action;
	private ListView               weekView;
	private LinearLayout           header;
	private LinearLayout           buttonsLayout;
	private LinearLayout           notesContainer;
	private LinearLayout           messagesContainer;
	private LinearLayout           notificationContainer;
	private IconWithNewItemsView   notesCounter;
	private IconWithNewItemsView   messagesCounter;
	private IconWithNewItemsView   notificationsCounter;
	private LinearLayout           repsGoalContainer;
	private EditText               mainGoalEdt;
	private TextView               repsGoal;
	private TextView               predicted;
	private TextView               goal;
	private TextView               scheduled;
	private TextView               done;
	private TextView               sales;
	private WeekViewAdapter        adapter;
	private TextView               cpo;
	private TextView               leads;
	private TextView               shortView;
	private TextView               mainGoalHint;
	private TextView 			   mainGoal;
	private OfficeWeeklyCPOGoal    officeWeeklyCPOGoal;
	private RepWeeklyCPOGoal       repWeeklyCPOGoal;
	private ManagerRepWeeklyCPOGoal managerRepWeeklyCPOGoal;
    /**
     * The editable copy of the manager goal. Null means no stored row exists for this week, so the
     * next save inserts.
     */
    private ManagerRepWeeklyCPOGoal newManagerRepWeeklyCPOGoal;

    private AsyncQueryHandler      handler;
	private PredictedCpoHelper     predictedCpoHelper;
	private UpdateReportHelper     updateReportHelper;
	private String                 repProfileId;
	private String                 officeId;

	/**
	 * Both goal queries must report in before the main goal is shown. Once set, the flags are
	 * never cleared, so any later single completion writes the goal again.
	 */
	private boolean loadedManagerRepWeeklyCPOGoal = false;
	private boolean loadedRepWeeklyCPOGoal        = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The mode extras are read before initViews, because initViews hides different views
		// depending on which id is present.
		super.onCreate(savedInstanceState);
		updateReportHelper = new UpdateReportHelper(getContentResolver());
		handler = new DbHandler(getContentResolver());
		
		if (getIntent() != null) {
			repProfileId = getIntent().getStringExtra(KEY_REP_PROFILE_ID);
			officeId = getIntent().getStringExtra(KEY_OFFICE_ID);
		}

		setContentView(R.layout.activity_week_view);
        adapter = new WeekViewAdapter(this);
        adapter.setOnSchedClickListener(this);
		predictedCpoHelper = new PredictedCpoHelper(getContentResolver(), this);
		initViews();
	}

	@Override protected void saveActivityIntent() {}

	@Override
	public void onSchedClick(int position) {
		// Opens the demos list for the tapped day. The rep's id and name are passed only in rep
		// mode.
		Intent intent = new Intent(WeekViewActivity.this, DemosTodayActivity.class);
        intent.putExtra("key_use_button_back", true);
        if (repProfileId != null) {
            intent.putExtra("key_rep_id", profile.getProfileId());
            intent.putExtra("key_rep_name", profile.getFullName());
        }
        intent.putExtra("key_day", position);
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, so the data is reloaded each time. The badges are
		// zeroed first so stale counts do not show while the queries run.
		if (repProfileId != null) {
			messagesCounter.setItemsCount(0);
			notesCounter.setItemsCount(0);
			notificationsCounter.setItemsCount(0);

			getRep();
		} else if (officeId != null) {
			// Office mode has no profile query, so the application profile supplies the company
			// number and office id used by the later queries.
			profile = VectorApplication.getInstance().getProfile();
			getWeek();
		}
	}

	private void initViews() {
		actionBarTitle = (TextView) findViewById(R.id.actionBarTitle);
		action = (ImageView) findViewById(R.id.action);
		repsGoalContainer = (LinearLayout) findViewById(R.id.repsGoalContainer);
		mainGoalHint = (TextView) findViewById(R.id.mainGoalHint);
		mainGoal = (TextView) findViewById(R.id.mainGoal);
		mainGoalEdt = (EditText) findViewById(R.id.mainGoalEdt);
		mainGoalEdt.addTextChangedListener(this);
		repsGoal = (TextView) findViewById(R.id.repsGoal);
		predicted = (TextView) findViewById(R.id.predicted);
		// The totals header is inflated without a parent and added to the list as a non-selectable
		// header before the adapter is set.
		header = (LinearLayout) getLayoutInflater().inflate(R.layout.header_week_view, null);
		goal = (TextView) header.findViewById(R.id.goal);
		scheduled = (TextView) header.findViewById(R.id.scheduled);
		done = (TextView) header.findViewById(R.id.done);
		sales = (TextView) header.findViewById(R.id.sales);
		cpo = (TextView) header.findViewById(R.id.cpo);
		leads = (TextView) header.findViewById(R.id.leads);
		shortView = (TextView) header.findViewById(R.id.shortView);
		weekView = (ListView) findViewById(R.id.weekView);
		weekView.addHeaderView(header, null, false);
		weekView.setAdapter(adapter);
		buttonsLayout = (LinearLayout) findViewById(R.id.buttonsLayout);
		notesContainer = (LinearLayout) findViewById(R.id.notesContainer);
		messagesContainer = (LinearLayout) findViewById(R.id.messagesContainer);
		notificationContainer = (LinearLayout) findViewById(R.id.notificationContainer);
		notesCounter = (IconWithNewItemsView) findViewById(R.id.notes);
		messagesCounter = (IconWithNewItemsView) findViewById(R.id.messages);
		notificationsCounter = (IconWithNewItemsView) findViewById(R.id.notifications);

		// Rep mode hides the reps-goal summary and clears the title until the rep's name loads.
		// Office mode hides the action buttons, the edit action and the short column, and switches
		// the adapter to office display.
		if (repProfileId != null) {
            repsGoalContainer.setVisibility(View.GONE);
			mainGoalHint.setText(R.string.goal);
			actionBarTitle.setText("");
		} else if (officeId != null) {
			buttonsLayout.setVisibility(View.GONE);
			action.setVisibility(View.GONE);
			findViewById(R.id.actionDivider).setVisibility(View.GONE);
			
			mainGoalHint.setText(R.string.office_goal);
			adapter.setIsOfficeView(true);
			shortView.setVisibility(View.GONE);
			header.findViewById(R.id.shortViewTitle).setVisibility(View.GONE);
		}
	}

	private void getRep() {
		// Loads the rep's profile row by the id from the intent. The result arrives under the
		// profile token and starts the rest of the rep-mode loading.
		handler.startQuery(ProfileDbSchema.Query.TOKEN_QUERY, null,
                ProfileDbSchema.CONTENT_URI,
                ProfileDbSchema.Query.PROJECTION,
                Table.PROFILE.getName() + "." + ProfileDbSchema.Columns.PROFILE_ID.getName() + "=?",
                new String[]{repProfileId}, null);
	}

	private void getNewMessagesCount() {
		// Counts messages to the rep that are unread (read flag 0) and not deleted.
		handler.startQuery(MessageDbSchema.Query.TOKEN_QUERY, null,
				MessageDbSchema.CONTENT_URI,
				new String[]{"count(*)"},
				MessageDbSchema.Columns.MESSAGE_READ  + "= ? and " + MessageDbSchema.Columns.DELETED + "<> 1 and " + Table.MESSAGE.getName() + "." + MessageDbSchema.Columns.TO_PROFILE_ID + " = ?",
				new String[]{String.valueOf(0), repProfileId}, null);
	}
	
	private void getNewNotificationCount() {
		// only notifications addressed to the manager role
		String whereRole= " and " + Table.NOTIFICATION.getName() + "." + NotificationDbSchema.Columns.RECEIVER_ROLE.getName() + "='" + Profile.Role.ROLE_MANAGER.getName() + "'";
		
        // Counts unread, non-deleted notifications where the rep is either the sender or the
        // profile.
        handler.startQuery(NotificationDbSchema.Query.TOKEN_QUERY, null,
            NotificationDbSchema.CONTENT_URI,
            new String[]{"count(*)"},
            NotificationDbSchema.Columns.NOTIFICATION_READ  + "= ? and " + NotificationDbSchema.Columns.DELETED + "= 0 and " +
            		"(" + Table.NOTIFICATION.getName() + "." + NotificationDbSchema.Columns.SENDER_PROFILE_ID + " = ? or " + Table.NOTIFICATION.getName() + "." + NotificationDbSchema.Columns.PROFILE_ID + "= ? )" + whereRole,
            new String[]{String.valueOf(0), repProfileId, repProfileId}, null);
	}

	private void getWeek() {
        // Picks the current week for the profile's company. The descending sort with limit 1
        // leaves a single row even if several are flagged as current.
        handler.startQuery(WeekDbSchema.Query.TOKEN_QUERY, null,
                WeekDbSchema.CONTENT_URI,
                WeekDbSchema.Query.PROJECTION,
                WeekDbSchema.Columns.COMPANY_NUMBER + " = ? and " + WeekDbSchema.Columns.CURRENT_WEEK + " = 1",
                new String[]{String.valueOf(profile.getCompanyNumber())}, WeekDbSchema.SORT_ORDER_DESC_LIMIT_1);
	}

	public void getManagerRepWeeklyCPOGoal() {
		if (week != null) {
			// The manager's goal for the rep is keyed by the rep id from the intent.
			handler.startQuery(ManagerRepWeeklyCPOGoalDbSchema.Query.TOKEN_QUERY, null,
					ManagerRepWeeklyCPOGoalDbSchema.CONTENT_URI,
					ManagerRepWeeklyCPOGoalDbSchema.Query.PROJECTION,
					ManagerRepWeeklyCPOGoalDbSchema.Columns.WEEK + "=? AND " + ManagerRepWeeklyCPOGoalDbSchema.Columns.PROFILE_ID + " =?",
					new String[]{String.valueOf(week.getWeek()), repProfileId}, null);
		}
	}

	public void getRepWeekCpoGoal() {
		if (week != null) {
			// The rep's own goal is keyed by profile.getId(), not by repProfileId as the manager
			// goal query is.
			handler.startQuery(RepWeeklyCPOGoalDbSchema.Query.TOKEN_QUERY, null,
					RepWeeklyCPOGoalDbSchema.CONTENT_URI,
					RepWeeklyCPOGoalDbSchema.Query.PROJECTION,
					RepWeeklyCPOGoalDbSchema.Columns.WEEK + "=? AND " + RepWeeklyCPOGoalDbSchema.Columns.PROFILE_ID + " =?",
					new String[]{String.valueOf(week.getWeek()), profile.getId()}, null);
		}
	}
	
	public void getOfficeWeekCpoGoal() {
		if (week != null) {
			// Filters by the office id of the loaded profile rather than the office id passed in
			// the intent.
			handler.startQuery(OfficeWeeklyCPOGoalDbSchema.Query.TOKEN_QUERY, null,
					OfficeWeeklyCPOGoalDbSchema.CONTENT_URI,
					OfficeWeeklyCPOGoalDbSchema.Query.PROJECTION,
					OfficeWeeklyCPOGoalDbSchema.Columns.WEEK + "=? AND " + OfficeWeeklyCPOGoalDbSchema.Columns.OFFICE_ID + " =?",
					new String[]{String.valueOf(week.getWeek()), profile.getOfficeId()}, null);
		}
	}

	private void getRepDailyReports() {
		if (week != null) {
			// Day-type collated rows for this rep and week, sorted by day. The cookie lets the
			// handler tell this result apart from other collated queries.
			handler.startQuery(CollatedActivityReportDbSchema.Query.TOKEN_QUERY, COOKIE_DAY_REPORT,
					CollatedActivityReportDbSchema.CONTENT_URI,
					CollatedActivityReportDbSchema.Query.PROJECTION,
					CollatedActivityReportDbSchema.Columns.PROFILE_ID + "=? and " + CollatedActivityReportDbSchema.Columns.REPORT_TYPE  + "=? and " + CollatedActivityReportDbSchema.Columns.WEEK + " = ?",
					new String[]{repProfileId, CollatedActivityReport.ReportType.DAY.toString(), String.valueOf(week.getWeek())}, CollatedActivityReportDbSchema.Columns.DAY + "");
		}
	}

	private void getOfficeDailyReports() {
		if (week != null) {
			// Rows with an empty profile id are the office-level rows for that office, as opposed
			// to per-rep rows.
			handler.startQuery(CollatedActivityReportDbSchema.Query.TOKEN_QUERY, COOKIE_DAY_REPORT,
					CollatedActivityReportDbSchema.CONTENT_URI,
					CollatedActivityReportDbSchema.Query.PROJECTION,
					CollatedActivityReportDbSchema.Columns.OFFICE_ID + "=? and " + CollatedActivityReportDbSchema.Columns.PROFILE_ID + "='' and " + CollatedActivityReportDbSchema.Columns.REPORT_TYPE  + "=? and " + CollatedActivityReportDbSchema.Columns.WEEK + " = ?",
					new String[]{officeId, CollatedActivityReport.ReportType.DAY.toString(), String.valueOf(week.getWeek())}, CollatedActivityReportDbSchema.Columns.DAY + "");
		}
	}

	private void getRepPdiReports() {
		if (week != null) {
			// Only non-deleted PDI rows are loaded. Each row also passes through
			// setPdiActivityReports, where it is stored for the day lookups made during save.
			handler.startQuery(CollatedPdiActivityReportDbSchema.Query.TOKEN_QUERY, COOKIE_PDI_REPORT,
					CollatedPdiActivityReportDbSchema.CONTENT_URI,
					CollatedPdiActivityReportDbSchema.Query.PROJECTION,
					CollatedPdiActivityReportDbSchema.Columns.PROFILE_ID + "=? and " + CollatedPdiActivityReportDbSchema.Columns.WEEK + " = ? and " + CollatedPdiActivityReportDbSchema.Columns.DELETED + " = 0",
					new String[]{repProfileId, String.valueOf(week.getWeek())}, CollatedPdiActivityReportDbSchema.Columns.DAY + "");
		}
	}

	@Override
	public void onPredictedCpoReceived(int predictedCpo, String formatedPredictedCpo) {
		// The helper supplies the formatted text, which is shown unchanged.
		predicted.setText(formatedPredictedCpo);
	}

	private void setMainGoal() {
		// The manager goal wins only when its stamp is newer than the rep's own goal; otherwise
		// the rep goal is shown. If neither exists, the label keeps its previous text. The edit
		// box always mirrors the label.
		if (loadedManagerRepWeeklyCPOGoal && loadedRepWeeklyCPOGoal) {
			if (managerRepWeeklyCPOGoal != null && managerRepWeeklyCPOGoal.isMoreRecentThan(repWeeklyCPOGoal)) {
				mainGoal.setText(String.format(Locale.US, "$%,d", managerRepWeeklyCPOGoal.getCpoGoal()));
			} else if (repWeeklyCPOGoal != null) {
				mainGoal.setText(String.format(Locale.US, "$%,d", repWeeklyCPOGoal.getCpoGoal()));
			}
			mainGoalEdt.setText(mainGoal.getText());
		}
	}
	
	private void ensureLastUpdated() {
		// If the saved manager goal is not newer than the rep goal, its stamp is set to the rep
		// stamp plus one, for example 1000 gives 1001. That makes setMainGoal prefer it, and the
		// stamp is written through a direct update by id.
		if (newManagerRepWeeklyCPOGoal != null && !newManagerRepWeeklyCPOGoal.isMoreRecentThan(repWeeklyCPOGoal)) {
			newManagerRepWeeklyCPOGoal.setLastUpdate(String.valueOf(repWeeklyCPOGoal.getLastUpdateLong() + 1L));
			ContentValues values = new ContentValues();
			values.put(ManagerRepWeeklyCPOGoalDbSchema.Columns.LAST_UPDATE.getName(), newManagerRepWeeklyCPOGoal.getLastUpdate());
			getContentResolver().update(ManagerRepWeeklyCPOGoalDbSchema.CONTENT_URI, values, ManagerRepWeeklyCPOGoalDbSchema.Columns.ID.getName() + "=?", new String[] {newManagerRepWeeklyCPOGoal.getId()});
		}
		// The forced sync runs after every manager goal insert or update, whether or not the stamp
		// was changed.
		SyncHelper.getInstance().startSyncForce(this);
	}

	private void buildEmptyTable() {
		adapter.clear();
		// Seven rows for days 0 to 6. The adapter.set calls that follow replace rows here with
		// stored values.
		for (int i = 0; i < 7; i++) {
			CollatedActivityReport item = new CollatedActivityReport();
			item.setDay(i);
			item.setGoal(0);
			item.setDemosScheduled(0);
			item.setDemosCompleted(0);
			item.setSales(0);
			item.setCpoReported(0);
			item.setLeads(0);
			adapter.add(item);
		}
		calculateTotals();
	}

	private void buildTable(ArrayList<CollatedActivityReport> collatedActivityReports) {
		for (CollatedActivityReport item : collatedActivityReports) {
			// Each stored report is passed to adapter.set, overlaying its row on the empty table.
			// Totals are recomputed once after all rows are applied.
			adapter.set(item);
		}
		calculateTotals();
	}

	private void setPdiActivityReports(ArrayList<CollatedPdiActivityReport> collatedPdiActivityReports) {
		// The original PDI rows are kept in the adapter so saveChangedReport can later find the
		// existing row for a day and choose update or insert.
		adapter.setPdiItems(collatedPdiActivityReports);
		for (CollatedPdiActivityReport item : collatedPdiActivityReports) {
			// Copies the PDI values into a display row. Cancelled demos are not copied, so the row
			// keeps whatever default the new report has.
			CollatedActivityReport report = new CollatedActivityReport();
			report.setId(item.getId());
			report.setProfileId(item.getProfileId());
			report.setDay(item.getDay());
			report.setWeek(item.getWeek());
			report.setDemosScheduled(item.getDemosScheduled());
			report.setDemosCompleted(item.getDemosCompleted());
			report.setCpoReported(item.getCpoReported());
			report.setGoal(item.getGoal());
			report.setSales(item.getSales());
			report.setLeads(item.getLeads());
			adapter.set(report);
		}
		calculateTotals();
	}

	private boolean calculateTotals() {
		boolean result = true;
		int goalValue = 0;
		int scheduledValue = 0;
		int doneValue = 0;
		int salesValue = 0;
		int cpoValue = 0;
		int leadsValue = 0;
		int cancelledValue = 0;
		// Sums every row of the adapter. Any day with more completed than scheduled demos makes
		// the result false, but the header totals are still written.
		for (int i = 0; i < adapter.getCount(); i++) {
			CollatedActivityReport item = adapter.getItem(i);
			if (item.getDemosCompleted() > item.getDemosScheduled()) {
				result = false;
			}
			goalValue += item.getGoal();
			scheduledValue += item.getDemosScheduled();
			doneValue += item.getDemosCompleted();
			salesValue += item.getSales();
			cpoValue += item.getCpoReported();
			leadsValue += item.getLeads();
			cancelledValue += item.getDemosCancelled();
		}
		
		// Short is goal minus scheduled plus cancelled; for example goal 20, scheduled 15 and
		// cancelled 2 gives 7.
		int shortValue = goalValue - scheduledValue + cancelledValue;
			
		goal.setText(String.format(Locale.US, "%,d", goalValue));
		scheduled.setText(String.format(Locale.US, "%,d", scheduledValue));
		done.setText(String.format(Locale.US, "%,d", doneValue));
		sales.setText(String.format(Locale.US, "%,d", salesValue));
		cpo.setText(String.format(Locale.US, "$%,d", cpoValue));
		leads.setText(String.format(Locale.US, "%,d", leadsValue));
		shortView.setText(String.format(Locale.US, "%,d", shortValue));
		return result;
	}

	private void toggleEditMode() {
        // Entering edit mode switches the icon and makes the rows editable. In rep mode the goal
        // label is swapped for its edit box.
        if (!adapter.getEditable()) {
            action.setImageResource(R.drawable.actionbar_ic_done);
            adapter.setEditable(!adapter.getEditable());
			if (repProfileId != null) {
				mainGoalEdt.setVisibility(View.VISIBLE);
				mainGoal.setVisibility(View.GONE);
			}
        } else {
			if (repProfileId != null) {
				mainGoalEdt.setVisibility(View.GONE);
				mainGoal.setVisibility(View.VISIBLE);
			}
            // Leaving edit mode hides the keyboard and refreshes the list, then validates through
            // calculateTotals. Only when every day is valid does it exit editing and save;
            // otherwise an error dialog shows and the rows stay editable.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(weekView.getWindowToken(), 0);
            adapter.notifyDataSetChanged();
            if (calculateTotals()) {
                adapter.setEditable(!adapter.getEditable());
                action.setImageResource(R.drawable.actionbar_ic_edit);
                saveChangedReport();
            } else {
                new ErrorDialog(this, Html.fromHtml(getString(R.string.error_demos_more_then_sched)));
            }
        }
	}

	private void cancelEditMode() {
		// Discards edits by reloading the rep's day reports from the database, which rebuilds the
		// table and then reapplies the PDI rows.
		action.setImageResource(R.drawable.actionbar_ic_edit);
		adapter.setEditable(false);
		getRepDailyReports();
		mainGoalEdt.setVisibility(View.GONE);
		mainGoal.setVisibility(View.VISIBLE);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(weekView.getWindowToken(), 0);
	}

	private void saveChangedReport() {
		// Writes the manager goal first, then one PDI write per changed day. Only the last day's
		// write carries a cookie, so the table is reloaded once after all writes are queued.
		ArrayList<CollatedActivityReport> chengedReports = adapter.getChangedReports();

		if (repProfileId != null) {
			if (newManagerRepWeeklyCPOGoal == null) {
				// With no stored goal, a new row with a fresh UUID is inserted using the goal
				// typed in the edit box.
				managerRepWeeklyCPOGoal = new ManagerRepWeeklyCPOGoal();
				managerRepWeeklyCPOGoal.setRandomUuid();
				managerRepWeeklyCPOGoal.setWeek(String.valueOf(week.getWeek()));
				managerRepWeeklyCPOGoal.setProfileId(repProfileId);
				managerRepWeeklyCPOGoal.setCpoGoal(getMoneyGoal());
				startInsertWithSync(handler, managerRepWeeklyCPOGoal, ManagerRepWeeklyCPOGoalDbSchema.Query.TOKEN_INSERT, ManagerRepWeeklyCPOGoalDbSchema.CONTENT_URI);
			} else {
				newManagerRepWeeklyCPOGoal.setCpoGoal(getMoneyGoal());
				startUpdateWithSync(handler, newManagerRepWeeklyCPOGoal, managerRepWeeklyCPOGoal, ManagerRepWeeklyCPOGoalDbSchema.Query.TOKEN_UPDATE,
						ManagerRepWeeklyCPOGoalDbSchema.CONTENT_URI, ManagerRepWeeklyCPOGoalDbSchema.Columns.ID + "=?", new String[]{managerRepWeeklyCPOGoal.getId()});
				// After the update the working copy becomes the current goal.
				managerRepWeeklyCPOGoal = newManagerRepWeeklyCPOGoal;
			}
			mainGoal.setText(String.format(Locale.US, "$%,d", getMoneyGoal()));

			// A fresh clone is taken after every save, so the next save is an update compared
			// against what was just written.
			newManagerRepWeeklyCPOGoal = (ManagerRepWeeklyCPOGoal) getSyncHelper().cloneObject(managerRepWeeklyCPOGoal);
		}
		
		for (int i = 0; i < chengedReports.size(); i++) {
			CollatedActivityReport collatedActivityReport = chengedReports.get(i);
			CollatedPdiActivityReport pdiActivityReport = new CollatedPdiActivityReport();
			pdiActivityReport.setId(collatedActivityReport.getId());
			pdiActivityReport.setProfileId(collatedActivityReport.getProfileId());
			pdiActivityReport.setDemosScheduled(collatedActivityReport.getDemosScheduled());
			pdiActivityReport.setDemosCompleted(collatedActivityReport.getDemosCompleted());
			pdiActivityReport.setCpoReported(collatedActivityReport.getCpoReported());
			pdiActivityReport.setGoal(collatedActivityReport.getGoal());
			pdiActivityReport.setSales(collatedActivityReport.getSales());
			pdiActivityReport.setLeads(collatedActivityReport.getLeads());
			pdiActivityReport.setDay(collatedActivityReport.getDay());
			pdiActivityReport.setWeek(collatedActivityReport.getWeek());

			// An existing PDI row for the same day means an update, matched by day, week and rep
			// id. With no such row, a new row is inserted.
			CollatedPdiActivityReport oldPdiActivityReport = adapter.getPdiItemByDay(pdiActivityReport.getDay());

			if (oldPdiActivityReport != null) {
				startUpdateWithSync(handler, pdiActivityReport, oldPdiActivityReport, CollatedPdiActivityReportDbSchema.Query.TOKEN_UPDATE,
						i == chengedReports.size() - 1 ? COOKIE_LAST_UPDATE_PDI_REPORT : null,
						CollatedPdiActivityReportDbSchema.CONTENT_URI,
						CollatedPdiActivityReportDbSchema.Columns.DAY.getName() + "=? and " + CollatedPdiActivityReportDbSchema.Columns.WEEK.getName() + "=? and " + CollatedPdiActivityReportDbSchema.Columns.PROFILE_ID.getName() + "=?",
						new String[]{String.valueOf(pdiActivityReport.getDay()), String.valueOf(pdiActivityReport.getWeek()), repProfileId});
			} else {
				// Rows that began as empty placeholders carry no id or week, so the insert gives
				// them a new UUID, the rep id and the current week.
				pdiActivityReport.setRandomUuid();
				pdiActivityReport.setProfileId(repProfileId);
				pdiActivityReport.setWeek(week.getWeek());
				startInsertWithSync(handler, pdiActivityReport, CollatedPdiActivityReportDbSchema.Query.TOKEN_INSERT,
						i == chengedReports.size() - 1 ? COOKIE_LAST_INSERT_PDI_REPORT : null,
						CollatedPdiActivityReportDbSchema.CONTENT_URI);
			}
			// The office and rep summary reports are adjusted from the new values and the old PDI
			// row, which is null when the day was inserted.
			updateReportHelper.updateOfficeReport(profile, pdiActivityReport, oldPdiActivityReport);
			updateReportHelper.updateRepReport(profile, pdiActivityReport, oldPdiActivityReport);
		}
	}

	@Override
	public void onClick(View v) {
		// Routes taps by view id. The notes, messages and notification screens all receive the rep
		// id and the manager role.
		switch (v.getId()) {
			case R.id.btnBack:
				finish();
				break;
			case R.id.action:
				toggleEditMode();
				break;
			case R.id.notesContainer:
				Intent intent = new Intent(WeekViewActivity.this, NotesActivity.class);
				intent.putExtra("key_id", repProfileId);
				intent.putExtra("key_name", profile.getFullName());
				intent.putExtra("key_type", Profile.class.getSimpleName());
				intent.putExtra("user_role", Profile.Role.ROLE_MANAGER.toString());
				startActivity(intent);
				break;
			case R.id.messagesContainer:
				Intent managerMessagesActivity = new Intent(WeekViewActivity.this, ManagerMessagesActivity.class);
				managerMessagesActivity.putExtra(KEY_REP_PROFILE_ID, repProfileId);
				startActivity(managerMessagesActivity);
				break;
			case R.id.notificationContainer:
				Intent notificationActivity = new Intent(WeekViewActivity.this, RepNotificationActivity.class);
				notificationActivity.putExtra("user_role", Profile.Role.ROLE_MANAGER.toString());
				notificationActivity.putExtra("rep_profile_id", repProfileId);
				startActivity(notificationActivity);
				break;
		}
	}
	
	/**
	 * Disabled views are drawn at half opacity, and enabled ones have that opacity removed.
	 */
	private void setContainerEnabled(View v, boolean enabled) {
		v.setEnabled(enabled);
		v.setClickable(enabled);
		if (enabled) {
			UIUtils.unSetFakeAlpha(v);
		} else {
			UIUtils.setFakeAlpha(v, 0.5f);
		}
	}

    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	@Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
	/**
	 * The listener is removed while the text is rewritten, because setText would otherwise call
	 * this method again. The parsed digits are regrouped, for example 12500 becomes "12,500", and
	 * the cursor moves to the end. If parsing fails, the text stays as typed.
	 */
	@Override public void afterTextChanged(Editable s) {
		if (s.length() > 0) {
			mainGoalEdt.removeTextChangedListener(this);
			try {
				String cleanString = UIUtils.getNumbersOnly(s.toString());
				int parsed = Integer.valueOf(cleanString);
				mainGoalEdt.setText(String.format(Locale.US, "%,d", parsed));
				mainGoalEdt.setSelection(mainGoalEdt.getText().toString().length());
			} catch (NumberFormatException nfe) {}

			mainGoalEdt.addTextChangedListener(this);
		}
	}

	/**
	 * Returns 0 when the cleaned text is empty, not all digits, or too large for an int. For
	 * example, a cleaned "12500" gives 12500.
	 */
	private int getMoneyGoal() {
		int moneyGoal = 0;
		String moneyGoalsString = UIUtils.getNumbersOnly(mainGoalEdt.getText().toString());

		if (!TextUtils.isEmpty(moneyGoalsString) && TextUtils.isDigitsOnly(moneyGoalsString)) {
			try {
				moneyGoal = Integer.valueOf(moneyGoalsString);
			} catch (NumberFormatException nfe) {}
		}
		return moneyGoal;
	}

	@Override 
	public void onBackPressed() {
		// While editing, Back cancels the edits and reloads the rows instead of leaving the
		// screen.
		if (adapter.getEditable()) {
			cancelEditMode();
		} else {
			super.onBackPressed();
		}
	}
}
