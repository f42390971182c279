/*
 * Declares the demo table and several read paths over it: a Columns enum pairing SQL names with
 * DBTypes, a UNIQUE rule on id, the base content URI, and three extra URIs that differ only by a
 * number appended to the table name. Query holds two projections, one over demo columns only and
 * one that adds lead fields from a join; QueryDemoRecords adds a per-demo sold-item total and
 * QueryDemosToday adds profile names. Cursor indices in each interface are positions in that
 * interface's own projection arrays, not in the Columns enum.
 */
package com.velmelix.db;

import android.net.Uri;

public interface DemoDbSchema {

    /**
     * Several SQL names are spelled as stored, e.g. OCCURED is occured and REPORTED_CPO is
     * reportedCPO, so SQL must use getName() rather than the constant name.
     */
    enum Columns {
        _ID("_id", DBType.PRIMARY),
        ID("id", DBType.TEXT),
        PROFILE_ID("profileId", DBType.TEXT),
        LEAD_ID("leadId", DBType.TEXT),
        DEMO_TYPE("demoType", DBType.TEXT),
        START_TIME("startTime", DBType.TEXT),
        DURATION_MINUTES("durationMinutes", DBType.INT),
        CHECK_IN_AT("checkInAt", DBType.TEXT),
        CHECK_OUT_AT("checkOutAt", DBType.TEXT),
        CHECK_IN_LATITUDE("checkInLatitude", DBType.TEXT),
        CHECK_IN_LONGITUDE("checkInLongitude", DBType.TEXT),
        ADDRESS_LATITUDE("addressLatitude", DBType.TEXT),
        ADDRESS_LONGITUDE("addressLongitude", DBType.TEXT),
        OCCURED("occured", DBType.INT),
        QUALIFIED_RANKING("qualifiedRanking", DBType.INT),
        QUALIFY_LOCATION_ID("qualifyLocationId", DBType.TEXT),
        ATTENDED_BY("attendedBy", DBType.INT),
        SALE("sale", DBType.INT),
        REASON_NO_SALE("reasonNoSale", DBType.TEXT),
        REPORTED_CPO("reportedCPO", DBType.INT),
        LEADS("leads", DBType.INT),
        RULES_NQ("rulesNQ", DBType.INT),
        MANAGER_NQ("managerNQ", DBType.INT),
        MANAGER_QUALIFIED("managerQualified", DBType.INT),
        SRNQ("srnq", DBType.INT),
        ADDRESS("address", DBType.TEXT),
        ZIP_CODE("zipCode", DBType.TEXT),
        CANCELED("canceled", DBType.INT),
        DELETED("deleted", DBType.INT),
        WHO_WAS_ON_DEMO("whoWasOnDemo", DBType.INT_DEF),
        DEMO_LOCATION("demoLocation", DBType.INT_DEF),
        WEEK("week", DBType.INT),
        MANUALLY_ADDED("manuallyAdded", DBType.INT),
        DATE_KEY("dateKey", DBType.INT);

        private String columnName;
        private DBType type;

        Columns(String name, DBType type) {
            this.columnName = name;
            this.type = type;
        }

        public String getName() {
            return columnName;
        }

        public DBType getType() {
            return type;
        }

        @Override
        public String toString() {
            return getName();
        }
    }

    /**
     * Same REPLACE rule as contacts: a demo inserted with an id already stored replaces the old
     * row instead of adding a second one.
     */
    String CUSTOM_SQL = ", UNIQUE (" + Columns.ID.getName() + ") ON CONFLICT REPLACE";

    Uri CONTENT_URI = VectorContentProvider.BASE_CONTENT_URI.buildUpon()
            .appendPath("entity").appendPath(Table.DEMO.getName()).build();

    /**
     * These numbers double as URI suffixes: the path segment is the table name with the digits
     * appended and no separator, e.g. the table name followed by 102, so it is a different segment
     * from the plain table name used by CONTENT_URI.
     */
    int ALL_DEMO = 102;

    Uri ALL_DEMO_URI = VectorContentProvider.BASE_CONTENT_URI.buildUpon()
            .appendPath("entity").appendPath(Table.DEMO.getName() + ALL_DEMO).build();

    int DEMO_RECORDS = 113;

    Uri DEMO_RECORDS_URI = VectorContentProvider.BASE_CONTENT_URI.buildUpon()
            .appendPath("entity").appendPath(Table.DEMO.getName() + DEMO_RECORDS).build();

    int DEMOS_TODAY = 215;

    Uri DEMOS_TODAY_URI = VectorContentProvider.BASE_CONTENT_URI.buildUpon()
            .appendPath("entity").appendPath(Table.DEMO.getName() + DEMOS_TODAY).build();

    /**
     * START_TIME is stored as TEXT, so these orders are string comparisons; they sort
     * chronologically only if every stored value uses one fixed-width format such as ISO 8601.
     */
    String SORT_ORDER = Columns.START_TIME.getName() + " ASC";
    String SORT_ORDER_TIME_DESC = Columns.START_TIME.getName() + " DESC";
    /**
     * As with the current-week schema, LIMIT 1 is appended to the ORDER BY text, so a query using
     * it returns only the demo with the latest start time.
     */
    String SORT_ORDER_TIME_DESC_LIMIT_1 = Columns.START_TIME.getName() + " DESC LIMIT 1";

    interface Query {
        int TOKEN_QUERY = 110;
        int TOKEN_INSERT = 111;
        int TOKEN_UPDATE = 112;
        int TOKEN_DELETE = 113;
        int TOKEN_QUERY_PROFILE = 114;

        /**
         * Every column is prefixed with the demo table name so the same list works when other
         * tables are joined in. Order departs from the enum: QUALIFIED_RANKING is left out and
         * MANAGER_QUALIFIED moves to just before DATE_KEY at the end, so the indices below follow
         * this array, not Columns.
         */
        String[] PROJECTION = {
                Table.DEMO.getName() + "." + Columns._ID.getName(),
                Table.DEMO.getName() + "." + Columns.ID.getName(),
                Table.DEMO.getName() + "." + Columns.PROFILE_ID.getName(),
                Table.DEMO.getName() + "." + Columns.LEAD_ID.getName(),
                Table.DEMO.getName() + "." + Columns.DEMO_TYPE.getName(),
                Table.DEMO.getName() + "." + Columns.START_TIME.getName(),
                Table.DEMO.getName() + "." + Columns.DURATION_MINUTES.getName(),
                Table.DEMO.getName() + "." + Columns.CHECK_IN_AT.getName(),
                Table.DEMO.getName() + "." + Columns.CHECK_OUT_AT.getName(),
                Table.DEMO.getName() + "." + Columns.CHECK_IN_LATITUDE.getName(),
                Table.DEMO.getName() + "." + Columns.CHECK_IN_LONGITUDE.getName(),
                Table.DEMO.getName() + "." + Columns.ADDRESS_LATITUDE.getName(),
                Table.DEMO.getName() + "." + Columns.ADDRESS_LONGITUDE.getName(),
                Table.DEMO.getName() + "." + Columns.OCCURED.getName(),
                Table.DEMO.getName() + "." + Columns.QUALIFY_LOCATION_ID.getName(),
                Table.DEMO.getName() + "." + Columns.ATTENDED_BY.getName(),
                Table.DEMO.getName() + "." + Columns.SALE.getName(),
                Table.DEMO.getName() + "." + Columns.REASON_NO_SALE.getName(),
                Table.DEMO.getName() + "." + Columns.REPORTED_CPO.getName(),
                Table.DEMO.getName() + "." + Columns.LEADS.getName(),
                Table.DEMO.getName() + "." + Columns.RULES_NQ.getName(),
                Table.DEMO.getName() + "." + Columns.MANAGER_NQ.getName(),
                Table.DEMO.getName() + "." + Columns.SRNQ.getName(),
                Table.DEMO.getName() + "." + Columns.ADDRESS.getName(),
                Table.DEMO.getName() + "." + Columns.ZIP_CODE.getName(),
                Table.DEMO.getName() + "." + Columns.CANCELED.getName(),
                Table.DEMO.getName() + "." + Columns.DELETED.getName(),
                Table.DEMO.getName() + "." + Columns.WHO_WAS_ON_DEMO.getName(),
                Table.DEMO.getName() + "." + Columns.DEMO_LOCATION.getName(),
                Table.DEMO.getName() + "." + Columns.WEEK.getName(),
                Table.DEMO.getName() + "." + Columns.MANUALLY_ADDED.getName(),
                Table.DEMO.getName() + "." + Columns.MANAGER_QUALIFIED.getName(),
                Table.DEMO.getName() + "." + Columns.DATE_KEY.getName(),
        };

        /**
         * Repeats the first 32 entries of PROJECTION (indices 0 to 31) and then, in place of
         * dateKey, appends five lead columns, so a query using it must join the lead table; those
         * lead fields sit at 32 to 36.
         */
        String[] PROJECTION_ALL = {
                Table.DEMO.getName() + "." + Columns._ID.getName(),
                Table.DEMO.getName() + "." + Columns.ID.getName(),
                Table.DEMO.getName() + "." + Columns.PROFILE_ID.getName(),
                Table.DEMO.getName() + "." + Columns.LEAD_ID.getName(),
                Table.DEMO.getName() + "." + Columns.DEMO_TYPE.getName(),
                Table.DEMO.getName() + "." + Columns.START_TIME.getName(),
                Table.DEMO.getName() + "." + Columns.DURATION_MINUTES.getName(),
                Table.DEMO.getName() + "." + Columns.CHECK_IN_AT.getName(),
                Table.DEMO.getName() + "." + Columns.CHECK_OUT_AT.getName(),
                Table.DEMO.getName() + "." + Columns.CHECK_IN_LATITUDE.getName(),
                Table.DEMO.getName() + "." + Columns.CHECK_IN_LONGITUDE.getName(),
                Table.DEMO.getName() + "." + Columns.ADDRESS_LATITUDE.getName(),
                Table.DEMO.getName() + "." + Columns.ADDRESS_LONGITUDE.getName(),
                Table.DEMO.getName() + "." + Columns.OCCURED.getName(),
                Table.DEMO.getName() + "." + Columns.QUALIFY_LOCATION_ID.getName(),
                Table.DEMO.getName() + "." + Columns.ATTENDED_BY.getName(),
                Table.DEMO.getName() + "." + Columns.SALE.getName(),
                Table.DEMO.getName() + "." + Columns.REASON_NO_SALE.getName(),
                Table.DEMO.getName() + "." + Columns.REPORTED_CPO.getName(),
                Table.DEMO.getName() + "." + Columns.LEADS.getName(),
                Table.DEMO.getName() + "." + Columns.RULES_NQ.getName(),
                Table.DEMO.getName() + "." + Columns.MANAGER_NQ.getName(),
                Table.DEMO.getName() + "." + Columns.SRNQ.getName(),
                Table.DEMO.getName() + "." + Columns.ADDRESS.getName(),
                Table.DEMO.getName() + "." + Columns.ZIP_CODE.getName(),
                Table.DEMO.getName() + "." + Columns.CANCELED.getName(),
                Table.DEMO.getName() + "." + Columns.DELETED.getName(),
                Table.DEMO.getName() + "." + Columns.WHO_WAS_ON_DEMO.getName(),
                Table.DEMO.getName() + "." + Columns.DEMO_LOCATION.getName(),
                Table.DEMO.getName() + "." + Columns.WEEK.getName(),
                Table.DEMO.getName() + "." + Columns.MANUALLY_ADDED.getName(),
                Table.DEMO.getName() + "." + Columns.MANAGER_QUALIFIED.getName(),
                Table.LEAD.getName() + "." + LeadDbSchema.Columns.NAME.getName(),
                Table.LEAD.getName() + "." + LeadDbSchema.Columns.SPOUSE_OCCUPATION_ID.getName(),
                Table.LEAD.getName() + "." + LeadDbSchema.Columns.OCCUPATION_ID.getName(),
                Table.LEAD.getName() + "." + LeadDbSchema.Columns.QUALIFY_AGE.getName(),
                Table.LEAD.getName() + "." + LeadDbSchema.Columns.EMPLOYED.getName()
        };

        /**
         * Indices 0 to 31 hold for both PROJECTION and PROJECTION_ALL; from 32 on they depend on
         * which array the cursor was built from.
         */
        int _ID = 0;
        int ID = 1;
        int PROFILE_ID = 2;
        int LEAD_ID = 3;
        int DEMO_TYPE = 4;
        int START_TIME = 5;
        int DURATION_MINUTES = 6;
        int CHECK_IN_AT = 7;
        int CHECK_OUT_AT = 8;
        int CHECK_IN_LATITUDE = 9;
        int CHECK_IN_LONGITUDE = 10;
        int ADDRESS_LATITUDE = 11;
        int ADDRESS_LONGITUDE = 12;
        int OCCURED = 13;
        int QUALIFY_LOCATION_ID = 14;
        int ATTENDED_BY = 15;
        int SALE = 16;
        int REASON_NO_SALE = 17;
        int REPORTED_CPO = 18;
        int LEADS = 19;
        int RULES_NQ = 20;
        int MANAGER_NQ = 21;
        int SRNQ = 22;
        int ADDRESS = 23;
        int ZIP_CODE = 24;
        int CANCELED = 25;
        int DELETED = 26;
        int WHO_WAS_ON_DEMO = 27;
        int DEMO_LOCATION = 28;
        int WEEK = 29;
        int MANUALLY_ADDED = 30;
        int MANAGER_QUALIFIED = 31;
        /**
         * LEAD_NAME and the other LEAD_ indices apply only to PROJECTION_ALL, where the lead name
         * is entry 32.
         */
        int LEAD_NAME = 32;
        /**
         * Shares value 32 with LEAD_NAME because it applies only to PROJECTION, where dateKey is
         * entry 32; reading it from a PROJECTION_ALL cursor would return the lead name instead.
         */
        int DATE_KEY = 32;
        int LEAD_SPOUSE_OCCUPATION_ID = 33;
        int LEAD_OCCUPATION_ID = 34;
        int LEAD_QUALIFY_AGE = 35;
        int LEAD_EMPLOYED = 36;
    }

    /**
     * Projection for the records URI: a few sale-related demo fields per row plus one aggregate
     * column.
     */
    interface QueryDemoRecords {
        int TOKEN_QUERY = 115;

        String[] PROJECTION = {
                Table.DEMO.getName() + "." + Columns._ID.getName(),
                Table.DEMO.getName() + "." + Columns.ID.getName(),
                Table.DEMO.getName() + "." + Columns.SALE.getName(),
                Table.DEMO.getName() + "." + Columns.LEADS.getName(),
                Table.DEMO.getName() + "." + Columns.START_TIME.getName(),
                Table.DEMO.getName() + "." + Columns.REPORTED_CPO.getName(),
                Table.DEMO.getName() + "." + Columns.REASON_NO_SALE.getName(),
                "sum(DemoSoldItem.quantity) itemCount"
        };

        int _ID = 0;
        int ID = 1;
        int SALE = 2;
        int LEADS = 3;
        int START_TIME = 4;
        int REPORTED_CPO = 5;
        int REASON_NO_SALE = 6;
        /**
         * Reads the column aliased itemCount, a SUM over DemoSoldItem.quantity; the query must
         * include DemoSoldItem and group by demo to get a per-demo total, and SUM yields NULL
         * rather than 0 when no item rows match.
         */
        int ITEM_COUNT = 7;
    }

    /**
     * Projection for the today URI, mixing demo columns with the name and last name from the
     * profile table, so its query must join that table.
     */
    interface QueryDemosToday {
        int TOKEN_QUERY = 116;

        String[] PROJECTION = {
                Table.DEMO.getName() + "." + Columns._ID.getName(),
                Table.DEMO.getName() + "." + Columns.ID.getName(),
                Table.DEMO.getName() + "." + Columns.START_TIME.getName(),
                Table.DEMO.getName() + "." + Columns.DEMO_TYPE.getName(),
                Table.DEMO.getName() + "." + Columns.PROFILE_ID.getName(),
                Table.PROFILE.getName() + "." + ProfileDbSchema.Columns.NAME.getName(),
                Table.PROFILE.getName() + "." + ProfileDbSchema.Columns.LAST_NAME.getName(),
                Table.DEMO.getName() + "." + Columns.QUALIFIED_RANKING.getName()
        };

        int _ID = 0;
        int ID = 1;
        int START_TIME = 2;
        int DEMO_TYPE = 3;
        int PROFILE_ID = 4;
        /**
         * NAME and LAST_NAME are profile columns read at 5 and 6, not demo or lead names.
         */
        int NAME = 5;
        int LAST_NAME = 6;
        /**
         * Among the demo projections, QUALIFIED_RANKING appears only in this one, as its last
         * entry at index 7.
         */
        int QUALIFIED_RANKING = 7;
    }
}
