/*
 * Describes the local Tag table: its content URI, a table-level uniqueness clause, a
 * case-insensitive sort order, each column's name and SQL type, and a projection whose positions
 * are fixed as int constants for reading cursors by index.
 */
package com.velmelix.db;

import android.net.Uri;

public interface TagDbSchema {
    /**
     * With ON CONFLICT REPLACE, inserting a row whose profileId and tag match an existing row
     * deletes that row and stores the new one instead of failing. A profile therefore holds a
     * given tag only once.
     */
    String CUSTOM_SQL = ", UNIQUE (" + Columns.PROFILE_ID.getName() + ", " + Columns.TAG.getName() + ") ON CONFLICT REPLACE";

    Uri CONTENT_URI = VectorContentProvider.BASE_CONTENT_URI.buildUpon().appendPath("entity").appendPath(Table.TAG.getName()).build();
    /**
     * Sorts case-insensitively on the qualified column Tag.tag, so apple comes before Banana.
     */
    String SORT_ORDER_BY_TAG = "lower(" + Table.TAG.getName() + "." + Columns.TAG.getName() + ") ASC";


    public enum Columns {
        _ID("_id", DBType.PRIMARY),
        ID("id", DBType.TEXT),
        AUTOMATIC_TAG("automaticTag", DBType.INT),
        PROFILE_ID("profileId", DBType.TEXT_NOT_NULL),
        TAG("tag", DBType.TEXT),
        DELETED("deleted", DBType.INT);

        private String columnName;
        private DBType type;

        Columns(String name, DBType type) {
            this.columnName = name;
            this.type = type;
        }

        public String getName() {
            return columnName;
        }

        public DBType getType() { return type; }

        @Override
        public String toString() {
            return getName();
        }
    }

    public interface Query {
        int TOKEN_QUERY = 210;
        int TOKEN_INSERT = 211;
        int TOKEN_UPDATE = 212;

        public static final String[] PROJECTION = {
                Table.TAG.getName() + "." + Columns._ID.getName(),
                Columns.ID.getName(),
                Columns.AUTOMATIC_TAG.getName(),
                Columns.PROFILE_ID.getName(),
                Columns.TAG.getName(),
                Columns.DELETED.getName()
        };

        // Positions of the columns in PROJECTION
        public static final int _ID = 0;
        public static final int ID = 1;
        public static final int AUTOMATIC_TAG = 2;
        public static final int PROFILE_ID = 3;
        public static final int TAG = 4;
        public static final int DELETED = 5;

    }
}
