/*
 * Represents a call with date, duration and resolution on top of the owner fields from
 * EntityWithOwner; fromCursor builds one from a cursor's current row.
 */
package com.velmelix.db.entity;

import android.database.Cursor;

public class Call extends EntityWithOwner
{

    private static final long serialVersionUID = 5410835468659163958L;
    private String callDate;
    private Integer callDuration;
    private String resolution;


    public Integer getCallDuration()
    {
        return this.callDuration;
    }

    public void setCallDuration(Integer duration)
    {
        this.callDuration = duration;
    }

    public String getResolution()
    {
        return this.resolution;
    }

    public void setResolution(String resolution)
    {
        this.resolution = resolution;
    }

    public String getCallDate()
    {
        return this.callDate;
    }

    public void setCallDate(String callDate)
    {
        this.callDate = callDate;
    }

    /**
     * Reads by fixed position: 0 _id, 1 id, 2 profile id, skips 3 and 4, then 5 resolution, 6 date
     * and 7 duration. The cursor is not moved, so the caller must place it on a row first; an
     * empty cursor yields a Call with every field unset.
     */
    public static Call fromCursor(final Cursor cursor)
    {
        Call result = new Call();

        if (cursor.getCount() > 0)
        {
            int index = 0;
            result.set_id(cursor.getInt(index++));
            result.setId(cursor.getString(index++));
            result.setProfileId(cursor.getString(index++));
            index += 2; // columns not read into this entity

            result.setResolution(cursor.getString(index++));
            result.setCallDate(cursor.getString(index++));
            result.setCallDuration(cursor.getInt(index++));
        }

        return result;
    }

    /**
     * No code here links these constants to the resolution string field.
     */
    public enum CallResolution
    {
        Scheduled, CallBack, NotHome, NotInterested
    }
}
