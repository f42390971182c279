package com.velmelix.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.velmelix.AevaTestRunner;
import com.velmelix.db.entity.PhoneNumber;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AevaTestRunner.class)
public class VectorContentProviderTest {

    /**
     * Every table is created from its schema's columns, so the provider answers each entity URI
     * (the sync queue has a database of its own).
     */
    @Test
    public void servesEveryTableAndStoresAnEntityRow() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        for (Table table : Table.values()) {
            if (table == Table.SYNC) {
                continue;
            }
            Uri uri = new SchemeInterpretator(table.getSchema()).getUri();
            Cursor cursor = resolver.query(uri, null, null, null, null);
            assertNotNull(table.name(), cursor);
            cursor.close();
        }

        PhoneNumber phone = new PhoneNumber();
        phone.setRandomUuid();
        phone.setOwnerId("lead-1");
        phone.setPhoneNumber("3125551234");
        resolver.insert(PhoneNumberDbSchema.CONTENT_URI, phone.toContentValues());
        Cursor cursor = resolver.query(PhoneNumberDbSchema.CONTENT_URI, PhoneNumberDbSchema.Query.PROJECTION,
                PhoneNumberDbSchema.Columns.OWNER_ID + "=?", new String[]{"lead-1"}, null);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("3125551234", PhoneNumber.getPhonesFromCursor(cursor).getFirst().getPhoneNumber());
        cursor.close();
    }
}
