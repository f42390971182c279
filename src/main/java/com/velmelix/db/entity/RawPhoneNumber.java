/*
 * Holds one phone-number row: the number, its label and the id of the contact that owns it.
 * fromCursor reads four columns from the cursor's current row. The contact reference is never
 * filled by fromCursor and stays null until setContact is called.
 */
package com.velmelix.db.entity;

import android.database.Cursor;

public class RawPhoneNumber extends BaseEntity {
    private String phoneNumber;
    private String phoneLabel;
    private Integer contactId;

    private RawContact contact;

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPhoneLabel() {
        return phoneLabel;
    }

    public void setPhoneLabel(String phoneLabel) {
        this.phoneLabel = phoneLabel;
    }

    public Integer getContactId() {
        return contactId;
    }

    /**
     * Takes a primitive int, so the boxed contactId can be null only if this setter is never
     * called.
     */
    public void setContactId(int contactId) {
        this.contactId = contactId;
    }

    public RawContact getContact() {
        return contact;
    }

    public void setContact(RawContact contact) {
        this.contact = contact;
    }

    /**
     * Reads columns 0 to 3 of the current row, so the caller must position the cursor first. An
     * empty cursor gives an entity with null fields.
     */
    public static RawPhoneNumber fromCursor(Cursor c) {
        RawPhoneNumber phoneNumber = new RawPhoneNumber();
        if (c.getCount() > 0) {
            phoneNumber.set_id(c.getInt(0));
            phoneNumber.setContactId(c.getInt(1));
            phoneNumber.setPhoneNumber(c.getString(2));
            phoneNumber.setPhoneLabel(c.getString(3));
        }
        return phoneNumber;
    }
}
