/*
 * Describes the profile table for SQLite access through a content provider: its content URIs, the
 * column names and SQL types kept in Columns, and cursor projections paired with integer index
 * constants. A caller passes a PROJECTION array to a query, then reads each result column at the
 * position given by the matching constant in the same nested interface, so the array and the
 * constants must stay in step. CUSTOM_SQL adds a uniqueness rule on profileId, and
 * SORT_ORDER_NOCASE supplies an ORDER BY expression for listing profiles by full name.
 */
package com.velmelix.db;

import android.net.Uri;

public interface ProfileDbSchema {

    /**
     * Built from BASE_CONTENT_URI plus the segments "entity" and the profile table name, the same
     * pattern each schema file here uses for its table URI.
     */
    Uri CONTENT_URI = VectorContentProvider.BASE_CONTENT_URI.buildUpon().appendPath("entity").appendPath(Table.PROFILE.getName()).build();
    /**
     * Numeric suffix for the second URI below: it is concatenated onto the table name to form a
     * single path segment, so that URI differs from CONTENT_URI only in its last segment.
     */
    @SuppressWarnings("unused")
    int SHORT_PROFILE_LIST_WITH_TAG = 119;
    /**
     * The table name and 119 go through one appendPath call, so the last segment is the table name
     * followed directly by the digits 119, not two separate segments.
     */
    Uri CONTENT_URI_SHORT_PROFILE_LIST_WITH_TAG = VectorContentProvider.BASE_CONTENT_URI.buildUpon().appendPath("entity").appendPath(Table.PROFILE.getName() + SHORT_PROFILE_LIST_WITH_TAG).build();


    /**
     * Each index constant equals its position in PROJECTION: _ID is 0 and each later constant is
     * the previous one plus one, so DID_IMPORT_GMAIL_CONTACTS is 55 and PROJECTION holds 56
     * entries. A new column must go into PROJECTION and into this chain at the same spot, or every
     * later index reads the wrong column.
     */
    interface Query {
        /**
         * The token values shown here and in TraineeRepsWithReportsQuery (300, 302, 303, 305) are
         * all distinct, so one int identifies one operation.
         */
        public static final int TOKEN_QUERY = 300;
        public static final int TOKEN_UPDATE = 302;
        public static final int TOKEN_QUERY_QPR = 305;
        int _ID = 0;
        int ID = _ID + 1;
        int ACTIVE = ID + 1;
        int BASE_PAY_AMOUNT = ACTIVE + 1;
        int BASE_PAY_ENABLED = BASE_PAY_AMOUNT + 1;
        int BIRTH_DATE = BASE_PAY_ENABLED + 1;
        int CITY = BIRTH_DATE + 1;
        int COLLEGE_NAME = CITY + 1;
        int COMPANY_NUMBER = COLLEGE_NAME + 1;
        int CONTRACT_DATE = COMPANY_NUMBER + 1;
        int CPO_AVERAGE = CONTRACT_DATE + 1;
        int CPO_CAMPAIGN = CPO_AVERAGE + 1;
        int CPO_CAREER = CPO_CAMPAIGN + 1;
        int CPO_FAST_START = CPO_CAREER + 1;
        int CPO_MONTH = CPO_FAST_START + 1;
        int CPO_WEEK = CPO_MONTH + 1;
        int CPO_Y_T_D = CPO_WEEK + 1;
        int DIVISION_NUMBER = CPO_Y_T_D + 1;
        int FIRST_LOGIN = DIVISION_NUMBER + 1;
        int FORGET_MISSING_SAMPLE_KIT = FIRST_LOGIN + 1;
        int LAST_NAME = FORGET_MISSING_SAMPLE_KIT + 1;
        int LAST_ORDER_DATE = LAST_NAME + 1;
        int NAME = LAST_ORDER_DATE + 1;
        int NEEDS_V_C_AUTH = NAME + 1;
        int OFFICE_ID = NEEDS_V_C_AUTH + 1;
        int PASSWORD_HASH = OFFICE_ID + 1;
        int PASSWORD_SALT = PASSWORD_HASH + 1;
        int PHOTO_S3_BUCKET = PASSWORD_SALT + 1;
        int PHOTO_S3_PATH = PHOTO_S3_BUCKET + 1;
        int PHOTO_S3_URI = PHOTO_S3_PATH + 1;
        int PHOTO_S3_URI_EXPIRES = PHOTO_S3_URI + 1;
        int PROFILE_ID = PHOTO_S3_URI_EXPIRES + 1;
        int PROVINCE = PROFILE_ID + 1;
        int RECRUIT_I_D = PROVINCE + 1;
        int REP_NUMBER = RECRUIT_I_D + 1;
        int ROLE = REP_NUMBER + 1;
        int SALES_LEVEL_COMMISSIONS_CODE = ROLE + 1;
        int SAMPLE_TEXT = SALES_LEVEL_COMMISSIONS_CODE + 1;
        int STREET_ADDRESS = SAMPLE_TEXT + 1;
        int STREET_ADDRESS2 = STREET_ADDRESS + 1;
        int TRAINEE = STREET_ADDRESS2 + 1;
        int TRAINING_LAUNCHED = TRAINEE + 1;
        int TRAINING_SHOW_DAY1 = TRAINING_LAUNCHED + 1;
        int TRAINING_SHOW_DAY2 = TRAINING_SHOW_DAY1 + 1;
        int TRAINING_SHOW_DAY3 = TRAINING_SHOW_DAY2 + 1;
        int VC_ACTIVE = TRAINING_SHOW_DAY3 + 1;
        int ZIP_CODE = VC_ACTIVE + 1;
        int DELETED = ZIP_CODE + 1;
        int TRIED_TO_CHECK_IN = DELETED + 1;
        int IMPORTED_CONTACTS = TRIED_TO_CHECK_IN + 1;
        int LOGIN_BLOCKED = IMPORTED_CONTACTS + 1;
        int COMMISSION_PROGRAM = LOGIN_BLOCKED + 1;
        int NO_CHECK_IN_TWO_PLUS_DAYS = COMMISSION_PROGRAM + 1;
        int IS_WAITING_CPO_PROCESSING = NO_CHECK_IN_TWO_PLUS_DAYS + 1;
        int DID_IMPORT_PHONE_CONTACTS = IS_WAITING_CPO_PROCESSING + 1;
        int DID_IMPORT_GMAIL_CONTACTS = DID_IMPORT_PHONE_CONTACTS + 1;

        /**
         * Only _id is prefixed with the table name, which keeps it unambiguous if the query joins
         * another table that also has an _id column; the other entries are bare names from
         * Columns.getName().
         */
        public static final String[] PROJECTION = {Table.PROFILE.getName() + "." + Columns._ID.getName(), Columns.ID.getName(), Columns.ACTIVE.getName(), Columns.BASE_PAY_AMOUNT.getName(), Columns.BASE_PAY_ENABLED.getName(), Columns.BIRTH_DATE.getName(), Columns.CITY.getName(), Columns.COLLEGE_NAME.getName(), Columns.COMPANY_NUMBER.getName(), Columns.CONTRACT_DATE.getName(), Columns.CPO_AVERAGE.getName(), Columns.CPO_CAMPAIGN.getName(), Columns.CPO_CAREER.getName(), Columns.CPO_FAST_START.getName(), Columns.CPO_MONTH.getName(), Columns.CPO_WEEK.getName(), Columns.CPO_Y_T_D.getName(), Columns.DIVISION_NUMBER.getName(), Columns.FIRST_LOGIN.getName(), Columns.FORGET_MISSING_SAMPLE_KIT.getName(), Columns.LAST_NAME.getName(), Columns.LAST_ORDER_DATE.getName(), Columns.NAME.getName(), Columns.NEEDS_V_C_AUTH.getName(), Columns.OFFICE_ID.getName(), Columns.PASSWORD_HASH.getName(), Columns.PASSWORD_SALT.getName(), Columns.PHOTO_S3_BUCKET.getName(), Columns.PHOTO_S3_PATH.getName(), Columns.PHOTO_S3_URI.getName(), Columns.PHOTO_S3_URI_EXPIRES.getName(), Columns.PROFILE_ID.getName(), Columns.PROVINCE.getName(), Columns.RECRUIT_I_D.getName(), Columns.REP_NUMBER.getName(), Columns.ROLE.getName(), Columns.SALES_LEVEL_COMMISSIONS_CODE.getName(), Columns.SAMPLE_TEXT.getName(), Columns.STREET_ADDRESS.getName(), Columns.STREET_ADDRESS2.getName(), Columns.TRAINEE.getName(), Columns.TRAINING_LAUNCHED.getName(), Columns.TRAINING_SHOW_DAY1.getName(), Columns.TRAINING_SHOW_DAY2.getName(), Columns.TRAINING_SHOW_DAY3.getName(), Columns.VC_ACTIVE.getName(), Columns.ZIP_CODE.getName(), Columns.DELETED.getName(), Columns.TRIED_TO_CHECK_IN.getName(), Columns.IMPORTED_CONTACTS.getName(), Columns.LOGIN_BLOCKED.getName(), Columns.COMMISSION_PROGRAM.getName(), Columns.NO_CHECK_IN_TWO_PLUS_DAYS.getName(), Columns.IS_WAITING_CPO_PROCESSING.getName(), Columns.DID_IMPORT_PHONE_CONTACTS.getName(), Columns.DID_IMPORT_GMAIL_CONTACTS.getName()};
    }


    /**
     * Indexes 0 to 6 match the seven PROJECTION entries in order; PHONE_NUMBER at 5 is the only
     * column not taken from the profile table.
     */
    interface TraineeRepsWithReportsQuery {
        public static final int TOKEN_QUERY = 303;
        int PROFILE_ID = 0;
        int NAME = PROFILE_ID + 1;
        int LAST_NAME = NAME + 1;
        int PHOTO_S3_URI = LAST_NAME + 1;
        int TRIED_TO_CHECK_IN = PHOTO_S3_URI + 1;
        int PHONE_NUMBER = TRIED_TO_CHECK_IN + 1;
        int NO_CHECK_IN_TWO_PLUS_DAYS = PHONE_NUMBER + 1;

        /**
         * The + concatenation calls Columns.toString(), which inserts the plain column name. The
         * phone number column is qualified with the phone number table, so any SQL using this
         * projection must include that table in its FROM or JOIN.
         */
        public static final String[] PROJECTION = {
                Table.PROFILE + "." + Columns.PROFILE_ID
                , Table.PROFILE + "." + Columns.NAME
                , Table.PROFILE + "." + Columns.LAST_NAME
                , Table.PROFILE + "." + Columns.PHOTO_S3_URI
                , Table.PROFILE + "." + Columns.TRIED_TO_CHECK_IN
                , Table.PHONE_NUMBER + "." + PhoneNumberDbSchema.Columns.PHONE_NUMBER
                , Table.PROFILE + "." + Columns.NO_CHECK_IN_TWO_PLUS_DAYS
        };
    }

    /**
     * getName() and toString() both return the SQL name, so a constant can be concatenated
     * straight into SQL text, as in the trainee projection and the sort order.
     */
    enum Columns {
        _ID("_id", DBType.PRIMARY),
        ID("id", DBType.TEXT),
        ACTIVE("active", DBType.INT),
        BASE_PAY_AMOUNT("basePayAmount", DBType.INT),
        BASE_PAY_ENABLED("basePayEnabled", DBType.INT),
        BIRTH_DATE("birthDate", DBType.TEXT),
        CITY("city", DBType.TEXT),
        COLLEGE_NAME("collegeName", DBType.TEXT),

        COMPANY_NUMBER("companyNumber", DBType.TEXT),
        CONTRACT_DATE("contractDate", DBType.TEXT),
        CPO_AVERAGE("cpoAverage", DBType.INT),
        CPO_CAMPAIGN("cpoCampaign", DBType.INT),

        CPO_CAREER("cpoCareer", DBType.INT),
        CPO_FAST_START("cpoFastStart", DBType.INT),
        CPO_MONTH("cpoMonth", DBType.INT),
        CPO_WEEK("cpoWeek", DBType.INT),

        CPO_Y_T_D("cpoYTD", DBType.INT),
        DIVISION_NUMBER("divisionNumber", DBType.TEXT),
        FIRST_LOGIN("firstLogin", DBType.INT),
        FORGET_MISSING_SAMPLE_KIT("forgetMissingSampleKit", DBType.INT),

        LAST_NAME("lastName", DBType.TEXT),
        LAST_ORDER_DATE("lastOrderDate", DBType.TEXT),
        NAME("name", DBType.TEXT),
        NEEDS_V_C_AUTH("needsVCAuth", DBType.INT),

        OFFICE_ID("officeId", DBType.TEXT),
        PASSWORD_HASH("passwordHash", DBType.TEXT),
        PASSWORD_SALT("passwordSalt", DBType.TEXT),
        PHOTO_S3_BUCKET("photoS3Bucket", DBType.TEXT),

        PHOTO_S3_PATH("photoS3Path", DBType.TEXT),
        PHOTO_S3_URI("photoS3Uri", DBType.TEXT),
        PHOTO_S3_URI_EXPIRES("photoS3UriExpires", DBType.TEXT),
        PROFILE_ID("profileId", DBType.TEXT),

        PROVINCE("province", DBType.TEXT),
        RECRUIT_I_D("recruitID", DBType.TEXT),
        REP_NUMBER("repNumber", DBType.TEXT),
        ROLE("role", DBType.TEXT_DEFAULT_EMPTY),

        SALES_LEVEL_COMMISSIONS_CODE("salesLevelCommissionsCode", DBType.TEXT),
        SAMPLE_TEXT("sampleText", DBType.TEXT),
        STREET_ADDRESS("streetAddress", DBType.TEXT),
        STREET_ADDRESS2("streetAddress2", DBType.TEXT),

        TRAINEE("trainee", DBType.INT),
        TRAINING_LAUNCHED("trainingLaunched", DBType.INT),
        TRAINING_SHOW_DAY1("trainingShowDay1", DBType.INT),
        TRAINING_SHOW_DAY2("trainingShowDay2", DBType.INT),

        TRAINING_SHOW_DAY3("trainingShowDay3", DBType.INT),
        VC_ACTIVE("vcActive", DBType.TEXT),
        ZIP_CODE("zipCode", DBType.TEXT),
        DELETED("deleted", DBType.INT),
        TRIED_TO_CHECK_IN("triedToCheckIn", DBType.INT),
        IMPORTED_CONTACTS("importedContacts", DBType.INT),
        LOGIN_BLOCKED("loginBlocked", DBType.INT),
        COMMISSION_PROGRAM("commissionProgram", DBType.TEXT),
        /**
         * The Java name spells out TWO while the stored name uses the digit, noCheckIn2PlusDays;
         * SQL and cursors see only the stored string.
         */
        NO_CHECK_IN_TWO_PLUS_DAYS("noCheckIn2PlusDays", DBType.INT),
        IS_WAITING_CPO_PROCESSING("isWaitingCpoProcessing", DBType.INT),
        DID_IMPORT_PHONE_CONTACTS("didImportPhoneContacts", DBType.INT),
        DID_IMPORT_GMAIL_CONTACTS("didImportGmailContacts", DBType.INT),
        ;

        /**
         * Both fields are set once by the constructor and not reassigned in the shown code.
         */
        private String columnName;
        private DBType type;

        Columns(String columnName, DBType type) {
            this.columnName = columnName;
            this.type = type;
        }

        public String getName() {
            return columnName;
        }

        public DBType getType() {
            return type;
        }

        /**
         * Returns the SQL name rather than the enum constant name, so LAST_NAME yields lastName,
         * which is what lets + concatenation produce a column reference.
         */
        public String toString() {
            return getName();
        }
    }

    /**
     * Begins with a comma so it can follow the column definitions. Under SQLite's ON CONFLICT
     * REPLACE, inserting a row whose profileId already exists removes the old row and keeps the
     * new one, so each profileId matches at most one row.
     */
    String CUSTOM_SQL = ", " + "UNIQUE (" + Columns.PROFILE_ID.getName() + ") ON CONFLICT REPLACE";
    /**
     * The sort key is first name, a space, then last name, trimmed and compared case-insensitively
     * for ASCII letters. A NULL name fails "<> ''" and becomes ''. For example, a NULL name with
     * last name "Lee" gives " Lee", which TRIM turns into "Lee"; "ann lee" and "Ann Lee" sort
     * together. A NULL last name becomes '', so the key is the trimmed first name.
     */
    String SORT_ORDER_NOCASE = "TRIM((CASE WHEN " + Table.PROFILE + "." + Columns.NAME + " <> '' THEN " + Table.PROFILE + "." + Columns.NAME + " ELSE '' END) || ' ' || IFNULL(" + Table.PROFILE + "." + Columns.LAST_NAME + ", '')) COLLATE NOCASE ASC";

}
