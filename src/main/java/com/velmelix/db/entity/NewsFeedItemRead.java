package com.velmelix.db.entity;

/**
 * Marks a news feed item as read by a profile.
 */
public class NewsFeedItemRead extends BaseEntity {

    private static final long serialVersionUID = -5934342357869368998L;

    private String feedId;
    private String profileId;

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }
}
