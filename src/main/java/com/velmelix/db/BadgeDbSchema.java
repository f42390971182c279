/*
 * Describes the badge table: its content URI, its column names and types, and the query projection
 * with cursor indexes. Each row stores the active and inactive icon locations as S3 bucket and
 * path pairs, plus a sales level, all as text. The Query indexes mirror the declaration order of
 * Columns, where DELETED comes directly after _ID.
 */
package com.velmelix.db;

import android.net.Uri;

public interface BadgeDbSchema {
    /**
     * Content Uri of the table
     */
    Uri CONTENT_URI = VectorContentProvider.BASE_CONTENT_URI.buildUpon().appendPath("entity").appendPath(Table.BADGE.getName()).build();

    /**
     * No custom constraint
     */
    String CUSTOM_SQL = "";


    /**
     *  List of column names
     * **/
    public enum Columns {
        _ID("_id", DBType.PRIMARY),
        DELETED("deleted", DBType.INT),
        ID("id", DBType.TEXT),
        ACTIVE_ICON_S3_BUCKET("activeIconS3Bucket", DBType.TEXT),
        ACTIVE_ICON_S3_PATH("activeIconS3Path", DBType.TEXT),
        INACTIVE_ICON_S3_BUCKET("inactiveIconS3Bucket", DBType.TEXT),
        INACTIVE_ICON_S3_PATH("inactiveIconS3Path", DBType.TEXT),
        SALES_LEVEL("salesLevel", DBType.TEXT);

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
        static final int TOKEN_QUERY = 220;
        int _ID = 0;
        /**
         * Indexes follow PROJECTION order, where DELETED is second, so SALES_LEVEL works out to 7,
         * the eighth entry.
         */
        int DELETED = _ID + 1;
        int ID = DELETED + 1;
        int ACTIVE_ICON_S3_BUCKET = ID + 1;
        int ACTIVE_ICON_S3_PATH = ACTIVE_ICON_S3_BUCKET + 1;
        int INACTIVE_ICON_S3_BUCKET = ACTIVE_ICON_S3_PATH + 1;
        int INACTIVE_ICON_S3_PATH = INACTIVE_ICON_S3_BUCKET + 1;
        int SALES_LEVEL = INACTIVE_ICON_S3_PATH + 1;

        /**
         * Only _ID is qualified with the table name; the other columns are bare and resolve only
         * if no joined table shares their names.
         */
        String[] PROJECTION = {
                Table.BADGE.getName() + "." + Columns._ID.getName(), // _ID
                Columns.DELETED.getName(),
                Columns.ID.getName(),
                Columns.ACTIVE_ICON_S3_BUCKET.getName(),
                Columns.ACTIVE_ICON_S3_PATH.getName(),
                Columns.INACTIVE_ICON_S3_BUCKET.getName(),
                Columns.INACTIVE_ICON_S3_PATH.getName(),
                Columns.SALES_LEVEL.getName(),
        };
    }
}
