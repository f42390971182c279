/*
 * Keeps the running totals in the collated activity report table in step with changes to calls,
 * demos, daily demo goals and PDI reports. Each update first resolves a Week row for the company,
 * either by timestamp or by week number. It then reads up to six reports that share that week
 * (day, week, month, campaign, year and career), adjusts their counters, and writes each one back
 * through the ContentResolver. Rows are found by profile id, or by office id when the profile id
 * is empty; the highest _ID wins, and a zeroed report is built when none matches. Edits subtract
 * the old record and then add the new one, so both halves must test the same conditions.
 */
package com.velmelix.helpers;

import android.content.ContentResolver;
import android.database.Cursor;
import android.text.TextUtils;

import com.velmelix.aeva.VectorApplication;
import com.velmelix.db.CollatedActivityReportDbSchema;
import com.velmelix.db.WeekDbSchema;
import com.velmelix.db.entity.Call;
import com.velmelix.db.entity.CollatedActivityReport;
import com.velmelix.db.entity.CollatedPdiActivityReport;
import com.velmelix.db.entity.Demo;
import com.velmelix.db.entity.Profile;
import com.velmelix.db.entity.RepDailyDemoGoal;
import com.velmelix.db.entity.Week;
import com.velmelix.utils.L;
import com.velmelix.utils.UIUtils;

import java.util.ArrayList;
import java.util.Calendar;

import static com.velmelix.db.CollatedActivityReportDbSchema.CONTENT_URI;

/**
 * Holds no state besides the resolver. Every update re-reads the current rows from the provider
 * and writes whole rows back, so nothing is cached between calls and each step sees what the
 * previous step stored.
 */
public class UpdateReportHelper {
    /**
     * Used for every Week query, every report query and every write. Each write is an insert of a
     * report's full ContentValues, for fetched reports and newly built ones alike.
     */
    private ContentResolver contentResolver;
    private final static String TAG = "UpdateReportHelper";

    public UpdateReportHelper(ContentResolver contentResolver) {
        this.contentResolver = contentResolver;
    }


    /**
     * With addReport true, counts one call into all six report levels of the rep; with false,
     * takes one call out again. The calls count always changes. Any resolution other than NotHome
     * also changes reached, and a Scheduled resolution changes scheduled as well, so a Scheduled
     * call moves all three counters. A removal must use the same resolution and date the call was
     * added with, or the two passes will not cancel.
     */
    public void updateCallReport(Profile profile, Call newCall, boolean addReport) {
        // The calendar starts at the current office time. Its DAY_OF_WEEK is what places the call
        // in a day report, so a call with no date lands on today's weekday.
        Calendar officeLocalTime = VectorApplication.getInstance().getCalendarInOfficeTime();
        // The week is looked up from the raw call date string, or from the current office time
        // when it is empty, before that string is parsed. A non-numeric date still reaches the
        // week query, and the parse below throws NumberFormatException.
        Week week = getWeek(TextUtils.isEmpty(newCall.getCallDate()) ? String.valueOf(officeLocalTime.getTimeInMillis()) : newCall.getCallDate(), profile.getCompanyNumber());
        // Moves the calendar to the call date so that the day number below agrees with the week
        // found above. Without this step, a dated call would be filed under today's weekday inside
        // the call's week.
        if (!TextUtils.isEmpty(newCall.getCallDate()))
            officeLocalTime.setTimeInMillis(Long.valueOf(newCall.getCallDate()));

        int dayNumber = UIUtils.getDayNumber(officeLocalTime.get(Calendar.DAY_OF_WEEK));
        L.i(TAG, "dayNumber: " + dayNumber);
        // None of the six reads passes an office id, so getIdForSearch and getColumnForSearch pick
        // the profile id, and only the rep's own rows are read and changed.
        CollatedActivityReport dayReport = getDayReport(week, dayNumber, profile.getProfileId(), null, false);
        CollatedActivityReport weekReport = getWeekReport(week, profile.getProfileId(), null, false);
        CollatedActivityReport monthReport = getMonthReport(week, profile.getProfileId(), null, false);
        CollatedActivityReport campaignReport = getCampaignReport(week, profile.getProfileId(), null, false);
        CollatedActivityReport yearReport = getYearReport(week, profile.getProfileId(), null, false);
        CollatedActivityReport careerReport = getCareerReport(week, profile.getProfileId(), null, false);

        // Example: with addReport true and a stored calls value of 4, every level becomes 5; with
        // false it becomes 3. Nothing here stops at zero, so a removal from a freshly built report
        // stores -1.
        dayReport.setCalls(addReport ? dayReport.getCalls() + 1 : dayReport.getCalls() - 1);
        weekReport.setCalls(addReport ? weekReport.getCalls() + 1 : weekReport.getCalls() - 1);
        monthReport.setCalls(addReport ? monthReport.getCalls() + 1 : monthReport.getCalls() - 1);
        campaignReport.setCalls(addReport ? campaignReport.getCalls() + 1 : campaignReport.getCalls() - 1);
        yearReport.setCalls(addReport ? yearReport.getCalls() + 1 : yearReport.getCalls() - 1);
        careerReport.setCalls(addReport ? careerReport.getCalls() + 1 : careerReport.getCalls() - 1);

        // The stored resolution must equal the enum name exactly for the NotHome test to match. A
        // null resolution fails that equality and so is counted as reached.
        if (!Call.CallResolution.NotHome.toString().equals(newCall.getResolution())) {
            dayReport.setReached(addReport ? dayReport.getReached() + 1 : dayReport.getReached() - 1);
            weekReport.setReached(addReport ? weekReport.getReached() + 1 : weekReport.getReached() - 1);
            monthReport.setReached(addReport ? monthReport.getReached() + 1 : monthReport.getReached() - 1);
            campaignReport.setReached(addReport ? campaignReport.getReached() + 1 : campaignReport.getReached() - 1);
            yearReport.setReached(addReport ? yearReport.getReached() + 1 : yearReport.getReached() - 1);
            careerReport.setReached(addReport ? careerReport.getReached() + 1 : careerReport.getReached() - 1);
        }

        if (Call.CallResolution.Scheduled.toString().equals(newCall.getResolution())) {
            dayReport.setScheduled(addReport ? dayReport.getScheduled() + 1 : dayReport.getScheduled() - 1);
            weekReport.setScheduled(addReport ? weekReport.getScheduled() + 1 : weekReport.getScheduled() - 1);
            monthReport.setScheduled(addReport ? monthReport.getScheduled() + 1 : monthReport.getScheduled() - 1);
            campaignReport.setScheduled(addReport ? campaignReport.getScheduled() + 1 : campaignReport.getScheduled() - 1);
            yearReport.setScheduled(addReport ? yearReport.getScheduled() + 1 : yearReport.getScheduled() - 1);
            careerReport.setScheduled(addReport ? careerReport.getScheduled() + 1 : careerReport.getScheduled() - 1);
        }
        // The six rows are written only after every counter has been set. Each is a separate
        // insert, so an exception partway through leaves the earlier levels written and the later
        // ones unchanged.
        contentResolver.insert(CONTENT_URI, dayReport.toContentValues());
        contentResolver.insert(CONTENT_URI, weekReport.toContentValues());
        contentResolver.insert(CONTENT_URI, monthReport.toContentValues());
        contentResolver.insert(CONTENT_URI, campaignReport.toContentValues());
        contentResolver.insert(CONTENT_URI, yearReport.toContentValues());
        contentResolver.insert(CONTENT_URI, careerReport.toContentValues());
    }


    /**
     * Which arguments are null decides the case. A null oldDemo means a creation, which is added
     * unless it is deleted. Two non-null demos mean an edit. A null newDemo with an oldDemo
     * present matches neither branch and changes nothing. A null newDemo with a null oldDemo
     * throws NullPointerException at isDeleted.
     */
    public void updateDemoReport(Profile profile, Demo newDemo, Demo oldDemo) {
        Calendar officeLocalTime = VectorApplication.getInstance().getCalendarInOfficeTime();

        // A newly created demo is counted as the insert half of an edit counts it. A deleted
        // demo is not counted.
        if (oldDemo == null && !newDemo.isDeleted()) {
            // The start time is a millisecond string. It is used unchanged in the Week range query
            // and only then parsed, so a non-numeric value throws at the parse after the week
            // lookup has already run.
            Week week = getWeek(newDemo.getStartTime(), profile.getCompanyNumber());
            officeLocalTime.setTimeInMillis(Long.valueOf(newDemo.getStartTime()));
            int dayNumber = UIUtils.getDayNumber(officeLocalTime.get(Calendar.DAY_OF_WEEK));
            L.e(TAG, "dayNumber: " + dayNumber);
            addDemoToReports(profile, newDemo, week, dayNumber);
        } else if (newDemo != null && oldDemo != null) {
            // Delete old demo
            Week oldWeek = getWeek(oldDemo.getStartTime(), profile.getCompanyNumber());
            // When the old start time is the text "null", the calendar keeps the current office
            // time. The day number computed from it is then only logged.
            if (!oldDemo.getStartTime().equals("null"))
                officeLocalTime.setTimeInMillis(Long.valueOf(oldDemo.getStartTime()));
            int oldDayNumber = UIUtils.getDayNumber(officeLocalTime.get(Calendar.DAY_OF_WEEK));
            L.e(TAG, "oldDayNumber: " + oldDayNumber);

            // A deleted old demo is skipped because the insert half below never counts a deleted
            // demo, so there is nothing of it to take back out. An old start time holding the
            // text "null" never parses, so such a demo was never counted and is skipped too.
            if (!oldDemo.isDeleted() && !oldDemo.getStartTime().equals("null")) {
                CollatedActivityReport dayReport = getDayReport(oldWeek, oldDayNumber, profile.getProfileId(), null, false);
                CollatedActivityReport weekReport = getWeekReport(oldWeek, profile.getProfileId(), null, false);
                CollatedActivityReport monthReport = getMonthReport(oldWeek, profile.getProfileId(), null, false);
                CollatedActivityReport campaignReport = getCampaignReport(oldWeek, profile.getProfileId(), null, false);
                CollatedActivityReport yearReport = getYearReport(oldWeek, profile.getProfileId(), null, false);
                CollatedActivityReport careerReport = getCareerReport(oldWeek, profile.getProfileId(), null, false);

                // demosScheduled drops for every counted old demo, canceled or not. This matches
                // addDemoToReports, which adds it without any condition.
                dayReport.setDemosScheduled(dayReport.getDemosScheduled() - 1);
                weekReport.setDemosScheduled(weekReport.getDemosScheduled() - 1);
                monthReport.setDemosScheduled(monthReport.getDemosScheduled() - 1);
                campaignReport.setDemosScheduled(campaignReport.getDemosScheduled() - 1);
                yearReport.setDemosScheduled(yearReport.getDemosScheduled() - 1);
                careerReport.setDemosScheduled(careerReport.getDemosScheduled() - 1);

                // Remaining and completed split on getOccured. A non-canceled demo sits in exactly
                // one of the two, and a canceled demo in neither. Example: a demo that had
                // occurred takes 1 from completed here, not from remaining.
                if (!oldDemo.isCanceled() && !oldDemo.getOccured()) {
                    dayReport.setDemosRemaining(dayReport.getDemosRemaining() - 1);
                    weekReport.setDemosRemaining(weekReport.getDemosRemaining() - 1);
                    monthReport.setDemosRemaining(monthReport.getDemosRemaining() - 1);
                    campaignReport.setDemosRemaining(campaignReport.getDemosRemaining() - 1);
                    yearReport.setDemosRemaining(yearReport.getDemosRemaining() - 1);
                    careerReport.setDemosRemaining(careerReport.getDemosRemaining() - 1);
                }

                if (!oldDemo.isCanceled() && oldDemo.getOccured()) {
                    dayReport.setDemosCompleted(dayReport.getDemosCompleted() - 1);
                    weekReport.setDemosCompleted(weekReport.getDemosCompleted() - 1);
                    monthReport.setDemosCompleted(monthReport.getDemosCompleted() - 1);
                    campaignReport.setDemosCompleted(campaignReport.getDemosCompleted() - 1);
                    yearReport.setDemosCompleted(yearReport.getDemosCompleted() - 1);
                    careerReport.setDemosCompleted(careerReport.getDemosCompleted() - 1);
                }

                // Sales are tested apart from occurrence, so a non-canceled sale is counted out
                // whether or not the demo is marked as occurred.
                if (!oldDemo.isCanceled() && oldDemo.isSale()) {
                    dayReport.setSales(dayReport.getSales() - 1);
                    weekReport.setSales(weekReport.getSales() - 1);
                    monthReport.setSales(monthReport.getSales() - 1);
                    campaignReport.setSales(campaignReport.getSales() - 1);
                    yearReport.setSales(yearReport.getSales() - 1);
                    careerReport.setSales(careerReport.getSales() - 1);
                }

                // CPO and leads are amounts rather than counts, so the demo's stored amount is
                // subtracted. A null or non-positive amount added nothing, so it is skipped here
                // too. Example: leads of 3 on the old demo turn a week total of 10 into 7.
                if (!oldDemo.isCanceled() && oldDemo.getReportedCPO() != null && oldDemo.getReportedCPO() > 0) {
                    dayReport.setCpoReported(dayReport.getCpoReported() - oldDemo.getReportedCPO());
                    weekReport.setCpoReported(weekReport.getCpoReported() - oldDemo.getReportedCPO());
                    monthReport.setCpoReported(monthReport.getCpoReported() - oldDemo.getReportedCPO());
                    campaignReport.setCpoReported(campaignReport.getCpoReported() - oldDemo.getReportedCPO());
                    yearReport.setCpoReported(yearReport.getCpoReported() - oldDemo.getReportedCPO());
                    careerReport.setCpoReported(careerReport.getCpoReported() - oldDemo.getReportedCPO());
                }
                if (!oldDemo.isCanceled() && oldDemo.getLeads() != null && oldDemo.getLeads() > 0) {
                    dayReport.setLeads(dayReport.getLeads() - oldDemo.getLeads());
                    weekReport.setLeads(weekReport.getLeads() - oldDemo.getLeads());
                    monthReport.setLeads(monthReport.getLeads() - oldDemo.getLeads());
                    campaignReport.setLeads(campaignReport.getLeads() - oldDemo.getLeads());
                    yearReport.setLeads(yearReport.getLeads() - oldDemo.getLeads());
                    careerReport.setLeads(careerReport.getLeads() - oldDemo.getLeads());
                }

                // These rows are written before the new side runs, because addDemoToReports reads
                // the rows back from the provider. When the old and new demo share a period, the
                // addition then starts from the reduced totals rather than from the values read
                // before the subtraction.
                contentResolver.insert(CONTENT_URI, dayReport.toContentValues());
                contentResolver.insert(CONTENT_URI, weekReport.toContentValues());
                contentResolver.insert(CONTENT_URI, monthReport.toContentValues());
                contentResolver.insert(CONTENT_URI, campaignReport.toContentValues());
                contentResolver.insert(CONTENT_URI, yearReport.toContentValues());
                contentResolver.insert(CONTENT_URI, careerReport.toContentValues());
            }

            // Insert new demo
            Week newWeek = getWeek(newDemo.getStartTime(), profile.getCompanyNumber());
            officeLocalTime.setTimeInMillis(Long.valueOf(newDemo.getStartTime()));
            int newDayNumber = UIUtils.getDayNumber(officeLocalTime.get(Calendar.DAY_OF_WEEK));
            L.e(TAG, "newDayNumber: " + newDayNumber);

            // A demo edited into the deleted state only loses its old contribution and gains
            // nothing back.
            if (!newDemo.isDeleted()) {
                addDemoToReports(profile, newDemo, newWeek, newDayNumber);
            }
        }
    }

    /**
     * Adds a demo that is not deleted to the rep's demo counts for its day and periods: the insert
     * half of an edit, and the whole of a creation.
     */
    private void addDemoToReports(Profile profile, Demo newDemo, Week week, int dayNumber) {
        // The reports are read here rather than passed in, so this half sees any rows the
        // subtraction half has just written for the same periods.
        CollatedActivityReport dayReport = getDayReport(week, dayNumber, profile.getProfileId(), null, false);
        CollatedActivityReport weekReport = getWeekReport(week, profile.getProfileId(), null, false);
        CollatedActivityReport monthReport = getMonthReport(week, profile.getProfileId(), null, false);
        CollatedActivityReport campaignReport = getCampaignReport(week, profile.getProfileId(), null, false);
        CollatedActivityReport yearReport = getYearReport(week, profile.getProfileId(), null, false);
        CollatedActivityReport careerReport = getCareerReport(week, profile.getProfileId(), null, false);

        // These additions mirror the subtractions in updateDemoReport condition for condition. A
        // change to one half must be matched in the other, or every edit leaves a residue.
        dayReport.setDemosScheduled(dayReport.getDemosScheduled() + 1);
        weekReport.setDemosScheduled(weekReport.getDemosScheduled() + 1);
        monthReport.setDemosScheduled(monthReport.getDemosScheduled() + 1);
        campaignReport.setDemosScheduled(campaignReport.getDemosScheduled() + 1);
        yearReport.setDemosScheduled(yearReport.getDemosScheduled() + 1);
        careerReport.setDemosScheduled(careerReport.getDemosScheduled() + 1);

        // Example: a non-canceled demo with occurred false adds 1 to scheduled and to remaining.
        // If it is later edited to occurred true, the edit takes 1 from remaining and adds 1 to
        // completed, and scheduled nets to zero.
        if (!newDemo.isCanceled() && !newDemo.getOccured()) {
            dayReport.setDemosRemaining(dayReport.getDemosRemaining() + 1);
            weekReport.setDemosRemaining(weekReport.getDemosRemaining() + 1);
            monthReport.setDemosRemaining(monthReport.getDemosRemaining() + 1);
            campaignReport.setDemosRemaining(campaignReport.getDemosRemaining() + 1);
            yearReport.setDemosRemaining(yearReport.getDemosRemaining() + 1);
            careerReport.setDemosRemaining(careerReport.getDemosRemaining() + 1);
        }

        if (!newDemo.isCanceled() && newDemo.getOccured()) {
            dayReport.setDemosCompleted(dayReport.getDemosCompleted() + 1);
            weekReport.setDemosCompleted(weekReport.getDemosCompleted() + 1);
            monthReport.setDemosCompleted(monthReport.getDemosCompleted() + 1);
            campaignReport.setDemosCompleted(campaignReport.getDemosCompleted() + 1);
            yearReport.setDemosCompleted(yearReport.getDemosCompleted() + 1);
            careerReport.setDemosCompleted(careerReport.getDemosCompleted() + 1);
        }

        // A canceled sale still adds to demosScheduled, but it adds nothing to sales, CPO or
        // leads.
        if (!newDemo.isCanceled() && newDemo.isSale()) {
            dayReport.setSales(dayReport.getSales() + 1);
            weekReport.setSales(weekReport.getSales() + 1);
            monthReport.setSales(monthReport.getSales() + 1);
            campaignReport.setSales(campaignReport.getSales() + 1);
            yearReport.setSales(yearReport.getSales() + 1);
            careerReport.setSales(careerReport.getSales() + 1);
        }

        // The null check has to come before the comparison, because comparing a null amount with 0
        // would unbox it and throw.
        if (!newDemo.isCanceled() && newDemo.getReportedCPO() != null && newDemo.getReportedCPO() > 0) {
            dayReport.setCpoReported(dayReport.getCpoReported() + newDemo.getReportedCPO());
            weekReport.setCpoReported(weekReport.getCpoReported() + newDemo.getReportedCPO());
            monthReport.setCpoReported(monthReport.getCpoReported() + newDemo.getReportedCPO());
            campaignReport.setCpoReported(campaignReport.getCpoReported() + newDemo.getReportedCPO());
            yearReport.setCpoReported(yearReport.getCpoReported() + newDemo.getReportedCPO());
            careerReport.setCpoReported(careerReport.getCpoReported() + newDemo.getReportedCPO());
        }
        if (!newDemo.isCanceled() && newDemo.getLeads() != null && newDemo.getLeads() > 0) {
            dayReport.setLeads(dayReport.getLeads() + newDemo.getLeads());
            weekReport.setLeads(weekReport.getLeads() + newDemo.getLeads());
            monthReport.setLeads(monthReport.getLeads() + newDemo.getLeads());
            campaignReport.setLeads(campaignReport.getLeads() + newDemo.getLeads());
            yearReport.setLeads(yearReport.getLeads() + newDemo.getLeads());
            careerReport.setLeads(careerReport.getLeads() + newDemo.getLeads());
        }

        // Each level is a separate insert, in the same day-to-career order as the subtraction
        // half.
        contentResolver.insert(CONTENT_URI, dayReport.toContentValues());
        contentResolver.insert(CONTENT_URI, weekReport.toContentValues());
        contentResolver.insert(CONTENT_URI, monthReport.toContentValues());
        contentResolver.insert(CONTENT_URI, campaignReport.toContentValues());
        contentResolver.insert(CONTENT_URI, yearReport.toContentValues());
        contentResolver.insert(CONTENT_URI, careerReport.toContentValues());
    }

    /**
     * A null old goal adds the new goal. When both goals are present, the old one is subtracted
     * and the new one added. A null new goal with a present old goal changes nothing. A null new
     * goal with a null old goal throws NullPointerException inside updateCollatedActivityReport,
     * at getDemosGoal.
     */
    public void updateDailyDemoGoalReport(Profile profile, RepDailyDemoGoal newRepDailyDemoGoal, RepDailyDemoGoal oldRepDailyDemoGoal) {
        if (oldRepDailyDemoGoal == null) {
            updateCollatedActivityReport(profile.getCompanyNumber(), profile.getProfileId(), profile.getOfficeId(), newRepDailyDemoGoal, true);
        } else if (newRepDailyDemoGoal != null && oldRepDailyDemoGoal != null) {
            // The subtraction runs first and writes its rows. The addition then re-reads those
            // rows, so a goal that stays in the same periods nets to the difference of the two
            // goals.
            updateCollatedActivityReport(profile.getCompanyNumber(), profile.getProfileId(), profile.getOfficeId(), oldRepDailyDemoGoal, false);
            updateCollatedActivityReport(profile.getCompanyNumber(), profile.getProfileId(), profile.getOfficeId(), newRepDailyDemoGoal, true);
        }
    }

    /**
     * Runs updateRepCollatedActivityReport twice for the same PDI report, first with addReport
     * false and then with true. Neither call passes an office id, so the target rows are the rep's
     * own and profileId is never cleared.
     */
    public void updateRepReport(Profile profile, CollatedPdiActivityReport newCollatedPdiReport, CollatedPdiActivityReport deletedCollatedPdiReport) {
        updateRepCollatedActivityReport(profile.getCompanyNumber(), profile.getProfileId(), null, newCollatedPdiReport, false);
        updateRepCollatedActivityReport(profile.getCompanyNumber(), profile.getProfileId(), null, newCollatedPdiReport, true);
    }
    /**
     * Passes the profile's office id, so the six target rows are the office's rows. The rep day
     * report used for subtraction is still read by profile id.
     */
    public void updateOfficeReport(Profile profile, CollatedPdiActivityReport newCollatedPdiReport, CollatedPdiActivityReport deletedCollatedPdiReport) {
        updateOfficeCollatedActivityReport(profile.getCompanyNumber(), profile.getProfileId(), profile.getOfficeId(), newCollatedPdiReport, false);
        updateOfficeCollatedActivityReport(profile.getCompanyNumber(), profile.getProfileId(), profile.getOfficeId(),newCollatedPdiReport, true);
    }

    /**
     * A goal that is null or not positive returns at once, so nothing is written for it on either
     * side of an edit. Example: adding a goal of 5 to a week report whose goal is 20 gives 25, and
     * removing it gives 15.
     */
    private void updateCollatedActivityReport(String companyNumber, String profileId, String officeId, RepDailyDemoGoal newRepDailyDemoGoal, boolean addReport) {
        Calendar officeLocalTime = VectorApplication.getInstance().getCalendarInOfficeTime();
        if (newRepDailyDemoGoal.getDemosGoal() == null || newRepDailyDemoGoal.getDemosGoal() <= 0)
            return;
        Week week = getWeek(newRepDailyDemoGoal.getDemoDate(), companyNumber);
        // The demo date must parse as a long. It sets the weekday used to pick the day report
        // inside the week found from the same date.
        officeLocalTime.setTimeInMillis(Long.valueOf(newRepDailyDemoGoal.getDemoDate()));
        int dayNumber = UIUtils.getDayNumber(officeLocalTime.get(Calendar.DAY_OF_WEEK));
        L.e(TAG, "dayNumber: " + dayNumber);
        CollatedActivityReport dayReport = getDayReport(week, dayNumber, profileId, null, false);
        CollatedActivityReport weekReport = getWeekReport(week, profileId, null, false);
        CollatedActivityReport monthReport = getMonthReport(week, profileId, null, false);
        CollatedActivityReport campaignReport = getCampaignReport(week, profileId, null, false);
        CollatedActivityReport yearReport = getYearReport(week, profileId, null, false);
        CollatedActivityReport careerReport = getCareerReport(week, profileId, null, false);

        dayReport.setGoal(addReport ? dayReport.getGoal() + newRepDailyDemoGoal.getDemosGoal() : dayReport.getGoal() - newRepDailyDemoGoal.getDemosGoal());
        weekReport.setGoal(addReport ? weekReport.getGoal() + newRepDailyDemoGoal.getDemosGoal() : weekReport.getGoal() - newRepDailyDemoGoal.getDemosGoal());
        monthReport.setGoal(addReport ? monthReport.getGoal() + newRepDailyDemoGoal.getDemosGoal() : monthReport.getGoal() - newRepDailyDemoGoal.getDemosGoal());
        campaignReport.setGoal(addReport ? campaignReport.getGoal() + newRepDailyDemoGoal.getDemosGoal() : campaignReport.getGoal() - newRepDailyDemoGoal.getDemosGoal());
        yearReport.setGoal(addReport ? yearReport.getGoal() + newRepDailyDemoGoal.getDemosGoal() : yearReport.getGoal() - newRepDailyDemoGoal.getDemosGoal());
        careerReport.setGoal(addReport ? careerReport.getGoal() + newRepDailyDemoGoal.getDemosGoal() : careerReport.getGoal() - newRepDailyDemoGoal.getDemosGoal());

        contentResolver.insert(CONTENT_URI, dayReport.toContentValues());
        contentResolver.insert(CONTENT_URI, weekReport.toContentValues());
        contentResolver.insert(CONTENT_URI, monthReport.toContentValues());
        contentResolver.insert(CONTENT_URI, campaignReport.toContentValues());
        contentResolver.insert(CONTENT_URI, yearReport.toContentValues());
        contentResolver.insert(CONTENT_URI, careerReport.toContentValues());
    }

    /**
     * Finds the week by number and takes the day index straight from the PDI report. With
     * addReport true, each PDI field is set to the value from the report's ordinary getter plus
     * the PDI report's value. With false, it is set to that getter value minus the rep day
     * report's value. The rep day figure is used even for the week, month, campaign, year and
     * career levels.
     */
    private void updateRepCollatedActivityReport(String companyNumber, String profileId, String officeId,CollatedPdiActivityReport pdiReport , boolean addReport) {
        Week week = getWeekByWeekNumber(pdiReport.getWeek(),companyNumber);
        int dayNumber = pdiReport.getDay();
        L.e(TAG, "dayNumber: " + dayNumber);

        // Read before profileId may be cleared below, so it always targets the rep's own day row
        // for this week and day.
        CollatedActivityReport repDayReport = getDayReport(week, dayNumber, profileId, null, true);

        // Clearing profileId makes getColumnForSearch choose the office column. createEmptyReport
        // then stamps the office id on any report it has to build.
        if (!TextUtils.isEmpty(officeId)) {
            profileId = null;
        }
        CollatedActivityReport dayReport = getDayReport(week, dayNumber, profileId, officeId,true);
        CollatedActivityReport weekReport = getWeekReport(week, profileId, officeId, true);
        CollatedActivityReport monthReport = getMonthReport(week, profileId, officeId, true);
        CollatedActivityReport campaignReport = getCampaignReport(week, profileId, officeId, true);
        CollatedActivityReport yearReport = getYearReport(week, profileId, officeId, true);
        CollatedActivityReport careerReport = getCareerReport(week, profileId, officeId, true);

        // PDI cancelled is set to 0 on all six levels on every call, whatever addReport is.
        dayReport.setPdiDemosCancelled(0);
        weekReport.setPdiDemosCancelled(0);
        monthReport.setPdiDemosCancelled(0);
        campaignReport.setPdiDemosCancelled(0);
        yearReport.setPdiDemosCancelled(0);
        careerReport.setPdiDemosCancelled(0);

        // Example with addReport true: if the week report's getter gives 8 and the PDI report
        // gives 3, the week's PDI scheduled becomes 11. A null field in the PDI report leaves that
        // PDI column as it was read.
        if (pdiReport.getDemosScheduled() != null) {
            dayReport.setPdiDemosScheduled(addReport ? dayReport.getDemosScheduled() + pdiReport.getDemosScheduled() : dayReport.getDemosScheduled() - repDayReport.getDemosScheduled());
            weekReport.setPdiDemosScheduled(addReport ? weekReport.getDemosScheduled() + pdiReport.getDemosScheduled() : weekReport.getDemosScheduled() - repDayReport.getDemosScheduled());
            monthReport.setPdiDemosScheduled(addReport ? monthReport.getDemosScheduled() + pdiReport.getDemosScheduled() : monthReport.getDemosScheduled() - repDayReport.getDemosScheduled());
            campaignReport.setPdiDemosScheduled(addReport ? campaignReport.getDemosScheduled() + pdiReport.getDemosScheduled() : campaignReport.getDemosScheduled() - repDayReport.getDemosScheduled());
            yearReport.setPdiDemosScheduled(addReport ? yearReport.getDemosScheduled() + pdiReport.getDemosScheduled() : yearReport.getDemosScheduled() - repDayReport.getDemosScheduled());
            careerReport.setPdiDemosScheduled(addReport ? careerReport.getDemosScheduled() + pdiReport.getDemosScheduled() : careerReport.getDemosScheduled() - repDayReport.getDemosScheduled());
        }

        if (pdiReport.getDemosCompleted() != null) {
            dayReport.setPdiDemosCompleted(addReport ? dayReport.getDemosCompleted() + pdiReport.getDemosCompleted() : dayReport.getDemosCompleted() - repDayReport.getDemosCompleted());
            weekReport.setPdiDemosCompleted(addReport ? weekReport.getDemosCompleted() + pdiReport.getDemosCompleted() : weekReport.getDemosCompleted() - repDayReport.getDemosCompleted());
            monthReport.setPdiDemosCompleted(addReport ? monthReport.getDemosCompleted() + pdiReport.getDemosCompleted() : monthReport.getDemosCompleted() - repDayReport.getDemosCompleted());
            campaignReport.setPdiDemosCompleted(addReport ? campaignReport.getDemosCompleted() + pdiReport.getDemosCompleted() : campaignReport.getDemosCompleted() - repDayReport.getDemosCompleted());
            yearReport.setPdiDemosCompleted(addReport ? yearReport.getDemosCompleted() + pdiReport.getDemosCompleted() : yearReport.getDemosCompleted() - repDayReport.getDemosCompleted());
            careerReport.setPdiDemosCompleted(addReport ? careerReport.getDemosCompleted() + pdiReport.getDemosCompleted() : careerReport.getDemosCompleted() - repDayReport.getDemosCompleted());
        }

        if (pdiReport.getCpoReported() != null) {
            dayReport.setPdiCpoReported(addReport ? dayReport.getCpoReported() + pdiReport.getCpoReported() : dayReport.getCpoReported() - repDayReport.getCpoReported());
            weekReport.setPdiCpoReported(addReport ? weekReport.getCpoReported() + pdiReport.getCpoReported() : weekReport.getCpoReported() - repDayReport.getCpoReported());
            monthReport.setPdiCpoReported(addReport ? monthReport.getCpoReported() + pdiReport.getCpoReported() : monthReport.getCpoReported() - repDayReport.getCpoReported());
            campaignReport.setPdiCpoReported(addReport ? campaignReport.getCpoReported() + pdiReport.getCpoReported() : campaignReport.getCpoReported() - repDayReport.getCpoReported());
            yearReport.setPdiCpoReported(addReport ? yearReport.getCpoReported() + pdiReport.getCpoReported() : yearReport.getCpoReported() - repDayReport.getCpoReported());
            careerReport.setPdiCpoReported(addReport ? careerReport.getCpoReported() + pdiReport.getCpoReported() : careerReport.getCpoReported() - repDayReport.getCpoReported());
        }

        if (pdiReport.getGoal() != null) {
            dayReport.setPdiGoal(addReport ? dayReport.getGoal() + pdiReport.getGoal() : dayReport.getGoal() - repDayReport.getGoal());
            weekReport.setPdiGoal(addReport ? weekReport.getGoal() + pdiReport.getGoal() : weekReport.getGoal() - repDayReport.getGoal());
            monthReport.setPdiGoal(addReport ? monthReport.getGoal() + pdiReport.getGoal() : monthReport.getGoal() - repDayReport.getGoal());
            campaignReport.setPdiGoal(addReport ? campaignReport.getGoal() + pdiReport.getGoal() : campaignReport.getGoal() - repDayReport.getGoal());
            yearReport.setPdiGoal(addReport ? yearReport.getGoal() + pdiReport.getGoal() : yearReport.getGoal() - repDayReport.getGoal());
            careerReport.setPdiGoal(addReport ? careerReport.getGoal() + pdiReport.getGoal() : careerReport.getGoal() - repDayReport.getGoal());
        }

        if (pdiReport.getSales() != null) {
            dayReport.setPdiSales(addReport ? dayReport.getSales() + pdiReport.getSales() : dayReport.getSales() - repDayReport.getSales());
            weekReport.setPdiSales(addReport ? weekReport.getSales() + pdiReport.getSales() : weekReport.getSales() - repDayReport.getSales());
            monthReport.setPdiSales(addReport ? monthReport.getSales() + pdiReport.getSales() : monthReport.getSales() - repDayReport.getSales());
            campaignReport.setPdiSales(addReport ? campaignReport.getSales() + pdiReport.getSales() : campaignReport.getSales() - repDayReport.getSales());
            yearReport.setPdiSales(addReport ? yearReport.getSales() + pdiReport.getSales() : yearReport.getSales() - repDayReport.getSales());
            careerReport.setPdiSales(addReport ? careerReport.getSales() + pdiReport.getSales() : careerReport.getSales() - repDayReport.getSales());
        }

        if (pdiReport.getLeads() != null) {
            dayReport.setPdiLeads(addReport ? dayReport.getLeads() + pdiReport.getLeads() : dayReport.getLeads() - repDayReport.getLeads());
            weekReport.setPdiLeads(addReport ? weekReport.getLeads() + pdiReport.getLeads() : weekReport.getLeads() - repDayReport.getLeads());
            monthReport.setPdiLeads(addReport ? monthReport.getLeads() + pdiReport.getLeads() : monthReport.getLeads() - repDayReport.getLeads());
            campaignReport.setPdiLeads(addReport ? campaignReport.getLeads() + pdiReport.getLeads() : campaignReport.getLeads() - repDayReport.getLeads());
            yearReport.setPdiLeads(addReport ? yearReport.getLeads() + pdiReport.getLeads() : yearReport.getLeads() - repDayReport.getLeads());
            careerReport.setPdiLeads(addReport ? careerReport.getLeads() + pdiReport.getLeads() : careerReport.getLeads() - repDayReport.getLeads());
        }

        // All six levels are written, including career, whether or not any PDI field was non-null.
        contentResolver.insert(CONTENT_URI, dayReport.toContentValues());
        contentResolver.insert(CONTENT_URI, weekReport.toContentValues());
        contentResolver.insert(CONTENT_URI, monthReport.toContentValues());
        contentResolver.insert(CONTENT_URI, campaignReport.toContentValues());
        contentResolver.insert(CONTENT_URI, yearReport.toContentValues());
        contentResolver.insert(CONTENT_URI, careerReport.toContentValues());
    }
    /**
     * Same lookup as updateRepCollatedActivityReport, but the target reports are read with usePdi
     * false and their ordinary fields are changed. Adding puts the PDI report's figures into the
     * office totals; subtracting takes out the rep's day figures.
     */
    private void updateOfficeCollatedActivityReport(String companyNumber, String profileId, String officeId,CollatedPdiActivityReport pdiReport , boolean addReport) {
        Week week = getWeekByWeekNumber(pdiReport.getWeek(),companyNumber);
        int dayNumber = pdiReport.getDay();
        L.e(TAG, "dayNumber: " + dayNumber);

        // The rep day report is read by profile id before profileId is cleared, so a subtraction
        // always removes the rep's own day figures.
        CollatedActivityReport repDayReport = getDayReport(week, dayNumber, profileId, null, true);

        if (!TextUtils.isEmpty(officeId)) {
            profileId = null;
        }
        // After the clear, these reads match on the office id whenever one was given.
        CollatedActivityReport dayReport = getDayReport(week, dayNumber, profileId, officeId,false);
        CollatedActivityReport weekReport = getWeekReport(week, profileId, officeId, false);
        CollatedActivityReport monthReport = getMonthReport(week, profileId, officeId, false);
        CollatedActivityReport campaignReport = getCampaignReport(week, profileId, officeId, false);
        CollatedActivityReport yearReport = getYearReport(week, profileId, officeId, false);
        CollatedActivityReport careerReport = getCareerReport(week, profileId, officeId, false);



        // Example with addReport false: an office month of 30 scheduled and a rep day of 2 gives
        // 28. With true and a PDI value of 2, it gives 32.
        if (pdiReport.getDemosScheduled() != null) {
            dayReport.setDemosScheduled(addReport ? dayReport.getDemosScheduled() + pdiReport.getDemosScheduled() : dayReport.getDemosScheduled() - repDayReport.getDemosScheduled());
            weekReport.setDemosScheduled(addReport ? weekReport.getDemosScheduled() + pdiReport.getDemosScheduled() : weekReport.getDemosScheduled() - repDayReport.getDemosScheduled());
            monthReport.setDemosScheduled(addReport ? monthReport.getDemosScheduled() + pdiReport.getDemosScheduled() : monthReport.getDemosScheduled() - repDayReport.getDemosScheduled());
            campaignReport.setDemosScheduled(addReport ? campaignReport.getDemosScheduled() + pdiReport.getDemosScheduled() : campaignReport.getDemosScheduled() - repDayReport.getDemosScheduled());
            yearReport.setDemosScheduled(addReport ? yearReport.getDemosScheduled() + pdiReport.getDemosScheduled() : yearReport.getDemosScheduled() - repDayReport.getDemosScheduled());
            careerReport.setDemosScheduled(addReport ? careerReport.getDemosScheduled() + pdiReport.getDemosScheduled() : careerReport.getDemosScheduled() - repDayReport.getDemosScheduled());
        }

        if (pdiReport.getDemosCompleted() != null) {
            dayReport.setDemosCompleted(addReport ? dayReport.getDemosCompleted() + pdiReport.getDemosCompleted() : dayReport.getDemosCompleted() - repDayReport.getDemosCompleted());
            weekReport.setDemosCompleted(addReport ? weekReport.getDemosCompleted() + pdiReport.getDemosCompleted() : weekReport.getDemosCompleted() - repDayReport.getDemosCompleted());
            monthReport.setDemosCompleted(addReport ? monthReport.getDemosCompleted() + pdiReport.getDemosCompleted() : monthReport.getDemosCompleted() - repDayReport.getDemosCompleted());
            campaignReport.setDemosCompleted(addReport ? campaignReport.getDemosCompleted() + pdiReport.getDemosCompleted() : campaignReport.getDemosCompleted() - repDayReport.getDemosCompleted());
            yearReport.setDemosCompleted(addReport ? yearReport.getDemosCompleted() + pdiReport.getDemosCompleted() : yearReport.getDemosCompleted() - repDayReport.getDemosCompleted());
            careerReport.setDemosCompleted(addReport ? careerReport.getDemosCompleted() + pdiReport.getDemosCompleted() : careerReport.getDemosCompleted() - repDayReport.getDemosCompleted());
        }

        if (pdiReport.getCpoReported() != null) {
            dayReport.setCpoReported(addReport ? dayReport.getCpoReported() + pdiReport.getCpoReported() : dayReport.getCpoReported() - repDayReport.getCpoReported());
            weekReport.setCpoReported(addReport ? weekReport.getCpoReported() + pdiReport.getCpoReported() : weekReport.getCpoReported() - repDayReport.getCpoReported());
            monthReport.setCpoReported(addReport ? monthReport.getCpoReported() + pdiReport.getCpoReported() : monthReport.getCpoReported() - repDayReport.getCpoReported());
            campaignReport.setCpoReported(addReport ? campaignReport.getCpoReported() + pdiReport.getCpoReported() : campaignReport.getCpoReported() - repDayReport.getCpoReported());
            yearReport.setCpoReported(addReport ? yearReport.getCpoReported() + pdiReport.getCpoReported() : yearReport.getCpoReported() - repDayReport.getCpoReported());
            careerReport.setCpoReported(addReport ? careerReport.getCpoReported() + pdiReport.getCpoReported() : careerReport.getCpoReported() - repDayReport.getCpoReported());
        }

        if (pdiReport.getGoal() != null) {
            dayReport.setGoal(addReport ? dayReport.getGoal() + pdiReport.getGoal() : dayReport.getGoal() - repDayReport.getGoal());
            weekReport.setGoal(addReport ? weekReport.getGoal() + pdiReport.getGoal() : weekReport.getGoal() - repDayReport.getGoal());
            monthReport.setGoal(addReport ? monthReport.getGoal() + pdiReport.getGoal() : monthReport.getGoal() - repDayReport.getGoal());
            campaignReport.setGoal(addReport ? campaignReport.getGoal() + pdiReport.getGoal() : campaignReport.getGoal() - repDayReport.getGoal());
            yearReport.setGoal(addReport ? yearReport.getGoal() + pdiReport.getGoal() : yearReport.getGoal() - repDayReport.getGoal());
            careerReport.setGoal(addReport ? careerReport.getGoal() + pdiReport.getGoal() : careerReport.getGoal() - repDayReport.getGoal());
        }

        if (pdiReport.getSales() != null) {
            dayReport.setSales(addReport ? dayReport.getSales() + pdiReport.getSales() : dayReport.getSales() - repDayReport.getSales());
            weekReport.setSales(addReport ? weekReport.getSales() + pdiReport.getSales() : weekReport.getSales() - repDayReport.getSales());
            monthReport.setSales(addReport ? monthReport.getSales() + pdiReport.getSales() : monthReport.getSales() - repDayReport.getSales());
            campaignReport.setSales(addReport ? campaignReport.getSales() + pdiReport.getSales() : campaignReport.getSales() - repDayReport.getSales());
            yearReport.setSales(addReport ? yearReport.getSales() + pdiReport.getSales() : yearReport.getSales() - repDayReport.getSales());
            careerReport.setSales(addReport ? careerReport.getSales() + pdiReport.getSales() : careerReport.getSales() - repDayReport.getSales());
        }

        // The day report is set after the longer periods here. Each report is a separate object,
        // so the order has no effect on the results.
        if (pdiReport.getLeads() != null) {
            weekReport.setLeads(addReport ? weekReport.getLeads() + pdiReport.getLeads() : weekReport.getLeads() - repDayReport.getLeads());
            monthReport.setLeads(addReport ? monthReport.getLeads() + pdiReport.getLeads() : monthReport.getLeads() - repDayReport.getLeads());
            campaignReport.setLeads(addReport ? campaignReport.getLeads() + pdiReport.getLeads() : campaignReport.getLeads() - repDayReport.getLeads());
            yearReport.setLeads(addReport ? yearReport.getLeads() + pdiReport.getLeads() : yearReport.getLeads() - repDayReport.getLeads());
            careerReport.setLeads(addReport ? careerReport.getLeads() + pdiReport.getLeads() : careerReport.getLeads() - repDayReport.getLeads());

            dayReport.setLeads(addReport ? dayReport.getLeads() + pdiReport.getLeads() : dayReport.getLeads() - repDayReport.getLeads());
        }

        // The office career row is written as well, so the office has one career total per call
        // just as the rep does.
        contentResolver.insert(CONTENT_URI, dayReport.toContentValues());
        contentResolver.insert(CONTENT_URI, weekReport.toContentValues());
        contentResolver.insert(CONTENT_URI, monthReport.toContentValues());
        contentResolver.insert(CONTENT_URI, campaignReport.toContentValues());
        contentResolver.insert(CONTENT_URI, yearReport.toContentValues());
        contentResolver.insert(CONTENT_URI, careerReport.toContentValues());
    }

    /**
     * Adds a rep's PDI figures for the current week to the office reports, or subtracts them
     * when the rep is not active.
     */
    public void updateOfficeReportByActiveStatus(String companyNumber, String repProfileId, String officeId,boolean isAddReport) {
        //get current week
        Calendar officeLocalTime = VectorApplication.getInstance().getCalendarInOfficeTime();
        // The current office time in milliseconds is the timestamp used to find the week that is
        // current right now.
        String timeMillis = String.valueOf(officeLocalTime.getTimeInMillis());
        Week week = getWeek(timeMillis,companyNumber);

        //list of rep daily reports
        ArrayList<CollatedActivityReport> repDayReportList = new ArrayList<>();
        // Reads day indexes 0 through 5, six in all, with usePdi true. The rep and office lists
        // are filled in the same order, so element i of one pairs with element i of the other.
        for (int i = 0; i <6; i++) {
            repDayReportList.add(getDayReport(week, i, repProfileId, null, true));
            L.e(TAG, "dayNumber: " + i);
        }
        // The rep period reports are read with usePdi false, and their getPdi values are what get
        // added to the office reports below.
        CollatedActivityReport repWeekReport = getWeekReport(week, repProfileId, null, false);
        CollatedActivityReport repMonthReport = getMonthReport(week, repProfileId, null, false);
        CollatedActivityReport repCampaignReport = getCampaignReport(week, repProfileId, null, false);
        CollatedActivityReport repYearReport = getYearReport(week, repProfileId, null, false);
        getCareerReport(week, repProfileId, null, false);

        ArrayList<CollatedActivityReport> officeDayReportList = new ArrayList<>();
        for (int i = 0; i <6; i++) {
            officeDayReportList.add(getDayReport(week, i, null, officeId, true));
            L.e(TAG, "dayNumber: " + i);
        }
        // Office reads pass a null profile id, so the office id column is matched. A missing
        // office row is built zeroed and then created by the insert at the end.
        CollatedActivityReport officeWeekReport = getWeekReport(week, null, officeId, false);
        CollatedActivityReport officeMonthReport = getMonthReport(week, null, officeId, false);
        CollatedActivityReport officeCampaignReport = getCampaignReport(week, null, officeId, false);
        CollatedActivityReport officeYearReport = getYearReport(week, null, officeId, false);

        // Every rep figure is multiplied by sign. Example: rep week PDI sales of 4 on an office
        // week of 10 gives 14 when adding, or 6 when isAddReport is false.
        int sign = isAddReport ? 1 : -1;

        for (int i = 0; i <officeDayReportList.size(); i++) {
            int currentValue = officeDayReportList.get(i).getDemosScheduled();
            officeDayReportList.get(i).setDemosScheduled(currentValue+
                    repDayReportList.get(i).getPdiDemosScheduled()*sign);
        }
        officeWeekReport.setDemosScheduled(officeWeekReport.getDemosScheduled()+
                repWeekReport.getPdiDemosScheduled()*sign);
        officeMonthReport.setDemosScheduled(officeMonthReport.getDemosScheduled()+
                repMonthReport.getPdiDemosScheduled()*sign);
        officeCampaignReport.setDemosScheduled(officeCampaignReport.getDemosScheduled()+
                repCampaignReport.getPdiDemosScheduled()*sign);
        officeYearReport.setDemosScheduled(officeYearReport.getDemosScheduled()+
                repYearReport.getPdiDemosScheduled()*sign);

        for (int i = 0; i <officeDayReportList.size(); i++) {
            int currentValue = officeDayReportList.get(i).getDemosCompleted();
            officeDayReportList.get(i).setDemosCompleted(currentValue+
                    repDayReportList.get(i).getPdiDemosCompleted()*sign);
        }
        officeWeekReport.setDemosCompleted(officeWeekReport.getDemosCompleted()+
                repWeekReport.getPdiDemosCompleted()*sign);
        officeMonthReport.setDemosCompleted(officeMonthReport.getDemosCompleted()+
                repMonthReport.getPdiDemosCompleted()*sign);
        officeCampaignReport.setDemosCompleted(officeCampaignReport.getDemosCompleted()+
                repCampaignReport.getPdiDemosCompleted()*sign);
        officeYearReport.setDemosCompleted(officeYearReport.getDemosCompleted()+
                repYearReport.getPdiDemosCompleted()*sign);

        for (int i = 0; i <officeDayReportList.size(); i++) {
            int currentValue = officeDayReportList.get(i).getCpoReported();
            officeDayReportList.get(i).setCpoReported(currentValue+
                    repDayReportList.get(i).getPdiCpoReported()*sign);
        }
        officeWeekReport.setCpoReported(officeWeekReport.getCpoReported()+
                repWeekReport.getPdiCpoReported()*sign);
        officeMonthReport.setCpoReported(officeMonthReport.getCpoReported()+
                repMonthReport.getPdiCpoReported()*sign);
        officeCampaignReport.setCpoReported(officeCampaignReport.getCpoReported()+
                repCampaignReport.getPdiCpoReported()*sign);
        officeYearReport.setCpoReported(officeYearReport.getCpoReported()+
                repYearReport.getPdiCpoReported()*sign);

        for (int i = 0; i <officeDayReportList.size(); i++) {
            int currentValue = officeDayReportList.get(i).getGoal();
            officeDayReportList.get(i).setGoal(currentValue+
                    repDayReportList.get(i).getPdiGoal()*sign);
        }
        officeWeekReport.setGoal(officeWeekReport.getGoal()+
                repWeekReport.getPdiGoal()*sign);
        officeMonthReport.setGoal(officeMonthReport.getGoal()+
                repMonthReport.getPdiGoal()*sign);
        officeCampaignReport.setGoal(officeCampaignReport.getGoal()+
                repCampaignReport.getPdiGoal()*sign);
        officeYearReport.setGoal(officeYearReport.getGoal()+
                repYearReport.getPdiGoal()*sign);

        for (int i = 0; i <officeDayReportList.size(); i++) {
            int currentValue = officeDayReportList.get(i).getSales();
            officeDayReportList.get(i).setSales(currentValue+
                    repDayReportList.get(i).getPdiSales()*sign);
        }
        officeWeekReport.setSales(officeWeekReport.getSales()+
                repWeekReport.getPdiSales()*sign);
        officeMonthReport.setSales(officeMonthReport.getSales()+
                repMonthReport.getPdiSales()*sign);
        officeCampaignReport.setSales(officeCampaignReport.getSales()+
                repCampaignReport.getPdiSales()*sign);
        officeYearReport.setSales(officeYearReport.getSales()+
                repYearReport.getPdiSales()*sign);

        for (int i = 0; i <officeDayReportList.size(); i++) {
            int currentValue = officeDayReportList.get(i).getLeads();
            officeDayReportList.get(i).setLeads(currentValue+
                    repDayReportList.get(i).getPdiLeads()*sign);
        }
        officeWeekReport.setLeads(officeWeekReport.getLeads()+
                repWeekReport.getPdiLeads()*sign);
        officeMonthReport.setLeads(officeMonthReport.getLeads()+
                repMonthReport.getPdiLeads()*sign);
        officeCampaignReport.setLeads(officeCampaignReport.getLeads()+
                repCampaignReport.getPdiLeads()*sign);
        officeYearReport.setLeads(officeYearReport.getLeads()+
                repYearReport.getPdiLeads()*sign);




        // Writes the six office day rows and the four period rows. No career row is written for
        // the office here.
        for (int i = 0; i <officeDayReportList.size(); i++) {
            contentResolver.insert(CONTENT_URI, officeDayReportList.get(i).toContentValues());
        }
        contentResolver.insert(CONTENT_URI, officeWeekReport.toContentValues());
        contentResolver.insert(CONTENT_URI, officeMonthReport.toContentValues());
        contentResolver.insert(CONTENT_URI, officeCampaignReport.toContentValues());
        contentResolver.insert(CONTENT_URI, officeYearReport.toContentValues());
    }

    /**
     * Finds the company's week whose START_DATE is at or before dateTime and whose END_DATE is
     * after it. The company number is a bound argument, but dateTime is placed into the selection
     * text as it is, so it must be a plain number string for the comparison to work. Example: with
     * weeks running 1000 to 2000 and 2000 to 3000, a time of 2000 belongs to the second week.
     */
    private Week getWeek(String dateTime, String companyNumber) {

        Cursor weekCursor = contentResolver.query(
                WeekDbSchema.CONTENT_URI,
                WeekDbSchema.Query.PROJECTION,
                WeekDbSchema.Columns.COMPANY_NUMBER + " = ? and " + WeekDbSchema.Columns.START_DATE + " <= " + dateTime + " and " + WeekDbSchema.Columns.END_DATE + " > " + dateTime,
                new String[]{String.valueOf(companyNumber)},
                WeekDbSchema.SORT_ORDER_DESC_LIMIT_1
        );

        Week week;
        // When the cursor is null or empty, an empty Week is returned instead of null. Callers
        // then query reports with that Week's default fields.
        if (weekCursor != null && weekCursor.getCount() != 0) {
            weekCursor.moveToFirst();
            week = Week.fromCursor(weekCursor);
        } else {
            week = new Week();
        }
        if (weekCursor != null)
            weekCursor.close();
        return week;
    }

    // get week by week number
    private Week getWeekByWeekNumber(int weekNumber, String companyNumber) {

        Cursor weekCursor = contentResolver.query(
                WeekDbSchema.CONTENT_URI,
                WeekDbSchema.Query.PROJECTION,
                WeekDbSchema.Columns.COMPANY_NUMBER + " = ? " +
                        "and " + WeekDbSchema.Columns.WEEK + " = ?",
                new String[]{String.valueOf(companyNumber), String.valueOf(weekNumber)},
                WeekDbSchema.SORT_ORDER_DESC_LIMIT_1
        );

        Week week;
        if (weekCursor != null && weekCursor.getCount() != 0) {
            weekCursor.moveToFirst();
            week = Week.fromCursor(weekCursor);
        } else {
            week = new Week();
        }
        if (weekCursor != null)
            weekCursor.close();
        return week;
    }


    /**
     * Matches the rep or office DAY row for this day index and for the week's week, month,
     * campaign and year, taking the highest _ID when several match. usePdi is passed on to
     * fromCursor unchanged. When no row matches, a zeroed report is built in memory, and it is
     * stored only if a caller inserts it.
     */
    private CollatedActivityReport getDayReport(Week week, int dayNumber, String profileId, String officeId, Boolean usePdi) {
        String idValue = getIdForSearch(profileId, officeId);
        String idName = getColumnForSearch(profileId, officeId);
        Cursor reportCursor = contentResolver.query(
                CONTENT_URI,
                CollatedActivityReportDbSchema.Query.PROJECTION,
                idName + "=? and " +
                        CollatedActivityReportDbSchema.Columns.REPORT_TYPE + "=? and " +
                        CollatedActivityReportDbSchema.Columns.DAY + " = ? and " +
                        CollatedActivityReportDbSchema.Columns.WEEK + " = ? and " +
                        CollatedActivityReportDbSchema.Columns.MONTH + " = ? and " +
                        CollatedActivityReportDbSchema.Columns.CAMPAIGN + " = ? and " +
                        CollatedActivityReportDbSchema.Columns.YEAR + " = ?",
                new String[]{idValue, CollatedActivityReport.ReportType.DAY.toString(), String.valueOf(dayNumber), String.valueOf(week.getWeek()), String.valueOf(week.getMonth()), String.valueOf(week.getCampaign()), String.valueOf(week.getYear())},
                CollatedActivityReportDbSchema.Columns._ID + " DESC LIMIT 1"
        );

        CollatedActivityReport report;
        if (reportCursor != null && reportCursor.getCount() != 0) {
            reportCursor.moveToFirst();
            report = CollatedActivityReport.fromCursor(reportCursor, usePdi);
        } else {
            report = createEmptyReport(week, dayNumber, CollatedActivityReport.ReportType.DAY, profileId, officeId);
        }
        if (reportCursor != null)
            reportCursor.close();
        return report;
    }

    /**
     * Filters on the id, the WEEK type and the week number only. Month, campaign and year are not
     * part of this filter.
     */
    private CollatedActivityReport getWeekReport(Week week, String profileId, String officeId, Boolean usePdi) {
        String idValue = getIdForSearch(profileId, officeId);
        String idName = getColumnForSearch(profileId, officeId);

        Cursor reportCursor = contentResolver.query(
                CONTENT_URI,
                CollatedActivityReportDbSchema.Query.PROJECTION,
                idName + "=? and " +
                        CollatedActivityReportDbSchema.Columns.REPORT_TYPE + "=? and " +
                        CollatedActivityReportDbSchema.Columns.WEEK + " = ?",
                new String[]{idValue, CollatedActivityReport.ReportType.WEEK.toString(), String.valueOf(week.getWeek())},
                CollatedActivityReportDbSchema.Columns._ID + " DESC LIMIT 1"
        );

        CollatedActivityReport report;
        if (reportCursor != null && reportCursor.getCount() != 0) {
            reportCursor.moveToFirst();
            report = CollatedActivityReport.fromCursor(reportCursor, usePdi);
        } else {
            report = createEmptyReport(week, 0, CollatedActivityReport.ReportType.WEEK, profileId, officeId);
        }
        if (reportCursor != null)
            reportCursor.close();
        return report;
    }

    /**
     * Filters on the id, the MONTH type, the month and the year, so the same month in different
     * years gives different rows.
     */
    private CollatedActivityReport getMonthReport(Week week, String profileId, String officeId, Boolean usePdi) {
        String idValue = getIdForSearch(profileId, officeId);
        String idName = getColumnForSearch(profileId, officeId);

        Cursor reportCursor = contentResolver.query(
                CONTENT_URI,
                CollatedActivityReportDbSchema.Query.PROJECTION,
                idName + "=? and " +
                        CollatedActivityReportDbSchema.Columns.REPORT_TYPE + "=? and " +
                        CollatedActivityReportDbSchema.Columns.MONTH + " = ? and " +
                        CollatedActivityReportDbSchema.Columns.YEAR + " = ?",
                new String[]{idValue, CollatedActivityReport.ReportType.MONTH.toString(), String.valueOf(week.getMonth()), String.valueOf(week.getYear())},
                CollatedActivityReportDbSchema.Columns._ID + " DESC LIMIT 1"
        );

        CollatedActivityReport report;
        if (reportCursor != null && reportCursor.getCount() != 0) {
            reportCursor.moveToFirst();
            report = CollatedActivityReport.fromCursor(reportCursor, usePdi);
        } else {
            report = createEmptyReport(week, 0, CollatedActivityReport.ReportType.MONTH, profileId, officeId);
        }
        if (reportCursor != null)
            reportCursor.close();
        return report;
    }

    /**
     * Filters on the id, the CAMPAIGN type, the campaign and the year.
     */
    private CollatedActivityReport getCampaignReport(Week week, String profileId, String officeId, Boolean usePdi) {
        String idValue = getIdForSearch(profileId, officeId);
        String idName = getColumnForSearch(profileId, officeId);

        Cursor reportCursor = contentResolver.query(
                CONTENT_URI,
                CollatedActivityReportDbSchema.Query.PROJECTION,
                idName + "=? and " +
                        CollatedActivityReportDbSchema.Columns.REPORT_TYPE + "=? and " +
                        CollatedActivityReportDbSchema.Columns.CAMPAIGN + " = ? and " +
                        CollatedActivityReportDbSchema.Columns.YEAR + " = ?",
                new String[]{idValue, CollatedActivityReport.ReportType.CAMPAIGN.toString(), String.valueOf(week.getCampaign()), String.valueOf(week.getYear())},
                CollatedActivityReportDbSchema.Columns._ID + " DESC LIMIT 1"
        );

        CollatedActivityReport report;
        if (reportCursor != null && reportCursor.getCount() != 0) {
            reportCursor.moveToFirst();
            report = CollatedActivityReport.fromCursor(reportCursor, usePdi);
        } else {
            report = createEmptyReport(week, 0, CollatedActivityReport.ReportType.CAMPAIGN, profileId, officeId);
        }
        if (reportCursor != null)
            reportCursor.close();
        return report;
    }

    /**
     * Filters on the id, the YEAR type and the year.
     */
    private CollatedActivityReport getYearReport(Week week, String profileId, String officeId, Boolean usePdi) {
        String idValue = getIdForSearch(profileId, officeId);
        String idName = getColumnForSearch(profileId, officeId);

        Cursor reportCursor = contentResolver.query(
                CONTENT_URI,
                CollatedActivityReportDbSchema.Query.PROJECTION,
                idName + "=? and " +
                        CollatedActivityReportDbSchema.Columns.REPORT_TYPE + "=? and " +
                        CollatedActivityReportDbSchema.Columns.YEAR + " = ?",
                new String[]{idValue, CollatedActivityReport.ReportType.YEAR.toString(), String.valueOf(week.getYear())},
                CollatedActivityReportDbSchema.Columns._ID + " DESC LIMIT 1"
        );

        CollatedActivityReport report;
        if (reportCursor != null && reportCursor.getCount() != 0) {
            reportCursor.moveToFirst();
            report = CollatedActivityReport.fromCursor(reportCursor, usePdi);
        } else {
            report = createEmptyReport(week, 0, CollatedActivityReport.ReportType.YEAR, profileId, officeId);
        }
        if (reportCursor != null)
            reportCursor.close();
        return report;
    }

    /**
     * Any CAREER row for the id matches, whatever the week. The week argument matters only when an
     * empty report is built, and createEmptyReport sets no period fields for CAREER.
     */
    private CollatedActivityReport getCareerReport(Week week, String profileId, String officeId, Boolean usePdi) {
        String idValue = getIdForSearch(profileId, officeId);
        String idName = getColumnForSearch(profileId, officeId);

        Cursor reportCursor = contentResolver.query(
                CONTENT_URI,
                CollatedActivityReportDbSchema.Query.PROJECTION,
                idName + "=? and " +
                        CollatedActivityReportDbSchema.Columns.REPORT_TYPE + "=?",
                new String[]{idValue, CollatedActivityReport.ReportType.CAREER.toString()},
                CollatedActivityReportDbSchema.Columns._ID + " DESC LIMIT 1"
        );

        CollatedActivityReport report;
        if (reportCursor != null && reportCursor.getCount() != 0) {
            reportCursor.moveToFirst();
            report = CollatedActivityReport.fromCursor(reportCursor, usePdi);
        } else {
            report = createEmptyReport(week, 0, CollatedActivityReport.ReportType.CAREER, profileId, officeId);
        }
        if (reportCursor != null)
            reportCursor.close();
        return report;
    }

    /**
     * Sets the period fields that identify a row of this type, where each type also carries the
     * wider periods: DAY sets day, week, month, campaign and year, while YEAR sets only year.
     * CAREER has no case, so it gets no period fields. The counter and PDI fields below are set to
     * zero so that callers can add to or subtract from them directly.
     */
    private CollatedActivityReport createEmptyReport(Week week, int dayNumber, CollatedActivityReport.ReportType reportType, String profileId, String officeId) {
        CollatedActivityReport report = new CollatedActivityReport();
        switch (reportType) {
            case DAY:
                report.setDay(dayNumber);
                report.setWeek(week.getWeek());
                report.setMonth(week.getMonth());
                report.setCampaign(week.getCampaign());
                report.setYear(week.getYear());
                break;
            case WEEK:
                report.setWeek(week.getWeek());
                report.setMonth(week.getMonth());
                report.setCampaign(week.getCampaign());
                report.setYear(week.getYear());
                break;
            case MONTH:
                report.setMonth(week.getMonth());
                report.setCampaign(week.getCampaign());
                report.setYear(week.getYear());
                break;
            case CAMPAIGN:
                report.setCampaign(week.getCampaign());
                report.setYear(week.getYear());
                break;
            case YEAR:
                report.setYear(week.getYear());
                break;
        }

        // Each built report gets a fresh random UUID, so two reports built in one update are two
        // separate rows.
        report.setRandomUuid();
        report.setReportType(reportType.toString());
        // The profile id wins when both ids are given. This matches getIdForSearch and
        // getColumnForSearch, so a created row is found again by the same query that built it.
        if (!TextUtils.isEmpty(profileId))
            report.setProfileId(profileId);
        else if (!TextUtils.isEmpty(officeId))
            report.setOfficeId(officeId);
        report.setDeleted(false);

        report.setCalls(0);
        report.setCpoReported(0);
        report.setCpoSubmitted(0);
        report.setDemosCompleted(0);
        report.setDemosRemaining(0);
        report.setDemosScheduled(0);
        report.setGoal(0);
        report.setLeads(0);
        report.setReached(0);
        report.setSales(0);
        report.setScheduled(0);

        report.setPdiCpoReported(0);
        report.setPdiDemosCompleted(0);
        report.setPdiDemosScheduled(0);
        report.setPdiGoal(0);
        report.setPdiLeads(0);
        report.setPdiSales(0);

        return report;
    }

    /**
     * Returns the profile id unless it is null or empty, and otherwise the office id, which may
     * itself be null or empty.
     */
    public String getIdForSearch(String profileId, String officeId) {
        return TextUtils.isEmpty(profileId) ? officeId : profileId;
    }

    /**
     * Makes the same emptiness test on the profile id as getIdForSearch, so the column name and
     * the bound value always come from the same id.
     */
    public String getColumnForSearch(String profileId, String officeId) {
        return !TextUtils.isEmpty(profileId) ? CollatedActivityReportDbSchema.Columns.PROFILE_ID.getName() : CollatedActivityReportDbSchema.Columns.OFFICE_ID.getName();
    }
}
