/*
 * Describes the product table and a product-with-pricing view of it. CONTENT_URI addresses plain
 * product rows, read with PROJECTION and its index constants. FULL_PRODUCT_URI addresses the
 * pricing variant, read with PROJECTION_FULL, which adds three ProductPricingDbSchema columns.
 * Results sort by item description using the device locale.
 */
package com.velmelix.db;

import android.net.Uri;

public interface ProductDbSchema {
    static final Uri CONTENT_URI = VectorContentProvider.BASE_CONTENT_URI.
            buildUpon().appendPath("entity").appendPath(Table.PRODUCT.getName()).build();

    //product with pricing
    public static final int FULL_PRODUCT = 107;
    /**
     * The last path segment is the table name with 107 appended directly, with no separator, so it
     * differs from CONTENT_URI's segment.
     */
    static final Uri FULL_PRODUCT_URI = VectorContentProvider.BASE_CONTENT_URI.
            buildUpon().appendPath("entity").appendPath(Table.PRODUCT.getName()+FULL_PRODUCT).build();

    /**
     * COLLATE LOCALIZED is Android's SQLite collation that compares text by the current locale
     * rather than by byte value.
     */
    public static final String SORT_ORDER = Columns.ITEM_DESCRIPTION.getName() + " COLLATE LOCALIZED ASC";


    enum Columns{
        _ID("_id",DBType.PRIMARY), ID("id",DBType.TEXT), COMPANY_NUMBER("companyNumber",DBType.TEXT),
        PRODUCT_NUMBER("productNumber",DBType.TEXT),
        ITEM_DESCRIPTION("itemDescription",DBType.TEXT),
        COLOR_DESCRIPTION("colorDescription",DBType.TEXT),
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
        /**
         * Four consecutive tokens, 170 to 173, one each for query, insert, update and delete.
         */
        int TOKEN_QUERY = 170;
        int TOKEN_INSERT = 171;
        int TOKEN_UPDATE = 172;
        int TOKEN_DELETE = 173;

        //product projection
        String[] PROJECTION = {Table.PRODUCT.getName()+"."+Columns._ID.getName(),Columns.ID.getName(),
                Columns.COMPANY_NUMBER.getName(),Columns.PRODUCT_NUMBER.getName(),
                Columns.ITEM_DESCRIPTION.getName(),Columns.COLOR_DESCRIPTION.getName(),
                Columns.DELETED.getName()};

        /**
         * These indexes also fit the first seven entries of PROJECTION_FULL, which keeps the same
         * order; its pricing columns sit at 7 (cpo), 8 (price) and 9 (pointValue) and have no
         * index constants.
         */
        int _ID = 0;
        int ID = 1;
        int COMPANY_NUMBER = 2;
        int PRODUCT_NUMBER =3;
        int ITEM_DESCRIPTION =4;
        int COLOR_DESCRIPTION = 5;
        int DELETED = 6;

        //product with pricing projection
        String[] PROJECTION_FULL = {Table.PRODUCT.getName()+"."+Columns._ID.getName(),
                Table.PRODUCT.getName()+"."+Columns.ID.getName(),
                Table.PRODUCT.getName()+"."+Columns.COMPANY_NUMBER.getName(),
                Table.PRODUCT.getName()+"."+Columns.PRODUCT_NUMBER.getName(),
                Table.PRODUCT.getName()+"."+Columns.ITEM_DESCRIPTION.getName(),
                Table.PRODUCT.getName()+"."+Columns.COLOR_DESCRIPTION.getName(),
                Table.PRODUCT.getName()+"."+Columns.DELETED.getName(),
                Table.PRODUCT_PRICING.getName()+"."+ProductPricingDbSchema.Columns.CPO.getName(),
                Table.PRODUCT_PRICING.getName()+"."+ProductPricingDbSchema.Columns.PRICE.getName(),
                Table.PRODUCT_PRICING.getName()+"."+ProductPricingDbSchema.Columns.POINT_VALUE.getName()};

    }

    static final String CUSTOM_SQL = "";

}
