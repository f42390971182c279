package com.velmelix.aeva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.velmelix.AevaTestRunner;
import com.velmelix.AppDriver;
import com.velmelix.db.CollatedPdiActivityReportDbSchema;
import com.velmelix.db.ManagerRepWeeklyCPOGoalDbSchema;
import com.velmelix.db.QprDbSchema;
import com.velmelix.db.RepDailyDemoGoalDbSchema;
import com.velmelix.db.RepWeeklyCPOGoalDbSchema;
import com.velmelix.db.WeekDbSchema;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * J29-J31, J41-J43: planning the week, the week report and QPR, performance, and the manager's
 * week, pipeline and base pay screens.
 */
@RunWith(AevaTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeekJobTest {

    /**
     * J29: the rep picks next week, enters a CPO goal, calculates, spreads the demos it takes over
     * the days and saves: back on the dashboard, the goals are stored and reach the server.
     */
    @Test
    public void repPlansNextWeek() throws Exception {
        AppDriver.startServer();
        MainActivity main = AppDriver.logIn(AppDriver.launchToLogin(), "10000001", "rep12345");
        View plan = AppDriver.openMenuItem(main, 0, R.id.menu_item_plan_week).getView();
        ContentValues next = rows(WeekDbSchema.CONTENT_URI,
                "week=(select min(week) from Week where week>(select week from Week where currentWeek=1))").get(0);
        AppDriver.press(plan.findViewById(R.id.weekPic));
        pickWeek(next);
        assertEquals(next.getAsInteger("week") % 100, Integer.parseInt(text(plan, R.id.weekNumber)));

        ((EditText) plan.findViewById(R.id.calculateEdt)).setText("1500");
        AppDriver.press(plan.findViewById(R.id.calculateBtn));
        ViewGroup days = (ViewGroup) ((ViewGroup) plan.findViewById(R.id.planWeekDaysTable)).getChildAt(0);
        int[] demos = {2, 2, 2, 2, 1, 1, 1};
        for (int i = 0; i < demos.length; i++) {
            ((EditText) days.getChildAt(i).findViewById(R.id.viewPlanWeekCellEdt)).setText(String.valueOf(demos[i]));
        }
        assertEquals("11", text(plan, R.id.demosGoalText));
        AppDriver.press(plan.findViewById(R.id.navBarButton));
        AppDriver.runServices();
        assertTrue(main.getLastFragment() instanceof RepDashboardFragment);
        List<ContentValues> goals = rows(RepWeeklyCPOGoalDbSchema.CONTENT_URI, "week=?", next.getAsString("week"));
        assertEquals(1, goals.size());
        assertEquals(1500, (int) goals.get(0).getAsInteger("cpoGoal"));
        assertEquals(7, rows(RepDailyDemoGoalDbSchema.CONTENT_URI, "deleted=0").size());

        AppDriver.nextSync();
        String rep = AppDriver.serverLogin("10000001", "rep12345");
        JsonObject cpoGoal = AppDriver.serverEntity(rep, "RepWeeklyCPOGoal", goals.get(0).getAsString("id"));
        assertEquals(1500, cpoGoal.get("cpoGoal").getAsInt());
        int planned = 0;
        for (JsonObject goal : AppDriver.serverEntities(rep, "RepDailyDemoGoal")) {
            planned += goal.get("demosGoal").getAsInt();
        }
        assertEquals(11, planned);
    }

    /**
     * J30: the rep's week report shows the week's demos (sent by his other device) and activity;
     * "Send QPR to office" finalises the week's QPR with the commission of his sales level.
     */
    @Test
    public void repSendsHisWeeksQprToTheOffice() throws Exception {
        AppDriver.startServer();
        MainActivity main = AppDriver.logIn(AppDriver.launchToLogin(), "10000001", "rep12345");
        String rep = AppDriver.serverLogin("10000001", "rep12345");
        ContentValues week = rows(WeekDbSchema.CONTENT_URI, "currentWeek=1").get(0);
        sendWeeksDemos(rep, week);
        sendWeeksReports(rep, week);
        AppDriver.nextSync();

        View report = AppDriver.openMenuItem(main, 0, R.id.menu_item_week_report).getView();
        assertEquals("Qualified (1)", text(report, R.id.qualifiedDemos));
        assertEquals("$700", text(report.findViewById(R.id.cpo), R.id.value));
        assertEquals("40", text(tapTab(report, R.id.reportSectionTabs, R.id.reportSections, 1), R.id.callsCount));

        AppDriver.press(report.findViewById(R.id.action));
        ListView actions = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
        assertEquals(main.getString(R.string.wr_action), actions.getItemAtPosition(0));
        actions.performItemClick(actions.getChildAt(0), 0, 0);
        AppDriver.runServices();
        assertTrue(report.findViewById(R.id.txtThanks).isShown());
        List<ContentValues> qpr = rows(QprDbSchema.CONTENT_URI, "week=? and finalizedAt not null", week.getAsString("week"));
        assertEquals(70f, qpr.get(0).getAsFloat("commission"), 0.01f);

        AppDriver.nextSync();
        JsonObject sent = AppDriver.serverEntity(AppDriver.serverLogin("20000001", "manager12"), "Qpr",
                qpr.get(0).getAsString("id"));
        assertEquals(700, sent.get("cpo").getAsInt());
        assertTrue(sent.has("finalizedAt"));
    }

    /**
     * J31: the rep's sales performance from his profile shows his week; the manager's office
     * performance from his profile shows the office's, all time summing its years.
     */
    @Test
    public void repAndOfficePerformance() throws Exception {
        AppDriver.startServer();
        MainActivity main = AppDriver.logIn(AppDriver.launchToLogin(), "10000001", "rep12345");
        ContentValues week = rows(WeekDbSchema.CONTENT_URI, "currentWeek=1").get(0);
        sendWeeksReports(AppDriver.serverLogin("10000001", "rep12345"), week);
        String office = "{\"profileId\":\"\",\"officeId\":\"office-1\",\"reportType\":";
        AppDriver.serverCreate(AppDriver.serverLogin("20000001", "manager12"), "CollatedActivityReport",
                office + "\"WEEK\",\"id\":\"car-office-week\",\"week\":" + week.getAsString("week") + ",\"calls\":300}",
                office + "\"YEAR\",\"id\":\"car-office-year\",\"year\":" + week.getAsString("yearNumber") + ",\"calls\":2000}",
                office + "\"YEAR\",\"id\":\"car-office-last-year\",\"year\":" + (week.getAsInteger("yearNumber") - 1) + ",\"calls\":1500}");
        AppDriver.nextSync();

        View profile = AppDriver.openMenuItem(main, 0, R.id.menu_item_profile).getView();
        AppDriver.press(profile.findViewById(R.id.salesPerformanceBtn));
        RepManagerPerformanceActivity performance = AppDriver.nextActivity(RepManagerPerformanceActivity.class);
        View screen = performance.getWindow().getDecorView();
        assertEquals(performance.getString(R.string.sales_performance), text(screen, R.id.actionBarTitle));
        assertEquals("40", text(tapTab(screen, R.id.indicator, R.id.pager, 1), R.id.callsCount));

        main = AppDriver.logIn(AppDriver.logOut(main), "20000001", "manager12");
        profile = AppDriver.openMenuItem(main, 1, R.id.menu_item_profile).getView();
        AppDriver.press(profile.findViewById(R.id.officePerformanceBtn));
        performance = AppDriver.nextActivity(RepManagerPerformanceActivity.class);
        screen = performance.getWindow().getDecorView();
        assertEquals(performance.getString(R.string.office_performance), text(screen, R.id.actionBarTitle));
        assertEquals("300", text(tapTab(screen, R.id.indicator, R.id.pager, 1), R.id.callsCount));
        assertEquals("3,500", text(tapTab(screen, R.id.indicator, R.id.pager, 5), R.id.callsCount));
    }

    /**
     * J41: the manager opens a rep's info from the PDI list, then the rep's lead pipeline, which
     * the server counts from the rep's leads.
     */
    @Test
    public void managerSeesRepsLeadPipeline() throws Exception {
        AppDriver.startServer();
        String rep = AppDriver.serverLogin("10000001", "rep12345");
        CallJobTest.addLead(rep, "lead-five", "Fay Five", 5, "");
        CallJobTest.addLead(rep, "lead-four", "Flo Four", 4, "");
        CallJobTest.addLead(rep, "lead-juiced", "Jo Juice", 5, "\"juiced\":true,");
        MainActivity main = AppDriver.logIn(AppDriver.launchToLogin(), "20000001", "manager12");
        openFromPdiList(main, R.id.profileLayout);
        RepInfoActivity info = AppDriver.nextActivity(RepInfoActivity.class);
        AppDriver.press(info.findViewById(R.id.leadPipeline));
        LeadPipelineActivity pipeline = AppDriver.nextActivity(LeadPipelineActivity.class);
        Map<String, String> counts = rowTexts((ListView) pipeline.findViewById(R.id.list), R.id.txtCategoryName, R.id.txtCount);
        assertEquals("2", counts.get(pipeline.getString(R.string.qualified_leads).toUpperCase()));
        assertEquals("1", counts.get(pipeline.getString(R.string.juiced).toUpperCase()));
    }

    /**
     * J42: the manager opens a rep's week from the PDI list: each day's plan and results and the
     * predicted CPO; he enters a day's PDI figures and the rep's weekly CPO goal, which are stored
     * and reach the server.
     */
    @Test
    public void managerEditsRepsWeek() throws Exception {
        AppDriver.startServer();
        MainActivity main = AppDriver.logIn(AppDriver.launchToLogin(), "20000001", "manager12");
        ContentValues week = rows(WeekDbSchema.CONTENT_URI, "currentWeek=1").get(0);
        sendWeeksReports(AppDriver.serverLogin("10000001", "rep12345"), week);
        AppDriver.nextSync();
        openFromPdiList(main, R.id.reportLayout);
        WeekViewActivity weekView = AppDriver.nextActivity(WeekViewActivity.class);
        View screen = weekView.getWindow().getDecorView();
        ListView days = (ListView) weekView.findViewById(R.id.weekView);
        assertEquals("$1,129", text(screen, R.id.predicted));
        assertEquals("5", text(days.getChildAt(0), R.id.scheduled));

        AppDriver.press(weekView.findViewById(R.id.action));
        AppDriver.idle();
        View day2 = days.getChildAt(3 - days.getFirstVisiblePosition());
        ((EditText) day2.findViewById(R.id.goal)).setText("2");
        ((EditText) day2.findViewById(R.id.scheduled)).setText("3");
        ((EditText) weekView.findViewById(R.id.mainGoalEdt)).setText("2000");
        AppDriver.press(weekView.findViewById(R.id.action));
        AppDriver.runServices();
        assertEquals("$1,558", text(screen, R.id.predicted));
        assertEquals("8", text(days.getChildAt(0), R.id.scheduled));
        assertEquals("$2,000", text(screen, R.id.mainGoal));
        ContentValues pdi = rows(CollatedPdiActivityReportDbSchema.CONTENT_URI, "day=2").get(0);
        ContentValues goal = rows(ManagerRepWeeklyCPOGoalDbSchema.CONTENT_URI, "profileId='p-rep'").get(0);

        String manager = AppDriver.serverLogin("20000001", "manager12");
        JsonObject pdiSent = AppDriver.serverEntity(manager, "CollatedPdiActivityReport", pdi.getAsString("id"));
        assertEquals(3, pdiSent.get("demosScheduled").getAsInt());
        assertEquals(2000, AppDriver.serverEntity(manager, "ManagerRepWeeklyCPOGoal", goal.getAsString("id"))
                .get("cpoGoal").getAsInt());
    }

    /**
     * J43: the manager's base pay list of the week shows the rep's finalised QPR; he opens it and
     * approves it, which reaches the server; a QPR of a week that started over 14 days ago opens
     * read-only.
     */
    @Test
    public void managerApprovesRepsQpr() throws Exception {
        AppDriver.startServer();
        MainActivity main = AppDriver.logIn(AppDriver.launchToLogin(), "20000001", "manager12");
        ContentValues week = rows(WeekDbSchema.CONTENT_URI, "currentWeek=1").get(0);
        ContentValues old = rows(WeekDbSchema.CONTENT_URI, "week=(select max(week) from Week where cast(startDate as integer)<?)",
                String.valueOf(week.getAsLong("startDate") - 20 * 86400000L)).get(0);
        String rep = AppDriver.serverLogin("10000001", "rep12345");
        sendWeeksDemos(rep, week);
        String qpr = "{\"profileId\":\"p-rep\",\"cpo\":700,\"commission\":70,\"careerCPO\":2400,\"guarantedBasePay\":150,"
                + "\"finalizedAt\":\"" + week.getAsString("startDate") + "\",\"pause\":false,\"callOffice\":false,\"deleted\":false,";
        AppDriver.serverCreate(rep, "Qpr",
                qpr + "\"id\":\"qpr-now\",\"week\":" + week.getAsString("week") + ",\"basePayOwed\":80}",
                qpr + "\"id\":\"qpr-old\",\"week\":" + old.getAsString("week") + ",\"basePayOwed\":50}");
        AppDriver.nextSync();

        View basePay = AppDriver.openMenuItem(main, 1, R.id.menu_item_base_pay).getView();
        assertEquals("$80.0", text(basePay, R.id.txtTotalBasePay));
        ListView reps = (ListView) basePay.findViewById(R.id.basePayList);
        assertEquals("RILEY REED", text(reps.getChildAt(0), R.id.key));
        reps.performItemClick(reps.getChildAt(0), 0, 0);
        BasePayIndividualRepActivity individual = AppDriver.nextActivity(BasePayIndividualRepActivity.class);
        AppDriver.runServices();
        assertEquals("Qualified (1)", text(individual.findViewById(R.id.basePayFragment), R.id.qualifiedDemos));
        AppDriver.press(individual.findViewById(R.id.btnApprove));
        AppDriver.runServices();
        assertFalse(individual.findViewById(R.id.btnLayout).isShown());
        assertEquals("p-manager", AppDriver.serverEntity(rep, "Qpr", "qpr-now").get("approvedByProfileId").getAsString());

        AppDriver.press(individual.findViewById(R.id.weekBtn));
        AppDriver.idle();
        pickWeek(old);
        AppDriver.idle();
        individual = AppDriver.nextActivity(BasePayIndividualRepActivity.class);
        AppDriver.runServices();
        assertFalse(individual.findViewById(R.id.btnLayout).isShown());
    }

    /** Opens the PDI list from the manager's menu and taps a part of Riley Reed's row. */
    static void openFromPdiList(MainActivity main, int partId) throws Exception {
        View pdi = AppDriver.openMenuItem(main, 1, R.id.menu_item_pdi).getView();
        ListView reps = (ListView) tapTab(pdi, R.id.indicator, R.id.pager, 0);
        for (int i = 0; i < reps.getCount(); i++) {
            reps.setSelection(i);
            AppDriver.idle();
            View row = reps.getChildAt(i - reps.getFirstVisiblePosition());
            if (text(row, R.id.txtName).equals("Riley Reed")) {
                AppDriver.press(row.findViewById(partId));
                return;
            }
        }
        throw new AssertionError("No Riley Reed in the PDI list");
    }

    /** The rows of a list, as the user sees them scrolling through: name to value. */
    private static Map<String, String> rowTexts(ListView list, int nameId, int valueId) {
        Map<String, String> rows = new HashMap<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.put(text(row, nameId), text(row, valueId));
        }
        return rows;
    }

    /**
     * The server's activity reports of the rep for the week: the week's total, and two days (its
     * first: a sale of $700, and its second), with the same figures as the manager's PDI view.
     */
    private static void sendWeeksReports(String token, ContentValues week) throws Exception {
        AppDriver.serverCreate(token, "CollatedActivityReport", report(week, "WEEK", 0, 4, 5, 2, 1, 700, 8),
                report(week, "DAY", 0, 2, 2, 1, 1, 700, 4), report(week, "DAY", 1, 2, 3, 1, 0, 0, 4));
    }

    /** An activity report of the rep's, with its 40 calls: demo figures, as collated and with PDI. */
    private static String report(ContentValues week, String type, int day, int... goalSchedDoneSalesCpoLeads) {
        String[] names = {"goal", "demosScheduled", "demosCompleted", "sales", "cpoReported", "leads"};
        StringBuilder json = new StringBuilder("{\"id\":\"car-" + type + day + "\",\"profileId\":\"p-rep\","
                + "\"reportType\":\"" + type + "\",\"week\":" + week.getAsString("week")
                + ",\"day\":" + day + ",\"calls\":40,\"reached\":20,\"scheduled\":5");
        for (int i = 0; i < names.length; i++) {
            String pdi = "pdi" + Character.toUpperCase(names[i].charAt(0)) + names[i].substring(1);
            json.append(",\"").append(names[i]).append("\":").append(goalSchedDoneSalesCpoLeads[i])
                    .append(",\"").append(pdi).append("\":").append(goalSchedDoneSalesCpoLeads[i]);
        }
        return json.append("}").toString();
    }

    /**
     * The rep's other device sends a lead and two demos of the week: a qualified sale of $700 and
     * a self-reported NQ demo without a sale.
     */
    private static void sendWeeksDemos(String token, ContentValues week) throws Exception {
        AppDriver.serverCreate(token, "Lead", "{\"id\":\"lead-dd\",\"profileId\":\"p-rep\",\"name\":\"Dana Diaz\","
                + "\"firstName\":\"Dana\",\"lastName\":\"Diaz\",\"qualifyAge\":2,\"employed\":true,\"deleted\":false}");
        long start = week.getAsLong("startDate") + 18 * 3600000L;
        String demo = "{\"profileId\":\"p-rep\",\"leadId\":\"lead-dd\",\"demoType\":\"demo\",\"occured\":true,"
                + "\"week\":" + week.getAsString("week") + ",\"whoWasOnDemo\":1,\"leads\":4,\"deleted\":false,";
        AppDriver.serverCreate(token, "Demo", demo + "\"id\":\"demo-sale\",\"startTime\":\"" + start + "\","
                        + "\"sale\":true,\"reportedCPO\":700,\"demoLocation\":0,\"srnq\":false}",
                demo + "\"id\":\"demo-nq\",\"startTime\":\"" + (start + 86400000L) + "\",\"sale\":false,"
                        + "\"reportedCPO\":0,\"demoLocation\":1,\"srnq\":true}");
    }

    /** Taps a tab of the screen's TabPageIndicator and returns the page its pager then shows. */
    static View tapTab(View screen, int indicatorId, int pagerId, int index) {
        draw(screen);
        View indicator = screen.findViewById(indicatorId);
        AppDriver.press(((ViewGroup) ((ViewGroup) indicator).getChildAt(0)).getChildAt(index));
        // the pager scrolls to the page
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        draw(screen);
        ViewGroup pager = (ViewGroup) screen.findViewById(pagerId);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("No page shown");
    }

    /** Lays out and draws the window of the screen on the display, as the device does each frame. */
    private static void draw(View screen) {
        View root = screen.getRootView();
        DisplayMetrics display = screen.getResources().getDisplayMetrics();
        root.measure(View.MeasureSpec.makeMeasureSpec(display.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(display.heightPixels, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, display.widthPixels, display.heightPixels);
        root.draw(new Canvas(Bitmap.createBitmap(display.widthPixels, display.heightPixels, Bitmap.Config.ARGB_8888)));
    }

    /** Turns the wheels of the week picker shown to the week and presses Set. */
    private static void pickWeek(ContentValues week) {
        Dialog picker = ShadowDialog.getLatestDialog();
        turnTo((WheelView) picker.findViewById(R.id.years), week.getAsString("yearNumber"));
        turnTo((WheelView) picker.findViewById(R.id.weeks), "Week " + week.getAsInteger("week") % 100 + ".");
        AppDriver.press(picker.findViewById(R.id.btnSet));
    }

    /** Turns the wheel until its middle row, the current item, starts with the text. */
    private static void turnTo(WheelView wheel, String text) {
        for (int i = 0; i < 60 && !text(wheel.getChildAt(1), R.id.text).startsWith(text); i++) {
            wheel.setCurrentItem(i);
        }
        assertTrue(text(wheel.getChildAt(1), R.id.text).startsWith(text));
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The rows of a table on the phone that match the selection. */
    static List<ContentValues> rows(Uri uri, String selection, String... args) {
        List<ContentValues> rows = new ArrayList<>();
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, selection, args, null)) {
            while (cursor.moveToNext()) {
                ContentValues row = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(cursor, row);
                rows.add(row);
            }
        }
        return rows;
    }
}
