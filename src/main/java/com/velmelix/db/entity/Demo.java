package com.velmelix.db.entity;

import android.database.Cursor;

/**
 * A demo of a rep at a lead. Times (startTime, checkInAt, checkOutAt) are epoch millis as text.
 */
public class Demo extends BaseEntity {

    private static final long serialVersionUID = 4064511352540709851L;

    public enum DemoType {
        demo, online_demo, service_call
    }

    private String profileId;
    private String leadId;
    private String demoType;
    private String startTime;
    private Integer durationMinutes;
    private String checkInAt;
    private String checkOutAt;
    private String checkInLatitude;
    private String checkInLongitude;
    private String addressLatitude;
    private String addressLongitude;
    private Boolean occured = false;
    private Integer qualifiedRanking;
    private String qualifyLocationId;
    private Integer attendedBy;
    private Boolean sale;
    private String reasonNoSale;
    private Integer reportedCPO;
    private Integer leads;
    private Boolean rulesNQ;
    private Boolean managerNQ;
    private Boolean managerQualified;
    private Boolean srnq;
    private String address;
    private String zipCode;
    private Boolean canceled;
    /**
     * -1 (the column default) means the QPR answer is not given yet.
     */
    private Integer whoWasOnDemo = -1;
    private Integer demoLocation = -1;
    private Integer week;
    private Boolean manuallyAdded;
    private Integer dateKey;

    /**
     * Name read from a joined table: the lead's name (Query.PROJECTION_ALL) or the rep's name
     * (QueryDemosToday).
     */
    @SkipFieldInContentValues
    private transient String attachedName;

    /**
     * The lead's QPR answers from the joined lead columns of Query.PROJECTION_ALL: age band and
     * employed (1 = works full time). 0 when the cursor has no lead columns.
     */
    @SkipFieldInContentValues
    private transient int leadQualifyAge;
    @SkipFieldInContentValues
    private transient int leadEmployed;

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    public String getLeadId() {
        return leadId;
    }

    public void setLeadId(String leadId) {
        this.leadId = leadId;
    }

    public String getDemoType() {
        return demoType;
    }

    public void setDemoType(String demoType) {
        this.demoType = demoType;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setDurationMinutes(int durationMinutes) {
        this.durationMinutes = durationMinutes;
    }

    public String getCheckInAt() {
        return checkInAt;
    }

    public void setCheckInAt(String checkInAt) {
        this.checkInAt = checkInAt;
    }

    public String getCheckOutAt() {
        return checkOutAt;
    }

    public void setCheckOutAt(String checkOutAt) {
        this.checkOutAt = checkOutAt;
    }

    /**
     * Null for a demo that was never loaded or reported.
     */
    public Boolean getOccured() {
        return occured;
    }

    public void setOccured(boolean occured) {
        this.occured = occured;
    }

    /**
     * 0 when no ranking is set.
     */
    public int getQualifiedRanking() {
        return qualifiedRanking == null ? 0 : qualifiedRanking;
    }

    public void setQualifiedRanking(Integer qualifiedRanking) {
        this.qualifiedRanking = qualifiedRanking;
    }

    public boolean isSale() {
        return Boolean.TRUE.equals(sale);
    }

    public void setSale(boolean sale) {
        this.sale = sale;
    }

    public String getReasonNoSale() {
        return reasonNoSale;
    }

    public void setReasonNoSale(String reasonNoSale) {
        this.reasonNoSale = reasonNoSale;
    }

    public Integer getReportedCPO() {
        return reportedCPO;
    }

    public void setReportedCPO(Integer reportedCPO) {
        this.reportedCPO = reportedCPO;
    }

    public Integer getLeads() {
        return leads;
    }

    public void setLeads(int leads) {
        this.leads = leads;
    }

    public boolean getManagerNQ() {
        return Boolean.TRUE.equals(managerNQ);
    }

    public void setManagerNQ(boolean managerNQ) {
        this.managerNQ = managerNQ;
    }

    public void setManagerQualified(boolean managerQualified) {
        this.managerQualified = managerQualified;
    }

    public boolean getSrnq() {
        return Boolean.TRUE.equals(srnq);
    }

    public void setSrnq(boolean srnq) {
        this.srnq = srnq;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public boolean isCanceled() {
        return Boolean.TRUE.equals(canceled);
    }

    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }

    public int getWhoWasOnDemo() {
        return whoWasOnDemo;
    }

    public void setWhoWasOnDemo(int whoWasOnDemo) {
        this.whoWasOnDemo = whoWasOnDemo;
    }

    public Integer getDemoLocation() {
        return demoLocation;
    }

    public void setDemoLocation(int demoLocation) {
        this.demoLocation = demoLocation;
    }

    public Integer getWeek() {
        return week;
    }

    public void setWeek(Integer week) {
        this.week = week;
    }

    public void setManuallyAdded(boolean manuallyAdded) {
        this.manuallyAdded = manuallyAdded;
    }

    public void setDateKey(int dateKey) {
        this.dateKey = dateKey;
    }

    public String getAttachedName() {
        return attachedName;
    }

    /**
     * The rule QprUpdateTask pays base pay by, under the manager's decision: a demo that occurred
     * and was not moved to NQ qualifies when the manager moved it to qualified, or when its QPR is
     * entered (location answered), it is not self-reported NQ, it was at the customer's house
     * (location 0) or online, the lead's age band is above 0 and the lead works full time (the
     * lead answers need a PROJECTION_ALL cursor).
     */
    public boolean isQualified() {
        if (!Boolean.TRUE.equals(occured) || getManagerNQ()) {
            return false;
        }
        if (Boolean.TRUE.equals(managerQualified)) {
            return true;
        }
        return hasQpr() && !getSrnq()
                && (demoLocation == 0 || DemoType.online_demo.toString().equals(demoType))
                && leadQualifyAge > 0 && leadEmployed == 1;
    }

    /**
     * A demo that occurred and was moved to NQ, or was not moved to qualified and is self-reported
     * NQ or fails the rule of isQualified() with its QPR entered. A demo without QPR and without a
     * manager's decision is neither.
     */
    public boolean isNotQualified() {
        if (!Boolean.TRUE.equals(occured)) {
            return false;
        }
        if (getManagerNQ()) {
            return true;
        }
        return !Boolean.TRUE.equals(managerQualified) && (getSrnq() || (hasQpr() && !isQualified()));
    }

    private boolean hasQpr() {
        return demoLocation != null && demoLocation != -1;
    }

    /**
     * Reads the current row of a cursor built from DemoDbSchema.Query.PROJECTION (33 columns) or
     * PROJECTION_ALL (37 columns), by the positions of DemoDbSchema.Query: 0 _id, 1 id, 2 profile,
     * 3 lead, 4 type, 5 start, 6 duration, 7-8 check in/out, 9-12 latitudes and longitudes, 13
     * occured, 14 qualify location, 15 attended by, 16 sale, 17 reason, 18 CPO, 19 leads, 20-22
     * rules NQ, manager NQ, SRNQ, 23 address, 24 zip, 25 canceled, 26 deleted, 27 who was on demo,
     * 28 location, 29 week, 30 manually added, 31 manager qualified; then 32 is dateKey in the
     * first and the lead's name in the second, whose 35 and 36 are the lead's age band and
     * employed flag. Integer flags map 1 to true.
     */
    public static Demo fromCursor(Cursor cursor) {
        Demo demo = new Demo();
        demo.set_id(cursor.getLong(0));
        demo.setId(cursor.getString(1));
        demo.profileId = cursor.getString(2);
        demo.leadId = cursor.getString(3);
        demo.demoType = cursor.getString(4);
        demo.startTime = cursor.getString(5);
        demo.durationMinutes = cursor.getInt(6);
        demo.checkInAt = cursor.getString(7);
        demo.checkOutAt = cursor.getString(8);
        demo.checkInLatitude = cursor.getString(9);
        demo.checkInLongitude = cursor.getString(10);
        demo.addressLatitude = cursor.getString(11);
        demo.addressLongitude = cursor.getString(12);
        demo.occured = cursor.getInt(13) == 1;
        demo.qualifyLocationId = cursor.getString(14);
        demo.attendedBy = cursor.getInt(15);
        demo.sale = cursor.getInt(16) == 1;
        demo.reasonNoSale = cursor.getString(17);
        demo.reportedCPO = cursor.getInt(18);
        demo.leads = cursor.getInt(19);
        demo.rulesNQ = cursor.getInt(20) == 1;
        demo.managerNQ = cursor.getInt(21) == 1;
        demo.srnq = cursor.getInt(22) == 1;
        demo.address = cursor.getString(23);
        demo.zipCode = cursor.getString(24);
        demo.canceled = cursor.getInt(25) == 1;
        demo.setDeleted(cursor.getInt(26) == 1);
        demo.whoWasOnDemo = cursor.getInt(27);
        demo.demoLocation = cursor.getInt(28);
        demo.week = cursor.getInt(29);
        demo.manuallyAdded = cursor.getInt(30) == 1;
        demo.managerQualified = cursor.getInt(31) == 1;
        if (cursor.getColumnCount() > 33) {
            demo.attachedName = cursor.getString(32);
            if (cursor.getColumnCount() > 36) {
                demo.leadQualifyAge = cursor.getInt(35);
                demo.leadEmployed = cursor.getInt(36);
            }
        } else {
            demo.dateKey = cursor.getInt(32);
        }
        return demo;
    }

    /**
     * Reads the current row of a DemoDbSchema.QueryDemosToday cursor: 0 _id, 1 id, 2 start, 3
     * type, 4 profile, 5-6 the rep's first and last name (the attached name), 7 ranking.
     */
    public static Demo fromCursorDemosToday(Cursor cursor) {
        Demo demo = new Demo();
        demo.set_id(cursor.getLong(0));
        demo.setId(cursor.getString(1));
        demo.startTime = cursor.getString(2);
        demo.demoType = cursor.getString(3);
        demo.profileId = cursor.getString(4);
        demo.attachedName = cursor.getString(5) + " " + cursor.getString(6);
        demo.qualifiedRanking = cursor.getInt(7);
        return demo;
    }
}
