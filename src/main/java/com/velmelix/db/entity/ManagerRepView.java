/*
 * Bundles what is shown for one rep: a profile, an activity report, a phone record, several
 * counts, a check-in flag and a phone number. fromCursor fills only the profile and phone number
 * from a cursor row, so the counts and report must be set separately. Equality and hash code
 * depend only on the profile id. getDemoShort derives a demo shortfall from the report.
 */
package com.velmelix.db.entity;

import android.database.Cursor;

public class ManagerRepView {

    private Profile profile;
    private CollatedActivityReport collatedReport;
    private PdiPhoneRecord pdiPhoneRecord;
    private int messagesCount;
    private int notifCount;
    private int notesCount;
    private int demoShort;
    private boolean isCheckedIn;
    private String phoneNumber;

    public PdiPhoneRecord getPdiPhoneRecord() {
        return pdiPhoneRecord;
    }

    public void setPdiPhoneRecord(PdiPhoneRecord pdiPhoneRecord) {
        this.pdiPhoneRecord = pdiPhoneRecord;
    }

    public CollatedActivityReport getCollatedReport() {
        // Never returns null: without a stored report, each call returns a new empty one, and that
        // report is not saved into the field.
        return collatedReport == null ? new CollatedActivityReport() : collatedReport;
    }

    public void setCollatedReport(CollatedActivityReport collatedReport) {
        this.collatedReport = collatedReport;
    }

    public int getMessagesCount() {
        return messagesCount;
    }

    public void setMessagesCount(int messagesCount) {
        this.messagesCount = messagesCount;
    }

    public int getNotesCount() {
        return notesCount;
    }

    public void setNotesCount(int hasNotes) {
        this.notesCount = hasNotes;
    }

    public boolean isCheckedIn() {
        return isCheckedIn;
    }

    public void setCheckedIn(boolean checkedIn) {
        isCheckedIn = checkedIn;
    }

    public Profile getProfile() {
        return profile;
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
    }

    public static ManagerRepView fromCursor(Cursor c) {
        ManagerRepView result = new ManagerRepView();

        // Columns 0 to 3 are the profile id, name, last name and photo URI, and column 5 is the
        // phone number. Column 4 counts as tried-to-check-in only when it is exactly 1, while any
        // nonzero value in column 6 sets the two-plus-days flag.
        if (c != null) {
            Profile profile = new Profile();
            profile.setProfileId(c.getString(0));
            profile.setName(c.getString(1));
            profile.setLastName(c.getString(2));
            profile.setPhotoS3Uri(c.getString(3));
            profile.setTriedToCheckIn(c.getInt(4) == 1 ? true : false);
            profile.setNoCheckIn2PlusDays(c.getInt(6) != 0 ? true : false);

            result.setProfile(profile);
            result.setPhoneNumber(c.getString(5));

        }

        return result;
    }

    public int getDemoShort() {
        // Computes goal minus scheduled plus cancelled demos, floors it at 0 and stores it in
        // demoShort. Goal 10, scheduled 8 and cancelled 3 give 5; goal 5, scheduled 9 and
        // cancelled 1 give -3, which becomes 0. Without a report, the last stored value is
        // returned, which starts at 0.
        if (collatedReport != null) {
            demoShort = collatedReport.getGoal() - collatedReport.getDemosScheduled() + collatedReport.getDemosCancelled();
            if (demoShort < 0) demoShort = 0;
        }
        return demoShort;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ManagerRepView that = (ManagerRepView) o;

        // Instances with a null profile never equal another instance.
        if (profile == null || that.profile == null) return false;

        String profileId = profile.getProfileId();
        String thatProfileId = that.profile.getProfileId();
        return profileId != null ? profileId.equals(thatProfileId) : thatProfileId == null;

    }

    @Override
    public int hashCode() {
        return profile != null && profile.getProfileId() != null ? profile.getProfileId().hashCode() : 0;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setNotifCount(int notifCount) {
        this.notifCount = notifCount;
    }

    public int getNotifCount() {
        return notifCount;
    }
}
