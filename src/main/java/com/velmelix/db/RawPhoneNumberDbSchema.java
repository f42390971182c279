/*
 * Describes the raw phone number table: its columns with their DBTypes, the provider URI built
 * from the "entity" path and the table name, and a Query block of tokens, PROJECTION and cursor
 * indexes. Rows link to a contact through contactId, and each number carries its own label. When a
 * column changes, PROJECTION and the matching index constants must change in step.
 */
package com.velmelix.db;

import android.net.Uri;

public interface RawPhoneNumberDbSchema {
    String CUSTOM_SQL = "";
    public static final Uri CONTENT_URI = VectorContentProvider.BASE_CONTENT_URI.buildUpon()
            .appendPath("entity")
            .appendPath(Table.RAW_PHONE_NUMBER.getName())
            .build();

    public enum Columns {
        _ID("_id", DBType.PRIMARY),
        CONTACT_ID("contactId", DBType.INT),
        PHONE_NUMBER("phoneNumber", DBType.TEXT),
        PHONE_LABEL("phoneLabel", DBType.TEXT);

        /**
         * Holds the SQL name that getName and toString return, such as "phoneNumber" for
         * PHONE_NUMBER.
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

    public interface Query {
        static final int TOKEN_QUERY = 1;
        static final int TOKEN_INSERT = 2;
        static final int TOKEN_UPDATE = 3;
        /**
         * Cursor positions in PROJECTION order: PHONE_LABEL is 3 because "phoneLabel" is the
         * fourth entry.
         */
        static final int _ID = 0;
        static final int CONTACT_ID = 1;
        static final int PHONE_NUMBER = 2;
        static final int PHONE_LABEL = 3;

        /**
         * The first entry is table-qualified so _id stays unambiguous in joined queries.
         */
        static final String[] PROJECTION = {
                Table.RAW_PHONE_NUMBER.getName() + "." + Columns._ID.getName(),
                Columns.CONTACT_ID.getName(),
                Columns.PHONE_NUMBER.getName(),
                Columns.PHONE_LABEL.getName()
        };
    }
}
