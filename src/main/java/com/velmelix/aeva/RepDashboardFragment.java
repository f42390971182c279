/*
 * Fills the dashboard with a chain of two queries on one AsyncQueryHandler. update looks up the
 * current week for the user's company, and the week callback then asks for that user's WEEK report
 * for that week, whose figures setReport writes into the value views. update runs on every resume
 * and each time the fragment is shown again, and it reads the profile afresh each time. The
 * buttons map to sliding-menu ids and open the matching rep screen through MainActivity.
 */
package com.velmelix.aeva;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velmelix.db.CollatedActivityReportDbSchema;
import com.velmelix.db.WeekDbSchema;
import com.velmelix.db.entity.CollatedActivityReport;
import com.velmelix.db.entity.Profile;
import com.velmelix.db.entity.Week;
import com.velmelix.slidingmenu.SlidingMenuFragment;

import java.util.Locale;

/**
 * Home of reps, trainees and assistants: the user's own figures for the current week (from the
 * WEEK CollatedActivityReport) and links to the main rep screens.
 */
public class RepDashboardFragment extends Fragment implements View.OnClickListener, IUpdatable {

    /**
     * The tokens tell the single callback which step of the chain a result belongs to.
     */
    private static final int WEEK_TOKEN = 1;
    private static final int REPORT_TOKEN = 2;

    private View view;
    private DashboardHandler handler;
    /**
     * Set by update and read again in the week callback to build the report query.
     */
    private Profile profile;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_rep_dashboard, container, false);
        handler = new DashboardHandler(getActivity().getContentResolver());
        int[] buttons = {R.id.btnSlidingMenu, R.id.btnCallList, R.id.btnDemoList, R.id.btnPlanWeek, R.id.btnWeekReport};
        for (int id : buttons) {
            view.findViewById(id).setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes each time the screen returns, since the figures may have changed in the
        // meantime.
        update();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Hiding and showing a fragment does not call onResume, so the refresh also runs here.
            update();
        }
    }

    /**
     * Reloads the current week, then the user's report for it.
     */
    @Override
    public void update() {
        profile = VectorApplication.getInstance().getProfile();
        // The handler is null before onCreateView, and with no profile loaded there is nothing to
        // query.
        if (handler == null || profile == null) {
            return;
        }
        handler.startQuery(WEEK_TOKEN, null, WeekDbSchema.CONTENT_URI, WeekDbSchema.Query.PROJECTION,
                WeekDbSchema.Columns.COMPANY_NUMBER + "=? and " + WeekDbSchema.Columns.CURRENT_WEEK + "=1",
                new String[] {profile.getCompanyNumber()}, null);
    }

    private void setReport(CollatedActivityReport report) {
        setValue(R.id.dashboardCalls, String.valueOf(report.getCalls()));
        setValue(R.id.dashboardReached, String.valueOf(report.getReached()));
        setValue(R.id.dashboardScheduled, String.valueOf(report.getDemosScheduled()));
        setValue(R.id.dashboardDemosCompleted, String.valueOf(report.getDemosCompleted()));
        setValue(R.id.dashboardSales, String.valueOf(report.getSales()));
        // CPO in dollars with grouping: 3500 reads "$3,500".
        setValue(R.id.dashboardCpo, String.format(Locale.US, "$%,d", report.getCpoReported()));
    }

    private void setValue(int id, String value) {
        ((TextView) view.findViewById(id)).setText(value);
    }

    @Override
    public void onClick(View v) {
        // Stays 0 for an unlisted id. The sliding-menu case returns before any screen is opened.
        int menuId = 0;
        switch (v.getId()) {
            case R.id.btnSlidingMenu:
                ((BaseActivity) getActivity()).toggle();
                return;
            case R.id.btnCallList:
                menuId = R.id.menu_item_call_list;
                break;
            case R.id.btnDemoList:
                menuId = R.id.menu_item_demo_list;
                break;
            case R.id.btnPlanWeek:
                menuId = R.id.menu_item_plan_week;
                break;
            case R.id.btnWeekReport:
                menuId = R.id.menu_item_week_report;
                break;
        }
        // startFragment ignores a screen that is not mapped yet (null).
        ((MainActivity) getActivity()).startFragment(
                SlidingMenuFragment.getFragmentByMenuId(menuId, Profile.Role.ROLE_REP.toString()));
    }

    class DashboardHandler extends AsyncQueryHandler {

        DashboardHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            if (cursor == null) {
                return;
            }
            // isAdded guards getString and the views, since a result may arrive after the fragment
            // is detached. When no current week is found, no report query is made.
            if (token == WEEK_TOKEN && cursor.moveToFirst() && isAdded()) {
                Week week = Week.fromCursor(cursor);
                // The label uses getWeekNumber, while the report filter below uses getWeek.
                setValue(R.id.dashboardWeek, getString(R.string.dashboard_week, week.getWeekNumber()));
                // LIMIT is appended to the sort order, so when several reports match only the
                // newest row, the one with the highest _ID, comes back.
                startQuery(REPORT_TOKEN, null, CollatedActivityReportDbSchema.CONTENT_URI,
                        CollatedActivityReportDbSchema.Query.PROJECTION,
                        CollatedActivityReportDbSchema.Columns.PROFILE_ID + "=? and "
                                + CollatedActivityReportDbSchema.Columns.REPORT_TYPE + "=? and "
                                + CollatedActivityReportDbSchema.Columns.WEEK + "=?",
                        new String[] {profile.getProfileId(), CollatedActivityReport.ReportType.WEEK.toString(),
                                String.valueOf(week.getWeek())},
                        CollatedActivityReportDbSchema.Columns._ID + " DESC LIMIT 1");
            } else if (token == REPORT_TOKEN && isAdded()) {
                // No report row for the week yet shows zeros.
                cursor.moveToFirst();
                setReport(CollatedActivityReport.fromCursor(cursor, false));
            }
            // Closed after either branch, and also when neither branch applies.
            cursor.close();
        }
    }
}
