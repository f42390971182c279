/*
 * Describes the week table for the content provider: the Columns enum pairs each column name with
 * its SQL type, Query lists a projection with matching cursor index constants and query tokens,
 * and the top-level constants give the uniqueness clause, the content URI and a sort order.
 * Query.PROJECTION, the index constants and Columns must stay in step, because a cursor built from
 * PROJECTION is read by the position numbers in Query. CUSTOM_SQL begins with a comma so it can
 * follow the column definitions inside a table definition.
 */
package com.velmelix.db;

import android.net.Uri;

public interface WeekDbSchema
{


    interface Query
    {
        /**
         * Each entry's position here is its cursor column index, and the int constants below must
         * equal those positions, so adding a column in the middle shifts every later constant.
         * Only _ID is prefixed with the week table's name, which keeps it unambiguous if the query
         * joins another table that also has an _id column.
         */
        String[] PROJECTION =
                new String[]{Table.WEEK.getName() + "." + Columns._ID.getName(),
                        Columns.ID.getName(),
                        Columns.CAMPAIGN.getName(),
                        Columns.COMPANY_NUMBER.getName(),
                        Columns.CURRENT_WEEK.getName(),
                        Columns.END_DATE.getName(),
                        Columns.MONTH.getName(),
                        Columns.ROLO_CUTOFF.getName(),
                        Columns.START_DATE.getName(),
                        Columns.WEEK.getName(),
                        Columns.YEAR.getName(),
                        Columns.DELETED.getName(),
                        Columns.START_WEEK_DATE.getName(),
                        Columns.END_WEEK_DATE.getName()
                };

        int _ID = 0;
        int ID = 1;
        int CAMPAIGN = 2;
        int COMPANY_NUMBER = 3;
        int CURRENT_WEEK = 4;
        int END_DATE = 5;
        int MONTH = 6;
        int ROLO_CUTOFF = 7;
        int START_DATE = 8;
        int WEEK = 9;
        int YEAR = 10;
        int DELETED = 11;
        int START_WEEK_DATE = 12;
        int END_WEEK_DATE = 13;

        /**
         * The two tokens are distinct from each other and from the zip code schema's 150, so
         * callers can tell which query a result belongs to.
         */
        int TOKEN_QUERY = 140;
        int TOKEN_QUERY_ALL = 141;
    }

    /**
     * Under SQLite's ON CONFLICT REPLACE, inserting a row whose week and companyNumber pair
     * matches an existing row deletes the old row before inserting the new one, so the kept row
     * gets a new _id rather than the insert failing.
     */
    String CUSTOM_SQL = "," + "UNIQUE" + " (" + Columns.WEEK.getName() + "," + Columns.COMPANY_NUMBER.getName() + ") ON CONFLICT REPLACE ";

    Uri CONTENT_URI = VectorContentProvider.BASE_CONTENT_URI.buildUpon()
            .appendPath("entity")
            .appendPath(Table.WEEK.getName())
            .build();


    /**
     * The LIMIT clause is carried inside the sort string, so a query using this order returns at
     * most one row: the one with the highest _id.
     */
    String SORT_ORDER_DESC_LIMIT_1 = Table.WEEK.getName() + "." + Columns._ID.getName() + " DESC LIMIT 1";

    enum Columns
    {
        _ID("_id", DBType.PRIMARY),
        ID("id", DBType.TEXT),
        CAMPAIGN("campaignNumber", DBType.INT),
        COMPANY_NUMBER("companyNumber", DBType.TEXT),
        CURRENT_WEEK("currentWeek", DBType.INT),
        END_DATE("endDate", DBType.TEXT),
        MONTH("monthNumber", DBType.TEXT),
        ROLO_CUTOFF("roloCutoff", DBType.TEXT),
        START_DATE("startDate", DBType.TEXT),
        WEEK("week", DBType.INT),
        YEAR("yearNumber", DBType.INT),
        DELETED("deleted", DBType.INT),
        START_WEEK_DATE("startWeekDate", DBType.TEXT),
        END_WEEK_DATE("endWeekDate", DBType.TEXT);

        /**
         * These defaults are overwritten by the constructor for every constant.
         */
        private String columnName = "";
        private DBType type = DBType.TEXT;

        Columns(String _columnName, DBType _type)
        {
            this.columnName = _columnName;
            this.type = _type;
        }

        public String getName()
        {
            return this.columnName;
        }

        public DBType getType()
        {
            return this.type;
        }

        /**
         * Returning the bare column name lets a constant be concatenated directly into SQL text.
         */
        @Override
        public String toString()
        {
            return getName();
        }
    }
}
