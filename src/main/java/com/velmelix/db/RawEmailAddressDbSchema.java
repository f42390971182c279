/*
 * Describes the raw email address table: the column names and types, the provider URI under the
 * "entity" path, and a Query block whose index constants give each column's position in
 * PROJECTION. Each email row points to a contact through contactId, so one contact can own several
 * addresses.
 */
package com.velmelix.db;

import android.net.Uri;

public interface RawEmailAddressDbSchema {
    String CUSTOM_SQL = "";

    public enum Columns {
        _ID("_id", DBType.PRIMARY),
        CONTACT_ID("contactId", DBType.INT),
        EMAIL("email", DBType.TEXT);

        /**
         * toString returns this SQL name, so a constant can be written directly into selection
         * strings.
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
            .appendPath(Table.RAW_EMAIL_ADDRESS.getName())
            .build();

    public interface Query {
        static final int TOKEN_QUERY = 1;
        static final int TOKEN_INSERT = 2;
        static final int TOKEN_UPDATE = 3;
        /**
         * These indexes must match PROJECTION order: EMAIL is 2 because "email" is the third
         * entry.
         */
        static final int _ID = 0;
        static final int CONTACT_ID = 1;
        static final int EMAIL = 2;

        /**
         * The qualified _id avoids an ambiguous column if a query joins this table with another
         * one that has _id.
         */
        static final String[] PROJECTION = {
                Table.RAW_EMAIL_ADDRESS.getName() + "." + Columns._ID.getName(),
                Columns.CONTACT_ID.getName(),
                Columns.EMAIL.getName()
        };
    }
}
