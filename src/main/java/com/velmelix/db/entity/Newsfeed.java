/*
 * Represents one newsfeed entry: the posting profile, time, type, message text, high-five count
 * and a shared flag, plus transient display state and per-viewer state. fromCursor maps a row,
 * composing a display name from first and last name or a fallback name column, and picks the photo
 * URI from one of two columns. The read and high-five states come from whether their columns hold
 * any text.
 */
package com.velmelix.db.entity;

import android.database.Cursor;
import android.text.TextUtils;

public class Newsfeed extends BaseEntity {

    private static final long serialVersionUID = 6336540750273213847L;

    /**
     * fromCursor does not set senderName or senderPhotoUri; only their setters fill them.
     */
    private String dateTime, profileId, feedType, message, senderName, senderPhotoUri;
    private Integer hiFiveCount;
    private Boolean shared;

    /**
     * These four fields are filled by fromCursor but are transient, so Java serialization leaves
     * them out.
     */
    @SkipFieldInContentValues
    private transient Boolean read;
    @SkipFieldInContentValues
    private transient Boolean hiFive;
    @SkipFieldInContentValues
    private transient String profilePhotoS3Uri, profileName;

    public Newsfeed() {
        super();
    }

    public String getProfileId() {
        return profileId;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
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

    public String getFeedType() {
        return feedType;
    }

    public void setFeedType(String type) {
        this.feedType = type;
    }

    public Boolean getShared() {
        return shared;
    }

    public void setShared(Boolean shared) {
        this.shared = shared;
    }

    public String getProfileName() {
        return profileName;
    }

    public void setProfileName(String fromProfileName) {
        this.profileName = fromProfileName;
    }

    public String getProfilePhotoS3Uri() {
        return profilePhotoS3Uri;
    }

    public void setProfilePhotoS3Uri(String fromProfilePhotoS3Uri) {
        this.profilePhotoS3Uri = fromProfilePhotoS3Uri;
    }

    public Integer getHiFiveCount() {
        return hiFiveCount;
    }

    public void setHiFiveCount(Integer hiFiveCount) {
        this.hiFiveCount = hiFiveCount;
    }

    public Boolean getRead() {
        return read;
    }

    public void setRead(Boolean read) {
        this.read = read;
    }

    public Boolean getHiFive() {
        return hiFive;
    }

    public void setHiFive(Boolean hiFive) {
        this.hiFive = hiFive;
    }

    /**
     * Uses the current row without moving the cursor; with no rows every field stays unset. Column
     * 0 is the row id, 1 the id, 2 the time, 3 the feed type, 7 the high-five count, 8 the
     * message, 9 the profile id and 10 the shared flag, nonzero meaning true.
     */
    public static Newsfeed fromCursor(Cursor c) {
        Newsfeed result = new Newsfeed();
        if (c.getCount() > 0) {
            result.set_id(c.getInt(0));
            result.setId(c.getString(1));
            result.setProfileId(c.getString(9));
            String firstName = c.getString(4);
            String lastName = c.getString(5);
            if (TextUtils.isEmpty(firstName)) {
                firstName = "";
            }
            if (TextUtils.isEmpty(lastName)) {
                lastName = "";
            }
            // Empty parts become "" first, so the name always contains the space: "Ann" and ""
            // give "Ann ", and two empty parts give " ".
            result.setProfileName(firstName + " " + lastName);
            String name = c.getString(14);
            // Column 14 replaces that name only when both first and last name are empty and column
            // 14 has text; with first name "Ann" it is ignored.
            if (!TextUtils.isEmpty(name) && TextUtils.isEmpty(firstName) && TextUtils.isEmpty(lastName)) {
                result.setProfileName(name);
            }
            result.setProfilePhotoS3Uri(c.getString(6));
            // Column 15 is the photo fallback, used only when column 6 is null or empty.
            if (TextUtils.isEmpty(result.getProfilePhotoS3Uri())) {
                result.setProfilePhotoS3Uri(c.getString(15));
            }
            result.setDateTime(c.getString(2));
            result.setFeedType(c.getString(3));
            result.setMessage(c.getString(8));
            result.setHiFiveCount(c.getInt(7));
            result.setShared(c.getInt(10) != 0);
            // Read and high-five are true when columns 12 and 13 hold any non-empty text, and
            // false for null or empty.
            result.setRead(!TextUtils.isEmpty(c.getString(12)));
            result.setHiFive(!TextUtils.isEmpty(c.getString(13)));
        }
        return result;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getSenderPhotoUri() {
        return senderPhotoUri;
    }

    public void setSenderPhotoUri(String senderPhotoUri) {
        this.senderPhotoUri = senderPhotoUri;
    }
}
