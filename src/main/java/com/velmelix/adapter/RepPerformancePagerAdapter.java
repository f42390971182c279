/*
 * Shows one rep's collated activity figures on six pager pages: day, week, month, campaign,
 * year-to-date and career. The constructor inflates every page view up front and starts a chain of
 * asynchronous queries. The current-week query (token 140) leads to the office query (token 80)
 * and to the week-based report queries. The office result gives the office-local weekday, which
 * the day report needs. Each report query (token 360) carries a Bundle naming its page, so the
 * handler fills that page's PhoneStatsView and DemoStatsView. setRating swaps between plain and
 * star-rating columns and reruns whatever queries already have their inputs, and the year spinner
 * reruns the year query.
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
import com.velmelix.db.OfficeDbSchema;
import com.velmelix.db.WeekDbSchema;
import com.velmelix.db.entity.CollatedActivityReport;
import com.velmelix.db.entity.Office;
import com.velmelix.db.entity.PerformancePage;
import com.velmelix.db.entity.Profile;
import com.velmelix.db.entity.Week;
import com.velmelix.pageindicator.TitleProvider;
import com.velmelix.utils.UIUtils;
import com.velmelix.view.DemoStatsView;
import com.velmelix.view.PhoneStatsView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class RepPerformancePagerAdapter extends PagerAdapter implements TitleProvider, AdapterView.OnItemSelectedListener {

    private static final String TAG = "RepPerformancePagerAdapter";

    private static final long ONE_DAY = 86400000L;

    /**
     * Bundle key under which each report query stores the index of the page it fills; the handler
     * reads it back to pick the view in pagesViewList.
     */
    private static final String PAGE_ID = "pageId";

    /**
     * Office-local day number, set when the office query returns; setRating reuses it to rerun the
     * day query, and it stays 0 until then.
     */
    int officeDay;

    /**
     * Set through setCurrentPage; getPageIdByType returns it only when no page has the requested
     * type.
     */
    private int pageNumber = 0;

    private Activity activity;

    private LayoutInflater inflater;

    /**
     * Index equals page id: views are appended in the same order as pagesInfoList, whose ids run 0
     * to 5, so pagesViewList.get(id) finds a page's view.
     */
    private ArrayList<View> pagesViewList;

    private ArrayList<PerformancePage> pagesInfoList = new ArrayList<PerformancePage>();

    private String repProfileId = "";

    private String companyNumber = "";

    /**
     * Read once at construction; getOffice takes the office id from it.
     */
    private Profile profile = VectorApplication.getInstance().getProfile();

    private Spinner year;

    /**
     * Empty placeholder until the token 140 result replaces it; the week-based queries in
     * getAllReports run only after that replacement.
     */
    private Week week = new Week();

    private AsyncQueryHandler handler;

    /**
     * Set once the current week is known; setRating checks it before rerunning the week-based
     * queries.
     */
    private boolean weekLoaded = false;

    /**
     * Set once officeDay is known; setRating checks it before rerunning the day query.
     */
    private boolean officeLoaded = false;

    /**
     * Kept in step with collatedProjection; the handler reads star columns only when this is true.
     */
    private boolean hasStarRankingFilter = false;

    private String[] collatedProjection = CollatedActivityReportDbSchema.Query.PROJECTION;

    /**
     * Stored by the constructor without switching the projection; only setRating changes
     * collatedProjection and hasStarRankingFilter.
     */
    int minRating;

    int maxRating;

    public RepPerformancePagerAdapter(Activity activity, String repProfileId, String companyNumber, int minRating, int maxRating) {
        // Gives the pages ids 0 to 5 in the order DAY, WEEK, MONTH, CAMP, YTD, CAREER, which the
        // id check below and pagesViewList indexing depend on.
        int i = 0;
        this.activity = activity;
        this.repProfileId = repProfileId;
        this.companyNumber = companyNumber;
        this.minRating = minRating;
        this.maxRating = maxRating;
        inflater = LayoutInflater.from(activity);
        handler = new PerformanceHandler(activity.getContentResolver());
        pagesInfoList.add(new PerformancePage(i++, activity.getString(R.string.day), PerformancePage.PageType.DAY));
        pagesInfoList.add(new PerformancePage(i++, activity.getString(R.string.week), PerformancePage.PageType.WEEK));
        pagesInfoList.add(new PerformancePage(i++, activity.getString(R.string.month), PerformancePage.PageType.MONTH));
        pagesInfoList.add(new PerformancePage(i++, activity.getString(R.string.camp), PerformancePage.PageType.CAMP));
        pagesInfoList.add(new PerformancePage(i++, activity.getString(R.string.ytd), PerformancePage.PageType.YTD));
        pagesInfoList.add(new PerformancePage(i++, activity.getString(R.string.career), PerformancePage.PageType.CAREER));
        pagesViewList = new ArrayList<View>();

        for (PerformancePage page : pagesInfoList) {
            // Inflated with no parent; instantiateItem attaches the view to the pager later.
            pagesViewList.add(inflater.inflate(R.layout.page_performance, null));
            // the year-to-date page gets a year picker
            if (page.getId() == 4) {
                // With the ids assigned above, 4 is the YTD page, whose view was appended just
                // before, so the id also indexes that view.
                year = (Spinner)pagesViewList.get(page.getId()).findViewById(R.id.spinnerYear);

                year.setVisibility(View.VISIBLE);
                // getYears runs its database queries synchronously here, during construction.
                year.setAdapter(getYears());
                year.setOnItemSelectedListener(this);
            }
        }

        // Nothing else is queried until this result arrives; the handler drives every later query
        // from it.
        getWeek();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Returns a prebuilt view instead of creating one, so query results that arrive while a
        // page is off screen still land in the view that is shown later.
        View v = pagesViewList.get(position);
        container.addView(v, 0);
        return v;
    }

    /**
     * Removes the view from the pager only; it stays in pagesViewList so instantiateItem can add
     * it again with its data intact.
     */
    @Override
    public void destroyItem(View container, int position, Object view) {
        ((ViewPager) container).removeView((View) view);

    }

    @Override
    public int getCount() {
        // Six, the number of pages built in the constructor.
        return pagesViewList.size();
    }

    public void setCurrentPage(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    /**
     * Both bounds 0 means no star filter: setRating(0, 0) selects the plain projection, while
     * setRating(3, 5) selects the star projection and later results are summed over that range.
     * Queries whose inputs are not loaded yet are not rerun here; they use the new projection when
     * the handler issues them.
     */
    public void setRating(int minRating, int maxRating) {
        this.minRating = minRating;
        this.maxRating = maxRating;

        if (minRating == 0 && maxRating == 0) {
            collatedProjection = CollatedActivityReportDbSchema.Query.PROJECTION;
            hasStarRankingFilter = false;
        } else {
            collatedProjection = CollatedActivityReportDbSchema.QueryWithStars.PROJECTION;
            hasStarRankingFilter = true;
        }

        if (weekLoaded) {
            getAllReports();
        }

        if (officeLoaded) {
            // Uses the officeDay and week left by the earlier office and week results.
            getDayReport(getPageIdByType(PerformancePage.PageType.DAY), week, officeDay);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so identity of view and
        // object is the match.
        return view.equals(object);
    }

    @SuppressLint("DefaultLocale")
    @Override
    public String getTitle(int position) {
        // The modulo keeps any position in range, for example 7 % 6 = 1 gives the week page's name
        // in upper case.
        return pagesInfoList.get(position % pagesInfoList.size()).getName().toUpperCase();
    }

    private void getWeek() {
        // Token 140; only the first row of the result is read, so the sort clause decides which
        // current-week row is used for the company.
        handler.startQuery(140, null, WeekDbSchema.CONTENT_URI, WeekDbSchema.Query.PROJECTION,
                WeekDbSchema.Columns.COMPANY_NUMBER + " = ? and " + WeekDbSchema.Columns.CURRENT_WEEK + " = 1",
                new String[]{String.valueOf(companyNumber)}, WeekDbSchema.SORT_ORDER_DESC_LIMIT_1);
    }

    private void getOffice() {
        // Token 80; looks up the office named by the profile's office id.
        handler.startQuery(80, null, OfficeDbSchema.CONTENT_URI, OfficeDbSchema.Query.PROJECTION,
                OfficeDbSchema.Columns.ID + "=?", new String[]{profile.getOfficeId()}, null);
    }

    /**
     * Matches a DAY report on all five date fields; the "DESC LIMIT 1" appended in the sort
     * argument returns only the row with the highest id.
     */
    private void getDayReport(int pageId, Week week, int day) {
        Bundle bundle = new Bundle();
        bundle.putInt(PAGE_ID, pageId);

        handler.startQuery(360, bundle, CollatedActivityReportDbSchema.CONTENT_URI,
                collatedProjection,
                CollatedActivityReportDbSchema.Columns.PROFILE_ID + "=? and " +
                        CollatedActivityReportDbSchema.Columns.REPORT_TYPE + "=? and " +
                        CollatedActivityReportDbSchema.Columns.DAY + " = ? and " +
                        CollatedActivityReportDbSchema.Columns.WEEK + " = ? and " +
                        CollatedActivityReportDbSchema.Columns.MONTH + " = ? and " +
                        CollatedActivityReportDbSchema.Columns.CAMPAIGN + " = ? and " +
                        CollatedActivityReportDbSchema.Columns.YEAR + " = ? ",
                new String[]{repProfileId, CollatedActivityReport.ReportType.DAY.toString(), String.valueOf(day),
                        String.valueOf(week.getWeek()), String.valueOf(week.getMonth()),
                        String.valueOf(week.getCampaign()), String.valueOf(week.getYear())},
                CollatedActivityReportDbSchema.Columns._ID + " DESC LIMIT 1");
    }

    /**
     * WEEK report filtered by week number and profile, newest row only.
     */
    private void getWeekReport(int pageId, Week week) {
        Bundle bundle = new Bundle();
        bundle.putInt(PAGE_ID, pageId);
        handler.startQuery(360, bundle, CollatedActivityReportDbSchema.CONTENT_URI,
                collatedProjection,
                CollatedActivityReportDbSchema.Columns.PROFILE_ID + "=? and " +
                        CollatedActivityReportDbSchema.Columns.REPORT_TYPE + "=? and " +
                        CollatedActivityReportDbSchema.Columns.WEEK + " = ? ",
                new String[]{repProfileId, CollatedActivityReport.ReportType.WEEK.toString(),
                        String.valueOf(week.getWeek())},
                CollatedActivityReportDbSchema.Columns._ID + " DESC LIMIT 1");
    }

    /**
     * MONTH report for the week's month and year, newest row only.
     */
    private void getMonthReport(int pageId, Week week) {
        Bundle bundle = new Bundle();
        bundle.putInt(PAGE_ID, pageId);
        handler.startQuery(360, bundle, CollatedActivityReportDbSchema.CONTENT_URI,
                collatedProjection,
                CollatedActivityReportDbSchema.Columns.PROFILE_ID + "=? and " +
                        CollatedActivityReportDbSchema.Columns.REPORT_TYPE + "=? and " +
                        CollatedActivityReportDbSchema.Columns.MONTH + " = ? and " +
                        CollatedActivityReportDbSchema.Columns.YEAR + " = ? ",
                new String[]{repProfileId, CollatedActivityReport.ReportType.MONTH.toString(),
                        String.valueOf(week.getMonth()), String.valueOf(week.getYear())},
                CollatedActivityReportDbSchema.Columns._ID + " DESC LIMIT 1");
    }

    /**
     * CAMPAIGN report for the week's campaign and year, newest row only.
     */
    private void getCampaignReport(int pageId, Week week) {
        Bundle bundle = new Bundle();
        bundle.putInt(PAGE_ID, pageId);
        handler.startQuery(360, bundle, CollatedActivityReportDbSchema.CONTENT_URI,
          collatedProjection,
          CollatedActivityReportDbSchema.Columns.PROFILE_ID + "=? and " +
            CollatedActivityReportDbSchema.Columns.REPORT_TYPE + "=? and " +
            CollatedActivityReportDbSchema.Columns.CAMPAIGN + " = ? and " +
            CollatedActivityReportDbSchema.Columns.YEAR + " = ? ",
          new String[]{repProfileId, CollatedActivityReport.ReportType.CAMPAIGN.toString(),
            String.valueOf(week.getCampaign()), String.valueOf(week.getYear())},
          CollatedActivityReportDbSchema.Columns._ID + " DESC LIMIT 1");
    }

    /**
     * YEAR report for the loaded week's year; fills the same YTD page as the spinner query, so
     * whichever result arrives last is shown.
     */
    private void getYearReport(int pageId, Week week) {
        Bundle bundle = new Bundle();
        bundle.putInt(PAGE_ID, pageId);
        handler.startQuery(360, bundle, CollatedActivityReportDbSchema.CONTENT_URI,
          collatedProjection,
          CollatedActivityReportDbSchema.Columns.PROFILE_ID + "=? and " +
            CollatedActivityReportDbSchema.Columns.REPORT_TYPE + "=? and " +
            CollatedActivityReportDbSchema.Columns.YEAR + " = ? ",
          new String[]{repProfileId, CollatedActivityReport.ReportType.YEAR.toString(), String.valueOf(week.getYear())},
          CollatedActivityReportDbSchema.Columns._ID + " DESC LIMIT 1");
    }

    /**
     * CAREER report, filtered by profile and report type alone.
     */
    private void getCareerReport(int pageId, Week week) {
        Bundle bundle = new Bundle();
        bundle.putInt(PAGE_ID, pageId);
        handler.startQuery(360, bundle, CollatedActivityReportDbSchema.CONTENT_URI,
                collatedProjection,
                CollatedActivityReportDbSchema.Columns.PROFILE_ID + "=? and " +
                        CollatedActivityReportDbSchema.Columns.REPORT_TYPE + "=? ",
                new String[]{repProfileId, CollatedActivityReport.ReportType.CAREER.toString()},
                CollatedActivityReportDbSchema.Columns._ID + " DESC LIMIT 1");
    }

    /**
     * Covers every page except DAY, which needs officeDay from the separate office query.
     */
    private void getAllReports() {
        getWeekReport(getPageIdByType(PerformancePage.PageType.WEEK), week);
        getMonthReport(getPageIdByType(PerformancePage.PageType.MONTH), week);
        getYearReport(getPageIdByType(PerformancePage.PageType.YTD), week);
        getCampaignReport(getPageIdByType(PerformancePage.PageType.CAMP), week);
        getCareerReport(getPageIdByType(PerformancePage.PageType.CAREER), week);
    }
    /**
     * Year comes from the spinner text; always uses the plain projection, so its result takes the
     * unfiltered branch in the handler whenever its column count differs from the star
     * projection's.
     */
    private void getYearReport(int pageId, String year) {
        Bundle bundle = new Bundle();
        bundle.putInt(PAGE_ID, pageId);
        handler.startQuery(360, bundle, CollatedActivityReportDbSchema.CONTENT_URI, CollatedActivityReportDbSchema.Query.PROJECTION,
                CollatedActivityReportDbSchema.Columns.PROFILE_ID + "=? and " + CollatedActivityReportDbSchema.Columns.REPORT_TYPE + "=? and " +
                        CollatedActivityReportDbSchema.Columns.YEAR + " = ?",
                new String[]{repProfileId, CollatedActivityReport.ReportType.YEAR.toString(),
                        year},
                CollatedActivityReportDbSchema.Columns._ID + " DESC LIMIT 1");
    }

    /**
     * Linear search over the six pages; falls back to pageNumber when the type is absent.
     */
    public int getPageIdByType(PerformancePage.PageType type) {
        for (PerformancePage page : pagesInfoList) {
            if (type == page.getType()) {
                return page.getId();
            }
        }
        return pageNumber;
    }

    /**
     * For current year Y, checks Y, Y-1, Y-2 and Y-3 with a synchronous query each and keeps only
     * years that have at least one YEAR report, newest first; the list is empty if none do.
     */
    public ArrayAdapter<String> getYears() {
        ArrayList<String> years = new ArrayList<String>();
        Calendar calendar = Calendar.getInstance();
        for (int i = 0; i < 4; i++) {
            Cursor c = activity.getContentResolver().query(CollatedActivityReportDbSchema.CONTENT_URI, CollatedActivityReportDbSchema.Query.PROJECTION,
                    CollatedActivityReportDbSchema.Columns.PROFILE_ID + "=? and " + CollatedActivityReportDbSchema.Columns.REPORT_TYPE + "=? and " +
                            CollatedActivityReportDbSchema.Columns.YEAR + " = ?",
                    new String[]{repProfileId, CollatedActivityReport.ReportType.YEAR.toString(),
                            String.valueOf(calendar.get(Calendar.YEAR) - i)},
                    CollatedActivityReportDbSchema.Columns._ID + " DESC LIMIT 1");
            // A null cursor counts as no data for that year.
            if (c != null && c.getCount() > 0) {
                years.add(String.valueOf(calendar.get(Calendar.YEAR) - i));
            }
            if (c != null) {
                c.close();
            }
        }

        // Big-font layout for the closed spinner, standard layout for its drop-down rows.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, R.layout.item_spinner_big_font, years);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The selected item is the year string added by getYears.
        getYearReport(getPageIdByType(PerformancePage.PageType.YTD), parent.getItemAtPosition(position).toString());
    }

    /**
     * No action; the YTD page keeps whatever it last showed.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * AsyncQueryHandler delivers results on the thread that created it, here the one running the
     * adapter's constructor, where the page views are updated.
     */
    class PerformanceHandler extends AsyncQueryHandler {

        public PerformanceHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            // 80 is the office, 140 the current week, 360 any report page; each branch closes the
            // cursor it gets.
            switch (token) {
                case 80:
                    // An empty office result leaves officeLoaded false, so the day page is never
                    // queried.
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        Office office = Office.fromCursor(cursor);
                        // A Calendar in the office's time zone gives that zone's DAY_OF_WEEK, and
                        // UIUtils.getDayNumber converts it to the number stored in DAY reports.
                        officeDay = UIUtils.getDayNumber(Calendar.getInstance(TimeZone.getTimeZone(office.getTimeZone()))
                                .get(Calendar.DAY_OF_WEEK));
                        officeLoaded = true;
                        getDayReport(getPageIdByType(PerformancePage.PageType.DAY), week, officeDay);
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    break;
                case 140:
                    // An empty week result stops the chain: no office or report queries run and
                    // both loaded flags stay false.
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        week = Week.fromCursor(cursor);
                        // Started only after week is assigned, so the day query triggered by the
                        // office result uses this week.
                        getOffice();
                        weekLoaded = true;
                        getAllReports();
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    break;
                case 360:
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        Bundle bundle = (Bundle) cookie;
                        if (bundle != null) {
                            // The cookie's page id selects which page's stats views receive the
                            // figures.
                            View view = pagesViewList.get(bundle.getInt(PAGE_ID));
                            PhoneStatsView phoneStatsView = (PhoneStatsView) view.findViewById(R.id.phoneStats);
                            DemoStatsView demoStatsView = (DemoStatsView) view.findViewById(R.id.demoStats);
                            // Both checks are needed: a result from a query issued with the other
                            // projection can still arrive after setRating flips the flag, and the
                            // column count tells which projection actually produced it.
                            if (hasStarRankingFilter &&
                                    cursor.getColumnCount() == CollatedActivityReportDbSchema.QueryWithStars.PROJECTION.length) {
                                CollatedActivityReport report = CollatedActivityReport.fromCursorWithStars(cursor, false);
                                phoneStatsView.setData(report.getCallsBetweenRating(minRating, maxRating),
                                        report.getReachedBetweenRating(minRating, maxRating),
                                        report.getScheduledBetweenRating(minRating, maxRating));
                                demoStatsView.setData(report.getDemosScheduledBetweenRating(minRating, maxRating),
                                        report.getDemosCompletedBetweenRating(minRating, maxRating),
                                        report.getSalesBetweenRating(minRating, maxRating),
                                        report.getCpoReportedBetweenRating(minRating, maxRating),
                                        report.getLeadsBetweenRating(minRating, maxRating));
                            } else {
                                CollatedActivityReport report = CollatedActivityReport.fromCursor(cursor, false);
                                phoneStatsView.setData(report.getCalls(), report.getReached(), report.getScheduled());
                                demoStatsView.setData(report.getDemosScheduled(), report.getDemosCompleted(),
                                        report.getSales(), report.getCpoReported(), report.getLeads());
                            }
                            // Run after setData so each view's ratios come from the figures just
                            // set.
                            phoneStatsView.calculateRation();
                            demoStatsView.calculateRation();
                        }
                        cursor.close();
                    } else if (cursor != null && cursor.getCount() == 0) {
                        Bundle bundle = (Bundle) cookie;

                        if (bundle != null) {
                            View view = pagesViewList.get(bundle.getInt(PAGE_ID));
                            PhoneStatsView phoneStatsView = (PhoneStatsView) view.findViewById(R.id.phoneStats);
                            phoneStatsView.setData(0, 0, 0);
                            phoneStatsView.calculateRation();

                            DemoStatsView demoStatsView = (DemoStatsView) view.findViewById(R.id.demoStats);
                            demoStatsView.setData(0, 0, 0, 0, 0);
                            demoStatsView.calculateRation();
                        }
                        cursor.close();
                    }
                    break;
            }
        }
    }
}
