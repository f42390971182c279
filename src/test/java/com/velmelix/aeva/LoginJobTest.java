package com.velmelix.aeva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.velmelix.AevaTestRunner;
import com.velmelix.AppDriver;
import com.velmelix.slidingmenu.AssistantMenuFragment;
import com.velmelix.slidingmenu.ManagerMenuFragment;
import com.velmelix.slidingmenu.SlidingMenuFragment;
import com.velmelix.view.CustomEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * J1 and J2: staff login from the launcher to each role's home and menu, rejected logins, and a
 * new launch after a login reopening the last screen.
 */
@RunWith(AevaTestRunner.class)
public class LoginJobTest {

    /** Starts the server and launches the app on a first run, which opens Login. */
    static LoginActivity launchToLogin() throws Exception {
        AppDriver.startServer();
        Robolectric.buildActivity(LaunchActivity.class).setup();
        AppDriver.runServices();
        return openLogin();
    }

    static LoginActivity openLogin() {
        return AppDriver.nextActivity(LoginActivity.class);
    }

    /** Types the rep number and password on the staff page and presses Login. */
    static void submit(LoginActivity login, String repNumber, String password) throws Exception {
        ((CustomEditText) login.findViewById(R.id.repNumberEditText)).setText(repNumber);
        ((CustomEditText) login.findViewById(R.id.vectorConnectPassword)).setText(password);
        login.findViewById(R.id.vectorLoginBtn).performClick();
        AppDriver.runServices();
    }

    /** Logs in from Login and follows the app to MainActivity, through the first-sync screen. */
    static MainActivity logIn(LoginActivity login, String repNumber, String password) throws Exception {
        submit(login, repNumber, password);
        return openMain();
    }

    /**
     * Opens MainActivity; while it hands over to a holding screen (first sync, data update), lets
     * the services finish there and presses Continue.
     */
    @SuppressWarnings("unchecked")
    static MainActivity openMain() throws Exception {
        MainActivity main = AppDriver.nextActivity(MainActivity.class);
        while (main.isFinishing()) {
            AppDriver.runServices();
            String holding = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()
                    .getComponent().getClassName();
            Activity screen = AppDriver.nextActivity((Class<Activity>) Class.forName(holding));
            AppDriver.runServices();
            View next = screen.findViewById(R.id.navBarButton);
            assertTrue(holding, next.isEnabled());
            next.performClick();
            main = AppDriver.nextActivity(MainActivity.class);
        }
        AppDriver.runServices();
        return main;
    }

    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(R.id.message)).getText().toString();
    }

    /** Each staff role reaches MainActivity with its own home and menu; Logout between them. */
    @Test
    public void eachStaffRoleReachesItsHomeAndMenu() throws Exception {
        Object[][] roles = {
                {"10000001", "rep12345", RepDashboardFragment.class, SlidingMenuFragment.class},
                {"20000001", "manager12", ManagerDashboardFragment.class, ManagerMenuFragment.class},
                {"30000001", "assist123", RepDashboardFragment.class, AssistantMenuFragment.class},
                {"90000001", "admin1234", MasqueradeAdminFragment.class, SlidingMenuFragment.class},
        };
        LoginActivity login = launchToLogin();
        for (Object[] role : roles) {
            MainActivity main = logIn(login, (String) role[0], (String) role[1]);
            assertEquals(role[2], main.getLastFragment().getClass());
            assertTrue(main.getLastFragment().isVisible());
            Fragment menu = main.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
            assertEquals(role[3], menu.getClass());

            login = MenuJobTest.logOut(main);
        }
    }

    /** An empty field shows its validation error; a wrong password shows the server's message. */
    @Test
    public void rejectedLoginsStayOnLogin() throws Exception {
        LoginActivity login = launchToLogin();

        submit(login, "10000001", "");
        assertEquals(login.getString(R.string.error_please_enter_your_password), dialogMessage());

        submit(login, "10000001", "wrong123");
        assertEquals("The rep number or password is incorrect.", dialogMessage());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(login.isFinishing());
        assertTrue(login.findViewById(R.id.vectorLoginBtn).isEnabled());
    }

    /** After a login, launching the app again reopens the last screen without a new login. */
    @Test
    public void relaunchAfterLoginReopensTheLastScreen() throws Exception {
        logIn(launchToLogin(), "10000001", "rep12345");

        Robolectric.buildActivity(LaunchActivity.class).setup();
        AppDriver.runServices();
        MainActivity main = openMain();
        assertEquals(RepDashboardFragment.class, main.getLastFragment().getClass());
    }
}
