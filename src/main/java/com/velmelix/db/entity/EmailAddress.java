package com.velmelix.db.entity;

import android.database.Cursor;

import java.util.LinkedList;

/**
 * Email address row tied to an owner through ownerId and ownerType.
 */
public class EmailAddress extends EntityWithOwner {

    private static final long serialVersionUID = -3028686424089618480L;

    private String email;
    private String label;
    private Integer position;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Two instances are equal when their email strings match, ignoring label, owner and ids. With
     * a null email, only the same instance counts as equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return obj instanceof EmailAddress && email != null && email.equals(((EmailAddress) obj).email);
    }

    @Override
    public int hashCode() {
        return email != null ? email.hashCode() : 0;
    }

    /**
     * A null or empty cursor gives an empty list. Reading starts at the first row and leaves the
     * cursor past the last. The cursor is not closed here.
     */
    public static LinkedList<EmailAddress> getEmailsFromCursor(Cursor c) {
        LinkedList<EmailAddress> result = new LinkedList<EmailAddress>();
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            do {
                result.add(getEmailAddressFromCursor(c));
            } while (c.moveToNext());
        }
        return result;
    }

    /**
     * Reads the current row by the positions of EmailAddressDbSchema.Query.PROJECTION: 0 _id, 1 id,
     * 2 email, 3 label, 4 owner, 5 owner type, 6 position, 7 profile, 8 deleted flag (1 means
     * true).
     */
    public static EmailAddress getEmailAddressFromCursor(Cursor c) {
        EmailAddress email = new EmailAddress();
        email.set_id(c.getLong(0));
        email.setId(c.getString(1));
        email.setEmail(c.getString(2));
        email.label = c.getString(3);
        email.setOwnerId(c.getString(4));
        email.setOwnerType(c.getString(5));
        email.position = c.getInt(6);
        email.setProfileId(c.getString(7));
        email.setDeleted(c.getInt(8) == 1);
        return email;
    }
}
