package com.velmelix.model;

/**
 * One entry of the sliding menu: its id, label, icon and count of new items.
 */
public class SlidingMenuItem {

    private int itemId;
    private String name;
    private int imageResId;
    private int newItemsCount;

    public SlidingMenuItem(int itemId, String name, int imageResId) {
        this.itemId = itemId;
        this.name = name;
        this.imageResId = imageResId;
    }

    public int getItemId() {
        return itemId;
    }

    public String getName() {
        return name;
    }

    public int getImageResId() {
        return imageResId;
    }

    public int getNewItemsCount() {
        return newItemsCount;
    }

    public void setNewItemsCount(int newItemsCount) {
        this.newItemsCount = newItemsCount;
    }
}
