/*
 * Defines the message table: columns and types, a unique id that replaces on conflict, three
 * content URIs, several sort-order strings and two projections. Query reads plain message rows
 * together with the sender's profile name, last name and photo. ForGroupedMessageQuery uses
 * aggregate functions, so each row stands for a group of messages, and it adds a computed read
 * flag for each group. The int constants in each interface are positions in its projection array.
 * SORT_ORDER_BY_READ_AND_DATE_DESC works only where the conversationRead alias is projected.
 */
package com.velmelix.db;

import android.net.Uri;

public interface MessageDbSchema {
    enum Columns {
        _ID("_id", DBType.PRIMARY),
        ID("id", DBType.TEXT),
        DATE_TIME("dateTime", DBType.TEXT),
        PROFILE_ID("profileId", DBType.TEXT),
        MESSAGE("message", DBType.TEXT),
        MESSAGE_READ("messageRead", DBType.INT),
        TO_PROFILE_ID("toProfileId", DBType.TEXT),
        DELETED("deleted", DBType.INT),
        SENDER_ROLE("senderRole", DBType.TEXT),
        RECEIVER_ROLE("receiverRole", DBType.TEXT),
        FROM_PROFILE_NAME("fromProfileName", DBType.TEXT),
        FROM_PROFILE_PHOTO_S3_URI("fromProfilePhotoS3Uri", DBType.TEXT),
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
     * A second insert with the same id replaces the stored row. Null ids are not matched, because
     * SQLite treats nulls as distinct.
     */
    String CUSTOM_SQL = ", UNIQUE (" +
            Columns.ID.getName() + ") ON CONFLICT REPLACE";

    Uri CONTENT_URI = VectorContentProvider.BASE_CONTENT_URI.buildUpon()
            .appendPath("entity")
            .appendPath(Table.MESSAGE.getName())
            .build();

    int MESSAGE_WITH_TAG = 115;
    /**
     * The table name and 115 form a single path segment with no separator; CONTENT_URI_MESSAGES is
     * built the same way with 118.
     */
    Uri CONTENT_URI_MESSAGE_WITH_TAG = VectorContentProvider.BASE_CONTENT_URI.buildUpon()
            .appendPath("entity")
            .appendPath(Table.MESSAGE.getName() + MESSAGE_WITH_TAG)
            .build();

    int MESSAGES = 118;
    Uri CONTENT_URI_MESSAGES = VectorContentProvider.BASE_CONTENT_URI.buildUpon()
            .appendPath("entity")
            .appendPath(Table.MESSAGE.getName() + MESSAGES)
            .build();

    String SORT_ORDER = Table.MESSAGE.getName() + "." + Columns.MESSAGE_READ.getName() + " DESC";
    String SORT_ORDER_BY_ID = Table.MESSAGE.getName() + "." + Columns.ID.getName() + " ASC";
    String SORT_ORDER_BY_PROFILE_NAME = Table.PROFILE.getName() + "." + ProfileDbSchema.Columns.NAME.getName() + " ASC";
    /**
     * Ends with LIMIT and a trailing space, so the caller must append a row count. Appending 20
     * gives the 20 newest messages by dateTime.
     */
    String SORT_ORDER_BY_DATE_DESC_LIMIT = Table.MESSAGE.getName() + "." + Columns.DATE_TIME.getName() + " DESC LIMIT ";
    String SORT_ORDER_BY_DATE_ASC = Table.MESSAGE.getName() + "." + Columns.DATE_TIME.getName() + " ASC";

    /**
     * Alias given to the computed read flag in ForGroupedMessageQuery's projection.
     */
    String CONVERSATION_READ_COLUMN = "conversationRead";
    /**
     * Puts conversations with unread messages first, since a false flag (0) sorts before true (1)
     * in ascending order, then sorts newest first within each group. It names the alias, so it can
     * only sort a query that projects that alias.
     */
    String SORT_ORDER_BY_READ_AND_DATE_DESC = CONVERSATION_READ_COLUMN + " ASC, " + Table.MESSAGE + "." + Columns.DATE_TIME + " DESC";

    /**
     * Index 5 keeps the name MESSAGE_READ but reads the conversationRead flag. Indexes 10 and 11
     * read the profile's name and last name.
     */
    interface ForGroupedMessageQuery {
        int _ID = 0;
        int ID = 1;
        int DATE_TIME = 2;
        int PROFILE_ID = 3;
        int MESSAGE = 4;
        int MESSAGE_READ = 5;
        int TO_PROFILE_ID = 6;
        int DELETED = 7;
        int SENDER_ROLE = 8;
        int RECEIVER_ROLE = 9;
        int GROUP_FIRST_NAME = 10;
        int GROUP_LAST_NAME = 11;

        int TOKEN_QUERY = 290;
        int TOKEN_INSERT = 291;
        int TOKEN_UPDATE = 292;
        int TOKEN_DELETE = 293;

        /**
         * The read flag is 1 only when every message in the group has messageRead 1. With three
         * messages and two read, count 3 minus sum 2 is 1, not 0, so the flag is 0. With all three
         * read, the flag is 1.
         */
        String[] PROJECTION = new String[]{
                (Table.MESSAGE.getName() + "." + Columns._ID.getName()),
                (Table.MESSAGE.getName() + "." + Columns.ID.getName()),
                (Table.MESSAGE.getName() + "." + Columns.DATE_TIME.getName()),
                (Table.MESSAGE.getName() + "." + Columns.PROFILE_ID.getName()),
                (Table.MESSAGE.getName() + "." + Columns.MESSAGE.getName()),
                "(count(*)-sum(" + Table.MESSAGE + "." + Columns.MESSAGE_READ + "))=0 as " + CONVERSATION_READ_COLUMN,
                (Table.MESSAGE.getName() + "." + Columns.TO_PROFILE_ID.getName()),
                (Table.MESSAGE.getName() + "." + Columns.DELETED.getName()),
                (Table.MESSAGE.getName() + "." + Columns.SENDER_ROLE.getName()),
                (Table.MESSAGE.getName() + "." + Columns.RECEIVER_ROLE.getName()),
                (Table.PROFILE.getName() + "." + ProfileDbSchema.Columns.NAME.getName()),
                (Table.PROFILE.getName() + "." + ProfileDbSchema.Columns.LAST_NAME.getName()),
        };
    }

    interface Query {
        int _ID = 0;
        int ID = 1;
        int DATE_TIME = 2;
        int PROFILE_ID = 3;
        int MESSAGE = 4;
        int MESSAGE_READ = 5;
        int TO_PROFILE_ID = 6;
        int DELETED = 7;
        int SENDER_ROLE = 8;
        int RECEIVER_ROLE = 9;

        /**
         * Indexes 10 and 11 read the sender name and photo stored on the message row, while 12 to
         * 14 read the same details from the joined profile table.
         */
        int FROM_PROFILE_NAME = 10;
        int FROM_PROFILE_PHOTO_S3_URI = 11;
        int FROM_PROFILE_NAME_LOCAL = 12;
        int FROM_PROFILE_LAST_NAME_LOCAL = 13;
        int FROM_PROFILE_PHOTO_S3_URI_LOCAL = 14;

        int TOKEN_QUERY = 290;
        int TOKEN_INSERT = 291;
        int TOKEN_UPDATE = 292;
        int TOKEN_DELETE = 293;

        String[] PROJECTION = new String[]{
                (Table.MESSAGE.getName() + "." + Columns._ID.getName()),
                (Table.MESSAGE.getName() + "." + Columns.ID.getName()),
                (Table.MESSAGE.getName() + "." + Columns.DATE_TIME.getName()),
                (Table.MESSAGE.getName() + "." + Columns.PROFILE_ID.getName()),
                (Table.MESSAGE.getName() + "." + Columns.MESSAGE.getName()),
                (Table.MESSAGE.getName() + "." + Columns.MESSAGE_READ.getName()),
                (Table.MESSAGE.getName() + "." + Columns.TO_PROFILE_ID.getName()),
                (Table.MESSAGE.getName() + "." + Columns.DELETED.getName()),
                (Table.MESSAGE.getName() + "." + Columns.SENDER_ROLE.getName()),
                (Table.MESSAGE.getName() + "." + Columns.RECEIVER_ROLE.getName()),
                (Table.MESSAGE.getName() + "." + Columns.FROM_PROFILE_NAME.getName()),
                (Table.MESSAGE.getName() + "." + Columns.FROM_PROFILE_PHOTO_S3_URI.getName()),
                (Table.PROFILE.getName() + "." + ProfileDbSchema.Columns.NAME.getName()),
                (Table.PROFILE.getName() + "." + ProfileDbSchema.Columns.LAST_NAME.getName()),
                (Table.PROFILE.getName() + "." + ProfileDbSchema.Columns.PHOTO_S3_URI.getName()),
        };
    }

}
