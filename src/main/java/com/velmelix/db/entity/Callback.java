package com.velmelix.db.entity;

/**
 * A call back planned for the owner (a lead) at callDate, epoch millis as text.
 */
public class Callback extends EntityWithOwner {

    private static final long serialVersionUID = -734108754772764341L;

    private String callDate;

    public void setCallDate(String callDate) {
        this.callDate = callDate;
    }
}
