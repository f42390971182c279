/*
 * Describes the lead source table of the app's SQLite store. The Columns enum gives each column's
 * name and DBType, CUSTOM_SQL adds a unique constraint on id, and three content URIs reach the
 * table through VectorContentProvider. Each nested query interface pairs a projection array with
 * int constants that are positions in that array, so a cursor built from the projection is read
 * with those constants. Each interface also carries token numbers for its calls. Adding or moving
 * a column in a projection means renumbering the matching constants.
 */
package com.velmelix.db;

import android.net.Uri;

public interface LeadSourceDbSchema {
    /**
     * Column list for the table; _ID is the only column typed PRIMARY.
     */
    enum Columns {
        _ID("_id", DBType.PRIMARY),
        ID("id", DBType.TEXT),
        PROFILE_ID("profileId", DBType.TEXT),
        NAME("name", DBType.TEXT),
        FIRST_NAME("firstName", DBType.TEXT),
        LAST_NAME("lastName", DBType.TEXT),
        FACEBOOKID("faceBookId", DBType.TEXT),
        USER_TYPE("userType", DBType.INT),
        DELETED("deleted", DBType.INT),
        MERGED("merged", DBType.INT),
        HIDDEN("hidden", DBType.INT),
        TEMP_DELETED("temp_deleted", DBType.INT),
        USED_FB("usedFb", DBType.INT),
        CONTACTED_BY_SMS("contactedBySms", DBType.INT),
        CONTACTED_BY_FB("contactedByFacebook", DBType.INT),
        CONTACTED_BY_EMAIL("contactedByEmail", DBType.INT),
        CONTACTED_BY_PHONE("contactedByPhone", DBType.INT),
        UNPROCESSED("unprocessed", DBType.INT),
        ;

        private String columnName;
        private DBType type;
        Columns(String columnName, DBType type) {
            this.columnName = columnName;
            this.type = type;
        }

        public String getName() {return this.columnName;}
        public DBType getType() {return this.type;}

        /**
         * Returning the column name here means a constant concatenated into a string yields that
         * name, with or without getName().
         */
        @Override
        public String toString() {
            return getName();
        }
    }

    /**
     * Appended after the column definitions, hence the leading comma. With ON CONFLICT IGNORE,
     * inserting a row whose id already exists is skipped and the stored row is kept. Rows with a
     * null id are not caught, since SQLite treats nulls as distinct in a unique constraint.
     */
    String CUSTOM_SQL = ", UNIQUE (" +
            Columns.ID.getName() + ") ON CONFLICT IGNORE";

    Uri CONTENT_URI = VectorContentProvider.BASE_CONTENT_URI.buildUpon()
            .appendPath("entity")
            .appendPath(Table.LEAD_SOURCE.getName())
            .build();

    int ALL_LEAD_SOURCES = 103;
    /**
     * The number is appended straight onto the table name to form one path segment with no
     * separator, so this URI differs from CONTENT_URI only in that last segment.
     */
    Uri CONTENT_URI_ALL_SOURCES = VectorContentProvider.BASE_CONTENT_URI.buildUpon()
            .appendPath("entity")
            .appendPath(Table.LEAD_SOURCE.getName() + ALL_LEAD_SOURCES)
            .build();

    int SOURCES_FROM_LEAD = 105;
    /**
     * Built the same way as the URI above, with 105 as the suffix.
     */
    Uri CONTENT_URI_SOURCES_FROM_LEAD = VectorContentProvider.BASE_CONTENT_URI.buildUpon()
            .appendPath("entity")
            .appendPath(Table.LEAD_SOURCE.getName() + SOURCES_FROM_LEAD)
            .build();

    /**
     * Sorts by name in ascending order with Android's LOCALIZED collation. The column is qualified
     * by table name so it stays unambiguous in joins.
     */
    String SORT_ORDER = Table.LEAD_SOURCE.getName() + "." + Columns.NAME.getName() +  " COLLATE LOCALIZED ASC";

    /**
     * Each index constant is the position of its column in PROJECTION. Indexes 17 and 18 read
     * SOURCE_NAME and SOURCE_RELATIONSHIP, which are ContactDbSchema columns, so the query using
     * this projection must expose them.
     */
    interface Query {
        int _ID = 0;
        int ID = 1;
        int PROFILE_ID = 2;
        int NAME = 3;
        int FIRST_NAME = 4;
        int LAST_NAME = 5;
        int FACEBOOKID = 6;
        int USER_TYPE = 7;
        int DELETED = 8;
        int MERGED = 9;
        int HIDDEN = 10;
        int TEMP_DELETED = 11;
        int USED_FB = 12;
        int CONTACTED_BY_SMS = 13;
        int CONTACTED_BY_FB = 14;
        int CONTACTED_BY_EMAIL = 15;
        int CONTACTED_BY_PHONE = 16;
        int SOURCE_NAME = 17;
        int SOURCE_RELATIONSHIP = 18;
        int UNPROCESSED = 19;

        /**
         * Tokens 70 to 75 belong to this interface; QueryAll and QuerySourcesFromLead continue
         * with 76 and 77.
         */
        int TOKEN_QUERY = 70;
        int TOKEN_QUERY_INSERT = 71;
        int TOKEN_QUERY_UPDATE = 72;
        int TOKEN_QUERY_DELETE = 73;
        int TOKEN_CAN_SOURCE_BE_DELETED = 74;
        int SOURCE_TOKEN_QUERY = 75;

        /**
         * Only _id is prefixed with the table name, which keeps it unambiguous when joined tables
         * also have _id. The remaining names are bare and must not collide with columns of any
         * joined table.
         */
        String[] PROJECTION = new String[]{
                (Table.LEAD_SOURCE.getName() + "." + Columns._ID.getName()),
                Columns.ID.getName(),
                Columns.PROFILE_ID.getName(),
                Columns.NAME.getName(),
                Columns.FIRST_NAME.getName(),
                Columns.LAST_NAME.getName(),
                Columns.FACEBOOKID.getName(),
                Columns.USER_TYPE.getName(),
                Columns.DELETED.getName(),
                Columns.MERGED.getName(),
                Columns.HIDDEN.getName(),
                Columns.TEMP_DELETED.getName(),
                Columns.USED_FB.getName(),
                Columns.CONTACTED_BY_SMS.getName(),
                Columns.CONTACTED_BY_FB.getName(),
                Columns.CONTACTED_BY_EMAIL.getName(),
                Columns.CONTACTED_BY_PHONE.getName(),
                ContactDbSchema.Columns.SOURCE_NAME.getName(),
                ContactDbSchema.Columns.SOURCE_RELATIONSHIP.getName(),
                Columns.UNPROCESSED.getName(),
        };
    }

    /**
     * Reads across the lead source, phone number, email address and lead tables, with every column
     * qualified by its table. Index 10 reads the lead's referred-by id.
     */
    interface QueryAll {
        int ID = 0;
        int NAME = 1;
        int FACEBOOK_ID = 2;
        int PHONE_NUMBER = 3;
        int PHONE_NUMBER_TYPE = 4;
        int EMAIL = 5;
        int CONTACTED_BY_FB = 6;
        int CONTACTED_BY_PHONE = 7;
        int CONTACTED_BY_SMS = 8;
        int CONTACTED_BY_EMAIL = 9;
        int REFERRED_BY_ID = 10;
        int UNPROCESSED = 11;

        int TOKEN_QUERY = 76;

        String[] PROJECTION = new String[]{
                (Table.LEAD_SOURCE.getName() + "." + LeadSourceDbSchema.Columns.ID.getName()),
                (Table.LEAD_SOURCE.getName() + "." + LeadSourceDbSchema.Columns.NAME.getName()),
                (Table.LEAD_SOURCE.getName() + "." + LeadSourceDbSchema.Columns.FACEBOOKID.getName()),
                (Table.PHONE_NUMBER.getName() + "." + PhoneNumberDbSchema.Columns.PHONE_NUMBER.getName()),
                (Table.PHONE_NUMBER.getName() + "." + PhoneNumberDbSchema.Columns.PHONE_NUMBER_TYPE.getName()),
                (Table.EMAIL_ADDRESS.getName() + "." + EmailAddressDbSchema.Columns.EMAIL.getName()),
                (Table.LEAD_SOURCE.getName() + "." + Columns.CONTACTED_BY_FB.getName()),
                (Table.LEAD_SOURCE.getName() + "." + Columns.CONTACTED_BY_PHONE.getName()),
                (Table.LEAD_SOURCE.getName() + "." + Columns.CONTACTED_BY_SMS.getName()),
                (Table.LEAD_SOURCE.getName() + "." + Columns.CONTACTED_BY_EMAIL.getName()),
                (Table.LEAD.getName() + "." + LeadDbSchema.Columns.REFERRED_BY_ID.getName()),
                (Table.LEAD_SOURCE.getName() + "." + Columns.UNPROCESSED.getName()),
        };
    }

    interface QuerySourcesFromLead {
        int _ID = 0;
        int ID = 1;
        int NAME = 2;
        int USER_TYPE = 3;

        int TOKEN_QUERY = 77;

        /**
         * The USER_TYPE entry is concatenated without getName(), which gives the same text through
         * the enum's toString.
         */
        String[] PROJECTION = new String[]{
                (Table.LEAD_SOURCE.getName() + "." + LeadSourceDbSchema.Columns._ID.getName()),
                (Table.LEAD_SOURCE.getName() + "." + LeadSourceDbSchema.Columns.ID.getName()),
                (Table.LEAD_SOURCE.getName() + "." + LeadSourceDbSchema.Columns.NAME.getName()),
                (Table.LEAD_SOURCE.getName() + "." + LeadSourceDbSchema.Columns.USER_TYPE),
        };
    }
}
