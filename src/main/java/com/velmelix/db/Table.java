/*
 * Maps each kind of locally stored record to three things: its SQLite table name, the interface
 * describing that table's columns, and the simple class name of its entity type. SyncDbSchema and
 * TagDbSchema build their content URIs and qualified column names from getName(). getTableByEntity
 * goes the other way, turning an entity class name back into a constant. Table names are not
 * unique across constants, so a name alone does not identify a constant.
 */
package com.velmelix.db;

import com.velmelix.db.entity.AreaOfTown;
import com.velmelix.db.entity.Badge;
import com.velmelix.db.entity.Call;
import com.velmelix.db.entity.Callback;
import com.velmelix.db.entity.CollatedActivityReport;
import com.velmelix.db.entity.CollatedPdiActivityReport;
import com.velmelix.db.entity.CollatedRepLeadsReport;
import com.velmelix.db.entity.CurrentWeek;
import com.velmelix.db.entity.Demo;
import com.velmelix.db.entity.DemoSoldItem;
import com.velmelix.db.entity.EmailAddress;
import com.velmelix.db.entity.HighFive;
import com.velmelix.db.entity.Lead;
import com.velmelix.db.entity.LeadSource;
import com.velmelix.db.entity.ManagerRepWeeklyCPOGoal;
import com.velmelix.db.entity.Message;
import com.velmelix.db.entity.MessageTemplate;
import com.velmelix.db.entity.NewsFeedItemRead;
import com.velmelix.db.entity.Newsfeed;
import com.velmelix.db.entity.Note;
import com.velmelix.db.entity.Notification;
import com.velmelix.db.entity.Occupation;
import com.velmelix.db.entity.Office;
import com.velmelix.db.entity.OfficeActivityReport;
import com.velmelix.db.entity.OfficePdiPromotionItem;
import com.velmelix.db.entity.OfficeWeeklyCPOGoal;
import com.velmelix.db.entity.PdiPhoneRecord;
import com.velmelix.db.entity.PersonalRecruitsSubmitted;
import com.velmelix.db.entity.PhoneNumber;
import com.velmelix.db.entity.PostalCode;
import com.velmelix.db.entity.PrivacyPolicy;
import com.velmelix.db.entity.Product;
import com.velmelix.db.entity.ProductPricing;
import com.velmelix.db.entity.Profile;
import com.velmelix.db.entity.Qpr;
import com.velmelix.db.entity.QualifyAges;
import com.velmelix.db.entity.QualifyIncomes;
import com.velmelix.db.entity.QualifyLocations;
import com.velmelix.db.entity.RawContact;
import com.velmelix.db.entity.RawEmailAddress;
import com.velmelix.db.entity.RawPhoneNumber;
import com.velmelix.db.entity.Recruit;
import com.velmelix.db.entity.RepActivityReport;
import com.velmelix.db.entity.RepDailyDemoGoal;
import com.velmelix.db.entity.RepStateChanged;
import com.velmelix.db.entity.RepWeeklyCPOGoal;
import com.velmelix.db.entity.SalesLevelCommissions;
import com.velmelix.db.entity.Tag;
import com.velmelix.db.entity.Week;
import com.velmelix.db.entity.ZipCode;

public enum Table {
    /**
     * CONTACT and SYNC carry a null entity name, so getTableByEntity can never return either of
     * them.
     */
    CONTACT("Contact", ContactDbSchema.class, null),
    /**
     * The literal EmailAdress is repeated in TableIndexes, so the two strings must change together
     * for the indexes to name this table.
     */
    EMAIL_ADDRESS("EmailAdress", EmailAddressDbSchema.class, EmailAddress.class.getSimpleName()),
    PHONE_NUMBER("PhoneNumber", PhoneNumberDbSchema.class, PhoneNumber.class.getSimpleName()),
    NOTE("Note", NoteDbSchema.class, Note.class.getSimpleName()),
    SYNC("Sync", SyncDbSchema.class, null),
    AREA_OF_TOWN("Area", AreaOfTownDbSchema.class, AreaOfTown.class.getSimpleName()),
    /**
     * LEAD_SOURCE shares the Contact table with CONTACT and LEAD, but each has its own schema
     * interface describing that table.
     */
    LEAD_SOURCE("Contact", LeadSourceDbSchema.class, LeadSource.class.getSimpleName()),
    OFFICE("Office", OfficeDbSchema.class, Office.class.getSimpleName()),
    OCCUPATION("Occupation", OccupationDbSchema.class, Occupation.class.getSimpleName()),
    LEAD("Contact", LeadDbSchema.class, Lead.class.getSimpleName()),
    DEMO("Demo", DemoDbSchema.class, Demo.class.getSimpleName()),
    CALL("Call", CallDbSchema.class, Call.class.getSimpleName()),
    CALLBACK("CallBack", CallbackDbSchema.class, Callback.class.getSimpleName()),
    WEEK("Week", WeekDbSchema.class, Week.class.getSimpleName()),
    ZIP_CODE("ZipCode", ZipCodeDbSchema.class, ZipCode.class.getSimpleName()),
    SALES_LEVEL_COMMISSIONS("SalesLevelCommissions", SalesLevelCommissionsDbSchema.class, SalesLevelCommissions.class.getSimpleName()),

    PRODUCT("Product", ProductDbSchema.class, Product.class.getSimpleName()),
    PRODUCT_PRICING("ProductPricing", ProductPricingDbSchema.class, ProductPricing.class.getSimpleName()),
    DEMO_SOLD_ITEM("DemoSoldItem", DemoSoldItemDbSchema.class, DemoSoldItem.class.getSimpleName()),
    NOTIFICATION("Notification", NotificationDbSchema.class, Notification.class.getSimpleName()),
    TAG("Tag", TagDbSchema.class, Tag.class.getSimpleName()),
    BADGE("Badge", BadgeDbSchema.class, Badge.class.getSimpleName()),
    OFFICE_PDI_PROMOTION_ITEM("OfficePdiPromotionItem", OfficePdiPromotionItemDbSchema.class, OfficePdiPromotionItem.class.getSimpleName()),
    QUALIFY_LOCATIONS("QualifyLocations", QualifyLocationsDbSchema.class, QualifyLocations.class.getSimpleName()),
    OFFICE_WEEKLY_CPO_GOAL("OfficeWeeklyCPOGoal", OfficeWeeklyCPOGoalDbSchema.class, OfficeWeeklyCPOGoal.class.getSimpleName()),
    POSTAL_CODE("PostalCode", PostalCodeDbSchema.class, PostalCode.class.getSimpleName()),

    QUALIFY_AGES("QualifyAges", QualifyAgesDbSchema.class, QualifyAges.class.getSimpleName()),
    QUALIFY_INCOMES("QualifyIncomes", QualifyIncomesDbSchema.class, QualifyIncomes.class.getSimpleName()),
    MESSAGE("Message", MessageDbSchema.class, Message.class.getSimpleName()),
    PROFILE("Profile", ProfileDbSchema.class, Profile.class.getSimpleName()),
    NEWS_FEED("Newsfeed", NewsfeedDbSchema.class, Newsfeed.class.getSimpleName()),
    NEWS_FEED_ITEM_READ("NewsFeedItemRead", NewsFeedItemReadDbSchema.class, NewsFeedItemRead.class.getSimpleName()),
    HIGH_FIVE("HighFive", HighFiveDbSchema.class, HighFive.class.getSimpleName()),
    REP_WEEKLY_CPO_GOAL("RepWeeklyCpoGoal", RepWeeklyCPOGoalDbSchema.class, RepWeeklyCPOGoal.class.getSimpleName()),

    MANAGER_REP_WEEKLY_CPO_GOAL("ManagerRepWeeklyCpoGoal", ManagerRepWeeklyCPOGoalDbSchema.class, ManagerRepWeeklyCPOGoal.class.getSimpleName()),
    QPR("Qpr", QprDbSchema.class, Qpr.class.getSimpleName()),
    COLLATED_ACTIVITY_REPORT("CollatedActivityReport", CollatedActivityReportDbSchema.class, CollatedActivityReport.class.getSimpleName()),
    /**
     * REP_ACTIVITY_REPORT and OFFICE_ACTIVITY_REPORT reuse both the table and the schema of
     * COLLATED_ACTIVITY_REPORT and differ only in entity name. For example,
     * getTableByEntity("RepActivityReport") yields a constant whose getName() is
     * CollatedActivityReport.
     */
    REP_ACTIVITY_REPORT("CollatedActivityReport", CollatedActivityReportDbSchema.class, RepActivityReport.class.getSimpleName()),
    OFFICE_ACTIVITY_REPORT("CollatedActivityReport", CollatedActivityReportDbSchema.class, OfficeActivityReport.class.getSimpleName()),
    COLLATED_REP_LEADS_REPORT("CollatedRepLeadsReport", CollatedRepLeadsReportDbSchema.class, CollatedRepLeadsReport.class.getSimpleName()),
    REP_DAILY_DEMO_GOAL("RepDailyDemoGoal", RepDailyDemoGoalDbSchema.class, RepDailyDemoGoal.class.getSimpleName()),
    COLLATED_PDI_ACTIVITY_REPORT("CollatedPdiActivityReport", CollatedPdiActivityReportDbSchema.class, CollatedPdiActivityReport.class.getSimpleName()),

    MESSAGE_TEMPLATE("MessageTemplate", MessageTemplateDbSchema.class, MessageTemplate.class.getSimpleName()),
    CURRENT_WEEK("CurrentWeek", CurrentWeekDbSchema.class, CurrentWeek.class.getSimpleName()),
    PDI_PHONE_RECORD("PdiPhoneRecord", PdiPhoneRecordDbSchema.class, PdiPhoneRecord.class.getSimpleName()),
    PRIVACY_POLICY("PrivacyPolicy", PrivacyPolicyDbSchema.class, PrivacyPolicy.class.getSimpleName()),
    REP_STATE_CHANGES("RepStateChanged", RepStateChangedDbSchema.class, RepStateChanged.class.getSimpleName()),
    PERSONAL_RECRUITS_SUBMITTED("PersonalRecruitsSubmitted", PersonalRecruitsSubmittedDbSchema.class, PersonalRecruitsSubmitted.class.getSimpleName()),
    RECRUIT("Recruit", RecruitDbSchema.class, Recruit.class.getSimpleName()),

    RAW_CONTACT("RawContact", RawContactDbSchema.class, RawContact.class.getSimpleName()),
    RAW_EMAIL_ADDRESS("RawEmailAddress", RawEmailAddressDbSchema.class, RawEmailAddress.class.getSimpleName()),
    RAW_PHONE_NUMBER("RawPhoneNumber", RawPhoneNumberDbSchema.class, RawPhoneNumber.class.getSimpleName())
    ;


    private String name;
    /**
     * Raw Class reference to the schema interface; getSchema returns it untyped.
     */
    private Class schema;
    /**
     * Simple class name of the entity, or null for CONTACT and SYNC; this is the key
     * getTableByEntity compares against.
     */
    private String entityName;

    Table(String name, Class schema, String entityName) {
        this.name = name;
        this.schema = schema;
        this.entityName = entityName;
    }
    public String getName() {
        return name;
    }
    public Class getSchema() { return schema; }
    public String getEntityName() { return entityName; }

    /**
     * Returning the table name lets a constant be concatenated straight into SQL or URI strings:
     * "" + Table.TAG gives Tag.
     */
    @Override
    public String toString() {
        return getName();
    }

    /**
     * Scans values() in declaration order and returns the first constant whose entity name equals
     * the argument, or null when none does. Because equals is called on the argument, a null
     * entityName throws NullPointerException rather than matching CONTACT or SYNC. Example: "Lead"
     * matches LEAD, whose getName() is Contact.
     */
    public static Table getTableByEntity(String entityName) {
        Table foundTable = null;
        for (Table table : Table.values()) {
            if (entityName.equals(table.getEntityName())) {
                foundTable = table;
                break;
            }
        }
        return foundTable;
    }

}
