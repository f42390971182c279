package com.velmelix.db;

import android.net.Uri;

import com.velmelix.utils.L;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;

/**
 * Reads the constants of a schema interface by reflection.
 */
public class SchemeInterpretator {

    private static final String TAG = "SchemeInterpretator";

    private Class schema;

    public SchemeInterpretator(Class schema) {
        this.schema = schema;
    }

    /**
     * @return the schema's CONTENT_URI, or null when it has none.
     */
    public Uri getUri() {
        try {
            return (Uri) schema.getField("CONTENT_URI").get(null);
        } catch (Exception e) {
            L.e(TAG, "No CONTENT_URI in " + schema.getName() + ": " + e.toString());
            return null;
        }
    }

    /**
     * @return the name and type of each constant of the schema's Columns enum, in declaration
     * order (the order of the table's columns); empty when it has none.
     */
    public LinkedHashMap<String, DBType> getColumns() {
        LinkedHashMap<String, DBType> result = new LinkedHashMap<>();
        for (Class inner : schema.getDeclaredClasses()) {
            if (inner.isEnum() && "Columns".equals(inner.getSimpleName())) {
                try {
                    Method getName = inner.getMethod("getName");
                    Method getType = inner.getMethod("getType");
                    getName.setAccessible(true);
                    getType.setAccessible(true);
                    for (Object column : inner.getEnumConstants()) {
                        result.put((String) getName.invoke(column), (DBType) getType.invoke(column));
                    }
                } catch (Exception e) {
                    L.e(TAG, "Cannot read the columns of " + schema.getName() + ": " + e.toString());
                    result.clear();
                }
            }
        }
        return result;
    }

    /**
     * @return the schema's CUSTOM_SQL (constraints after the columns), or "" when it has none.
     */
    public String getCustomSql() {
        try {
            Object value = schema.getField("CUSTOM_SQL").get(null);
            return value == null ? "" : value.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
