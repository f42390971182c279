/*
 * Describes a product by company and product numbers and by item and color descriptions, built
 * from one cursor row by column position. Cost, price and point value are optional extras, filled
 * only when the query supplied pricing columns; otherwise they stay null.
 */
package com.velmelix.db.entity;

import android.database.Cursor;

public class Product extends BaseEntity {

    private static final long serialVersionUID = -7502478491140213922L;

    private String            companyNumber;
    private String            productNumber;
    private String            itemDescription;
    private String            colorDescription;

    /**
     * These three pricing values are transient, so Java serialization drops them, and they are
     * null until fromCursor or a setter fills them.
     */
    @SkipFieldInContentValues
    private transient Integer cpo;

    @SkipFieldInContentValues
    private transient Float price;

    @SkipFieldInContentValues
    private transient Integer pointValue;

    public String getCompanyNumber() {
        return companyNumber;
    }

    public void setCompanyNumber(String companyNumber) {
        this.companyNumber = companyNumber;
    }

    public String getProductNumber() {
        return productNumber;
    }

    public void setProductNumber(String productNumber) {
        this.productNumber = productNumber;
    }

    public String getItemDescription() {
        return itemDescription;
    }

    public void setItemDescription(String itemDescription) {
        this.itemDescription = itemDescription;
    }

    public String getColorDescription() {
        return colorDescription;
    }

    public void setColorDescription(String colorDescription) {
        this.colorDescription = colorDescription;
    }

    public Integer getCpo() {
        return cpo;
    }

    public void setCpo(Integer cpo) {
        this.cpo = cpo;
    }

    public Float getPrice() {
        return price;
    }

    public void setPrice(Float price) {
        this.price = price;
    }

    public Integer getPointValue() {
        return pointValue;
    }

    public void setPointValue(Integer pointValue) {
        this.pointValue = pointValue;
    }

    /**
     * Reads the current row without moving the cursor and, unlike PrivacyPolicy.fromCursor, needs
     * a non-null cursor. The deleted flag sits at column 6, after the four descriptive columns 2
     * to 5, so pricing starts at column 7.
     */
    public static Product fromCursor(Cursor cursor) {
        Product product = new Product();
        product.set_id(cursor.getInt(0));
        product.setId(cursor.getString(1));
        product.setDeleted(cursor.getInt(6) == 1);

        product.setCompanyNumber(cursor.getString(2));
        product.setProductNumber(cursor.getString(3));
        product.setItemDescription(cursor.getString(4));
        product.setColorDescription(cursor.getString(5));

        // pricing columns are present only when the query joined them in
        if(cursor.getColumnCount() > 7) {
            // Reads columns 7, 8 and 9 into cpo, price and pointValue, in that order.
            product.setCpo(cursor.getInt(7));
            product.setPrice(cursor.getFloat(8));
            product.setPointValue(cursor.getInt(9));
        }

        return product;
    }

}
