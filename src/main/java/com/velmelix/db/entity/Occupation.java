package com.velmelix.db.entity;

/**
 * An occupation a lead or spouse can have; profileId is the rep who added it.
 */
public class Occupation extends BaseEntity {

    private static final long serialVersionUID = 4384501010030545346L;

    private String profileId;
    private String name;

    public void setName(String name) {
        this.name = name;
    }
}
