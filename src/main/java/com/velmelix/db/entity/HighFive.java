package com.velmelix.db.entity;

import android.database.Cursor;

/**
 * A high five given by a profile to a news feed item, with the giver's name and photo.
 */
public class HighFive extends BaseEntity {

    private static final long serialVersionUID = -1565433059746957435L;

    private String feedId;
    private String profileId;
    private String profileName;
    private String profileLastName;
    private String profilePhotoS3Uri;

    public String getFeedId() {
        return feedId;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    public String getProfileId() {
        return profileId;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    public String getProfileName() {
        return profileName;
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    public String getProfileLastName() {
        return profileLastName;
    }

    public void setProfileLastName(String profileLastName) {
        this.profileLastName = profileLastName;
    }

    public String getProfilePhotoS3Uri() {
        return profilePhotoS3Uri;
    }

    public void setProfilePhotoS3Uri(String profilePhotoS3Uri) {
        this.profilePhotoS3Uri = profilePhotoS3Uri;
    }

    /**
     * Reads the current row by the positions of HighFiveDbSchema.Query.PROJECTION: 0 _id, 1 id, 2
     * feed, 3 profile, 4 deleted flag (1 means true), 5 name, 6 last name, 7 photo URI.
     */
    public static HighFive fromCursor(Cursor cursor) {
        HighFive highFive = new HighFive();
        highFive.set_id(cursor.getLong(0));
        highFive.setId(cursor.getString(1));
        highFive.setFeedId(cursor.getString(2));
        highFive.setProfileId(cursor.getString(3));
        highFive.setDeleted(cursor.getInt(4) == 1);
        highFive.setProfileName(cursor.getString(5));
        highFive.setProfileLastName(cursor.getString(6));
        highFive.setProfilePhotoS3Uri(cursor.getString(7));
        return highFive;
    }
}
