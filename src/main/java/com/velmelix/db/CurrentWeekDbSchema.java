/*
 * Declares the current-week table, whose rows hold a week number with its timezone, plus its
 * content URI, a sort order that picks the single latest week, and a projection with matching
 * cursor indices.
 */
package com.velmelix.db;

import android.net.Uri;

public interface CurrentWeekDbSchema {

    enum Columns {
        _ID("_id", DBType.PRIMARY),
        ID("id", DBType.TEXT),
        CURRENT_WEEK("currentWeek", DBType.INT),
        TIMEZONE("timezone", DBType.TEXT),
        DELETED("deleted", DBType.INT)
        ;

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
     * Uniqueness is keyed on currentWeek, not id: with ON CONFLICT IGNORE an insert of a week
     * already stored is silently dropped, so the first row for that week is kept.
     */
    String CUSTOM_SQL = ", UNIQUE (" + Columns.CURRENT_WEEK.getName() + ") ON CONFLICT IGNORE";

    Uri CONTENT_URI = VectorContentProvider.BASE_CONTENT_URI.buildUpon()
            .appendPath("entity").appendPath(Table.CURRENT_WEEK.getName()).build();

    /**
     * LIMIT 1 rides on the ORDER BY text and relies on the sort order being placed last in the
     * generated SQL; the query then returns just the row with the largest currentWeek.
     */
    String SORT_ORDER_MAX = Table.CURRENT_WEEK.getName() + "." + Columns.CURRENT_WEEK.getName() + " DESC LIMIT 1";

    interface Query {
        int TOKEN_QUERY = 410;

        String[] PROJECTION = {
                Table.CURRENT_WEEK.getName() + "." + Columns._ID.getName(),
                Columns.ID.getName(),
                Columns.CURRENT_WEEK.getName(),
                Columns.TIMEZONE.getName(),
                Columns.DELETED.getName(),
        };

        int _ID = 0;
        int ID = 1;
        int CURRENT_WEEK = 2;
        int TIMEZONE = 3;
        int DELETED = 4;
    }

}
