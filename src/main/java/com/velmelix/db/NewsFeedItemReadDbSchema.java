/*
 * Defines the table of news feed read records: columns and types, a unique pair of feed id and
 * profile id, the content URI, and one projection whose index constants match its array positions.
 */
package com.velmelix.db;

import android.net.Uri;

public interface NewsFeedItemReadDbSchema {
    enum Columns {
        _ID("_id", DBType.PRIMARY),
        ID("id", DBType.TEXT),
        FEED_ID("feedId", DBType.TEXT),
        PROFILE_ID("profileId", DBType.TEXT),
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
     * The constraint covers the pair, so one profile marking the same feed item twice keeps a
     * single row, the later one. Two profiles reading the same item keep two rows.
     */
    String CUSTOM_SQL = ",UNIQUE (" +
            Columns.FEED_ID.getName() + "," + Columns.PROFILE_ID.getName() + ") ON CONFLICT REPLACE ";

    Uri CONTENT_URI = VectorContentProvider.BASE_CONTENT_URI.buildUpon()
            .appendPath("entity")
            .appendPath(Table.NEWS_FEED_ITEM_READ.getName())
            .build();

    interface Query {
        int _ID = 0;
        int ID = 1;
        int FEED_ID = 2;
        int PROFILE_ID = 3;
        int DELETED = 4;

        /**
         * Tokens 320 to 323 identify the query, insert, update and delete calls for this table.
         */
        int TOKEN_QUERY = 320;
        int TOKEN_INSERT = 321;
        int TOKEN_UPDATE = 322;
        int TOKEN_DELETE = 323;


        String[] PROJECTION = new String[]{
                (Table.NEWS_FEED_ITEM_READ.getName() + "." + Columns._ID.getName()),
                Columns.ID.getName(),
                Columns.FEED_ID.getName(),
                Columns.PROFILE_ID.getName(),
                Columns.DELETED.getName(),
        };
    }
}
