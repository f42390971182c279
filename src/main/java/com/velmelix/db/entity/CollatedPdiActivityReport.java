/*
 * Holds one collated activity report row: lead, goal, demo, sale and reported counts plus the day,
 * week, date-time and profile it belongs to. fromCursor fills every field from the cursor's
 * current row by position. The count getters turn null into 0, while week, day, cpoReported,
 * dateTime and profileId are returned as stored.
 */
package com.velmelix.db.entity;

import android.database.Cursor;

public class CollatedPdiActivityReport extends BaseEntity
{
    private static final long serialVersionUID = -8723547372121046546L;
    private Integer leads;
    private Integer goal;
    private Integer demosCompleted;
    private Integer demosScheduled;
    private String dateTime;
    private Integer day;
    private Integer week;
    private String profileId;
    private Integer cpoReported;
    private Integer sales;

    /**
     * Reads twelve columns in this order: 0 _id, 1 id, 2 cpoReported, 3 dateTime, 4 day, 5
     * demosCompleted, 6 demosScheduled, 7 goal, 8 leads, 9 profileId, 10 sales, 11 week. That
     * order differs from the field declarations, so the query's projection must follow this list;
     * a swapped column would silently land in the wrong field. The cursor is not moved, and an
     * empty cursor returns a report with nothing set.
     */
    public static CollatedPdiActivityReport fromCursor(final Cursor cursor)
    {
        CollatedPdiActivityReport result = new CollatedPdiActivityReport();

        if (cursor.getCount() > 0)
        {

            int index = 0;
            result.set_id(cursor.getInt(index++));
            result.setId(cursor.getString(index++));
            result.setCpoReported(cursor.getInt(index++));
            result.setDateTime(cursor.getString(index++));
            result.setDay(cursor.getInt(index++));
            result.setDemosCompleted(cursor.getInt(index++));
            result.setDemosScheduled(cursor.getInt(index++));
            result.setGoal(cursor.getInt(index++));
            result.setLeads(cursor.getInt(index++));
            result.setProfileId(cursor.getString(index++));
            result.setSales(cursor.getInt(index++));
            result.setWeek(cursor.getInt(index++));

        }

        return result;
    }

    /**
     * Returns 0 when unset, so sums across reports need no null checks.
     */
    public Integer getDemosCompleted()
    {
        return this.demosCompleted != null ? this.demosCompleted : 0;
    }

    public void setDemosCompleted(Integer demosCompleted)
    {
        this.demosCompleted = demosCompleted;
    }

    public Integer getSales()
    {
        return this.sales != null ? this.sales : 0;
    }

    public void setSales(Integer sales)
    {
        this.sales = sales;
    }

    public Integer getLeads()
    {
        return this.leads != null ? this.leads : 0;
    }

    public void setLeads(Integer leads)
    {
        this.leads = leads;
    }

    public Integer getGoal()
    {
        return this.goal != null ? this.goal : 0;
    }

    public void setGoal(Integer goal)
    {
        this.goal = goal;
    }

    public Integer getDemosScheduled()
    {
        return this.demosScheduled != null ? this.demosScheduled : 0;
    }

    public void setDemosScheduled(Integer demosScheduled)
    {
        this.demosScheduled = demosScheduled;
    }

    public String getDateTime()
    {
        return this.dateTime;
    }

    public void setDateTime(String dateTime)
    {
        this.dateTime = dateTime;
    }

    /**
     * Unlike the counts above, week, day and cpoReported have no default and may be null on a
     * report built by hand. After fromCursor reads a non-empty cursor they are never null, because
     * getInt returns a primitive that is then boxed.
     */
    public Integer getWeek()
    {
        return this.week;
    }

    public void setWeek(Integer week)
    {
        this.week = week;
    }

    public String getProfileId()
    {
        return this.profileId;
    }

    public void setProfileId(String profileId)
    {
        this.profileId = profileId;
    }

    public Integer getDay()
    {
        return this.day;
    }

    public void setDay(Integer day)
    {
        this.day = day;
    }

    public Integer getCpoReported()
    {
        return this.cpoReported;
    }

    public void setCpoReported(Integer cpoReported)
    {
        this.cpoReported = cpoReported;
    }
}
