/*
 * Describes the QPR table: its content URIs, column names with SQL types, and two cursor
 * projections with matching index constants. Query reads only this table's columns. QueryBasePay
 * reads QPR rows together with the owning profile's profileId, name and last name, so its query
 * combines this table with the profile table. CUSTOM_SQL makes id unique.
 */
package com.velmelix.db;

import android.net.Uri;

public interface QprDbSchema {
    Uri CONTENT_URI = VectorContentProvider.BASE_CONTENT_URI.buildUpon().appendPath("entity").appendPath(Table.QPR.getName()).build();
    /**
     * The suffixes 355 and 356 are appended straight onto the table name. This gives last path
     * segments that differ from CONTENT_URI and from each other while sharing the entity prefix.
     */
    @SuppressWarnings("unused")
    int BASE_PAY = 355;
    Uri BASE_PAY_URI = VectorContentProvider.BASE_CONTENT_URI.buildUpon().appendPath("entity").appendPath(Table.QPR.getName() + BASE_PAY).build();
    @SuppressWarnings("unused")
    int BASE_PAY_DEMO = 356;
    Uri BASE_PAY_DEMO_URI = VectorContentProvider.BASE_CONTENT_URI.buildUpon().appendPath("entity").appendPath(Table.QPR.getName() + BASE_PAY_DEMO).build();

    /**
     * Index constants run from _ID at 0 to PAUSE at 16 in PROJECTION order; UPDATED_BY at 15 reads
     * the Columns.UPDATEDBY entry, whose enum name has no underscore.
     */
    interface Query {

        int _ID = 0;
        int ID = _ID + 1;
        int PROFILE_ID = ID + 1;
        int WEEK = PROFILE_ID + 1;
        int CAREER_C_P_O = WEEK + 1;
        int CPO = CAREER_C_P_O + 1;
        int COMMISSION = CPO + 1;
        int GUARANTED_BASE_PAY = COMMISSION + 1;
        int FINALIZED_AT = GUARANTED_BASE_PAY + 1;
        int APPROVED_BY_PROFILE_ID = FINALIZED_AT + 1;
        int BASE_PAY_OWED = APPROVED_BY_PROFILE_ID + 1;
        int APPROVED_AT = BASE_PAY_OWED + 1;
        int CALL_OFFICE = APPROVED_AT + 1;
        int SENT_TO_V_C_DATE = CALL_OFFICE + 1;
        int DELETED = SENT_TO_V_C_DATE + 1;
        int UPDATED_BY = DELETED + 1;
        int PAUSE = UPDATED_BY + 1;

        /**
         * Tokens 350 to 353, plus 354 in QueryBasePay, are distinct from one another and from the
         * profile schema's tokens.
         */
        public static final int TOKEN_QUERY = 350;
        public static final int TOKEN_INSERT = 351;
        public static final int TOKEN_UPDATE = 352;
        public static final int TOKEN_DELETE = 353;


        public static final String[] PROJECTION = {Table.QPR.getName() + "." + Columns._ID.getName(), Columns.ID.getName(), Columns.PROFILE_ID.getName(), Columns.WEEK.getName(), Columns.CAREER_C_P_O.getName(), Columns.CPO.getName(), Columns.COMMISSION.getName(), Columns.GUARANTED_BASE_PAY.getName(), Columns.FINALIZED_AT.getName(), Columns.APPROVED_BY_PROFILE_ID.getName(), Columns.BASE_PAY_OWED.getName(), Columns.APPROVED_AT.getName(), Columns.CALL_OFFICE.getName(), Columns.SENT_TO_V_C_DATE.getName(), Columns.DELETED.getName(), Columns.UPDATEDBY.getName(), Columns.PAUSE.getName()};

    }

    /**
     * Both tables carry a profileId column, so every entry in this projection is qualified by its
     * table. The QPR row's profileId is read at PROF_OWNER_ID (1) and the profile table's at
     * PROFILE_ID (9), with NAME and LAST_NAME at 10 and 11. COMMISION at 3 reads
     * Columns.COMMISSION despite the spelling.
     */
    interface QueryBasePay {
        int _ID = 0;
        int PROF_OWNER_ID = _ID + 1;
        int GUARANTED_BASE_PAY = PROF_OWNER_ID + 1;
        int COMMISION = GUARANTED_BASE_PAY + 1;
        int APPROVED_BY_ID = COMMISION + 1;
        int BASE_PAY_OWED = APPROVED_BY_ID + 1;
        int PAUSE = BASE_PAY_OWED + 1;
        int UPDATED_BY = PAUSE + 1;
        int CALL_OFFICE = UPDATED_BY + 1;
        int PROFILE_ID = CALL_OFFICE + 1;
        int NAME = PROFILE_ID + 1;
        int LAST_NAME = NAME + 1;

        public static final int TOKEN_QUERY = 354;

        public static final String[] PROJECTION = {Table.QPR.getName() + "." + Columns._ID.getName(), Table.QPR.getName() + "." + Columns.PROFILE_ID.getName(), Table.QPR.getName() + "." + Columns.GUARANTED_BASE_PAY.getName(), Table.QPR.getName() + "." + Columns.COMMISSION.getName(), Table.QPR.getName() + "." + Columns.APPROVED_BY_PROFILE_ID.getName(),
                Table.QPR.getName() + "." + Columns.BASE_PAY_OWED.getName(), Table.QPR.getName() + "." + Columns.PAUSE.getName(), Table.QPR.getName() + "." + Columns.UPDATEDBY.getName(),
                Table.QPR.getName() + "." + Columns.CALL_OFFICE.getName(), Table.PROFILE.getName() + "." + ProfileDbSchema.Columns.PROFILE_ID.getName(),
                Table.PROFILE.getName() + "." + ProfileDbSchema.Columns.NAME.getName(), Table.PROFILE.getName() + "." + ProfileDbSchema.Columns.LAST_NAME.getName()
        };

    }

    /**
     * As in the other schema files, toString() returns the SQL name, so a constant concatenates
     * into SQL as its column name.
     */
    enum Columns {
        _ID("_id", DBType.PRIMARY)
        , ID("id", DBType.TEXT)
        , PROFILE_ID("profileId", DBType.TEXT)
        , WEEK("week", DBType.TEXT)
        , CAREER_C_P_O("careerCPO", DBType.FLOAT)
        , CPO("cpo", DBType.FLOAT)
        , COMMISSION("commission", DBType.FLOAT)

        , GUARANTED_BASE_PAY("guarantedBasePay", DBType.FLOAT)
        , FINALIZED_AT("finalizedAt", DBType.TEXT)
        , APPROVED_BY_PROFILE_ID("approvedByProfileId", DBType.TEXT)
        , BASE_PAY_OWED("basePayOwed", DBType.FLOAT)
        , APPROVED_AT("approvedAt", DBType.TEXT)
        , CALL_OFFICE("callOffice", DBType.INT)

        , SENT_TO_V_C_DATE("sentToVCDate", DBType.TEXT)
        , DELETED("deleted", DBType.INT)
        , UPDATEDBY("updatedBy", DBType.TEXT)
        , PAUSE("pause", DBType.INT)
        ;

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

        public String toString() {
            return getName();
        }
    }

    /**
     * Unlike the profile table, uniqueness here is on id: with ON CONFLICT REPLACE, storing a row
     * with an existing id replaces the earlier row.
     */
    String CUSTOM_SQL = ", " + "UNIQUE (" + Columns.ID.getName() + ") ON CONFLICT REPLACE";
}
