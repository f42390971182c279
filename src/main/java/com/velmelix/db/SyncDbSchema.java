/*
 * Describes the local Sync table for content-provider access: its content URI, each column's name
 * and SQL type, and a query projection. The projection's column positions are fixed as int
 * constants, so code reading a cursor built from it can fetch columns by index.
 */
package com.velmelix.db;

import android.net.Uri;

public interface SyncDbSchema {
    String CUSTOM_SQL = "";
    /**
     * Resolves to BASE_CONTENT_URI followed by the segments entity and Sync; the last segment is
     * taken from Table.SYNC, so it follows that table's name.
     */
    Uri CONTENT_URI = VectorContentProvider.BASE_CONTENT_URI.buildUpon().appendPath("entity").appendPath(Table.SYNC.getName()).build();


    public enum Columns {
        _ID("_id", DBType.PRIMARY),
        ENTITY_ID("entityId", DBType.TEXT),
        ENTITY_TYPE("entityType", DBType.TEXT),
        OPERATION_TYPE("operationType", DBType.INT),
        ENTITY("jsonEntity", DBType.TEXT);

        private String columnName;
        private DBType type;

        Columns(String name, DBType type) {
            this.columnName = name;
            this.type = type;
        }

        public String getName() {
            return columnName;
        }

        public DBType getType() { return type; }

        @Override
        public String toString() {
            return getName();
        }
    }

    public interface Query {
        int TOKEN_QUERY = 50;

        /**
         * The _id column is qualified as Sync._id so it stays unambiguous if the query joins
         * another table that also has an _id column.
         */
        public static final String[] PROJECTION = {
                Table.SYNC.getName() + "." + Columns._ID.getName(),
                Columns.ENTITY_ID.getName(),
                Columns.ENTITY_TYPE.getName(),
                Columns.OPERATION_TYPE.getName(),
                Columns.ENTITY.getName()
        };

        // Positions of the columns in PROJECTION
        public static final int _ID = 0;
        public static final int ENTITY_ID = 1;
        public static final int ENTITY_TYPE = 2;
        public static final int OPERATION_TYPE = 3;
        public static final int ENTITY = 4;
    }


}
