package com.velmelix.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Map;

/**
 * Base of the app's database helpers: builds the CREATE TABLE statement of a Table from the
 * Columns enum and the CUSTOM_SQL constant of its schema interface.
 */
public abstract class VectorSQLiteOpenHelper extends SQLiteOpenHelper {

    public VectorSQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Appends "CREATE TABLE IF NOT EXISTS name (column type, ...custom)" to sb. Tables kept across
     * upgrades (ZipCode) or copied from the bundled database already exist, hence IF NOT EXISTS.
     *
     * @return true when nothing was appended (the schema has no readable Columns enum), so the
     * caller has nothing to execute for this table.
     */
    public boolean appendCreateTableSQL(StringBuilder sb, Table table) {
        SchemeInterpretator interpretator = new SchemeInterpretator(table.getSchema());
        Map<String, DBType> columns = interpretator.getColumns();
        if (columns.isEmpty()) {
            return true;
        }
        StringBuilder definition = new StringBuilder();
        for (Map.Entry<String, DBType> column : columns.entrySet()) {
            if (definition.length() > 0) {
                definition.append(", ");
            }
            definition.append(column.getKey()).append(' ').append(column.getValue().getSql());
        }
        sb.append("CREATE TABLE IF NOT EXISTS ").append(table.getName())
                .append(" (").append(definition).append(interpretator.getCustomSql()).append(")");
        return false;
    }

    /**
     * @return count placeholders for an IN clause, e.g. "?,?,?" for 3.
     */
    public static String preparePlaceHolders(int count) {
        StringBuilder sb = new StringBuilder(count * 2);
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append('?');
        }
        return sb.toString();
    }
}
