/*
 * Describes the table of each rep's weekly CPO goal: columns with DBTypes, the provider URI, and a
 * Query block of tokens, PROJECTION and cursor indexes. CUSTOM_SQL puts a unique constraint on the
 * text id with replace-on-conflict, so storing a goal again under the same id overwrites the
 * previous row. Keep Columns, PROJECTION and the index constants in the same order.
 */
package com.velmelix.db;

import android.net.Uri;

public interface RepWeeklyCPOGoalDbSchema {
    /**
     * Appended after the column definitions; under SQLite's REPLACE rule, the old row with the
     * same id is removed before the new one is inserted.
     */
    String CUSTOM_SQL = ", UNIQUE (" + Columns.ID.getName() + ") ON CONFLICT REPLACE";

    public enum Columns {
        _ID("_id", DBType.PRIMARY),
        ID("id", DBType.TEXT),
        CPO_GOAL("cpoGoal", DBType.INT),
        PROFILE_ID("profileId", DBType.TEXT),
        WEEK("week", DBType.TEXT),
        DELETED("deleted", DBType.INT),
        LAST_UPDATE("lastUpdate", DBType.TEXT);

        /**
         * getName and toString return this SQL name; week and lastUpdate are stored as TEXT.
         */
        private String columnName;
        private DBType type;

        private Columns(String name, DBType type) {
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


    public static final Uri CONTENT_URI = VectorContentProvider.BASE_CONTENT_URI.buildUpon()
            .appendPath("entity")
            .appendPath(Table.REP_WEEKLY_CPO_GOAL.getName())
            .build();

    public interface Query {
        static final int TOKEN_QUERY = 340;
        static final int TOKEN_INSERT = 341;
        static final int TOKEN_UPDATE = 342;
        /**
         * Indexes into PROJECTION: CPO_GOAL is 2, matching "cpoGoal" as the third entry.
         */
        static final int _ID = 0;
        static final int ID = 1;
        static final int CPO_GOAL = 2;
        static final int PROFILE_ID = 3;
        static final int WEEK = 4;
        static final int DELETED = 5;
        static final int LAST_UPDATE = 6;


        /**
         * _id is qualified with the table name so joined queries don't find it ambiguous.
         */
        static final String[] PROJECTION = {
                Table.REP_WEEKLY_CPO_GOAL.getName() + "." + Columns._ID.getName(),
                Columns.ID.getName(),
                Columns.CPO_GOAL.getName(),
                Columns.PROFILE_ID.getName(),
                Columns.WEEK.getName(),
                Columns.DELETED.getName(),
                Columns.LAST_UPDATE.getName()
        };

    }




}
