/*
 * Defines the storage layout and address for collated pdi activity report rows: one content URI, a
 * uniqueness clause, a 14-entry Columns enum and a single projection with position constants. Here
 * the enum order and the projection order match, so each position equals the entry's ordinal().
 * The constants are still literals and do not follow a reorder of either list.
 */
package com.velmelix.db;

import android.net.Uri;

public interface CollatedPdiActivityReportDbSchema {

    Uri CONTENT_URI = VectorContentProvider.BASE_CONTENT_URI.buildUpon()
            .appendPath("entity")
            .appendPath(Table.COLLATED_PDI_ACTIVITY_REPORT.getName())
            .build();

    /**
     * Also starts with a comma so it can follow the last column definition in a CREATE TABLE list.
     * With only profileId, day and week as key, a second insert for the same three values replaces
     * the first even when deleted or version differ. A NULL in any key column never conflicts.
     */
    String CUSTOM_SQL = ", UNIQUE ("
            + Columns.PROFILE_ID.getName() + ", "
            + Columns.DAY.getName() + ", "
            + Columns.WEEK.getName()
            + ") ON CONFLICT REPLACE";

    enum Columns {
        _ID("_id",                                   DBType.PRIMARY),
        ID("id",                                     DBType.TEXT),
        CPO_REPORTED("cpoReported",                  DBType.INT),
        DATE_TIME("dateTime",                        DBType.TEXT),
        DAY("day",                                   DBType.INT),
        DEMOS_COMPLETED("demosCompleted",            DBType.INT),
        DEMOS_SCHEDULED("demosScheduled",            DBType.INT),
        GOAL("goal",                                 DBType.INT),
        LEADS("leads",                               DBType.INT),
        /**
         * Plain TEXT here, unlike the TEXT_DEFAULT_EMPTY used for profileId in
         * CollatedActivityReportDbSchema; it is one of the three key columns.
         */
        PROFILE_ID("profileId",                      DBType.TEXT),
        SALES("sales",                               DBType.INT),
        WEEK("week",                                 DBType.INT),
        /**
         * Not in the uniqueness key, so a differing version does not prevent a REPLACE.
         */
        VERSION("version",                           DBType.INT),
        DELETED("deleted",                           DBType.INT);

        private String columnName;
        private DBType type;

        Columns(String columnName, DBType type) {
            this.columnName = columnName;
            this.type = type;
        }

        public String getName() {
            return this.columnName;
        }

        public DBType getType() {
            return type;
        }

        public String toString() {
            return getName();
        }
    }

    interface Query {

        /**
         * Values 390 to 392 do not overlap the 360 to 363 range of CollatedActivityReportDbSchema;
         * no delete token is declared here.
         */
        int TOKEN_QUERY = 390;
        int TOKEN_INSERT = 391;
        int TOKEN_UPDATE = 392;

        // @formatter:off
        // COLUMN INDEX                      COLUMN NAME
        // ======================            ==========================
        int _ID =                            0;         // Columns._ID
        int ID =                             1;         // Columns.ID
        int CPO_REPORTED =                   2;         // Columns.CPO_REPORTED
        int DATE_TIME =                      3;         // Columns.DATE_TIME
        int DAY =                            4;         // Columns.DAY
        int DEMOS_COMPLETED =                5;         // Columns.DEMOS_COMPLETED
        int DEMOS_SCHEDULED =                6;         // Columns.DEMOS_SCHEDULED
        int GOAL =                           7;         // Columns.GOAL
        int LEADS =                          8;         // Columns.LEADS
        int PROFILE_ID =                     9;         // Columns.PROFILE_ID
        int SALES =                          10;        // Columns.SALES
        int WEEK =                           11;        // Columns.WEEK
        int VERSION =                        12;        // Columns.VERSION
        /**
         * The last position, so PROJECTION has 14 elements, one per Columns entry.
         */
        int DELETED =                        13;        // Columns.DELETED
        // @formatter:on

        String[] PROJECTION = new String[]{
                Table.COLLATED_PDI_ACTIVITY_REPORT.getName() + "." + Columns._ID.getName(),
                Columns.ID.getName(),
                Columns.CPO_REPORTED.getName(),
                Columns.DATE_TIME.getName(),
                Columns.DAY.getName(),
                Columns.DEMOS_COMPLETED.getName(),
                Columns.DEMOS_SCHEDULED.getName(),
                Columns.GOAL.getName(),
                Columns.LEADS.getName(),
                Columns.PROFILE_ID.getName(),
                Columns.SALES.getName(),
                Columns.WEEK.getName(),
                Columns.VERSION.getName(),
                Columns.DELETED.getName()
        };
    }
}
