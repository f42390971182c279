/*
 * Holds one weekly CPO goal for a profile, with the week and last-update value kept as text.
 * Unlike the sibling fromCursor methods, this one moves the cursor to its first row itself.
 * getCpoGoal and getLastUpdateLong turn missing values into 0.
 */
package com.velmelix.db.entity;

import android.database.Cursor;

public class RepWeeklyCPOGoal extends BaseEntity {
    private static final long serialVersionUID = 3791192128034071520L;

    private String profileId;
    private String week;
    private Integer cpoGoal;
    private String lastUpdate;

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public Integer getCpoGoal() {
        return cpoGoal == null ? 0 : cpoGoal;
    }

    public void setCpoGoal(Integer cpoGoal) {
        this.cpoGoal = cpoGoal;
    }

    public String getProfileId() {
        return profileId;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    /**
     * Replaces a null or "" value in the field with "0" before parsing. Any other non-numeric text
     * throws NumberFormatException.
     */
    public long getLastUpdateLong() {
        if (lastUpdate == null ||
                lastUpdate.equals("")) lastUpdate = "0";
        return Long.parseLong(lastUpdate);
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    /**
     * Always reads the first row, whatever the cursor's position was, and leaves the cursor there.
     * A null or empty cursor gives an entity with null fields. Column order is goal 2, profile 3,
     * week 4, deleted 5 (true only when exactly 1), last update 6.
     */
    public static RepWeeklyCPOGoal fromCursor(Cursor cursor) {
        RepWeeklyCPOGoal repWeeklyCPOGoal = new RepWeeklyCPOGoal();

        if (cursor != null &&
                cursor.getCount() > 0) {
            cursor.moveToFirst();
            repWeeklyCPOGoal.set_id(cursor.getInt(0));
            repWeeklyCPOGoal.setId(cursor.getString(1));
            repWeeklyCPOGoal.setDeleted(cursor.getInt(5) == 1);
            repWeeklyCPOGoal.setCpoGoal(cursor.getInt(2));
            repWeeklyCPOGoal.setProfileId(cursor.getString(3));
            repWeeklyCPOGoal.setWeek(cursor.getString(4));
            repWeeklyCPOGoal.setLastUpdate(cursor.getString(6));
        }
        return repWeeklyCPOGoal;
    }

    @Override
    public String toString() {
        return "RepWeeklyCPOGoal{" +
                "week='" + week + '\'' +
                ", cpoGoal=" + cpoGoal +
                ", profileId='" + profileId + '\'' +
                ", lastUpdate='" + lastUpdate + '\'' +
                '}';
    }
}
