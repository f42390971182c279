/*
 * Plain holder for one pricing record of a product: structure and price codes, cost, price, point
 * value, an effective date range and a product id, with no parsing or validation. Unlike Product
 * it has no cursor factory, and its fields are boxed, so each one is null until set.
 */
package com.velmelix.db.entity;

public class ProductPricing extends BaseEntity {

    private static final long serialVersionUID = -187852732586926556L;

    /**
     * Single-character codes are held as boxed Character, so an unset code is null rather than a
     * default character.
     */
    private Character         pricingStructure;
    private Character         priceCode;
    private Integer           cpo;
    private Float             price;
    private Integer           pointValue;
    /**
     * The dates are kept as raw strings. Nothing here orders or compares them, so start and end
     * are not checked against each other.
     */
    private String            effectiveEndDate;
    private String            effectiveStartDate;
    private String            productId;

    public Float getPrice() {
        return price;
    }

    public void setPrice(Float price) {
        this.price = price;
    }

    public String getEffectiveEndDate() {
        return effectiveEndDate;
    }

    public void setEffectiveEndDate(String effectiveEndDate) {
        this.effectiveEndDate = effectiveEndDate;
    }

    public String getEffectiveStartDate() {
        return effectiveStartDate;
    }

    public void setEffectiveStartDate(String effectiveStartDate) {
        this.effectiveStartDate = effectiveStartDate;
    }

    public Integer getPointValue() {
        return pointValue;
    }

    public void setPointValue(Integer pointValue) {
        this.pointValue = pointValue;
    }

    public Character getPricingStructure() {
        return pricingStructure;
    }

    public void setPricingStructure(Character pricingStructure) {
        this.pricingStructure = pricingStructure;
    }

    public Character getPriceCode() {
        return priceCode;
    }

    public void setPriceCode(Character priceCode) {
        this.priceCode = priceCode;
    }

    public Integer getCpo() {
        return cpo;
    }

    public void setCpo(Integer cpo) {
        this.cpo = cpo;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    @Override
    public String toString() {
        // Only productId is quoted; the date strings print unquoted, with the end date before the
        // start.
        return "ProductPricing{" + "pricingStructure=" + pricingStructure + ", priceCode="
                + priceCode + ", price=" + price + ", cpo=" + cpo + ", pointValue=" + pointValue
                + ", productId='" + productId + '\'' + ", effectiveEndDate=" + effectiveEndDate
                + ", effectiveStartDate=" + effectiveStartDate + '}';
    }
}
