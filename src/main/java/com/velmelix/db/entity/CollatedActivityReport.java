/*
 * Holds one row of collated activity counts for a reporting period, made up of totals plus
 * separate one-to-five-star breakdowns for most metrics. The two static factories copy the
 * cursor's current row into a new instance by fixed column index. A flag chooses which block of
 * columns fills the demo, sales, CPO-reported, leads, goal and cancellation totals. Numeric
 * getters turn an unset value into 0, and each BetweenRating method adds up the star buckets for
 * an inclusive rating range. The caller must move the cursor onto a row before calling either
 * factory, because neither factory moves it.
 */
package com.velmelix.db.entity;

import android.database.Cursor;
import android.text.TextUtils;

/**
 * Counts are boxed Integers, so an unset value stays null until a getter reports it as 0. Setters
 * store whatever they are given, null included, and nothing keeps a total equal to the sum of its
 * star buckets.
 */
public class CollatedActivityReport extends BaseEntity {

    /**
     * A fixed serialVersionUID stops Java serialization from deriving one from the class shape.
     * Changing it makes instances serialized before the change unreadable.
     */
    private static final long serialVersionUID = -8723547372121046546L;

    /**
     * Total copied from column 14 in both factories. getReached returns this stored value, not the
     * sum of the reached star buckets below.
     */
    private Integer reached;

    private Integer reached1Star;

    private Integer reached2Star;

    private Integer reached3Star;

    private Integer reached4Star;

    private Integer reached5Star;

    /**
     * Scheduled total from column 17. Its star buckets are filled only by fromCursorWithStars,
     * from columns 41 to 45.
     */
    private Integer scheduled;

    private Integer scheduled1Star;

    private Integer scheduled2Star;

    private Integer scheduled3Star;

    private Integer scheduled4Star;

    private Integer scheduled5Star;

    /**
     * Filled from column 6, or from column 25 when the factory's PDI flag is true. The star
     * breakdown is read only on the non-PDI path.
     */
    private Integer demosCompleted;

    private Integer demosCompleted1Star;

    private Integer demosCompleted2Star;

    private Integer demosCompleted3Star;

    private Integer demosCompleted4Star;

    private Integer demosCompleted5Star;

    /**
     * Sales total from column 16, or column 26 on the PDI path. Star buckets are sales1Star to
     * sales5Star further down.
     */
    private Integer sales;

    private Integer cpoReported;

    /**
     * Read from column 4 in both factories, whatever the PDI flag says.
     */
    private Integer cpoSubmitted;

    private Integer leads;

    private Integer goal;

    /**
     * Raw string from column 15. No code here checks it against the ReportType enum or converts
     * it.
     */
    private String reportType;

    private Integer calls;

    private Integer calls1Star;

    private Integer calls2Star;

    private Integer calls3Star;

    private Integer calls4Star;

    private Integer calls5Star;

    /**
     * Always taken from column 7, with no PDI alternative column.
     */
    private Integer demosRemaining;

    private Integer demosScheduled;

    /**
     * Kept as the raw string from column 5. No parsing or format check happens here.
     */
    private String dateTime;

    /**
     * week, month, year, campaign and day identify the period the row covers. They come from
     * columns 19, 12, 20, 21 and 18, and their getters report 0 when unset.
     */
    private Integer week;

    private Integer month;

    private Integer year;

    private Integer campaign;

    private String profileId;

    private String officeId;

    private Integer day;

    /**
     * In-memory flag only. transient keeps it out of Java serialization, and the annotation marks
     * it to be skipped when content values are built, so it never reaches storage.
     */
    @SkipFieldInContentValues
    private transient boolean changed;

    /**
     * The pdi-prefixed fields are not written by either factory. Even on the PDI path the
     * factories store into the plain fields such as demosScheduled and sales, so these hold values
     * only when their setters are called.
     */
    private Integer pdiDemosScheduled;

    private Integer pdiDemosCompleted;

    private Integer pdiSales;

    private Integer pdiCpoReported;

    private Integer pdiLeads;

    private Integer pdiGoal;

    /**
     * Cancellation total from column 9, or from column 30 when the PDI flag is set.
     */
    private Integer demosCancelled;

    private Integer demosScheduled1Star;

    private Integer demosScheduled2Star;

    private Integer demosScheduled3Star;

    private Integer demosScheduled4Star;

    private Integer demosScheduled5Star;

    private Integer sales1Star;

    private Integer sales2Star;

    private Integer sales3Star;

    private Integer sales4Star;

    private Integer sales5Star;

    private Integer cpoReported1Star;

    private Integer cpoReported2Star;

    private Integer cpoReported3Star;

    private Integer cpoReported4Star;

    private Integer cpoReported5Star;

    private Integer leads1Star;

    private Integer leads2Star;

    private Integer leads3Star;

    private Integer leads4Star;

    private Integer leads5Star;

    /**
     * Neither factory reads these five buckets, so they stay null, and report 0, unless their
     * setters are called.
     */
    private Integer cpoSubmitted1Star;

    private Integer cpoSubmitted2Star;

    private Integer cpoSubmitted3Star;

    private Integer cpoSubmitted4Star;

    private Integer cpoSubmitted5Star;

    /**
     * Unlike the other pdi getters, this returns the stored field unchanged, so callers can
     * receive null.
     */
    public Integer getPdiDemosCancelled() {
        return pdiDemosCancelled;
    }

    public void setPdiDemosCancelled(Integer pdiDemosCancelled) {
        this.pdiDemosCancelled = pdiDemosCancelled;
    }

    private Integer pdiDemosCancelled;

    /**
     * The enum lists the period granularities. reportType is stored as a plain string, and nothing
     * in this class maps between the two.
     */
    public enum ReportType {
        DAY, WEEK, MONTH, CAMPAIGN, YEAR, CAREER
    }

    /**
     * Builds an entity from the cursor's current row without moving the cursor, so the caller
     * positions it first. A null or empty cursor yields an instance with every field null, whose
     * numeric getters all return 0. reportPdiStats is unboxed, so passing null throws a
     * NullPointerException.
     */
    public static CollatedActivityReport fromCursor(Cursor c, Boolean reportPdiStats) {
        CollatedActivityReport carFirst = new CollatedActivityReport();
        // The count check only guards against an empty result. Any reads below still need a valid
        // current position.
        if (c != null && c.getCount() > 0) {
            // Columns 0 and 1 hold the local row id and the string id that the base entity keeps.
            carFirst.set_id(c.getInt(0));
            carFirst.setId(c.getString(1));
            String currProfileId = c.getString(22);
            if (!TextUtils.isEmpty(currProfileId)) {
                carFirst.setProfileId(currProfileId);
            }
            carFirst.setProfileId(c.getString(13));
            String currOfficeId = c.getString(22);
            if (!TextUtils.isEmpty(currOfficeId)) {
                carFirst.setOfficeId(currOfficeId);
            }
            // Every index below is hard-wired to the query's column order. Reordering or inserting
            // a column in that projection silently shifts values into the wrong fields.
            carFirst.setReportType(c.getString(15));
            carFirst.setCalls(c.getInt(2));
            carFirst.setReached(c.getInt(14));
            carFirst.setScheduled(c.getInt(17));
            carFirst.setDemosRemaining(c.getInt(7));
            carFirst.setCpoSubmitted(c.getInt(4));
            // When true, columns 24 to 30 replace the regular columns for the same seven totals,
            // so both paths expose their numbers through the same getters.
            if (reportPdiStats) {
                carFirst.setDemosScheduled(c.getInt(24));
                carFirst.setDemosCompleted(c.getInt(25));
                carFirst.setSales(c.getInt(26));
                carFirst.setCpoReported(c.getInt(27));
                carFirst.setLeads(c.getInt(28));
                carFirst.setGoal(c.getInt(29));
                carFirst.setDemosCancelled(c.getInt(30));
            } else {
                carFirst.setDemosScheduled(c.getInt(8));
                carFirst.setDemosCompleted(c.getInt(6));
                carFirst.setSales(c.getInt(16));
                carFirst.setCpoReported(c.getInt(3));
                carFirst.setLeads(c.getInt(11));
                carFirst.setGoal(c.getInt(10));
                carFirst.setDemosCancelled(c.getInt(9));
            }
            // Period keys are copied on both paths, so the same report can be matched to its day,
            // week, month, year or campaign.
            carFirst.setDateTime(c.getString(5));
            carFirst.setDay(c.getInt(18));
            carFirst.setWeek(c.getInt(19));
            carFirst.setMonth(c.getInt(12));
            carFirst.setYear(c.getInt(20));
            carFirst.setCampaign(c.getInt(21));
        }
        // Always returns a new instance, never null, even when no row was available.
        return carFirst;
    }

    /**
     * Same mapping as fromCursor, plus the star breakdowns in blocks of five consecutive columns,
     * ordered one star to five stars. The cursor's query must therefore supply at least 71
     * columns, since the highest index read is 70.
     */
    public static CollatedActivityReport fromCursorWithStars(Cursor c, Boolean reportPdiStats) {
        CollatedActivityReport carFirst = new CollatedActivityReport();
        if (c != null && c.getCount() > 0) {
            carFirst.set_id(c.getInt(0));
            carFirst.setId(c.getString(1));
            String currProfileId = c.getString(22);
            if (!TextUtils.isEmpty(currProfileId)) {
                carFirst.setProfileId(currProfileId);
            }
            carFirst.setProfileId(c.getString(13));
            String currOfficeId = c.getString(22);
            if (!TextUtils.isEmpty(currOfficeId)) {
                carFirst.setOfficeId(currOfficeId);
            }
            carFirst.setReportType(c.getString(15));
            carFirst.setCalls(c.getInt(2));
            // Calls buckets come from columns 31 to 35. For example, column 33 feeds the
            // three-star calls count.
            carFirst.setCalls1star(c.getInt(31));
            carFirst.setCalls2star(c.getInt(32));
            carFirst.setCalls3star(c.getInt(33));
            carFirst.setCalls4star(c.getInt(34));
            carFirst.setCalls5star(c.getInt(35));
            // Reached buckets are columns 36 to 40, and scheduled buckets follow at 41 to 45. Both
            // are read on either PDI path.
            carFirst.setReached(c.getInt(14));
            carFirst.setReached1star(c.getInt(36));
            carFirst.setReached2star(c.getInt(37));
            carFirst.setReached3star(c.getInt(38));
            carFirst.setReached4star(c.getInt(39));
            carFirst.setReached5star(c.getInt(40));
            carFirst.setScheduled(c.getInt(17));
            carFirst.setScheduled1star(c.getInt(41));
            carFirst.setScheduled2star(c.getInt(42));
            carFirst.setScheduled3star(c.getInt(43));
            carFirst.setScheduled4star(c.getInt(44));
            carFirst.setScheduled5star(c.getInt(45));
            carFirst.setDemosRemaining(c.getInt(7));
            carFirst.setCpoSubmitted(c.getInt(4));
            // The PDI path fills only the totals. Star buckets for demos scheduled, demos
            // completed, sales, CPO reported and leads stay null, so their BetweenRating sums come
            // out 0.
            if (reportPdiStats) {
                carFirst.setDemosScheduled(c.getInt(24));
                carFirst.setDemosCompleted(c.getInt(25));
                carFirst.setSales(c.getInt(26));
                carFirst.setCpoReported(c.getInt(27));
                carFirst.setLeads(c.getInt(28));
                carFirst.setGoal(c.getInt(29));
                carFirst.setDemosCancelled(c.getInt(30));
            } else {
                // The non-PDI path reads the five remaining star blocks in sequence: demos
                // scheduled 46 to 50, demos completed 51 to 55, sales 56 to 60, CPO reported 61 to
                // 65 and leads 66 to 70.
                carFirst.setDemosScheduled(c.getInt(8));
                carFirst.setDemosScheduled1star(c.getInt(46));
                carFirst.setDemosScheduled2star(c.getInt(47));
                carFirst.setDemosScheduled3star(c.getInt(48));
                carFirst.setDemosScheduled4star(c.getInt(49));
                carFirst.setDemosScheduled5star(c.getInt(50));
                carFirst.setDemosCompleted(c.getInt(6));
                carFirst.setDemosCompleted1star(c.getInt(51));
                carFirst.setDemosCompleted2star(c.getInt(52));
                carFirst.setDemosCompleted3star(c.getInt(53));
                carFirst.setDemosCompleted4star(c.getInt(54));
                carFirst.setDemosCompleted5star(c.getInt(55));
                carFirst.setSales(c.getInt(16));
                carFirst.setSales1star(c.getInt(56));
                carFirst.setSales2star(c.getInt(57));
                carFirst.setSales3star(c.getInt(58));
                carFirst.setSales4star(c.getInt(59));
                carFirst.setSales5star(c.getInt(60));
                carFirst.setCpoReported(c.getInt(3));
                carFirst.setCpoReported1star(c.getInt(61));
                carFirst.setCpoReported2star(c.getInt(62));
                carFirst.setCpoReported3star(c.getInt(63));
                carFirst.setCpoReported4star(c.getInt(64));
                carFirst.setCpoReported5star(c.getInt(65));
                carFirst.setLeads(c.getInt(11));
                carFirst.setLeads1star(c.getInt(66));
                carFirst.setLeads2star(c.getInt(67));
                carFirst.setLeads3star(c.getInt(68));
                carFirst.setLeads4star(c.getInt(69));
                carFirst.setLeads5star(c.getInt(70));
                carFirst.setGoal(c.getInt(10));
                // Goal and cancellations have no star breakdown, so only their totals are copied.
                carFirst.setDemosCancelled(c.getInt(9));
            }
            carFirst.setDateTime(c.getString(5));
            carFirst.setDay(c.getInt(18));
            carFirst.setWeek(c.getInt(19));
            carFirst.setMonth(c.getInt(12));
            carFirst.setYear(c.getInt(20));
            carFirst.setCampaign(c.getInt(21));
        }
        return carFirst;
    }

    /**
     * Maps an unset total to 0, so callers can do arithmetic without null checks.
     */
    public Integer getReached() {
        return reached != null ? reached : 0;
    }

    /**
     * Adds the reached buckets for every rating from lowRating to highRating inclusive. For
     * example, (2, 4) returns the two-star, three-star and four-star counts added together.
     * Ratings outside 1 to 5 add nothing, and lowRating above highRating returns 0. The getters
     * already map null to 0, so the sum can be unboxed safely.
     */
    public Integer getReachedBetweenRating(final int lowRating, final int highRating) {
        Integer count = 0;
        // The loop visits every integer in the range, so a wide range such as (0, 100) still costs
        // one pass per value while only 1 to 5 match.
        for (int i = lowRating; i <= highRating; i++) {
            if (i == 1) {
                count += getReached1star();
            }
            if (i == 2) {
                count += getReached2star();
            }
            if (i == 3) {
                count += getReached3star();
            }
            if (i == 4) {
                count += getReached4star();
            }
            if (i == 5) {
                count += getReached5star();
            }
        }
        return count != null ? count : 0;
    }

    public void setReached(Integer reached) {
        this.reached = reached;
    }

    /**
     * Each star getter reports an unset bucket as 0, which is what lets the BetweenRating sums add
     * buckets without null checks.
     */
    public Integer getReached1star() {
        return reached1Star != null ? reached1Star : 0;
    }

    public void setReached1star(Integer reached1star) {
        reached1Star = reached1star;
    }

    public Integer getReached2star() {
        return reached2Star != null ? reached2Star : 0;
    }

    public void setReached2star(Integer reached2star) {
        reached2Star = reached2star;
    }

    public Integer getReached3star() {
        return reached3Star != null ? reached3Star : 0;
    }

    public void setReached3star(Integer reached3star) {
        reached3Star = reached3star;
    }

    public Integer getReached4star() {
        return reached4Star != null ? reached4Star : 0;
    }

    public void setReached4star(Integer reached4star) {
        reached4Star = reached4star;
    }

    public Integer getReached5star() {
        return reached5Star != null ? reached5Star : 0;
    }

    public void setReached5star(Integer reached5star) {
        reached5Star = reached5star;
    }

    /**
     * Reports the stored scheduled total, or 0 when unset.
     */
    public Integer getScheduled() {
        return scheduled != null ? scheduled : 0;
    }

    /**
     * Same inclusive summing as getReachedBetweenRating, over the scheduled buckets. For example,
     * (5, 5) returns only the five-star count.
     */
    public Integer getScheduledBetweenRating(final int lowRating, final int highRating) {
        Integer count = 0;
        for (int i = lowRating; i <= highRating; i++) {
            if (i == 1) {
                count += getScheduled1star();
            }
            if (i == 2) {
                count += getScheduled2star();
            }
            if (i == 3) {
                count += getScheduled3star();
            }
            if (i == 4) {
                count += getScheduled4star();
            }
            if (i == 5) {
                count += getScheduled5star();
            }
        }
        return count != null ? count : 0;
    }

    public void setScheduled(Integer scheduled) {
        this.scheduled = scheduled;
    }

    public Integer getScheduled1star() {
        return scheduled1Star != null ? scheduled1Star : 0;
    }

    public void setScheduled1star(Integer scheduled1star) {
        this.scheduled1Star = scheduled1star;
    }

    public Integer getScheduled2star() {
        return scheduled2Star != null ? scheduled2Star : 0;
    }

    public void setScheduled2star(Integer scheduled2star) {
        this.scheduled2Star = scheduled2star;
    }

    public Integer getScheduled3star() {
        return scheduled3Star != null ? scheduled3Star : 0;
    }

    public void setScheduled3star(Integer scheduled3star) {
        this.scheduled3Star = scheduled3star;
    }

    public Integer getScheduled4star() {
        return scheduled4Star != null ? scheduled4Star : 0;
    }

    public void setScheduled4star(Integer scheduled4star) {
        this.scheduled4Star = scheduled4star;
    }

    public Integer getScheduled5star() {
        return scheduled5Star != null ? scheduled5Star : 0;
    }

    public void setScheduled5star(Integer scheduled5star) {
        this.scheduled5Star = scheduled5star;
    }

    /**
     * This total comes from column 6 or column 25 depending on which factory path filled it.
     */
    public Integer getDemosCompleted() {
        return demosCompleted != null ? demosCompleted : 0;
    }

    /**
     * Sums the demos-completed buckets for ratings lowRating to highRating inclusive. After a PDI
     * load these buckets are all unset, so the result is 0.
     */
    public Integer getDemosCompletedBetweenRating(final int lowRating, final int highRating) {
        Integer count = 0;
        for (int i = lowRating; i <= highRating; i++) {
            if (i == 1) {
                count += getDemosCompleted1star();
            }
            if (i == 2) {
                count += getDemosCompleted2star();
            }
            if (i == 3) {
                count += getDemosCompleted3star();
            }
            if (i == 4) {
                count += getDemosCompleted4star();
            }
            if (i == 5) {
                count += getDemosCompleted5star();
            }
        }
        return count != null ? count : 0;
    }

    public void setDemosCompleted(Integer demosCompleted) {
        this.demosCompleted = demosCompleted;
    }

    public Integer getDemosCompleted1star() {
        return demosCompleted1Star != null ? demosCompleted1Star : 0;
    }

    public void setDemosCompleted1star(Integer demosCompleted1star) {
        demosCompleted1Star = demosCompleted1star;
    }

    public Integer getDemosCompleted2star() {
        return demosCompleted2Star != null ? demosCompleted2Star : 0;
    }

    public void setDemosCompleted2star(Integer demosCompleted2star) {
        demosCompleted2Star = demosCompleted2star;
    }

    public Integer getDemosCompleted3star() {
        return demosCompleted3Star != null ? demosCompleted3Star : 0;
    }

    public void setDemosCompleted3star(Integer demosCompleted3star) {
        demosCompleted3Star = demosCompleted3star;
    }

    public Integer getDemosCompleted4star() {
        return demosCompleted4Star != null ? demosCompleted4Star : 0;
    }

    public void setDemosCompleted4star(Integer demosCompleted4star) {
        demosCompleted4Star = demosCompleted4star;
    }

    public Integer getDemosCompleted5star() {
        return demosCompleted5Star != null ? demosCompleted5Star : 0;
    }

    public void setDemosCompleted5star(Integer demosCompleted5star) {
        demosCompleted5Star = demosCompleted5star;
    }

    /**
     * Reports the stored sales total, or 0 when unset.
     */
    public Integer getSales() {
        return sales != null ? sales : 0;
    }

    /**
     * Sums sales buckets over the inclusive range. For example, (1, 5) adds all five buckets, and
     * that sum can differ from getSales, which returns the separately stored total.
     */
    public Integer getSalesBetweenRating(final int lowRating, final int highRating) {
        Integer count = 0;
        for (int i = lowRating; i <= highRating; i++) {
            if (i == 1) {
                count += getSales1star();
            }
            if (i == 2) {
                count += getSales2star();
            }
            if (i == 3) {
                count += getSales3star();
            }
            if (i == 4) {
                count += getSales4star();
            }
            if (i == 5) {
                count += getSales5star();
            }
        }
        return count != null ? count : 0;
    }

    public void setSales(Integer sales) {
        this.sales = sales;
    }

    /**
     * Reports the stored CPO-reported total, or 0 when unset.
     */
    public Integer getCpoReported() {
        return cpoReported != null ? cpoReported : 0;
    }

    /**
     * Inclusive range sum over the CPO-reported buckets. Those buckets are filled only on the
     * non-PDI path of fromCursorWithStars.
     */
    public Integer getCpoReportedBetweenRating(final int lowRating, final int highRating) {
        Integer count = 0;
        for (int i = lowRating; i <= highRating; i++) {
            if (i == 1) {
                count += getCpoReported1star();
            }
            if (i == 2) {
                count += getCpoReported2star();
            }
            if (i == 3) {
                count += getCpoReported3star();
            }
            if (i == 4) {
                count += getCpoReported4star();
            }
            if (i == 5) {
                count += getCpoReported5star();
            }
        }
        return count != null ? count : 0;
    }

    public void setCpoReported(Integer cpoReported) {
        this.cpoReported = cpoReported;
    }

    /**
     * Column 4 total with no star variant in the factories.
     */
    public Integer getCpoSubmitted() {
        return cpoSubmitted != null ? cpoSubmitted : 0;
    }

    public void setCpoSubmitted(Integer cpoSubmitted) {
        this.cpoSubmitted = cpoSubmitted;
    }

    public Integer getLeads() {
        return leads != null ? leads : 0;
    }

    /**
     * Inclusive range sum over the leads buckets, columns 66 to 70 when loaded with stars.
     */
    public Integer getLeadsBetweenRating(final int lowRating, final int highRating) {
        Integer count = 0;
        for (int i = lowRating; i <= highRating; i++) {
            if (i == 1) {
                count += getLeads1star();
            }
            if (i == 2) {
                count += getLeads2star();
            }
            if (i == 3) {
                count += getLeads3star();
            }
            if (i == 4) {
                count += getLeads4star();
            }
            if (i == 5) {
                count += getLeads5star();
            }
        }
        return count != null ? count : 0;
    }

    public void setLeads(Integer leads) {
        this.leads = leads;
    }

    /**
     * Goal comes from column 10, or column 29 on the PDI path. An unset goal reads as 0.
     */
    public Integer getGoal() {
        return goal != null ? goal : 0;
    }

    public void setGoal(Integer goal) {
        this.goal = goal;
    }

    /**
     * Can return null, unlike the numeric getters.
     */
    public String getReportType() {
        return reportType;
    }

    public void setReportType(String reportType) {
        this.reportType = reportType;
    }

    public Integer getCalls() {
        return calls != null ? calls : 0;
    }

    /**
     * Inclusive range sum over the calls buckets. For example, with buckets 1, 0, 4, 2 and 3, the
     * range (3, 5) returns 4 + 2 + 3 = 9.
     */
    public Integer getCallsBetweenRating(final int lowRating, final int highRating) {
        Integer count = 0;
        for (int i = lowRating; i <= highRating; i++) {
            if (i == 1) {
                count += getCalls1star();
            }
            if (i == 2) {
                count += getCalls2star();
            }
            if (i == 3) {
                count += getCalls3star();
            }
            if (i == 4) {
                count += getCalls4star();
            }
            if (i == 5) {
                count += getCalls5star();
            }
        }
        return count != null ? count : 0;
    }

    public void setCalls(Integer calls) {
        this.calls = calls;
    }

    public Integer getCalls1star() {
        return calls1Star != null ? calls1Star : 0;
    }

    public void setCalls1star(Integer calls1star) {
        calls1Star = calls1star;
    }

    public Integer getCalls2star() {
        return calls2Star != null ? calls2Star : 0;
    }

    public void setCalls2star(Integer calls2star) {
        calls2Star = calls2star;
    }

    public Integer getCalls3star() {
        return calls3Star != null ? calls3Star : 0;
    }

    public void setCalls3star(Integer calls3star) {
        calls3Star = calls3star;
    }

    public Integer getCalls4star() {
        return calls4Star != null ? calls4Star : 0;
    }

    public void setCalls4star(Integer calls4star) {
        calls4Star = calls4star;
    }

    public Integer getCalls5star() {
        return calls5Star != null ? calls5Star : 0;
    }

    public void setCalls5star(Integer calls5star) {
        calls5Star = calls5star;
    }

    /**
     * Reports the stored remaining-demos value from column 7, or 0 when unset.
     */
    public Integer getDemosRemaining() {
        return demosRemaining != null ? demosRemaining : 0;
    }

    public void setDemosRemaining(Integer demosRemaining) {
        this.demosRemaining = demosRemaining;
    }

    /**
     * On the PDI path this returns the column 24 value, not getPdiDemosScheduled.
     */
    public Integer getDemosScheduled() {
        return demosScheduled != null ? demosScheduled : 0;
    }

    /**
     * Inclusive range sum over the demos-scheduled buckets, which are read from columns 46 to 50.
     */
    public Integer getDemosScheduledBetweenRating(final int lowRating, final int highRating) {
        Integer count = 0;
        for (int i = lowRating; i <= highRating; i++) {
            if (i == 1) {
                count += getDemosScheduled1star();
            }
            if (i == 2) {
                count += getDemosScheduled2star();
            }
            if (i == 3) {
                count += getDemosScheduled3star();
            }
            if (i == 4) {
                count += getDemosScheduled4star();
            }
            if (i == 5) {
                count += getDemosScheduled5star();
            }
        }
        return count != null ? count : 0;
    }

    public void setDemosScheduled(Integer demosScheduled) {
        this.demosScheduled = demosScheduled;
    }

    /**
     * Returns the raw string as loaded, which can be null.
     */
    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public Integer getWeek() {
        return week != null ? week : 0;
    }

    public void setWeek(Integer week) {
        this.week = week;
    }

    public Integer getMonth() {
        return month != null ? month : 0;
    }

    public void setMonth(Integer month) {
        this.month = month;
    }

    public Integer getYear() {
        return year != null ? year : 0;
    }

    public void setYear(Integer year) {
        this.year = year;
    }

    public Integer getCampaign() {
        return campaign != null ? campaign : 0;
    }

    public void setCampaign(Integer campaign) {
        this.campaign = campaign;
    }

    /**
     * Can be null when the factory found no row or no value was set.
     */
    public String getProfileId() {
        return profileId;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    /**
     * Can be null. It is assigned only when the source string is non-empty, or through this
     * class's setter.
     */
    public String getOfficeId() {
        return officeId;
    }

    public void setOfficeId(String officeId) {
        this.officeId = officeId;
    }

    /**
     * Same null-to-0 rule as the other period keys.
     */
    public Integer getDay() {
        return day == null ? 0 : day;
    }

    public void setDay(Integer day) {
        this.day = day;
    }

    /**
     * Reflects only what setChanged last stored, false by default. It is not persisted, because of
     * the field's transient and skip markers.
     */
    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    /**
     * These pdi getters report 0 when unset. After either factory they are always unset, because
     * the factories write the PDI columns into the plain fields.
     */
    public Integer getPdiDemosScheduled() {
        return pdiDemosScheduled == null ? 0 : pdiDemosScheduled;
    }

    public void setPdiDemosScheduled(Integer pdiDemosScheduled) {
        this.pdiDemosScheduled = pdiDemosScheduled;
    }

    public Integer getPdiDemosCompleted() {
        return pdiDemosCompleted == null ? 0 : pdiDemosCompleted;
    }

    public void setPdiDemosCompleted(Integer pdiDemosCompleted) {
        this.pdiDemosCompleted = pdiDemosCompleted;
    }

    public Integer getPdiSales() {
        return pdiSales == null ? 0 : pdiSales;
    }

    public void setPdiSales(Integer pdiSales) {
        this.pdiSales = pdiSales;
    }

    public Integer getPdiCpoReported() {
        return pdiCpoReported == null ? 0 : pdiCpoReported;
    }

    public void setPdiCpoReported(Integer pdiCpoReported) {
        this.pdiCpoReported = pdiCpoReported;
    }

    public Integer getPdiLeads() {
        return pdiLeads == null ? 0 : pdiLeads;
    }

    public void setPdiLeads(Integer pdiLeads) {
        this.pdiLeads = pdiLeads;
    }

    public Integer getPdiGoal() {
        return pdiGoal == null ? 0 : pdiGoal;
    }

    public void setPdiGoal(Integer pdiGoal) {
        this.pdiGoal = pdiGoal;
    }

    /**
     * Reports the cancellation total from column 9 or column 30, or 0 when unset.
     */
    public Integer getDemosCancelled() {
        return demosCancelled == null ? 0 : demosCancelled;
    }

    public void setDemosCancelled(Integer demosCancelled) {
        this.demosCancelled = demosCancelled;
    }

    /**
     * Getters for the demos-scheduled buckets map null to 0, so a PDI-path load reads as all
     * zeros.
     */
    public Integer getDemosScheduled1star() {
        return demosScheduled1Star != null ? demosScheduled1Star : 0;
    }

    public void setDemosScheduled1star(Integer demosScheduled1star) {
        demosScheduled1Star = demosScheduled1star;
    }

    public Integer getDemosScheduled2star() {
        return demosScheduled2Star != null ? demosScheduled2Star : 0;
    }

    public void setDemosScheduled2star(Integer demosScheduled2star) {
        demosScheduled2Star = demosScheduled2star;
    }

    public Integer getDemosScheduled3star() {
        return demosScheduled3Star != null ? demosScheduled3Star : 0;
    }

    public void setDemosScheduled3star(Integer demosScheduled3star) {
        demosScheduled3Star = demosScheduled3star;
    }

    public Integer getDemosScheduled4star() {
        return demosScheduled4Star != null ? demosScheduled4Star : 0;
    }

    public void setDemosScheduled4star(Integer demosScheduled4star) {
        demosScheduled4Star = demosScheduled4star;
    }

    public Integer getDemosScheduled5star() {
        return demosScheduled5Star != null ? demosScheduled5Star : 0;
    }

    public void setDemosScheduled5star(Integer demosScheduled5star) {
        demosScheduled5Star = demosScheduled5star;
    }

    /**
     * Getters for the sales buckets, which are loaded from columns 56 to 60 on the non-PDI star
     * path.
     */
    public Integer getSales1star() {
        return sales1Star != null ? sales1Star : 0;
    }

    public void setSales1star(Integer sales1star) {
        sales1Star = sales1star;
    }

    public Integer getSales2star() {
        return sales2Star != null ? sales2Star : 0;
    }

    public void setSales2star(Integer sales2star) {
        sales2Star = sales2star;
    }

    public Integer getSales3star() {
        return sales3Star != null ? sales3Star : 0;
    }

    public void setSales3star(Integer sales3star) {
        sales3Star = sales3star;
    }

    public Integer getSales4star() {
        return sales4Star != null ? sales4Star : 0;
    }

    public void setSales4star(Integer sales4star) {
        sales4Star = sales4star;
    }

    public Integer getSales5star() {
        return sales5Star != null ? sales5Star : 0;
    }

    public void setSales5star(Integer sales5star) {
        sales5Star = sales5star;
    }

    /**
     * Getters for the CPO-reported buckets, loaded from columns 61 to 65 on the non-PDI star path.
     */
    public Integer getCpoReported1star() {
        return cpoReported1Star != null ? cpoReported1Star : 0;
    }

    public void setCpoReported1star(Integer cpoReported1star) {
        cpoReported1Star = cpoReported1star;
    }

    public Integer getCpoReported2star() {
        return cpoReported2Star != null ? cpoReported2Star : 0;
    }

    public void setCpoReported2star(Integer cpoReported2star) {
        cpoReported2Star = cpoReported2star;
    }

    public Integer getCpoReported3star() {
        return cpoReported3Star != null ? cpoReported3Star : 0;
    }

    public void setCpoReported3star(Integer cpoReported3star) {
        cpoReported3Star = cpoReported3star;
    }

    public Integer getCpoReported4star() {
        return cpoReported4Star != null ? cpoReported4Star : 0;
    }

    public void setCpoReported4star(Integer cpoReported4star) {
        cpoReported4Star = cpoReported4star;
    }

    public Integer getCpoReported5star() {
        return cpoReported5Star != null ? cpoReported5Star : 0;
    }

    public void setCpoReported5star(Integer cpoReported5star) {
        cpoReported5Star = cpoReported5star;
    }

    /**
     * Getters for the leads buckets, loaded from columns 66 to 70 on the non-PDI star path.
     */
    public Integer getLeads1star() {
        return leads1Star != null ? leads1Star : 0;
    }

    public void setLeads1star(Integer leads1star) {
        leads1Star = leads1star;
    }

    public Integer getLeads2star() {
        return leads2Star != null ? leads2Star : 0;
    }

    public void setLeads2star(Integer leads2star) {
        leads2Star = leads2star;
    }

    public Integer getLeads3star() {
        return leads3Star != null ? leads3Star : 0;
    }

    public void setLeads3star(Integer leads3star) {
        leads3Star = leads3star;
    }

    public Integer getLeads4star() {
        return leads4Star != null ? leads4Star : 0;
    }

    public void setLeads4star(Integer leads4star) {
        leads4Star = leads4star;
    }

    public Integer getLeads5star() {
        return leads5Star != null ? leads5Star : 0;
    }

    public void setLeads5star(Integer leads5star) {
        leads5Star = leads5star;
    }

    /**
     * CPO-submitted bucket getters report 0 unless a setter stored a value, since no factory
     * column feeds these.
     */
    public Integer getCpoSubmitted1star() {
        return cpoSubmitted1Star != null ? cpoSubmitted1Star : 0;
    }

    public void setCpoSubmitted1star(Integer cpoSubmitted1star) {
        cpoSubmitted1Star = cpoSubmitted1star;
    }

    public Integer getCpoSubmitted2star() {
        return cpoSubmitted2Star != null ? cpoSubmitted2Star : 0;
    }

    public void setCpoSubmitted2star(Integer cpoSubmitted2star) {
        cpoSubmitted2Star = cpoSubmitted2star;
    }

    public Integer getCpoSubmitted3star() {
        return cpoSubmitted3Star != null ? cpoSubmitted3Star : 0;
    }

    public void setCpoSubmitted3star(Integer cpoSubmitted3star) {
        cpoSubmitted3Star = cpoSubmitted3star;
    }

    public Integer getCpoSubmitted4star() {
        return cpoSubmitted4Star != null ? cpoSubmitted4Star : 0;
    }

    public void setCpoSubmitted4star(Integer cpoSubmitted4star) {
        cpoSubmitted4Star = cpoSubmitted4star;
    }

    /**
     * No BetweenRating method reads the CPO-submitted buckets, so range sums for this metric have
     * to be built from these getters by the caller.
     */
    public Integer getCpoSubmitted5star() {
        return cpoSubmitted5Star != null ? cpoSubmitted5Star : 0;
    }

    public void setCpoSubmitted5star(Integer cpoSubmitted5star) {
        cpoSubmitted5Star = cpoSubmitted5star;
    }
}
