/*
 * Describes the call-record table: its content URI, a constraint that makes an insert with an
 * existing id replace the old row, the sort orders, the column names and types, and the projection
 * with cursor indexes and query, insert and delete tokens. Each row ties a call's resolution, date
 * and duration to an owner id and owner type within a profile.
 */
package com.velmelix.db;

import android.net.Uri;

public interface CallDbSchema {
    /**
     * Content Uri of the table
     */
    Uri CONTENT_URI = VectorContentProvider.BASE_CONTENT_URI.buildUpon().appendPath("entity").appendPath(Table.CALL.getName()).build();

    /**
     * Unique constraint on id
     */
    String CUSTOM_SQL = ", UNIQUE (" + Columns.ID.getName() + ") ON CONFLICT REPLACE";

    /**
     * Sort orders for the query
     **/
    public static final String SORT_ORDER_DESC_LIMIT_1 = Table.CALL.getName() + "." + Columns.CALL_DATE.getName() + " DESC LIMIT 1";
    /**
     * callDate is TEXT, so the date orders compare strings and follow time only when dates are
     * stored in a format that sorts chronologically, such as fixed-width year-first text.
     */
    public static final String SORT_ORDER_DESC = Columns.CALL_DATE.getName() + " DESC";
    public static final String SORT_ORDER  = Columns._ID.getName() + " ASC";

    /**
     *  List of column names
     * **/
    public enum Columns {
        _ID("_id", DBType.PRIMARY),
        ID("id", DBType.TEXT),
        PROFILE_ID("profileId", DBType.TEXT),
        OWNERID("ownerId", DBType.TEXT),
        OWNERTYPE("ownerType", DBType.TEXT),
        RESOLUTION("resolution", DBType.TEXT),
        CALL_DATE("callDate", DBType.TEXT),
        CALL_DURATION("callDuration", DBType.TEXT),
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
        static final int TOKEN_QUERY = 121;
        static final int TOKEN_INSERT = 122;
        static final int TOKEN_DELETE = 123;

        int _ID = 0;
        int ID = _ID + 1;
        int PROFILE_ID = ID + 1;
        /**
         * OWNER_ID and OWNER_TYPE index the columns the enum names OWNERID and OWNERTYPE; the
         * spelling differs, but positions 3 and 4 match PROJECTION.
         */
        int OWNER_ID = PROFILE_ID + 1;
        int OWNER_TYPE = OWNER_ID + 1;
        int RESOLUTION = OWNER_TYPE + 1;
        int CALL_DATE = RESOLUTION + 1;
        int CALL_DURATION = CALL_DATE + 1;
        /**
         * DELETED is 8, the ninth and last projection entry; a column added to PROJECTION needs
         * its index added here at the same position.
         */
        int DELETED = CALL_DURATION + 1;


        /**
         * Only _ID is qualified with the table name; the other columns are bare and resolve only
         * if no joined table shares their names.
         */
        String[] PROJECTION = {
                Table.CALL.getName() + "." + Columns._ID.getName(), // _ID
                Columns.ID.getName(),
                Columns.PROFILE_ID.getName(),
                Columns.OWNERID.getName(),
                Columns.OWNERTYPE.getName(),
                Columns.RESOLUTION.getName(),
                Columns.CALL_DATE.getName(),
                Columns.CALL_DURATION.getName(),
                Columns.DELETED.getName(),
        };

    }

}
