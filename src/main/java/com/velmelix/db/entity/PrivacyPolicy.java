/*
 * Wraps a policy text read from a cursor row: column 0 _id, 1 id, 2 text, 3 deleted flag where 1
 * means true.
 */
package com.velmelix.db.entity;

import android.database.Cursor;

public class PrivacyPolicy extends BaseEntity {

    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public static PrivacyPolicy fromCursor(Cursor cursor) {

        PrivacyPolicy privacyPolicy = new PrivacyPolicy();
        // A null cursor returns a policy with unset fields. Otherwise the current row is read
        // without moving the cursor.
        if (cursor != null) {
            privacyPolicy.set_id(cursor.getInt(0));
            privacyPolicy.setId(cursor.getString(1));
            privacyPolicy.setText(cursor.getString(2));
            privacyPolicy.setDeleted(cursor.getInt(3) == 1);
        }

        return privacyPolicy;
    }
}
