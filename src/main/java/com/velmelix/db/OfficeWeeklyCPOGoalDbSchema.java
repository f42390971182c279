/*
 * Defines the office weekly CPO goal table: its columns and types, the content URI, a unique-id
 * constraint, and a projection with cursor indexes plus tokens for query, insert and update.
 */
package com.velmelix.db;

import android.net.Uri;

/**
 * Class that hold column information about office weekly cpo goal table in the database
 */

public interface OfficeWeeklyCPOGoalDbSchema {
    /**
     * Saving a goal whose id is already stored replaces that row, so repeated saves of one id
     * leave a single row.
     */
    String CUSTOM_SQL = ", UNIQUE (" + Columns.ID.getName() + ") ON CONFLICT REPLACE";

    Uri CONTENT_URI = VectorContentProvider.BASE_CONTENT_URI.buildUpon().appendPath("entity")
            .appendPath(Table.OFFICE_WEEKLY_CPO_GOAL.getName()).build();

    enum Columns {
        _ID("_id", DBType.PRIMARY), ID("id", DBType.TEXT), DELETED("deleted", DBType.INT),
        CPO_GOAL("cpoGoal", DBType.INT), CPO_TOTAL_REP_GOAL("cpoTotalRepGoal", DBType.INT),
        /**
         * WEEK is stored as TEXT, so comparisons and sorts on it are by string, not by number;
         * CPO_GOAL and CPO_TOTAL_REP_GOAL are INT.
         */
        OFFICE_ID("officeId", DBType.TEXT), WEEK("week", DBType.TEXT);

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
        int TOKEN_QUERY = 250;
        int TOKEN_INSERT = 251;
        int TOKEN_UPDATE = 252;

        // For comparing by id
        int _ID = 0;
        int ID = 1;

        // For the table
        int DELETED = 2;
        int CPO_GOAL = 3;
        int CPO_TOTAL_REP_GOAL = 4;
        int OFFICE_ID = 5;
        int WEEK = 6;

        /**
         * _ID is qualified with the table name while the rest are bare. Each position here must
         * match its index constant above, for instance CPO_GOAL at 3.
         */
        String[] PROJECTION = {
                Table.OFFICE_WEEKLY_CPO_GOAL.getName() + "." + Columns._ID.getName(), // 0
                Columns.ID.getName(), // 1
                Columns.DELETED.getName(), // 2
                Columns.CPO_GOAL.getName(), // 3
                Columns.CPO_TOTAL_REP_GOAL.getName(), // 4
                Columns.OFFICE_ID.getName(), // 5
                Columns.WEEK.getName() // 6
        };
    }
}
