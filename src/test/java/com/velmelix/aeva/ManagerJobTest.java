package com.velmelix.aeva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.atlassian.jconnect.droid.activity.FeedbackActivity;
import com.google.gson.JsonObject;
import com.velmelix.AevaTestRunner;
import com.velmelix.AppDriver;
import com.velmelix.aeva.recruiting.ConfirmationActivity;
import com.velmelix.db.PdiPhoneRecordDbSchema;
import com.velmelix.db.PersonalRecruitsSubmittedDbSchema;
import com.velmelix.db.ProfileDbSchema;
import com.velmelix.db.entity.Demo;
import com.velmelix.db.entity.ManagerRepView;
import com.velmelix.db.entity.PdiPhoneRecord;
import com.velmelix.dialog.FailedContactsDialog;
import com.velmelix.providers.PhoneContacts;
import com.velmelix.utils.PreferencesManager;
import com.velmelix.view.TagBarView;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/**
 * The manager's and admin's jobs from the start, against the backend replacement: PDI list (J37),
 * demo short list (J38), demos today (J39), rep info (J40), masquerade (J46), and a trainee's
 * personal recruits (J36).
 */
@RunWith(AevaTestRunner.class)
public class ManagerJobTest {

    /**
     * J46: the admin finds the rep by number and logs in as him: the rep's home after the first
     * sync with his data; "Back to admin" in his menu restores the admin's session.
     */
    @Test
    public void adminMasqueradesAsARepAndReturns() throws Exception {
        AppDriver.startServer();
        MainActivity main = AppDriver.logIn(AppDriver.launchToLogin(), "90000001", "admin1234");
        String adminToken = PreferencesManager.getInstance().getString("ADMIN_TOKEN", null);
        AppDriver.type(main, R.id.repNumberOrRecruitIDEditText, "10000001");
        AppDriver.press(main.findViewById(R.id.findRep));
        AppDriver.runServices();
        ListView reps = (ListView) main.findViewById(R.id.listCall);
        assertEquals(1, reps.getCount());
        assertEquals("Riley Reed", ((TextView) reps.getChildAt(0).findViewById(R.id.name)).getText().toString());
        AppDriver.press(reps.getChildAt(0).findViewById(R.id.loginAs));
        AppDriver.runServices();

        main = AppDriver.openMain();
        assertEquals(RepDashboardFragment.class, main.getLastFragment().getClass());
        assertEquals("p-rep", VectorApplication.getInstance().getProfile().getProfileId());
        assertTrue(AppDriver.rows(ProfileDbSchema.CONTENT_URI) > 0);

        AppDriver.openMenuItem(main, 0, R.id.menu_item_back_to_admin);
        main = AppDriver.openMain();
        assertEquals(MasqueradeAdminFragment.class, main.getLastFragment().getClass());
        assertEquals(adminToken, PreferencesManager.getInstance().getString("token", null));
        assertEquals(0, AppDriver.rows(ProfileDbSchema.CONTENT_URI));
    }

    /**
     * J36: a trainee submits two phone contacts as personal recruits; the recruiting server
     * takes one and rejects the other, whose number has the wrong area code; "Yes" reports it to
     * support, and the confirmation stores the one taken, which the next sync sends.
     */
    @Test
    public void traineeSubmitsPersonalRecruits() throws Exception {
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        PhoneContacts.add("Carla", "Cruz", "(217) 555-0301", Phone.TYPE_MOBILE, null);
        PhoneContacts.add("Dan", "Dunn", "555-0302", Phone.TYPE_MOBILE, null);
        BackendServer server = AppDriver.startServer();
        LoginActivity login = AppDriver.launchToLogin();
        // The first try with the name's letters answers 465: the form asks for the password.
        AppDriver.traineeLogin(login, "50000004", "tra");
        AppDriver.traineeLogin(login, "50000004", "train789");
        MainActivity main = AppDriver.openMain();
        AppDriver.openMenuItem(main, 0, R.id.menu_item_personal_recruits);
        View screen = main.getLastFragment().getView();
        // An area code that is not one: the 7-digit number becomes 1235550302.
        ((TextView) screen.findViewById(R.id.edtAreaCode)).setText("123");
        AppDriver.press(screen.findViewById(R.id.navBarButton));
        AppDriver.idle();
        // Build list: phone contacts, then Merge; the merge notice; its help dialog.
        screen = main.getLastFragment().getView();
        AppDriver.press(screen.findViewById(R.id.phoneContactsSourceItem));
        AppDriver.idle();
        AppDriver.press(screen.findViewById(R.id.navBarButton));
        AppDriver.idle();
        AppDriver.press(main.getLastFragment().getView().findViewById(R.id.navBarButton));
        AppDriver.press(ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn));
        AppDriver.idle();
        // Both recruits come selected.
        AppDriver.press(main.getLastFragment().getView().findViewById(R.id.btnSubmit));
        AppDriver.runServices();
        List<JsonObject> taken = server.recruitSubmissions();
        assertEquals(1, taken.size());
        assertEquals("Carla Cruz 2175550301 Friend", taken.get(0).get("firstName").getAsString() + " "
                + taken.get(0).get("lastName").getAsString() + " " + taken.get(0).get("phone1").getAsString() + " "
                + taken.get(0).get("referredByRelation").getAsString());

        assertTrue(ShadowDialog.getLatestDialog() instanceof FailedContactsDialog);
        AppDriver.press(ShadowDialog.getLatestDialog().findViewById(R.id.btnYes));
        FeedbackActivity feedback = AppDriver.nextActivity(FeedbackActivity.class);
        String report = ((TextView) feedback.findViewById(com.atlassian.jconnect.droid.R.id.feedback_text)).getText().toString();
        assertTrue(report, report.contains("ID #: 50000004\nRecruit Last Name: tra\nList of failed contact(s): 2\n"));
        assertTrue(report, report.contains("\"phone1\":\"" + Base64.getEncoder().encodeToString("1235550302".getBytes()) + "\""));
        AppDriver.press(feedback.findViewById(com.atlassian.jconnect.droid.R.id.submit_button));
        AppDriver.returnResult(main, feedback);

        ConfirmationActivity confirmation = AppDriver.nextActivity(ConfirmationActivity.class);
        assertEquals("1 of 2 contacts were sent successfully.",
                ((TextView) confirmation.findViewById(R.id.contactsCount)).getText().toString());
        assertEquals("Dan Dunn", ((ListView) confirmation.findViewById(R.id.failedContacts)).getItemAtPosition(0));
        AppDriver.runServices();
        // The sync brings the row back, a second copy (the table has no unique id): one id.
        try (Cursor stored = main.getContentResolver().query(PersonalRecruitsSubmittedDbSchema.CONTENT_URI,
                new String[] {"distinct id", "firstName"}, null, null, null)) {
            assertEquals(1, stored.getCount());
            stored.moveToFirst();
            JsonObject synced = AppDriver.serverEntity(AppDriver.serverLogin("20000001", "manager12"),
                    "PersonalRecruitsSubmitted", stored.getString(0));
            assertEquals("Carla", synced.get("firstName").getAsString());
        }
    }

    /**
     * J37: the manager ticks a rep as checked in (a PdiPhoneRecord, on the server after the sync)
     * and saves the office's reps into the phone's contacts under the account he picks.
     */
    @Test
    public void pdiListChecksInARepAndSavesTheRepsAsContacts() throws Exception {
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
                .addAccount(new Account("morgan@example.com", "com.google"));
        AppDriver.startServer();
        MainActivity main = openPdiList();
        AppDriver.press(pdiRow(main, "Riley Reed").findViewById(R.id.chekinChckBox));
        AppDriver.runServices();
        assertTrue(((CheckBox) pdiRow(main, "Riley Reed").findViewById(R.id.chekinChckBox)).isChecked());
        String recordId;
        try (Cursor record = main.getContentResolver().query(PdiPhoneRecordDbSchema.CONTENT_URI, null, null, null, null)) {
            assertTrue(record.moveToFirst());
            recordId = PdiPhoneRecord.fromCursor(record).getId();
        }
        AppDriver.nextSync();
        JsonObject serverRecord = AppDriver.serverEntity(AppDriver.serverLogin("20000001", "manager12"),
                "PdiPhoneRecord", recordId);
        assertEquals("p-rep", serverRecord.get("repId").getAsString());

        AppDriver.press(main.findViewById(R.id.syncBtn));
        ListView accounts = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
        assertEquals("morgan@example.com", accounts.getItemAtPosition(0));
        accounts.performItemClick(accounts.getChildAt(0), 0, 0);
        AppDriver.idle();
        assertEquals("9 reps saved to your contacts", ShadowToast.getTextOfLatestToast());
        try (Cursor riley = main.getContentResolver().query(Phone.CONTENT_URI, new String[] {Phone.NUMBER},
                Phone.CONTACT_ID + " in (select _id from raw_contacts where account_name=? and sourceid=?)",
                new String[] {"morgan@example.com", "p-rep"}, null)) {
            assertTrue(riley.moveToFirst());
            assertEquals("2175550111", riley.getString(0));
        }
    }

    /**
     * J40: from the PDI list the manager opens a rep's info and turns off base pay, Aeva access
     * and "active rep", which takes off the rep's .Team tag; the server has the rep's new flags.
     */
    @Test
    public void repInfoTurnsOffTheRepsControls() throws Exception {
        AppDriver.startServer();
        MainActivity main = openPdiList();
        AppDriver.press(pdiRow(main, "Riley Reed").findViewById(R.id.profileLayout));
        RepInfoActivity info = AppDriver.nextActivity(RepInfoActivity.class);
        assertEquals("Riley Reed", ((TextView) info.findViewById(R.id.name)).getText().toString());
        TagBarView tags = (TagBarView) info.findViewById(R.id.tagBar);
        assertTrue(tags.containTag(null, ".Team"));

        AppDriver.press(info.findViewById(R.id.basePayToggleButton));
        AppDriver.press(info.findViewById(R.id.aevaAccessToggleButton));
        AppDriver.press(info.findViewById(R.id.activeRepToggleButton));
        AppDriver.runServices();
        assertFalse(tags.containTag(null, ".Team"));
        JsonObject rep = AppDriver.serverEntity(AppDriver.serverLogin("20000001", "manager12"), "Profile", "p-rep");
        assertFalse(rep.get("basePayEnabled").getAsBoolean());
        assertTrue(rep.get("loginBlocked").getAsBoolean());
        assertFalse(rep.get("active").getAsBoolean());
    }

    /**
     * J38: the PDI list's demo-short button lists the reps short of demos this week (PDI goal
     * minus scheduled plus cancelled), highest first; a tap opens the rep's week view.
     */
    @Test
    public void demoShortListRanksTheRepsShortOfDemos() throws Exception {
        AppDriver.startServer();
        String manager = AppDriver.serverLogin("20000001", "manager12");
        int week = AppDriver.serverEntity(manager, "CurrentWeek", "current-week").get("currentWeek").getAsInt();
        AppDriver.serverCreate(manager, "CollatedActivityReport", weekReport("p-rep-new", week, 8, 3, 1),
                weekReport("p-rep", week, 10, 9, 0), weekReport("p-trainee", week, 5, 6, 0));
        MainActivity main = openPdiList();
        AppDriver.press(main.findViewById(R.id.demoShortListButton));
        DemoShortListActivity shortList = AppDriver.nextActivity(DemoShortListActivity.class);
        assertEquals("Demos Short (7)", ((TextView) shortList.findViewById(R.id.actionBarTitle)).getText().toString());
        ListView reps = (ListView) shortList.findViewById(R.id.demoList);
        assertEquals(2, reps.getCount());
        assertEquals("p-rep-new", ((ManagerRepView) reps.getItemAtPosition(0)).getProfile().getProfileId());
        assertEquals("p-rep", ((ManagerRepView) reps.getItemAtPosition(1)).getProfile().getProfileId());

        reps.performItemClick(reps.getChildAt(1), 1, reps.getItemIdAtPosition(1));
        Intent weekView = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WeekViewActivity.class.getName(), weekView.getComponent().getClassName());
        assertEquals("p-rep", weekView.getStringExtra("rep_profile_id"));
    }

    /**
     * J39: "Demos today" of the manager's menu lists the office's demos of the day that are not
     * cancelled; the .Team tag narrows them to the reps who carry it.
     */
    @Test
    public void demosTodayListsTheOfficesDemosByTag() throws Exception {
        AppDriver.startServer();
        ZoneId office = ZoneId.of("America/Chicago");
        long today = LocalDate.now(office).atTime(12, 0).atZone(office).toInstant().toEpochMilli();
        AppDriver.serverCreate(AppDriver.serverLogin("20000001", "manager12"), "Demo", demo("demo-riley", "p-rep", today, false),
                demo("demo-nora", "p-rep-new", today + 3600000L, false), demo("demo-off", "p-rep", today, true),
                demo("demo-later", "p-rep", today + 86400000L, false));
        MainActivity main = AppDriver.logIn(AppDriver.launchToLogin(), "20000001", "manager12");
        AppDriver.openMenuItem(main, 1, R.id.menu_item_demos_today);
        View screen = main.getLastFragment().getView();
        ListView demos = (ListView) screen.findViewById(R.id.demosTodayList);
        assertEquals(Arrays.asList("Riley Reed", "Nora Newman"), repNames(demos));

        AppDriver.press(screen.findViewById(R.id.searchBtn));
        AppDriver.pickFirstFound(main, ".Team");
        assertEquals(Arrays.asList("Riley Reed"), repNames(demos));
    }

    private static List<String> repNames(ListView demos) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < demos.getCount(); i++) {
            names.add(((Demo) demos.getItemAtPosition(i)).getAttachedName());
        }
        return names;
    }

    private static String weekReport(String profileId, int week, int goal, int scheduled, int cancelled) {
        return "{\"id\":\"car-" + profileId + "\",\"profileId\":\"" + profileId + "\",\"reportType\":\"WEEK\",\"week\":"
                + week + ",\"pdiGoal\":" + goal + ",\"pdiDemosScheduled\":" + scheduled + ",\"pdiDemosCancelled\":" + cancelled
                + ",\"deleted\":false}";
    }

    private static String demo(String id, String profileId, long start, boolean canceled) {
        return "{\"id\":\"" + id + "\",\"profileId\":\"" + profileId + "\",\"startTime\":\"" + start
                + "\",\"demoType\":\"demo\",\"canceled\":" + canceled + ",\"occured\":false,\"deleted\":false}";
    }

    /** Logs the manager in and opens the PDI list from the manager page of his menu. */
    private static MainActivity openPdiList() throws Exception {
        MainActivity main = AppDriver.logIn(AppDriver.launchToLogin(), "20000001", "manager12");
        AppDriver.openMenuItem(main, 1, R.id.menu_item_pdi);
        assertEquals(PdiListFragment.class, main.getLastFragment().getClass());
        return main;
    }

    /** Scrolls the PDI list's page shown to the rep's row and returns it. */
    private static View pdiRow(MainActivity main, String name) {
        ViewPager pager = (ViewPager) main.getLastFragment().getView().findViewById(R.id.pager);
        ListView list = (ListView) pager.getChildAt(pager.getCurrentItem());
        for (int i = 0; i < list.getCount(); i++) {
            if (name.equals(((ManagerRepView) list.getItemAtPosition(i)).getProfile().getFullName())) {
                list.setSelection(i);
                AppDriver.idle();
                return list.getChildAt(i - list.getFirstVisiblePosition());
            }
        }
        throw new AssertionError("No row of " + name);
    }
}
