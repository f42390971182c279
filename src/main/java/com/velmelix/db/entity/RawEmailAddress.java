package com.velmelix.db.entity;

import android.database.Cursor;

/**
 * Email row linked to a RawContact through contactId.
 */
public class RawEmailAddress extends BaseEntity {

    private static final long serialVersionUID = 9040065447064238050L;

    private Integer contactId;
    private String email;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setContactId(int contactId) {
        this.contactId = contactId;
    }

    /**
     * Reads the current row by position: 0 _id, 1 contact id, 2 email. An empty cursor yields an
     * object with every field null.
     */
    public static RawEmailAddress fromCursor(Cursor c) {
        RawEmailAddress emailAddress = new RawEmailAddress();
        if (c.getCount() > 0) {
            emailAddress.set_id(c.getInt(0));
            emailAddress.setContactId(c.getInt(1));
            emailAddress.setEmail(c.getString(2));
        }
        return emailAddress;
    }
}
