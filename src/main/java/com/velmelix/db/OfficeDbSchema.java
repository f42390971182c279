/*
 * Defines the office table: thirty columns with their SQL types, the content URI, a unique-id
 * constraint, and a projection that covers every column with a matching cursor index. Columns, the
 * Query index constants and PROJECTION list the columns in the same order, and each PROJECTION
 * entry is built from its Columns constant. Adding a column therefore means adding it to the enum,
 * adding an index constant, and adding it to the array at that index.
 */
package com.velmelix.db;

import android.net.Uri;

/**
 * Class that hold column information about office table in the database
 */

public interface OfficeDbSchema {
    /**
     * Starts with a comma so it can follow the column definitions. An office saved again with the
     * same id replaces the existing row.
     */
    String CUSTOM_SQL = ",UNIQUE (" + Columns.ID.getName() + ") ON CONFLICT REPLACE ";

    Uri CONTENT_URI = VectorContentProvider.BASE_CONTENT_URI.buildUpon().appendPath("entity")
            .appendPath(Table.OFFICE.getName()).build();

    /**
     * VERSION, TYPE, DELETED and the four CPO columns are INT. Every other column apart from _ID
     * is TEXT, including the daylight-savings column.
     */
    enum Columns {
        _ID("_id", DBType.PRIMARY), ID("id", DBType.TEXT),
        VERSION("version", DBType.INT), COMPANY_NUMBER("companyNumber", DBType.TEXT),
        COMPETITIVE_DISTRICT_NAME("competitiveDistrictName", DBType.TEXT),
        COMPETITIVE_DISTRICT_NUMBER("competitiveDistrictNumber", DBType.TEXT),
        COMPETITIVE_DIVISION_NAME("competitiveDivisionName", DBType.TEXT),
        COMPETITIVE_DIVISION_NUMBER("competitiveDivisionNumber", DBType.TEXT),
        COMPETITIVE_OFFICE_NAME("competitiveOfficeName", DBType.TEXT),
        COMPETITIVE_OFFICE_NUMBER("competitiveOfficeNumber", DBType.TEXT),
        COMPETITIVE_REGION_NAME("competitiveRegionName", DBType.TEXT),
        COMPETITIVE_REGION_NUMBER("competitiveRegionNumber", DBType.TEXT),
        MANAGER_NAME("managerName", DBType.TEXT), MANAGER_NUMBER("managerNumber", DBType.TEXT),
        /**
         * The constant is spelled DAY_LIGHT while the SQL name is observesDaylightSavings, and
         * TIMEZONE maps to timeZone. Always take SQL names from getName() rather than from
         * constant names.
         */
        NAME("name", DBType.TEXT), OBSERVES_DAY_LIGHT_SAVINGS("observesDaylightSavings", DBType.TEXT),
        OFFICE_NUMBER("officeNumber", DBType.TEXT), PHONE_NUMBER("phoneNumber", DBType.TEXT),
        TIMEZONE("timeZone", DBType.TEXT), TYPE("type", DBType.INT),
        CPO_CAMPAIGN("cpoCampaign", DBType.INT), CPO_MONTH("cpoMonth", DBType.INT),
        CPO_WEEK("cpoWeek", DBType.INT), CPO_YTD("cpoYTD", DBType.INT),
        DELETED("deleted", DBType.INT),
        CITY("city", DBType.TEXT), STATE("state", DBType.TEXT),
        STREET_ADDRESS("streetAddress", DBType.TEXT), ZIP("zip", DBType.TEXT),
        COMMISSION_PROGRAM("commissionProgram", DBType.TEXT);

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

    /**
     * Index constants 0 to 29 match PROJECTION one to one. Cursor getters given these values read
     * the column at that position.
     */
    interface Query {
        // Global unique values for the live query
        int TOKEN_QUERY = 80;

        int _ID = 0;
        int ID = 1;
        int VERSION = 2;

        int COMPANY_NUMBER = 3;
        int COMPETITIVE_DISTRICT_NAME = 4;
        int COMPETITIVE_DISTRICT_NUMBER = 5;
        int COMPETITIVE_DIVISION_NAME = 6;
        int COMPETITIVE_DIVISION_NUMBER = 7;
        int COMPETITIVE_OFFICE_NAME = 8;
        int COMPETITIVE_OFFICE_NUMBER = 9;
        int COMPETITIVE_REGION_NAME = 10;
        int COMPETITIVE_REGION_NUMBER = 11;
        int MANAGER_NAME = 12;
        int MANAGER_NUMBER = 13;
        int NAME = 14;
        int OBSERVES_DAY_LIGHT_SAVINGS = 15;
        int OFFICE_NUMBER = 16;
        int PHONE_NUMBER = 17;
        int TIMEZONE = 18;
        int TYPE = 19;
        int CPO_CAMPAIGN = 20;
        int CPO_MONTH = 21;
        int CPO_WEEK = 22;
        int CPO_YTD = 23;
        int DELETED = 24;
        int CITY = 25;
        int STATE = 26;
        int STREET_ADDRESS = 27;
        int ZIP = 28;
        int COMMISSION_PROGRAM = 29;

        /**
         * Only _ID is prefixed with the table name; the other names are bare, so they resolve only
         * while no other table in the query has a column of the same name.
         */
        String[] PROJECTION = {
                Table.OFFICE.getName() + "." + Columns._ID.getName(), // 0
                Columns.ID.getName(), // 1
                Columns.VERSION.getName(), //2
                Columns.COMPANY_NUMBER.getName(), // 3
                Columns.COMPETITIVE_DISTRICT_NAME.getName(), // 4
                Columns.COMPETITIVE_DISTRICT_NUMBER.getName(), // 5
                Columns.COMPETITIVE_DIVISION_NAME.getName(), // 6
                Columns.COMPETITIVE_DIVISION_NUMBER.getName(), // 7
                Columns.COMPETITIVE_OFFICE_NAME.getName(), // 8
                Columns.COMPETITIVE_OFFICE_NUMBER.getName(), // 9
                Columns.COMPETITIVE_REGION_NAME.getName(), // 10
                Columns.COMPETITIVE_REGION_NUMBER.getName(), // 11
                Columns.MANAGER_NAME.getName(), // 12
                Columns.MANAGER_NUMBER.getName(), // 13
                Columns.NAME.getName(), // 14
                Columns.OBSERVES_DAY_LIGHT_SAVINGS.getName(), // 15
                Columns.OFFICE_NUMBER.getName(), // 16
                Columns.PHONE_NUMBER.getName(), // 17
                Columns.TIMEZONE.getName(), // 18
                Columns.TYPE.getName(), // 19
                Columns.CPO_CAMPAIGN.getName(), // 20
                Columns.CPO_MONTH.getName(), // 21
                Columns.CPO_WEEK.getName(), // 22
                Columns.CPO_YTD.getName(), // 23
                Columns.DELETED.getName(), // 24
                Columns.CITY.getName(), // 25
                Columns.STATE.getName(), // 26
                Columns.STREET_ADDRESS.getName(), // 27
                Columns.ZIP.getName(), // 28
                Columns.COMMISSION_PROGRAM.getName() // 29
        };
    }
}
