/*
 * Exercises the app's content provider through the application's ContentResolver. The first test
 * walks every Table value except SYNC, builds each URI with SchemeInterpretator from the table's
 * schema, and checks that a query on it returns a cursor. It then stores a PhoneNumber row and
 * reads it back by owner id. The second test checks the count that bulkInsert returns, and checks
 * that the report-update URI writes a null value into a column.
 */
package com.velmelix.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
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
            // The assertion message is the table name, so a failure names the table whose URI gave
            // no cursor.
            assertNotNull(table.name(), cursor);
            cursor.close();
        }

        PhoneNumber phone = new PhoneNumber();
        phone.setRandomUuid();
        phone.setOwnerId("lead-1");
        phone.setPhoneNumber("3125551234");
        // The row's columns come from toContentValues, the mapping that EntityContentValuesTest
        // checks.
        resolver.insert(PhoneNumberDbSchema.CONTENT_URI, phone.toContentValues());
        Cursor cursor = resolver.query(PhoneNumberDbSchema.CONTENT_URI, PhoneNumberDbSchema.Query.PROJECTION,
                PhoneNumberDbSchema.Columns.OWNER_ID + "=?", new String[]{"lead-1"}, null);
        // The owner id is bound through the ? placeholder, so only rows owned by lead-1 are
        // counted.
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("3125551234", PhoneNumber.getPhonesFromCursor(cursor).getFirst().getPhoneNumber());
        cursor.close();
    }

    /** A bulk insert answers how many rows it stored; a report update writes a null value as NULL. */
    @Test
    public void bulkInsertCountsItsRowsAndReportUpdateClearsAValue() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues[] phones = new ContentValues[2];
        for (int i = 0; i < phones.length; i++) {
            PhoneNumber phone = new PhoneNumber();
            phone.setRandomUuid();
            phone.setPhoneNumber("312555123" + i);
            phones[i] = phone.toContentValues();
        }
        // Two ContentValues go in, so bulkInsert must answer 2, the number of rows it stored.
        assertEquals(2, resolver.bulkInsert(PhoneNumberDbSchema.CONTENT_URI, phones));

        ContentValues report = new ContentValues();
        report.put("id", "car-1");
        report.put("calls", 5);
        // The report row is created through the plain CONTENT_URI with calls set to 5, so the
        // later update has a value to clear.
        resolver.insert(CollatedActivityReportDbSchema.CONTENT_URI, report);
        ContentValues change = new ContentValues();
        // putNull keeps the key with a null value, so the update must write NULL into calls rather
        // than leave the column out.
        change.putNull("calls");
        change.put("cpoReported", 200);
        resolver.update(CollatedActivityReportDbSchema.CONTENT_URI_UPDATE_REPORT, change, "id=?", new String[]{"car-1"});
        Cursor cursor = resolver.query(CollatedActivityReportDbSchema.CONTENT_URI, new String[]{"calls", "cpoReported"},
                "id=?", new String[]{"car-1"}, null);
        cursor.moveToFirst();
        assertTrue(cursor.isNull(0));
        // Cursor columns follow the projection: index 0 is calls and index 1 is cpoReported.
        assertEquals(200, cursor.getInt(1));
        cursor.close();
    }
}
