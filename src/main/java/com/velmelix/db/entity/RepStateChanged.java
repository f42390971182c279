/*
 * Holds one record of a named state and its true-or-false value for a profile and office, read
 * from the cursor's current row by fromCursor. A null cursor yields an entity with every field
 * left unset.
 */
package com.velmelix.db.entity;

import android.database.Cursor;

public class RepStateChanged extends BaseEntity {
    private String profileId;
    private String officeId;
    private String repState;
    private Boolean stateValue;

    public String getProfileId() {
        return profileId;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    public String getRepState() {
        return repState;
    }

    public void setRepState(String repState) {
        this.repState = repState;
    }

    public Boolean getStateValue() {
        return stateValue;
    }

    public void setStateValue(Boolean stateValue) {
        this.stateValue = stateValue;
    }

    /**
     * Reads columns 0 to 6 of the current row without checking the row count, so the caller must
     * position the cursor. The state value and deleted flag are true only when their column is
     * exactly 1.
     */
    public static RepStateChanged fromCursor(Cursor cursor) {
        RepStateChanged changed = new RepStateChanged();

        if (cursor != null) {
            changed.set_id(cursor.getInt(0));
            changed.setId(cursor.getString(1));
            changed.setProfileId(cursor.getString(2));
            changed.setOfficeId(cursor.getString(3));
            changed.setRepState(cursor.getString(4));
            changed.setStateValue(cursor.getInt(5) == 1);
            changed.setDeleted(cursor.getInt(6) == 1);
        }
        return changed;
    }

    public String getOfficeId() {
        return officeId;
    }

    public void setOfficeId(String officeId) {
        this.officeId = officeId;
    }
}
