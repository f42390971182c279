/*
 * Defines the occupation table with its columns, content URI, a name sort and a five-column
 * projection whose index constants follow its order.
 */
package com.velmelix.db;

import android.net.Uri;

/**
 * Class that hold column information about occupation table in the database
 */

public interface OccupationDbSchema {
    /**
     * With ON CONFLICT REPLACE, saving an occupation whose id is already stored overwrites that
     * row.
     */
    String CUSTOM_SQL = ", UNIQUE (" + Columns.ID.getName() + ") ON CONFLICT REPLACE";

    Uri CONTENT_URI = VectorContentProvider.BASE_CONTENT_URI.buildUpon().appendPath("entity")
            .appendPath(Table.OCCUPATION.getName()).build();

    /**
     * COLLATE LOCALIZED is Android's SQLite collation that compares text by the device locale, so
     * names sort as the user's language expects rather than by raw values.
     */
    String SORT_ORDER = Columns.NAME.getName() + " COLLATE LOCALIZED ASC";

    enum Columns {
        _ID("_id", DBType.PRIMARY), ID("id",DBType.TEXT), PROFILE_ID("profileId",DBType.TEXT),
        NAME("name", DBType.TEXT), DELETED("deleted", DBType.TEXT);

        private String columnName;

        private DBType type;

        Columns(String name, DBType dbType) {
            columnName = name;
            type = dbType;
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

    interface Query {
        // Global unique values for the live query
        int TOKEN_QUERY = 90;

        int _ID = 0;
        int ID = 1;
        int PROFILE_ID = 2;
        int NAME = 3;
        int DELETED = 4;

        /**
         * Only _ID is prefixed with the table name; the other names resolve only while the query
         * reads from this table alone or no joined table shares them.
         */
        String[] PROJECTION = {
                Table.OCCUPATION.getName() + "." + Columns._ID.getName(), // 0
                Columns.ID.getName(), // 1
                Columns.PROFILE_ID.getName(), // 2
                Columns.NAME.getName(), // 3
                Columns.DELETED.getName() // 4
        };
    }
}
