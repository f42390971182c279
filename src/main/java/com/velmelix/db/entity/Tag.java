/*
 * Holds one tag string for a profile, with a flag for automatic tags. fromCursor fills it from the
 * cursor's current row when the cursor is not empty.
 */
package com.velmelix.db.entity;

import android.database.Cursor;

public class Tag extends BaseEntity {
    private static final long serialVersionUID = 7973959014384262686L;

    private String profileId;
    private Boolean automaticTag;
    private String tag;

    public String getProfileId() {
        return profileId;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    /**
     * Treats a flag that was never set as false, so callers can unbox it without a null check.
     */
    public Boolean isAutomaticTag() {
        return automaticTag == null ? false : automaticTag;
    }

    public void setAutomaticTag(Boolean automaticTag) {
        this.automaticTag = automaticTag;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Reads columns 0 to 4 of the current row, with the flag taken from column 2 (any non-zero
     * value counts as true). An empty cursor gives an entity with null fields.
     */
    public static Tag fromCursor(Cursor c) {
        Tag tag = new Tag();

        if (c.getCount() > 0) {
            tag.set_id(c.getInt(0));
            tag.setId(c.getString(1));
            tag.setProfileId(c.getString(3));
            tag.setAutomaticTag(c.getInt(2) != 0);
            tag.setTag(c.getString(4));
        }
        return tag;
    }
}
