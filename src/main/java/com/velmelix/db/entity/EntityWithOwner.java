/*
 * Holds the owner and profile references that EmailAddress and Callback inherit.
 * BaseEntity.toContentValues() walks up to these protected fields, so each one is written under
 * the column of its name when the entity's table has one, and is left out while null.
 */
package com.velmelix.db.entity;

/**
 * Entity that belongs to an owner (a lead, a source or a profile) given by ownerId and ownerType.
 */
public class EntityWithOwner extends BaseEntity {

    private static final long serialVersionUID = -2185716542304719520L;

    protected String ownerId;
    protected String ownerType;
    /**
     * The display names are plain fields too, so they are stored only if the table's schema lists
     * matching columns.
     */
    protected String ownerName;
    protected String profileId;
    protected String profileName;

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public void setOwnerType(String ownerType) {
        this.ownerType = ownerType;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getProfileId() {
        return profileId;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }
}
