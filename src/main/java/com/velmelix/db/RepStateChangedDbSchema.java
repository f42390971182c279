/*
 * Describes the table of rep state changes: its columns, the provider URI built from
 * Table.REP_STATE_CHANGES, and a Query block with one token, the PROJECTION and cursor indexes.
 * CUSTOM_SQL makes profileId unique, with replacement on conflict. As a result the table keeps at
 * most one row per profile, and a newer state for the same profile overwrites the stored one.
 */
package com.velmelix.db;

import android.net.Uri;

public interface RepStateChangedDbSchema {
    /**
     * The uniqueness is on profileId, not on id, so two different ids for the same profile do not
     * both survive; inserting the second replaces the first.
     */
    String CUSTOM_SQL = ", UNIQUE (" + Columns.PROFILE_ID.getName() + ") ON CONFLICT REPLACE";

    public enum Columns {
        _ID("_id", DBType.PRIMARY),
        ID("id", DBType.TEXT),
        PROFILE_ID("profileId", DBType.TEXT),
        OFFICE_ID("officeId", DBType.TEXT),
        REP_STATE("repState", DBType.TEXT),
        STATE_VALUE("stateValue", DBType.INT),
        DELETED("deleted", DBType.INT);


        /**
         * The SQL name returned by getName and toString, so a constant can go straight into query
         * text.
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
            .appendPath(Table.REP_STATE_CHANGES.getName())
            .build();

    public interface Query {
        static final int TOKEN_QUERY = 440;
        /**
         * Cursor positions following PROJECTION order: STATE_VALUE is 5 because "stateValue" is
         * the sixth entry.
         */
        static final int _ID = 0;
        static final int ID = 1;
        static final int PROFILE_ID = 2;
        static final int OFFICE_ID = 3;
        static final int REP_STATE = 4;
        static final int STATE_VALUE = 5;
        static final int DELETED = 6;



        /**
         * The first entry is table-qualified to keep _id unambiguous in joins.
         */
        static final String[] PROJECTION = {
                Table.REP_STATE_CHANGES.getName() + "." + Columns._ID.getName(),
                Columns.ID.getName(),
                Columns.PROFILE_ID.getName(),
                Columns.OFFICE_ID.getName(),
                Columns.REP_STATE.getName(),
                Columns.STATE_VALUE.getName(),
                Columns.DELETED.getName()
        };

    }




}
