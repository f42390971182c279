/*
 * Shows an office's collated activity statistics for one report period (day, week, month or
 * campaign, taken from the fragment arguments) as formatted values in two sections of labelled
 * views. Loading runs as a chain of cursor loaders: updateData restarts the current-week query,
 * and that result fixes the week used to filter reports. Month and campaign types then load the
 * office's week report first, and the period report query ends in setData. The fields week,
 * weekReport, report and profile carry data between these steps, so each loader depends on the
 * ones before it. A local broadcast and onResume both restart the chain, and a star-rating range
 * from the arguments can narrow many totals to chosen rating bands.
 */
package com.velmelix.aeva;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.database.DatabaseUtilsCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velmelix.db.CollatedActivityReportDbSchema;
import com.velmelix.db.WeekDbSchema;
import com.velmelix.db.entity.CollatedActivityReport;
import com.velmelix.db.entity.Office;
import com.velmelix.db.entity.Profile;
import com.velmelix.db.entity.Week;
import com.velmelix.utils.UIUtils;
import com.velmelix.view.CustomContentItemView;

import java.util.Calendar;
import java.util.Locale;

public class ManagerDashboardStatsFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>
{

    /**
     * Loader ids; onLoadFinished switches on them to decide which step of the loading chain has
     * finished and what to start next.
     */
    private static final int CURRENT_WEEK = 0;
    private static final int ACTIVITY_REPORT = 1;
    private static final int ACTIVITY_REPORT_WEEK_FOR_CAMPAIN = 2;

    public static final String MAX = "max";
    public static final String FILTERED = "filtered";

    /**
     * Argument key holding the ReportType name; onCreate falls back to DAY when it is missing.
     */
    public static final String KEY_REPORT_TYPE = "report_type";
    /**
     * Local broadcast action that UpdateDataReceiver listens for while the fragment is resumed.
     */
    public static final String BROADCAST_ACTION_UPDATE_DATA = "update_data";

    /**
     * ReportType name, compared as a string in the query builder and in setData; it picks the
     * period filter and the CPO rules.
     */
    private String type;

    private CustomContentItemView cpoReport;
    private CustomContentItemView rolo;
    private CustomContentItemView percentRolod;
    private CustomContentItemView demosDone;
    private CustomContentItemView sales;
    private CustomContentItemView leads;
    private CustomContentItemView closingPercent;
    private CustomContentItemView averageOrder;
    private CustomContentItemView leadsPerDemo;

    // 2nd section
    private CustomContentItemView calls;
    private CustomContentItemView reached;
    private CustomContentItemView scheduled;
    private CustomContentItemView schedulePercent;
    private CustomContentItemView callsToDemoRatio;
    private CustomContentItemView cpoPerScheduledDemo;

    /**
     * Current week row from the first loader; its week, month, year and campaign numbers
     * parameterise the report queries, so it must be loaded before ACTIVITY_REPORT or
     * ACTIVITY_REPORT_WEEK_FOR_CAMPAIN is created.
     */
    private Week week;
    /**
     * Office-wide WEEK report for the current week, loaded only for month and campaign types;
     * setData adds its reported CPO to the office's earlier-weeks difference.
     */
    private CollatedActivityReport weekReport;
    /**
     * Office-wide report for the selected period that setData renders.
     */
    private CollatedActivityReport report;

    /**
     * Refreshed in updateData; supplies the company number and office id to the queries and the
     * CPO-processing flag to setData.
     */
    private Profile profile;

    /**
     * Rating bounds read from the arguments in setMinAndMaxRating; the star flags record which
     * one-to-five star bands fall in that range.
     */
    private int minRating = 0, maxRating = 5;
    private boolean filtering1star, filtering2star, filtering3star,
            filtering4star, filtering5star;
    /**
     * Chooses between per-star sums and the report's own totals in setData.
     */
    private boolean isFiltered = false;

    UpdateDataReceiver receiver;

    //*********************************************************************************
    // Fragment lifecycle
    //*********************************************************************************
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View base = inflater.inflate(R.layout.fragment_manager_dashboard_stats, null);
        //First Section
        cpoReport = (CustomContentItemView) base.findViewById(R.id.cpoReport);
        rolo = (CustomContentItemView) base.findViewById(R.id.rolo);
        percentRolod = (CustomContentItemView) base.findViewById(R.id.percentRolod);
        demosDone = (CustomContentItemView) base.findViewById(R.id.demosDone);
        sales = (CustomContentItemView) base.findViewById(R.id.sales);
        leads = (CustomContentItemView) base.findViewById(R.id.leads);
        closingPercent = (CustomContentItemView) base.findViewById(R.id.closingPercent);
        averageOrder = (CustomContentItemView) base.findViewById(R.id.averageOrder);
        leadsPerDemo = (CustomContentItemView) base.findViewById(R.id.leadsPerDemo);
       
        // 2nd section
        calls = (CustomContentItemView) base.findViewById(R.id.calls);
        reached = (CustomContentItemView) base.findViewById(R.id.reached);
        scheduled = (CustomContentItemView) base.findViewById(R.id.scheduled);
        schedulePercent = (CustomContentItemView) base.findViewById(R.id.schedulePercent);
        callsToDemoRatio = (CustomContentItemView) base.findViewById(R.id.callsToDemoRatio);
        cpoPerScheduledDemo = (CustomContentItemView) base.findViewById(R.id.cpoPerScheduledDemo);

        return base;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // getArguments must be set before the fragment is created, otherwise this dereference
        // fails.
        type = getArguments().getString(KEY_REPORT_TYPE);
        if (type == null)
            type = CollatedActivityReport.ReportType.DAY.toString();
        // Created once here, then registered in onResume and unregistered in onPause.
        receiver = new UpdateDataReceiver();
    }

    //*********************************************************************************
    // Update
    //*********************************************************************************
    public void updateData()
    {
        // A broadcast can arrive after the fragment is detached; getLoaderManager and the queries
        // need an attached activity, so the chain is only started while added.
        if (isAdded())
        {

            // The profile is read before the loader starts because onCreateLoader uses its company
            // number and office id.
            profile = VectorApplication.getInstance().getProfile();
            VectorApplication.getInstance().updateOffice();
            // restartLoader discards any previous current-week load, so the whole chain runs again
            // with fresh data.
            getLoaderManager().restartLoader(CURRENT_WEEK, null, this);
        }
    }

    /**
     * Fills every view from report, plus weekReport and the application's office for CPO values;
     * it is only called from onLoadFinished once report is non-null, and for month and campaign
     * types weekReport has been loaded by then.
     */
    private void setData()
    {
        // Star filters are recomputed on each render from the fragment arguments.
        setMinAndMaxRating();
        int cpoReportValue = 0;
       // CPO
        int tabbedCpo = 0;
        Office office = VectorApplication.getInstance().getOffice();
        if (office != null)
        {
         
                // For campaign and month, the office total for the period minus its week total
                // gives the CPO from earlier weeks; the current week's share is then taken from
                // weekReport instead.
                if (CollatedActivityReport.ReportType.CAMPAIGN.toString().equals(type))
                {
                    tabbedCpo = office.getCpoCampaign() - office.getCpoWeek();
                    
                }

                if (CollatedActivityReport.ReportType.MONTH.toString().equals(type))
                {
                    tabbedCpo = office.getCpoMonth() - office.getCpoWeek();
                }

            
        }
   // CPO report+Pending Cpo


        if (CollatedActivityReport.ReportType.CAMPAIGN.toString().equals(type) || CollatedActivityReport.ReportType.MONTH.toString().equals(type))
        {
            // Example: campaign CPO 10,000, week CPO 2,000 and a week report with 1,500 reported
            // gives 8,000 + 1,500 = 9,500. Without an office only the week report's figure is
            // used.
            cpoReportValue = tabbedCpo + weekReport.getCpoReported();

        }
        else
        {
            // Day and week types show the period report's own reported CPO.
            cpoReportValue = report.getCpoReported();
            
        
        }   
        
        // Locale.US keeps the dollar sign and comma grouping fixed, e.g. 9500 becomes $9,500.
        cpoReport.setValue(String.format(Locale.US, "$%,d", cpoReportValue));
        
        // ROLOd
        rolo.setValue(String.format(Locale.US, "$%,d", report.getCpoSubmitted()));


        // Percent ROLOd
        if (CollatedActivityReport.ReportType.DAY.toString().equals(type))
        {
            // percent is empty on day report
            percentRolod.setValue("\u2014");
        }
        else
        {
            int officeCPO = 0;
            // weekReport is only loaded for month and campaign types, so the null check falls back
            // to 0.
            int cpoSubmitedFromWeekReport = weekReport != null ? weekReport.getCpoSubmitted() : 0;

            // While the profile is waiting for CPO processing, the denominator comes from report
            // values instead of the office's stored totals; for any type not matched below
            // officeCPO stays 0.
            if(profile.getIsWaitingCpoProcessing())
            {
                if(CollatedActivityReport.ReportType.WEEK.toString().equals(type))
                {
                    officeCPO = cpoSubmitedFromWeekReport;
                }
                else if (CollatedActivityReport.ReportType.MONTH.toString().equals(type) || CollatedActivityReport.ReportType.CAMPAIGN.toString().equals(type))
                {
                    officeCPO = cpoSubmitedFromWeekReport + cpoReportValue;
                }

            }
            else if (office != null)
            {if(CollatedActivityReport.ReportType.WEEK.toString().equals(type))
            {
                officeCPO = office.getCpoWeek();

            }
               else if (CollatedActivityReport.ReportType.MONTH.toString().equals(type))
            {
                officeCPO = office.getCpoMonth();

            }
               else if (CollatedActivityReport.ReportType.CAMPAIGN.toString().equals(type))
               {
                   officeCPO = office.getCpoCampaign();
               }
            }
            int cpoReported = report.getCpoReported();

            // Both values must be positive, which also keeps the division away from zero. Example:
            // 2,500 reported against an office CPO of 10,000 gives 250,000 / 10,000 = 25.
            float rolodPercentage = (cpoReported > 0 && officeCPO > 0) ? UIUtils.divWithRoundUp(cpoReported * 100, officeCPO) : 0;

            // A positive result is truncated to a whole number before the percent sign; otherwise
            // the text is 0%.
            String percentRolodText = (rolodPercentage > 0 ? ((int) rolodPercentage) : "0") + "%";

            this.percentRolod.setValue(percentRolodText);

        }

        //First Section
        double averageOrderVal = 0;
        // When a rating range is set, totals are rebuilt by summing the per-star columns of each
        // selected band, e.g. a 2 to 4 range adds the 2, 3 and 4 star values.
        if (isFiltered)
        {
            // These locals shadow the view fields of the same names, which is why the views below
            // are reached through this.
            int allDemosDone = 0;
            int sales = 0;
            int leads = 0;
            int calls = 0;
            int reached = 0;
            int scheduled = 0;
            int cpoReport = 0;


            if (filtering1star)
            {
                allDemosDone = allDemosDone + report.getDemosCompleted1star();
                sales = sales + report.getSales1star();
                leads = leads + report.getLeads1star();
                calls = calls + report.getCalls1star();
                reached = reached + report.getReached1star();
                scheduled = scheduled + report.getScheduled1star();
                cpoReport = cpoReport  + report.getCpoReported1star();

            }
            if (filtering2star)
            {
                allDemosDone = allDemosDone + report.getDemosCompleted2star();
                sales = sales + report.getSales2star();
                leads = leads + report.getLeads2star();
                calls = calls + report.getCalls2star();
                reached = reached + report.getReached2star();
                scheduled = scheduled + report.getScheduled2star();
                cpoReport = cpoReport + report.getCpoReported2star();
                

            }
            if (filtering3star)
            {
                allDemosDone = allDemosDone + report.getDemosCompleted3star();
                sales = sales + report.getSales3star();
                leads = leads + report.getLeads3star();
                calls = calls + report.getCalls3star();
                reached = reached + report.getReached3star();
                scheduled = scheduled + report.getScheduled3star();
                cpoReport = cpoReport + report.getCpoReported3star();


            }
            if (filtering4star)
            {
                allDemosDone = allDemosDone + report.getDemosCompleted4star();
                sales = sales + report.getSales4star();
                leads = leads + report.getLeads4star();
                calls = calls + report.getCalls4star();
                reached = reached + report.getReached4star();
                scheduled = scheduled + report.getScheduled4star();
                cpoReport = cpoReport + report.getCpoReported4star();


            }
            if (filtering5star)
            {
                allDemosDone = allDemosDone + report.getDemosCompleted5star();
                sales = sales + report.getSales5star();
                leads = leads + report.getLeads5star();
                calls = calls + report.getCalls5star();
                reached = reached + report.getReached5star();
                scheduled = scheduled + report.getScheduled5star();
                cpoReport = cpoReport + report.getCpoReported5star();
            }

            //First Section
            demosDone.setValue(String.format(Locale.US, "%,d", allDemosDone));
            this.sales.setValue(String.format(Locale.US, "%,d", sales));
            this.leads.setValue(String.format(Locale.US, "%,d", leads));

            // 2nd section
            this.calls.setValue(String.valueOf(calls));
            this.reached.setValue(String.valueOf(reached));
            this.scheduled.setValue(String.valueOf(scheduled));
            
            // First section
            double closingPercentVal = UIUtils.divWithRoundUp(sales*100, allDemosDone,2);
            // Closing percent is sales times 100 over demos, passed to divWithRoundUp with 2 as
            // its last argument and shown with one decimal, e.g. 3 sales from 12 demos gives
            // 25.0%.
            closingPercent.setValue(String.format(Locale.US, "%.1f", closingPercentVal) + "%");
            
            // First Section
            averageOrderVal =  UIUtils.divWithRoundUp(cpoReport, sales);
            // Average order is the CPO reported for the selected bands divided by their sales,
            // truncated to whole dollars for display.
            averageOrder.setValue(String.format(Locale.US, "$%,d", (int) averageOrderVal));

            // First Section
            leadsPerDemo.setValue(String.format("%,d", (int) UIUtils.divWithRoundUp(leads, allDemosDone)));
            
            //2nd Section
            double schedulePercentVal =  UIUtils.divWithRoundUp(scheduled*100, reached, 2);
            schedulePercent.setValue(String.format(Locale.US, "%.1f", schedulePercentVal) + "%");

            //2nd Section
            if ((calls == 0) || (scheduled == 0))
            {
                // With a zero on either side the raw counts are shown, e.g. 0:5 or 12:0, instead
                // of dividing.
                callsToDemoRatio.setValue(calls + ":" + scheduled);
            }
            else
            {

                // Example: 40 calls and 10 scheduled gives 4:1.
                long callsToDemo = UIUtils.divWithRoundUp(calls, scheduled);
                callsToDemoRatio.setValue(callsToDemo + ":1");
            }


            // 2nd Section
            int cpoPerScheduledDemoVal = (int) UIUtils.divWithRoundUp(cpoReport, scheduled);
            // Uses the filtered CPO and scheduled sums, so both follow the same rating bands.
            cpoPerScheduledDemo.setValue(String.format(Locale.US, "$%,d", cpoPerScheduledDemoVal));

        }
        else
        {
            //First Section
            demosDone.setValue(String.format(Locale.US, "%,d", report.getDemosCompleted()));
            // Without a rating range the report's own totals are shown, using the same formulas as
            // the filtered branch.
            sales.setValue(String.format(Locale.US, "%,d", report.getSales()));
            leads.setValue(String.format(Locale.US, "%,d", report.getLeads()));

            // 2nd section
            calls.setValue(String.valueOf(report.getCalls()));
            reached.setValue(String.valueOf(report.getReached()));
            scheduled.setValue(String.valueOf(report.getScheduled()));


            // First section
            double closingPercentVal = UIUtils.divWithRoundUp(report.getSales() * 100, report.getDemosCompleted(), 2);
            closingPercent.setValue(String.format(Locale.US, "%.1f", closingPercentVal) + "%");

            // First Section
            averageOrderVal = UIUtils.divWithRoundUp(report.getCpoReported(), report.getSales());
            averageOrder.setValue(String.format(Locale.US, "$%,d", (int)averageOrderVal));

            // First Section
            leadsPerDemo.setValue(String.format("%,d", (int) UIUtils.divWithRoundUp(report.getLeads(), report.getDemosCompleted())));

            //2nd Section
            double schedulePercentVal = UIUtils.divWithRoundUp(report.getScheduled() * 100, report.getReached(), 2);
            schedulePercent.setValue(String.format(Locale.US, "%.1f", schedulePercentVal) + "%");

            //2nd Section
            if ((report.getCalls() == 0) || (report.getScheduled() == 0))
            {
                callsToDemoRatio.setValue(report.getCalls()+":"+report.getScheduled());
            }
            else
            {

                long callsToDemo = UIUtils.divWithRoundUp(report.getCalls(), report.getScheduled());
                callsToDemoRatio.setValue(callsToDemo + ":1");

            }

            // 2nd Section
            int cpoPerScheduledDemoVal = (int) UIUtils.divWithRoundUp(report.getCpoReported(), report.getDemosScheduled());
            // This branch divides by getDemosScheduled, while the filtered branch divides by the
            // summed scheduled counts.
            cpoPerScheduledDemo.setValue(String.format(Locale.US, "$%,d", cpoPerScheduledDemoVal));


        }
    }


    /**
     * Builds the query for each loader id; ids outside the three constants get a null loader.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle)
    {
        CursorLoader cursorLoader = null;
        // Shared filter for office-level reports: rows for the profile's office and the selected
        // type whose profile id is empty or null, so per-rep rows are excluded. Its two
        // placeholders must stay first in every selectionArgs array.
        String reportFilter = CollatedActivityReportDbSchema.Columns.OFFICE_ID + "=? AND " +
                "(" + CollatedActivityReportDbSchema.Columns.PROFILE_ID + " = '' OR " +
                CollatedActivityReportDbSchema.Columns.PROFILE_ID + " IS NULL)" + " AND " +
                CollatedActivityReportDbSchema.Columns.REPORT_TYPE + "=?";

        switch (id)
        {
            case CURRENT_WEEK:
            {
                // Finds the company's row flagged as the current week; the flag value is inlined
                // while the company number is bound.
                cursorLoader = new CursorLoader(
                        getActivity(),
                        WeekDbSchema.CONTENT_URI,
                        WeekDbSchema.Query.PROJECTION,
                        WeekDbSchema.Columns.COMPANY_NUMBER + "=? AND " +
                                WeekDbSchema.Columns.CURRENT_WEEK + "=" + 1,
                        new String[]{profile.getCompanyNumber()},
                        null);

                break;
            }
            case ACTIVITY_REPORT:
            {
                // The star projection is needed because fromCursorWithStars reads the per-star
                // columns used by the rating filter.
                String[] projection = CollatedActivityReportDbSchema.QueryWithStars.PROJECTION;
                String selection = reportFilter;
                String[] selectionArgs = {profile.getOfficeId(), type};

                // Each type narrows the shared filter to its period: day and week by week number,
                // month by month and year, campaign by year and campaign. concatenateWhere ANDs
                // the clauses and appendSelectionArgs adds values after the existing ones, so
                // arguments keep the placeholders' order.
                if (CollatedActivityReport.ReportType.DAY.toString().equals(type) || CollatedActivityReport.ReportType.WEEK.toString().equals(type))
                {
                    selection = DatabaseUtilsCompat.concatenateWhere(selection,
                            CollatedActivityReportDbSchema.Columns.WEEK + "=?");

                    selectionArgs = DatabaseUtilsCompat.appendSelectionArgs(selectionArgs,
                            new String[]{String.valueOf(week.getWeek())});
                }
                else if (CollatedActivityReport.ReportType.MONTH.toString().equals(type))
                {
                    selection = DatabaseUtilsCompat.concatenateWhere(selection,
                            CollatedActivityReportDbSchema.Columns.MONTH + "=? AND " +
                                    CollatedActivityReportDbSchema.Columns.YEAR + "=?");

                    selectionArgs = DatabaseUtilsCompat.appendSelectionArgs(selectionArgs,
                            new String[]{String.valueOf(week.getMonth()), String.valueOf(week.getYear())});

                }
                else if (CollatedActivityReport.ReportType.CAMPAIGN.toString().equals(type))
                {
                    selection = DatabaseUtilsCompat.concatenateWhere(selection,
                            CollatedActivityReportDbSchema.Columns.YEAR + "=?"
                                    + " AND " + CollatedActivityReportDbSchema.Columns.CAMPAIGN + "=? ");

                    selectionArgs = DatabaseUtilsCompat.appendSelectionArgs(selectionArgs,
                            new String[]{String.valueOf(week.getYear()), String.valueOf(week.getCampaign())});
                }

                cursorLoader = new CursorLoader(
                        getActivity(),
                        CollatedActivityReportDbSchema.CONTENT_URI,
                        projection,
                        selection,
                        selectionArgs,
                        null);

                break;
            }
            // Always asks for the office's WEEK report for the current week, whatever the
            // fragment's own type, to give setData the current week's CPO figures.
            case ACTIVITY_REPORT_WEEK_FOR_CAMPAIN:
            {
                String selection = reportFilter;
                String[] selectionArgs = {profile.getOfficeId(), CollatedActivityReport.ReportType.WEEK.toString()};

                selection = DatabaseUtilsCompat.concatenateWhere(selection,
                        CollatedActivityReportDbSchema.Columns.WEEK + "=?");

                selectionArgs = DatabaseUtilsCompat.appendSelectionArgs(selectionArgs,
                        new String[]{String.valueOf(week.getWeek())});

                cursorLoader = new CursorLoader(
                        getActivity(),
                        CollatedActivityReportDbSchema.CONTENT_URI,
                        CollatedActivityReportDbSchema.QueryWithStars.PROJECTION,
                        selection,
                        selectionArgs,
                        null);
                break;
            }
        }

        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor)
    {

        // Each finished loader starts the next one; an empty cursor at any step stops the chain
        // and leaves the views as they were.
        switch (cursorLoader.getId())
        {
            case CURRENT_WEEK:
            {
                if (cursor != null && cursor.getCount() > 0)
                {
                    cursor.moveToFirst();
                    week = Week.fromCursor(cursor);

                    // Month and campaign need weekReport before the period report, so they load it
                    // first; day and week go straight to the period report.
                    if (CollatedActivityReport.ReportType.MONTH.toString().equals(type) || CollatedActivityReport.ReportType.CAMPAIGN.toString().equals(type))
                    {
                        getLoaderManager().restartLoader(ACTIVITY_REPORT_WEEK_FOR_CAMPAIN, null, this);
                    }
                    else
                    {

                        getLoaderManager().restartLoader(ACTIVITY_REPORT, null, this);
                    }
                }
                break;
            }
            case ACTIVITY_REPORT:
            {
                // Process activity reports
                if (cursor != null && cursor.getCount() > 0)
                {
                    // Cleared so a cursor without a matching row does not render an older report.
                    report = null;

                    if (CollatedActivityReport.ReportType.DAY.toString().equals(type))
                    {
                        // Day reports come one row per day of the week; today's day in office time
                        // is mapped through UIUtils.getDayNumber and the matching row is kept, the
                        // last one winning if several match.
                        int calendarDay = UIUtils.getDayNumber(VectorApplication.getInstance().getCalendarInOfficeTime().get(Calendar.DAY_OF_WEEK));
                        // A freshly returned cursor starts before the first row, so moveToNext
                        // visits every row from the first.
                        while (cursor.moveToNext())
                        {
                            CollatedActivityReport curReport = CollatedActivityReport.fromCursorWithStars(cursor,false);
                            if (curReport.getDay().intValue() == calendarDay)
                                report = curReport;
                        }

                    }
                    else
                    {
                        // Other types expect a single office row for the period and take the
                        // first.
                        cursor.moveToFirst();
                        report = CollatedActivityReport.fromCursorWithStars(cursor,false);
                    }

                    if (report != null)
                        setData();

                }
                break;

            }
            case ACTIVITY_REPORT_WEEK_FOR_CAMPAIN:
            {
                // Reset so an earlier week report is not reused; without a row the period report
                // is not loaded and setData does not run.
                weekReport = null;
                if (cursor != null && cursor.getCount() > 0)
                {
                    cursor.moveToFirst();
                    weekReport = CollatedActivityReport.fromCursorWithStars(cursor, false);
                }
                if (weekReport != null)
                {
                    getLoaderManager().restartLoader(ACTIVITY_REPORT, null, this);
                }
                break;
            }
        }
    }

    /**
     * No cursor is kept in a field, so nothing needs clearing on reset.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader)
    {

    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Data is reloaded on every resume, and the receiver is then registered so updates
        // broadcast while visible also reload it.
        updateData();
        IntentFilter filter = new IntentFilter(BROADCAST_ACTION_UPDATE_DATA);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
    }

    @Override
    public void onPause() {
        // Unregistered before super.onPause, matching the registration in onResume, so broadcasts
        // stop while the fragment is not resumed.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        super.onPause();
    }

    /**
     * Called at the start of each setData. getInt returns 0 for a missing key, so without rating
     * arguments both bounds are 0, no band is selected and isFiltered is not set.
     */
    public void setMinAndMaxRating()
    {
        minRating = getArguments().getInt("minRating");
        maxRating = getArguments().getInt("maxRating");

        filtering1star = false;
        filtering2star = false;
        filtering3star = false;
        filtering4star = false;
        filtering5star = false;

        // A band is selected when it equals either bound or lies strictly between them; bands 1
        // and 5 are only matched by equality. Example: min 1 and max 5 select all five bands,
        // while min 3 and max 3 select only band 3.
        if (minRating == 1 || maxRating == 1)
        {
            filtering1star = true;
        }
        if (minRating == 2 || maxRating == 2 || (minRating < 2 && maxRating > 2))
        {
            filtering2star = true;
        }
        if (minRating == 3 || maxRating == 3 || (minRating < 3 && maxRating > 3))
        {
            filtering3star = true;
        }
        if (minRating == 4 || maxRating == 4 || (minRating < 4 && maxRating > 4))
        {
            filtering4star = true;
        }
        if (minRating == 5 || maxRating == 5)
        {
            filtering5star = true;
        }

        if (filtering1star || filtering2star || filtering3star
                || filtering4star || filtering5star)
        {
            isFiltered = true;
        }
    }    


    /**
     * Runs updateData for each BROADCAST_ACTION_UPDATE_DATA broadcast received while registered.
     */
    class UpdateDataReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            updateData();
        }
    }

}
