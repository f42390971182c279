package com.velmelix.db;

import android.net.Uri;

import com.velmelix.utils.L;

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
}
