/*
 * Declares the contact table: a Columns enum pairing each SQL column name with a DBType, a
 * table-level UNIQUE rule on id, the content URI, and two sort-order strings for listing contacts
 * by name. Unlike the neighbouring schemas there is no Query interface, so code reading contact
 * cursors must locate columns itself rather than through fixed indices.
 */
package com.velmelix.db;

import android.net.Uri;

public interface ContactDbSchema {

    /**
     * SQL names do not always mirror the constant names: FACEBOOKID is faceBookId, CONTACTED_BY_FB
     * is contactedByFacebook and TEMP_DELETED keeps an underscore, so SQL must be built from
     * getName().
     */
    enum Columns {
        _ID("_id", DBType.PRIMARY),
        ID("id", DBType.TEXT),
        PROFILE_ID("profileId", DBType.TEXT),
        NAME("name", DBType.TEXT_DEFAULT_EMPTY),
        FIRST_NAME("firstName", DBType.TEXT_DEFAULT_EMPTY),
        LAST_NAME("lastName", DBType.TEXT_DEFAULT_EMPTY),
        FACEBOOKID("faceBookId", DBType.TEXT),
        USER_TYPE("userType", DBType.INT),
        REFERRED_BY_TYPE("referredByType", DBType.TEXT),
        REFERRED_BY_ID("referredById", DBType.TEXT),
        SOURCE_NAME("sourceName", DBType.TEXT),
        SPOUSE_NAME("spouseName", DBType.TEXT),
        BEST_TO_CALL("bestToCall", DBType.INT),
        JUICED("juiced", DBType.INT),
        NOT_INTERESTED("notInterested", DBType.INT),
        QUALIFIED_RANKING("qualifiedRanking", DBType.INT),
        QUALIFY_AGE("qualifyAge", DBType.INT),
        QUALIFY_MARRIED("qualifyMarried", DBType.INT),
        QUALIFY_KIDS("qualifyKids", DBType.INT),
        OCCUPATION_ID("occupationId", DBType.TEXT),
        SPOUSE_OCCUPATION_ID("spouseOccupationId", DBType.TEXT),
        QUALIFY_INCOME("qualifyIncome", DBType.INT),
        AREA_OF_TOWN_ID("areaOfTownId", DBType.TEXT),
        DAY_TIME("dayTime", DBType.INT),
        CUTCO_OWNER("cutcoOwner", DBType.INT),
        ONLINE_DEMO("onlineDemo", DBType.INT),

        STREET_ADDRESS("streetAddress", DBType.TEXT),
        CITY("city", DBType.TEXT),
        PROVINCE("province", DBType.TEXT),
        ZIP_CODE("zipCode", DBType.TEXT),
        LATITUDE("latitude", DBType.TEXT),
        LONGITUDE("longitude", DBType.TEXT),

        UNKNOWN("unknown", DBType.INT),
        QUALIFIED("qualified", DBType.INT),

        RELATION_ID("relationId", DBType.INT),
        CALLBACK("callback", DBType.INT),
        DELETED("deleted", DBType.INT),
        MERGED("merged", DBType.INT),
        HIDDEN("hidden", DBType.INT),
        TEMP_DELETED("temp_deleted", DBType.INT),
        USED_FB("usedFb", DBType.INT),
        CONTACTED_BY_SMS("contactedBySms", DBType.INT),
        CONTACTED_BY_FB("contactedByFacebook", DBType.INT),
        CONTACTED_BY_EMAIL("contactedByEmail", DBType.INT),
        CONTACTED_BY_PHONE("contactedByPhone", DBType.INT),
        SOURCE_RELATIONSHIP("sourceRelationship", DBType.TEXT),
        EMPLOYED("employed", DBType.INT),
        UNPROCESSED("unprocessed", DBType.INT);

        private String columnName;
        private DBType type;

        Columns(String name, DBType type) {
            this.columnName = name;
            this.type = type;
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

    /**
     * The leading comma fits this text after the last column definition; ON CONFLICT REPLACE means
     * an insert whose id already exists deletes the old row and stores the new one, so a second
     * insert with the same id overwrites rather than duplicates.
     */
    String CUSTOM_SQL = ", UNIQUE (" + Columns.ID.getName() + ") ON CONFLICT REPLACE";

    Uri CONTENT_URI = VectorContentProvider.BASE_CONTENT_URI.buildUpon()
            .appendPath("entity").appendPath(Table.CONTACT.getName()).build();

    /**
     * Qualified with the table name for use in joined queries, and sorted with Android's LOCALIZED
     * collation so names order by the device locale's rules.
     */
    String SORT_ORDER = Table.CONTACT.getName() + "." + Columns.NAME.getName() + " COLLATE LOCALIZED ASC";
    /**
     * Unqualified and using SQLite NOCASE, which folds only ASCII letters; it fits queries on the
     * contact table alone, where name is unambiguous.
     */
    String SORT_ORDER_NOCASE = Columns.NAME.getName() + " COLLATE NOCASE ASC";

}
