/*
 * Describes the zip code table for the content provider in the same shape as the other schema
 * interfaces: a Columns enum of names and types, a projection with matching cursor indexes and a
 * query token, a uniqueness clause, the content URI and a sort order. The index constants 0 to 8
 * in Query must follow the entry order of PROJECTION.
 */
package com.velmelix.db;

import android.net.Uri;

public interface ZipCodeDbSchema
{


    interface Query
    {
        /**
         * The trailing comma after the last entry is legal in a Java array initializer and adds no
         * element, so the array has nine entries.
         */
        String[] PROJECTION =
                new String[]{Table.ZIP_CODE.getName() + "." + Columns._ID.getName(),
                        Columns.ID.getName(),
                        Columns.DAYLIGHT_SAVING.getName(),
                        Columns.DELETED.getName(),
                        Columns.ZIP_CODE.getName(),
                        Columns.CITY.getName(),
                        Columns.PROVINCE.getName(),
                        Columns.TIME_ZONE.getName(),
                        Columns.LAST_UPDATE.getName(),
                };

        int _ID = 0;
        int ID = 1;
        int DAYLIGHT_SAVING = 2;
        int DELETED = 3;
        int ZIP_CODE = 4;
        int CITY = 5;
        int PROVINCE = 6;
        int TIME_ZONE = 7;
        int LAST_UPDATE = 8;


        int TOKEN_QUERY = 150;
    }

    /**
     * Uniqueness is on id alone, so a second insert with the same id replaces the first row
     * instead of failing.
     */
    String CUSTOM_SQL = ", " + "UNIQUE" + " (" + Columns.ID.getName() + ") ON CONFLICT REPLACE";

    Uri CONTENT_URI = VectorContentProvider.BASE_CONTENT_URI.buildUpon()
            .appendPath("entity")
            .appendPath(Table.ZIP_CODE.getName())
            .build();


    /**
     * NOCASE makes comparison ignore ASCII case, and ordering is textual, so for example "10"
     * sorts before "9".
     */
    String SORT_ORDER_NOCASE = Columns.ZIP_CODE.getName() + " COLLATE NOCASE ASC";

    enum Columns
    {

        _ID("_id", DBType.PRIMARY),
        ID("id", DBType.TEXT),
        DAYLIGHT_SAVING("daylightSaving", DBType.INT),
        DELETED("deleted", DBType.INT),
        ZIP_CODE("zipCode", DBType.TEXT),
        CITY("city", DBType.TEXT),
        PROVINCE("province", DBType.TEXT),
        TIME_ZONE("timeZone", DBType.TEXT),
        LAST_UPDATE("lastUpdate", DBType.TEXT);

        private String columnName = "";
        private DBType type = DBType.TEXT;

        Columns(String _columnName, DBType _type)
        {
            this.columnName = _columnName;
            this.type = _type;
        }

        public String getName()
        {
            return this.columnName;
        }

        public DBType getType()
        {
            return this.type;
        }

        @Override
        public String toString()
        {
            return getName();
        }
    }
}
