/*
 * Describes the product pricing table as constants: content URI, columns with DBTypes, a
 * projection with its cursor indexes, four operation tokens and a sort order. Each row links to a
 * product through productId and carries a price, cpo, point value, price code and effective start
 * and end dates. ProductDbSchema reads cpo, price and pointValue from this table in its joined
 * projection.
 */
package com.velmelix.db;

import android.net.Uri;

public interface ProductPricingDbSchema {
    static final Uri CONTENT_URI = VectorContentProvider.BASE_CONTENT_URI.
            buildUpon().appendPath("entity").appendPath(Table.PRODUCT_PRICING.getName()).build();

    /**
     * The dates are TEXT columns, so this orders them as strings under the locale collation, not
     * as date values.
     */
    public static final String SORT_ORDER = Columns.EFFECTIVE_START_DATE.getName() + " COLLATE LOCALIZED ASC";

    enum Columns{
        _ID("_id",DBType.PRIMARY), ID("id",DBType.TEXT), PRODUCT_ID("productId",DBType.TEXT),
        /**
         * PRICE is the only FLOAT column; cpo and pointValue are INT.
         */
        PRICE("price",DBType.FLOAT),
        CPO("cpo",DBType.INT),
        POINT_VALUE("pointValue",DBType.INT),
        PRICE_CODE("priceCode",DBType.TEXT),
        EFFECTIVE_START_DATE("effectiveStartDate",DBType.TEXT),
        EFFECTIVE_END_DATE("effectiveEndDate",DBType.TEXT),
        PRICING_STRUCTURE("pricingStructure",DBType.TEXT),
        DELETED("deleted",DBType.INT);

        private String columnName;
        private DBType type;

        Columns(String columnName,DBType type){
            this.columnName = columnName;
            this.type = type;
        }
        public String getName(){
            return columnName;
        }
        public DBType getType(){return type;}

        @Override
        public String toString(){
            return getName();
        }
    }

    static interface Query{
        int TOKEN_QUERY = 180;
        int TOKEN_INSERT = 181;
        int TOKEN_UPDATE = 182;
        int TOKEN_DELETE = 183;

        String[] PROJECTION = {Table.PRODUCT_PRICING.getName()+"."+Columns._ID.getName(),Columns.ID.getName(),
                Columns.PRODUCT_ID.getName(),Columns.PRICE.getName(),
                Columns.CPO.getName(),
                Columns.POINT_VALUE.getName(),
                Columns.PRICE_CODE.getName(),Columns.EFFECTIVE_START_DATE.getName(),
                Columns.EFFECTIVE_END_DATE.getName(),Columns.PRICING_STRUCTURE.getName(),
                Columns.DELETED.getName()};

        int _ID = 0;
        int ID = 1;
        int PRODUCT_ID = 2;
        /**
         * These indexes apply only to PROJECTION; in ProductDbSchema's PROJECTION_FULL the same
         * price column sits at index 8.
         */
        int PRICE =3;
        int CPO =4;
        int POINT_VALUE = 5;
        int PRICE_CODE = 6;
        int EFFECTIVE_START_DATE = 7;
        int EFFECTIVE_END_DATE = 8;
        int PRICING_STRUCTURE =9;
        int DELETED = 10;
    }

    static final String CUSTOM_SQL = "";
}
