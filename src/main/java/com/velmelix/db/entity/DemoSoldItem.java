/*
 * Holds one sold item of a demo: the demo id, the product id, the quantity and a bonus flag.
 * fromCursor builds one from the cursor's current row, and toString prints those four fields.
 */
package com.velmelix.db.entity;

import android.database.Cursor;

public class DemoSoldItem extends BaseEntity
{

    private static final long serialVersionUID = -1779369941699148129L;

    private String demoId;
    private Boolean bonus;
    private String productId;
    private Integer quantity;

    public String getDemoId()
    {
        return this.demoId;
    }

    public void setDemoId(String demoId)
    {
        this.demoId = demoId;
    }

    public String getProductId()
    {
        return this.productId;
    }

    public void setProductId(String productId)
    {
        this.productId = productId;
    }

    public Boolean getBonus()
    {
        return this.bonus;
    }

    public void setBonus(Boolean bonus)
    {
        this.bonus = bonus;
    }

    public Integer getQuantity()
    {
        return this.quantity;
    }

    public void setQuantity(Integer quantity)
    {
        this.quantity = quantity;
    }

    /**
     * Reads by position: 1 id, 3 bonus, 4 demoId, 5 productId, 6 quantity. Column 0 is not read,
     * so _id stays unset, and column 2 is ignored. There is no count or null check, so the caller
     * must position the cursor on a row. Bonus is true only when column 3 equals 1.
     */
    public static DemoSoldItem fromCursor(final Cursor cursor)
    {
        DemoSoldItem item = new DemoSoldItem();

        item.setId(cursor.getString(1));
        item.setDemoId(cursor.getString(4));
        item.setProductId(cursor.getString(5));
        item.setQuantity(cursor.getInt(6));
        item.setBonus(cursor.getInt(3) == 1 ? true : false);

        return item;
    }

    /**
     * The id is not included, so two items of the same demo and product print identically.
     */
    @Override
    public String toString()
    {
        return "DemoSoldItem{" +
                "demoId='" + demoId + '\'' +
                ", bonus=" + bonus +
                ", productId='" + productId + '\'' +
                ", quantity=" + quantity +
                '}';
    }
}
