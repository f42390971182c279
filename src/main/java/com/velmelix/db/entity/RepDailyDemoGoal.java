/*
 * Holds one row per profile and demo date with a daily demo goal and a last-update value stored as
 * text. fromCursor reads the cursor's current row. listFromCursor walks from that row to the end
 * and returns the entries sorted by demo date. Both getters that read numbers turn missing values
 * into 0.
 */
package com.velmelix.db.entity;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class RepDailyDemoGoal extends BaseEntity {
    private static final long serialVersionUID = 5685120753301037544L;

    private String profileId;
    private String demoDate;
    private Integer demosGoal;
    private String lastUpdate;

    public String getProfileId() {
        return profileId;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    public String getDemoDate() {
        return demoDate;
    }

    public void setDemoDate(String date) {
        this.demoDate = date;
    }

    public Integer getDemosGoal() {
        // A null goal reads as 0, so callers never unbox a null.
        return demosGoal == null ? 0 : demosGoal;
    }

    public void setDemosGoal(Integer demosGoal) {
        this.demosGoal = demosGoal;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    /**
     * Writes "0" back into the field when it is null or "", then parses it. A non-numeric value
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
     * Reads the current row without a count or null check. Deleted is true only when column 5 is
     * exactly 1.
     */
    public static RepDailyDemoGoal fromCursor(Cursor cursor) {
        RepDailyDemoGoal repDailyDemoGoal = new RepDailyDemoGoal();

        repDailyDemoGoal.set_id(cursor.getInt(0));
        repDailyDemoGoal.setId(cursor.getString(1));
        repDailyDemoGoal.setDeleted(cursor.getInt(5) == 1);
        repDailyDemoGoal.setProfileId(cursor.getString(2));
        repDailyDemoGoal.setDemosGoal(cursor.getInt(4));
        repDailyDemoGoal.setDemoDate(cursor.getString(3));
        repDailyDemoGoal.setLastUpdate(cursor.getString(6));

        return repDailyDemoGoal;
    }

    /**
     * The do-while reads the current row before it advances, so the cursor must already be on its
     * first wanted row. An empty cursor fails on the first read.
     */
    public static ArrayList<RepDailyDemoGoal> listFromCursor(Cursor cursor) {
        ArrayList<RepDailyDemoGoal> repDailyDemoGoals = new ArrayList<>(cursor.getCount());

        do {
            repDailyDemoGoals.add(RepDailyDemoGoal.fromCursor(cursor));
        } while (cursor.moveToNext());
        Collections.sort(repDailyDemoGoals, new Comparator<RepDailyDemoGoal>() {
            public int compare(RepDailyDemoGoal o1, RepDailyDemoGoal o2) {
                // The comparison is by string order, which matches time order only when every date
                // has the same fixed-width layout. A null demoDate makes the sort throw
                // NullPointerException.
                return o1.getDemoDate().compareTo(o2.getDemoDate());
            }
        });

        return repDailyDemoGoals;
    }

    @Override
    public String toString() {
        return "RepDailyDemoGoal{" +
                "profileId='" + profileId + '\'' +
                ", demoDate='" + demoDate + '\'' +
                ", demosGoal=" + demosGoal +
                ", lastUpdate=" + lastUpdate +
                '}';
    }
}
