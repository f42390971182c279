/*
 * Defines the office PDI promotion item table with its five columns, content URI, and a projection
 * whose cursor indexes follow its order.
 */
package com.velmelix.db;

import android.net.Uri;

/**
 * Class that hold column information about office pdi promotion item table in the database
 */

public interface OfficePdiPromotionItemDbSchema {
    String CUSTOM_SQL = "";

    Uri CONTENT_URI = VectorContentProvider.BASE_CONTENT_URI.buildUpon().appendPath("entity")
            .appendPath(Table.OFFICE_PDI_PROMOTION_ITEM.getName()).build();

    /**
     * DELETED comes before ID here, and Query and PROJECTION keep that order, so ID is read at
     * index 2, not 1.
     */
    enum Columns {
        _ID("_id", DBType.PRIMARY), DELETED("deleted", DBType.INT), ID("id", DBType.TEXT), MESSAGE("message", DBType.TEXT),
        OFFICE_ID("officeId", DBType.TEXT);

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
        int TOKEN_QUERY = 230;

        int _ID = 0;
        int DELETED = 1;
        int ID = 2;
        int MESSAGE = 3;
        int OFFICE_ID = 4;

        /**
         * The trailing comma after the last entry is allowed in Java array initializers and adds
         * no element, so the array has five entries matching indexes 0 to 4.
         */
        String[] PROJECTION = {
                Table.OFFICE_PDI_PROMOTION_ITEM.getName() + "." + Columns._ID.getName(), // 0
                Columns.DELETED.getName(), // 1
                Columns.ID.getName(), // 2
                Columns.MESSAGE.getName(), // 3
                Columns.OFFICE_ID.getName(), // 4
        };
    }
}
