/*
 * Represents a chat message between profiles, with sender and receiver roles, a read state and
 * display data for the sender. fromCursor maps a row to a message, building the sender's name from
 * first and last name when the name column is empty and falling back to a second photo column.
 * groupedMessagefromCursor maps a row with different columns and builds a group display name
 * instead of sender name and photo. Neither method moves the cursor.
 */
package com.velmelix.db.entity;

import android.database.Cursor;
import android.text.TextUtils;

public class Message extends BaseEntity {

    private static final long serialVersionUID = -937730507130281346L;

    private String dateTime, profileId, fromProfileName, fromProfilePhotoS3Uri, message, toProfileId,
            senderRole, receiverRole;
    @SkipFieldInContentValues
    private transient String groupProfileName;
    private Boolean messageRead;

    @SkipFieldInContentValues
    public static final String ROLE_REP = "ROLE_REP";
    @SkipFieldInContentValues
    public static final String ROLE_MANAGER = "ROLE_MANAGER";

    public Message() {
        super();
    }

    public String getToProfileId() {
        return toProfileId;
    }

    public void setToProfileId(String toProfileId) {
        this.toProfileId = toProfileId;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getProfileId() {
        return profileId;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    public String getFromProfileName() {
        return fromProfileName;
    }

    public void setFromProfileName(String fromProfileName) {
        this.fromProfileName = fromProfileName;
    }

    public String getFromProfilePhotoS3Uri() {
        return fromProfilePhotoS3Uri;
    }

    public void setFromProfilePhotoS3Uri(String fromProfilePhotoS3Uri) {
        this.fromProfilePhotoS3Uri = fromProfilePhotoS3Uri;
    }

    public boolean isMessageRead() {
        return messageRead;
    }

    public void setMessageRead(boolean messageRead) {
        this.messageRead = messageRead;
    }

    public String getSenderRole() {
        return senderRole;
    }

    public void setSenderRole(String senderRole) {
        this.senderRole = senderRole;
    }

    public String getReceiverRole() {
        return receiverRole;
    }

    public void setReceiverRole(String receiverRole) {
        this.receiverRole = receiverRole;
    }

    /**
     * Reads the current row as positioned by the caller; with zero rows every field stays unset.
     * Column 0 is the row id, 1 the id, 2 the date and time, 3 the profile id, 4 the text, 5 the
     * read flag, 6 the recipient profile id, and 8 and 9 the sender and receiver roles.
     */
    public static Message fromCursor(Cursor c) {
        Message result = new Message();
        if (c.getCount() > 0) {
            result.set_id(c.getInt(0));
            result.setId(c.getString(1));
            result.setToProfileId(c.getString(6));
            result.setProfileId(c.getString(3));

            String fromProfileName = c.getString(10);
            // When column 10 is empty, the name is joined from columns 12 and 13. First "Ann" and
            // last "Lee" give "Ann Lee", only "Ann" gives "Ann " with a trailing space, and
            // neither gives an empty string.
            if (TextUtils.isEmpty(fromProfileName)) {
                fromProfileName = "";
                String firstName = c.getString(12);
                String lastName = c.getString(13);
                if (!TextUtils.isEmpty(firstName)) {
                    fromProfileName = fromProfileName + firstName + " ";
                }
                if (!TextUtils.isEmpty(lastName)) {
                    fromProfileName = fromProfileName + lastName;
                }
            }

            result.setFromProfileName(fromProfileName);

            String fromProfilePhotoS3Uri = c.getString(14);
            // Column 14 supplies the photo URI; column 11 is used only when 14 is null or empty.
            if (TextUtils.isEmpty(fromProfilePhotoS3Uri)) {
                fromProfilePhotoS3Uri = c.getString(11);
            }
            result.setFromProfilePhotoS3Uri(fromProfilePhotoS3Uri);
            result.setDateTime(c.getString(2));
            result.setMessage(c.getString(4));
            // Any nonzero value counts as read.
            result.setMessageRead(c.getInt(5) != 0);
            result.setSenderRole(c.getString(8));
            result.setReceiverRole(c.getString(9));
        }
        return result;
    }

    /**
     * Shares columns 0 to 9 with fromCursor, but here columns 10 and 11 are first and last name,
     * joined the same way into groupProfileName. The sender name and photo stay unset.
     */
    public static Message groupedMessagefromCursor(Cursor c) {
        Message result = new Message();
        if (c.getCount() > 0) {
            result.set_id(c.getInt(0));
            result.setId(c.getString(1));
            result.setToProfileId(c.getString(6));
            result.setProfileId(c.getString(3));
            String firstName = c.getString(10);
            String lastName = c.getString(11);
            String groupProfileName = "";
            if (!TextUtils.isEmpty(firstName)) {
                groupProfileName = groupProfileName + firstName + " ";
            }
            if (!TextUtils.isEmpty(lastName)) {
                groupProfileName = groupProfileName + lastName;
            }
            result.setGroupProfileName(groupProfileName);
            result.setDateTime(c.getString(2));
            result.setMessage(c.getString(4));
            result.setMessageRead(c.getInt(5) != 0);
            result.setSenderRole(c.getString(8));
            result.setReceiverRole(c.getString(9));
        }
        return result;
    }

    public String getGroupProfileName() {
        return groupProfileName;
    }

    public void setGroupProfileName(String groupProfileName) {
        this.groupProfileName = groupProfileName;
    }

}
