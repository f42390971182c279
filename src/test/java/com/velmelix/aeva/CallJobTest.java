package com.velmelix.aeva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.velmelix.AevaTestRunner;
import com.velmelix.AppDriver;
import com.velmelix.db.CallDbSchema;
import com.velmelix.db.CallbackDbSchema;
import com.velmelix.db.DemoDbSchema;
import com.velmelix.db.LeadDbSchema;
import com.velmelix.db.MessageDbSchema;
import com.velmelix.db.NoteDbSchema;
import com.velmelix.db.ProfileDbSchema;
import com.velmelix.db.TagDbSchema;
import com.velmelix.providers.StandInProvider;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

/**
 * The calling jobs from the call list: the lists and filters (J18), a call and its outcome (J19),
 * a call-back (J20), a demo set on the call (J21), notes (J28); and a manager's import of a rep
 * that the search does not find (J45). The leads come from the rep's other device through the
 * server.
 */
@RunWith(AevaTestRunner.class)
public class CallJobTest {

    /** The rep's other device adds a qualified lead with a cell number; flags as JSON fields. */
    static void addLead(String token, String id, String name, int stars, String flags) throws Exception {
        String lead = "{\"id\":\"" + id + "\",\"profileId\":\"p-rep\",\"name\":\"" + name + "\",\"firstName\":\""
                + name.split(" ")[0] + "\",\"lastName\":\"" + name.split(" ")[1] + "\",\"qualified\":true,"
                + "\"qualifiedRanking\":" + stars + ",\"unknown\":false,\"juiced\":false,\"bestToCall\":false,"
                + "\"callback\":false,\"dayTime\":false,\"cutcoOwner\":false,\"onlineDemo\":false," + flags
                + "\"deleted\":false}";
        String phone = "{\"id\":\"phone-" + id + "\",\"phoneNumber\":\"2175550177\",\"phoneNumberType\":\"CEL\","
                + "\"ownerId\":\"" + id + "\",\"ownerType\":\"Lead\",\"profileId\":\"p-rep\",\"deleted\":false}";
        AppDriver.serverCall("POST", "api/1.0/batchProcess.json", token, "{\"batchCreateCommand\":{\"commands\":["
                + "{\"type\":\"Lead\",\"objects\":[" + lead + "]},{\"type\":\"PhoneNumber\",\"objects\":["
                + phone + "]}]}}");
    }

    /** Opens the call list from the sliding menu. */
    private static CallListFragment openCallList(MainActivity main) throws ClassNotFoundException {
        return (CallListFragment) AppDriver.openMenuItem(main, 0, R.id.menu_item_call_list);
    }

    /** The row of a list whose view holds that text, scrolled into view; null if none. */
    private static View row(ListView list, String text) {
        for (int i = 0; i < list.getCount(); i++) {
            list.setSelection(i);
            AppDriver.idle();
            View row = list.getChildAt(i - list.getFirstVisiblePosition());
            if (row != null && text(row).contains("|" + text + "|")) {
                return row;
            }
        }
        return null;
    }

    /** The texts shown in a view, each between bars. */
    private static String text(View view) {
        if (view instanceof TextView) {
            return view.isShown() ? "|" + ((TextView) view).getText() + "|" : "";
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts.append(text(group.getChildAt(i)));
            }
        }
        return texts.toString();
    }

    /** From the home screen: opens the call list and a category of it (one that lists leads). */
    private static FilteredLeadListActivity openCategory(MainActivity main, String category)
            throws ClassNotFoundException {
        tap((ListView) openCallList(main).getView().findViewById(R.id.listCall), category);
        return AppDriver.nextActivity(FilteredLeadListActivity.class);
    }

    /** Opens the call screen of the lead of the list. */
    private static CallProspectActivity open(FilteredLeadListActivity leads, String name) {
        tap((ListView) leads.findViewById(R.id.filteredLeadList), name);
        CallProspectActivity prospect = AppDriver.nextActivity(CallProspectActivity.class);
        assertEquals("|" + name + "|", text(prospect.findViewById(R.id.name)));
        return prospect;
    }

    /** Dials the lead's number on the call screen; the result buttons are enabled two seconds later. */
    private static CallProspectActivity dial(CallProspectActivity prospect) {
        assertFalse(prospect.findViewById(R.id.noThanksBtn).isEnabled());
        AppDriver.press(prospect.findViewById(R.id.btnCall));
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL + " tel:(217) 555-0177", call.getAction() + " " + call.getData());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return prospect;
    }

    /** The day-time leads, the screen below the call screen. */
    private FilteredLeadListActivity dayTimeLeads;
    /** The rep's home, below the lists. */
    private MainActivity main;

    /** A rep logged in whose other device added the day-time lead Dora Day: her call screen. */
    private CallProspectActivity callScreenOfDora() throws Exception {
        AppDriver.startServer();
        addLead(AppDriver.serverLogin("10000001", "rep12345"), "lead-day", "Dora Day", 5, "\"dayTime\":true,");
        main = AppDriver.logIn(AppDriver.launchToLogin(), "10000001", "rep12345");
        dayTimeLeads = openCategory(main, "DAY TIME");
        return open(dayTimeLeads, "Dora Day");
    }

    /** The screen below comes back to the front once the one above has finished. */
    private static void resume(Activity below) {
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(below);
        AppDriver.idle();
    }

    /** One column of the rows of a table that match the selection. */
    private static List<String> stored(Uri uri, String column, String selection) {
        List<String> values = new ArrayList<>();
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(uri, null, selection, null, null)) {
            while (cursor.moveToNext()) {
                values.add(cursor.getString(cursor.getColumnIndexOrThrow(column)));
            }
        }
        return values;
    }

    /** Taps the row of the list that shows the text. */
    private static void tap(ListView list, String text) {
        View row = row(list, text);
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        AppDriver.idle();
    }

    /**
     * J18: the call list counts the leads per category; Ranking splits them by stars, 5 stars
     * lists the five-star leads, and the filter narrows that list to the day-time lead until its
     * tag is tapped away.
     */
    @Test
    public void callListCountsAndFiltersLeads() throws Exception {
        AppDriver.startServer();
        String other = AppDriver.serverLogin("10000001", "rep12345");
        addLead(other, "lead-five", "Fiona Five", 5, "");
        addLead(other, "lead-day", "Dora Day", 5, "\"dayTime\":true,");
        addLead(other, "lead-three", "Theo Three", 3, "");
        MainActivity main = AppDriver.logIn(AppDriver.launchToLogin(), "10000001", "rep12345");
        ListView categories = (ListView) openCallList(main).getView().findViewById(R.id.listCall);
        assertTrue(text(row(categories, "RANKING")).startsWith("|3|"));
        assertTrue(text(row(categories, "DAY TIME")).startsWith("|1|"));

        tap(categories, "RANKING");
        CallListByRankingActivity ranking = AppDriver.nextActivity(CallListByRankingActivity.class);
        ListView stars = (ListView) ranking.findViewById(R.id.listCallByRanking);
        assertTrue(text(row(stars, "5 STARS")).startsWith("|2|"));
        assertTrue(text(row(stars, "3 STARS")).startsWith("|1|"));
        tap(stars, "5 STARS");
        FilteredLeadListActivity fiveStars = AppDriver.nextActivity(FilteredLeadListActivity.class);
        ListView leads = (ListView) fiveStars.findViewById(R.id.filteredLeadList);
        assertEquals("|5 Stars (2)|", text(fiveStars.findViewById(R.id.actionBarTitle)));
        assertTrue(row(leads, "Fiona Five") != null && row(leads, "Dora Day") != null);

        AppDriver.press(fiveStars.findViewById(R.id.btnFilter));
        Dialog filter = ShadowDialog.getLatestDialog();
        AppDriver.press(filter.findViewById(R.id.dayTimeToggleBtn));
        AppDriver.press(filter.findViewById(R.id.btnSet));
        AppDriver.idle();
        assertEquals("|5 Stars (1)|", text(fiveStars.findViewById(R.id.actionBarTitle)));
        assertTrue(row(leads, "Dora Day") != null && row(leads, "Fiona Five") == null);
        View tag = ((ViewGroup) fiveStars.findViewById(R.id.filtersLayout)).getChildAt(0);
        assertTrue(text(tag).startsWith("|Day time|"));

        AppDriver.press(tag);
        AppDriver.idle();
        assertEquals("|5 Stars (2)|", text(fiveStars.findViewById(R.id.actionBarTitle)));
        assertFalse(fiveStars.findViewById(R.id.filterBar).isShown());
    }

    /**
     * J19: the rep dials a lead and answers No thanks; asking for help sends the manager a
     * "call me" message, Next call closes the call. The call is stored as not interested, the lead
     * leaves the call list, and the call and the message reach the server.
     */
    @Test
    public void callAnsweredNoThanksAsksForHelp() throws Exception {
        CallProspectActivity prospect = dial(callScreenOfDora());
        AppDriver.press(prospect.findViewById(R.id.noThanksBtn));
        NoThanksActivity noThanks = AppDriver.nextActivity(NoThanksActivity.class);
        AppDriver.press(noThanks.findViewById(R.id.wantHelpTextView));
        AppDriver.runServices();
        assertTrue(noThanks.findViewById(R.id.helpMessageTextView).isShown());
        AppDriver.press(noThanks.findViewById(R.id.nextCallTextView));
        AppDriver.returnResult(prospect, noThanks);
        assertTrue(prospect.isFinishing());
        resume(dayTimeLeads);
        assertEquals("|Day Time (0)|", text(dayTimeLeads.findViewById(R.id.actionBarTitle)));
        List<String> calls = stored(CallDbSchema.CONTENT_URI, "id", "resolution='NotInterested'");
        String help = prospect.getString(R.string.call_me_message_text);
        List<String> messages = stored(MessageDbSchema.CONTENT_URI, "id", "message='" + help + "'");

        AppDriver.nextSync();
        String other = AppDriver.serverLogin("10000001", "rep12345");
        assertEquals("lead-day", AppDriver.serverEntity(other, "Call", calls.get(0)).get("ownerId").getAsString());
        assertEquals("p-rep", AppDriver.serverEntity(other, "Message", messages.get(0)).get("profileId").getAsString());
    }

    /**
     * J20: after the call the rep sets a call-back for tomorrow with a note: the call back, the
     * lead's call-back flag and the note are stored, the call screen closes, and the server has
     * them after the next sync.
     */
    @Test
    public void callBackTomorrowWithANote() throws Exception {
        CallProspectActivity prospect = dial(callScreenOfDora());
        AppDriver.press(prospect.findViewById(R.id.setCallBackBtn));
        SetCallBackActivity callBack = AppDriver.nextActivity(SetCallBackActivity.class);
        AppDriver.press(callBack.findViewById(R.id.date));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        picker.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        String day = new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(tomorrow.getTime());
        assertEquals("|" + day + "|", text(callBack.findViewById(R.id.date)));
        ((EditText) callBack.findViewById(R.id.note)).setText("Call after six");
        AppDriver.press(callBack.findViewById(R.id.done));
        AppDriver.idle();
        AppDriver.returnResult(prospect, callBack);
        assertTrue(prospect.isFinishing());
        List<String> callBacks = stored(CallbackDbSchema.CONTENT_URI, "id", "ownerId='lead-day'");
        String when = stored(CallbackDbSchema.CONTENT_URI, "callDate", null).get(0);
        assertEquals(day, new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(new Date(Long.parseLong(when))));
        assertEquals(Arrays.asList("1"), stored(LeadDbSchema.CONTENT_URI, "callback", "id='lead-day'"));
        List<String> notes = stored(NoteDbSchema.CONTENT_URI, "id", "note='Call after six' and ownerId='lead-day'");

        AppDriver.nextSync();
        String other = AppDriver.serverLogin("10000001", "rep12345");
        assertEquals(when, AppDriver.serverEntity(other, "Callback", callBacks.get(0)).get("callDate").getAsString());
        assertTrue(AppDriver.serverEntity(other, "Lead", "lead-day").get("callback").getAsBoolean());
        assertEquals("lead-day", AppDriver.serverEntity(other, "Note", notes.get(0)).get("ownerId").getAsString());
    }

    /**
     * J21: after the call the rep sets a web demo at a zip code picked from the search, and puts
     * it in the phone's calendar (reminders an hour and five minutes before): the demo is stored,
     * the call screen closes, and the demo reaches the server at once. The server counts the call
     * and the demo in the rep's and office's reports: after his sync the manager's dashboard shows
     * today's call, and the rep's week view the demo.
     */
    @Test
    public void webDemoSetOnTheCallGoesToTheCalendar() throws Exception {
        CallProspectActivity prospect = dial(callScreenOfDora());
        DeviceCalendar calendar = Robolectric.setupContentProvider(DeviceCalendar.class, "com.android.calendar");
        AppDriver.press(prospect.findViewById(R.id.setDemoBtn));
        ManualAddDemoActivity demo = AppDriver.nextActivity(ManualAddDemoActivity.class);
        AppDriver.press(demo.findViewById(R.id.demoTypeWebDemo));
        ((EditText) demo.findViewById(R.id.address)).setText("12 Oak Street");
        AppDriver.press(demo.findViewById(R.id.zipLayout));
        LiveSearchRecordActivity search = AppDriver.nextActivity(LiveSearchRecordActivity.class);
        ((EditText) search.findViewById(R.id.edtSearch)).setText("62702");
        AppDriver.idle();
        tap((ListView) search.findViewById(R.id.searchList), "62702");
        AppDriver.returnResult(demo, search);
        assertEquals("|Springfield|", text(demo.findViewById(R.id.city)));
        AppDriver.press(demo.findViewById(R.id.done));
        assertEquals(demo.getString(R.string.choose_calendar), AppDriver.dialogText(R.id.title));
        ListView calendars = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
        tap(calendars, "Riley's calendar");
        AppDriver.returnResult(prospect, demo);
        assertTrue(prospect.isFinishing());
        assertEquals("Online Demo Dora Day", calendar.inserted.get(0).getAsString("title"));
        assertEquals("7", calendar.inserted.get(0).getAsString("calendar_id"));
        assertEquals("60 5", calendar.inserted.get(1).get("minutes") + " " + calendar.inserted.get(2).get("minutes"));
        List<String> demos = stored(DemoDbSchema.CONTENT_URI, "demo.id", "demo.leadId='lead-day'");

        AppDriver.runServices();
        JsonObject onServer = AppDriver.serverEntity(AppDriver.serverLogin("10000001", "rep12345"), "Demo", demos.get(0));
        assertEquals("online_demo 62702 12 Oak Street", onServer.get("demoType").getAsString() + " "
                + onServer.get("zipCode").getAsString() + " " + onServer.get("address").getAsString());

        AppDriver.nextSync();
        MainActivity manager = AppDriver.logIn(AppDriver.logOut(main), "20000001", "manager12");
        View today = manager.getLastFragment().getView();
        assertEquals("|1||1||1|", text(today.findViewById(R.id.calls).findViewById(R.id.value))
                + text(today.findViewById(R.id.reached).findViewById(R.id.value))
                + text(today.findViewById(R.id.scheduled).findViewById(R.id.value)));
        WeekJobTest.openFromPdiList(manager, R.id.reportLayout);
        WeekViewActivity weekView = AppDriver.nextActivity(WeekViewActivity.class);
        View total = ((ListView) weekView.findViewById(R.id.weekView)).getChildAt(0);
        assertEquals("|1|", text(total.findViewById(R.id.scheduled)));
    }

    /** J21: a demo set without touching the address leaves the lead's stored street and zip. */
    @Test
    public void demoSetWithoutAnAddressKeepsTheLeadsAddress() throws Exception {
        AppDriver.startServer();
        addLead(AppDriver.serverLogin("10000001", "rep12345"), "lead-day", "Dora Day", 5,
                "\"dayTime\":true,\"streetAddress\":\"9 Pine Road\",\"zipCode\":\"62701\",");
        main = AppDriver.logIn(AppDriver.launchToLogin(), "10000001", "rep12345");
        CallProspectActivity prospect = dial(open(openCategory(main, "DAY TIME"), "Dora Day"));
        Robolectric.setupContentProvider(DeviceCalendar.class, "com.android.calendar");
        AppDriver.press(prospect.findViewById(R.id.setDemoBtn));
        AppDriver.press(AppDriver.nextActivity(ManualAddDemoActivity.class).findViewById(R.id.done));
        assertEquals(Arrays.asList("9 Pine Road"), stored(LeadDbSchema.CONTENT_URI, "streetAddress", "id='lead-day'"));
        assertEquals(Arrays.asList("62701"), stored(LeadDbSchema.CONTENT_URI, "zipCode", "id='lead-day'"));
    }

    /**
     * J28: on the call screen the rep adds two notes and deletes one (an undo bar shows); the
     * server gets only the other.
     */
    @Test
    public void notesAddedAndDeleted() throws Exception {
        CallProspectActivity prospect = callScreenOfDora();
        AppDriver.press(prospect.findViewById(R.id.notesBtn));
        NotesActivity notes = AppDriver.nextActivity(NotesActivity.class);
        assertEquals("|DORA DAY|", text(notes.findViewById(R.id.leadNameText)));
        for (String note : new String[] {"Likes the blue set", "Has a big family"}) {
            ((EditText) notes.findViewById(R.id.noteEdit)).setText(note);
            AppDriver.press(notes.findViewById(R.id.addNoteButton));
            AppDriver.idle();
        }
        ListView list = (ListView) notes.findViewById(R.id.notesList);
        String kept = stored(NoteDbSchema.CONTENT_URI, "id", "note='Has a big family'").get(0);
        String deleted = stored(NoteDbSchema.CONTENT_URI, "id", "note='Likes the blue set'").get(0);
        AppDriver.press(row(list, "Likes the blue set").findViewById(R.id.noteDelButton));
        AppDriver.idle();
        assertTrue(row(list, "Likes the blue set") == null && row(list, "Has a big family") != null);
        assertTrue(notes.findViewById(R.id.note_undoLayout).isShown());

        AppDriver.nextSync();
        String other = AppDriver.serverLogin("10000001", "rep12345");
        assertFalse(AppDriver.serverEntity(other, "Note", kept).get("deleted").getAsBoolean());
        assertNull(AppDriver.serverEntity(other, "Note", deleted));
    }

    /**
     * J45: the manager's search finds no rep Ian; the import link lists the inactive rep of that
     * name, and activating him stores his profile with the team tag, opens his info, and the
     * server has him active in the manager's office.
     */
    @Test
    public void managerImportsAndActivatesARep() throws Exception {
        AppDriver.startServer();
        MainActivity main = AppDriver.logIn(AppDriver.launchToLogin(), "20000001", "manager12");
        AppDriver.tapMenuItem(main, 1, R.id.menu_item_search);
        MenuSearchActivity search = AppDriver.nextActivity(MenuSearchActivity.class);
        ((EditText) search.findViewById(R.id.edtSearch)).setText("Ian");
        AppDriver.idle();
        assertEquals(0, ((ListView) search.findViewById(R.id.searchList)).getCount());
        AppDriver.press(search.findViewById(R.id.txtCheckVc));
        ImportRepActivity importRep = AppDriver.nextActivity(ImportRepActivity.class);
        AppDriver.runServices();
        ListView reps = (ListView) importRep.findViewById(R.id.importRepList);
        assertFalse(importRep.findViewById(R.id.navBarButton).isEnabled());
        tap(reps, "Ian Idle");
        AppDriver.press(importRep.findViewById(R.id.navBarButton));
        AppDriver.runServices();
        RepInfoActivity info = AppDriver.nextActivity(RepInfoActivity.class);
        assertEquals("|Ian Idle|", text(info.findViewById(R.id.name)));
        assertEquals(Arrays.asList("1"), stored(ProfileDbSchema.CONTENT_URI, "active", "id='p-inactive'"));
        assertEquals(Arrays.asList(".Team"), stored(TagDbSchema.CONTENT_URI, "tag", "profileId='p-inactive'"));

        JsonObject rep = AppDriver.serverEntity(AppDriver.serverLogin("20000001", "manager12"), "Profile", "p-inactive");
        assertTrue(rep.get("active").getAsBoolean());
        assertEquals("office-1", rep.get("officeId").getAsString());
    }

    /** The phone's calendar provider: one calendar; keeps what is put in (events, reminders). */
    public static class DeviceCalendar extends StandInProvider {
        final List<ContentValues> inserted = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor calendars = new MatrixCursor(new String[] {"_id", "name"});
            calendars.addRow(new Object[] {"7", "Riley's calendar"});
            return calendars;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            inserted.add(values);
            return ContentUris.withAppendedId(uri, inserted.size());
        }
    }
}
