/*
 * Tracks the SQL text of open cursors in one static list shared by every instance. The constructor
 * adds the query's text and close removes one matching entry, both while holding a lock on that
 * list. Failed removals are counted and recorded so the reporting methods can leave them out.
 */
package com.velmelix.db;

import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

import java.util.ArrayList;
import java.util.Iterator;

// Cursor that keeps track of the SQL of every cursor still open.
public class ManagedCursor extends SQLiteCursor {

    private static ArrayList<String> openedSql = new ArrayList<>();
    private static ArrayList<String> errorToRemoveSql = new ArrayList<>();
    private static int errorsToRemove = 0;

    private String querySql = "";
    /**
     * Stops a second close from removing another cursor's entry that has the same SQL.
     */
    private boolean sqlRemoved = false;

    public ManagedCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
        super(db, driver, editTable, query);
        this.querySql = query.toString();
        synchronized (openedSql) {
            openedSql.add(querySql);
        }
    }


    @Override
    public void close() {
        synchronized (openedSql) {
            if (!sqlRemoved) {
                sqlRemoved = true;
                try {
                    Iterator<String> iterator = openedSql.iterator();
                    while (iterator.hasNext()) {
                        String itemSql = iterator.next();
                        if (itemSql.equals(querySql)) {
                            // Removes only the first equal entry. The break ends iteration right
                            // after the list changes, so the iterator is never advanced past the
                            // modification.
                            openedSql.remove(itemSql);
                            break;
                        }
                    }
                } catch (Exception e) {
                    // Counts entries left in the list after a failed removal; getCountOpened
                    // subtracts this count.
                    errorsToRemove++;
                    errorToRemoveSql.add(querySql);
                }
            }
        }
        super.close();
    }

    /**
     * Returns the shared list itself, not a copy.
     */
    public static ArrayList<String> getOpenedSqls() {
        return openedSql;
    }

    /**
     * Example: five entries with one failed removal gives 4.
     */
    public static int getCountOpened() {
        return openedSql.size() - errorsToRemove;
    }

    /**
     * Drops nulls, duplicates and any SQL recorded as a failed removal. For [A, A, B] with B
     * recorded, the result is [A].
     */
    public static ArrayList<String> getOpenedSqlsUnique() {
        ArrayList<String> toReturn = new ArrayList<>();

        for (String query : openedSql) {
            boolean ignoreQuery = false;
            for (String notRemovedSql: errorToRemoveSql) {
                if (notRemovedSql.equals(query)) {
                    ignoreQuery = true;
                    break;
                }
            }

            for (String addedSql: toReturn) {
                if (addedSql != null && addedSql.equals(query)){
                    ignoreQuery = true;
                    break;
                }
            }

            if (! ignoreQuery && query != null) {
                toReturn.add(query);
            }
        }
        return toReturn;
    }

    public static String getOpenedSqlUniqueString() {
        String toReturn = "";
        for (String query : getOpenedSqlsUnique()) {
            // Each statement ends with a newline; with no open cursors the result is an empty
            // string.
            toReturn = toReturn.concat(query).concat("\n");
        }
        return toReturn;
    }



}
