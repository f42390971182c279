/*
 * Shows one rep's base-pay QPR report for a chosen week and lets a manager move demos between
 * qualified and NQ, put the QPR on hold or pause, or approve it. onCreate reads the week and
 * profile from the intent extras and sends a GET for the demos. A successful reply swaps in a
 * QprReportFragment and restarts a loader that locks editing once every loaded row is approved.
 * Edit swaps in a move fragment seeded with the report's current demos, and Done sends the picked
 * demos as one batch PUT of original/changed pairs. QPR status changes edit the local finalized
 * QPR row through updateQpr and then force a sync. Picking another week relaunches this activity
 * for that week and finishes the current one.
 */
package com.velmelix.aeva;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velmelix.db.QprDbSchema;
import com.velmelix.db.Table;
import com.velmelix.db.WeekDbSchema;
import com.velmelix.db.entity.BatchRequest;
import com.velmelix.db.entity.Demo;
import com.velmelix.db.entity.Qpr;
import com.velmelix.db.entity.UpdateEntity;
import com.velmelix.db.entity.Week;
import com.velmelix.dialog.CancelableProgressDialog;
import com.velmelix.dialog.PickerWeekDialog;
import com.velmelix.dialog.SetWeekButtonPressListener;
import com.velmelix.net.BaseOperation;
import com.velmelix.net.NetworkOperationListenerInterface;
import com.velmelix.net.WSUrl;
import com.velmelix.net.sync.SyncHelper;
import com.velmelix.utils.UIUtils;

import java.util.ArrayList;
import java.util.Calendar;

public class BasePayIndividualRepActivity extends BaseActivity implements View.OnClickListener, NetworkOperationListenerInterface, LoaderManager.LoaderCallbacks<Cursor>,
        SetWeekButtonPressListener {

    /**
     * Tags let onNetworkOperation tell the demo fetch apart from the batch PUT when a reply
     * arrives.
     */
    public static final String TAG_DEMO = "tag_demos";
    public static final String TAG_PUT_DEMO = "tag_put_demos";
    /**
     * Intent extra keys read in onCreate and written again by the week-switch relaunch in the
     * handler.
     */
    public static final String KEY_WEEK = "week";
    public static final String KEY_PROFILE_ID = "profile_id";
    public static final String KEY_IS_FINALIZED = "is_finalized";
    public static final String KEY_REFERRAL = "referral";
    public static final String KEY_PROFILE_NAME = "profile_name";

    private static final int TOKEN_WEEK = 0;
    /**
     * True while a move fragment is on screen; setUpActionBar reads it to choose between the
     * Cancel/Done layout and the Edit/back layout.
     */
    private boolean isEditMode = false;

    private Week week;
    private String profileId;
    private String profileName;
    private CancelableProgressDialog progressDialog;
    private ImageView btnEdit;
    private ImageView btnCancel;
    private ImageView btnDone;
    private ImageView divider;
    private ImageView dividerEdit;
    private ImageView dividerWeek;
    private LinearLayout back;
    private TextView actionBarTitle;
    private TextView weekNumber;
    private Button btnApprove;
    private Button btnCallToRep;
    /**
     * Status codes for updateQpr: pause sets pause and clears call-office, hold does the reverse,
     * and approved records approver and time and clears both.
     */
    public static final int SET_PAUSE = 0;
    public static final int SET_HOLD = 1;
    public static final int SET_APPROVED = 2;

    /**
     * Demos picked at the last Done; btnApprove treats a non-empty list as a reason to pause
     * instead of approving.
     */
    private ArrayList<Demo> updatedDemos = new ArrayList<Demo>();
    private LinearLayout btnLayout;
    private boolean isButtonsNeeded = true;
    /**
     * Cleared when the report is not finalized, when the two-week window has passed, or when every
     * loaded row is approved; once false, nothing in this class sets it back to true.
     */
    private boolean isCanEdit = true;
    /**
     * Last tab reported by the fragment; it is passed back as startTab so the report reopens on
     * the same tab, and Done uses it to pick which move fragment's picks to send.
     */
    private int currentQprReportTab = 0;
    private MoveToNqFragment moveToNqFragment;
    private ImageView btnBack;
    private MoveToQualifiedFragment moveToQualifiedFragment;
    private String referral;
    private FragmentTransaction ft;
    private QprReportFragment qprFragment;

    private AsyncQueryHandler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_pay_individual);

        btnEdit = (ImageView) findViewById(R.id.btnEdit);
        btnCancel = (ImageView) findViewById(R.id.btnCancel);
        btnDone = (ImageView) findViewById(R.id.btnDone);
        back = (LinearLayout) findViewById(R.id.back);
        divider = (ImageView) findViewById(R.id.actionBarDivider);
        dividerEdit = (ImageView) findViewById(R.id.dividerEdit);
        dividerWeek = (ImageView) findViewById(R.id.actionBarWeekDivider);
        btnBack = (ImageView) findViewById(R.id.btnBack);
        btnCallToRep = (Button) findViewById(R.id.btnCallToRep);
        btnApprove = (Button) findViewById(R.id.btnApprove);
        btnLayout = (LinearLayout) findViewById(R.id.btnLayout);

        btnCallToRep.setOnClickListener(this);
        btnApprove.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnDone.setOnClickListener(this);
        btnEdit.setOnClickListener(this);
        back.setOnClickListener(this);

        actionBarTitle = (TextView) findViewById(R.id.actionBarTitle);
        weekNumber = (TextView) findViewById(R.id.weekNumber);

        findViewById(R.id.weekBtn).setOnClickListener(this);

        // Without extras nothing below runs, so week stays null and handler is never created.
        if (getIntent() != null && getIntent().getExtras() != null) {
            week = (Week) getIntent().getExtras().getSerializable(KEY_WEEK);
            profileId = getIntent().getExtras().getString(KEY_PROFILE_ID);
            profileName = getIntent().getExtras().getString(KEY_PROFILE_NAME);
            isButtonsNeeded = getIntent().getExtras().getBoolean(KEY_IS_FINALIZED);
            referral = getIntent().getExtras().getString(KEY_REFERRAL);

            // A false flag locks the report: editing is turned off and the edit button and
            // approve/call bar are hidden.
            if (!isButtonsNeeded) {
                isCanEdit = false;
                hideButtons();
            }

            actionBarTitle.setText(profileName);


            if (week != null) {
                long now = Calendar.getInstance().getTimeInMillis();
                // editing is allowed for two weeks after the week start
                long tooLate = Long.valueOf(week.getStartDate()) + 1209600000L;
                // With a start of 0 ms, tooLate is 1,209,600,000 ms (14 × 86,400,000); any later
                // device time locks editing. The start date string is parsed as epoch
                // milliseconds.
                if (now > tooLate) {
                    isCanEdit = false;
                    hideButtons();
                }

                // The reply to this fetch drives the fragment and loader setup in
                // onNetworkOperation.
                requestDemos();
                weekNumber.setText(String.valueOf(week.getWeekNumber()));
                // The handler exists only when a week was supplied; both the week picker query and
                // the week-switch count query go through it.
                handler = new BasePayIndividualRepHandler(getContentResolver());
            }
        }
    }


    /**
     * Shows the progress dialog and sends a GET for this profile and week tagged TAG_DEMO;
     * onNetworkOperation dismisses the dialog when the reply comes back.
     */
    private void requestDemos() {
        showProgressDialog();
        BaseOperation operation = new BaseOperation();
        operation.setUrl(WSUrl.GET_DEMO_FOR_WEEK, profileId, String.valueOf(week.getWeek()));
        operation.setTag(TAG_DEMO);
        operation.setMethod(BaseOperation.Method.GET);
        sendNetworkOperation(operation);
    }

    @Override
    public void onNetworkOperation(BaseOperation operation) {
        hideProgressDialog();
        if (operation != null && operation.getResponseStatusCode() == 200) {
            if (TAG_DEMO.equals(operation.getTag())) {
                startQprReportFragment(false);
                getSupportLoaderManager().restartLoader(QprDbSchema.QueryBasePay.TOKEN_QUERY, null, this);
            } else if (TAG_PUT_DEMO.equals(operation.getTag())) {
                startQprReportFragment(false);
                // A successful batch PUT also forces a sync, then reloads the approval loader.
                SyncHelper.getInstance().startSyncForce(this);
                getSupportLoaderManager().restartLoader(QprDbSchema.QueryBasePay.TOKEN_QUERY, null, this);
            }
        } else {
            // A failed batch PUT only returns to the report and keeps the buttons; any other
            // failure, including a null operation, shows the no-internet toast and hides the
            // buttons.
            if (operation != null && TAG_PUT_DEMO.equals(operation.getTag())) {
                startQprReportFragment(false);
            } else {
                UIUtils.showSimpleToast(this, R.string.no_internet);
                hideButtons();
            }
        }
    }

    /**
     * Hides the edit button, its divider and the bottom approve/call bar without changing
     * isCanEdit.
     */
    private void hideButtons() {
        btnEdit.setVisibility(View.GONE);
        dividerEdit.setVisibility(View.GONE);
        btnLayout.setVisibility(View.GONE);
    }

    /**
     * Sets up the action bar for the current mode, then replaces the container with a fresh report
     * fragment whose tab callback toggles Edit. The flag is passed as "update", and every call in
     * this class passes false.
     */
    private void startQprReportFragment(boolean isUpdateQpr) {
        setUpActionBar();
        ft = getSupportFragmentManager().beginTransaction();
        qprFragment = new QprReportFragment() {
            @Override
            public void onTabChanged(int tab, boolean hasItem) {
                currentQprReportTab = tab;
                // Edit is offered only on the qualified and NQ tabs, only when the tab has items,
                // and only while isCanEdit holds.
                if (tab == QprReportFragment.TAB_ALL || tab == QprReportFragment.TAB_NO_QPR || !hasItem) {
                    btnEdit.setVisibility(View.GONE);
                } else {
                    if (isCanEdit)
                        btnEdit.setVisibility(View.VISIBLE);
                }
            }
        };
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_WEEK, week);
        bundle.putString("profile_Id", profileId);
        bundle.putBoolean("update", isUpdateQpr);
        // Reopening on currentQprReportTab keeps the user's tab after Cancel, Done or a reload.
        bundle.putInt("startTab", currentQprReportTab);
        qprFragment.setArguments(bundle);
        ft.replace(R.id.basePayFragment, qprFragment, qprFragment.getClass().toString());
        ft.commit();
    }

    /**
     * Copies the report fragment's currently listed demos into a new move-to-qualified fragment
     * and swaps it in. qprFragment must already exist, and if its currentItems is null the screen
     * stays on the report.
     */
    private void startMoveToQualifiedFragment() {
        if (qprFragment.currentItems != null) {
            setUpActionBar();
            ft = getSupportFragmentManager().beginTransaction();
            moveToQualifiedFragment = new MoveToQualifiedFragment();

            for (Demo loadedDemo : qprFragment.currentItems) {
                moveToQualifiedFragment.demos.add(loadedDemo);
            }

            ft.replace(R.id.basePayFragment, moveToQualifiedFragment, moveToQualifiedFragment.getClass().toString());
            ft.commit();
        }
    }

    /**
     * Works like startMoveToQualifiedFragment, but with the move-to-NQ fragment.
     */
    private void startMoveToNqFragment() {
        if (qprFragment.currentItems != null) {
            setUpActionBar();
            ft = getSupportFragmentManager().beginTransaction();
            moveToNqFragment = new MoveToNqFragment();

            for (Demo loadedDemo : qprFragment.currentItems) {
                moveToNqFragment.demos.add(loadedDemo);
            }
            ft.replace(R.id.basePayFragment, moveToNqFragment, moveToNqFragment.getClass().toString());
            ft.commit();
        }
    }

    @Override
    protected void saveActivityIntent() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            // Edit on the NQ tab opens the move-to-qualified list; on any other tab it opens
            // move-to-NQ. isEditMode is set first so setUpActionBar shows Cancel/Done.
            case R.id.btnEdit:
                isEditMode = true;
                if (qprFragment != null && qprFragment.getCurrentTab() == QprReportFragment.TAB_NQ)
                    startMoveToQualifiedFragment();
                else
                    startMoveToNqFragment();

                btnLayout.setVisibility(View.GONE);
                break;
            // Cancel drops the picks by rebuilding the report; no request is sent.
            case R.id.btnCancel:
                isEditMode = false;
                btnLayout.setVisibility(View.VISIBLE);
                startQprReportFragment(false);
                break;
            case R.id.btnDone:
                isEditMode = false;
                // The branch is chosen by the tab last reported by the report fragment, paired
                // with the move fragment created for it.
                if (moveToNqFragment != null && currentQprReportTab == QprReportFragment.TAB_QUALIFIED) {
                    updatedDemos.clear();
                    updatedDemos.addAll(moveToNqFragment.getUpdatedDemo());

                    // Each UpdateEntity pairs the demo as loaded with a cloned copy whose manager
                    // flags are flipped; for example, a qualified demo's copy gets managerNQ true
                    // and managerQualified false.
                    if (updatedDemos.size() > 0) {
                        BatchRequest br = new BatchRequest();
                        ArrayList<UpdateEntity> updateCommands = new ArrayList<UpdateEntity>();
                        for (Demo demo : updatedDemos) {
                            Demo updatedDemo = (Demo) SyncHelper.getInstance().cloneObject(demo);
                            updatedDemo.setManagerNQ(true);
                            updatedDemo.setManagerQualified(false);
                            updateCommands.add(new UpdateEntity(demo, updatedDemo));
                        }
                        br.setBatchUpdateCommands(updateCommands);
                        // Moving demos to NQ also pauses the QPR locally before the PUT; the
                        // qualified direction sends the batch only.
                        updateQpr(SET_PAUSE);
                        updateDemos(br);
                    } else {
                        startQprReportFragment(false);
                    }
                    btnLayout.setVisibility(View.VISIBLE);
                } else if (moveToQualifiedFragment != null && currentQprReportTab == QprReportFragment.TAB_NQ) {
                    updatedDemos.clear();
                    updatedDemos.addAll(moveToQualifiedFragment.getUpdatedDemo());

                    if (updatedDemos.size() > 0) {
                        BatchRequest br = new BatchRequest();
                        ArrayList<UpdateEntity> updateCommands = new ArrayList<UpdateEntity>();
                        for (Demo demo : updatedDemos) {
                            Demo updatedDemo = (Demo) SyncHelper.getInstance().cloneObject(demo);
                            updatedDemo.setManagerQualified(true);
                            updatedDemo.setManagerNQ(false);
                            updateCommands.add(new UpdateEntity(demo, updatedDemo));
                        }
                        br.setBatchUpdateCommands(updateCommands);
                        updateDemos(br);
                    } else {
                        startQprReportFragment(false);
                    }

                    btnLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.weekBtn:
                // Loads every week for the logged-in profile's company, ordered by week; the
                // handler opens the picker with the result.
                handler.startQuery(WeekDbSchema.Query.TOKEN_QUERY_ALL, null, WeekDbSchema.CONTENT_URI, WeekDbSchema.Query.PROJECTION,
                        WeekDbSchema.Columns.COMPANY_NUMBER.getName() + "=?", new String[]{VectorApplication.getInstance().getProfile().getCompanyNumber()},
                        WeekDbSchema.Columns.WEEK.getName());
                break;
            case R.id.btnCallToRep:
                // updateQpr runs its query on this thread, so both buttons are enabled again as
                // soon as it returns.
                btnCallToRep.setEnabled(false);
                btnApprove.setEnabled(false);
                if (qprFragment != null)
                    updateQpr(SET_HOLD);
                btnCallToRep.setEnabled(true);
                btnApprove.setEnabled(true);
                break;
            case R.id.btnApprove:
                // If demos were moved at the last Done, the QPR is paused instead. Otherwise
                // approval needs at least one qualified demo, and then it disables and hides the
                // action buttons.
                if (updatedDemos.size() > 0)
                    updateQpr(SET_PAUSE);
                else if (qprFragment.getQulifiedDemoSize() > 0) {
                    btnCallToRep.setEnabled(false);
                    btnApprove.setEnabled(false);
                    updateQpr(SET_APPROVED);
                    btnLayout.setVisibility(View.GONE);
                    btnEdit.setVisibility(View.GONE);
                    dividerEdit.setVisibility(View.GONE);
                }
                break;
            default:
                break;

        }
    }

    /**
     * Reads this profile's finalized, not-deleted QPR for the week on the calling thread, clones
     * it and sets flags by status. It then hands the old and new objects to startUpdateWithSync
     * with an id filter; when no row matches, nothing happens.
     */
    private void updateQpr(final int status) {
        Cursor c = getContentResolver().query(QprDbSchema.CONTENT_URI, QprDbSchema.Query.PROJECTION,
                QprDbSchema.Columns.PROFILE_ID.getName() + "=? AND " + QprDbSchema.Columns.WEEK.getName() + "=? AND " +
                        QprDbSchema.Columns.DELETED.getName() + "<>1 AND " + QprDbSchema.Columns.FINALIZED_AT.getName()
                        + " NOT NULL", new String[]{profileId, String.valueOf(week.getWeek())}, null);

        // Only the first matching row is changed.
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            final Qpr qpr = Qpr.fromCursor(c);
            Qpr newQpr = (Qpr) SyncHelper.getInstance().cloneObject(qpr);
            switch (status) {
                case SET_PAUSE:
                    newQpr.setPause(true);
                    newQpr.setCallOffice(false);
                    break;
                case SET_HOLD:
                    newQpr.setCallOffice(true);
                    newQpr.setPause(false);
                    break;
                case SET_APPROVED:
                    newQpr.setApprovedByProfileId(VectorApplication.getInstance().getProfile().getId());
                    // The approval time is the device clock in epoch milliseconds, stored as a
                    // string.
                    newQpr.setApprovedAt(String.valueOf(Calendar.getInstance().getTimeInMillis()));
                    newQpr.setCallOffice(false);
                    newQpr.setPause(false);
                    break;
                default:
                    break;
            }

            // When the update finishes with a non-zero token, a forced sync starts from the
            // application context.
            AsyncQueryHandler syncedAsyncQueryHandler = new AsyncQueryHandler(getContentResolver()) {
                @Override
                protected void onUpdateComplete(int token, Object cookie, int result) {
                    if (token != 0) {
                        SyncHelper.getInstance().startSyncForce(getApplicationContext());
                    }
                }
            };

            startUpdateWithSync(syncedAsyncQueryHandler, newQpr, qpr, status, QprDbSchema.CONTENT_URI, QprDbSchema.Columns.ID.getName() + "=?", new String[]{qpr.getId()});
        }
        // The cursor is closed whether or not a row matched.
        if (c != null)
            c.close();

    }


    /**
     * Sends the batch as one PUT tagged TAG_PUT_DEMO behind the progress dialog;
     * onNetworkOperation handles the reply.
     */
    private void updateDemos(BatchRequest br) {
        showProgressDialog();
        BaseOperation operation = new BaseOperation();
        operation.setUrl(WSUrl.BATCH_PROCESSING);
        operation.setTag(TAG_PUT_DEMO);
        operation.setMethod(BaseOperation.Method.PUT);
        operation.getEntities().add(br);
        sendNetworkOperation(operation);
    }

    /**
     * Edit mode shows Cancel/Done with dividers, hides Edit and the back arrow, disables the back
     * area and titles the bar by the report's tab. Otherwise it restores the profile name and back
     * navigation and shows Edit only while isCanEdit holds.
     */
    private void setUpActionBar() {
        if (isEditMode) {
            btnCancel.setVisibility(View.VISIBLE);
            btnDone.setVisibility(View.VISIBLE);
            btnEdit.setVisibility(View.GONE);
            divider.setVisibility(View.VISIBLE);
            dividerEdit.setVisibility(View.VISIBLE);
            btnBack.setVisibility(View.GONE);

            // qprFragment must exist here; on a tab other than qualified or NQ, the title keeps
            // its previous text.
            if (qprFragment.getCurrentTab() == QprReportFragment.TAB_QUALIFIED) {
                actionBarTitle.setText(getString(R.string.move_to_nq));
            } else if (qprFragment.getCurrentTab() == QprReportFragment.TAB_NQ) {
                actionBarTitle.setText(getString(R.string.move_to_qualified));
            }
            actionBarTitle.requestLayout();
            back.setEnabled(false);
        } else {
            btnCancel.setVisibility(View.GONE);
            btnDone.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            dividerEdit.setVisibility(View.GONE);
            if (isCanEdit)
                btnEdit.setVisibility(View.VISIBLE);
            btnBack.setVisibility(View.VISIBLE);
            actionBarTitle.setText(profileName);
            actionBarTitle.requestLayout();
            back.setEnabled(true);
        }
    }

    /**
     * Creates the dialog once and reuses it; a call while it is already showing does nothing, so
     * one hide dismisses it.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new CancelableProgressDialog(this, R.string.progress, false);
            progressDialog.setMessage(R.string.loading);

        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onStart() {
        // Network replies are listened for only between onStart and onStop.
        addNetworkOperationListener(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        removeNetworkOperationListener(this);
        super.onStop();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader loader = null;
        switch (id) {
            case QprDbSchema.QueryBasePay.TOKEN_QUERY: {
                loader = new CursorLoader(this, QprDbSchema.BASE_PAY_DEMO_URI, QprDbSchema.QueryBasePay.PROJECTION,
                        Table.QPR + "." + QprDbSchema.Columns.WEEK.getName() + "=? AND " + Table.QPR.getName() + "." + QprDbSchema.Columns.PROFILE_ID.getName() + "=?",
                        new String[]{String.valueOf(week.getWeek()), profileId}, null);
                break;
            }
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (loader.getId() == QprDbSchema.QueryBasePay.TOKEN_QUERY) {
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                int approvedCount = 0;
                do {
                    // column 4 holds the approving profile id
                    if (!TextUtils.isEmpty(cursor.getString(4)))
                        approvedCount++;
                } while (cursor.moveToNext());

                if (approvedCount != 0) {
                    if (approvedCount == cursor.getCount()) {
                        isCanEdit = false;
                        hideButtons();
                    }
                }
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onWeekSet(Week weekSelected) {
        week = weekSelected;
        getNewReportsCount();
    }


    /**
     * Counts this profile's finalized, unapproved QPRs for the new week. The default filter also
     * requires base pay owed above zero, and the repInfo referral drops that condition. Both
     * filters bind the profile id first and the week second.
     */
    private void getNewReportsCount() {
        String query = QprDbSchema.Columns.APPROVED_BY_PROFILE_ID + " IS NULL and " + QprDbSchema.Columns.FINALIZED_AT + "  IS NOT NULL and " + QprDbSchema.Columns.BASE_PAY_OWED + " > 0 and " + QprDbSchema.Columns.PROFILE_ID + "= ? AND " + QprDbSchema.Columns.WEEK + " = ?";
        String values[] = new String[]{profileId, week.getWeek().toString()};

        if (referral != null && referral.equalsIgnoreCase("repInfo")) {
            query = QprDbSchema.Columns.APPROVED_BY_PROFILE_ID + " IS NULL and " + QprDbSchema.Columns.FINALIZED_AT + "  IS NOT NULL and " + QprDbSchema.Columns.PROFILE_ID + "= ? AND " + QprDbSchema.Columns.WEEK + " = ?";
        }

        // Token 350 routes the result to the matching case in BasePayIndividualRepHandler.
        handler.startQuery(350, null, QprDbSchema.CONTENT_URI, new String[]{"count(*)"},
                query, values, null);
    }

    /**
     * Inner class, so query results can read the activity's week, profile and referral fields;
     * each case closes its own cursor.
     */
    class BasePayIndividualRepHandler extends AsyncQueryHandler {

        public BasePayIndividualRepHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            switch (token) {
                case WeekDbSchema.Query.TOKEN_QUERY_ALL:
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        ArrayList<Week> weeks = new ArrayList<Week>();
                        do {
                            weeks.add(Week.fromCursor(cursor));
                        } while (cursor.moveToNext());

                        // The picker opens on the current week and year, with this activity as its
                        // listener.
                        new PickerWeekDialog(BasePayIndividualRepActivity.this, BasePayIndividualRepActivity.this, weeks, week.getWeek(), week.getYear());
                    }
                    if (cursor != null)
                        cursor.close();
                    break;
                case 350:
                    if (cursor != null) {
                        cursor.moveToFirst();
                        // The count is the only column of the first row.
                        int reportsCount = cursor.getInt(0);
                        Intent intent = new Intent(BasePayIndividualRepActivity.this, BasePayIndividualRepActivity.class);
                        intent.putExtra(BasePayIndividualRepActivity.KEY_PROFILE_ID, profileId);
                        intent.putExtra(BasePayIndividualRepActivity.KEY_PROFILE_NAME, profileName);
                        intent.putExtra(BasePayIndividualRepActivity.KEY_WEEK, week);
                        intent.putExtra(BasePayIndividualRepActivity.KEY_REFERRAL, referral);

                        // A count of zero relaunches with KEY_IS_FINALIZED false, so the new
                        // screen starts locked; a week with, say, two such reports relaunches
                        // editable.
                        if (reportsCount == 0) {
                            intent.putExtra(BasePayIndividualRepActivity.KEY_IS_FINALIZED, false);
                        } else {
                            intent.putExtra(BasePayIndividualRepActivity.KEY_IS_FINALIZED, true);
                        }
                        // The new instance replaces this one, which finishes before the cursor is
                        // closed.
                        startActivity(intent);
                        finish();
                        cursor.close();
                    }
                    break;
            }
        }
    }
}
