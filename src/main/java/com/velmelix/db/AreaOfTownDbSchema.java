/*
 * Describes the area-of-town table: two content URIs, a unique constraint, the column names with
 * their database types, the query projection with matching cursor indexes, and a localized name
 * sort. Under the constraint, a second row with the same profileId and name replaces the first
 * (SQLite ON CONFLICT REPLACE). The index constants in Query have to stay aligned with PROJECTION
 * order, so adding or reordering a column means changing both.
 */
package com.velmelix.db;

import android.net.Uri;

public interface AreaOfTownDbSchema {
    /**
     * Content Uri of the table
     */
    Uri CONTENT_URI = VectorContentProvider.BASE_CONTENT_URI.buildUpon().appendPath("entity").appendPath(Table.AREA_OF_TOWN.getName()).build();

    /**
     * The lead URI appends this number to the table name within the same path segment, giving
     * entity/<table name>104 rather than a nested path.
     */
    static final int AREA_OF_TOWN_FOR_LEAD = 104;
    /**
     * Content Uri for the areas of town of a lead
     */
    Uri CONTENT_URI_AREA_OF_TOWN_FOR_LEAD = VectorContentProvider.BASE_CONTENT_URI.buildUpon()
            .appendPath("entity").appendPath(Table.AREA_OF_TOWN.getName() + AREA_OF_TOWN_FOR_LEAD).build();

    /**
     * Unique constraint on profileId and name
     */
    String CUSTOM_SQL = ", UNIQUE (" + Columns.PROFILE_ID.getName() + "," + Columns.NAME.getName() + ") ON CONFLICT REPLACE";


    /**
     *  List of column names
     * **/
    public enum Columns {
        _ID("_id", DBType.PRIMARY),
        ID("id", DBType.TEXT),
        NAME("name", DBType.TEXT),
        PROFILE_ID("profileId", DBType.TEXT),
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
        static final int TOKEN_QUERY = 60;

        int _ID = 0;
        int ID = _ID + 1;
        /**
         * AREA_NAME is the cursor index of the NAME column, 2, which is the third PROJECTION
         * entry.
         */
        int AREA_NAME = ID + 1;
        int PROFILE_ID = AREA_NAME + 1;
        int DELETED = PROFILE_ID + 1;

        /**
         * Every column is prefixed with the table name, so these names stay unambiguous if the
         * query joins another table that has columns with the same names, such as _id.
         */
        String[] PROJECTION = {
                Table.AREA_OF_TOWN.getName() + "." + Columns._ID.getName(), // _ID
                Table.AREA_OF_TOWN.getName() + "." + Columns.ID.getName(), // ID
                Table.AREA_OF_TOWN.getName() + "." + Columns.NAME.getName(),
                Table.AREA_OF_TOWN.getName() + "." + Columns.PROFILE_ID.getName(),
                Table.AREA_OF_TOWN.getName() + "." + Columns.DELETED.getName(),
        };

    }

    /**
     *  Sort Order for the query
     * **/
    public static final String SORT_ORDER  = Table.AREA_OF_TOWN.getName() + "." + Columns.NAME.getName() + " COLLATE LOCALIZED ASC";

}
