/*
 * Describes the sales level commission table. Each row holds a commission, a country, a minimum
 * and maximum CPO, title fields and the code of the next sales level. The file also holds the
 * provider URI and a Query block with two query tokens, the PROJECTION and cursor indexes.
 * CUSTOM_SQL makes the text id unique with replace-on-conflict, so reloading a level with the same
 * id overwrites it. Index constants must track PROJECTION order.
 */
package com.velmelix.db;

import android.net.Uri;

public interface SalesLevelCommissionsDbSchema {
    /**
     * Written as a table constraint after the column list; a repeated id replaces the stored row
     * instead of raising a constraint error.
     */
    String CUSTOM_SQL = ", UNIQUE (" + Columns.ID.getName()+ ") ON CONFLICT REPLACE";

   public enum Columns {
        _ID("_id", DBType.PRIMARY),
        ID("id", DBType.TEXT),
        COMMISSION("commission", DBType.INT),
        DELETED("deleted", DBType.INT),
        COUNTRY("country", DBType.TEXT),
        /**
         * minimumCPO and maximumCPO are both INT columns, so a level's CPO range is stored as two
         * integer bounds.
         */
        MINIMUM_CPO("minimumCPO", DBType.INT),
        MAXIMUM_CPO("maximumCPO", DBType.INT),
        FIELD_TITLE("fieldTitle", DBType.TEXT),
        TITLE_CODE("titleCode", DBType.TEXT),
        TITLE_DESCRIPTION("titleDescription", DBType.TEXT),
        /**
         * The stored column is "nextSalesLevelCode", shorter than the constant name, so SQL must
         * use getName rather than the constant's spelling.
         */
        NEXT_SALES_LEVEL_COMMISSION_CODE("nextSalesLevelCode", DBType.TEXT),
        COMMISSION_PROGRAM("commissionProgram", DBType.TEXT);


        /**
         * The SQL name that getName and toString return.
         */
        private String columnName;
        private DBType type;

        private Columns(String name, DBType type) {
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


    public static final Uri CONTENT_URI = VectorContentProvider.BASE_CONTENT_URI.buildUpon()
            .appendPath("entity")
            .appendPath(Table.SALES_LEVEL_COMMISSIONS.getName())
            .build();

    public interface Query {
        static final int TOKEN_QUERY = 160;
        /**
         * A second query token lets a callback tell a next-sales-level lookup apart from the
         * ordinary query when both share a handler.
         */
        static final int TOKEN_QUERY_NEXT_SL = 161;
        static final int _ID = 0;
        static final int ID = 1;
        static final int COMMISSION = 2;
        static final int DELETED = 3;
        static final int COUNTRY = 4;
        static final int MINIMUM_CPO = 5;
        static final int MAXIMUM_CPO = 6;
        static final int FIELD_TITLE = 7;
        static final int TITLE_CODE = 8;
        static final int TITLE_DESCRIPTION = 9;
        /**
         * Index 10 reads "nextSalesLevelCode", the eleventh PROJECTION entry.
         */
        static final int NEXT_SALES_LEVEL_COMMISSION_CODE = 10;
        static final int COMMISSION_PROGRAM = 11;


        /**
         * Twelve entries read back through the index constants above; _id is qualified so joins
         * stay unambiguous.
         */
        static final String[] PROJECTION = {
                Table.SALES_LEVEL_COMMISSIONS.getName() + "." + Columns._ID.getName(),
                Columns.ID.getName(),
                Columns.COMMISSION.getName(),
                Columns.DELETED.getName(),
                Columns.COUNTRY.getName(),
                Columns.MINIMUM_CPO.getName(),
                Columns.MAXIMUM_CPO.getName(),
                Columns.FIELD_TITLE.getName(),
                Columns.TITLE_CODE.getName(),
                Columns.TITLE_DESCRIPTION.getName(),
                Columns.NEXT_SALES_LEVEL_COMMISSION_CODE.getName(),
                Columns.COMMISSION_PROGRAM.getName()
        };

    }




}
