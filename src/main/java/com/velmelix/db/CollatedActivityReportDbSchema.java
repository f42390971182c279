/*
 * Defines the storage layout and addressing for collated activity report rows. It holds three
 * content URIs under the provider's base URI, a table-level uniqueness clause, the Columns enum
 * that pairs each SQL column name with its DBType, and three projections (Query, QueryWithStars,
 * QueryForPDI). Each projection comes with integer constants that give a column's position in that
 * projection's array. The enum supplies every column name used by the constraint and the
 * projections, so a column is renamed in one place. The position constants are plain literals, not
 * computed from the arrays, so each must be kept equal to its column's array index by hand
 * whenever a projection changes.
 */
package com.velmelix.db;

import android.net.Uri;

public interface CollatedActivityReportDbSchema {

    /**
     * Built as base/entity/<table name>. The two URIs below keep the same prefix and change only
     * the last segment.
     */
    Uri CONTENT_URI = VectorContentProvider.BASE_CONTENT_URI.buildUpon()
            .appendPath("entity")
            .appendPath(Table.COLLATED_ACTIVITY_REPORT.getName())
            .build();

    /**
     * Appended as decimal text to the table name, so the last segment of CONTENT_URI_UPDATE_REPORT
     * is the table name immediately followed by 120: one segment, not two. Changing this number
     * changes that URI.
     */
    int UPDATE_REPORT = 120;
    Uri CONTENT_URI_UPDATE_REPORT = VectorContentProvider.BASE_CONTENT_URI.buildUpon()
            .appendPath("entity")
            .appendPath(Table.COLLATED_ACTIVITY_REPORT.getName() + UPDATE_REPORT)
            .build();

    /**
     * Same scheme as UPDATE_REPORT: the segment becomes the table name followed by 221. This keeps
     * it distinct from both the plain table segment and the 120 variant.
     */
    int PDI_LIST_REPORTS = 221;
    Uri CONTENT_URI_PDI_LIST_REPORTS = VectorContentProvider.BASE_CONTENT_URI.buildUpon()
            .appendPath("entity")
            .appendPath(Table.COLLATED_ACTIVITY_REPORT.getName() + PDI_LIST_REPORTS)
            .build();

    /**
     * The leading comma lets this text follow the last column definition inside a CREATE TABLE
     * column list, the only place a UNIQUE table constraint is valid SQL. SQLite treats two rows
     * as duplicates only when all nine listed columns match. ON CONFLICT REPLACE then deletes the
     * old row and keeps the new one instead of failing. For example, two inserts that differ only
     * in calls leave just the second row. SQLite treats NULLs as distinct in a UNIQUE constraint,
     * so a row with any key column NULL never replaces another.
     */
    String CUSTOM_SQL = ", UNIQUE ("
            + Columns.DELETED.getName() + ", "
            + Columns.REPORT_TYPE.getName() + ", "
            + Columns.PROFILE_ID.getName() + ", "
            + Columns.OFFICE_ID.getName() + ", "
            + Columns.DAY.getName() + ", "
            + Columns.WEEK.getName() + ", "
            + Columns.MONTH.getName() + ", "
            + Columns.CAMPAIGN.getName() + ", "
            + Columns.YEAR.getName() + ") ON CONFLICT REPLACE";

    /**
     * Declaration order here differs from the projection orders, so an entry's ordinal() is in
     * general not a column position; use the Query* constants instead. The 76 entries are 12 key
     * and metadata columns, 12 base counts, 45 per-star variants (five for each of nine metrics)
     * and seven pdi columns.
     */
    enum Columns {

        // @formatter:off
        // COLUMN NAME                   DATATYPE
        // =======================       ==========================
        // CONTENT VALUES                @see DBType
        _ID("_id",                                       DBType.PRIMARY),
        /**
         * Stored as TEXT and separate from the integer _ID primary key, which every projection
         * reads first.
         */
        ID("id",                                         DBType.TEXT),
        CALLS("calls",                                   DBType.INT),
        CALLS1STAR("calls1Star",                         DBType.INT),
        CALLS2STAR("calls2Star",                         DBType.INT),
        CALLS3STAR("calls3Star",                         DBType.INT),
        CALLS4STAR("calls4Star",                         DBType.INT),
        CALLS5STAR("calls5Star",                         DBType.INT),
        CPO_REPORTED("cpoReported",                      DBType.INT),
        CPO_REPORTED_1STAR("cpoReported1Star",           DBType.INT),
        CPO_REPORTED_2STAR("cpoReported2Star",           DBType.INT),
        CPO_REPORTED_3STAR("cpoReported3Star",           DBType.INT),
        CPO_REPORTED_4STAR("cpoReported4Star",           DBType.INT),
        CPO_REPORTED_5STAR("cpoReported5Star",           DBType.INT),
        CPO_SUBMITTED("cpoSubmitted",                    DBType.INT),
        CPO_SUBMITTED1STAR("cpoSubmitted1Star",          DBType.INT),
        CPO_SUBMITTED2STAR("cpoSubmitted2Star",          DBType.INT),
        CPO_SUBMITTED3STAR("cpoSubmitted3Star",          DBType.INT),
        CPO_SUBMITTED4STAR("cpoSubmitted4Star",          DBType.INT),
        CPO_SUBMITTED5STAR("cpoSubmitted5Star",          DBType.INT),
        /**
         * Stored as TEXT, so any SQL comparison or ORDER BY on dateTime is a string comparison,
         * not a time comparison.
         */
        DATE_TIME("dateTime",                            DBType.TEXT),
        DEMOS_COMPLETED("demosCompleted",                DBType.INT),
        DEMOSCOMPLETED1STAR("demosCompleted1Star",       DBType.INT),
        DEMOSCOMPLETED2STAR("demosCompleted2Star",       DBType.INT),
        DEMOSCOMPLETED3STAR("demosCompleted3Star",       DBType.INT),
        DEMOSCOMPLETED4STAR("demosCompleted4Star",       DBType.INT),
        DEMOSCOMPLETED5STAR("demosCompleted5Star",       DBType.INT),
        DEMOS_REMAINING("demosRemaining",                DBType.INT),
        DEMOS_SCHEDULED("demosScheduled",                DBType.INT),
        DEMOSSCHEDULED1STAR("demosScheduled1Star",       DBType.INT),
        DEMOSSCHEDULED2STAR("demosScheduled2Star",       DBType.INT),
        DEMOSSCHEDULED3STAR("demosScheduled3Star",       DBType.INT),
        DEMOSSCHEDULED4STAR("demosScheduled4Star",       DBType.INT),
        DEMOSSCHEDULED5STAR("demosScheduled5Star",       DBType.INT),
        DEMOS_CANCELLED("demosCancelled",                DBType.INT),
        GOAL("goal",                                     DBType.INT),
        LEADS("leads",                                   DBType.INT),
        LEADS_1STAR("leads1Star",                        DBType.INT),
        LEADS_2STAR("leads2Star",                        DBType.INT),
        LEADS_3STAR("leads3Star",                        DBType.INT),
        LEADS_4STAR("leads4Star",                        DBType.INT),
        LEADS_5STAR("leads5Star",                        DBType.INT),
        /**
         * month, day, week, year and campaign are INT columns, and all five belong to the
         * CUSTOM_SQL key. A change in any one of them creates a new row rather than replacing an
         * existing one.
         */
        MONTH("month",                                   DBType.INT),
        /**
         * profileId and officeId use TEXT_DEFAULT_EMPTY rather than TEXT; both are part of the
         * uniqueness key in CUSTOM_SQL.
         */
        PROFILE_ID("profileId",                          DBType.TEXT_DEFAULT_EMPTY),
        REACHED("reached",                               DBType.INT),
        REACHED1STAR("reached1Star",                     DBType.INT),
        REACHED2STAR("reached2Star",                     DBType.INT),
        REACHED3STAR("reached3Star",                     DBType.INT),
        REACHED4STAR("reached4Star",                     DBType.INT),
        REACHED5STAR("reached5Star",                     DBType.INT),
        /**
         * reportType is part of the uniqueness key, so rows of different report types with the
         * same profile, office and period coexist.
         */
        REPORT_TYPE("reportType",                        DBType.TEXT),
        SALES("sales",                                   DBType.INT),
        SALES_1STAR("sales1Star",                        DBType.INT),
        SALES_2STAR("sales2Star",                        DBType.INT),
        SALES_3STAR("sales3Star",                        DBType.INT),
        SALES_4STAR("sales4Star",                        DBType.INT),
        SALES_5STAR("sales5Star",                        DBType.INT),
        SCHEDULED("scheduled",                           DBType.INT),
        SCHEDULED1STAR("scheduled1Star",                 DBType.INT),
        SCHEDULED2STAR("scheduled2Star",                 DBType.INT),
        SCHEDULED3STAR("scheduled3Star",                 DBType.INT),
        SCHEDULED4STAR("scheduled4Star",                 DBType.INT),
        SCHEDULED5STAR("scheduled5Star",                 DBType.INT),
        DAY("day",                                       DBType.INT),
        WEEK("week",                                     DBType.INT),
        YEAR("year",                                     DBType.INT),
        CAMPAIGN("campaign",                             DBType.INT),
        OFFICE_ID("officeId",                            DBType.TEXT_DEFAULT_EMPTY),
        /**
         * deleted sits in the uniqueness key, so rows differing only in deleted coexist. The
         * REPLACE rule also applies to UPDATE. Setting deleted to a value already held by another
         * row with the same eight other key values makes SQLite delete that other row.
         */
        DELETED("deleted",                               DBType.INT),
        /**
         * The seven pdi columns have no per-star variants and sit at positions 24 to 30 in all
         * three projections.
         */
        PDI_DEMOS_SCHEDULED("pdiDemosScheduled",         DBType.INT),
        PDI_DEMOS_COMPLETED("pdiDemosCompleted",         DBType.INT),
        PDI_SALES("pdiSales",                            DBType.INT),
        PDI_CPO_REPORTED("pdiCpoReported",               DBType.INT),
        PDI_LEADS("pdiLeads",                            DBType.INT),
        PDI_GOAL("pdiGoal",                              DBType.INT),
        PDI_DEMOS_CANCELLED("pdiDemosCancelled",         DBType.INT);

        // @formatter:on
        private String columnName;
        /**
         * Both fields are set only by the constructor and have no setter, so an entry's name and
         * type never change at run time.
         */
        private DBType type;

        Columns(String columnName, DBType type) {
            this.columnName = columnName;
            this.type = type;
        }

        public String getName() {
            return this.columnName;
        }

        public DBType getType() {
            return type;
        }

        /**
         * Returning the column name lets an entry be concatenated straight into SQL text without
         * calling getName.
         */
        public String toString() {
            return getName();
        }
    }

    /**
     * Reads the 31 non-star columns; each constant below is an index into Query.PROJECTION. For
     * example, MONTH is 12 because month is the thirteenth element. Only _id is written as
     * table.column, which keeps it unambiguous when the statement reads from more than one table.
     */
    interface Query {

        /**
         * QueryWithStars and QueryForPDI declare the same four values, so a token alone does not
         * tell which projection an operation used.
         */
        int TOKEN_QUERY = 360;
        int TOKEN_INSERT = 361;
        int TOKEN_UPDATE = 362;
        int TOKEN_DELETE = 363;

        // @formatter:off
        // COLUMN INDEX                      COLUMN NAME
        // ======================            ==========================
        // BACKEND INDICES                   @see Columns
        int _ID =                            0;
        int ID =                             1;
        int CALLS =                          2;
        int CPO_REPORTED =                   3;
        int CPO_SUBMITTED =                  4;
        int DATE_TIME =                      5;
        int DEMOS_COMPLETED =                6;
        int DEMOS_REMAINING =                7;
        int DEMOS_SCHEDULED =                8;
        int DEMOS_CANCELLED =                9;
        int GOAL =                           10;
        int LEADS =                          11;
        int MONTH =                          12;
        int PROFILE_ID =                     13;
        int REACHED =                        14;
        int REPORT_TYPE =                    15;
        int SALES =                          16;
        int SCHEDULED =                      17;
        int DAY =                            18;
        int WEEK =                           19;
        int YEAR =                           20;
        int CAMPAIGN =                       21;
        int OFFICE_ID =                      22;
        int DELETED =                        23;
        // BACKEND PDI INDICES               @see Columns
        int PDI_DEMOS_SCHEDULED =            24;
        int PDI_DEMOS_COMPLETED =            25;
        int PDI_SALES =                      26;
        int PDI_CPO_REPORTED =               27;
        int PDI_LEADS =                      28;
        int PDI_GOAL =                       29;
        /**
         * This is the last position, so PROJECTION has 31 elements. Appending a column needs a new
         * constant of 31; inserting one in the middle means shifting every later constant.
         */
        int PDI_DEMOS_CANCELLED =            30;

        // @formatter:on

        String[] PROJECTION = new String[]{
                Table.COLLATED_ACTIVITY_REPORT.getName() + "." + Columns._ID.getName(),
                Columns.ID.getName(),
                Columns.CALLS.getName(),
                Columns.CPO_REPORTED.getName(),
                Columns.CPO_SUBMITTED.getName(),
                Columns.DATE_TIME.getName(),
                Columns.DEMOS_COMPLETED.getName(),
                Columns.DEMOS_REMAINING.getName(),
                Columns.DEMOS_SCHEDULED.getName(),
                Columns.DEMOS_CANCELLED.getName(),
                Columns.GOAL.getName(),
                Columns.LEADS.getName(),
                Columns.MONTH.getName(),
                Columns.PROFILE_ID.getName(),
                Columns.REACHED.getName(),
                Columns.REPORT_TYPE.getName(),
                Columns.SALES.getName(),
                Columns.SCHEDULED.getName(),
                Columns.DAY.getName(),
                Columns.WEEK.getName(),
                Columns.YEAR.getName(),
                Columns.CAMPAIGN.getName(),
                Columns.OFFICE_ID.getName(),
                Columns.DELETED.getName(),
                Columns.PDI_DEMOS_SCHEDULED.getName(),
                Columns.PDI_DEMOS_COMPLETED.getName(),
                Columns.PDI_SALES.getName(),
                Columns.PDI_CPO_REPORTED.getName(),
                Columns.PDI_LEADS.getName(),
                Columns.PDI_GOAL.getName(),
                Columns.PDI_DEMOS_CANCELLED.getName()
        };
    }

    /**
     * Positions 0 to 30 are identical to Query, so code written against Query's constants reads
     * the same columns here. Positions 31 to 75 add the 45 per-star columns, so this array covers
     * all 76 Columns entries exactly once.
     */
    interface QueryWithStars {

        int TOKEN_QUERY = 360;
        int TOKEN_INSERT = 361;
        int TOKEN_UPDATE = 362;
        int TOKEN_DELETE = 363;

        // @formatter:off
        // COLUMN INDEX                      COLUMN NAME
        // ======================            ==========================
        // BACKEND INDICES                   @see Columns
        int _ID =                            0;
        int ID =                             1;
        int CALLS =                          2;
        int CPO_REPORTED =                   3;
        int CPO_SUBMITTED =                  4;
        int DATE_TIME =                      5;
        int DEMOS_COMPLETED =                6;
        int DEMOS_REMAINING =                7;
        int DEMOS_SCHEDULED =                8;
        int DEMOS_CANCELLED =                9;
        int GOAL =                           10;
        int LEADS =                          11;
        int MONTH =                          12;
        int PROFILE_ID =                     13;
        int REACHED =                        14;
        int REPORT_TYPE =                    15;
        int SALES =                          16;
        int SCHEDULED =                      17;
        int DAY =                            18;
        int WEEK =                           19;
        int YEAR =                           20;
        int CAMPAIGN =                       21;
        int OFFICE_ID =                      22;
        int DELETED =                        23;

        int PDI_DEMOS_SCHEDULED =            24;
        int PDI_DEMOS_COMPLETED =            25;
        int PDI_SALES =                      26;
        int PDI_CPO_REPORTED =               27;
        int PDI_LEADS =                      28;
        int PDI_GOAL =                       29;
        int PDI_DEMOS_CANCELLED =            30;
        /**
         * Star columns come in nine blocks of five in this order: calls, reached, scheduled, demos
         * scheduled, demos completed, sales, cpo reported, leads, cpo submitted. That is not the
         * enum's order. A position is 31 + 5 × block + (star − 1); leads at three stars is block
         * 7, giving 31 + 35 + 2 = 68.
         */
        int CALLS1STAR =                     31;
        int CALLS2STAR =                     32;
        int CALLS3STAR =                     33;
        int CALLS4STAR =                     34;
        int CALLS5STAR =                     35;
        int REACHED1STAR =                   36;
        int REACHED2STAR =                   37;
        int REACHED3STAR =                   38;
        int REACHED4STAR =                   39;
        int REACHED5STAR =                   40;
        int SCHEDULED1STAR =                 41;
        int SCHEDULED2STAR =                 42;
        int SCHEDULED3STAR =                 43;
        int SCHEDULED4STAR =                 44;
        int SCHEDULED5STAR =                 45;
        /**
         * Constant names here do not always match the enum entries (DEMOS_SCHEDULED1STAR here,
         * DEMOSSCHEDULED1STAR in Columns; SALES1STAR here, SALES_1STAR there), so pair them by
         * position in PROJECTION, not by name.
         */
        int DEMOS_SCHEDULED1STAR =           46;
        int DEMOS_SCHEDULED2STAR =           47;
        int DEMOS_SCHEDULED3STAR =           48;
        int DEMOS_SCHEDULED4STAR =           49;
        int DEMOS_SCHEDULED5STAR =           50;
        int DEMOS_COMPLETED1STAR =           51;
        int DEMOS_COMPLETED2STAR =           52;
        int DEMOS_COMPLETED3STAR =           53;
        int DEMOS_COMPLETED4STAR =           54;
        int DEMOS_COMPLETED5STAR =           55;
        int SALES1STAR =                     56;
        int SALES2STAR =                     57;
        int SALES3STAR =                     58;
        int SALES4STAR =                     59;
        int SALES5STAR =                     60;
        int CPO_REPORTED1STAR =              61;
        int CPO_REPORTED2STAR =              62;
        int CPO_REPORTED3STAR =              63;
        int CPO_REPORTED4STAR =              64;
        int CPO_REPORTED5STAR =              65;
        int LEADS1STAR =                     66;
        int LEADS2STAR =                     67;
        int LEADS3STAR =                     68;
        int LEADS4STAR =                     69;
        int LEADS5STAR =                     70;
        int CPO_SUBMITTED1STAR =             71;
        int CPO_SUBMITTED2STAR =             72;
        int CPO_SUBMITTED3STAR =             73;
        int CPO_SUBMITTED4STAR =             74;
        /**
         * The last position, so PROJECTION has 76 elements.
         */
        int CPO_SUBMITTED5STAR =             75;

        // @formatter:on

        String[] PROJECTION = new String[]{
                Table.COLLATED_ACTIVITY_REPORT.getName() + "." + Columns._ID.getName(),
                Columns.ID.getName(),
                Columns.CALLS.getName(),
                Columns.CPO_REPORTED.getName(),
                Columns.CPO_SUBMITTED.getName(),
                Columns.DATE_TIME.getName(),
                Columns.DEMOS_COMPLETED.getName(),
                Columns.DEMOS_REMAINING.getName(),
                Columns.DEMOS_SCHEDULED.getName(),
                Columns.DEMOS_CANCELLED.getName(),
                Columns.GOAL.getName(),
                Columns.LEADS.getName(),
                Columns.MONTH.getName(),
                Columns.PROFILE_ID.getName(),
                Columns.REACHED.getName(),
                Columns.REPORT_TYPE.getName(),
                Columns.SALES.getName(),
                Columns.SCHEDULED.getName(),
                Columns.DAY.getName(),
                Columns.WEEK.getName(),
                Columns.YEAR.getName(),
                Columns.CAMPAIGN.getName(),
                Columns.OFFICE_ID.getName(),
                Columns.DELETED.getName(),
                Columns.PDI_DEMOS_SCHEDULED.getName(),
                Columns.PDI_DEMOS_COMPLETED.getName(),
                Columns.PDI_SALES.getName(),
                Columns.PDI_CPO_REPORTED.getName(),
                Columns.PDI_LEADS.getName(),
                Columns.PDI_GOAL.getName(),
                Columns.PDI_DEMOS_CANCELLED.getName(),
                Columns.CALLS1STAR.getName(),
                Columns.CALLS2STAR.getName(),
                Columns.CALLS3STAR.getName(),
                Columns.CALLS4STAR.getName(),
                Columns.CALLS5STAR.getName(),
                Columns.REACHED1STAR.getName(),
                Columns.REACHED2STAR.getName(),
                Columns.REACHED3STAR.getName(),
                Columns.REACHED4STAR.getName(),
                Columns.REACHED5STAR.getName(),
                Columns.SCHEDULED1STAR.getName(),
                Columns.SCHEDULED2STAR.getName(),
                Columns.SCHEDULED3STAR.getName(),
                Columns.SCHEDULED4STAR.getName(),
                Columns.SCHEDULED5STAR.getName(),
                Columns.DEMOSSCHEDULED1STAR.getName(),
                Columns.DEMOSSCHEDULED2STAR.getName(),
                Columns.DEMOSSCHEDULED3STAR.getName(),
                Columns.DEMOSSCHEDULED4STAR.getName(),
                Columns.DEMOSSCHEDULED5STAR.getName(),
                Columns.DEMOSCOMPLETED1STAR.getName(),
                Columns.DEMOSCOMPLETED2STAR.getName(),
                Columns.DEMOSCOMPLETED3STAR.getName(),
                Columns.DEMOSCOMPLETED4STAR.getName(),
                Columns.DEMOSCOMPLETED5STAR.getName(),
                Columns.SALES_1STAR.getName(),
                Columns.SALES_2STAR.getName(),
                Columns.SALES_3STAR.getName(),
                Columns.SALES_4STAR.getName(),
                Columns.SALES_5STAR.getName(),
                Columns.CPO_REPORTED_1STAR.getName(),
                Columns.CPO_REPORTED_2STAR.getName(),
                Columns.CPO_REPORTED_3STAR.getName(),
                Columns.CPO_REPORTED_4STAR.getName(),
                Columns.CPO_REPORTED_5STAR.getName(),
                Columns.LEADS_1STAR.getName(),
                Columns.LEADS_2STAR.getName(),
                Columns.LEADS_3STAR.getName(),
                Columns.LEADS_4STAR.getName(),
                Columns.LEADS_5STAR.getName(),
                Columns.CPO_SUBMITTED1STAR.getName(),
                Columns.CPO_SUBMITTED2STAR.getName(),
                Columns.CPO_SUBMITTED3STAR.getName(),
                Columns.CPO_SUBMITTED4STAR.getName(),
                Columns.CPO_SUBMITTED5STAR.getName()
        };
    }

    /**
     * Same 31 positions as Query, but id, profileId, officeId and deleted are also written as
     * table.column alongside _id. This keeps those five unambiguous in a statement that reads
     * another table with the same column names. Every position value equals Query's, so the two
     * sets of constants are interchangeable.
     */
    interface QueryForPDI {
        int TOKEN_QUERY = 360;
        int TOKEN_INSERT = 361;
        int TOKEN_UPDATE = 362;
        int TOKEN_DELETE = 363;

        // @formatter:off
        // COLUMN INDEX                      COLUMN NAME
        // ======================            ==========================
        // BACKEND INDICES                   @see Columns
        int _ID =                            0;
        int ID =                             1;
        int CALLS =                          2;
        int CPO_REPORTED =                   3;
        int CPO_SUBMITTED =                  4;
        int DATE_TIME =                      5;
        int DEMOS_COMPLETED =                6;
        int DEMOS_REMAINING =                7;
        int DEMOS_SCHEDULED =                8;
        int DEMOS_CANCELLED =                9;
        int GOAL =                           10;
        int LEADS =                          11;
        int MONTH =                          12;
        int PROFILE_ID =                     13;
        int REACHED =                        14;
        int REPORT_TYPE =                    15;
        int SALES =                          16;
        int SCHEDULED =                      17;
        int DAY =                            18;
        int WEEK =                           19;
        int YEAR =                           20;
        int CAMPAIGN =                       21;
        int OFFICE_ID =                      22;
        int DELETED =                        23;
        // BACKEND PDI INDICES               @see Columns
        int PDI_DEMOS_SCHEDULED =            24;
        int PDI_DEMOS_COMPLETED =            25;
        int PDI_SALES =                      26;
        int PDI_CPO_REPORTED =               27;
        int PDI_LEADS =                      28;
        int PDI_GOAL =                       29;
        /**
         * The last position, so PROJECTION has 31 elements, matching Query.
         */
        int PDI_DEMOS_CANCELLED =            30;

        // @formatter:on

        String[] PROJECTION = new String[]{
                Table.COLLATED_ACTIVITY_REPORT.getName() + "." + Columns._ID.getName(),
                Table.COLLATED_ACTIVITY_REPORT.getName() + "." + CollatedActivityReportDbSchema.Columns.ID.getName(),
                Columns.CALLS.getName(),
                Columns.CPO_REPORTED.getName(),
                Columns.CPO_SUBMITTED.getName(),
                Columns.DATE_TIME.getName(),
                Columns.DEMOS_COMPLETED.getName(),
                Columns.DEMOS_REMAINING.getName(),
                Columns.DEMOS_SCHEDULED.getName(),
                Columns.DEMOS_CANCELLED.getName(),
                Columns.GOAL.getName(),
                Columns.LEADS.getName(),
                Columns.MONTH.getName(),
                Table.COLLATED_ACTIVITY_REPORT.getName() + "." + Columns.PROFILE_ID.getName(),
                Columns.REACHED.getName(),
                Columns.REPORT_TYPE.getName(),
                Columns.SALES.getName(),
                Columns.SCHEDULED.getName(),
                Columns.DAY.getName(),
                Columns.WEEK.getName(),
                Columns.YEAR.getName(),
                Columns.CAMPAIGN.getName(),
                Table.COLLATED_ACTIVITY_REPORT.getName() + "." + Columns.OFFICE_ID.getName(),
                Table.COLLATED_ACTIVITY_REPORT.getName() + "." + Columns.DELETED.getName(),
                Columns.PDI_DEMOS_SCHEDULED.getName(),
                Columns.PDI_DEMOS_COMPLETED.getName(),
                Columns.PDI_SALES.getName(),
                Columns.PDI_CPO_REPORTED.getName(),
                Columns.PDI_LEADS.getName(),
                Columns.PDI_GOAL.getName(),
                Columns.PDI_DEMOS_CANCELLED.getName()
        };
    }
}
