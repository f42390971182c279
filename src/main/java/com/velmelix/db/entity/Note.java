/*
 * Maps a database row of notes into a Note, setting owner fields through setters inherited from
 * EntityWithOwner. Both factories read the same columns 1 to 5, and one of them also reads owner
 * and profile names from columns 10 and 11.
 */
package com.velmelix.db.entity;

import android.database.Cursor;

/**
 * Note entity
 */
public class Note extends EntityWithOwner {
    private static final long serialVersionUID = -7427121517053625906L;

    private String createDate;
    private String note;

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /**
     * @param c
     * @return Notes
     */
    public static Note fromCursor(Cursor c) {
        // Reads the cursor's current row without moving the cursor or checking its count, and
        // skips column 0.
        Note note = new Note();

        note.setCreateDate(c.getString(2));
        note.setNote(c.getString(3));
        note.setOwnerId(c.getString(4));
        note.setOwnerType(c.getString(5));
        note.setId(c.getString(1));

        return note;
    }

    /**
     * @param c
     * @return Notes with owner name
     */
    public static Note fromCursorWithOwnerName(Cursor c) {
        // Needs a cursor with at least twelve columns, such as one from a query joined with owner
        // data.
        Note note = new Note();

        note.setCreateDate(c.getString(2));
        note.setNote(c.getString(3));
        note.setOwnerId(c.getString(4));
        note.setOwnerType(c.getString(5));
        note.setId(c.getString(1));
        note.setOwnerName(c.getString(10));
        note.setProfileName(c.getString(11));

        return note;
    }
}
