/*
 * Defines the news feed table for the content provider layer: column names and SQL types, the
 * content URIs for the table and for two custom queries, sort clauses, and a projection with
 * matching cursor indexes. The Columns names feed the unique-id clause and every qualified name in
 * the sort and projection strings, so renaming a column there changes all of them.
 * Query.PROJECTION also reads columns from the profile, item-read and high-five tables. Its index
 * constants must stay in step with the order of the array.
 */
package com.velmelix.db;

import android.net.Uri;

/**
 * Class that hold column information about newsfeed table in the database
 */

public interface NewsfeedDbSchema {
    /**
     * Begins with a comma so it can follow a column list. With SQLite's ON CONFLICT REPLACE, an
     * insert whose id already exists removes the old row first, so saving the same feed item again
     * replaces it instead of failing.
     */
    String CUSTOM_SQL = ", UNIQUE (" + Columns.ID.getName() + ") ON CONFLICT REPLACE";

    // Custom uri to get the newsfeed with its tag
    int NEWS_FEED_WITH_TAG = 116;

    /**
     * The code 116 is joined to the table name with no separator, so the last path segment differs
     * from CONTENT_URI's and the two URIs stay distinct.
     */
    Uri CONTENT_URI_NEWS_FEED_WITH_TAG = VectorContentProvider.BASE_CONTENT_URI.buildUpon().appendPath("entity")
            .appendPath(Table.NEWS_FEED.getName() + NEWS_FEED_WITH_TAG).build();

    int NEWS_FEED_NEW_COUNT = 117;

    Uri CONTENT_URI_NEWS_FEED_NEW_COUNT = VectorContentProvider.BASE_CONTENT_URI.buildUpon().appendPath("entity")
            .appendPath(Table.NEWS_FEED.getName() + NEWS_FEED_NEW_COUNT).build();

    Uri CONTENT_URI = VectorContentProvider.BASE_CONTENT_URI.buildUpon().appendPath("entity")
            .appendPath(Table.NEWS_FEED.getName()).build();

    String SORT_ORDER_BY_DATE_DESC = Table.NEWS_FEED.getName() + "." + Columns.DATE_TIME.getName() + " DESC";

    /**
     * Ends in "LIMIT " so the caller appends a row count: appending "20" gives "<news feed
     * table>.dateTime DESC LIMIT 20". Because dateTime is TEXT, the ordering is by string
     * comparison.
     */
    String SORT_ORDER_BY_DATE_DESC_LIMIT = Table.NEWS_FEED.getName() + "." + Columns.DATE_TIME.getName() +
            " DESC LIMIT ";

    /**
     * Each constant pairs a SQL column name with its DBType, and toString returns the name, so a
     * constant can be concatenated straight into SQL text.
     */
    enum Columns {
        _ID("_id", DBType.PRIMARY), ID("id", DBType.TEXT), DATE_TIME("dateTime", DBType.TEXT),
        FEED_TYPE("feedType", DBType.TEXT), HI_FIVE_COUNT("hiFiveCount", DBType.INT),
        MESSAGE("message", DBType.TEXT), PROFILE_ID("profileId", DBType.TEXT),
        DELETED("deleted", DBType.INT),
        SHARED("shared", DBType.INT), SENDER_NAME("senderName", DBType.TEXT),
        SENDER_PHOTO_URI("senderPhotoUri", DBType.TEXT);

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
        int TOKEN_QUERY = 310;
        int TOKEN_INSERT = 311;
        int TOKEN_UPDATE = 312;
        int TOKEN_DELETE = 313;

        // For comparing by id
        int _ID = 0;
        int ID = 1;

        // For the table
        int DATE_TIME = 2;
        int FEED_TYPE = 3;
        int FROM_PROFILE_FIRST_NAME = 4;
        int FROM_PROFILE_LAST_NAME = 5;
        int FROM_PROFILE_PHOTO_S3_URI = 6;
        int HI_FIVE_COUNT = 7;
        int MESSAGE = 8;
        int PROFILE_ID = 9;
        int SHARED = 10;
        int DELETED = 11;

        // For read information
        int FEED_ID_FOR_READ = 12;
        int FEED_ID_FOR_HIGH_FIVE = 13;
        int SENDER_NAME = 14;
        int SENDER_PHOTO_URI = 15;

        /**
         * Entries 4 to 6 and 12 to 13 name columns of other tables, so this projection only works
         * against a query whose FROM clause includes those tables. Each index constant above is
         * the position of its entry here, so inserting an entry shifts every later index.
         */
        String[] PROJECTION = {
                Table.NEWS_FEED.getName() + "." + Columns._ID.getName(), // 0
                Table.NEWS_FEED.getName() + "." + Columns.ID.getName(), // 1
                Table.NEWS_FEED.getName() + "." + Columns.DATE_TIME.getName(), // 2
                Table.NEWS_FEED.getName() + "." + Columns.FEED_TYPE.getName(), // 3
                Table.PROFILE.getName() + "." + ProfileDbSchema.Columns.NAME.getName(), // 4
                Table.PROFILE.getName() + "." + ProfileDbSchema.Columns.LAST_NAME.getName(), // 5
                Table.PROFILE.getName() + "." + ProfileDbSchema.Columns.PHOTO_S3_URI.getName(), // 6
                Table.NEWS_FEED.getName() + "." + Columns.HI_FIVE_COUNT.getName(), // 7
                Table.NEWS_FEED.getName() + "." + Columns.MESSAGE.getName(), // 8
                Table.NEWS_FEED.getName() + "." + Columns.PROFILE_ID.getName(), // 9
                Table.NEWS_FEED.getName() + "." + Columns.SHARED.getName(), // 10
                Table.NEWS_FEED.getName() + "." + Columns.DELETED.getName(), // 11
                Table.NEWS_FEED_ITEM_READ.getName() + "." + NewsFeedItemReadDbSchema.Columns.FEED_ID.getName(), // 12
                Table.HIGH_FIVE.getName() + "." + HighFiveDbSchema.Columns.FEED_ID.getName(), // 13
                Table.NEWS_FEED.getName() + "." + Columns.SENDER_NAME.getName(), // 14
                Table.NEWS_FEED.getName() + "." + Columns.SENDER_PHOTO_URI.getName() // 15
        };

    }
}
