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
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.velmelix.aeva.Config;
import com.velmelix.aeva.LaunchActivity;
import com.velmelix.aeva.LoginActivity;
import com.velmelix.aeva.MainActivity;
import com.velmelix.aeva.R;
import com.velmelix.view.CustomEditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import server.BackendServer;

/**
 * Drives the app as its host would: starts the backend replacement, runs the services that the
 * app starts, opens the activities that it asks for, and takes screenshots; and the steps that
 * the job tests share: launch, staff login, the holding screens, dialogs, the server as another
 * client.
 */
public final class AppDriver {

    /** The screen in front, ended as the host would once it has finished. */
    private static ActivityController<? extends Activity> front;

    private AppDriver() {
    }

    public static BackendServer startServer() throws IOException {
        return BackendServer.start(BackendServer.DEFAULT_PORT, BackendServer.DEFAULT_SEED);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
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
