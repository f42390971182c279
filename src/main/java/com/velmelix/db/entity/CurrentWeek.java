/*
 * Holds the current week number and timezone; fromCursor fills them, plus ids and the deleted
 * flag, from the cursor's current row.
 */
package com.velmelix.db.entity;

import android.database.Cursor;

public class CurrentWeek extends BaseEntity
{

    private Integer currentWeek;
    private String timezone;

    public Integer getCurrentWeek()
    {
        return this.currentWeek;
    }

    public void setCurrentWeek(Integer currentWeek)
    {
        this.currentWeek = currentWeek;
    }

    public String getTimezone()
    {
        return this.timezone;
    }

    public void setTimezone(String timezone)
    {
        this.timezone = timezone;
    }

    @Override
    public String toString()
    {
        return "CurrentWeek{" +
                "currentWeek=" + currentWeek +
                ", timezone='" + timezone + '\'' +
                '}';
    }

    /**
     * Guards only against a null cursor, not an empty one, so the caller must have moved the
     * cursor onto a row, since all five reads happen unconditionally. Columns are 0 _id, 1 id, 2
     * current week, 3 timezone, 4 deleted. Deleted is true only when column 4 is exactly 1; 0 and
     * 2 both give false.
     */
    public static CurrentWeek fromCursor(final Cursor cursor)
    {
        CurrentWeek result = new CurrentWeek();

        if (cursor != null)
        {
            result.set_id(cursor.getInt(0));
            result.setId(cursor.getString(1));
            result.setCurrentWeek(cursor.getInt(2));
            result.setTimezone(cursor.getString(3));
            result.setDeleted(cursor.getInt(4) == 1 ? true : false);
        }

        return result;
    }
}
