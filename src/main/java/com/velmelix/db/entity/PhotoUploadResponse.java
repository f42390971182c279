package com.velmelix.db.entity;

/**
 * Server reply to a profile photo upload: the URL of the stored photo.
 */
public class PhotoUploadResponse extends BaseEntity {

    private static final long serialVersionUID = 2193665993152578388L;

    private String url;

    public String getUrl() {
        return url;
    }
}
