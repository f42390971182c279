/*
 * Defines the manager rep weekly CPO goal table: column names and types, a unique constraint on
 * id, the content URI, and a projection whose index constants match its array positions.
 */
package com.velmelix.db;

import android.net.Uri;

public interface ManagerRepWeeklyCPOGoalDbSchema {
    enum Columns {
        _ID("_id", DBType.PRIMARY),
        ID("id", DBType.TEXT),
        CPO_GOAL("cpoGoal", DBType.INT),
        PROFILE_ID("profileId", DBType.TEXT),
        WEEK("week", DBType.TEXT),
        DELETED("deleted", DBType.INT),
        LAST_UPDATE("lastUpdate", DBType.TEXT)
        ;

        private String columnName;
        private DBType type;
        Columns(String columnName, DBType type) {
            this.columnName = columnName;
            this.type = type;
        }

        public String getName() {return this.columnName;}
        public DBType getType() {return this.type;}

        @Override
        public String toString() {
            return getName();
        }
    }

    /**
     * ON CONFLICT REPLACE deletes the stored row and stores the new one when an insert repeats an
     * existing id, so inserting the same id twice keeps only the later row.
     */
    String CUSTOM_SQL = ", UNIQUE (" +
            Columns.ID.getName() + ") ON CONFLICT REPLACE";

    Uri CONTENT_URI = VectorContentProvider.BASE_CONTENT_URI.buildUpon()
            .appendPath("entity")
            .appendPath(Table.MANAGER_REP_WEEKLY_CPO_GOAL.getName())
            .build();

    interface Query {
        int _ID = 0;
        int ID = 1;
        int CPO_GOAL = 2;
        int PROFILE_ID = 3;
        int WEEK = 4;
        int DELETED = 5;
        int LAST_UPDATE = 6;

        /**
         * Tokens 450 to 452 identify the query, insert and update calls for this table.
         */
        int TOKEN_QUERY = 450;
        int TOKEN_INSERT = 451;
        int TOKEN_UPDATE = 452;

        /**
         * Only _id is qualified by table name; the other columns are bare and must stay
         * unambiguous in any join.
         */
        String[] PROJECTION = new String[]{
                (Table.MANAGER_REP_WEEKLY_CPO_GOAL.getName() + "." + Columns._ID.getName()),
                Columns.ID.getName(),
                Columns.CPO_GOAL.getName(),
                Columns.PROFILE_ID.getName(),
                Columns.WEEK.getName(),
                Columns.DELETED.getName(),
                Columns.LAST_UPDATE.getName(),
        };
    }
}
