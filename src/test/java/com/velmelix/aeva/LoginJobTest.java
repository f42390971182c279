package com.velmelix.aeva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.velmelix.AevaTestRunner;
import com.velmelix.AppDriver;
import com.velmelix.slidingmenu.AssistantMenuFragment;
import com.velmelix.slidingmenu.ManagerMenuFragment;
import com.velmelix.slidingmenu.SlidingMenuFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * J1 and J2: staff login from the launcher to each role's home and menu, rejected logins, and a
 * new launch after a login reopening the last screen.
 */
@RunWith(AevaTestRunner.class)
public class LoginJobTest {

    /** Each staff role reaches MainActivity with its own home and menu; Logout between them. */
    @Test
    public void eachStaffRoleReachesItsHomeAndMenu() throws Exception {
        Object[][] roles = {
                {"10000001", "rep12345", RepDashboardFragment.class, SlidingMenuFragment.class},
                {"20000001", "manager12", ManagerDashboardFragment.class, ManagerMenuFragment.class},
                {"30000001", "assist123", RepDashboardFragment.class, AssistantMenuFragment.class},
                {"90000001", "admin1234", MasqueradeAdminFragment.class, SlidingMenuFragment.class},
        };
        AppDriver.startServer();
        LoginActivity login = AppDriver.launchToLogin();
        for (Object[] role : roles) {
            MainActivity main = AppDriver.logIn(login, (String) role[0], (String) role[1]);
            assertEquals(role[2], main.getLastFragment().getClass());
            assertTrue(main.getLastFragment().isVisible());
            Fragment menu = main.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
            assertEquals(role[3], menu.getClass());

            login = AppDriver.logOut(main);
        }
    }

    /** An empty field shows its validation error; a wrong password shows the server's message. */
    @Test
    public void rejectedLoginsStayOnLogin() throws Exception {
        AppDriver.startServer();
        LoginActivity login = AppDriver.launchToLogin();

        AppDriver.submitLogin(login, "10000001", "");
        AppDriver.runServices();
        assertEquals(login.getString(R.string.error_please_enter_your_password),
                AppDriver.dialogText(R.id.message));

        AppDriver.submitLogin(login, "10000001", "wrong123");
        AppDriver.runServices();
        assertEquals("The rep number or password is incorrect.", AppDriver.dialogText(R.id.message));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(login.isFinishing());
        assertTrue(login.findViewById(R.id.vectorLoginBtn).isEnabled());
    }

    /** After a login, launching the app again reopens the last screen without a new login. */
    @Test
    public void relaunchAfterLoginReopensTheLastScreen() throws Exception {
        AppDriver.startServer();
        AppDriver.logIn(AppDriver.launchToLogin(), "10000001", "rep12345");

        AppDriver.launch();
        MainActivity main = AppDriver.openMain();
        assertEquals(RepDashboardFragment.class, main.getLastFragment().getClass());
        String week = ((TextView) main.findViewById(R.id.dashboardWeek)).getText().toString();
        assertTrue(week, week.matches("Week \\d{1,2}"));
    }
}
