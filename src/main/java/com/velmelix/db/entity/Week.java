/*
 * Holds one calendar week row, with company, campaign, month, year, cutoff and date fields.
 * fromCursor copies fixed column positions into a new instance and returns an empty Week when the
 * cursor is null or has no rows, so the caller must already have moved the cursor to the wanted
 * row. The week start and end getters parse the stored "yyyy-MM-dd HH:mm:ss" text with a format
 * from the application's getDateFormatInOfficeTime and return epoch milliseconds as a string. The
 * other getters return the raw values, and some substitute defaults.
 */
package com.velmelix.db.entity;

import android.database.Cursor;

import com.velmelix.aeva.VectorApplication;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Week extends BaseEntity {

	private static final long serialVersionUID = 6501048401663859557L;
	private String companyNumber;
    private Integer week;
    private Integer yearNumber;
    private Integer campaignNumber;
    private Integer monthNumber;
    private String roloCutoff;
    private Boolean currentWeek;
    private String startDate;
    private String endDate;
    private String startWeekDate;
    private String endWeekDate;

    public String getCompanyNumber() {
        return companyNumber;
    }

    public void setCompanyNumber(String companyNumber) {
        this.companyNumber = companyNumber;
    }

    /**
     * A null week reads as 0, so getWeekNumber never unboxes null.
     */
    public Integer getWeek() {
        return week == null ? 0 : week;
    }

    public void setWeek(Integer week) {
        this.week = week;
    }

    /**
     * Keeps the last two digits of the combined week value. For example, 201534 gives 34.
     */
    public Integer getWeekNumber(){
        return getWeek() % 100;
    }

    public Integer getYear() {
        return yearNumber;
    }

    public void setYear(Integer year) {
        this.yearNumber = year;
    }

    public Integer getCampaign() {
        return campaignNumber;
    }

    public void setCampaign(Integer campaign) {
        this.campaignNumber = campaign;
    }

    public Integer getMonth() {
        return monthNumber;
    }

    public void setMonth(Integer month) {
        this.monthNumber = month;
    }

    public String getRoloCutoff() {
        return roloCutoff;
    }

    public void setRoloCutoff(String roloCutoff) {
        this.roloCutoff = roloCutoff;
    }

    public Boolean getCurrentWeek() {
        return currentWeek;
    }

    public void setCurrentWeek(Boolean currentWeek) {
        this.currentWeek = currentWeek;
    }

    public static Week fromCursor(Cursor c) {
        Week result = new Week();
        if(c != null && c.getCount() > 0) {
            // Columns are read by position rather than by name, so the query's column order must
            // match these indices. Column 11 is not read.
            result.set_id(c.getInt(0));
            result.setId(c.getString(1));
            result.setCompanyNumber(c.getString(3));
            result.setWeek(c.getInt(9));
            result.setYear(c.getInt(10));
            result.setCampaign(c.getInt(2));
            result.setMonth(c.getInt(6));
            result.setRoloCutoff(c.getString(7));
            // The flag is stored as an integer, and only the value 1 counts as the current week.
            result.setCurrentWeek(c.getInt(4) == 1);
            result.setStartDate(c.getString(8));
            result.setEndDate(c.getString(5));
            result.setStartWeekDate(c.getString(12));
            result.setEndWeekDate(c.getString(13));
        }
        return result;
    }

    public String getStartWeekDate() {
        if(startWeekDate == null) {
            return null;
        }

        // Text such as "2015-08-24 00:00:00" is read in the zone of the format supplied by the
        // application, not the device default. The result is that instant's milliseconds, turned
        // into a string.
        SimpleDateFormat format = VectorApplication.getInstance().getDateFormatInOfficeTime("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date pdt = format.parse(startWeekDate, new ParsePosition(0));
        return String.valueOf(pdt.getTime());
    }

    public void setStartWeekDate(String startWeekDate) {
        this.startWeekDate = startWeekDate;
    }

    public String getEndWeekDate() {
        if(endWeekDate == null) {
            return null;
        }

        // Uses the same format and conversion as getStartWeekDate, applied to the end of the week.
        SimpleDateFormat format = VectorApplication.getInstance().getDateFormatInOfficeTime("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date pdt = format.parse(endWeekDate, new ParsePosition(0));
        return String.valueOf(pdt.getTime());
    }

    public void setEndWeekDate(String endWeekDate) {
        this.endWeekDate = endWeekDate;
    }

    public String getStartDate() {
        // A missing start date is reported as "0", while getEndDate returns null for a missing end
        // date.
        return startDate == null ? "0" : startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }
}
