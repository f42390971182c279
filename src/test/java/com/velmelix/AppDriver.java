package com.velmelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velmelix.aeva.Config;
import com.velmelix.aeva.LaunchActivity;
import com.velmelix.aeva.LiveSearchRecordActivity;
import com.velmelix.aeva.LoginActivity;
import com.velmelix.aeva.MainActivity;
import com.velmelix.aeva.R;
import com.velmelix.model.SlidingMenuItem;
import com.velmelix.slidingmenu.SlidingMenuFragment;
import com.velmelix.view.CustomEditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

import server.BackendServer;

/**
 * Drives the app as its host would: starts the backend replacement, runs the services that the
 * app starts, opens the activities that it asks for, and takes screenshots; and the steps that
 * the job tests share: launch, staff and trainee login, the holding screens, the sliding menu,
 * dialogs, the server as another client.
 */
public final class AppDriver {

    /** The screen in front, ended as the host would once it has finished. */
    private static ActivityController<? extends Activity> front;

    private AppDriver() {
    }

    public static BackendServer startServer() throws IOException {
        return BackendServer.start(BackendServer.DEFAULT_PORT, BackendServer.DEFAULT_SEED);
    }

    /** The app's AsyncTasks that have started and not yet handed their result to the main looper. */
    private static final AtomicInteger asyncTasks = new AtomicInteger();

    /**
     * Runs the app's AsyncTasks one after another in the background, as AsyncTask.execute does on
     * a device, and counts them for idle() (AevaTestRunner installs it for each test).
     */
    public static final Executor ASYNC_TASKS = task -> {
        asyncTasks.incrementAndGet();
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                task.run();
            } finally {
                asyncTasks.decrementAndGet();
            }
        });
    };

    /**
     * Runs the main looper until nothing is left there, nor in the background: the AsyncTasks and
     * the loads of the support library's loaders, whose results come back to it. Quiet means
     * quiet twice in a row, a millisecond apart, as a loader's pool shows a task that a thread has
     * just taken from its queue only once that thread has begun it.
     */
    public static void idle() {
        ThreadPoolExecutor loaders = (ThreadPoolExecutor) staticField("android.support.v4.content.ModernAsyncTask",
                "THREAD_POOL_EXECUTOR");
        // Idle threads wait on the queue, where a new load shows until one of them takes it.
        loaders.prestartAllCoreThreads();
        long deadline = System.currentTimeMillis() + 30000;
        for (int quiet = 0; quiet < 2; ) {
            assertTrue("The background work goes on for 30 s", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            boolean busy = asyncTasks.get() > 0 || loaders.getActiveCount() > 0 || !loaders.getQueue().isEmpty();
            quiet = busy || !shadowOf(Looper.getMainLooper()).isIdle() ? 0 : quiet + 1;
        }
    }

    private static Object staticField(String className, String name) {
        try {
            Field field = Class.forName(className).getField(name);
            field.setAccessible(true);
            return field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs each started service to its end, and what those start in turn, until none is left. */
    public static void runServices() throws ClassNotFoundException {
        runServicesBut(null);
    }

    /** Runs the services as runServices does, but holds back those of one class: their intents. */
    @SuppressWarnings("unchecked")
    public static List<Intent> runServicesBut(Class<? extends IntentService> held) throws ClassNotFoundException {
        List<Intent> heldBack = new ArrayList<>();
        idle();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends IntentService> service =
                    (Class<? extends IntentService>) Class.forName(intent.getComponent().getClassName());
            if (service == held) {
                heldBack.add(intent);
            } else {
                Robolectric.buildIntentService(service, intent).create().handleIntent().destroy();
            }
            idle();
        }
        return heldBack;
    }

    /**
     * Opens the activity that the app asked for last, which must be of the expected class; the
     * screen in front, if it has finished, is paused, stopped and destroyed first, as the host would.
     */
    public static <T extends Activity> T nextActivity(Class<T> expected) {
        if (front != null && front.get().isFinishing() && !front.get().isDestroyed()) {
            front.pause().stop().destroy();
        }
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(expected, intent).create();
        // One that finishes in onCreate is destroyed at once, never started, as on a device.
        if (controller.get().isFinishing()) {
            controller.destroy();
        } else {
            controller.start().postCreate(null).resume().visible();
        }
        front = controller;
        idle();
        return controller.get();
    }

    /** A tap: the view must be shown and enabled, as for the user. */
    public static void press(View view) {
        shadowOf(view).checkedPerformClick();
    }

    public static void type(Activity activity, int id, String text) {
        ((CustomEditText) activity.findViewById(id)).setText(text);
    }

    /** Launches the app on a first run, which opens Login. */
    public static LoginActivity launchToLogin() throws ClassNotFoundException {
        launch();
        return nextActivity(LoginActivity.class);
    }

    /** Launches the app from the launcher, as the user does, and runs the services it starts. */
    public static void launch() throws ClassNotFoundException {
        Robolectric.buildActivity(LaunchActivity.class).setup();
        runServices();
    }

    /** Types the rep number and password on Login's staff page and presses Login; nothing run yet. */
    public static void submitLogin(LoginActivity login, String repNumber, String password) {
        type(login, R.id.repNumberEditText, repNumber);
        type(login, R.id.vectorConnectPassword, password);
        press(login.findViewById(R.id.vectorLoginBtn));
    }

    /** A staff login from Login, followed through the holding screens to MainActivity. */
    public static MainActivity logIn(LoginActivity login, String repNumber, String password)
            throws ClassNotFoundException {
        submitLogin(login, repNumber, password);
        runServices();
        return openMain();
    }

    /** Types into the trainee page (page 0 of the login pager), presses its Login and runs the services. */
    public static void traineeLogin(LoginActivity login, String recruitId, String secret)
            throws ClassNotFoundException {
        ((ViewPager) login.findViewById(R.id.pager)).setCurrentItem(0);
        type(login, R.id.recruitIdEditText, recruitId);
        type(login, R.id.firstThreeLettersEditText, secret);
        press(login.findViewById(R.id.trainee_login_btn));
        runServices();
    }

    /**
     * Opens MainActivity; while it hands over to a holding screen (first sync, data update), lets
     * the services finish there and presses Continue.
     */
    @SuppressWarnings("unchecked")
    public static MainActivity openMain() throws ClassNotFoundException {
        MainActivity main = nextActivity(MainActivity.class);
        while (main.isFinishing()) {
            runServices();
            String holding = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()
                    .getComponent().getClassName();
            Activity screen = nextActivity((Class<Activity>) Class.forName(holding));
            runServices();
            press(screen.findViewById(R.id.navBarButton));
            main = nextActivity(MainActivity.class);
        }
        runServices();
        return main;
    }

    /**
     * Presses the Menu button of the screen shown, which opens (or closes) the sliding menu. Like a
     * touch, the press goes to the button or, if it takes no clicks, to the view around it that does.
     */
    public static void pressMenuButton(MainActivity main) {
        View screen = main.getLastFragment().getView();
        View button = null;
        for (int id : new int[] {R.id.btnSlidingMenu, R.id.slidingMenuBtn, R.id.sliding_menu_btn}) {
            button = button != null ? button : screen.findViewById(id);
        }
        assertTrue(main.getLastFragment() + " Menu", button != null && button.isShown());
        while (!button.isClickable()) {
            button = (View) button.getParent();
        }
        button.performClick();
        idle();
    }

    /** Turns the menu to a page (managers and assistants have several), as a swipe would, and returns it. */
    public static SlidingMenuFragment menuPage(MainActivity main, int page) {
        Fragment menu = main.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
        ViewPager pager = (ViewPager) menu.getView().findViewById(R.id.pager);
        if (pager != null) {
            pager.setCurrentItem(page);
            idle();
            menu = (Fragment) pager.getAdapter().instantiateItem(pager, page);
        }
        return (SlidingMenuFragment) menu;
    }

    /** Scrolls to a row of a menu page and taps it, as the user would once the menu is open. */
    public static void tapMenuItem(SlidingMenuFragment page, int position) {
        ListView list = (ListView) page.getView().findViewById(R.id.menuList);
        list.setSelection(position);
        idle();
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        idle();
    }

    /** Opens the sliding menu, turns to the page and taps the item of that id. */
    public static void tapMenuItem(MainActivity main, int page, int itemId) {
        pressMenuButton(main);
        SlidingMenuFragment menu = menuPage(main, page);
        ListView list = (ListView) menu.getView().findViewById(R.id.menuList);
        for (int i = 0; i < list.getCount(); i++) {
            if (((SlidingMenuItem) list.getItemAtPosition(i)).getItemId() == itemId) {
                tapMenuItem(menu, i);
                return;
            }
        }
        throw new AssertionError("No menu item " + itemId);
    }

    /** Opens the screen of a sliding menu item in MainActivity: the item's fragment. */
    public static Fragment openMenuItem(MainActivity main, int page, int itemId) throws ClassNotFoundException {
        tapMenuItem(main, page, itemId);
        showMenuScreen(main);
        return main.getLastFragment();
    }

    /**
     * The menu asked for MainActivity with the item's screen; MainActivity is on top and the intent
     * is SINGLE_TOP: the host hands it over, and the services that the screen starts run.
     */
    public static void showMenuScreen(MainActivity main) throws ClassNotFoundException {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        ShadowInstrumentation.getInstrumentation().callActivityOnNewIntent(main, intent);
        runServices();
    }

    /** Opens the menu and taps Logout, which leads back to Login. */
    public static LoginActivity logOut(MainActivity main) {
        tapMenuItem(main, 0, R.id.menu_item_logout);
        return nextActivity(LoginActivity.class);
    }

    /** Hands the result of a screen that has finished to the screen that asked for it, as the host does. */
    public static void returnResult(Activity caller, Activity callee) {
        assertTrue(callee.isFinishing());
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(),
                shadowOf(callee).getResultIntent());
        idle();
    }

    /** In the search screen just opened, searches the name or .Tag and hands the first row found to the caller. */
    public static void pickFirstFound(Activity caller, String search) {
        LiveSearchRecordActivity searchScreen = nextActivity(LiveSearchRecordActivity.class);
        ((TextView) searchScreen.findViewById(R.id.edtSearch)).setText(search);
        idle();
        ListView found = (ListView) searchScreen.findViewById(R.id.searchList);
        found.performItemClick(found.getChildAt(0), 0, 0);
        returnResult(caller, searchScreen);
    }

    /** The text of a view of the latest dialog, which must be showing. */
    public static String dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The sync that SyncService scheduled for ten minutes later starts now. */
    public static void nextSync() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        runServices();
    }

    public static int rows(Uri uri) {
        Context context = RuntimeEnvironment.getApplication();
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    /** Logs in to the server as another device of that user, and returns its token. */
    public static String serverLogin(String repNumber, String password) throws IOException {
        return serverCall("POST", "public/1.0/login.json", null,
                "{\"repNumber\":\"" + repNumber + "\",\"password\":\"" + password + "\"}")
                .getAsJsonObject().get("token").getAsString();
    }

    /** The JSON answer of the web service at path to a request as another client sends it. */
    public static JsonElement serverCall(String method, String path, String token, String body)
            throws IOException {
        byte[] answer = serverBytes(method, Config.WEB_SERVICE_URL + path, token, body);
        return JsonParser.parseString(new String(answer, StandardCharsets.UTF_8));
    }

    /** The entity of that type and id that a full sync of the token's user brings, or null. */
    public static JsonObject serverEntity(String token, String type, String id) throws IOException {
        for (JsonObject entity : serverEntities(token, type)) {
            if (id.equals(entity.get("id").getAsString())) {
                return entity;
            }
        }
        return null;
    }

    /** Stores the objects of that type on the server, in a batch, as another device of the token's user does. */
    public static void serverCreate(String token, String type, String... objects) throws IOException {
        serverCall("PUT", "api/1.0/batchProcess.json", token, "{\"batchCreateCommand\":{\"commands\":[{\"type\":\""
                + type + "\",\"objects\":[" + String.join(",", objects) + "]}]}}");
    }

    /** The entities of that type that a full sync of the token's user brings. */
    public static List<JsonObject> serverEntities(String token, String type) throws IOException {
        List<JsonObject> entities = new ArrayList<>();
        String path = "api/1.0/startSyncFixedEntitySizeFromDate/.json";
        for (int number = 0; ; path = "api/1.0/getSyncPage/" + ++number + ".json") {
            JsonObject page = serverCall("GET", path, token, null).getAsJsonObject();
            for (JsonElement objects : page.getAsJsonArray("objects")) {
                if (type.equals(objects.getAsJsonObject().get("type").getAsString())) {
                    for (JsonElement entity : objects.getAsJsonObject().getAsJsonArray("entities")) {
                        entities.add(entity.getAsJsonObject());
                    }
                }
            }
            if (number + 1 >= page.get("pageCount").getAsInt()) {
                return entities;
            }
        }
    }

    /** The server's answer (status 200 expected) to a request as another client sends it. */
    public static byte[] serverBytes(String method, String url, String token, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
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
            return in.readAllBytes();
        }
    }

    /** Draws the activity's window into target/screens/name.png. */
    public static File screenshot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
