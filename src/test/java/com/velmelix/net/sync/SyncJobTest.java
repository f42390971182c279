package com.velmelix.net.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velmelix.AevaTestRunner;
import com.velmelix.AppDriver;
import com.velmelix.aeva.Config;
import com.velmelix.aeva.MainActivity;
import com.velmelix.aeva.SessionJobTest;
import com.velmelix.db.LeadDbSchema;
import com.velmelix.db.MessageDbSchema;
import com.velmelix.db.SyncDatabaseHelper;
import com.velmelix.db.Table;
import com.velmelix.db.entity.Lead;
import com.velmelix.helpers.StoreRecordsHelper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * J6, the two-way sync: what the phone saves reaches the server at the next sync, and what changes
 * on the server reaches the phone's tables. The other side is a second client of the backend
 * replacement (another device, or the manager's).
 */
@RunWith(AevaTestRunner.class)
@org.robolectric.annotation.Config(shadows = SessionJobTest.ParcellingContextImpl.class)
public class SyncJobTest {

    /** Logs in to the server as another device of that user, and returns its token. */
    public static String serverLogin(String repNumber, String password) throws Exception {
        return serverCall("POST", "public/1.0/login.json", null,
                "{\"repNumber\":\"" + repNumber + "\",\"password\":\"" + password + "\"}")
                .getAsJsonObject().get("token").getAsString();
    }

    public static JsonElement serverCall(String method, String path, String token, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(Config.WEB_SERVICE_URL + path).openConnection();
        connection.setRequestMethod(method);
        if (token != null) {
            connection.setRequestProperty("token", token);
        }
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** The entity of that type and id that a full sync of the token's user brings, or null. */
    private static JsonObject syncedEntity(String token, String type, String id) throws Exception {
        JsonObject page = serverCall("GET", "api/1.0/startSyncFixedEntitySizeFromDate/.json", token, null).getAsJsonObject();
        for (int number = 0; ; page = serverCall("GET", "api/1.0/getSyncPage/" + ++number + ".json", token, null).getAsJsonObject()) {
            for (JsonElement objects : page.getAsJsonArray("objects")) {
                if (type.equals(objects.getAsJsonObject().get("type").getAsString())) {
                    for (JsonElement entity : objects.getAsJsonObject().getAsJsonArray("entities")) {
                        if (id.equals(entity.getAsJsonObject().get("id").getAsString())) {
                            return entity.getAsJsonObject();
                        }
                    }
                }
            }
            if (number + 1 >= page.get("pageCount").getAsInt()) {
                return null;
            }
        }
    }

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
        MainActivity main = SessionJobTest.logIn("10000001", "rep12345");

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

        SessionJobTest.nextSync();
        assertEquals(0, queued());
        JsonObject stored = syncedEntity(serverLogin("10000001", "rep12345"), "Lead", lead.getId());
        assertEquals("Pat Porter", stored.get("name").getAsString());
        assertEquals("Porter", stored.get("lastName").getAsString());
        assertEquals(1, SessionJobTest.rows(LeadDbSchema.CONTENT_URI));
    }

    /** A message the manager sends reaches the rep's Message table at the next sync. */
    @Test
    public void managersMessageReachesThePhoneAtTheNextSync() throws Exception {
        AppDriver.startServer();
        SessionJobTest.logIn("10000001", "rep12345");

        String manager = serverLogin("20000001", "manager12");
        serverCall("POST", "api/1.0/message.json", manager,
                "{\"toProfileId\":\"p-rep\",\"message\":\"Team meeting at nine.\"}");

        SessionJobTest.nextSync();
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
