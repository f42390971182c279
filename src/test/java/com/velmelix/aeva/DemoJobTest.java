package com.velmelix.aeva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velmelix.AevaTestRunner;
import com.velmelix.AppDriver;
import com.velmelix.db.DemoSoldItemDbSchema;
import com.velmelix.db.MessageDbSchema;
import com.velmelix.db.entity.Demo;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

/**
 * The demo jobs from the demo list: detail and check-in (J22), check-out (J23), a demo that did
 * not happen (J24), results, sold items and demo records (J25), the customer record (J26) and QPR
 * entry (J27). The demos come from the rep's other device through the server.
 */
@RunWith(AevaTestRunner.class)
public class DemoJobTest {

    private static final long MINUTE = 60 * 1000L;

    /**
     * J22: the demo list shows the demos from the other device under their day; a demo two hours
     * ahead refuses check-in, one ten minutes ahead checks in, and the server has the time.
     */
    @Test
    public void demoChecksInNoEarlierThanHalfAnHourBefore() throws Exception {
        JsonObject soonDemo = demo("demo-soon", "Dana Soon", 10);
        JsonObject laterDemo = demo("demo-later", "Lee Later", 120);
        String other = book(soonDemo, laterDemo);
        DemoListFragment list = openDemoList(logIn());
        ListView rows = (ListView) list.getView().findViewById(R.id.demoList);
        // one day header, or two when the later demo falls after midnight
        assertEquals(day(soonDemo).equals(day(laterDemo)) ? 3 : 4, rows.getCount());
        assertTrue(rows.getItemAtPosition(0) instanceof String);

        DemoInfoActivity later = openDemo(list, "Lee Later");
        assertEquals("Lee Later", text(later, R.id.customerName));
        AppDriver.press(later.findViewById(R.id.checkin));
        assertFalse(((ToggleButton) later.findViewById(R.id.checkin)).isChecked());
        assertEquals(later.getString(R.string.reschedule_before_checkin_title), AppDriver.dialogText(R.id.title));
        later.finish();

        DemoInfoActivity soon = openDemo(list, "Dana Soon");
        AppDriver.press(soon.findViewById(R.id.checkin));
        AppDriver.runServices();
        assertTrue(((ToggleButton) soon.findViewById(R.id.checkin)).isChecked());
        AppDriver.nextSync();
        JsonObject stored = AppDriver.serverEntity(other, "Demo", "demo-soon");
        assertTrue(Long.parseLong(stored.get("checkInAt").getAsString()) > System.currentTimeMillis() - MINUTE);
    }

    /**
     * J23 (and J25's results view): a checked-in demo is checked out as having happened: a sale
     * of two knife sets in the CPO calculator, three leads, then step 3 (the QPR info); the demo
     * shows its results, and the server has the outcome.
     */
    @Test
    public void demoThatHappenedChecksOutInThreeSteps() throws Exception {
        String other = book(checkedIn(demo("demo-done", "Dana Done", -60)));
        DemoInfoActivity info = openDemo(openDemoList(logIn()), "Dana Done");
        assertTrue(((ToggleButton) info.findViewById(R.id.checkin)).isChecked());

        AppDriver.press(info.findViewById(R.id.checkin));
        tapDialogItem(0);
        CheckOutStep1Activity step1 = AppDriver.nextActivity(CheckOutStep1Activity.class);
        AppDriver.press(step1.findViewById(R.id.madeSale));
        AppDriver.press(step1.findViewById(R.id.calculatorContainer));
        CpoCalculatorActivity calculator = AppDriver.nextActivity(CpoCalculatorActivity.class);
        addItem(calculator, "1735", "2");
        assertEquals("$200", text(calculator, R.id.cpo));
        AppDriver.press(calculator.findViewById(R.id.done));
        AppDriver.returnResult(step1, calculator);
        assertEquals("$200", text(step1, R.id.amount));
        AppDriver.press(step1.findViewById(R.id.cpoMatch));
        AppDriver.press(step1.findViewById(R.id.navBarButton));

        CheckOutStep2Activity step2 = AppDriver.nextActivity(CheckOutStep2Activity.class);
        ((EditText) step2.findViewById(R.id.leads)).setText("3");
        AppDriver.press(step2.findViewById(R.id.navBarButton));
        EnterQprInfoActivity step3 = AppDriver.nextActivity(EnterQprInfoActivity.class);
        assertEquals("Dana Done", text(step3, R.id.leadName));
        AppDriver.press(step3.findViewById(R.id.navBarButton));
        AppDriver.runServices();
        assertTrue(step3.isFinishing());
        backTo(info);
        assertFalse(info.findViewById(R.id.checkin).isShown());

        AppDriver.press(info.findViewById(R.id.demoResults));
        DemoResultsActivity results = AppDriver.nextActivity(DemoResultsActivity.class);
        assertEquals("$200", text(results, R.id.txtCpo));
        assertEquals("2", text(results, R.id.txtSoldItems));
        assertEquals("3", text(results, R.id.txtLeadsNumber));
        assertEquals(1, AppDriver.rows(DemoSoldItemDbSchema.CONTENT_URI));
        AppDriver.nextSync();
        JsonObject demo = AppDriver.serverEntity(other, "Demo", "demo-done");
        assertTrue(demo.get("occured").getAsBoolean());
        assertTrue(demo.get("sale").getAsBoolean());
        assertEquals(200, demo.get("reportedCPO").getAsInt());
        assertEquals(3, demo.get("leads").getAsInt());
        assertNotNull(demo.get("checkOutAt"));
    }

    /**
     * J24: a checked-in demo did not happen: a no-show, where the rep asks the manager for help,
     * then canceled; Back returns to the home screen, whose demo list no longer has it.
     */
    @Test
    public void noShowAsksForHelpThenCancelsTheDemo() throws Exception {
        String other = book(checkedIn(demo("demo-gone", "Nat Noshow", -20)));
        MainActivity main = logIn();
        DemoInfoActivity info = openDemo(openDemoList(main), "Nat Noshow");
        AppDriver.press(info.findViewById(R.id.checkin));
        tapDialogItem(1);
        CheckOutNoDemoActivity noDemo = AppDriver.nextActivity(CheckOutNoDemoActivity.class);
        AppDriver.press(noDemo.findViewById(R.id.noShowDemo));
        NoShowDemoActivity noShow = AppDriver.nextActivity(NoShowDemoActivity.class);
        AppDriver.press(noShow.findViewById(R.id.wantHelpButton));
        AppDriver.runServices();
        assertEquals(noShow.getString(R.string.message_was_sent), text(noShow, R.id.helpTitleText));

        AppDriver.press(noShow.findViewById(R.id.demoActionButton));
        tapDialogItem(2);
        CancelDemoActivity cancel = AppDriver.nextActivity(CancelDemoActivity.class);
        assertFalse(cancel.findViewById(R.id.btnCancelDemo).isEnabled());
        AppDriver.press(cancel.findViewById(R.id.areYouShureToggle));
        AppDriver.press(cancel.findViewById(R.id.btnCancelDemo));
        AppDriver.runServices();
        assertTrue(cancel.findViewById(R.id.tipLayout).isShown());
        cancel.onBackPressed();
        ListView rows = (ListView) openDemoList(AppDriver.openMain()).getView().findViewById(R.id.demoList);
        assertEquals(0, rows.getCount());

        AppDriver.nextSync();
        assertTrue(AppDriver.serverEntity(other, "Demo", "demo-gone").get("canceled").getAsBoolean());
        String message;
        try (Cursor cursor = main.getContentResolver().query(MessageDbSchema.CONTENT_URI, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            message = cursor.getString(cursor.getColumnIndex("id"));
        }
        String manager = AppDriver.serverLogin("20000001", "manager12");
        assertEquals(main.getString(R.string.call_me_message_text),
                AppDriver.serverEntity(manager, "Message", message).get("message").getAsString());
    }

    /**
     * J25 (and J26's demo records): from the customer record, a past demo without a sale is
     * edited into a sale of one knife set through the CPO calculator; its sold items show, and
     * the server has the sale and the item.
     */
    @Test
    public void demoRecordTurnsIntoASaleWithItsSoldItems() throws Exception {
        JsonObject past = demo("demo-past", "Pat Repeat", -7 * 24 * 60);
        past.addProperty("occured", true);
        past.addProperty("sale", false);
        past.addProperty("reportedCPO", 0);
        past.addProperty("leads", 1);
        String other = book(past, demo("demo-next", "Pat Repeat", 24 * 60));
        DemoInfoActivity info = openDemo(openDemoList(logIn()), "Pat Repeat");
        AppDriver.press(info.findViewById(R.id.customerNameContainer));
        MasterCutomerRecordActivity record = AppDriver.nextActivity(MasterCutomerRecordActivity.class);
        AppDriver.press(withText(record, R.string.customer_record_demo_records));
        DemoRecordsActivity records = AppDriver.nextActivity(DemoRecordsActivity.class);
        ListView rows = (ListView) records.findViewById(R.id.demoRecordsList);
        assertEquals(2, rows.getAdapter().getCount() - rows.getHeaderViewsCount());

        AppDriver.press(records.findViewById(R.id.btnEdit));
        AppDriver.idle();
        AppDriver.press(rowView(rows, 2).findViewById(R.id.isSaleMade));
        CpoCalculatorActivity calculator = AppDriver.nextActivity(CpoCalculatorActivity.class);
        addItem(calculator, "1735", "1");
        AppDriver.press(calculator.findViewById(R.id.done));
        AppDriver.returnResult(records, calculator);
        AppDriver.press(records.findViewById(R.id.btnDone));
        AppDriver.runServices();
        assertEquals("$100", ((TextView) rowView(rows, 2).findViewById(R.id.txtCpoResult)).getText().toString());

        AppDriver.press(rowView(rows, 2).findViewById(R.id.cpoInfoLayout));
        SoldItemsActivity soldItems = AppDriver.nextActivity(SoldItemsActivity.class);
        ListView items = (ListView) soldItems.findViewById(R.id.items);
        assertEquals(1, items.getAdapter().getCount() - items.getHeaderViewsCount());
        AppDriver.nextSync();
        JsonObject demo = AppDriver.serverEntity(other, "Demo", "demo-past");
        assertTrue(demo.get("sale").getAsBoolean());
        assertEquals(100, demo.get("reportedCPO").getAsInt());
        String item;
        try (Cursor cursor = info.getContentResolver().query(DemoSoldItemDbSchema.CONTENT_URI, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            item = cursor.getString(cursor.getColumnIndex("id"));
        }
        assertEquals("product-1", AppDriver.serverEntity(other, "DemoSoldItem", item).get("productId").getAsString());
    }

    /** J26: the customer record of a demo's customer renames the customer; the server has it. */
    @Test
    public void customerRecordRenamesTheCustomer() throws Exception {
        String other = book(demo("demo-cust", "Cory Customer", 24 * 60));
        DemoInfoActivity info = openDemo(openDemoList(logIn()), "Cory Customer");
        AppDriver.press(info.findViewById(R.id.customerNameContainer));
        MasterCutomerRecordActivity record = AppDriver.nextActivity(MasterCutomerRecordActivity.class);
        assertEquals("Cory Customer", text(record, R.id.txtProspectName));

        AppDriver.press(record.findViewById(R.id.btnEdit));
        ((EditText) record.findViewById(R.id.edtFirstName)).setText("Corey");
        AppDriver.press(record.findViewById(R.id.btnDone));
        AppDriver.runServices();
        assertEquals("Corey Customer", text(record, R.id.txtProspectName));
        AppDriver.nextSync();
        assertEquals("Corey Customer", AppDriver.serverEntity(other, "Lead", "lead-cory-customer").get("name").getAsString());
    }

    /**
     * J27 (from the week report's QPR tab and the customer record, J30 and J26): a sale without
     * QPR answers gets them; the customer's rating follows, the week's QPR is rebuilt with the
     * now qualified sale, and the server has both.
     */
    @Test
    public void qprAnswersQualifyADemoAndRebuildTheWeeksQpr() throws Exception {
        JsonObject past = demo("demo-qpr", "Quinn Query", -60);
        past.addProperty("occured", true);
        past.addProperty("sale", true);
        past.addProperty("reportedCPO", 300);
        past.addProperty("leads", 0);
        String other = book(past);
        int week = AppDriver.serverEntity(other, "CurrentWeek", "current-week").get("currentWeek").getAsInt();
        AppDriver.serverCall("POST", "api/1.0/batchProcess.json", other, "{\"batchCreateCommand\":{\"commands\":["
                + "{\"type\":\"Qpr\",\"objects\":[{\"id\":\"qpr-week\",\"profileId\":\"p-rep\",\"week\":" + week
                + ",\"cpo\":0,\"deleted\":false}]}]},\"batchUpdateCommand\":{\"commands\":[{\"entityType\":\"Demo\","
                + "\"entityId\":\"demo-qpr\",\"changeCommands\":[{\"field\":\"week\",\"newValue\":\"" + week + "\"}]}]}}");
        Fragment report = AppDriver.openMenuItem(logIn(), 0, R.id.menu_item_week_report);
        ViewPager pager = (ViewPager) report.getView().findViewById(R.id.reportSections);
        QprReportFragment qpr = null;
        for (int i = 0; qpr == null; i++) {
            Object page = pager.getAdapter().instantiateItem(pager, i);
            qpr = page instanceof QprReportFragment ? (QprReportFragment) page : null;
            pager.setCurrentItem(i);
        }
        AppDriver.runServices();
        ListView demos = (ListView) qpr.getView().findViewById(R.id.pastDemos);
        demos.performItemClick(rowView(demos, 1), 1, 1);
        MasterCutomerRecordActivity record = AppDriver.nextActivity(MasterCutomerRecordActivity.class);
        AppDriver.press(record.findViewById(R.id.action));
        tapDialogItem(0);

        EnterQprInfoActivity answers = AppDriver.nextActivity(EnterQprInfoActivity.class);
        ((RadioGroup) answers.findViewById(R.id.whoWasThere)).check(R.id.wife);
        ((RadioGroup) answers.findViewById(R.id.demoLocation)).check(R.id.customerHouse);
        ((RadioGroup) answers.findViewById(R.id.age)).check(R.id.old);
        ((RadioGroup) answers.findViewById(R.id.income)).check(R.id.rich);
        AppDriver.press(answers.findViewById(R.id.married));
        AppDriver.press(answers.findViewById(R.id.workingFullTime));
        AppDriver.press(answers.findViewById(R.id.navBarButton));
        AppDriver.runServices();
        AppDriver.returnResult(record, answers);
        assertFalse(record.findViewById(R.id.action).isShown());
        AppDriver.nextSync();
        JsonObject demo = AppDriver.serverEntity(other, "Demo", "demo-qpr");
        assertEquals(1, demo.get("whoWasOnDemo").getAsInt());
        assertEquals(0, demo.get("demoLocation").getAsInt());
        assertEquals(3, AppDriver.serverEntity(other, "Lead", "lead-quinn-query").get("qualifiedRanking").getAsInt());
        assertEquals(300, AppDriver.serverEntity(other, "Qpr", "qpr-week").get("cpo").getAsInt());
    }

    /** A demo of the rep for that customer starting minutesFromNow from now, not yet sent. */
    private static JsonObject demo(String id, String customer, long minutesFromNow) {
        JsonObject demo = JsonParser.parseString("{\"profileId\":\"p-rep\",\"demoType\":\"demo\",\"durationMinutes\":60,"
                + "\"occured\":false,\"canceled\":false,\"deleted\":false}").getAsJsonObject();
        demo.addProperty("id", id);
        demo.addProperty("leadId", "lead-" + customer.toLowerCase().replace(' ', '-'));
        demo.addProperty("startTime", String.valueOf(System.currentTimeMillis() + minutesFromNow * MINUTE));
        demo.addProperty("attachedName", customer);
        return demo;
    }

    /** The local day that the demo starts on. */
    private static String day(JsonObject demo) {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(demo.get("startTime").getAsLong()));
    }

    /** The demo, checked in ten minutes after its start. */
    private static JsonObject checkedIn(JsonObject demo) {
        demo.addProperty("checkInAt", String.valueOf(demo.get("startTime").getAsLong() + 10 * MINUTE));
        return demo;
    }

    /**
     * Starts the server, where the rep's other device books the demos and their customers (leads
     * that the rep's source Sam Source referred); answers that device's token.
     */
    private static String book(JsonObject... demos) throws IOException {
        AppDriver.startServer();
        String token = AppDriver.serverLogin("10000001", "rep12345");
        JsonArray leads = new JsonArray();
        JsonArray sent = new JsonArray();
        for (JsonObject demo : demos) {
            String[] name = demo.remove("attachedName").getAsString().split(" ");
            JsonObject lead = JsonParser.parseString("{\"profileId\":\"p-rep\",\"referredById\":\"source-sam\","
                    + "\"relationId\":0,\"deleted\":false}").getAsJsonObject();
            lead.addProperty("id", demo.get("leadId").getAsString());
            lead.addProperty("name", name[0] + " " + name[1]);
            lead.addProperty("firstName", name[0]);
            lead.addProperty("lastName", name[1]);
            leads.add(lead);
            sent.add(demo);
        }
        JsonArray sources = new JsonArray();
        sources.add(JsonParser.parseString("{\"id\":\"source-sam\",\"profileId\":\"p-rep\",\"name\":\"Sam Source\","
                + "\"firstName\":\"Sam\",\"lastName\":\"Source\",\"deleted\":false}"));
        AppDriver.serverCall("POST", "api/1.0/batchProcess.json", token,
                "{\"batchCreateCommand\":{\"commands\":[{\"type\":\"LeadSource\",\"objects\":" + sources
                        + "},{\"type\":\"Lead\",\"objects\":" + leads + "},{\"type\":\"Demo\",\"objects\":" + sent + "}]}}");
        return token;
    }

    private static MainActivity logIn() throws Exception {
        return AppDriver.logIn(AppDriver.launchToLogin(), "10000001", "rep12345");
    }

    private static DemoListFragment openDemoList(MainActivity main) throws Exception {
        return (DemoListFragment) AppDriver.openMenuItem(main, 0, R.id.menu_item_demo_list);
    }

    /** Taps the demo of that customer in the list, which opens its detail. */
    private static DemoInfoActivity openDemo(DemoListFragment fragment, String customer) {
        ListView list = (ListView) fragment.getView().findViewById(R.id.demoList);
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof Demo && customer.equals(((Demo) item).getAttachedName())) {
                list.performItemClick(rowView(list, i), i, i);
            }
        }
        return AppDriver.nextActivity(DemoInfoActivity.class);
    }

    /** The row of a list at that position (headers counted), scrolled into view. */
    private static View rowView(ListView list, int position) {
        list.setSelection(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Types an item number and quantity into the CPO calculator and adds the item. */
    private static void addItem(CpoCalculatorActivity calculator, String number, String quantity) {
        ((EditText) calculator.findViewById(R.id.productNumber)).setText(number);
        ((EditText) calculator.findViewById(R.id.quantity)).setText(quantity);
        AppDriver.press(calculator.findViewById(R.id.addButton));
        AppDriver.idle();
    }

    /** Taps an item of the list in the dialog in front. */
    private static void tapDialogItem(int position) {
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
        AppDriver.idle();
        list.performItemClick(list.getChildAt(position), position, position);
        AppDriver.idle();
    }

    /** The app asked to bring back the screen below (CLEAR_TOP): it gets the intent and resumes. */
    private static void backTo(Activity below) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(below.getClass().getName(), intent.getComponent().getClassName());
        ShadowInstrumentation.getInstrumentation().callActivityOnNewIntent(below, intent);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(below);
        AppDriver.idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The shown view of the screen with that text, e.g. a row that opens another screen. */
    private static View withText(Activity activity, int text) {
        View found = find(activity.getWindow().getDecorView(), activity.getString(text));
        assertNotNull(activity.getString(text), found);
        return found;
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
