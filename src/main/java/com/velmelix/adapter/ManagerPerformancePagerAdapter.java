/*
 * Shows office performance in a pager with six pages: day, week, month, campaign, year-to-date and
 * all time, each an inflated page_performance layout. The constructor builds the pages and starts
 * an asynchronous lookup of the company's current week. When that returns, PerformanceHandler
 * stores the week and the office-local day, then fires one collated-report query per page, tagging
 * each with its page index in a Bundle cookie. Each result fills that page's phone and demo stats
 * views. setRating switches between plain and star-rating projections and reruns the queries. The
 * year spinner re-queries only the year-to-date page.
 */
package com.velmelix.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.velmelix.aeva.R;
import com.velmelix.aeva.VectorApplication;
import com.velmelix.db.CollatedActivityReportDbSchema;
import com.velmelix.db.WeekDbSchema;
import com.velmelix.db.entity.CollatedActivityReport;
import com.velmelix.db.entity.PerformancePage;
import com.velmelix.db.entity.Profile;
import com.velmelix.db.entity.Week;
import com.velmelix.pageindicator.TitleProvider;
import com.velmelix.utils.UIUtils;
import com.velmelix.view.DemoStatsView;
import com.velmelix.view.PhoneStatsView;

import java.util.ArrayList;
import java.util.Calendar;

public class ManagerPerformancePagerAdapter extends PagerAdapter implements TitleProvider, AdapterView.OnItemSelectedListener {

    private static final String TAG = "PerformancePagerAdapter";
    private static final String PAGE_ID = "pageId";
    private static final long ONE_DAY = 86400000;

    /**
     * Prebuilt page views, indexed by page id. The handler and the pager both look pages up by
     * position here, so this list's order must match pagesInfoList.
     */
    private ArrayList<View> pagesViewList;
    private ArrayList<PerformancePage> pagesInfoList;

    private Profile profile;
    private Activity activity;
    private LayoutInflater inflater;
    private AsyncQueryHandler handler;
    /**
     * Fallback returned by getPageIdByType when no page has the requested type; it is set only by
     * setCurrentPage.
     */
    private int pageNumber;
    /**
     * Current week row from the week table; a blank Week until the token-140 query completes with
     * at least one row.
     */
    private Week week;
    /**
     * True once the current week is known; setRating reruns the report queries only after this,
     * because the queries read week.
     */
    private boolean weekLoaded;
    private boolean officeLoaded;
    /**
     * Office-local day number for the day report, derived from the office-time calendar when the
     * week loads.
     */
    int officeDay;
    private Spinner year;
    private boolean hasStarRankingFilter;
    /**
     * Inclusive star-rating bounds passed to the BetweenRating getters; 0 and 0 together mean no
     * rating filter.
     */
    int minRating;
    int maxRating;
    /**
     * Projection used by every report query; setRating swaps it between the plain and the
     * with-stars column sets.
     */
    private String[] collatedProjection;

    /**
     * Builds all six pages eagerly and starts the week lookup, so the caller needs only to attach
     * the adapter. The rating bounds are stored, but the projection stays plain until setRating is
     * called.
     */
    public ManagerPerformancePagerAdapter(Activity activity, int minRating, int maxRating) {
        profile = VectorApplication.getInstance().getProfile();
        pageNumber = 0;
        pagesInfoList = new ArrayList<PerformancePage>();
        week = new Week();
        weekLoaded = false;
        officeLoaded = false;
        hasStarRankingFilter = false;
        collatedProjection = CollatedActivityReportDbSchema.Query.PROJECTION;

        this.activity = activity;
        this.minRating = minRating;
        this.maxRating = maxRating;
        inflater = LayoutInflater.from(activity);
        handler = new PerformanceHandler(activity.getContentResolver());
        // Ids run 0 to 5 in the order added: DAY 0, WEEK 1, MONTH 2, CAMP 3, YTD 4, CAREER 5. The
        // literals 4 and 5 below and in the handler rely on this order.
        int index = 0;
        pagesInfoList.add(new PerformancePage(index++, activity
                .getString(R.string.day), PerformancePage.PageType.DAY));
        pagesInfoList.add(new PerformancePage(index++, activity
                .getString(R.string.week), PerformancePage.PageType.WEEK));
        pagesInfoList.add(new PerformancePage(index++, activity
                .getString(R.string.month),
                PerformancePage.PageType.MONTH));
        pagesInfoList.add(new PerformancePage(index++, activity
                .getString(R.string.camp), PerformancePage.PageType.CAMP));
        pagesInfoList.add(new PerformancePage(index++, activity
                .getString(R.string.ytd), PerformancePage.PageType.YTD));
        pagesInfoList.add(new PerformancePage(index++, activity
                .getString(R.string.all_time), PerformancePage.PageType.CAREER));


        pagesViewList = new ArrayList<View>();

        // One view is inflated per page info in the same order, so view index equals page id. Only
        // the year-to-date page (id 4) shows and wires the year spinner.
        for (PerformancePage page : pagesInfoList) {
            pagesViewList.add(inflater.inflate(R.layout.page_performance, null));
            if (page.getId() == 4){
                year = (Spinner) pagesViewList.get(page.getId()).findViewById(
                        R.id.spinnerYear);
                year.setVisibility(View.VISIBLE);
                // getYears queries the provider on the calling thread here, using the plain
                // projection because setRating has not run yet.
                year.setAdapter(getYears());
                year.setOnItemSelectedListener(this);
            }
        }

        // Starts the asynchronous chain. Report queries are issued only after the week result
        // arrives in the handler.
        getWeek();

    }

    /**
     * Pages are never recreated; the prebuilt view is added to the pager and returned as its own
     * key, which isViewFromObject matches by equality.
     */
    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        View v = pagesViewList.get(position);
        collection.addView(v, 0);
        return v;
    }

    /**
     * Removes the view from the pager only; it stays in pagesViewList and is reused on the next
     * instantiateItem.
     */
    @Override
    public void destroyItem(View collection, int position, Object view) {
        ((ViewPager) collection).removeView((View) view);
    }

    @Override
    public int getCount() {
        return pagesViewList.size();
    }

    public void setCurrentPage(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    /**
     * Choosing 0 and 0 restores the plain projection. Any other pair selects the star projection,
     * whose rows the handler reads through the BetweenRating getters with these bounds. Queries
     * are reissued only if the week has loaded; before that, the week result will pick up the new
     * projection itself.
     */
    public void setRating(int minRating, int maxRating){
        this.minRating = minRating;
        this.maxRating = maxRating;

        if(minRating == 0 && maxRating == 0){
            collatedProjection = CollatedActivityReportDbSchema.Query.PROJECTION;
            hasStarRankingFilter = false;
        } else {
            collatedProjection = CollatedActivityReportDbSchema.QueryWithStars.PROJECTION;
            hasStarRankingFilter = true;
        }

        if(weekLoaded){
            getAllReports();
        }

        // officeLoaded is set together with weekLoaded, so once the week is known the day page is
        // queried again here with the stored officeDay.
        if (officeLoaded){
            getDayReport(getPageIdByType(PerformancePage.PageType.DAY),week, officeDay);
        }
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    /**
     * The modulo wraps any position onto the six pages; for example, position 7 gives 7 % 6 = 1,
     * the week title.
     */
    @Override
    @SuppressLint("DefaultLocale")
    public String getTitle(int position) {
        return pagesInfoList.get(position % pagesInfoList.size()).getName()
                .toUpperCase();
    }

    /**
     * Token 140 marks the result as the current week for the handler. The row is matched by the
     * profile's company number with the current-week flag set to 1, and the sort order keeps at
     * most one row.
     */
    private void getWeek() {
        handler.startQuery(
                140,
                null,
                WeekDbSchema.CONTENT_URI,
                WeekDbSchema.Query.PROJECTION,
                WeekDbSchema.Columns.COMPANY_NUMBER
                        + " = ? and "
                        + WeekDbSchema.Columns.CURRENT_WEEK
                        + " = 1",
                new String[]{String.valueOf(profile.getCompanyNumber())},
                WeekDbSchema.SORT_ORDER_DESC_LIMIT_1);
    }

    /**
     * The most specific query: it matches the DAY report whose day, week, month, campaign and year
     * all equal the stored week's values and the given day. The page id goes into the cookie so
     * the handler knows which view to fill.
     */
    private void getDayReport(int pageId, Week week, int currentDay) {
        Bundle data = new Bundle();
        data.putInt(PAGE_ID, pageId);
        handler.startQuery(
                360,
                data,
                CollatedActivityReportDbSchema.CONTENT_URI,
                collatedProjection,
                CollatedActivityReportDbSchema.Columns.OFFICE_ID
                        + " = ? and " + CollatedActivityReportDbSchema.Columns.REPORT_TYPE + "=? and "
                        + CollatedActivityReportDbSchema.Columns.DAY + " = ? and "
                        + CollatedActivityReportDbSchema.Columns.WEEK + " = ? and "
                        + CollatedActivityReportDbSchema.Columns.MONTH + " = ? and "
                        + CollatedActivityReportDbSchema.Columns.CAMPAIGN + " = ? and "
                        + CollatedActivityReportDbSchema.Columns.YEAR + " = ?",
                new String[]{profile.getOfficeId(), CollatedActivityReport.ReportType.DAY.toString(),
                        String.valueOf(currentDay), String.valueOf(week.getWeek()),
                        String.valueOf(week.getMonth()), String.valueOf(week.getCampaign()),
                        String.valueOf(week.getYear())},
                "" + CollatedActivityReportDbSchema.Columns._ID);
    }

    /**
     * Filters only by office, report type and week number; no year or month is included in the
     * selection.
     */
    private void getWeekReport(int pageId, Week week) {
        Bundle data = new Bundle();
        data.putInt(PAGE_ID, pageId);
        handler.startQuery(
                360,
                data,
                CollatedActivityReportDbSchema.CONTENT_URI,
                collatedProjection,
                CollatedActivityReportDbSchema.Columns.OFFICE_ID
                        + " = ? and " + CollatedActivityReportDbSchema.Columns.REPORT_TYPE + "=? and "
                        + CollatedActivityReportDbSchema.Columns.WEEK + " = ?",
                new String[]{profile.getOfficeId(), CollatedActivityReport.ReportType.WEEK.toString(),
                        String.valueOf(week.getWeek())},
                "" + CollatedActivityReportDbSchema.Columns._ID);
    }

    /**
     * Month reports are matched on both month and year, so the same month number in another year
     * is excluded.
     */
    private void getMonthReport(int pageId, Week week) {
        Bundle data = new Bundle();
        data.putInt(PAGE_ID, pageId);
        handler.startQuery(
                360,
                data,
                CollatedActivityReportDbSchema.CONTENT_URI,
                collatedProjection,
                CollatedActivityReportDbSchema.Columns.OFFICE_ID
                        + " = ? and " + CollatedActivityReportDbSchema.Columns.REPORT_TYPE + "=? and "
                        + CollatedActivityReportDbSchema.Columns.MONTH + " = ? and "
                        + CollatedActivityReportDbSchema.Columns.YEAR + " = ?",
                new String[]{profile.getOfficeId(), CollatedActivityReport.ReportType.MONTH.toString(),
                        String.valueOf(week.getMonth()), String.valueOf(week.getYear())},
                "" + CollatedActivityReportDbSchema.Columns._ID);
    }

    /**
     * Year-to-date using the current week's year; getAllReports falls back to this when the
     * spinner has no selection.
     */
    private void getYearReport(int pageId, Week week){
        Bundle data = new Bundle();
        data.putInt(PAGE_ID, pageId);
        handler.startQuery(
                360,
                data,
                CollatedActivityReportDbSchema.CONTENT_URI,
                collatedProjection,
                CollatedActivityReportDbSchema.Columns.OFFICE_ID
                        + " = ? and " + CollatedActivityReportDbSchema.Columns.REPORT_TYPE + "=? and "
                        + CollatedActivityReportDbSchema.Columns.YEAR + " = ?",
                new String[]{profile.getOfficeId(), CollatedActivityReport.ReportType.YEAR.toString(),
                        String.valueOf(week.getYear())},
                "" + CollatedActivityReportDbSchema.Columns._ID);
    }

    /**
     * Year-to-date for a year given as text, taken from the spinner by getAllReports and
     * onItemSelected.
     */
    private void getYearReport(int pageId, String year){
        Bundle data = new Bundle();
        data.putInt(PAGE_ID, pageId);
        handler.startQuery(
                360,
                data,
                CollatedActivityReportDbSchema.CONTENT_URI,
                collatedProjection,
                CollatedActivityReportDbSchema.Columns.OFFICE_ID
                        + " = ? and " + CollatedActivityReportDbSchema.Columns.REPORT_TYPE + "=? and "
                        + CollatedActivityReportDbSchema.Columns.YEAR + " = ?",
                new String[]{profile.getOfficeId(), CollatedActivityReport.ReportType.YEAR.toString(),
                        year},
                "" + CollatedActivityReportDbSchema.Columns._ID);
    }

    /**
     * A campaign is matched together with the year, as in the month query.
     */
    private void getCampaignReport(int pageId, Week week) {
        Bundle data = new Bundle();
        data.putInt(PAGE_ID, pageId);
        handler.startQuery(
                360,
                data,
                CollatedActivityReportDbSchema.CONTENT_URI,
                collatedProjection,
                CollatedActivityReportDbSchema.Columns.OFFICE_ID
                        + " = ? and " + CollatedActivityReportDbSchema.Columns.REPORT_TYPE + "=? and "
                        + CollatedActivityReportDbSchema.Columns.CAMPAIGN + " = ? and "
                        + CollatedActivityReportDbSchema.Columns.YEAR + " = ?",
                new String[]{profile.getOfficeId(), CollatedActivityReport.ReportType.CAMPAIGN.toString(),
                        String.valueOf(week.getCampaign()), String.valueOf(week.getYear())},
                "" + CollatedActivityReportDbSchema.Columns._ID);
    }

    /**
     * Selects every YEAR-type report for the office with no year filter and no sort order. The
     * handler sums all returned rows for page id 5 to build the all-time totals. The week argument
     * is not read.
     */
    private void getAllTimeReport(int pageId, Week week) {
        Bundle data = new Bundle();
        data.putInt(PAGE_ID, pageId);
        handler.startQuery(
                360,
                data,
                CollatedActivityReportDbSchema.CONTENT_URI,
                collatedProjection,
                CollatedActivityReportDbSchema.Columns.OFFICE_ID
                        + "=? and " + CollatedActivityReportDbSchema.Columns.REPORT_TYPE + "=? ",
                new String[]{profile.getOfficeId(), CollatedActivityReport.ReportType.YEAR.toString()},
                null
        );
    }

    /**
     * Issues one asynchronous query per page. All share token 360, so their results may arrive in
     * any order and are routed only by the page id in each cookie.
     */
    private void getAllReports() {

        getDayReport(getPageIdByType(PerformancePage.PageType.DAY),week, officeDay);
        getWeekReport(getPageIdByType(PerformancePage.PageType.WEEK),week);
        getMonthReport(getPageIdByType(PerformancePage.PageType.MONTH),week);
        // The spinner is empty when getYears found no year with data; in that case the week's year
        // is used instead.
        if (year.getSelectedItem() != null) {
            getYearReport(getPageIdByType(PerformancePage.PageType.YTD), year.getSelectedItem().toString());
        } else {
            getYearReport(getPageIdByType(PerformancePage.PageType.YTD), week);
        }
        getCampaignReport(getPageIdByType(PerformancePage.PageType.CAMP), week);
        getAllTimeReport(getPageIdByType(PerformancePage.PageType.CAREER), week);

    }

    /**
     * Linear search over the six page infos, returning the id of the first page with the type.
     */
    public int getPageIdByType(PerformancePage.PageType type) {

        for (PerformancePage page:pagesInfoList){
            if (type == page.getType()) return page.getId();

        }
        return pageNumber;

    }

    /**
     * Offers only years that have at least one YEAR report for the office. It checks the current
     * calendar year and the three before it, each with a synchronous query. For example, if the
     * calendar year is Y and only Y and Y-2 have rows, the spinner lists Y then Y-2, newest first.
     */
    public ArrayAdapter<String> getYears() {
        ArrayList<String> years = new ArrayList<String>();
        Calendar calendar = Calendar.getInstance();
        for (int i = 0; i < 4; i++) {
            Cursor c = activity.getContentResolver().query(CollatedActivityReportDbSchema.CONTENT_URI,
                    collatedProjection,
                    CollatedActivityReportDbSchema.Columns.OFFICE_ID
                            + " = ? and " + CollatedActivityReportDbSchema.Columns.REPORT_TYPE + "=? and "
                            + CollatedActivityReportDbSchema.Columns.YEAR + " = ?",
                    new String[]{profile.getOfficeId(), CollatedActivityReport.ReportType.YEAR.toString(),
                            String.valueOf(calendar.get(Calendar.YEAR)-i)},
                    "" + CollatedActivityReportDbSchema.Columns._ID);
            // A null cursor counts as no data for that year, and it is closed only when non-null.
            if (c != null && c.getCount() > 0) {
                years.add(String.valueOf(calendar.get(Calendar.YEAR)-i));
            }
            if (c != null) {
                c.close();
            }
        }

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(activity,
                R.layout.item_spinner_big_font, years);
        dataAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return dataAdapter;
    }

    /**
     * Reloads only the year-to-date page for the chosen year text; the other pages keep their
     * current data.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        getYearReport(getPageIdByType(PerformancePage.PageType.YTD),parent.getItemAtPosition(position).toString());
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {

    }


    /**
     * Receives both result kinds on the thread that created the handler. Token 140 starts the
     * report queries and token 360 fills a page. Every non-null cursor is closed after use.
     */
    class PerformanceHandler extends AsyncQueryHandler {

        public PerformanceHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            if (cursor != null){
                switch (token) {
                    // With no current-week row, nothing is stored and both flags stay false, so no
                    // reports are queried and setRating will not query either.
                    case 140: // current week

                        if (cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            week = Week.fromCursor(cursor);
                            // The day number comes from the office's time zone calendar, not the
                            // device clock, and is converted by UIUtils.getDayNumber from the
                            // Calendar DAY_OF_WEEK value.
                            Calendar calendar = VectorApplication.getInstance().getCalendarInOfficeTime();
                            int dayOfTheWeek = calendar.get(Calendar.DAY_OF_WEEK);
                            officeDay = UIUtils.getDayNumber(dayOfTheWeek);

                            weekLoaded = true;
                            officeLoaded = true;

                            getAllReports();
                        }
                        cursor.close();
                        break;

                    case 360: // collated report for a page

                        // An empty result leaves the page showing whatever it held before.
                        if (cursor.getCount() > 0){
                            cursor.moveToFirst();
                            // The cookie is the Bundle built by the report methods. Its page id
                            // indexes pagesViewList, so the id must be 0 to 5.
                            Bundle data = ((Bundle) cookie);
                            if (data != null){
                                View currentView = pagesViewList.get(data.getInt(PAGE_ID));
                                PhoneStatsView phoneView = (PhoneStatsView) currentView.findViewById(R.id.phoneStats);
                                DemoStatsView demoView = (DemoStatsView) currentView.findViewById(R.id.demoStats);

                                // The column count guards a race: a query started before the star
                                // filter was enabled returns plain columns. When the count does
                                // not match the star projection's length, the row is read with the
                                // plain fromCursor instead.
                                if (hasStarRankingFilter && cursor.getColumnCount() == CollatedActivityReportDbSchema.QueryWithStars.PROJECTION.length){
                                    // The all-time page is the only one that aggregates. It sums
                                    // every yearly row, for example calls of 120 and 80 giving
                                    // 200. Every other page uses only the first row.
                                    if (data.getInt(PAGE_ID) == 5){// all time
                                        int calls = 0;
                                        int reached = 0;
                                        int scheduled = 0;
                                        int demosScheduled = 0;
                                        int demosCompleted = 0;
                                        int sales = 0;
                                        int cpoReported = 0;
                                        int leads = 0;
                                        do {
                                            // Each row's counts are restricted to the current
                                            // minRating to maxRating range before being added.
                                            CollatedActivityReport yearReport = CollatedActivityReport.fromCursorWithStars(cursor, false);
                                            calls += yearReport.getCallsBetweenRating(minRating, maxRating);
                                            reached += yearReport.getReachedBetweenRating(minRating, maxRating);
                                            scheduled += yearReport.getScheduledBetweenRating(minRating, maxRating);
                                            demosScheduled += yearReport.getDemosScheduledBetweenRating(minRating, maxRating);
                                            demosCompleted += yearReport.getDemosCompletedBetweenRating(minRating, maxRating);
                                            sales += yearReport.getSalesBetweenRating(minRating, maxRating);
                                            cpoReported += yearReport.getCpoReportedBetweenRating(minRating, maxRating);
                                            leads += yearReport.getLeadsBetweenRating(minRating, maxRating);
                                        } while (cursor.moveToNext());
                                        phoneView.setData(calls, reached, scheduled);
                                        demoView.setData(demosScheduled, demosCompleted, sales, cpoReported, leads);
                                    } else {
                                    // Single-row pages take the first row only, with each figure
                                    // limited to the rating range.
                                    CollatedActivityReport report = CollatedActivityReport.fromCursorWithStars(cursor, false);
                                    phoneView.setData(
                                            report.getCallsBetweenRating(minRating, maxRating),
                                            report.getReachedBetweenRating(minRating, maxRating),
                                            report.getScheduledBetweenRating(minRating, maxRating)
                                    );

                                    demoView.setData(
                                            report.getDemosScheduledBetweenRating(minRating, maxRating),
                                            report.getDemosCompletedBetweenRating(minRating, maxRating),
                                            report.getSalesBetweenRating(minRating, maxRating),
                                            report.getCpoReportedBetweenRating(minRating, maxRating),
                                            report.getLeadsBetweenRating(minRating, maxRating)
                                    );
                                    }
                                } else {
                                    // Unfiltered path: raw totals from each row, used when no
                                    // rating filter is set or the cursor lacks the star columns.
                                    int pageId = data.getInt(PAGE_ID);
                                    if (pageId == 5){// all time
                                        int calls = 0;
                                        int reached = 0;
                                        int scheduled = 0;
                                        int demosScheduled = 0;
                                        int demosCompleted = 0;
                                        int sales = 0;
                                        int cpoReported = 0;
                                        int leads = 0;
                                        do {
                                            CollatedActivityReport collatedActivityReport = CollatedActivityReport.fromCursor(cursor, false);
                                            calls += collatedActivityReport.getCalls();
                                            reached += collatedActivityReport.getReached();
                                            scheduled += collatedActivityReport.getScheduled();
                                            demosScheduled += collatedActivityReport.getDemosScheduled();
                                            demosCompleted += collatedActivityReport.getDemosCompleted();
                                            sales += collatedActivityReport.getSales();
                                            cpoReported += collatedActivityReport.getCpoReported();
                                            leads += collatedActivityReport.getLeads();
                                        } while (cursor.moveToNext());

                                        phoneView.setData(
                                                calls,
                                                reached,
                                                scheduled);

                                        demoView.setData(
                                                demosScheduled,
                                                demosCompleted,
                                                sales,
                                                cpoReported,
                                                leads);


                                    } else {
                                        // Only the first row is read, matching the
                                        // one-row-per-period selections above.
                                        CollatedActivityReport report = CollatedActivityReport.fromCursor(cursor, false);
                                        phoneView.setData(report.getCalls(), report.getReached(), report.getScheduled());
                                        demoView.setData(report.getDemosScheduled(),
                                                report.getDemosCompleted(),
                                                report.getSales(),
                                                report.getCpoReported(),
                                                report.getLeads());
                                    }
                                }
                                // Run after both setData calls, so the views compute their derived
                                // figures from the new numbers.
                                phoneView.calculateRation();
                                demoView.calculateRation();

                            }
                        }
                        // Closed even when the cursor was empty or the cookie was null. No break
                        // is needed because this is the last case.
                        cursor.close();
                }
            }
        }
    }
}
