/*
 * Holds a weekly CPO goal for a rep, identified by profile id and week, with a last-update time
 * kept as numeric text. fromCursor reads the first row of a cursor. isMoreRecentThan compares this
 * goal's update time with a RepWeeklyCPOGoal's to decide which one is newer.
 */
package com.velmelix.db.entity;

import android.database.Cursor;

import java.sql.Timestamp;

public class ManagerRepWeeklyCPOGoal extends BaseEntity {

    private static final long serialVersionUID = -702419041272700180L;

    private String week;
    private Integer cpoGoal;
    private String profileId;
    private String lastUpdate;

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public Integer getCpoGoal() {
        // A goal that was never set reads as 0.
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

    public long getLastUpdateLong() {
        // Writes "0" back into lastUpdate when it is null or empty, so getLastUpdate returns "0"
        // afterwards. Any other non-numeric text makes parseLong throw NumberFormatException.
        if (lastUpdate == null ||
                lastUpdate.equals("")) {
            lastUpdate = "0";
        }
        return Long.parseLong(lastUpdate);
    }

    public boolean isMoreRecentThan(RepWeeklyCPOGoal goal) {
        boolean moreRecent;

        // A missing rep goal counts as older. Otherwise both update times become Timestamps, and
        // this goal wins only when strictly later, so equal times give false.
        if (goal == null) {
            moreRecent = true;
        } else {
            Timestamp repLastUpdate = new Timestamp(goal.getLastUpdateLong());
            Timestamp managerLastUpdate = new Timestamp(getLastUpdateLong());
            moreRecent = managerLastUpdate.after(repLastUpdate);
        }

        return moreRecent;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public static ManagerRepWeeklyCPOGoal fromCursor(Cursor c) {
        ManagerRepWeeklyCPOGoal result = new ManagerRepWeeklyCPOGoal();
        // Moves to the first row itself; a null or empty cursor yields an instance with every
        // field unset. Column 5 is the deleted flag, true only for 1.
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            result.set_id(c.getInt(0));
            result.setId(c.getString(1));
            result.setDeleted(c.getInt(5) == 1);
            result.setCpoGoal(c.getInt(2));
            result.setProfileId(c.getString(3));
            result.setWeek(c.getString(4));
            result.setLastUpdate(c.getString(6));
        }
        return result;
    }

    @Override
    public String toString() {
        return "ManagerRepWeeklyCPOGoal{" +
                "week='" + week + '\'' +
                ", cpoGoal=" + cpoGoal +
                ", profileId='" + profileId + '\'' +
                ", lastUpdate='" + lastUpdate + '\'' +
                '}';
    }
}
