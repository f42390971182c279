/*
 * Counts and lists qualified sales leads through a ContentResolver by building SQL selection
 * strings for the lead content URI. Both public methods share one base filter: the lead is
 * qualified, not deleted and not hidden, has no call resolved 'NotInterested', and has either no
 * demo or a latest demo that is deleted, not canceled and not occurred. getCallCategoryLeadCount
 * fills a count into each CallFilter, one count(*) query per category. getFilteredLeadList adds
 * the filter's category and sort flags, then orders the leads for calling and maps each row to a
 * Lead carrying id, name, callback date and a not-home flag.
 */
package com.velmelix.helpers;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.velmelix.db.CallDbSchema;
import com.velmelix.db.CallbackDbSchema;
import com.velmelix.db.DemoDbSchema;
import com.velmelix.db.LeadDbSchema;
import com.velmelix.db.Table;
import com.velmelix.db.entity.Lead;
import com.velmelix.model.CallFilter;
import com.velmelix.utils.L;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Holds no state besides the resolver, so each call builds its SQL from scratch and separate calls
 * do not depend on one another.
 */
public class StoreReaderHelper {
    /**
     * Every query in this class goes to LeadDbSchema.CONTENT_URI through this resolver.
     */
    private ContentResolver contentResolver;

    public StoreReaderHelper(ContentResolver contentResolver) {
        this.contentResolver = contentResolver;
    }

    /**
     * Updates the count of each CallFilter in place and returns the same list object. Filters with
     * a null category, or a category that has no case in the switch, keep whatever count they
     * already had. Each category's clauses are ANDed with the shared qualified/deleted/hidden
     * checks and with the NotInterested and demo subqueries. For example, STARS_4 counts leads
     * whose QUALIFIED_RANKING is 4, whose UNKNOWN, JUICED, BEST_TO_CALL and CALLBACK flags are all
     * 0, and which pass the shared checks.
     */
    public ArrayList<CallFilter> getCallCategoryLeadCount(ArrayList<CallFilter> leadCategoryList) {
        for (CallFilter callFilter : leadCategoryList) {
            if (callFilter.getCategory() == null) {
                continue;
            }
            String categoryWhere = null;
            // Counts every call row of this lead whose resolution is 'NotInterested'. The lead is
            // kept only if that count is 0, so a single such call anywhere in its history excludes
            // it.
            String haveNoThanksResult = " and (SELECT COUNT(*) FROM " + Table.CALL.getName() + " WHERE " +
                    Table.CALL.getName() + "." + CallDbSchema.Columns.OWNERID.getName() + " = " + Table.LEAD.getName() + "." + LeadDbSchema.Columns.ID.getName() + " and " +
                    Table.CALL.getName() + "." + CallDbSchema.Columns.RESOLUTION.getName() + " = 'NotInterested' ORDER BY " + Table.CALL.getName() + "." + CallDbSchema.Columns._ID.getName() + " DESC LIMIT 1)=0";
            // Every "latest demo" subquery here picks the demo row with the highest _ID for the
            // lead. A lead passes if it has no demo at all, or if its newest demo has DELETED=1,
            // CANCELED=0 and OCCURED=0.
            String notHaveDemo = " and ((SELECT COUNT(*) FROM " + Table.DEMO.getName() + " WHERE " + Table.DEMO.getName() + "." + DemoDbSchema.Columns.LEAD_ID.getName()
                    + " = " + Table.LEAD.getName() + "." + LeadDbSchema.Columns.ID.getName() + " ORDER BY " + Table.DEMO.getName() + "." + DemoDbSchema.Columns._ID.getName()
                    + " DESC LIMIT 1)=0 or ((SELECT " + Table.DEMO.getName() + "." + DemoDbSchema.Columns.DELETED.getName() + " FROM " + Table.DEMO.getName() + " WHERE " + Table.DEMO.getName() + "." + DemoDbSchema.Columns.LEAD_ID.getName()
                    + " = " + Table.LEAD.getName() + "." + LeadDbSchema.Columns.ID.getName() + " ORDER BY " + Table.DEMO.getName() + "." + DemoDbSchema.Columns._ID.getName()
                    + " DESC LIMIT 1)=1 and (SELECT " + Table.DEMO.getName() + "." + DemoDbSchema.Columns.CANCELED.getName() + " FROM " + Table.DEMO.getName() + " WHERE " + Table.DEMO.getName() + "." + DemoDbSchema.Columns.LEAD_ID.getName()
                    + " = " + Table.LEAD.getName() + "." + LeadDbSchema.Columns.ID.getName() + " ORDER BY " + Table.DEMO.getName() + "." + DemoDbSchema.Columns._ID.getName()
                    + " DESC LIMIT 1)=0 and (SELECT " + Table.DEMO.getName() + "." + DemoDbSchema.Columns.OCCURED.getName() + " FROM " + Table.DEMO.getName() + " WHERE " + Table.DEMO.getName() + "." + DemoDbSchema.Columns.LEAD_ID.getName()
                    + " = " + Table.LEAD.getName() + "." + LeadDbSchema.Columns.ID.getName() + " ORDER BY " + Table.DEMO.getName() + "." + DemoDbSchema.Columns._ID.getName()
                    + " DESC LIMIT 1)=0))";
            // Each case ends with a trailing " and ", so the shared clauses appended below can
            // close the expression. Every case except CALL_BACK also requires CALLBACK = 0, which
            // means a lead with the callback flag is counted only under CALL_BACK.
            switch (callFilter.getCategory()) {
                case UNKNOWN:
                    categoryWhere = Table.LEAD.getName() + "." + LeadDbSchema.Columns.UNKNOWN.getName() + " = 1 and ";
                    categoryWhere += Table.LEAD.getName() + "." + LeadDbSchema.Columns.CALLBACK.getName() + " = 0 and ";
                    break;
                case AREA_OF_TOWN:
                    categoryWhere = Table.LEAD.getName() + "." + LeadDbSchema.Columns.AREA_OF_TOWN_ID.getName() + " <> '' and ";
                    categoryWhere += Table.LEAD.getName() + "." + LeadDbSchema.Columns.CALLBACK.getName() + " = 0 and ";
                    break;
                case RANKING:
                    // RANKING counts any lead ranked 0 through 5 inclusive, so it overlaps the
                    // STARS_* categories. Unlike those categories, it does not exclude unknown,
                    // juiced or best-to-call leads.
                    categoryWhere = Table.LEAD.getName() + "." + LeadDbSchema.Columns.QUALIFIED_RANKING.getName() + " >= 0 and ";
                    categoryWhere += Table.LEAD.getName() + "." + LeadDbSchema.Columns.QUALIFIED_RANKING.getName() + " <= 5 and ";
                    categoryWhere += Table.LEAD.getName() + "." + LeadDbSchema.Columns.CALLBACK.getName() + " = 0 and ";
                    break;
                case WEB_DEMOS:
                    categoryWhere = Table.LEAD.getName() + "." + LeadDbSchema.Columns.ONLINE_DEMO.getName() + " = 1 and ";
                    categoryWhere += Table.LEAD.getName() + "." + LeadDbSchema.Columns.CALLBACK.getName() + " = 0 and ";
                    break;
                case DAY_TIME:
                    categoryWhere = Table.LEAD.getName() + "." + LeadDbSchema.Columns.DAY_TIME.getName() + " = 1 and ";
                    categoryWhere += Table.LEAD.getName() + "." + LeadDbSchema.Columns.CALLBACK.getName() + " = 0 and ";
                    break;
                case CUTCO_OWNER:
                    categoryWhere = Table.LEAD.getName() + "." + LeadDbSchema.Columns.CUTCO_OWNER.getName() + " = 1 and ";
                    categoryWhere += Table.LEAD.getName() + "." + LeadDbSchema.Columns.CALLBACK.getName() + " = 0 and ";
                    break;
                // POWER_UPS, JUICED and the STARS_* cases exclude one another through these flag
                // checks. A BEST_TO_CALL lead is counted under POWER_UPS but not under any star
                // count. A JUICED lead is counted under JUICED but not under POWER_UPS or the star
                // counts.
                case POWER_UPS:
                    categoryWhere = Table.LEAD.getName() + "." + LeadDbSchema.Columns.BEST_TO_CALL.getName() + " = 1 and ";
                    categoryWhere += Table.LEAD.getName() + "." + LeadDbSchema.Columns.UNKNOWN.getName() + " = 0 and ";
                    categoryWhere += Table.LEAD.getName() + "." + LeadDbSchema.Columns.JUICED.getName() + " = 0 and ";
                    categoryWhere += Table.LEAD.getName() + "." + LeadDbSchema.Columns.CALLBACK.getName() + " = 0 and ";
                    break;
                case JUICED:
                    categoryWhere = Table.LEAD.getName() + "." + LeadDbSchema.Columns.JUICED.getName() + " = 1 and ";
                    categoryWhere += Table.LEAD.getName() + "." + LeadDbSchema.Columns.UNKNOWN.getName() + " = 0 and ";
                    categoryWhere += Table.LEAD.getName() + "." + LeadDbSchema.Columns.CALLBACK.getName() + " = 0 and ";
                    break;
                case CALL_BACK:
                    categoryWhere = Table.LEAD.getName() + "." + LeadDbSchema.Columns.CALLBACK.getName() + " = 1 and ";
                    break;
                case STARS_5:
                    categoryWhere = Table.LEAD.getName() + "." + LeadDbSchema.Columns.QUALIFIED_RANKING.getName() + " = 5 and ";
                    categoryWhere += Table.LEAD.getName() + "." + LeadDbSchema.Columns.UNKNOWN.getName() + " = 0 and ";
                    categoryWhere += Table.LEAD.getName() + "." + LeadDbSchema.Columns.JUICED.getName() + " = 0 and ";
                    categoryWhere += Table.LEAD.getName() + "." + LeadDbSchema.Columns.BEST_TO_CALL.getName() + " = 0 and ";
                    categoryWhere += Table.LEAD.getName() + "." + LeadDbSchema.Columns.CALLBACK.getName() + " = 0 and ";
                    break;
                case STARS_4:
                    categoryWhere = Table.LEAD.getName() + "." + LeadDbSchema.Columns.QUALIFIED_RANKING.getName() + " = 4 and ";
                    categoryWhere += Table.LEAD.getName() + "." + LeadDbSchema.Columns.UNKNOWN.getName() + " = 0 and ";
                    categoryWhere += Table.LEAD.getName() + "." + LeadDbSchema.Columns.JUICED.getName() + " = 0 and ";
                    categoryWhere += Table.LEAD.getName() + "." + LeadDbSchema.Columns.BEST_TO_CALL.getName() + " = 0 and ";
                    categoryWhere += Table.LEAD.getName() + "." + LeadDbSchema.Columns.CALLBACK.getName() + " = 0 and ";
                    break;
                case STARS_3:
                    categoryWhere = Table.LEAD.getName() + "." + LeadDbSchema.Columns.QUALIFIED_RANKING.getName() + " = 3 and ";
                    categoryWhere += Table.LEAD.getName() + "." + LeadDbSchema.Columns.UNKNOWN.getName() + " = 0 and ";
                    categoryWhere += Table.LEAD.getName() + "." + LeadDbSchema.Columns.JUICED.getName() + " = 0 and ";
                    categoryWhere += Table.LEAD.getName() + "." + LeadDbSchema.Columns.BEST_TO_CALL.getName() + " = 0 and ";
                    categoryWhere += Table.LEAD.getName() + "." + LeadDbSchema.Columns.CALLBACK.getName() + " = 0 and ";
                    break;
                case STARS_0_2:
                    categoryWhere = Table.LEAD.getName() + "." + LeadDbSchema.Columns.QUALIFIED_RANKING.getName() + " >= 0 and ";
                    categoryWhere += Table.LEAD.getName() + "." + LeadDbSchema.Columns.QUALIFIED_RANKING.getName() + " <= 2 and ";
                    categoryWhere += Table.LEAD.getName() + "." + LeadDbSchema.Columns.UNKNOWN.getName() + " = 0 and ";
                    categoryWhere += Table.LEAD.getName() + "." + LeadDbSchema.Columns.JUICED.getName() + " = 0 and ";
                    categoryWhere += Table.LEAD.getName() + "." + LeadDbSchema.Columns.BEST_TO_CALL.getName() + " = 0 and ";
                    categoryWhere += Table.LEAD.getName() + "." + LeadDbSchema.Columns.CALLBACK.getName() + " = 0 and ";
                    break;
            }
            // categoryWhere stays null when the category matched no case. Skipping the query then
            // leaves that filter's count unchanged.
            if (categoryWhere != null) {
                categoryWhere += Table.LEAD.getName() + "." + LeadDbSchema.Columns.QUALIFIED.getName() + " = 1 and ";
                categoryWhere += Table.LEAD.getName() + "." + LeadDbSchema.Columns.DELETED.getName() + " = 0 and ";
                categoryWhere += Table.LEAD.getName() + "." + LeadDbSchema.Columns.HIDDEN.getName() + " = 0 " + haveNoThanksResult + " " + notHaveDemo;
                // Asks only for count(*), so the cursor holds exactly one row with the aggregate
                // in column 0.
                Cursor cursor = contentResolver.query(LeadDbSchema.CONTENT_URI, new String[]{"count(*)"}, categoryWhere, null, null);
                cursor.moveToFirst();
                callFilter.setCount(cursor.getInt(0));
                cursor.close();
            }
        }
        return leadCategoryList;
    }

    /**
     * Returns a new list of Leads holding only id, name, the callback date (CALL_BACK only) and
     * the not-home flag, in calling order. The WHERE clause is built up piece by piece, and each
     * piece ends in " and ". The shared qualified/deleted/hidden checks and the two subqueries
     * come last, so the string is always well formed.
     */
    public ArrayList<Lead> getFilteredLeadList(CallFilter callFilter) {
        ArrayList<Lead> list = new ArrayList<>();
        String where = "";

        // Do not have NotInterested resolution
        String haveNoThanksResult = " and (SELECT COUNT(*) FROM " + Table.CALL.getName() + " WHERE " +
                Table.CALL.getName() + "." + CallDbSchema.Columns.OWNERID.getName() + " = " + Table.LEAD.getName() + "." + LeadDbSchema.Columns.ID.getName() + " and " +
                Table.CALL.getName() + "." + CallDbSchema.Columns.RESOLUTION.getName() + " = 'NotInterested' ORDER BY " + Table.CALL.getName() + "." + CallDbSchema.Columns._ID.getName() + " DESC LIMIT 1)=0";
        // No demo, or the latest demo is deleted, not canceled and not occurred
        String notHaveDemo = " and ((SELECT COUNT(*) FROM " + Table.DEMO.getName() + " WHERE " + Table.DEMO.getName() + "." + DemoDbSchema.Columns.LEAD_ID.getName()
                + " = " + Table.LEAD.getName() + "." + LeadDbSchema.Columns.ID.getName() + " ORDER BY " + Table.DEMO.getName() + "." + DemoDbSchema.Columns._ID.getName()
                + " DESC LIMIT 1)=0 or ((SELECT " + Table.DEMO.getName() + "." + DemoDbSchema.Columns.DELETED.getName() + " FROM " + Table.DEMO.getName() + " WHERE " + Table.DEMO.getName() + "." + DemoDbSchema.Columns.LEAD_ID.getName()
                + " = " + Table.LEAD.getName() + "." + LeadDbSchema.Columns.ID.getName() + " ORDER BY " + Table.DEMO.getName() + "." + DemoDbSchema.Columns._ID.getName()
                + " DESC LIMIT 1)=1 and (SELECT " + Table.DEMO.getName() + "." + DemoDbSchema.Columns.CANCELED.getName() + " FROM " + Table.DEMO.getName() + " WHERE " + Table.DEMO.getName() + "." + DemoDbSchema.Columns.LEAD_ID.getName()
                + " = " + Table.LEAD.getName() + "." + LeadDbSchema.Columns.ID.getName() + " ORDER BY " + Table.DEMO.getName() + "." + DemoDbSchema.Columns._ID.getName()
                + " DESC LIMIT 1)=0 and (SELECT " + Table.DEMO.getName() + "." + DemoDbSchema.Columns.OCCURED.getName() + " FROM " + Table.DEMO.getName() + " WHERE " + Table.DEMO.getName() + "." + DemoDbSchema.Columns.LEAD_ID.getName()
                + " = " + Table.LEAD.getName() + "." + LeadDbSchema.Columns.ID.getName() + " ORDER BY " + Table.DEMO.getName() + "." + DemoDbSchema.Columns._ID.getName()
                + " DESC LIMIT 1)=0))";

        // With the AREA_OF_TOWN category, the lead's area must equal the filter's area id exactly.
        // The id is quoted with sqlEscapeString rather than passed as a selection argument.
        if (callFilter.getCategory() == CallFilter.CallCategory.AREA_OF_TOWN) {
            where += Table.LEAD.getName() + "." + LeadDbSchema.Columns.AREA_OF_TOWN_ID.getName() + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(callFilter.getAreaOfTownId())) + " and ";
        }
        // A category and its matching sort flag add the same clause. The flag lets another
        // category, such as STARS_4, be narrowed further to web-demo, day-time or owner leads.
        if (callFilter.getCategory() == CallFilter.CallCategory.WEB_DEMOS || callFilter.isSortByWebDemo()) {
            where += Table.LEAD.getName() + "." + LeadDbSchema.Columns.ONLINE_DEMO.getName() + " = 1 and ";
        }
        if (callFilter.getCategory() == CallFilter.CallCategory.DAY_TIME || callFilter.isSortByDayTime()) {
            where += Table.LEAD.getName() + "." + LeadDbSchema.Columns.DAY_TIME.getName() + " = 1 and ";
        }
        if (callFilter.getCategory() == CallFilter.CallCategory.CUTCO_OWNER || callFilter.isSortByCutco()) {
            where += Table.LEAD.getName() + "." + LeadDbSchema.Columns.CUTCO_OWNER.getName() + " = 1 and ";
        }
        // The CALL_BACK category adds CALLBACK = 1 here. The CALLBACK = 0 clause further down is
        // skipped only for this category.
        if (callFilter.getCategory() == CallFilter.CallCategory.CALL_BACK) {
            where += Table.LEAD.getName() + "." + LeadDbSchema.Columns.CALLBACK.getName() + " = 1 and ";
        }
        if (callFilter.getCategory() == CallFilter.CallCategory.JUICED) {
            where += Table.LEAD.getName() + "." + LeadDbSchema.Columns.JUICED.getName() + " = 1 and ";
            where += Table.LEAD.getName() + "." + LeadDbSchema.Columns.UNKNOWN.getName() + " = 0 and ";
        }
        // The STARS_* and POWER_UPS clauses match the ones the count method uses, so a list shows
        // the same leads its category count reported. This holds only while no rating range, area
        // or sort flag is set on the filter. RANKING has no branch here and narrows only through
        // those optional settings.
        if (callFilter.getCategory() == CallFilter.CallCategory.STARS_5) {
            where += Table.LEAD.getName() + "." + LeadDbSchema.Columns.QUALIFIED_RANKING.getName() + " = 5 and ";
            where += Table.LEAD.getName() + "." + LeadDbSchema.Columns.UNKNOWN.getName() + " = 0 and ";
            where += Table.LEAD.getName() + "." + LeadDbSchema.Columns.JUICED.getName() + " = 0 and ";
            where += Table.LEAD.getName() + "." + LeadDbSchema.Columns.BEST_TO_CALL.getName() + " = 0 and ";
        }
        if (callFilter.getCategory() == CallFilter.CallCategory.STARS_4) {
            where += Table.LEAD.getName() + "." + LeadDbSchema.Columns.QUALIFIED_RANKING.getName() + " = 4 and ";
            where += Table.LEAD.getName() + "." + LeadDbSchema.Columns.UNKNOWN.getName() + " = 0 and ";
            where += Table.LEAD.getName() + "." + LeadDbSchema.Columns.JUICED.getName() + " = 0 and ";
            where += Table.LEAD.getName() + "." + LeadDbSchema.Columns.BEST_TO_CALL.getName() + " = 0 and ";
        }
        if (callFilter.getCategory() == CallFilter.CallCategory.STARS_3) {
            where += Table.LEAD.getName() + "." + LeadDbSchema.Columns.QUALIFIED_RANKING.getName() + " = 3 and ";
            where += Table.LEAD.getName() + "." + LeadDbSchema.Columns.UNKNOWN.getName() + " = 0 and ";
            where += Table.LEAD.getName() + "." + LeadDbSchema.Columns.JUICED.getName() + " = 0 and ";
            where += Table.LEAD.getName() + "." + LeadDbSchema.Columns.BEST_TO_CALL.getName() + " = 0 and ";
        }
        if (callFilter.getCategory() == CallFilter.CallCategory.STARS_0_2) {
            where += Table.LEAD.getName() + "." + LeadDbSchema.Columns.QUALIFIED_RANKING.getName() + " >= 0 and ";
            where += Table.LEAD.getName() + "." + LeadDbSchema.Columns.QUALIFIED_RANKING.getName() + " <= 2 and ";
            where += Table.LEAD.getName() + "." + LeadDbSchema.Columns.UNKNOWN.getName() + " = 0 and ";
            where += Table.LEAD.getName() + "." + LeadDbSchema.Columns.JUICED.getName() + " = 0 and ";
            where += Table.LEAD.getName() + "." + LeadDbSchema.Columns.BEST_TO_CALL.getName() + " = 0 and ";
        }
        if (callFilter.getCategory() == CallFilter.CallCategory.POWER_UPS) {
            where += Table.LEAD.getName() + "." + LeadDbSchema.Columns.BEST_TO_CALL.getName() + " = 1 and ";
            where += Table.LEAD.getName() + "." + LeadDbSchema.Columns.UNKNOWN.getName() + " = 0 and ";
            where += Table.LEAD.getName() + "." + LeadDbSchema.Columns.JUICED.getName() + " = 0 and ";
        }
        if (callFilter.getCategory() == CallFilter.CallCategory.UNKNOWN) {
            where += Table.LEAD.getName() + "." + LeadDbSchema.Columns.UNKNOWN.getName() + " = 1 and ";
        }

        // The rating range applies only when both bounds are nonzero. With min 3 and max 0 no
        // rating clause is added. With min 2 and max 4, the two clauses compare QUALIFIED_RANKING
        // against '2' and '4'.
        if (callFilter.getMinRating() != 0 && callFilter.getMaxRating() != 0) {
            where += Table.LEAD.getName() + "." + LeadDbSchema.Columns.QUALIFIED_RANKING.getName() + " >= '" + callFilter.getMinRating() + "' and ";
            where += Table.LEAD.getName() + "." + LeadDbSchema.Columns.QUALIFIED_RANKING.getName() + " <= '" + callFilter.getMaxRating() + "' and ";
        }
        // Applies an area chosen in a non-area category. The category check keeps the AREA_OF_TOWN
        // case from adding the same clause twice.
        if (callFilter.getCategory() != CallFilter.CallCategory.AREA_OF_TOWN && !TextUtils.isEmpty(callFilter.getAreaOfTownId())) {
            where += Table.LEAD.getName() + "." + LeadDbSchema.Columns.AREA_OF_TOWN_ID.getName() + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(callFilter.getAreaOfTownId())) + " and ";
        }
        // The category checks on the juiced and power-ups flags serve the same purpose: they keep
        // the clause from repeating when the category already added it.
        if (callFilter.getCategory() != CallFilter.CallCategory.JUICED && callFilter.isSortByJuice()) {
            where += Table.LEAD.getName() + "." + LeadDbSchema.Columns.JUICED.getName() + " = 1 and ";
        }
        if (callFilter.getCategory() != CallFilter.CallCategory.POWER_UPS && callFilter.isSortByPoweUps()) {
            where += Table.LEAD.getName() + "." + LeadDbSchema.Columns.BEST_TO_CALL.getName() + " = 1 and ";
        }
        // Every list except CALL_BACK excludes callback leads, matching how the count method
        // treats categories.
        if (callFilter.getCategory() != CallFilter.CallCategory.CALL_BACK){
            where += Table.LEAD.getName() + "." + LeadDbSchema.Columns.CALLBACK.getName() + " = 0 and ";
        }

        String[] columns;
        String orderBy;

        // Sets the calendar to midnight at the start of today in the device's time zone. Its epoch
        // milliseconds decide whether a lead's latest call happened today.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        // Both correlated subqueries take the lead's newest call by CALL_DATE. not_home is 1 when
        // that call's resolution is 'NotHome', and 0 when it is some other resolution.
        String lastCallResolutionWhere = CallDbSchema.Columns.OWNERID + " = " + Table.LEAD.getName() + "." + LeadDbSchema.Columns.ID.getName();
        String lastCallResolutionQuery = "(SELECT " + Table.CALL.getName() + "." +
                CallDbSchema.Columns.RESOLUTION + " FROM " + Table.CALL.getName() + " " + "WHERE " + lastCallResolutionWhere +
                " ORDER BY " + Table.CALL.getName() + "." + CallDbSchema.Columns.CALL_DATE.getName() + " DESC LIMIT 1)";
        String isNotHomeCallResolution = lastCallResolutionQuery + " = 'NotHome' AS not_home";

        String lastCallDateWhere = CallDbSchema.Columns.OWNERID + " = " + Table.LEAD.getName() + "." + LeadDbSchema.Columns.ID.getName();
        String lastCallDateQuery = "(SELECT " + Table.CALL.getName() + "." +
                CallDbSchema.Columns.CALL_DATE + " FROM " + Table.CALL.getName() + " " + "WHERE " + lastCallDateWhere +
                " ORDER BY " + Table.CALL.getName() + "." + CallDbSchema.Columns.CALL_DATE.getName() + " DESC LIMIT 1)";

        // Leads not called since midnight come first, sorted by name
        String lastCallDateSort =
                "(CASE WHEN " + lastCallDateQuery + " > " + calendar.getTimeInMillis() + " THEN 'Z'" +
                        " ELSE ('A' || TRIM(firstName) || ' ' || TRIM(lastName))" +
                        " END) COLLATE NOCASE ASC";

        // Exposes the newest call date as last_call_date so that ORDER BY can refer to it by
        // alias.
        String columnLastCallDate = lastCallDateQuery + " AS last_call_date";
        String columnCallDate = "call_date";
        String columnIsNotHomeCallResolution = "not_home";

        // Only the CALL_BACK list selects the callback date, and it sorts by that date. The read
        // loop below detects the extra column by name.
        if (callFilter.getCategory() == CallFilter.CallCategory.CALL_BACK) {
            // Takes the CALL_DATE of the lead's callback row with the highest _ID, not the one
            // with the latest date.
            String callBackQuerySubQuery = "(SELECT " + Table.CALLBACK.getName() + "."
                    + CallbackDbSchema.Columns.CALL_DATE
                    + " FROM " + Table.CALLBACK.getName() + " "
                    + "WHERE " + Table.CALLBACK.getName() + "." + CallbackDbSchema.Columns.OWNERID + " = " + Table.LEAD.getName() + "." + LeadDbSchema.Columns.ID.getName()
                    + " ORDER BY " + Table.CALLBACK.getName() + "." + CallbackDbSchema.Columns._ID + " DESC LIMIT 1)";

            // Keep id and name as the first two columns in both arrays, because the loop reads
            // them by position 0 and 1.
            columns = new String[]{
                    Table.LEAD.getName() + "." + LeadDbSchema.Columns.ID.getName(),
                    Table.LEAD.getName() + "." + LeadDbSchema.Columns.NAME.getName(),
                    callBackQuerySubQuery + " AS " + columnCallDate,
                    isNotHomeCallResolution,
                    columnLastCallDate
            };

            // Callbacks come out in ascending callback-date order. Leads with the same date are
            // ordered by name using the localized collation.
            orderBy = columnCallDate + " ASC, " + Table.LEAD.getName() + "." + LeadDbSchema.Columns.NAME.getName() + " COLLATE LOCALIZED ASC";
        } else {
            columns = new String[]{
                    Table.LEAD.getName() + "." + LeadDbSchema.Columns.ID.getName(),
                    Table.LEAD.getName() + "." + LeadDbSchema.Columns.NAME.getName(),
                    isNotHomeCallResolution,
                    columnLastCallDate
            };

            // A lead with no calls makes the date comparison NULL, so it falls to the ELSE branch
            // and sorts with the uncalled-today group. For example, uncalled "Ann Lee" sorts as
            // "AAnn Lee", ahead of any lead called at 10:00 today, which sorts as 'Z'. Ties are
            // broken by earliest last call, then leads whose last call was not 'NotHome', then by
            // localized name.
            orderBy = lastCallDateSort
                    + ",last_call_date ASC"
                    + ", " + columnIsNotHomeCallResolution + " ASC"
                    // Last call date
                    + ", last_call_date ASC"
                    // Name
                    + ", " + Table.LEAD.getName() + "." + LeadDbSchema.Columns.NAME.getName() + " COLLATE LOCALIZED ASC";
        }

        where += Table.LEAD.getName() + "." + LeadDbSchema.Columns.QUALIFIED.getName() + " = 1 and ";
        where += Table.LEAD.getName() + "." + LeadDbSchema.Columns.DELETED.getName() + " = 0 and ";
        where += Table.LEAD.getName() + "." + LeadDbSchema.Columns.HIDDEN.getName() + " = 0 " + haveNoThanksResult + " " + notHaveDemo;

        // Selection arguments are null because every value has already been placed inside the
        // selection string.
        Cursor cursor = contentResolver.query(LeadDbSchema.CONTENT_URI, columns, where, null, orderBy);
        if (cursor != null) {
            // moveToNext starts before the first row, so rows are read in the order set by
            // orderBy. An empty result returns an empty list.
            while (cursor.moveToNext()) {
                Lead lead = new Lead();
                lead.setId(cursor.getString(0));
                lead.setName(cursor.getString(1));
                // getColumnIndex returns -1 when the column is absent. Outside CALL_BACK there is
                // no call_date column, so the callback date stays unset.
                int callDateColIndex = cursor.getColumnIndex(columnCallDate);
                if (callDateColIndex != -1) {
                    lead.setCallBackDate(cursor.getString(callDateColIndex));
                }
                int isNotHomeCallResolutionIndex = cursor.getColumnIndex(columnIsNotHomeCallResolution);
                if (isNotHomeCallResolutionIndex != -1) {
                    // The not_home column holds the 1/0 result of the SQL comparison, which
                    // becomes a boolean here.
                    lead.setIsNotHomeLastCallResolution(cursor.getInt(isNotHomeCallResolutionIndex) != 0);
                }
                list.add(lead);
            }
            cursor.close();
        }
        return list;
    }

    /**
     * Writes the row count, then each row as "column = value; " pairs, using the "TAG" tag. It
     * walks the cursor from first to last row and leaves it past the end, so a caller that wants
     * to read afterwards must move it back first.
     */
    void logCursor(Cursor cursor) {
        if (cursor != null) {
            L.e("TAG", "Cursor item: " + cursor.getCount());
            // moveToFirst returns false on an empty cursor, so after the count is printed no rows
            // are printed.
            if (cursor.moveToFirst()) {
                do {
                    String itemValues = "";
                    for (String name : cursor.getColumnNames()) {
                        // Reads every column with getString, whatever its stored type, so each
                        // value is logged as text.
                        itemValues = itemValues.concat(name + " = " + cursor.getString(cursor.getColumnIndex(name)) + "; ");
                    }
                    L.d("TAG", itemValues);
                } while (cursor.moveToNext());
            }
        } else {
            L.d("TAG", "Cursor is null");
        }
    }
}
