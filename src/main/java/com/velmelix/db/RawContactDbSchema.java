/*
 * Describes the raw contact table for the content provider. Columns pairs each SQL column name
 * with its DBType, and CONTENT_URI addresses the table under the provider's "entity" path. Query
 * holds the async operation tokens, the PROJECTION array and one cursor index per projected
 * column. Each index constant in Query must equal that column's position in PROJECTION, so adding
 * or reordering a column means changing Columns, PROJECTION and the indexes together.
 */
package com.velmelix.db;

import android.net.Uri;

public interface RawContactDbSchema {
    String CUSTOM_SQL = "";

    enum Columns {
        _ID("_id", DBType.PRIMARY),
        ADDRESS_BOOK_ID("addressBookId", DBType.TEXT),
        GMAIL_ID("gmailId", DBType.TEXT),
        FIRST_NAME("firstName", DBType.TEXT),
        LAST_NAME("lastName", DBType.TEXT),
        MERGED_INTO_CONTACT("mergedIntoContact", DBType.INT),
        MERGED_INTO_RECRUIT("mergedIntoRecruit", DBType.INT);

        /**
         * The SQL column name, which is the camelCase string and not the constant name; toString
         * returns it so a constant can be concatenated straight into SQL text.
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
            .appendPath(Table.RAW_CONTACT.getName())
            .build();

    public interface Query {
        static final int TOKEN_QUERY = 1;
        static final int TOKEN_INSERT = 2;
        static final int TOKEN_UPDATE = 3;
        /**
         * Cursor positions follow PROJECTION order: for example, getString(FIRST_NAME) reads index
         * 3, which is "firstName".
         */
        static final int _ID = 0;
        static final int ADDRESS_BOOK_ID = 1;
        static final int GMAIL_ID = 2;
        static final int FIRST_NAME = 3;
        static final int LAST_NAME = 4;
        static final int MERGED_INTO_CONTACT = 5;
        static final int MERGED_INTO_RECRUIT = 6;

        /**
         * The _id entry is qualified with the table name so it stays unambiguous if the query
         * joins another table that also has an _id column.
         */
        static final String[] PROJECTION = {
                Table.RAW_CONTACT.getName() + "." + Columns._ID.getName(),
                Columns.ADDRESS_BOOK_ID.getName(),
                Columns.GMAIL_ID.getName(),
                Columns.FIRST_NAME.getName(),
                Columns.LAST_NAME.getName(),
                Columns.MERGED_INTO_CONTACT.getName(),
                Columns.MERGED_INTO_RECRUIT.getName()
        };
    }
}
