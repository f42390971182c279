/*
 * Shows the base pay of every row for one week. It loads a week row from the local database, then
 * the base pay rows for that week, then sends one network request per row for its demos.
 * BasePayHandler chains these by token: QUERY_WEEK_DETAIL fills the week header and starts
 * QUERY_SUM_BASEPAY, which sums the pay, keeps the cursor in cursorQpr and sends a TAG_DEMO
 * operation for each row. onNetworkOperation counts the successful demo replies and builds the
 * list adapter only when that count equals the row count. The week button starts a
 * QUERY_WEEK_PICKER query whose rows feed PickerWeekDialog, and onWeekSet restarts the chain for
 * the week that was picked.
 */
package com.velmelix.aeva;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.velmelix.adapter.BasePayAdapter;
import com.velmelix.db.QprDbSchema;
import com.velmelix.db.Table;
import com.velmelix.db.WeekDbSchema;
import com.velmelix.db.entity.Profile;
import com.velmelix.db.entity.Week;
import com.velmelix.dialog.CancelableProgressDialog;
import com.velmelix.dialog.PickerWeekDialog;
import com.velmelix.dialog.SetWeekButtonPressListener;
import com.velmelix.net.BaseOperation;
import com.velmelix.net.NetworkOperationListenerInterface;
import com.velmelix.net.WSUrl;
import com.velmelix.utils.L;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class BasePayFragment extends Fragment implements View.OnClickListener,
        SetWeekButtonPressListener, AdapterView.OnItemClickListener, IUpdatable,
        NetworkOperationListenerInterface {

    /**
     * Tag on the per-row demo requests; onNetworkOperation counts only successful replies that
     * carry it.
     */
    public static final String TAG_DEMO = "tag_demos";

    /**
     * The shown week; while it is null, update and onResume request the current week instead.
     */
    private Week week;

    private TextView txtWeekDuration;

    private TextView weekNumber;

    private ListView basePayList;

    private TextView txtBasePaySum;

    private BasePayHandler handler;

    private BasePayAdapter mAdapter;

    /**
     * Base pay rows of the shown week. They become the adapter's cursor once all demos have
     * loaded, so they are closed only when no adapter is using them.
     */
    private Cursor cursorQpr;

    /**
     * Successful demo replies since the last base pay query, which resets it to 0. For example, 4
     * rows need 4 replies with status 200 before the list is shown.
     */
    private int totalOfQprDemoLoaded;

    private CancelableProgressDialog progressDialog;

    /**
     * Set in onAttach and used to send operations and to unregister in onDetach; it stays null if
     * the host is not a BaseActivity.
     */
    private BaseActivity activity;

    /**
     * Formats the week's start and end with the pattern EEEE, MM/dd/yyyy in the US locale;
     * getWeekDate also uses its calendar.
     */
    private SimpleDateFormat formatter = VectorApplication.getInstance()
            .getDateFormatInOfficeTime("EEEE, MM/dd/yyyy", Locale.US);

    /**
     * When the fragment is shown again, it reloads the week as onResume does, because showing and
     * hiding do not trigger onResume.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            update();
            super.onResume();
        }
        super.onHiddenChanged(hidden);
    }

    /**
     * Builds the query handler from the activity's content resolver and registers as a network
     * listener. If the host is not a BaseActivity the cast fails, only a log line is written, and
     * activity stays null.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        handler = new BasePayHandler(activity.getContentResolver());
        try {
            this.activity = (BaseActivity) getActivity();
            this.activity.addNetworkOperationListener(this);
        } catch (ClassCastException e) {
            L.e("BasePayFragment", "Parent activity need to extend BaseActivity");
        }
    }

    /**
     * Unregisters from the activity, so a detached fragment receives no more operation results.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        activity.removeNetworkOperationListener(this);
    }

    /**
     * Reloads the shown week, or the current week (requested as 0) if none is known yet.
     */
    @Override
    public void update() {
        if (week != null) {
            requestWeek(week.getWeek());
        } else {
            requestWeek(0);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_base_pay, null);
        view.findViewById(R.id.slidingMenuBtn).setOnClickListener(this);
        view.findViewById(R.id.weekBtn).setOnClickListener(this);

        weekNumber = (TextView) view.findViewById(R.id.weekNumber);
        txtWeekDuration = (TextView) view.findViewById(R.id.txtWeekDate);
        txtBasePaySum = (TextView) view.findViewById(R.id.txtTotalBasePay);

        basePayList = (ListView) view.findViewById(R.id.basePayList);
        basePayList.setOnItemClickListener(this);

        return view;
    }

    /**
     * Fills the header at once from the picked week, then reloads its detail, which fills the
     * header again and starts the base pay query.
     */
    @Override
    public void onWeekSet(Week w) {
        week = w;
        weekNumber.setText(String.valueOf(week.getWeekNumber()));
        txtWeekDuration.setText(getWeekDate());
        requestWeek(week.getWeek());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.weekBtn:
                // Loads every week of the profile's company, ordered by week, for the picker; the
                // profile must be loaded at this point.
                handler.startQuery(QUERY_WEEK_PICKER,
                        null,
                        WeekDbSchema.CONTENT_URI,
                        WeekDbSchema.Query.PROJECTION,
                        WeekDbSchema.Columns.COMPANY_NUMBER.getName() + "=?",
                        new String[] {
                            VectorApplication.getInstance().getProfile().getCompanyNumber()
                        },
                        WeekDbSchema.Columns.WEEK.getName());
                break;
            case R.id.slidingMenuBtn:
                ((BaseActivity) getActivity()).toggle();
                break;
            default:
                break;
        }
    }

    /**
     * Week 0 means the current week and selects the company's row with CURRENT_WEEK=1; any other
     * value selects that week. For example, requestWeek(12) binds the company number and "12" to
     * the two placeholders. The result arrives under QUERY_WEEK_DETAIL.
     */
    private void requestWeek(int week) {
        Profile profile = VectorApplication.getInstance().getProfile();
        if (week == 0) {
            // request for current week
            handler.startQuery(QUERY_WEEK_DETAIL,
                    null, WeekDbSchema.CONTENT_URI,
                    WeekDbSchema.Query.PROJECTION,
                    WeekDbSchema.Columns.COMPANY_NUMBER + "=? AND "
                            + WeekDbSchema.Columns.CURRENT_WEEK + "=1",
                    new String[] {
                        profile.getCompanyNumber()
                    },
                    null);
        } else {
            handler.startQuery(QUERY_WEEK_DETAIL,
                    null, WeekDbSchema.CONTENT_URI,
                    WeekDbSchema.Query.PROJECTION,
                    WeekDbSchema.Columns.COMPANY_NUMBER + "=? AND "
                            + WeekDbSchema.Columns.WEEK + "=?",
                    new String[] {
                            profile.getCompanyNumber(), String.valueOf(week)
                    },
                    null);
        }
    }

    /**
     * Builds "START - END" in upper case from the week's start and end, which are stored as
     * millisecond strings. Returns an empty string if either is null; Long.valueOf throws if a
     * value is not a number.
     */
    private String getWeekDate() {
        StringBuilder result = new StringBuilder();
        if (week.getStartWeekDate() != null && week.getEndWeekDate() != null) {
            Calendar c = formatter.getCalendar();

            long startDate = Long.valueOf(week.getStartWeekDate());
            long endDate = Long.valueOf(week.getEndWeekDate());

            c.setTimeInMillis(startDate);
            result.append(formatter.format(c.getTimeInMillis()));
            result.append(" - ");
            c.setTimeInMillis(endDate);
            result.append(formatter.format(c.getTimeInMillis()));
        }

        return result.toString().toUpperCase(Locale.US);

    }

    /**
     * Takes the row's profile from the ViewHolder stored in the view tag and opens the rep detail
     * screen with the shown week and is_finalized set to true.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BasePayAdapter.ViewHolder item = (BasePayAdapter.ViewHolder) view.getTag();

        Intent intent = new Intent(getActivity(), BasePayIndividualRepActivity.class);
        intent.putExtra("profile_id", item.getProfileId());
        intent.putExtra("profile_name", item.getProfileName());
        intent.putExtra("week", week);
        intent.putExtra("is_finalized", true);
        startActivity(intent);
    }

    /**
     * The tokens tell onQueryComplete which query a cursor belongs to.
     */
    private static final int QUERY_WEEK_PICKER = 141;

    private static final int QUERY_WEEK_DETAIL = 140;

    private static final int QUERY_SUM_BASEPAY = 354;

    class BasePayHandler extends AsyncQueryHandler {

        public BasePayHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            switch (token) {
                case QUERY_WEEK_PICKER:
                    // Turns all rows into Week objects and opens the picker; an empty result opens
                    // nothing.
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        ArrayList<Week> weeks = new ArrayList<Week>();
                        do {
                            weeks.add(Week.fromCursor(cursor));
                        } while (cursor.moveToNext());
                        new PickerWeekDialog(getActivity(), BasePayFragment.this, weeks);
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    break;
                case QUERY_WEEK_DETAIL:
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();

                        // Storing the loaded week here means later reloads ask for this week by
                        // number.
                        week = Week.fromCursor(cursor);

                        weekNumber.setText(String.valueOf(week.getWeekNumber()));
                        txtWeekDuration.setText(getWeekDate());

                        // Query the base pay rows of the week
                        handler.startQuery(QUERY_SUM_BASEPAY,
                                null,
                                QprDbSchema.BASE_PAY_URI,
                                QprDbSchema.QueryBasePay.PROJECTION,
                                Table.QPR + "." + QprDbSchema.Columns.WEEK.getName()
                                        + "=? ",
                                new String[] {
                                        String.valueOf(week.getWeek())
                                }, null);
                    }
                    // The cursor is closed in both branches because only the Week object is kept.
                    if (cursor != null) {
                        cursor.close();
                    }

                    break;
                case QUERY_SUM_BASEPAY:
                    if (cursor != null && cursor.getCount() > 0) {

                        // Earlier rows are closed only when no adapter is showing them; a cursor
                        // held by the adapter is closed later, when onNetworkOperation swaps
                        // adapters.
                        if (cursorQpr != null && (mAdapter == null || mAdapter.getCursor() != cursorQpr)) {
                            cursorQpr.close();
                        }
                        cursorQpr = cursor;
                        totalOfQprDemoLoaded = 0;

                        cursorQpr.moveToFirst();

                        // Any network reply hides this dialog, so it stays up only until the first
                        // reply arrives.
                        showProgressDialog();

                        double bpSum = 0.0d;
                        do {
                            // Column 5 of the base pay projection is summed, and column 9 is
                            // passed together with the week number to build the demo request URL.
                            bpSum += cursorQpr.getDouble(5);

                            BaseOperation operation = new BaseOperation();
                            operation.setUrl(WSUrl.GET_DEMO_FOR_WEEK,
                                    cursorQpr.getString(9), String.valueOf(week.getWeek()));
                            operation.setTag(TAG_DEMO);
                            operation.setMethod(BaseOperation.Method.GET);
                            // One request is sent per row; with 3 rows, the list appears after the
                            // third successful reply.
                            activity.sendNetworkOperation(operation);

                        } while (cursorQpr.moveToNext());

                        // Formats with thousands separators and one decimal place; for example, a
                        // sum of 1234.56 shows as $1,234.6.
                        txtBasePaySum.setText(String.format(Locale.US, "$%,.1f", bpSum));

                        // Rewinds the cursor so the adapter built later starts at the first row.
                        cursorQpr.moveToFirst();

                    } else {
                        // An empty result clears the list and shows $0, closing the old rows
                        // unless the adapter still holds them.
                        if (cursorQpr != null && (mAdapter == null || mAdapter.getCursor() != cursorQpr)) {
                            cursorQpr.close();
                        }
                        cursorQpr = null;
                        if (mAdapter != null)
                        {
                            mAdapter.changeCursor(null);
                        }
                      
                        txtBasePaySum.setText("$0");
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    break;
            }

            super.onQueryComplete(token, cookie, cursor);
        }

    }

    /**
     * Reloads the shown week, or the current week when none is known, each time the fragment
     * resumes.
     */
    @Override
    public void onResume() {
        if (week != null) {
            requestWeek(week.getWeek());
        } else {
            requestWeek(0);
        }

        super.onResume();
    }

    /**
     * Called for every non-sync operation the activity passes on, including ones this fragment did
     * not send, and hides the progress dialog each time. Only TAG_DEMO replies with status 200 are
     * counted; when the count reaches the row count, a new adapter is built on cursorQpr and the
     * previous adapter's cursor is closed if it differs. If a demo request fails, the count does
     * not reach the row count for that load, and the list stays as it was.
     */
    @Override
    public void onNetworkOperation(BaseOperation operation) {
        hideProgressDialog();
        if (operation != null && operation.getResponseStatusCode() == 200) {
            if (TAG_DEMO.equals(operation.getTag())) {
                totalOfQprDemoLoaded++;
                if (cursorQpr != null && totalOfQprDemoLoaded == cursorQpr.getCount()) {
                    // all demos for QPR of week has been loaded
                    Cursor oldCursor = mAdapter != null ? mAdapter.getCursor() : null;
                    mAdapter = new BasePayAdapter(getActivity(), cursorQpr, false, week);
                    basePayList.setAdapter(mAdapter);
                    if (oldCursor != null && oldCursor != cursorQpr) {
                        oldCursor.close();
                    }

                }
            }
        }
    }

    /**
     * Creates the dialog once and reuses it; it is not shown again if it is already visible.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new CancelableProgressDialog(getActivity(), R.string.progress, false);
            progressDialog.setMessage(R.string.loading);
        }

        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Does nothing if the dialog was never created or is already hidden.
     */
    private void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

}
