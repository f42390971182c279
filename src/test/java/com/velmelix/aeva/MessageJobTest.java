/*
 * Robolectric tests that drive the app's messaging, push, news-feed, notification, profile and
 * feedback screens against a BackendServer, then check both the texts on screen and the entities
 * the server holds. Each test starts the server and seeds data through server calls made as
 * another user, usually the manager. It then logs in on the device, acts on views, and runs the
 * background work with runServices or nextSync before it reads the server back. The shared helpers
 * build JSON bodies by string concatenation, gather the shown texts of a view tree, and fake push
 * broadcasts and the tap on the status-bar notification that results.
 */
package com.velmelix.aeva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.atlassian.jconnect.droid.activity.FeedbackActivity;
import com.google.gson.JsonObject;
import com.velmelix.AevaTestRunner;
import com.velmelix.AppDriver;
import com.velmelix.db.MessageDbSchema;
import com.velmelix.db.NotificationDbSchema;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import server.BackendServer;

/**
 * Communication and the user's own screens, from the start against the backend replacement:
 * push notifications (J7), feedback (J10), my profile (J32), news feed (J33), messages between
 * rep and manager (J34), notifications (J35) and the manager's messaging (J44).
 */
@RunWith(AevaTestRunner.class)
public class MessageJobTest {

    /**
     * J34: the manager's message reaches the rep's thread, where it is marked read; the rep's
     * reply is stored, shown and reaches the server.
     */
    @Test
    public void repReadsAndAnswersTheManager() throws Exception {
        AppDriver.startServer();
        String manager = AppDriver.serverLogin("20000001", "manager12");
        // The message is seeded before the device logs in, so it is already on the server when the
        // rep's first sync runs; the next assertion checks that it reached the thread.
        sendToRep(manager, "ROLE_MANAGER", "Call me today");
        MainActivity main = AppDriver.logIn(AppDriver.launchToLogin(), "10000001", "rep12345");
        // Throughout this file the menu index is 0 for a rep login and 1 for a manager login.
        View screen = AppDriver.openMenuItem(main, 0, R.id.menu_item_messages).getView();
        assertTrue(texts(screen).toString(), texts(screen).containsAll(Arrays.asList("by Morgan Manley", "Call me today")));

        ((TextView) screen.findViewById(R.id.messageEdit)).setText("On my way");
        AppDriver.press(screen.findViewById(R.id.addMessageButton));
        AppDriver.runServices();
        assertTrue(texts(screen).toString(), texts(screen).contains("On my way"));
        // Two local rows: the manager's seeded message and the rep's reply.
        assertEquals(2, AppDriver.rows(MessageDbSchema.CONTENT_URI));
        AppDriver.nextSync();
        JsonObject[] messages = new JsonObject[2];
        for (JsonObject message : AppDriver.serverEntities(manager, "Message")) {
            // The server's order is not relied on; the slot is chosen by text, so "Call me today"
            // goes to 0 and any other message to 1. With exactly two messages, slot 1 holds the
            // reply.
            messages["Call me today".equals(message.get("message").getAsString()) ? 0 : 1] = message;
        }
        // The read mark was set on the device and only reaches the server through the sync just
        // run.
        assertTrue(messages[0].get("messageRead").getAsBoolean());
        assertEquals("On my way", messages[1].get("message").getAsString());
        assertEquals("ROLE_REP", messages[1].get("senderRole").getAsString());
    }

    /**
     * J7: the device's push registration reaches the server; a push about a new message (a new
     * notification) shows a status-bar notification, whose tap opens the thread (the
     * notifications), synced.
     */
    @Test
    public void pushOfAMessageOpensTheSyncedThread() throws Exception {
        BackendServer server = AppDriver.startServer();
        AppDriver.logIn(AppDriver.launchToLogin(), "10000001", "rep12345");
        Context app = RuntimeEnvironment.getApplication();
        // The registration broadcast carries "device-1"; once the services have run, the server
        // must hold it under the rep's profile id "p-rep".
        app.sendBroadcast(gcm("REGISTRATION").putExtra("registration_id", "device-1"));
        AppDriver.runServices();
        assertEquals("device-1", server.deviceId("p-rep"));

        String manager = AppDriver.serverLogin("20000001", "manager12");
        sendToRep(manager, "ROLE_MANAGER", "Meeting at 9");
        MainActivity main = tapPush("message", "Morgan: Meeting at 9");
        assertTrue(main.getLastFragment() instanceof RepManagerMessagesFragment);
        assertTrue(texts(main.getLastFragment().getView()).contains("Meeting at 9"));

        // A server notification for the rep, followed by a push of type "notification", must open
        // NotificationsFragment rather than the messages thread.
        AppDriver.serverCreate(manager, "Notification",
                notification("goal", "Set your demo goal", "Plan week", "RepDailyDemoGoal"));
        main = tapPush("notification", "Set your demo goal");
        assertTrue(main.getLastFragment() instanceof NotificationsFragment);
        assertTrue(texts(main.getLastFragment().getView()).contains("Set your demo goal Plan week"));
    }

    /** A push of the type arrives; its notification shows the alert, and the user taps it. */
    private static MainActivity tapPush(String type, String alert) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The type and alert are pasted in unescaped, so they must contain no quote or backslash
        // for the payload to stay valid JSON.
        app.sendBroadcast(gcm("RECEIVE").putExtra("data",
                "{\"data\":{\"type\":\"" + type + "\"},\"aps\":{\"alert\":\"" + alert + "\"}}"));
        AppDriver.runServices();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is read under the app's fixed id, so the content-text check proves that
        // this push produced what is shown now.
        Notification shown = shadowOf(notifications).getNotification(GCMIntentService.NOTIFICATION_ID);
        assertEquals(alert, shadowOf(shown).getContentText().toString());
        // The host starts the screen with a copy of the intent that the notification keeps.
        app.startActivity(new Intent(shadowOf(shown.contentIntent).getSavedIntent()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        MainActivity main = AppDriver.nextActivity(MainActivity.class);
        // Work started by the opened screen runs before the caller inspects its fragment; the push
        // test expects the synced message already in the thread.
        AppDriver.runServices();
        return main;
    }

    /**
     * J44: the manager's grouped inbox shows the rep's message; a new message to a .Tag and one
     * more rep goes to each of them, and the inbox opens the thread with one rep.
     */
    @Test
    public void managerWritesToATagAndARep() throws Exception {
        AppDriver.startServer();
        String manager = AppDriver.serverLogin("20000001", "manager12");
        // Both reps carry ".Closers", so picking that tag later sends one message to each of them.
        AppDriver.serverCreate(manager, "Tag", tag("p-rep", ".Closers"), tag("p-rep-new", ".Closers"));
        // Sent with the rep's own token and ROLE_REP into Riley's thread, so the manager's inbox
        // has one unread conversation, shown as "Messages (1)".
        sendToRep(AppDriver.serverLogin("10000001", "rep12345"), "ROLE_REP", "Need more leads");
        MainActivity main = AppDriver.logIn(AppDriver.launchToLogin(), "20000001", "manager12");
        View inbox = AppDriver.openMenuItem(main, 1, R.id.menu_item_messages).getView();
        assertTrue(texts(inbox).toString(), texts(inbox).containsAll(Arrays.asList("Messages (1)", "Riley Reed", "Need more leads")));

        AppDriver.press(inbox.findViewById(R.id.newMessageBtn));
        NewMessageActivity compose = AppDriver.nextActivity(NewMessageActivity.class);
        // Recipients: the ".Closers" tag, which covers p-rep and p-rep-new, and "Terry", whom the
        // server assertion expects as p-trainee.
        addRecipient(compose, ".Clo");
        addRecipient(compose, "Terry");
        ((TextView) compose.findViewById(R.id.messageEdit)).setText("Team meeting at 9");
        AppDriver.press(compose.findViewById(R.id.addMessageButton));
        AppDriver.runServices();
        AppDriver.returnResult(main, compose);
        // 1 incoming row plus 3 outgoing copies (two through the tag, one direct) gives 4.
        assertEquals(4, AppDriver.rows(MessageDbSchema.CONTENT_URI));
        List<String> to = new ArrayList<>();
        for (JsonObject message : AppDriver.serverEntities(manager, "Message")) {
            if ("Team meeting at 9".equals(message.get("message").getAsString())) {
                to.add(message.get("toProfileId").getAsString());
            }
        }
        // Compared as sets, so the order in which the server returns the messages does not matter.
        assertEquals(new HashSet<>(Arrays.asList("p-rep", "p-rep-new", "p-trainee")), new HashSet<>(to));

        ListView conversations = (ListView) inbox.findViewById(R.id.messageList);
        // Taps the first visible row; the thread it opens must be Riley's, holding the rep's
        // message and the new one.
        conversations.performItemClick(conversations.getChildAt(0), 0, 0);
        ManagerMessagesActivity thread = AppDriver.nextActivity(ManagerMessagesActivity.class);
        List<String> texts = texts(thread.findViewById(R.id.messageList));
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Riley Reed", "Need more leads", "Team meeting at 9")));
        AppDriver.press(thread.findViewById(R.id.back));
        AppDriver.returnResult(main, thread);
        // The count is checked only after the thread has been closed and its result returned to
        // main; the thread has been read, so the count drops to 0.
        assertTrue(texts(inbox).toString(), texts(inbox).contains("Messages (0)"));
    }

    /**
     * J33: the manager, whose title counts the office's items that he has not read (the rep's read
     * marks aside), shares one; the rep sees it, marked read, and high-fives it; the high five
     * shows who gave it and reaches the server, and the manager's feed counts it. The manager's
     * high five of it reaches the rep's list of who gave one.
     */
    @Test
    public void managerSharesAFeedItemThatTheRepHighFives() throws Exception {
        AppDriver.startServer();
        String manager = AppDriver.serverLogin("20000001", "manager12");
        // A feed item by p-rep-new, not shared and with no high fives; dateTime is the current
        // time in milliseconds, sent as a string.
        AppDriver.serverCreate(manager, "Newsfeed", "{\"id\":\"feed-1\",\"profileId\":\"p-rep-new\","
                + "\"officeId\":\"office-1\",\"senderName\":\"Nora Newman\",\"feedType\":\"Sale\",\"message\":\"Nora sold her first set\","
                + "\"dateTime\":\"" + System.currentTimeMillis() + "\",\"hiFiveCount\":0,\"shared\":false,\"deleted\":false}");
        MainActivity main = AppDriver.logIn(AppDriver.launchToLogin(), "10000001", "rep12345");
        AppDriver.openMenuItem(main, 0, R.id.menu_item_news_feed);
        // The rep opens the feed and syncs first, so the rep's read marks are on the server when
        // the manager's title is counted; "(4)" must count only what the manager has not read.
        AppDriver.nextSync();
        main = AppDriver.logIn(AppDriver.logOut(main), "20000001", "manager12");
        View feed = AppDriver.openMenuItem(main, 1, R.id.menu_item_news_feed).getView();
        assertTrue(texts(feed).toString(), texts(feed).containsAll(Arrays.asList("News Feed (4)", "Nora Newman", "Nora sold her first set")));
        AppDriver.press(feed.findViewById(R.id.shareButton));
        AppDriver.runServices();
        AppDriver.nextSync();
        // The share only reaches the server after both the services and a sync have run.
        assertTrue(AppDriver.serverEntity(manager, "Newsfeed", "feed-1").get("shared").getAsBoolean());

        main = AppDriver.logIn(AppDriver.logOut(main), "10000001", "rep12345");
        feed = AppDriver.openMenuItem(main, 0, R.id.menu_item_news_feed).getView();
        assertTrue(texts(feed).toString(), texts(feed).contains("Nora sold her first set"));
        AppDriver.press(feed.findViewById(R.id.hiFiveText));
        // Lets the press's work finish so the count view shows the new high five.
        AppDriver.idle();
        assertEquals("1", ((TextView) feed.findViewById(R.id.hiFiveCount)).getText().toString());
        // Tapping the count opens a dialog that lists who gave a high five.
        AppDriver.press(feed.findViewById(R.id.hiFiveCount));
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Riley Reed"));
        AppDriver.nextSync();
        assertEquals("p-rep", AppDriver.serverEntities(manager, "HighFive").get(0).get("profileId").getAsString());
        List<String> readBy = new ArrayList<>();
        // Read marks are fetched with a fresh rep login and must include p-rep, because opening
        // the feed marked the item read.
        for (JsonObject read : AppDriver.serverEntities(AppDriver.serverLogin("10000001", "rep12345"), "NewsFeedItemRead")) {
            readBy.add(read.get("profileId").getAsString());
        }
        assertTrue(readBy.toString(), readBy.contains("p-rep"));

        main = AppDriver.logIn(AppDriver.logOut(main), "20000001", "manager12");
        feed = AppDriver.openMenuItem(main, 1, R.id.menu_item_news_feed).getView();
        // The rep's high five has synced, so the manager's count shows 1.
        assertEquals("1", ((TextView) feed.findViewById(R.id.hiFiveCount)).getText().toString());
        AppDriver.press(feed.findViewById(R.id.hiFiveText));
        AppDriver.nextSync();

        main = AppDriver.logIn(AppDriver.logOut(main), "10000001", "rep12345");
        feed = AppDriver.openMenuItem(main, 0, R.id.menu_item_news_feed).getView();
        AppDriver.press(feed.findViewById(R.id.hiFiveCount));
        // After the manager's own high five has synced, the rep's list of givers holds both names.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).containsAll(Arrays.asList("Riley Reed", "Morgan Manley")));
    }

    /**
     * J35: the rep deletes one notification and taps another, which is marked read and opens the
     * screen it links to; five seconds after the list was shown, the rest are marked read too.
     * The changes reach the server.
     */
    @Test
    public void repDeletesOneNotificationAndFollowsAnother() throws Exception {
        AppDriver.startServer();
        String manager = AppDriver.serverLogin("20000001", "manager12");
        // Three notifications whose linkType picks the screen a tap opens: RepDailyDemoGoal,
        // Profile and Qpr.
        AppDriver.serverCreate(manager, "Notification",
                notification("goal", "Set your demo goal", "Plan week", "RepDailyDemoGoal"),
                notification("old", "Welcome aboard", "Profile", "Profile"),
                notification("qpr", "Your week report is in", "Week report", "Qpr"));
        MainActivity main = AppDriver.logIn(AppDriver.launchToLogin(), "10000001", "rep12345");
        // Taken just before the list is shown, because the marking of the rest as read is timed
        // from the moment the list appears.
        long shown = System.currentTimeMillis();
        View screen = AppDriver.openMenuItem(main, 0, R.id.menu_item_notification).getView();
        ListView list = (ListView) screen.findViewById(R.id.notificationList);
        // Each row shows the message and the link text joined by one space.
        assertTrue(texts(screen).toString(), texts(screen).containsAll(Arrays.asList("Notifications (3)",
                "Set your demo goal Plan week", "Welcome aboard Profile")));

        AppDriver.press(row(list, "Welcome aboard Profile").findViewById(R.id.deleteButton));
        AppDriver.idle();
        assertFalse(texts(screen).toString(), texts(screen).contains("Welcome aboard Profile"));
        View goal = row(list, "Set your demo goal Plan week");
        // The position comes from getPositionForView, because the rows have shifted after the
        // deletion.
        list.performItemClick(goal, list.getPositionForView(goal), 0);
        AppDriver.idle();
        // The RepDailyDemoGoal link opens PlanWeekFragment.
        assertTrue(main.getLastFragment() instanceof PlanWeekFragment);
        // Polls the local table until no notification is both unread and undeleted; each pass
        // sleeps 100 ms and idles so that due main-looper tasks run. It fails once 20 seconds have
        // passed since the list was shown.
        while (unreadNotifications() > 0) {
            assertTrue(System.currentTimeMillis() - shown < 20000);
            Thread.sleep(100);
            AppDriver.idle();
        }
        AppDriver.runServices();
        AppDriver.nextSync();
        // goal was read by the tap, qpr by the timer, and old was deleted; all three must be on
        // the server after the sync.
        assertTrue(AppDriver.serverEntity(manager, "Notification", "goal").get("notificationRead").getAsBoolean());
        assertTrue(AppDriver.serverEntity(manager, "Notification", "qpr").get("notificationRead").getAsBoolean());
        assertTrue(AppDriver.serverEntity(manager, "Notification", "old").get("deleted").getAsBoolean());
    }

    /** J33: the manager's feed searched for a person whose name holds a period shows only hers. */
    @Test
    public void managerFiltersTheFeedByAPerson() throws Exception {
        AppDriver.startServer();
        // Renames p-rep-new to "Newman Jr." through a batch update, so the searched person's name
        // holds a period.
        AppDriver.serverCall("PUT", "api/1.0/batchProcess.json", AppDriver.serverLogin("20000001", "manager12"),
                "{\"batchUpdateCommand\":{\"commands\":[{\"entityType\":\"Profile\",\"entityId\":\"p-rep-new\","
                        + "\"changeCommands\":[{\"field\":\"lastName\",\"newValue\":\"Newman Jr.\"}]}]}}");
        MainActivity main = AppDriver.logIn(AppDriver.launchToLogin(), "20000001", "manager12");
        View feed = AppDriver.openMenuItem(main, 1, R.id.menu_item_news_feed).getView();
        AppDriver.press(feed.findViewById(R.id.searchBtn));
        // Searches "Nora" and picks the first result; the feed must then keep only her items.
        AppDriver.pickFirstFound(main, "Nora");
        assertFalse(texts(feed).toString(), texts(feed).contains("Riley sold a Kitchen knife set"));
        assertTrue(texts(feed).toString(), texts(feed).contains("Nora sold a Carving board"));
    }

    /**
     * J32: the rep's profile shows name, title and office; a photo picked from the gallery is
     * uploaded and becomes the profile's on the server; Contact info shows the phone and e-mail.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void repSeesTheProfileAndUploadsAPhoto() throws Exception {
        AppDriver.startServer();
        String token = AppDriver.serverLogin("10000001", "rep12345");
        // $300 of this week, with no week report row yet: the career's $2,400 holds it
        AppDriver.serverCall("PUT", "api/1.0/batchProcess.json", token, "{\"batchUpdateCommand\":{\"commands\":[{"
                + "\"entityType\":\"Profile\",\"entityId\":\"p-rep\",\"changeCommands\":[{\"field\":\"cpoWeek\",\"newValue\":\"300\"}]}]}}");
        MainActivity main = AppDriver.logIn(AppDriver.launchToLogin(), "10000001", "rep12345");
        View profile = AppDriver.openMenuItem(main, 0, R.id.menu_item_profile).getView();
        // The expected "$300" comes from the cpoWeek field set above; "$2,400" is the career
        // figure from the comment above.
        assertTrue(texts(profile).toString(), texts(profile).containsAll(Arrays.asList("Riley Reed",
                "SALES REPRESENTATIVE", "Springfield", "10000001", "$300", "$2,400")));

        AppDriver.press(profile.findViewById(R.id.photoLayout));
        // The photo row opens a dialog, and its gallery button starts an ACTION_GET_CONTENT
        // request for a result.
        AppDriver.press(ShadowDialog.getLatestDialog().findViewById(R.id.gallery));
        Intent gallery = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        File picture = File.createTempFile("picture", ".jpg");
        // A 400x300 image of solid blue, written as JPEG at quality 90, which the gallery result
        // points to.
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (OutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The picked file is handed back as if the gallery had answered RESULT_OK.
        shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        AppDriver.runServices();
        // The server's profile then names the uploaded photo's location, and its bytes are fetched
        // from there.
        String url = AppDriver.serverCall("GET", "api/1.0/profile.json", token, null).getAsJsonObject()
                .get("photoS3Uri").getAsString();
        byte[] photo = AppDriver.serverBytes("GET", url, null, null);
        Bitmap uploaded = BitmapFactory.decodeByteArray(photo, 0, photo.length);
        // A width of 300 from a 400-wide source shows that the app changed the size before
        // uploading.
        assertEquals(300, uploaded.getWidth());
        // JPEG is lossy, so the centre pixel is tested against thresholds (blue above 200, red
        // below 50) rather than for exact equality.
        assertTrue(Color.blue(uploaded.getPixel(150, 150)) > 200 && Color.red(uploaded.getPixel(150, 150)) < 50);

        AppDriver.press(profile.findViewById(R.id.contactInfoBtn));
        RepProfileContactInfoActivity contact = AppDriver.nextActivity(RepProfileContactInfoActivity.class);
        List<String> texts = texts(contact.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("(217) 555-0111", "riley.reed@example.com",
                "12 Elm Street")));
    }

    /** J32: the manager's profile and its contact info show the office's. */
    @Test
    public void managerSeesTheProfileWithTheOffice() throws Exception {
        AppDriver.startServer();
        MainActivity main = AppDriver.logIn(AppDriver.launchToLogin(), "20000001", "manager12");
        View profile = AppDriver.openMenuItem(main, 1, R.id.menu_item_profile).getView();
        // The manager's profile shows "Manager" and "Office Performance", unlike the rep's
        // uppercase title.
        assertTrue(texts(profile).toString(), texts(profile).containsAll(Arrays.asList("Morgan Manley", "Manager",
                "Springfield", "Office Performance")));
        AppDriver.press(profile.findViewById(R.id.contactInfoBtn));
        View contact = AppDriver.nextActivity(ManagerProfileContactInfoActivity.class).getWindow().getDecorView();
        assertTrue(texts(contact).toString(), texts(contact).containsAll(Arrays.asList("20000001", "2175550100",
                "100 Main Street")));
    }

    /** J10: the menu's Feedback opens the feedback inbox, told the user and the office. */
    @Test
    public void feedbackOpensTheInboxWithTheOffice() throws Exception {
        AppDriver.startServer();
        MainActivity main = AppDriver.logIn(AppDriver.launchToLogin(), "10000001", "rep12345");
        // tapMenuItem is used here rather than openMenuItem, because Feedback starts an activity
        // instead of showing a fragment.
        AppDriver.tapMenuItem(main, 0, R.id.menu_item_feedback);
        AppDriver.runServices();
        AppDriver.nextActivity(FeedbackActivity.class);
        // The feedback screen's preferences must hold the office, as its name followed by a
        // bracketed value, and the rep number.
        SharedPreferences issue = main.getSharedPreferences(FeedbackActivity.PREFERENCES, Context.MODE_PRIVATE);
        assertEquals("Springfield (0101)", issue.getString("officeOffice", null));
        assertEquals("10000001", issue.getString("profileRepNumber", null));
    }

    /**
     * Counts the local notifications that are neither read nor deleted, querying through the
     * content resolver; try-with-resources closes the cursor.
     */
    private static int unreadNotifications() {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(NotificationDbSchema.CONTENT_URI,
                null, NotificationDbSchema.Columns.NOTIFICATION_READ + "=0 AND " + NotificationDbSchema.Columns.DELETED + "=0", null, null)) {
            return cursor.getCount();
        }
    }

    /**
     * JSON for a Notification from p-manager to p-rep, unread and not deleted, dated now in
     * milliseconds; every argument is pasted in unescaped.
     */
    private static String notification(String id, String message, String linkText, String linkType) {
        return "{\"id\":\"" + id + "\",\"profileId\":\"p-rep\",\"senderProfileId\":\"p-manager\",\"dateTime\":\""
                + System.currentTimeMillis() + "\",\"message\":\"" + message + "\",\"linkType\":\"" + linkType
                + "\",\"linkText\":\"" + linkText + "\",\"linkedItemId\":\"p-rep\",\"receiverRole\":\"ROLE_REP\",\"notificationRead\":false,"
                + "\"done\":false,\"deleted\":false}";
    }

    /** The row of the list that shows the text. */
    private static View row(ListView list, String text) {
        // Only the rows currently laid out are scanned, so the text must be on screen. A miss
        // throws an AssertionError listing every text the list shows.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(text + " not in " + texts(list));
    }

    /** New message's "+": searches the name or .Tag and picks the first row found. */
    private static void addRecipient(NewMessageActivity compose, String search) {
        // The "+" button opens a search, and the first row found for the text is picked.
        AppDriver.press(compose.findViewById(R.id.addTagButton));
        AppDriver.pickFirstFound(compose, search);
    }

    /** A message in the thread of the rep Riley, sent from another device of the token's user. */
    private static void sendToRep(String token, String senderRole, String text) throws IOException {
        // Always addressed to p-rep as ROLE_REP and unread; senderRole decides whether the manager
        // or the rep appears to have written it.
        AppDriver.serverCall("POST", "api/1.0/message.json", token, "{\"toProfileId\":\"p-rep\",\"message\":\"" + text
                + "\",\"senderRole\":\"" + senderRole + "\",\"receiverRole\":\"ROLE_REP\",\"messageRead\":false}");
    }

    private static String tag(String profileId, String tag) {
        // The id is "tag-" plus the profile id, so tag("p-rep", ".Closers") gets "tag-p-rep": one
        // tag per profile.
        return "{\"id\":\"tag-" + profileId + "\",\"profileId\":\"" + profileId + "\",\"tag\":\"" + tag
                + "\",\"automaticTag\":false,\"deleted\":false}";
    }

    /** An intent of the push service, as its broadcast reaches the app. */
    private static Intent gcm(String action) {
        // The action is the push prefix plus "REGISTRATION" or "RECEIVE", and the category is the
        // app's package, so only receivers that filter on that category match.
        return new Intent("com.google.android.c2dm.intent." + action).addCategory("com.velmelix.aeva");
    }

    /** The texts shown in the view and its children. */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A TextView counts only if isShown, meaning it and its ancestors are visible and
        // attached, so rows hidden after a delete drop out. Buttons and edit fields are TextViews,
        // so their texts are included too.
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            // Children are walked depth-first in order, so the list follows the layout's order
            // from top to bottom.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
