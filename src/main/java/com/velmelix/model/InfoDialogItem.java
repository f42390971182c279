package com.velmelix.model;

/**
 * One row of DefaultInfoDialog: a string resource, optionally with an image. textGravity -1 keeps
 * the row's own gravity.
 */
public class InfoDialogItem {

    public int textGravity = -1;
    private int imageResId;
    private int textResId;
    private int textResId1;

    public InfoDialogItem() {
    }

    public InfoDialogItem(int textResId) {
        this.textResId = textResId;
    }

    public InfoDialogItem(int imageResId, int textResId) {
        this.imageResId = imageResId;
        this.textResId = textResId;
    }

    public int getImageResId() {
        return imageResId;
    }

    public int getTextResId() {
        return textResId;
    }

    public void setTextResId(int textResId) {
        this.textResId = textResId;
    }

    public int getTextResId1() {
        return textResId1;
    }

    public void setGravity(int gravity) {
        textGravity = gravity;
    }
}
