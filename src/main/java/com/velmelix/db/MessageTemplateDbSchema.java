/*
 * Defines the message template table: column names and types, a unique id that replaces on
 * conflict, the content URI, one projection with matching index constants, and a sort that picks a
 * single row.
 */
package com.velmelix.db;

import android.net.Uri;

public interface MessageTemplateDbSchema {
    enum Columns {
        _ID("_id", DBType.PRIMARY),
        ID("id", DBType.TEXT),
        CONTACT_METHOD("contactMethod", DBType.TEXT),
        MESSAGE("message", DBType.TEXT),
        VERSION("version", DBType.INT),
        DELETED("deleted", DBType.INT),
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
     * Inserting a template with an existing id replaces the stored row.
     */
    String CUSTOM_SQL = ", UNIQUE (" +
            Columns.ID.getName() + ") ON CONFLICT REPLACE";

    Uri CONTENT_URI = VectorContentProvider.BASE_CONTENT_URI.buildUpon()
            .appendPath("entity")
            .appendPath(Table.MESSAGE_TEMPLATE.getName())
            .build();

    interface Query {
        int _ID = 0;
        int ID = 1;
        int CONTACT_METHOD = 2;
        int MESSAGE = 3;
        int VERSION = 4;
        int DELETED = 5;

        int TOKEN_QUERY = 400;

        String[] PROJECTION = new String[]{
                (Table.MESSAGE_TEMPLATE.getName() + "." + Columns._ID.getName()),
                Columns.ID.getName(),
                Columns.CONTACT_METHOD.getName(),
                Columns.MESSAGE.getName(),
                Columns.VERSION.getName(),
                Columns.DELETED.getName(),
        };
    }

    /**
     * Orders by id descending and keeps one row, which gives the template with the greatest id.
     * Since id is TEXT the comparison is textual, so "9" sorts after "10" and would be the row
     * returned.
     */
    String SORT_ORDER_BY_ID_DESC_LIMIT_1 = Table.MESSAGE_TEMPLATE.getName() + "." + Columns.ID.getName() + " DESC LIMIT 1";

}
