package com.velmelix.net.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.google.gson.JsonObject;
import com.velmelix.AevaTestRunner;
import com.velmelix.AppDriver;
import com.velmelix.aeva.MainActivity;
import com.velmelix.db.LeadDbSchema;
import com.velmelix.db.MessageDbSchema;
import com.velmelix.db.SyncDatabaseHelper;
import com.velmelix.db.Table;
import com.velmelix.db.entity.Lead;
import com.velmelix.helpers.StoreRecordsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * J6, the two-way sync: what the phone saves reaches the server at the next sync, and what changes
 * on the server reaches the phone's tables. The other side is a second client of the backend
 * replacement (another device, or the manager's).
 */
@RunWith(AevaTestRunner.class)
public class SyncJobTest {

    /** Changes waiting in the phone's sync queue. */
    private static long queued() {
        return DatabaseUtils.queryNumEntries(SyncDatabaseHelper.getInstance(RuntimeEnvironment.getApplication())
                .getReadableDatabase(), Table.SYNC.getName());
    }

    /**
     * A lead saved on the phone and then renamed is queued twice, pushed by the next sync as one
     * create and kept by the server under its new name.
     */
    @Test
    public void leadSavedOnThePhoneReachesTheServer() throws Exception {
        AppDriver.startServer();
        MainActivity main = AppDriver.logIn(AppDriver.launchToLogin(), "10000001", "rep12345");

        StoreRecordsHelper records = new StoreRecordsHelper(main.getContentResolver());
        Lead lead = new Lead();
        lead.setRandomUuid();
        lead.setFirstName("Pat");
        lead.setLastName("Piper");
        lead.setName("Pat Piper");
        records.updateOrInsertRecord(lead, true);
        lead.setLastName("Porter");
        lead.setName("Pat Porter");
        records.updateOrInsertRecord(lead, false);
        AppDriver.runServices();
        assertEquals(2, queued());

        AppDriver.nextSync();
        assertEquals(0, queued());
        JsonObject stored = AppDriver.serverEntity(AppDriver.serverLogin("10000001", "rep12345"), "Lead", lead.getId());
        assertEquals("Pat Porter", stored.get("name").getAsString());
        assertEquals("Porter", stored.get("lastName").getAsString());
        assertEquals(1, AppDriver.rows(LeadDbSchema.CONTENT_URI));
    }

    /** A message the manager sends reaches the rep's Message table at the next sync. */
    @Test
    public void managersMessageReachesThePhoneAtTheNextSync() throws Exception {
        AppDriver.startServer();
        AppDriver.logIn(AppDriver.launchToLogin(), "10000001", "rep12345");

        String manager = AppDriver.serverLogin("20000001", "manager12");
        AppDriver.serverCall("POST", "api/1.0/message.json", manager,
                "{\"toProfileId\":\"p-rep\",\"message\":\"Team meeting at nine.\"}");

        AppDriver.nextSync();
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(MessageDbSchema.CONTENT_URI,
                null, MessageDbSchema.Columns.TO_PROFILE_ID.getName() + "=?", new String[] {"p-rep"}, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("Team meeting at nine.", cursor.getString(cursor.getColumnIndex("message")));
        }
        boolean counted = false;
        for (Intent broadcast : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            counted |= "refresh_new_message_count".equals(broadcast.getAction());
        }
        assertTrue(counted);
    }
}
