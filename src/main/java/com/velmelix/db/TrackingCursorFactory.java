/*
 * Hands SQLiteDatabase a ManagedCursor for each query run with this factory, passing the database,
 * driver, edit table and compiled query through unchanged.
 */
package com.velmelix.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

public class TrackingCursorFactory implements SQLiteDatabase.CursorFactory {
    @Override
    public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver masterQuery, String editTable, SQLiteQuery query) {
        return new ManagedCursor(db, masterQuery, editTable, query);
    }
}
