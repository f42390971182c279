package com.velmelix.helpers;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

import com.velmelix.aeva.VectorApplication;
import com.velmelix.db.CollatedActivityReportDbSchema;
import com.velmelix.db.WeekDbSchema;
import com.velmelix.db.entity.AveragePerformanceMetric;
import com.velmelix.db.entity.CollatedActivityReport;
import com.velmelix.db.entity.Profile;
import com.velmelix.db.entity.Week;

import java.util.Locale;

/**
 * Predicts the CPO a rep or the office will reach this week: the CPO already reported plus the
 * demos still planned, each worth the average CPO per demo. The demos planned are the week's demo
 * goal or, when more are booked, the demos scheduled less the cancelled ones; the demos done are
 * taken off. Example: $1,000 reported, goal 10, 4 done, at $143 a demo gives $1,858.
 */
public class PredictedCpoHelper {

    private static final int TOKEN_WEEK = 140;
    private static final int TOKEN_REP_REPORT = 361;
    private static final int TOKEN_OFFICE_REPORT = 362;

    public interface PredictedCpoListener {
        void onPredictedCpoReceived(int predictedCpo, String formatedPredictedCpo);
    }

    private final AsyncQueryHandler handler;
    private final PredictedCpoListener listener;

    public PredictedCpoHelper(ContentResolver contentResolver, PredictedCpoListener listener) {
        this.listener = listener;
        this.handler = new ReportHandler(contentResolver);
    }

    /**
     * Looks up the current week of the logged-in profile's company first.
     */
    public void startQueryForOffice() {
        Profile profile = VectorApplication.getInstance().getProfile();
        handler.startQuery(TOKEN_WEEK, null,
                WeekDbSchema.CONTENT_URI,
                WeekDbSchema.Query.PROJECTION,
                WeekDbSchema.Columns.COMPANY_NUMBER + " = ? and " + WeekDbSchema.Columns.CURRENT_WEEK + " = 1",
                new String[]{String.valueOf(profile.getCompanyNumber())},
                WeekDbSchema.SORT_ORDER_DESC_LIMIT_1);
    }

    /**
     * The office row of a week has an empty profile id, as in the office week view.
     */
    public void startQueryForOffice(Week week) {
        handler.startQuery(TOKEN_OFFICE_REPORT, null,
                CollatedActivityReportDbSchema.CONTENT_URI,
                CollatedActivityReportDbSchema.Query.PROJECTION,
                CollatedActivityReportDbSchema.Columns.OFFICE_ID + "=? and " + CollatedActivityReportDbSchema.Columns.PROFILE_ID + "='' and "
                        + CollatedActivityReportDbSchema.Columns.REPORT_TYPE + "=? and " + CollatedActivityReportDbSchema.Columns.WEEK + "=?",
                new String[]{VectorApplication.getInstance().getProfile().getOfficeId(),
                        CollatedActivityReport.ReportType.WEEK.toString(), String.valueOf(week.getWeek())},
                CollatedActivityReportDbSchema.Columns._ID + " DESC LIMIT 1");
    }

    public void startQueryForRep(Profile profile, Week week) {
        handler.startQuery(TOKEN_REP_REPORT, null,
                CollatedActivityReportDbSchema.CONTENT_URI,
                CollatedActivityReportDbSchema.Query.PROJECTION,
                CollatedActivityReportDbSchema.Columns.PROFILE_ID + "=? and "
                        + CollatedActivityReportDbSchema.Columns.REPORT_TYPE + "=? and " + CollatedActivityReportDbSchema.Columns.WEEK + "=?",
                new String[]{profile.getProfileId(), CollatedActivityReport.ReportType.WEEK.toString(), String.valueOf(week.getWeek())},
                CollatedActivityReportDbSchema.Columns._ID + " DESC LIMIT 1");
    }

    /**
     * With no report row every figure counts as 0, so the prediction is $0.
     */
    private void sendPredictedCpo(CollatedActivityReport report, int cpoPerDemo) {
        int planned = Math.max(report.getGoal(), report.getDemosScheduled() - report.getDemosCancelled());
        int demosLeft = Math.max(0, planned - report.getDemosCompleted());
        int predictedCpo = report.getCpoReported() + demosLeft * cpoPerDemo;
        if (listener != null) {
            listener.onPredictedCpoReceived(predictedCpo, String.format(Locale.US, "$%,d", predictedCpo));
        }
    }

    class ReportHandler extends AsyncQueryHandler {

        public ReportHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            AveragePerformanceMetric metric = VectorApplication.getInstance().getAveragePerformanceMetric();
            switch (token) {
                case TOKEN_WEEK:
                    if (cursor != null && cursor.moveToFirst()) {
                        startQueryForOffice(Week.fromCursor(cursor));
                    }
                    break;
                case TOKEN_REP_REPORT:
                    // The rep's figures include the manager's PDI edits, as in the rep week view.
                    sendPredictedCpo(cursor != null && cursor.moveToFirst()
                            ? CollatedActivityReport.fromCursor(cursor, true) : new CollatedActivityReport(), metric.getCpoPerDemo());
                    break;
                case TOKEN_OFFICE_REPORT:
                    sendPredictedCpo(cursor != null && cursor.moveToFirst()
                            ? CollatedActivityReport.fromCursor(cursor, false) : new CollatedActivityReport(), metric.getManagersCpoPerDemo());
                    break;
            }
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
