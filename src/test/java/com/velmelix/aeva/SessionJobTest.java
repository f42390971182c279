package com.velmelix.aeva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Parcel;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.velmelix.AevaTestRunner;
import com.velmelix.AppDriver;
import com.velmelix.db.ProfileDbSchema;
import com.velmelix.net.sync.SyncJobTest;
import com.velmelix.net.sync.SyncService;
import com.velmelix.utils.PreferencesManager;
import com.velmelix.view.CustomEditText;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;

import server.BackendServer;

/**
 * The session around the screens: the first-sync and data-update holding screens (J5), the
 * forced logout (J8) and the app-version nag (J9), from the launcher against the backend
 * replacement.
 */
@RunWith(AevaTestRunner.class)
@Config(shadows = SessionJobTest.ParcellingContextImpl.class)
public class SessionJobTest {

    /**
     * Hands a started service a parcelled copy of its intent, made at the call as the system
     * does: SyncHelper.apply empties the batch list that it has just put in the intent.
     */
    @Implements(className = "android.app.ContextImpl")
    public static class ParcellingContextImpl extends ShadowContextImpl {
        @Implementation
        @Override
        protected ComponentName startService(Intent service) {
            Parcel parcel = Parcel.obtain();
            service.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            Intent copy = Intent.CREATOR.createFromParcel(parcel);
            parcel.recycle();
            return super.startService(copy);
        }
    }

    /** Launches the app on a first run and types the staff login; Login is pressed, nothing run yet. */
    static void submitLogin(String repNumber, String password) throws Exception {
        Robolectric.buildActivity(LaunchActivity.class).setup();
        AppDriver.runServices();
        LoginActivity login = AppDriver.nextActivity(LoginActivity.class);
        ((CustomEditText) login.findViewById(R.id.repNumberEditText)).setText(repNumber);
        ((CustomEditText) login.findViewById(R.id.vectorConnectPassword)).setText(password);
        login.findViewById(R.id.vectorLoginBtn).performClick();
    }

    /** Waits out the data-update screen of a first run and presses Continue. */
    static MainActivity continueFromUpdate() throws Exception {
        VersionUpdateActivity update = AppDriver.nextActivity(VersionUpdateActivity.class);
        AppDriver.runServices();
        assertTrue(update.findViewById(R.id.navBarButton).isEnabled());
        update.findViewById(R.id.navBarButton).performClick();
        MainActivity main = AppDriver.nextActivity(MainActivity.class);
        AppDriver.runServices();
        return main;
    }

    /** From the launcher, a staff login with its first sync, to the home screen. */
    public static MainActivity logIn(String repNumber, String password) throws Exception {
        submitLogin(repNumber, password);
        AppDriver.runServices();
        assertTrue(AppDriver.nextActivity(MainActivity.class).isFinishing());
        return continueFromUpdate();
    }

    /** The sync that SyncService scheduled for ten minutes later starts now. */
    public static void nextSync() throws Exception {
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        AppDriver.runServices();
    }

    public static int rows(Uri uri) {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    static String dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Runs the services that the app started but holds back the syncs, which have yet to begin. */
    @SuppressWarnings("unchecked")
    private static List<Intent> runServicesButSync() throws Exception {
        List<Intent> held = new ArrayList<>();
        Intent intent;
        AppDriver.idle();
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<?> service = Class.forName(intent.getComponent().getClassName());
            if (service == SyncService.class) {
                held.add(intent);
            } else {
                Robolectric.buildIntentService((Class<? extends IntentService>) service, intent).create().handleIntent().destroy();
            }
            AppDriver.idle();
        }
        return held;
    }

    /**
     * J5: the phone goes offline before the first sync begins: the home screen hands over to the
     * holding screen, which offers Retry; back online, Retry syncs, and Continue opens the home.
     */
    @Test
    public void firstSyncHoldingScreenRetriesThenContinues() throws Exception {
        AppDriver.startServer();
        submitLogin("10000001", "rep12345");
        List<Intent> firstSync = runServicesButSync();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        for (Intent intent : firstSync) {
            RuntimeEnvironment.getApplication().startService(intent);
        }
        AppDriver.runServices();

        assertTrue(AppDriver.nextActivity(MainActivity.class).isFinishing());
        SyncFinalActivity holding = AppDriver.nextActivity(SyncFinalActivity.class);
        ViewAnimator retrySwitcher = (ViewAnimator) holding.findViewById(R.id.syncProgressSwitcher);
        assertEquals(1, retrySwitcher.getDisplayedChild());
        assertFalse(holding.findViewById(R.id.navBarButton).isEnabled());
        assertEquals(0, rows(ProfileDbSchema.CONTENT_URI));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        holding.findViewById(R.id.restartSyncTxt).performClick();
        assertEquals(0, retrySwitcher.getDisplayedChild());
        AppDriver.runServices();
        assertEquals(holding.getString(R.string.great),
                ((TextView) holding.findViewById(R.id.syncTitleTxt)).getText().toString());
        assertTrue(rows(ProfileDbSchema.CONTENT_URI) > 0);

        holding.findViewById(R.id.navBarButton).performClick();
        MainActivity main = AppDriver.nextActivity(MainActivity.class);
        assertFalse(main.isFinishing());
        assertTrue(main.findViewById(R.id.content_frame).isShown());
    }

    /**
     * J8: after a server restart the phone's token is unknown (403): the next sync clears the
     * token and the tables, closes the screens and asks for Login. Closed before Login came up,
     * the app opens its last screen on the next launch, whose holding screen sees no token and
     * opens Login.
     */
    @Test
    public void refusedTokenLogsOutOnTheNextSync() throws Exception {
        AppDriver.startServer();
        MainActivity main = logIn("10000001", "rep12345");
        assertTrue(rows(ProfileDbSchema.CONTENT_URI) > 0);

        AppDriver.startServer();
        nextSync();
        assertNull(PreferencesManager.getInstance().getString("token", null));
        assertEquals(0, rows(ProfileDbSchema.CONTENT_URI));
        assertTrue(main.isFinishing());
        Intent asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), asked.getComponent().getClassName());

        Robolectric.buildActivity(LaunchActivity.class).setup();
        AppDriver.runServices();
        assertTrue(AppDriver.nextActivity(MainActivity.class).isFinishing());
        assertTrue(AppDriver.nextActivity(SyncFinalActivity.class).isFinishing());
        AppDriver.nextActivity(LoginActivity.class);
    }

    /**
     * J8: the manager turns the rep's account off while the rep waits on the update screen; the
     * home screen's next request answers 488, and Login shows the server's reason.
     */
    @Test
    public void inactiveUserIsLoggedOutWithTheServersReason() throws Exception {
        AppDriver.startServer();
        submitLogin("10000001", "rep12345");
        AppDriver.runServices();
        assertTrue(AppDriver.nextActivity(MainActivity.class).isFinishing());
        VersionUpdateActivity update = AppDriver.nextActivity(VersionUpdateActivity.class);
        AppDriver.runServices();

        String manager = SyncJobTest.serverLogin("20000001", "manager12");
        SyncJobTest.serverCall("PUT", "api/1.0/batchProcess.json", manager, "{\"batchUpdateCommand\":{\"commands\":"
                + "[{\"entityType\":\"Profile\",\"entityId\":\"p-rep\",\"changeCommands\":"
                + "[{\"field\":\"active\",\"oldValue\":\"true\",\"newValue\":\"false\"}]}]}}");

        update.findViewById(R.id.navBarButton).performClick();
        MainActivity main = AppDriver.nextActivity(MainActivity.class);
        AppDriver.runServices();
        assertTrue(main.isFinishing());
        assertNull(PreferencesManager.getInstance().getString("token", null));
        assertEquals(0, rows(ProfileDbSchema.CONTENT_URI));
        AppDriver.nextActivity(LoginActivity.class);
        assertEquals("Your account is not active. Please contact your manager.", dialogText(R.id.message));
    }

    /**
     * J9: with a newer app on the server, one version behind nags once a day (not again at the
     * next sync); more than one behind nags at every check.
     */
    @Test
    public void newerAppOnTheServerNags() throws Exception {
        BackendServer server = AppDriver.startServer();
        server.setMobileVersion("1.1", "1.2", "1.0", "0.9");
        MainActivity main = logIn("10000001", "rep12345");
        assertEquals(main.getString(R.string.app_version_old_title), dialogText(R.id.title));
        assertEquals(main.getString(R.string.app_version_one_behind), dialogText(R.id.message));
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();

        nextSync();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        server.setMobileVersion("1.2", "1.3", "1.1", "1.0");
        nextSync();
        assertEquals(main.getString(R.string.app_version_more_than_one_behind), dialogText(R.id.message));
    }
}
