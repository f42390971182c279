package com.velmelix.aeva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.velmelix.AevaTestRunner;
import com.velmelix.AppDriver;
import com.velmelix.db.ProfileDbSchema;
import com.velmelix.net.sync.SyncService;
import com.velmelix.utils.PreferencesManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.BackendServer;

/**
 * The session around the screens: the first-sync and data-update holding screens (J5), the
 * forced logout (J8) and the app-version nag (J9), from the launcher against the backend
 * replacement.
 */
@RunWith(AevaTestRunner.class)
public class SessionJobTest {

    /**
     * J5: the phone goes offline before the first sync begins: the home screen hands over to the
     * holding screen, which offers Retry; back online, Retry syncs, and Continue opens the home.
     */
    @Test
    public void firstSyncHoldingScreenRetriesThenContinues() throws Exception {
        AppDriver.startServer();
        AppDriver.submitLogin(AppDriver.launchToLogin(), "10000001", "rep12345");
        List<Intent> firstSync = AppDriver.runServicesBut(SyncService.class);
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
        assertEquals(0, AppDriver.rows(ProfileDbSchema.CONTENT_URI));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        holding.findViewById(R.id.restartSyncTxt).performClick();
        assertEquals(0, retrySwitcher.getDisplayedChild());
        AppDriver.runServices();
        assertEquals(holding.getString(R.string.great),
                ((TextView) holding.findViewById(R.id.syncTitleTxt)).getText().toString());
        assertTrue(AppDriver.rows(ProfileDbSchema.CONTENT_URI) > 0);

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
        MainActivity main = AppDriver.logIn(AppDriver.launchToLogin(), "10000001", "rep12345");
        assertTrue(AppDriver.rows(ProfileDbSchema.CONTENT_URI) > 0);

        AppDriver.startServer();
        AppDriver.nextSync();
        assertNull(PreferencesManager.getInstance().getString("token", null));
        assertEquals(0, AppDriver.rows(ProfileDbSchema.CONTENT_URI));
        assertTrue(main.isFinishing());
        Intent asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), asked.getComponent().getClassName());

        AppDriver.launch();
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
        AppDriver.submitLogin(AppDriver.launchToLogin(), "10000001", "rep12345");
        AppDriver.runServices();
        assertTrue(AppDriver.nextActivity(MainActivity.class).isFinishing());
        VersionUpdateActivity update = AppDriver.nextActivity(VersionUpdateActivity.class);
        AppDriver.runServices();

        String manager = AppDriver.serverLogin("20000001", "manager12");
        AppDriver.serverCall("PUT", "api/1.0/batchProcess.json", manager, "{\"batchUpdateCommand\":{\"commands\":"
                + "[{\"entityType\":\"Profile\",\"entityId\":\"p-rep\",\"changeCommands\":"
                + "[{\"field\":\"active\",\"oldValue\":\"true\",\"newValue\":\"false\"}]}]}}");

        update.findViewById(R.id.navBarButton).performClick();
        MainActivity main = AppDriver.nextActivity(MainActivity.class);
        AppDriver.runServices();
        assertTrue(main.isFinishing());
        assertNull(PreferencesManager.getInstance().getString("token", null));
        assertEquals(0, AppDriver.rows(ProfileDbSchema.CONTENT_URI));
        AppDriver.nextActivity(LoginActivity.class);
        assertEquals("Your account is not active. Please contact your manager.",
                AppDriver.dialogText(R.id.message));
    }

    /**
     * J6/J8: the account is turned off between syncs; the next sync's token check answers 488,
     * and the sync logs the rep out with the server's reason.
     */
    @Test
    public void inactiveUserIsLoggedOutAtTheNextSync() throws Exception {
        AppDriver.startServer();
        MainActivity main = AppDriver.logIn(AppDriver.launchToLogin(), "10000001", "rep12345");
        String manager = AppDriver.serverLogin("20000001", "manager12");
        AppDriver.serverCall("PUT", "api/1.0/batchProcess.json", manager, "{\"batchUpdateCommand\":{\"commands\":"
                + "[{\"entityType\":\"Profile\",\"entityId\":\"p-rep\",\"changeCommands\":"
                + "[{\"field\":\"active\",\"oldValue\":\"true\",\"newValue\":\"false\"}]}]}}");

        AppDriver.nextSync();
        assertTrue(main.isFinishing());
        assertNull(PreferencesManager.getInstance().getString("token", null));
        AppDriver.nextActivity(LoginActivity.class);
        assertEquals("Your account is not active. Please contact your manager.",
                AppDriver.dialogText(R.id.message));
    }

    /**
     * J9: with a newer app on the server, one version behind nags once a day (not again at the
     * next sync); more than one behind nags at every check.
     */
    @Test
    public void newerAppOnTheServerNags() throws Exception {
        BackendServer server = AppDriver.startServer();
        server.setMobileVersion("1.1", "1.2", "1.0", "0.9");
        MainActivity main = AppDriver.logIn(AppDriver.launchToLogin(), "10000001", "rep12345");
        assertEquals(main.getString(R.string.app_version_old_title), AppDriver.dialogText(R.id.title));
        assertEquals(main.getString(R.string.app_version_one_behind), AppDriver.dialogText(R.id.message));
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();

        AppDriver.nextSync();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        server.setMobileVersion("1.2", "1.3", "1.1", "1.0");
        AppDriver.nextSync();
        assertEquals(main.getString(R.string.app_version_more_than_one_behind),
                AppDriver.dialogText(R.id.message));
    }
}
