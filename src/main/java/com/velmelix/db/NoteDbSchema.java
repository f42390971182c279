/*
 * Defines the note table: column names and SQL types, a plain content URI and one for notes joined
 * with owner names, a newest-first sort clause, and two projections with cursor indexes. Query
 * reads only note columns, mostly unqualified. QueryWithOwnerName inserts profile name columns at
 * positions 6 and 7, so it reuses Query's indexes up to 5 and renumbers the rest.
 */
package com.velmelix.db;

import android.net.Uri;

/**
 * Class that hold column information about note table in the database
 */

public interface NoteDbSchema {
    /**
     * An insert whose id already exists replaces the stored row instead of raising a
     * unique-constraint error.
     */
    String CUSTOM_SQL = ", UNIQUE (" + NoteDbSchema.Columns.ID.getName() + ") ON CONFLICT REPLACE";

    Uri CONTENT_URI = VectorContentProvider.BASE_CONTENT_URI.buildUpon().appendPath("entity")
            .appendPath(Table.NOTE.getName()).build();

    // Custom uri to get the note with the owner name
    int NOTE_WITH_OWNER_NAME = 121;

    Uri CONTENT_URI_NOTE_WITH_OWNER_NAME = VectorContentProvider.BASE_CONTENT_URI.buildUpon().appendPath("entity")
            .appendPath(Table.NOTE.getName() + NOTE_WITH_OWNER_NAME).build();

    /**
     * Unqualified, so in a joined query it only resolves if no other joined table has a createDate
     * column. createDate is TEXT and sorts as a string.
     */
    String SORT_ORDER = Columns.CREATEDATE.getName() + " DESC";

    /**
     * toString returns the SQL name, so constants can be placed directly into SQL strings; getType
     * gives the DBType used for that column.
     */
    enum Columns {
        _ID("_id", DBType.PRIMARY), ID("id", DBType.TEXT), CREATEDATE("createDate", DBType.TEXT),
        NOTE("note", DBType.TEXT), OWNER_ID("ownerId", DBType.TEXT),
        OWNER_TYPE("ownerType", DBType.TEXT),
        PROFILE_ID("profileId", DBType.TEXT), DELETED("deleted", DBType.INT),
        OWNER_NAME("ownerName", DBType.TEXT), PROFILE_NAME("profileName", DBType.TEXT);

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
        int TOKEN_QUERY = 40;
        int TOKEN_INSERT = 41;
        int TOKEN_UPDATE = 42;

        // For comparing by id
        int _ID = 0;
        int ID = 1;

        // For the table
        int CREATEDATE = 2;
        int NOTE = 3;
        int OWNER_ID = 4;
        int OWNER_TYPE = 5;
        int PROFILE_ID = 6;
        int DELETED = 7;

        String[] PROJECTION = {
                Table.NOTE.getName() + "." + Columns._ID.getName(), // 0
                Columns.ID.getName(), // 1
                Columns.CREATEDATE.getName(), // 2
                Columns.NOTE.getName(), // 3
                Columns.OWNER_ID.getName(), // 4
                Columns.OWNER_TYPE.getName(), // 5
                Columns.PROFILE_ID.getName(), // 6
                Columns.DELETED.getName() // 7
        };
    }

    /**
     * Its token values equal Query's, so the token alone does not tell which projection a result
     * used.
     */
    interface QueryWithOwnerName {
        int TOKEN_QUERY = 40;
        int TOKEN_INSERT = 41;
        int TOKEN_UPDATE = 42;

        /**
         * Indexes 0 to 5 are the same positions in both projections, so they are taken from Query;
         * from index 6 onward the two projections differ.
         */
        int _ID = Query._ID;
        int ID = Query.ID;
        int CREATEDATE = Query.CREATEDATE;
        int NOTE = Query.NOTE;
        int OWNER_ID = Query.OWNER_ID;
        int OWNER_TYPE = Query.OWNER_TYPE;
        /**
         * PROFILE_ID is 6 in Query but 8 here, because the owner's first and last name occupy
         * positions 6 and 7. Reading a joined cursor with Query.PROFILE_ID would return the first
         * name instead.
         */
        int PROFILE_ID = 8;
        int DELETED = 9;
        int OWNER_FIRST_NAME = 6;
        int OWNER_LAST_NAME = 7;
        int OWNER_NAME = 10;
        int PROFILE_NAME = 11;

        String[] PROJECTION = {
                Table.NOTE.getName() + "." + Columns._ID.getName(), // 0
                Table.NOTE.getName() + "." + Columns.ID.getName(), // 1
                Table.NOTE.getName() + "." + Columns.CREATEDATE.getName(), // 2
                Table.NOTE.getName() + "." + Columns.NOTE.getName(), // 3
                Table.NOTE.getName() + "." + Columns.OWNER_ID.getName(), // 4
                Table.NOTE.getName() + "." + Columns.OWNER_TYPE.getName(), // 5
                Table.PROFILE.getName() + "." + ProfileDbSchema.Columns.NAME.getName(), // 6
                Table.PROFILE.getName() + "." + ProfileDbSchema.Columns.LAST_NAME.getName(), // 7
                Table.NOTE.getName() + "." + Columns.PROFILE_ID.getName(), // 8
                Table.NOTE.getName() + "." + Columns.DELETED.getName(), // 9
                Table.NOTE.getName() + "." + Columns.OWNER_NAME.getName(), // 10
                Table.NOTE.getName() + "." + Columns.PROFILE_NAME.getName(), // 11
        };
    }
}
