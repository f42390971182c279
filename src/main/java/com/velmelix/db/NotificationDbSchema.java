/*
 * Defines the notification table: column names and SQL types, a plain content URI and one for
 * notifications with their sender's profile, three sort clauses, and a projection with cursor
 * indexes. The projection and one sort clause name profile table columns, so they need a query
 * that joins the profile table. Query's index constants follow the projection order, with the
 * sender's first and last name at 10 and 11.
 */
package com.velmelix.db;

import android.net.Uri;

/**
 * Class that hold column information about notification table in the database
 */

public interface NotificationDbSchema {
    /**
     * An insert carrying an id already in the table replaces the stored row instead of raising a
     * constraint error.
     */
    String CUSTOM_SQL = ", UNIQUE (" + Columns.ID.getName() + ") ON CONFLICT REPLACE";

    Uri CONTENT_URI = VectorContentProvider.BASE_CONTENT_URI.buildUpon().appendPath("entity")
            .appendPath(Table.NOTIFICATION.getName()).build();

    // Custom uri to get the notification and their sender info
    int NOTIFICATION_WITH_TAG = 114;

    /**
     * Code 114 is appended straight onto the table name, so the last path segment is distinct from
     * CONTENT_URI's.
     */
    Uri CONTENT_URI_NOTIFICATION_WITH_TAG = VectorContentProvider.BASE_CONTENT_URI.buildUpon().appendPath("entity")
            .appendPath(Table.NOTIFICATION.getName() + NOTIFICATION_WITH_TAG).build();

    /**
     * Sorts on two keys: rows with lower notificationRead values come first, and within each value
     * the greatest dateTime string comes first. Since dateTime is TEXT, that comparison is
     * textual.
     */
    String SORT_ORDER = Table.NOTIFICATION.getName() + "." + Columns.NOTIFICATION_READ.getName() + " ASC"
            + ", " + Table.NOTIFICATION.getName() + "." + Columns.DATE_TIME.getName() + " DESC";

    /**
     * Sorts by the profile table's first-name column, which exists only when the profile table is
     * part of the query.
     */
    String SORT_ORDER_BY_PROFILE_NAME = Table.PROFILE.getName() + "." + ProfileDbSchema.Columns.NAME.getName() + " ASC";

    String SORT_ORDER_BY_ID = Table.NOTIFICATION.getName() + "." + Columns.ID.getName() + " ASC";

    /**
     * Each constant carries its SQL name and DBType, and toString returns the name, so constants
     * can be put straight into SQL strings.
     */
    enum Columns {
        _ID("_id", DBType.PRIMARY), ID("id", DBType.TEXT), DATE_TIME("dateTime", DBType.TEXT),
        LINK_TEXT("linkText", DBType.TEXT), LINK_TYPE("linkType", DBType.TEXT),
        LINKED_ITEM_ID("linkedItemId", DBType.TEXT),
        MESSAGE("message", DBType.TEXT), NOTIFICATION_READ("notificationRead", DBType.INT),
        PROFILE_ID("profileId", DBType.TEXT),
        SENDER_PROFILE_ID("senderProfileId", DBType.TEXT),
        RECEIVER_ROLE("receiverRole", DBType.TEXT),
        DELETED("deleted", DBType.INT),
        DONE("done", DBType.INT);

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
        int TOKEN_QUERY = 200;
        int TOKEN_INSERT = 201;
        int TOKEN_UPDATE = 202;
        int TOKEN_DELETE = 203;

        // For comparing by id
        int _ID = 0;
        int ID = 1;

        // For the table
        int DATE_TIME = 2;
        int LINK_TEXT = 3;
        int LINK_TYPE = 4;
        int LINKED_ITEM_ID = 5;
        int MESSAGE = 6;
        int NOTIFICATION_READ = 7;
        int PROFILE_ID = 8;
        int SENDER_PROFILE_ID = 9;

        // For sender information
        int FIRST_NAME = 10;
        int LAST_NAME = 11;
        int RECEIVER_ROLE = 12;
        int DELETED = 13;
        int DONE = 14;

        /**
         * Inserting an entry before position 10 shifts the sender name indexes and every later
         * one, so the constants in Query must be updated together with this array.
         */
        String[] PROJECTION = {
                Table.NOTIFICATION.getName() + "." + Columns._ID.getName(), // 0
                Table.NOTIFICATION.getName() + "." + Columns.ID.getName(), // 1
                Table.NOTIFICATION.getName() + "." + Columns.DATE_TIME.getName(), // 2
                Table.NOTIFICATION.getName() + "." + Columns.LINK_TEXT.getName(), // 3
                Table.NOTIFICATION.getName() + "." + Columns.LINK_TYPE.getName(), // 4
                Table.NOTIFICATION.getName() + "." + Columns.LINKED_ITEM_ID.getName(), // 5
                Table.NOTIFICATION.getName() + "." + Columns.MESSAGE.getName(), // 6
                Table.NOTIFICATION.getName() + "." + Columns.NOTIFICATION_READ.getName(), // 7
                Table.NOTIFICATION.getName() + "." + Columns.PROFILE_ID.getName(), // 8
                Table.NOTIFICATION.getName() + "." + Columns.SENDER_PROFILE_ID.getName(), // 9
                Table.PROFILE.getName() + "." + ProfileDbSchema.Columns.NAME.getName(), // 10
                Table.PROFILE.getName() + "." + ProfileDbSchema.Columns.LAST_NAME.getName(), // 11
                Table.NOTIFICATION.getName() + "." + Columns.RECEIVER_ROLE.getName(), // 12
                Table.NOTIFICATION.getName() + "." + Columns.DELETED.getName(), // 13
                Table.NOTIFICATION.getName() + "." + Columns.DONE.getName() // 14
        };
    }
}
