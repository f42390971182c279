/*
 * Recomputes and stores one profile's QPR record for a single week, off the main thread.
 * doInBackground reads the week's demos for the profile. It sums reported CPO and keeps the demos
 * that pass the qualification checks, then loads the profile's sales level row and calls
 * updateQpr. updateQpr either prices commission and base pay from that shared state or zeroes the
 * record, writes it through the content resolver and registers the create or update with
 * SyncHelper. calculateCommission walks linked sales levels recursively, consuming cpoQualified as
 * it adds to commission, so it must run after the demo scan. The listener is notified when the
 * task finishes.
 */
package com.velmelix.helpers;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.velmelix.db.DemoDbSchema;
import com.velmelix.db.QprDbSchema;
import com.velmelix.db.SalesLevelCommissionsDbSchema;
import com.velmelix.db.Table;
import com.velmelix.db.entity.Demo;
import com.velmelix.db.entity.Profile;
import com.velmelix.db.entity.Qpr;
import com.velmelix.db.entity.SalesLevelCommissions;
import com.velmelix.net.sync.SyncHelper;
import com.velmelix.utils.UIUtils;

import java.util.ArrayList;
import java.util.Calendar;

public class QprUpdateTask extends AsyncTask<Void, Void, Void> {

    /**
     * Demos that occurred and passed every check in the scan; the count drives both the branch
     * taken in updateQpr and the guaranteed base pay.
     */
    private ArrayList<Demo> qualifiedDemos = new ArrayList<Demo>();

    private Context context;

    /**
     * Sum of reported CPO over every demo that occurred, qualified or not; calculateCommission
     * decrements it as each level pays out.
     */
    private int cpoQualified = 0;

    /**
     * Stays null when no sales level row matches the profile, which sends updateQpr to the reset
     * branch.
     */
    private SalesLevelCommissions commissionLevel;

    private Profile profile;

    private Integer week;

    /**
     * Accumulates across the recursive calculateCommission calls, so updateQpr clears it before
     * each calculation.
     */
    private Float commission = 0f;

    /**
     * When true, written records get a finalizedAt stamp, and a record that does not exist yet may
     * be created.
     */
    private boolean isFinalized = false;

    private IOnQprUpdateListener mListener;

    public QprUpdateTask(Context c, Profile p, Integer weekNum, boolean isFin)
    {
        this.context = c;
        this.profile = p;
        this.week = weekNum;
        this.isFinalized = isFin;
    }

    public void setmListener(IOnQprUpdateListener listener)
    {
        mListener = listener;
    }

    @Override
    protected Void doInBackground(Void... params) {

        // get demos for week
        Cursor c = context.getContentResolver().query(DemoDbSchema.ALL_DEMO_URI,
                DemoDbSchema.Query.PROJECTION_ALL, DemoDbSchema.Columns.WEEK + "=? AND " +
                        Table.DEMO.getName() + "." + DemoDbSchema.Columns.PROFILE_ID.getName() + "=?",
                new String[]{String.valueOf(week), profile.getProfileId()}, null);

        // With no matching demos the list stays empty and cpoQualified stays 0.
        if(c != null && c.getCount() > 0){
            qualifiedDemos.clear();
            while(c.moveToNext()){
                // These two columns are read by fixed position, so this depends on the column
                // order of PROJECTION_ALL.
                int leadQualifyAge = c.getInt(35);
                int leadEmployed = c.getInt(36);
                Demo demo = Demo.fromCursor(c);
                if (demo.getOccured()) {
                    // CPO is counted before the qualification check, so it includes occurred demos
                    // that are not added to qualifiedDemos.
                    cpoQualified = cpoQualified + demo.getReportedCPO().intValue();
                    // A demo qualifies only if its location is not -1, it is neither srnq nor
                    // managerNQ, its location is 0 or it is an online demo, leadQualifyAge is
                    // positive and leadEmployed is exactly 1.
                    if(demo.getDemoLocation().intValue() != -1 && !demo.getSrnq() && !demo.getManagerNQ() && (demo.getDemoLocation().intValue() == 0 || demo.getDemoType().equals(Demo.DemoType.online_demo.toString())) && leadQualifyAge > 0 && leadEmployed == 1){
                        qualifiedDemos.add(demo);
                    }
                }
            }
        }
        if(c != null){
            c.close();
        }

        // get sales level commission for profile
        c = context.getContentResolver().query(SalesLevelCommissionsDbSchema.CONTENT_URI,
                SalesLevelCommissionsDbSchema.Query.PROJECTION, SalesLevelCommissionsDbSchema.Columns.TITLE_CODE + "=? AND " +
                        SalesLevelCommissionsDbSchema.Columns.COUNTRY + "=?",
                new String[]{profile.getSalesLevelCommissionsCode(), profile.getCompanyNumber()},
                null);

        // Only the first matching row is used as the starting level.
        if(c != null && c.getCount() > 0){
            c.moveToFirst();
            commissionLevel = SalesLevelCommissions.fromCursor(c);
        }
        if(c != null){
            c.close();
        }

        updateQpr();

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // Runs on the main thread after doInBackground and notifies the listener whatever branch
        // updateQpr took.
        if(mListener != null){
            mListener.onQprUpdateFinish();
        }
        super.onPostExecute(aVoid);
    }

    /**
     * Relies on qualifiedDemos, cpoQualified and commissionLevel already being filled in by
     * doInBackground.
     */
    public void updateQpr(){
        // process demos for the week
        if(qualifiedDemos.size() > 0 && profile != null && commissionLevel != null && context != null && week != null) {
            Qpr oldQpr = new Qpr();
            Qpr newQpr = new Qpr();
            boolean isUpdate = false;
            // Cleared here because calculateCommission only adds to this field.
            commission = 0f;

            Cursor c = context.getContentResolver().query(QprDbSchema.CONTENT_URI, QprDbSchema.Query.PROJECTION,
                    QprDbSchema.Columns.PROFILE_ID + "=? AND " + QprDbSchema.Columns.WEEK + "=?",
                    new String[]{profile.getProfileId(), String.valueOf(week)}, null);

            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                oldQpr = Qpr.fromCursor(c);
                // The stored record stays in oldQpr and edits go to the copy, so newUpdate
                // receives both.
                newQpr = (Qpr) SyncHelper.getInstance().cloneObject(oldQpr);
                isUpdate = true;
                // An approved record is left as it is; the cursor is closed before the early
                // return.
                if(!TextUtils.isEmpty(oldQpr.getApprovedByProfileId())){
                    c.close();
                    return;
                }
            } else {
                // Outside finalization, no record is created for a week that has none.
                if (!isFinalized) {
                    if (c != null)
                        c.close();
                    return;
                }
                newQpr.setRandomUuid();
            }

            if(c != null){
                c.close();
            }

            // set new QPR properties
            newQpr.setProfileId(profile.getProfileId());
            newQpr.setWeek(week);
            newQpr.setCareerCPO(profile.getCpoCareer());
            // Stored before calculateCommission runs, which leaves cpoQualified reduced, so the
            // record keeps the full weekly figure.
            newQpr.setCpo(cpoQualified);

            // commission calculation
            if (newQpr.getCpo().intValue() > 0) {
                calculateCommission(commissionLevel);
                newQpr.setCommission(commission);
            } else {
                newQpr.setCommission(0f);
            }

            // base pay calculation
            if (UIUtils.isTrue(profile.getBasePayEnabled()) && profile.getBasePayAmount().intValue() > 0) {
                // Guarantee is the whole-number base pay amount times the number of qualified
                // demos; for example, 50 and 3 demos give 150, and a commission of 120 leaves 30
                // owed, while a commission of 200 leaves 0.
                newQpr.setGuarantedBasePay(profile.getBasePayAmount().intValue() * qualifiedDemos.size());
                if (newQpr.getGuarantedBasePay().intValue() > commission) {
                    newQpr.setBasePayOwed(newQpr.getGuarantedBasePay().intValue() - commission);
                } else {
                    newQpr.setBasePayOwed(0f);
                }
            } else {
                newQpr.setGuarantedBasePay(0);
                newQpr.setBasePayOwed(0f);
            }

            // Existing records are updated by id and new ones inserted; in both cases a finalized
            // run stamps the current epoch milliseconds.
            if (isUpdate) {
                if (isFinalized)
                    newQpr.setFinalizedAt(String.valueOf(Calendar.getInstance().getTimeInMillis()));
                context.getContentResolver().update(QprDbSchema.CONTENT_URI, newQpr.toContentValues(), QprDbSchema.Columns.ID + "=?", new String[]{newQpr.getId()});
                SyncHelper.getInstance().newUpdate(oldQpr, newQpr);
            } else {
                if (isFinalized)
                    newQpr.setFinalizedAt(String.valueOf(Calendar.getInstance().getTimeInMillis()));
                context.getContentResolver().insert(QprDbSchema.CONTENT_URI, newQpr.toContentValues());
                SyncHelper.getInstance().newCreate(newQpr);
            }
        }
        // reset qpr values if there are no qualified demos
        else if(profile != null  && context != null && week != null){
            Qpr oldQpr = new Qpr();
            Qpr newQpr = new Qpr();
            boolean isUpdate = false;

            Cursor c = context.getContentResolver().query(QprDbSchema.CONTENT_URI, QprDbSchema.Query.PROJECTION,
                    QprDbSchema.Columns.PROFILE_ID + "=? AND " + QprDbSchema.Columns.WEEK + "=?",
                    new String[]{profile.getProfileId(), String.valueOf(week)}, null);

            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                oldQpr = Qpr.fromCursor(c);
                newQpr = (Qpr) SyncHelper.getInstance().cloneObject(oldQpr);
                isUpdate = true;
            }
            else {
                // if existing qpr not found, create a new one
                newQpr.setRandomUuid();
            }

            // set new QPR properties
            newQpr.setProfileId(profile.getProfileId());
            newQpr.setWeek(week);
            newQpr.setCareerCPO(profile.getCpoCareer());

            newQpr.setBasePayOwed(0f);
            newQpr.setGuarantedBasePay(0);
            newQpr.setCommission(0f);
            newQpr.setCpo(0);

            if(isUpdate){
                context.getContentResolver().update(QprDbSchema.CONTENT_URI, newQpr.toContentValues(), QprDbSchema.Columns.ID + "=?", new String[]{newQpr.getId()});
                SyncHelper.getInstance().newUpdate(oldQpr, newQpr);
            }
            else if(isFinalized){
                newQpr.setFinalizedAt(String.valueOf(Calendar.getInstance().getTimeInMillis()));
                context.getContentResolver().insert(QprDbSchema.CONTENT_URI, newQpr.toContentValues());
                SyncHelper.getInstance().newCreate(newQpr);
            }

            if(c != null){
                c.close();
            }
        }
    }

    // walks the sales levels up or down until the cpo range fits, accumulating commission per level
    private void calculateCommission(SalesLevelCommissions sLevel) {
        // Levels are compared against career CPO plus this week's CPO; a level whose next code
        // equals its own title code ends the upward walk.
        if (cpoQualified + profile.getCpoCareer().intValue() > sLevel.getMaximumCPO().intValue() &&
                !sLevel.getTitleCode().equals(sLevel.getNextSalesLevelCode())) {
            Cursor c = context.getContentResolver().query(SalesLevelCommissionsDbSchema.CONTENT_URI,
                    SalesLevelCommissionsDbSchema.Query.PROJECTION, SalesLevelCommissionsDbSchema.Columns.TITLE_CODE + "=? AND " +
                            SalesLevelCommissionsDbSchema.Columns.COUNTRY + "=?",
                    new String[]{sLevel.getNextSalesLevelCode(), profile.getCompanyNumber()},
                    null);

            if(c != null && c.getCount() > 0){
                c.moveToFirst();
                SalesLevelCommissions sl = SalesLevelCommissions.fromCursor(c);
                if(sl != null) {
                    calculateCommission(sl);
                }
            }
            if(c != null){
                c.close();
            }
        } else if (cpoQualified + profile.getCpoCareer().intValue() < sLevel.getMinimumCPO().intValue()) {
            Cursor c = context.getContentResolver().query(SalesLevelCommissionsDbSchema.CONTENT_URI,
                    SalesLevelCommissionsDbSchema.Query.PROJECTION, SalesLevelCommissionsDbSchema.Columns.NEXT_SALES_LEVEL_COMMISSION_CODE + "=? AND " +
                            SalesLevelCommissionsDbSchema.Columns.COUNTRY + "=? AND " + SalesLevelCommissionsDbSchema.Columns.TITLE_CODE + " <> ? ",
                    new String[]{sLevel.getTitleCode(), profile.getCompanyNumber(), sLevel.getTitleCode()},
                    null);

            if(c != null && c.getCount() > 0){
                c.moveToFirst();
                SalesLevelCommissions sl = SalesLevelCommissions.fromCursor(c);
                if(sl != null) {
                    calculateCommission(sl);
                }
            }
            if(c != null){
                c.close();
            }
        } else {
            // Delta is the part of the total that lies above this level's minimum; the rate is
            // taken as a whole number and divided by 100.
            int delta = cpoQualified + profile.getCpoCareer().intValue() - sLevel.getMinimumCPO().intValue();
            // A level that starts at 0 pays every remaining CPO at its rate.
            if (sLevel.getMinimumCPO().intValue() == 0){
                commission = (commission + ((sLevel.getCommission().intValue() * cpoQualified) / 100f));
                cpoQualified = 0;
            } else if (sLevel.getMinimumCPO().intValue() > profile.getCpoCareer().intValue()) {
                commission = (commission + ((sLevel.getCommission().intValue() * delta) / 100f));
                cpoQualified = cpoQualified - delta;
            } else {
                commission = (commission + ((sLevel.getCommission().intValue() * cpoQualified) / 100f));
                cpoQualified = 0;
            }

            // Leftover CPO moves down to the previous level; recursion stops once nothing remains
            // or no lower row is found.
            if (cpoQualified > 0) {
                Cursor c = context.getContentResolver().query(SalesLevelCommissionsDbSchema.CONTENT_URI,
                        SalesLevelCommissionsDbSchema.Query.PROJECTION, SalesLevelCommissionsDbSchema.Columns.NEXT_SALES_LEVEL_COMMISSION_CODE + "=? AND " +
                                SalesLevelCommissionsDbSchema.Columns.COUNTRY + "=? AND " + SalesLevelCommissionsDbSchema.Columns.TITLE_CODE + "<>?",
                        new String[]{sLevel.getTitleCode(), profile.getCompanyNumber(), sLevel.getTitleCode()},
                        null);

                if(c != null && c.getCount() > 0){
                    c.moveToFirst();
                    SalesLevelCommissions sl = SalesLevelCommissions.fromCursor(c);
                    if(sl != null) {
                        calculateCommission(sl);
                    }
                }
                if(c != null){
                    c.close();
                }
            }
        }
    }
}
