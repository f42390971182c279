/*
 * Declares SQLite indexes as constants, each holding an index name, the name of the table it
 * belongs to, and the columns it covers in order. The table string has to equal a Table name
 * exactly to refer to that table. Earlier constants give it as a literal, later ones take it from
 * Table.getName(). Many tables get a single-column id index, and several also get composite ones,
 * such as Contact's qualified, deleted and hidden.
 */
package com.velmelix.db;

public enum TableIndexes {
    /*
    When using Composite indexes, place the most used field first. For Instance if you list position and salary, make sure you are using
    position in your select where statements most of the time or this will not be applicable.
     */
    CONTACT_ID("contact_id", "Contact", new String[]{"id"}),
    CONTACT_MERGED("contact_merged", "Contact", new String[]{"userType", "unprocessed", "merged"}),
    CONTACT_REFERRED("contact_referred", "Contact", new String[]{"referredById"}),
    CONTACT_CALL_LIST("contact_call_list", "Contact", new String[]{"qualified", "deleted", "hidden"}),
    CONTACT_LIVE_SEARCH("contact_live_search", "Contact", new String[]{"name", "qualified", "deleted"}),
    CONTACT_TEMP_DELETED("contact_temp_deleted", "Contact", new String[]{"temp_deleted"}),
    NOTIFICATION_ID("notification_id", "Notification", new String[]{"id"}),
    NOTIFICATION_UNREAD("notification_unread", "Notification", new String[]{"receiverRole", "notificationRead", "deleted"}),
    NOTIFICATION_PDILIST("notification_pdilist", "Notification", new String[]{"senderProfileId", "notificationRead", "deleted"}),
    MESSAGE_ID("message_id", "Message", new String[]{"id"}),
    MESSAGE_UNREAD("message_unread", "Message", new String[]{"profileId", "messageRead"}),
    NEWSFEED_ID("newsfeed_id","Newsfeed", new String[]{"id"}),
    NEWSFEEDITEM_ID("newsfeeditem_id", "NewsFeedItemRead", new String[]{"id"}),
    DEMO_ID("demo_id", "Demo", new String[]{"id"}),
    DEMO_LIST("demo_list", "Demo", new String[]{"profileId", "canceled", "occured", "deleted"}),
    DEMO_TODAY("demo_today", "Demo", new String[]{"profileId", "startTime", "deleted", "canceled"}),
    PHONE_NUMBER_ID("phone_number_id", "PhoneNumber", new String[]{"id"}),
    PHONE_NUMBER_OWNER("phone_number_owner", "PhoneNumber", new String[]{"ownerId", "phoneNumberType"}),
    /**
     * EmailAdress matches the literal name of Table.EMAIL_ADDRESS; writing EmailAddress here would
     * refer to a different table name.
     */
    EMAIL_ADDRESS_ID("email_address_id", "EmailAdress", new String[]{"id"}),
    EMAIL_ADDRESS_OWNER("email_address_owner", "EmailAdress", new String[]{"ownerId"}),
    NOTE_ID("note_id", "Note", new String[]{"id"}),
    NOTE_OWNER("note_owner", "Note", new String[]{"ownerId", "deleted"}),
    WEEK_ID("week_id", "Week", new String[]{"id"}),
    WEEK_CURRENT("week_current", "Week", new String[]{"currentWeek", "companyNumber"}),
    WEEK_WEEK("week_weekt", "Week", new String[]{"week", "companyNumber"}),
    COLLATED_ACTIVITY_REPORT_ID("collated_activity_report_id", "CollatedActivityReport", new String[]{"id"}),
    /**
     * With profileId first, this index also serves filters on profileId alone or on profileId with
     * week. A filter on week or reportType without profileId cannot use it.
     */
    COLLATED_ACTIVITY_REPORT_WEEK("collated_activity_report_current", "CollatedActivityReport", new String[]{"profileId", "week", "reportType"}),
    COLLATED_ACTIVITY_REPORT_TYPE("collated_activity_report_type", "CollatedActivityReport", new String[]{"profileId", "reportType"}),
    COLLATED_ACTIVITY_REPORT_PROFILE_ID("collated_activity_report_profile_id", "CollatedActivityReport", new String[]{"profileId"}),
    COLLATED_ACTIVITY_REPORT_DATE("collated_activity_report_date", "CollatedActivityReport", new String[]{"dateTime"}),
    REP_WEEKLY_CPO_GOAL_ID("rep_weekly_cpo_goal_id", "RepWeeklyCpoGoal", new String[]{"id"}),
    REP_WEEKLY_CPO_GOAL_WEEK("rep_weekly_cpo_goal_week", "RepWeeklyCpoGoal", new String[]{"profileId", "week"}),
    CALL_ID("call_id", "Call", new String[]{"id"}),
    CALL_OWNER("call_owner", "Call", new String[]{"ownerId", "resolution"}),
    PDI_PHONE_RECORD_ID("pdi_phone_record_id", "PdiPhoneRecord", new String[]{"id"}),
    PDI_PHONE_RECORD_DELETED("pdi_phone_record_deleted", "PdiPhoneRecord", new String[]{"deleted"}),
    /**
     * From here to the end, the table name comes from Table, so renaming a table there carries
     * over to these indexes. The literal names above must be edited by hand.
     */
    PROFILE_ID("profile_id", Table.PROFILE.getName(), new String[]{"id"}),
    PROFILE_PROFILE_ID("profile_profile_id", Table.PROFILE.getName(), new String[]{"profileId"}),
    PROFILE_LIVE_SEARCH("profile_livesearch", Table.PROFILE.getName(), new String[]{"lastName", "name", "active"}),
    PROFILE_BASE_PAY("profile_base_pay", Table.PROFILE.getName(), new String[]{"active", "basePayEnabled"}),
    ZIP_CODE_ZIPCODE("zip_code_zipcode", Table.ZIP_CODE.getName(),new String[]{"zipCode"}),

    TAG_PROFILE("tag_profile", Table.TAG.getName(), new String[]{"profileId", "deleted"}),
    PRODUCT_ID("product_id", Table.PRODUCT.getName(), new String[]{"id"}),
    PRODUCT_SEARCH("product_search", Table.PRODUCT.getName(), new String[]{"productNumber", "companyNumber"}),
    PRODUCT_PRICING_ID("product_pricing_id", Table.PRODUCT_PRICING.getName(), new String[]{"id"}),
    /**
     * With productId first, a filter on productId plus a range on effectiveStartDate can use both
     * columns. A further range on effectiveEndDate is then checked row by row rather than through
     * the index.
     */
    PRODUCT_PRICING_SEARCH("product_pricing_product", Table.PRODUCT_PRICING.getName(), new String[]{"productId", "effectiveStartDate", "effectiveEndDate"}),

    QPR_ID("qpr_id", Table.QPR.getName(), new String[]{"id"}),
    QPR_PROFILE_ID("qpr_profile_id", Table.QPR.getName(), new String[]{"profileId"}),
    QPR_BASE_PAY("qpr_basepay", Table.QPR.getName(), new String[]{"week", "guarantedBasePay"}),

    RAW_CONTACT_ADDRESS_BOOK_ID("raw_contact_address_book_id", Table.RAW_CONTACT.getName(), new String[]{"addressBookId"}),
    RAW_CONTACT_GMAIL_ID("raw_contact_gmail_id", Table.RAW_CONTACT.getName(), new String[]{"gmailId"}),
    RAW_EMAIL_ADDRESS_CONTACT_ID("raw_email_address_contact_id", Table.RAW_EMAIL_ADDRESS.getName(), new String[]{"contactId"});
    ;

    private String indexName;
    private String tableName;
    private String fields[];

    /**
     * Stores the given array itself, not a copy, and getFields returns that same array. A caller
     * that writes into it therefore changes the columns every later reader of this constant sees.
     */
    TableIndexes(String name, String table, String[] fields) {
        this.indexName = name;
        this.tableName = table;
        this.fields = fields;
    }
    public String getName() {
        return indexName;
    }
    public String getTableName() {
        return tableName;
    }
    public String[] getFields() { return fields; }
}
