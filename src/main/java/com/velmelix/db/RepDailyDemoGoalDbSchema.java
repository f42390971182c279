/*
 * Describes the table of each rep's daily demo goal, keyed by a text id. It also holds the
 * provider URI and a Query block of tokens, PROJECTION and cursor indexes. CUSTOM_SQL adds a
 * unique constraint on id, so storing a goal whose id is already present replaces the old row
 * rather than adding a duplicate. The index constants must follow PROJECTION order.
 */
package com.velmelix.db;

import android.net.Uri;

public interface RepDailyDemoGoalDbSchema {
    /**
     * The leading comma shows this text follows the column definitions as a table constraint;
     * SQLite's ON CONFLICT REPLACE deletes the conflicting row and inserts the new one, so
     * reinserting the same id acts as an overwrite.
     */
    String CUSTOM_SQL = ", UNIQUE (" + Columns.ID.getName()+ ") ON CONFLICT REPLACE";

   public enum Columns {
        _ID("_id", DBType.PRIMARY),
        ID("id", DBType.TEXT),
        PROFILE_ID("profileId", DBType.TEXT),
        DEMO_DATE("demoDate", DBType.TEXT),
        DEMOS_GOAL("demosGoal", DBType.INT),
        DELETED("deleted", DBType.INT),
        LAST_UPDATE("lastUpdate", DBType.TEXT);

        /**
         * The SQL name returned by getName and toString; demoDate and lastUpdate are stored as
         * TEXT, not as numbers.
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
            .appendPath(Table.REP_DAILY_DEMO_GOAL.getName())
            .build();

    public interface Query {
        static final int TOKEN_QUERY = 380;
        static final int TOKEN_INSERT = 381;
        static final int TOKEN_UPDATE = 382;
        /**
         * Positions in PROJECTION: DEMOS_GOAL is 4, matching "demosGoal" as the fifth entry.
         */
        static final int _ID = 0;
        static final int ID = 1;
        static final int PROFILE_ID = 2;
        static final int DEMO_DATE = 3;
        static final int DEMOS_GOAL = 4;
        static final int DELETED = 5;
        static final int LAST_UPDATE = 6;


        /**
         * _id is qualified with the table name so it stays unambiguous when tables are joined.
         */
        static final String[] PROJECTION = {
                Table.REP_DAILY_DEMO_GOAL.getName() + "." + Columns._ID.getName(),
                Columns.ID.getName(),
                Columns.PROFILE_ID.getName(),
                Columns.DEMO_DATE.getName(),
                Columns.DEMOS_GOAL.getName(),
                Columns.DELETED.getName(),
                Columns.LAST_UPDATE.getName()
        };

    }




}
