package com.velmelix.db;

/**
 * SQL type of a schema column. Each constant carries the column definition that follows the column
 * name in CREATE TABLE.
 */
public enum DBType {
    PRIMARY("INTEGER PRIMARY KEY AUTOINCREMENT"),
    /** Starts at 0, as the app's queries (hidden = 0, callback = 0 ...) take an unset flag. */
    INT("INTEGER DEFAULT 0"),
    /** An integer that starts at -1, meaning "no answer yet". */
    INT_DEF("INTEGER DEFAULT -1"),
    TEXT("TEXT"),
    TEXT_NOT_NULL("TEXT NOT NULL"),
    TEXT_DEFAULT_EMPTY("TEXT DEFAULT ''"),
    FLOAT("REAL");

    private String sql;

    DBType(String sql) {
        this.sql = sql;
    }

    public String getSql() {
        return sql;
    }
}
