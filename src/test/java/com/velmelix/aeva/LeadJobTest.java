/*
 * End-to-end Robolectric tests of the rep's and manager's lead screens, run against a server that
 * AppDriver starts before each test. Most tests seed server entities as hand-built JSON through
 * serverCreate, log in through the UI and tap through the screens with AppDriver. They then check
 * both the local content provider rows, read with column and contacts, and the server entities,
 * read after AppDriver.nextSync or runServices. The list helpers share one path: row scrolls a
 * ListView until a row shows the exact name, and tapRow, page and composeTo build on it.
 */
package com.velmelix.aeva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.velmelix.AevaTestRunner;
import com.velmelix.AppDriver;
import com.velmelix.adapter.SourceToLeadAdapter;
import com.velmelix.adapter.SourceToLeadPagerAdapter;
import com.velmelix.db.ContactDbSchema;
import com.velmelix.db.PhoneNumberDbSchema;
import com.velmelix.db.entity.LeadSource;
import com.velmelix.providers.PhoneContacts;
import com.velmelix.view.SourceToLeadProcessItemsView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * The lead jobs, from the sliding menu against the backend replacement: global search (J12),
 * build the list from the phone's contacts (J13), review them (J14), contact the sources (J15),
 * the lead/source record (J16), leads by source and qualifying (J17). Sources, leads, demos and
 * calls come from the rep's other device through the server.
 */
@RunWith(AevaTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LeadJobTest {

    /**
     * Runs before every test, so each test can log in to the server and seed it without further
     * setup.
     */
    @Before
    public void setUp() throws Exception {
        // The server must be running before any serverLogin, serverCreate or UI login, since every
        // test here calls at least one of them.
        AppDriver.startServer();
    }

    /**
     * J12, rep: the menu's search finds the rep's leads by name; a lead with a demo opens its
     * customer record on that demo, one whose last call was "not interested" its customer record,
     * and one with neither its lead record.
     */
    @Test
    public void repSearchOpensTheLeadsRecords() throws Exception {
        // The token from the rep's login is what serverCreate and serverEntity use for this
        // account.
        String token = AppDriver.serverLogin("10000001", "rep12345");
        // All three leads name "p-rep" as referrer, and every first name starts with J, so the
        // one-letter query below matches exactly these three.
        AppDriver.serverCreate(token, "Lead", lead("l-jade", "Jade", "Jones", "p-rep"),
                lead("l-jill", "Jill", "Jensen", "p-rep"), lead("l-jake", "Jake", "Jordan", "p-rep"));
        // Only Jade gets a demo, which decides that her row opens the customer record with a
        // demo_id extra.
        AppDriver.serverCreate(token, "Demo", demo("d-jade", "l-jade"));
        // The call JSON is written inline; the callDate is the current time in milliseconds as a
        // string, and ownerId ties it to Jill.
        AppDriver.serverCreate(token, "Call", "{\"id\":\"c-jill\",\"profileId\":\"p-rep\",\"ownerId\":\"l-jill\","
                + "\"ownerType\":\"Lead\",\"resolution\":\"NotInterested\",\"callDate\":\"" + System.currentTimeMillis() + "\",\"deleted\":false}");
        // Logs in through the app's own login screen with the same credentials the server login
        // used.
        MainActivity main = AppDriver.logIn(AppDriver.launchToLogin(), "10000001", "rep12345");
        // The rep's menu is addressed with 0 here, while the manager test passes 1 for its menu.
        AppDriver.tapMenuItem(main, 0, R.id.menu_item_search);
        MenuSearchActivity search = AppDriver.nextActivity(MenuSearchActivity.class);
        ((EditText) search.findViewById(R.id.edtSearch)).setText("J");
        // Idle lets the search react to the typed text before the result list is counted.
        AppDriver.idle();
        ListView results = (ListView) search.findViewById(R.id.searchList);
        // Three rows means every seeded lead matched and nothing else did; Jake has neither a demo
        // nor a call.
        assertEquals(3, results.getCount());
        AppDriver.screenshot(search, "lead-search");

        // Each tap is followed by nextActivity of the class expected for that lead's case.
        tapRow(results, "Jade Jones");
        assertEquals("d-jade", AppDriver.nextActivity(MasterCutomerRecordActivity.class).getIntent().getStringExtra("demo_id"));
        tapRow(results, "Jill Jensen");
        // Jill has no demo, so the customer record gets her lead_id instead of a demo_id.
        assertEquals("l-jill", AppDriver.nextActivity(MasterCutomerRecordActivity.class).getIntent().getStringExtra("lead_id"));
        tapRow(results, "Jake Jordan");
        // Jake has neither case, so the lead record opens and shows his full name.
        assertEquals("Jake Jordan", text(AppDriver.nextActivity(SourceOrLeadRecordsActivity.class), R.id.txtName));
    }

    /** J12, manager: the search of the manager menu finds a rep of the office and opens his info. */
    @Test
    public void managerSearchOpensRepInfo() throws Exception {
        // Logs in with the manager's credentials; nothing is seeded for this test.
        MainActivity main = AppDriver.logIn(AppDriver.launchToLogin(), "20000001", "manager12");
        AppDriver.tapMenuItem(main, 1, R.id.menu_item_search);
        MenuSearchActivity search = AppDriver.nextActivity(MenuSearchActivity.class);
        ((EditText) search.findViewById(R.id.edtSearch)).setText("Ril");
        AppDriver.idle();
        tapRow((ListView) search.findViewById(R.id.searchList), "Riley Reed");
        // The rep's profile id arrives as the rep_profile_id extra and is the same "p-rep" used as
        // referrer elsewhere.
        assertEquals("p-rep", AppDriver.nextActivity(RepInfoActivity.class).getIntent().getStringExtra("rep_profile_id"));
    }

    /** J13: Phone reads the address book; Merge makes one unprocessed source of each person. */
    @Test
    public void buildListImportsAndMergesPhoneContacts() throws Exception {
        MainActivity main = AppDriver.logIn(AppDriver.launchToLogin(), "10000001", "rep12345");
        // Returns the fragment that is shown after Merge has run its services.
        Fragment merged = importPhoneContacts(main);

        assertEquals(MergeDuplicatesFragment.class, merged.getClass());
        // Ann was added twice but must appear once; the row with id "p-rep" is left out, and names
        // come back in name order because column sorts by the selected column.
        assertEquals(Arrays.asList("Ann Lee", "Bob Stone", "Carl Park"), contacts("unprocessed=1 AND id<>?", "p-rep"));
        // Both of Ann's formats, "(217) 555-0201" and "217-555-0201", must end as one digits-only
        // number.
        assertEquals(Arrays.asList("2175550201"), column(PhoneNumberDbSchema.CONTENT_URI, "phoneNumber",
                "ownerId=(SELECT id FROM Contact WHERE name=?)", "Ann Lee"));
        String token = AppDriver.serverLogin("10000001", "rep12345");
        // After the import the server's profile carries importedContacts set to true.
        assertTrue(AppDriver.serverEntity(token, "Profile", "p-rep").get("importedContacts").getAsBoolean());
    }

    /**
     * J14: the imported names are reviewed: two are merged into one (with undo offered), then
     * each is marked a source or a lead, and Save stores them for the server and opens the
     * source list.
     */
    @Test
    public void reviewMergesNamesAndSavesSourcesAndLeads() throws Exception {
        MainActivity main = AppDriver.logIn(AppDriver.launchToLogin(), "10000001", "rep12345");
        // The nav bar button on the merge screen leads on to the review screen.
        AppDriver.press(importPhoneContacts(main).getView().findViewById(R.id.navBarButton));
        AppDriver.idle();
        // The review view is taken from the fragment that is now last on main.
        View review = main.getLastFragment().getView();
        ListView list = (ListView) review.findViewById(R.id.listSourceToLead);
        TextView title = (TextView) review.findViewById(R.id.actionBarTitle);
        // An ellipsis count of 0 on the title's first line means the title is not cut short; this
        // is checked again after each change of mode.
        assertEquals(0, title.getLayout().getEllipsisCount(0));
        // Edit switches the list to the mode whose title is "Merge or Delete".
        AppDriver.press(review.findViewById(R.id.btnEdit));
        AppDriver.idle();
        assertEquals("Merge or Delete", title.getLayout().getText().toString());
        assertEquals(0, title.getLayout().getEllipsisCount(0));
        // Bob and Carl are ticked so that Merge joins these two.
        AppDriver.press(row(list, "Bob Stone"));
        AppDriver.press(row(list, "Carl Park"));
        AppDriver.idle();
        assertEquals(0, title.getLayout().getEllipsisCount(0));
        // After merging, the undo bar shows and three rows become two: Ann and the merged person.
        AppDriver.press(review.findViewById(R.id.btnMerge));
        AppDriver.idle();
        assertTrue(review.findViewById(R.id.undoLayout).isShown());
        assertEquals(2, list.getCount());
        AppDriver.screenshot(main, "lead-review");

        // The merged person's name is not fixed by the test, so it is read back as the one
        // unprocessed contact that is neither the rep nor Ann.
        String merged = contacts("unprocessed=1 AND id<>? AND name<>?", "p-rep", "Ann Lee").get(0);
        // Ann is marked a source and the merged person a lead before Save.
        AppDriver.press(row(list, "Ann Lee").findViewById(R.id.rButtonSource));
        AppDriver.press(row(list, merged).findViewById(R.id.rButtonLead));
        // Save is followed by runServices so the stored rows reach the server before it is
        // queried.
        AppDriver.press(review.findViewById(R.id.navBarButton));
        AppDriver.runServices();

        assertEquals(SourceListFragment.class, main.getLastFragment().getClass());
        // After Save only Ann matches processed, undeleted and userType 0; the merged lead does
        // not.
        assertEquals(Arrays.asList("Ann Lee"), contacts("unprocessed=0 AND deleted=0 AND userType=0 AND id<>?", "p-rep"));
        String token = AppDriver.serverLogin("10000001", "rep12345");
        // The local row id of Ann is the id under which the server holds her LeadSource.
        String annId = column(ContactDbSchema.CONTENT_URI, "id", "name=?", "Ann Lee").get(0);
        assertEquals("Ann", AppDriver.serverEntity(token, "LeadSource", annId).get("firstName").getAsString());
        // The deleted=0 filter keeps only rows not flagged as deleted that carry the merged name.
        String leadId = column(ContactDbSchema.CONTENT_URI, "id", "name=? AND deleted=0", merged).get(0);
        // The saved lead is recorded on the server as referred by the rep's own profile id.
        assertEquals("p-rep", AppDriver.serverEntity(token, "Lead", leadId).get("referredById").getAsString());
    }

    /**
     * J15: the sources that the rep's other device stored are listed by channel; the rep texts
     * the SMS ones, e-mails the e-mail ones (the mail app gets them as BCC) and calls the others
     * from their record; the summary ticks each channel once all its sources are contacted, and
     * the server learns who was contacted how.
     */
    @Test
    public void sourcesAreTextedMailedAndCalled() throws Exception {
        String token = AppDriver.serverLogin("10000001", "rep12345");
        // Dana has only a cell number, Evan only an e-mail and Finn only a home number, and the
        // test finds each of them on a different channel page.
        AppDriver.serverCreate(token, "LeadSource", person("s-dana", "Dana", "Diaz"), person("s-evan", "Evan", "Ellis"),
                person("s-finn", "Finn", "Ford"));
        AppDriver.serverCreate(token, "PhoneNumber", phone("s-dana", "2175550301", "CEL"),
                phone("s-finn", "2175550303", "HOM"));
        AppDriver.serverCreate(token, "EmailAddress", email("s-evan", "LeadSource", "evan@example.com"));
        MainActivity main = AppDriver.logIn(AppDriver.launchToLogin(), "10000001", "rep12345");
        // The source list fragment holds a ViewPager with one page per channel.
        Fragment sources = AppDriver.openMenuItem(main, 0, R.id.menu_item_source_list);
        ViewPager pager = (ViewPager) sources.getView().findViewById(R.id.pager);

        // Ticks Dana on the SMS page and opens the composer.
        SendMessageActivity sms = composeTo(main, pager, LeadSource.ContactType.SMS, "Dana Diaz");
        // Sending goes through SmsManager, whose shadow records the last text sent.
        AppDriver.press(sms.findViewById(R.id.navBarButton));
        ShadowSmsManager.TextSmsParams text = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("2175550301", text.getDestinationAddress());
        // Only the start of the message text is checked.
        assertTrue(text.getText().startsWith("Hi! I'm starting a new job"));
        // Passing the composer's result back to main opens the summary screen.
        AppDriver.returnResult(main, sms);
        SourceToLeadProcessActivity summary = AppDriver.nextActivity(SourceToLeadProcessActivity.class);
        // Order is SMS, e-mail, call, as built in channelsDone.
        assertEquals("[true, false, false]", channelsDone(summary));

        // The summary's e-mail item leads back to the source list, whose pager is reused for the
        // next channel.
        AppDriver.press(summary.findViewById(R.id.layoutSendEmailProcess));
        AppDriver.idle();
        SendMessageActivity mail = composeTo(main, pager, LeadSource.ContactType.EMAIL, "Evan Ellis");
        AppDriver.press(mail.findViewById(R.id.navBarButton));
        // The composer starts the mail app for a result; the shadow hands back that intent.
        Intent send = shadowOf(mail).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Evan's address travels as a one-element BCC array.
        assertEquals("[evan@example.com]", Arrays.toString(send.getStringArrayExtra(Intent.EXTRA_BCC)));
        // RESULT_OK is fed back as if the mail app had sent the message.
        shadowOf(mail).receiveResult(send, Activity.RESULT_OK, null);
        AppDriver.returnResult(main, mail);
        summary = AppDriver.nextActivity(SourceToLeadProcessActivity.class);
        assertEquals("[true, true, false]", channelsDone(summary));

        AppDriver.press(summary.findViewById(R.id.layoutSendCallProcess));
        AppDriver.idle();
        // The arrow on Finn's row opens his record rather than ticking him.
        AppDriver.press(row(page(pager, LeadSource.ContactType.CALL), "Finn Ford").findViewById(R.id.imgArrow));
        SourceOrLeadRecordsActivity record = AppDriver.nextActivity(SourceOrLeadRecordsActivity.class);
        AppDriver.press(record.findViewById(R.id.btnCall));
        // The dial intent carries the number formatted for display from the stored digits
        // "2175550303".
        assertEquals("tel:(217) 555-0303", shadowOf(record).getNextStartedActivity().getDataString());
        // Going back finishes the record before its result is passed to main.
        record.onBackPressed();
        AppDriver.returnResult(main, record);
        summary = AppDriver.nextActivity(SourceToLeadProcessActivity.class);
        assertEquals("[true, true, true]", channelsDone(summary));
        // With all three channels ticked, the summary's nav bar is visible.
        assertTrue(summary.findViewById(R.id.navBar).isShown());
        AppDriver.screenshot(summary, "lead-contacted");

        // nextSync lets the contact flags reach the server before it is read.
        AppDriver.nextSync();
        assertTrue(AppDriver.serverEntity(token, "LeadSource", "s-dana").get("contactedBySms").getAsBoolean());
        assertTrue(AppDriver.serverEntity(token, "LeadSource", "s-evan").get("contactedByEmail").getAsBoolean());
        assertTrue(AppDriver.serverEntity(token, "LeadSource", "s-finn").get("contactedByPhone").getAsBoolean());
    }

    /**
     * J16: the rep adds a source from the source list, then on its record edits it, switches it
     * to a lead, merges it with another lead and deletes it; each step reaches the server.
     */
    @Test
    public void recordIsAddedEditedSwitchedMergedAndDeleted() throws Exception {
        String token = AppDriver.serverLogin("10000001", "rep12345");
        // Gina G. is an existing lead with an e-mail; she is the merge target later.
        AppDriver.serverCreate(token, "Lead", lead("l-gina", "Gina", "G.", "p-rep"));
        AppDriver.serverCreate(token, "EmailAddress", email("l-gina", "Lead", "gina@example.com"));
        MainActivity main = AppDriver.logIn(AppDriver.launchToLogin(), "10000001", "rep12345");
        Fragment sources = AppDriver.openMenuItem(main, 0, R.id.menu_item_source_list);
        // Add opens an empty record for a new source.
        AppDriver.press(sources.getView().findViewById(R.id.btnAdd));
        SourceOrLeadRecordsActivity record = AppDriver.nextActivity(SourceOrLeadRecordsActivity.class);
        ((EditText) record.findViewById(R.id.edtFirstName)).setText("Gina");
        ((EditText) record.findViewById(R.id.edtLastName)).setText("Gray");
        // The phone field is filled after pressing add-contact-info.
        AppDriver.press(record.findViewById(R.id.btnAddContactInfo));
        ((EditText) record.findViewById(R.id.edtPhn)).setText("217-555-0401");
        // Done saves the new source and finishes the record.
        AppDriver.press(record.findViewById(R.id.btnDone));
        AppDriver.idle();
        assertTrue(record.isFinishing());
        String id = column(ContactDbSchema.CONTENT_URI, "id", "name=?", "Gina Gray").get(0);
        // The typed "217-555-0401" is stored digits only as "2175550401".
        assertEquals(Arrays.asList("2175550401"), column(PhoneNumberDbSchema.CONTENT_URI, "phoneNumber", "ownerId=?", id));

        ViewPager pager = (ViewPager) sources.getView().findViewById(R.id.pager);
        // The new source is looked for on the ALL page.
        AppDriver.press(row(page(pager, LeadSource.ContactType.ALL), "Gina Gray").findViewById(R.id.imgArrow));
        record = AppDriver.nextActivity(SourceOrLeadRecordsActivity.class);
        // Edit makes the name fields editable again; Done saves and updates the shown name.
        AppDriver.press(record.findViewById(R.id.btnEdit));
        ((EditText) record.findViewById(R.id.edtLastName)).setText("Grey");
        AppDriver.press(record.findViewById(R.id.btnDone));
        AppDriver.idle();
        assertEquals("Gina Grey", text(record, R.id.txtName));
        AppDriver.nextSync();
        // The edit reaches the server under the same LeadSource id as the local row.
        assertEquals("Grey", AppDriver.serverEntity(token, "LeadSource", id).get("lastName").getAsString());

        // Option 1 switches the source to a lead, confirmed with Yes; the lead opens as a new
        // record.
        chooseMore(record, 1);
        AppDriver.press(ShadowDialog.getLatestDialog().findViewById(R.id.btnYes));
        record = AppDriver.nextActivity(SourceOrLeadRecordsActivity.class);
        assertEquals(record.getString(R.string.lead_records), text(record, R.id.actionBarTitle));
        // The new lead's id comes from the record's KEY_USER_ID extra.
        String leadId = record.getIntent().getStringExtra(SourceOrLeadRecordsActivity.KEY_USER_ID);
        AppDriver.nextSync();
        // The switch flags the old LeadSource deleted and makes a lead referred by the rep.
        assertTrue(AppDriver.serverEntity(token, "LeadSource", id).get("deleted").getAsBoolean());
        assertEquals("p-rep", AppDriver.serverEntity(token, "Lead", leadId).get("referredById").getAsString());

        // Option 2 opens a picker of entities to merge with.
        chooseMore(record, 2);
        SelectEntitiesActivity select = AppDriver.nextActivity(SelectEntitiesActivity.class);
        AppDriver.press(row((ListView) select.findViewById(R.id.listItems), "Gina G."));
        AppDriver.press(select.findViewById(R.id.btnMerge));
        // The picker's result goes back to the record, which then asks for confirmation.
        AppDriver.returnResult(record, select);
        AppDriver.press(ShadowDialog.getLatestDialog().findViewById(R.id.btnYes));
        record = AppDriver.nextActivity(SourceOrLeadRecordsActivity.class);
        // The merged record shows "Gina G. Grey" and carries over Gina G.'s e-mail, so the e-mail
        // section is visible.
        assertEquals("Gina G. Grey", text(record, R.id.txtName));
        assertTrue(record.findViewById(R.id.emailInfo).isShown());
        AppDriver.screenshot(record, "lead-record-merged");
        // The merged lead gets a new id, read from KEY_USER_ID.
        String mergedId = record.getIntent().getStringExtra(SourceOrLeadRecordsActivity.KEY_USER_ID);
        AppDriver.nextSync();
        // Both merged leads are flagged deleted on the server, and the merged one holds the
        // combined name.
        assertTrue(AppDriver.serverEntity(token, "Lead", leadId).get("deleted").getAsBoolean());
        assertTrue(AppDriver.serverEntity(token, "Lead", "l-gina").get("deleted").getAsBoolean());
        assertEquals("Gina G. Grey", AppDriver.serverEntity(token, "Lead", mergedId).get("name").getAsString());

        // Option 0 deletes; the dialog's delete text confirms and the record finishes.
        chooseMore(record, 0);
        AppDriver.press(ShadowDialog.getLatestDialog().findViewById(R.id.txtDelete));
        assertTrue(record.isFinishing());
        AppDriver.nextSync();
        assertTrue(AppDriver.serverEntity(token, "Lead", mergedId).get("deleted").getAsBoolean());
    }

    /**
     * J16: a referrer's record, opened from its lead's: a qualified lead's offers only Delete; a
     * source that a lead names is hidden on delete, not deleted.
     */
    @Test
    public void referrersRecordKeepsWhatItsLeadsNeed() throws Exception {
        String token = AppDriver.serverLogin("10000001", "rep12345");
        AppDriver.serverCreate(token, "LeadSource", person("s-hal", "Hal", "Hart"));
        // Kim is made qualified by appending a field before the JSON's only closing brace; Lou
        // names Kim, a lead, as referrer.
        AppDriver.serverCreate(token, "Lead", lead("l-ivy", "Ivy", "Irwin", "s-hal"),
                lead("l-kim", "Kim", "Kerr", "p-rep").replace("}", ",\"qualified\":true}"), lead("l-lou", "Lou", "Lane", "l-kim"));
        MainActivity main = AppDriver.logIn(AppDriver.launchToLogin(), "10000001", "rep12345");
        // Opens Lou's record through the search, then the record of the one who referred Lou.
        SourceOrLeadRecordsActivity record = referrerOf(main, "Lou Lane");
        assertEquals("Kim Kerr", text(record, R.id.txtName));
        AppDriver.press(record.findViewById(R.id.btnMoreMenu));
        // A qualified lead's More menu holds a single option.
        assertEquals(1, ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).getCount());
        // The dialog is dismissed so the next chooseMore and getLatestDialog see a fresh one.
        ShadowDialog.getLatestDialog().dismiss();

        record = referrerOf(main, "Ivy Irwin");
        assertEquals("Hal Hart", text(record, R.id.txtName));
        chooseMore(record, 0);
        AppDriver.press(ShadowDialog.getLatestDialog().findViewById(R.id.txtDelete));
        assertTrue(record.isFinishing());
        // The selected expression joins deleted and hidden, so "0 1" means not deleted but hidden.
        assertEquals(Arrays.asList("0 1"), column(ContactDbSchema.CONTENT_URI, "deleted || ' ' || hidden", "id=?", "s-hal"));
        AppDriver.nextSync();
        // The server also keeps the source undeleted.
        assertFalse(AppDriver.serverEntity(token, "LeadSource", "s-hal").get("deleted").getAsBoolean());
    }

    /**
     * J17: the lead list shows the sources that referred leads; a source's leads open, the rep
     * qualifies one (married, kids, middle age, high income, a web demo in the settings) and the
     * five stars reach the lead and its demo; a link leads on to the call list.
     */
    @Test
    public void leadOfSourceIsQualified() throws Exception {
        String token = AppDriver.serverLogin("10000001", "rep12345");
        AppDriver.serverCreate(token, "LeadSource", person("s-hal", "Hal", "Hart"));
        AppDriver.serverCreate(token, "Lead", lead("l-ivy", "Ivy", "Irwin", "s-hal"));
        AppDriver.serverCreate(token, "Demo", demo("d-ivy", "l-ivy"));
        MainActivity main = AppDriver.logIn(AppDriver.launchToLogin(), "10000001", "rep12345");
        // The lead list groups leads under the sources that referred them, so Hal's row leads on
        // to Ivy.
        Fragment leads = AppDriver.openMenuItem(main, 0, R.id.menu_item_lead_list);
        tapRow((ListView) leads.getView().findViewById(R.id.listLead), "Hal Hart");
        LeadsFromSourceActivity ofSource = AppDriver.nextActivity(LeadsFromSourceActivity.class);
        tapRow((ListView) ofSource.findViewById(R.id.listLeadFromSource), "Ivy Irwin");
        QualifyLeadActivity qualify = AppDriver.nextActivity(QualifyLeadActivity.class);
        // Each of the four qualifying options is pressed once.
        for (int id : new int[] {R.id.married, R.id.kids, R.id.middle, R.id.rich}) {
            AppDriver.press(qualify.findViewById(id));
        }
        // The settings screen is where the web demo is chosen; its result is handed back to the
        // qualify screen.
        AppDriver.press(qualify.findViewById(R.id.settingsContainer));
        LeadSettingsActivity settings = AppDriver.nextActivity(LeadSettingsActivity.class);
        AppDriver.press(settings.findViewById(R.id.webDemo));
        AppDriver.press(settings.findViewById(R.id.btnBack));
        AppDriver.returnResult(qualify, settings);
        // After the four options and the web demo the bar shows five stars; the float rating is
        // cast to int.
        assertEquals(5, (int) ((RatingBar) qualify.findViewById(R.id.rating)).getRating());
        AppDriver.screenshot(qualify, "lead-qualify");
        AppDriver.press(qualify.findViewById(R.id.done));
        AppDriver.idle();
        // Passing the qualify result back leaves the source's screen showing Ivy.
        AppDriver.returnResult(ofSource, qualify);
        assertEquals("Ivy Irwin", text(ofSource, R.id.txtProspectName));
        AppDriver.press(ofSource.findViewById(R.id.txtCallList));
        // The call list link starts an intent that carries the call list menu id under
        // KEY_MENU_ID.
        Intent callList = shadowOf(ofSource).getNextStartedActivity();
        assertEquals(R.id.menu_item_call_list, callList.getIntExtra(MainActivity.KEY_MENU_ID, 0));

        AppDriver.nextSync();
        JsonObject lead = AppDriver.serverEntity(token, "Lead", "l-ivy");
        // The server lead is both qualified and marked for an online demo, and the same ranking of
        // 5 reaches the lead and its demo.
        assertTrue(lead.get("qualified").getAsBoolean() && lead.get("onlineDemo").getAsBoolean());
        assertEquals(5, lead.get("qualifiedRanking").getAsInt());
        assertEquals(5, AppDriver.serverEntity(token, "Demo", "d-ivy").get("qualifiedRanking").getAsInt());
    }

    /**
     * The view with the id must be a TextView, or the cast throws.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the record's More menu and picks the option: delete, switch or merge. */
    private static void chooseMore(SourceOrLeadRecordsActivity record, int option) {
        // The option index is the row position in the dialog's list: 0 delete, 1 switch, 2 merge,
        // as used by the tests.
        AppDriver.press(record.findViewById(R.id.btnMoreMenu));
        // Uses the latest dialog, so the More dialog must be the newest one shown.
        ListView options = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
        shadowOf(options).performItemClick(option);
        // Idle lets the dialog or activity that the option starts appear.
        AppDriver.idle();
    }

    /** The menu's search finds the lead, whose record's source name opens the referrer's record. */
    private static SourceOrLeadRecordsActivity referrerOf(MainActivity main, String lead) {
        // main is shown again before its menu is tapped, since the helper is called a second time
        // after other screens.
        main.showContent();
        AppDriver.tapMenuItem(main, 0, R.id.menu_item_search);
        MenuSearchActivity search = AppDriver.nextActivity(MenuSearchActivity.class);
        ((EditText) search.findViewById(R.id.edtSearch)).setText(lead.substring(0, 3));
        AppDriver.idle();
        tapRow((ListView) search.findViewById(R.id.searchList), lead);
        // The first record opened is the lead's; tapping its source name opens the referrer's
        // record.
        AppDriver.press(AppDriver.nextActivity(SourceOrLeadRecordsActivity.class).findViewById(R.id.layoutSourceName));
        return AppDriver.nextActivity(SourceOrLeadRecordsActivity.class);
    }

    /** Whether the summary ticks SMS, e-mail and calls. */
    private static String channelsDone(SourceToLeadProcessActivity summary) {
        // The fixed order SMS, e-mail, call gives strings like "[true, false, false]".
        return Arrays.toString(new boolean[] {
                ((SourceToLeadProcessItemsView) summary.findViewById(R.id.layoutSendSmsProcess)).isChecked(),
                ((SourceToLeadProcessItemsView) summary.findViewById(R.id.layoutSendEmailProcess)).isChecked(),
                ((SourceToLeadProcessItemsView) summary.findViewById(R.id.layoutSendCallProcess)).isChecked()});
    }

    /** Turns to the channel's page of the source list and returns its list. */
    private static ListView page(ViewPager pager, LeadSource.ContactType type) {
        // The adapter maps the channel type to the page index.
        pager.setCurrentItem(((SourceToLeadPagerAdapter) pager.getAdapter()).getPageIdByType(type));
        AppDriver.idle();
        // Pager children are not assumed to be in page order, so each child's adapter is checked
        // for the wanted type.
        for (int i = 0; i < pager.getChildCount(); i++) {
            ListView list = (ListView) pager.getChildAt(i).findViewById(R.id.listSourceToLead);
            if (((SourceToLeadAdapter) list.getAdapter()).getPageType() == type) {
                return list;
            }
        }
        // No page of that type among the children fails the test.
        throw new AssertionError(type + " page");
    }

    /** Ticks the source on the channel's page and presses Message, which opens the composer. */
    private static SendMessageActivity composeTo(MainActivity main, ViewPager pager, LeadSource.ContactType type,
            String name) {
        // Ticking the row selects the source; the Message button sits on main, not on the
        // fragment.
        AppDriver.press(row(page(pager, type), name).findViewById(R.id.checkableLayout));
        AppDriver.press(main.findViewById(R.id.btnNewMessage));
        return AppDriver.nextActivity(SendMessageActivity.class);
    }

    /**
     * Values are pasted into the JSON unescaped, so names and ids must not contain quotes or
     * backslashes; the result has exactly one closing brace.
     */
    private static String person(String id, String first, String last) {
        return "{\"id\":\"" + id + "\",\"profileId\":\"p-rep\",\"name\":\"" + first + " " + last + "\",\"firstName\":\""
                + first + "\",\"lastName\":\"" + last + "\",\"unprocessed\":false,\"deleted\":false}";
    }

    /** A lead that the source (or the rep himself, as a source) referred. */
    private static String lead(String id, String first, String last, String sourceId) {
        // Extra fields go in by replacing the single closing brace; referredByType is always
        // "lead_source", even when the referrer is a lead or the rep.
        return person(id, first, last).replace("}", ",\"referredById\":\"" + sourceId
                + "\",\"referredByType\":\"lead_source\"}");
    }

    /** A demo for the lead, tomorrow. */
    private static String demo(String id, String leadId) {
        // 86400000 ms is 24 hours, so the demo starts a day after the current time; "occured" is
        // the field name as written.
        return "{\"id\":\"" + id + "\",\"profileId\":\"p-rep\",\"leadId\":\"" + leadId + "\",\"demoType\":\"demo\","
                + "\"startTime\":\"" + (System.currentTimeMillis() + 86400000L) + "\",\"durationMinutes\":60,"
                + "\"occured\":false,\"canceled\":false,\"deleted\":false}";
    }

    private static String email(String ownerId, String ownerType, String address) {
        // The id is "email-" plus the owner id, so each owner gets one e-mail id.
        return "{\"id\":\"email-" + ownerId + "\",\"email\":\"" + address + "\",\"ownerId\":\"" + ownerId
                + "\",\"ownerType\":\"" + ownerType + "\",\"profileId\":\"p-rep\",\"deleted\":false}";
    }

    private static String phone(String ownerId, String number, String type) {
        // The id is "phone-" plus the owner id, and the owner type is always LeadSource.
        return "{\"id\":\"phone-" + ownerId + "\",\"phoneNumber\":\"" + number + "\",\"phoneNumberType\":\"" + type
                + "\",\"ownerId\":\"" + ownerId + "\",\"ownerType\":\"LeadSource\",\"profileId\":\"p-rep\",\"deleted\":false}";
    }

    /** The row of the list that shows the name, scrolled into view. */
    private static View row(ListView list, String name) {
        // Walks every position, so a list of n rows is searched in at most n scroll steps.
        for (int i = 0; i < list.getCount(); i++) {
            // setSelection brings position i into view, and idle lets the list lay it out.
            list.setSelection(i);
            AppDriver.idle();
            // A child index is the position minus the first visible one; if nothing is there,
            // shows gets null and returns false.
            View row = list.getChildAt(i - list.getFirstVisiblePosition());
            if (shows(row, name)) {
                return row;
            }
        }
        // A name on no row fails the test with the name in the message.
        throw new AssertionError(name + " not listed");
    }

    /** Taps the row of the list that shows the name. */
    private static void tapRow(ListView list, String name) {
        View row = row(list, name);
        // The row's position and item id make performItemClick act like a real tap on that row.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        AppDriver.idle();
    }

    private static boolean shows(View view, String text) {
        // Only an exact full-text match counts, so "Ann" does not match "Ann Lee".
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        // Searches depth first through every child of a ViewGroup and stops at the first match.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Puts Ann Lee (twice, as from two accounts), Bob Stone and Carl Park into the phone's address
     * book; on Build list taps Phone, then Merge, which opens the next screen.
     */
    private static Fragment importPhoneContacts(MainActivity main) throws Exception {
        // Registers PhoneContacts under the contacts authority, so the app's address-book queries
        // reach these entries.
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        // Ann is added twice with different number formats and one e-mail; Bob has no phone and
        // type 0; Carl has a home number only.
        PhoneContacts.add("Ann", "Lee", "(217) 555-0201", Phone.TYPE_MOBILE, "ann@example.com");
        PhoneContacts.add("Ann", "Lee", "217-555-0201", Phone.TYPE_MOBILE, null);
        PhoneContacts.add("Bob", "Stone", null, 0, "bob@example.com");
        PhoneContacts.add("Carl", "Park", "2175550203", Phone.TYPE_HOME, null);
        Fragment build = AppDriver.openMenuItem(main, 0, R.id.menu_item_build_list);
        // Picks Phone as the source; the nav bar button then runs Merge.
        AppDriver.press(build.getView().findViewById(R.id.phoneContactsSourceItem));
        AppDriver.idle();
        AppDriver.press(build.getView().findViewById(R.id.navBarButton));
        // runServices lets the import finish before the fragment that follows it is taken.
        AppDriver.runServices();
        return main.getLastFragment();
    }

    /** The names of the contacts (sources and leads) that match, in the order of the lists. */
    private static List<String> contacts(String where, String... args) {
        // Names come back sorted by name, since column sorts by the column it selects.
        return column(ContactDbSchema.CONTENT_URI, "name", where, args);
    }

    /**
     * Returns one column's values as strings in ascending order of that column; the column may be
     * an expression, as in the referrer test.
     */
    private static List<String> column(Uri uri, String column, String where, String... args) {
        List<String> values = new ArrayList<>();
        // try-with-resources closes the cursor even when reading fails.
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(uri, new String[] {column}, where, args, column)) {
            while (cursor.moveToNext()) {
                values.add(cursor.getString(0));
            }
        }
        return values;
    }
}
