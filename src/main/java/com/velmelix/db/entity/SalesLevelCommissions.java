/*
 * Holds one row of the sales-level table: a country, a CPO range from minimum to maximum, title
 * fields, the next level's code, a commission program name and a commission value. fromCursor
 * fills every field from the cursor's current row. No relation between the minimum and maximum CPO
 * is checked.
 */
package com.velmelix.db.entity;

import android.database.Cursor;

public class SalesLevelCommissions extends BaseEntity {
    private static final long serialVersionUID = -4247397930438396084L;

    /**
     * Every field is boxed, so values set directly through setters may be null.
     */
    private String country;
    private Integer minimumCPO;
    private Integer maximumCPO;
    private String fieldTitle;
    private String titleCode;
    private String titleDescription;
    private String nextSalesLevelCode;
    private String commissionProgram;

    /**
     * Comes from column 2, ahead of the range and title columns that begin at 4.
     */
    private Integer commission;

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public Integer getMinimumCPO() {
        return minimumCPO;
    }

    public void setMinimumCPO(Integer minimumCPO) {
        this.minimumCPO = minimumCPO;
    }

    public Integer getMaximumCPO() {
        return maximumCPO;
    }

    public void setMaximumCPO(Integer maximumCPO) {
        this.maximumCPO = maximumCPO;
    }

    public String getFieldTitle() {
        return fieldTitle;
    }

    public void setFieldTitle(String fieldTitle) {
        this.fieldTitle = fieldTitle;
    }

    public String getTitleCode() {
        return titleCode;
    }

    public void setTitleCode(String titleCode) {
        this.titleCode = titleCode;
    }

    public String getTitleDescription() {
        return titleDescription;
    }

    public void setTitleDescription(String titleDescription) {
        this.titleDescription = titleDescription;
    }

    public Integer getCommission() {
        return commission;
    }

    public void setCommission(Integer commission) {
        this.commission = commission;
    }

    /**
     * Reads twelve columns of the current row with no count or null check, so the caller must have
     * moved the cursor onto a row. Deleted is true only when column 3 is exactly 1.
     */
    public static SalesLevelCommissions fromCursor(Cursor cursor) {
        SalesLevelCommissions levelCommissions = new SalesLevelCommissions();

        levelCommissions.set_id(cursor.getInt(0));
        levelCommissions.setId(cursor.getString(1));
        levelCommissions.setDeleted(cursor.getInt(3) == 1);
        levelCommissions.setCountry(cursor.getString(4));
        levelCommissions.setMinimumCPO(cursor.getInt(5));
        levelCommissions.setMaximumCPO(cursor.getInt(6));
        levelCommissions.setFieldTitle(cursor.getString(7));
        levelCommissions.setTitleCode(cursor.getString(8));
        levelCommissions.setTitleDescription(cursor.getString(9));
        levelCommissions.setCommission(cursor.getInt(2));
        levelCommissions.setNextSalesLevelCode(cursor.getString(10));
        levelCommissions.setCommissionProgram(cursor.getString(11));
        return levelCommissions;
    }

    public String getNextSalesLevelCode() {
        return nextSalesLevelCode;
    }

    public void setNextSalesLevelCode(String nextSalesLevelCode) {
        this.nextSalesLevelCode = nextSalesLevelCode;
    }

    public String getCommissionProgram() {
        return commissionProgram;
    }

    public void setCommissionProgram(String commissionProgram) {
        this.commissionProgram = commissionProgram;
    }
}
