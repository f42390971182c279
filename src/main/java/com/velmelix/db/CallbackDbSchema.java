/*
 * Describes the callback table, which has the call table's layout without resolution or duration:
 * a content URI, a constraint that replaces an existing row on a duplicate id, the column names
 * and types, and the projection with cursor indexes plus query and insert tokens.
 */
package com.velmelix.db;

import android.net.Uri;

public interface CallbackDbSchema {
    /**
     * Content Uri of the table
     */
    Uri CONTENT_URI = VectorContentProvider.BASE_CONTENT_URI.buildUpon().appendPath("entity").appendPath(Table.CALLBACK.getName()).build();

    /**
     * Unique constraint on id
     */
    String CUSTOM_SQL = ", UNIQUE (" + Columns.ID.getName() + ") ON CONFLICT REPLACE";

    /**
     *  List of column names
     * **/
    public enum Columns {
        _ID("_id", DBType.PRIMARY),
        ID("id", DBType.TEXT),
        PROFILE_ID("profileId", DBType.TEXT),
        OWNERID("ownerId", DBType.TEXT),
        OWNERTYPE("ownerType", DBType.TEXT),
        CALL_DATE("callDate", DBType.TEXT),
        DELETED("deleted", DBType.INT);

        private String columnName;
        private DBType type;

        private Columns(String columnName, DBType type){
            this.columnName = columnName;
            this.type = type;
        }

        public String getName() {
            return columnName;
        }
        public DBType getType(){
            return type;
        }

        /**
         * Returning the column name lets a constant be concatenated straight into SQL strings.
         */
        @Override public String toString() {
            return getName();
        }
    }

    /**
     *  Projection and column indexes for queries
     * **/
    public interface Query {
        static final int TOKEN_QUERY = 130;
        static final int TOKEN_INSERT = 131;

        int _ID = 0;
        int ID = _ID + 1;
        int PROFILE_ID = ID + 1;
        int OWNER_ID = PROFILE_ID + 1;
        int OWNER_TYPE = OWNER_ID + 1;
        int CALL_DATE = OWNER_TYPE + 1;
        /**
         * DELETED is 6, the seventh projection entry; the indexes count up from _ID in PROJECTION
         * order, so the two lists have to change together.
         */
        int DELETED = CALL_DATE + 1;

        /**
         * _ID is qualified with the table name while the rest are bare, so the bare names resolve
         * only if no joined table shares them.
         */
        String[] PROJECTION = {
                Table.CALLBACK.getName() + "." + Columns._ID.getName(), // _ID
                Columns.ID.getName(),
                Columns.PROFILE_ID.getName(),
                Columns.OWNERID.getName(),
                Columns.OWNERTYPE.getName(),
                Columns.CALL_DATE.getName(),
                Columns.DELETED.getName(),
        };

    }
}
