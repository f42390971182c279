package com.velmelix.model;

import com.velmelix.db.entity.DemoSoldItem;
import com.velmelix.db.entity.Product;

/**
 * One row of the CPO calculator: a sold item together with the product it refers to.
 */
public class CpoItem {

    private Product product;
    private DemoSoldItem soldItem;

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    public DemoSoldItem getSoldItem() {
        return soldItem;
    }

    public void setSoldItem(DemoSoldItem soldItem) {
        this.soldItem = soldItem;
    }
}
