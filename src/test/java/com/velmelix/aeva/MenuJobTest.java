/*
 * Logs in each staff role and walks every item of each page of its sliding menu, checking that the
 * item opens its screen in MainActivity; it also checks the Facebook screen's Log In answer and
 * the manager dashboard's week tab once the office rows are deleted. Each test starts the backend
 * first, then logs in through AppDriver; the helpers at the end read menu pages and stat values.
 */
package com.velmelix.aeva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.velmelix.AevaTestRunner;
import com.velmelix.AppDriver;
import com.velmelix.db.OfficeDbSchema;
import com.velmelix.db.WeekDbSchema;
import com.velmelix.model.SlidingMenuItem;
import com.velmelix.slidingmenu.SlidingMenuFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * J11: each role's sliding menu opens from the screen's Menu button, and each item whose screen
 * is in the build opens that screen in MainActivity.
 */
@RunWith(AevaTestRunner.class)
public class MenuJobTest {

    @Test
    public void eachMenuItemOpensItsScreen() throws Exception {
        // users and expected are paired by index u, so both must keep the same order.
        String[][] users = {
                {"10000001", "rep12345"}, {"20000001", "manager12"}, {"30000001", "assist123"}, {"90000001", "admin1234"},
        };
        // Only a subset is required: containsAll passes even when a role opens more screens than
        // listed here.
        List<List<String>> expected = Arrays.asList(
                Arrays.asList("RepDashboardFragment", "BuildListFragment", "SourceListFragment", "FacebookFragment"),
                Arrays.asList("RepDashboardFragment", "BuildListFragment", "SourceListFragment", "ManagerDashboardFragment",
                        "FacebookFragment"),
                Arrays.asList("RepDashboardFragment", "BuildListFragment", "SourceListFragment", "ManagerDashboardFragment",
                        "FacebookFragment"),
                Arrays.asList("MasqueradeAdminFragment"));
        AppDriver.startServer();
        LoginActivity login = AppDriver.launchToLogin();
        // logOut returns the login screen that the next user logs in from, so the users run in one
        // launch.
        for (int u = 0; u < users.length; u++) {
            MainActivity main = AppDriver.logIn(login, users[u][0], users[u][1]);
            List<String> opened = new ArrayList<>();
            // menuPages is read from the menu frame, giving 1 for roles without a menu pager.
            for (int page = 0; page < menuPages(main); page++) {
                // This loop has no bound of its own; it ends when i reaches the item count, and it
                // reopens the menu on each pass because opening a screen closes it.
                for (int i = 0; ; i++) {
                    AppDriver.pressMenuButton(main);
                    assertTrue("Menu of " + main.getLastFragment(), main.getSlidingMenu().isMenuShowing());
                    SlidingMenuFragment menu = AppDriver.menuPage(main, page);
                    ListView list = (ListView) menu.getView().findViewById(R.id.menuList);
                    // The count is read after the menu is open, so i == count means every item of
                    // this page was tried; showContent closes the menu before the next page.
                    if (i == list.getCount()) {
                        main.showContent();
                        break;
                    }
                    int id = ((SlidingMenuItem) list.getItemAtPosition(i)).getItemId();
                    String role = menu.getArguments().getString(MainActivity.KEY_ROLE);
                    // Items with id 0 and ids that map to no fragment for this role are skipped,
                    // and the menu is closed so that the next pass can reopen it.
                    Fragment screen = id == 0 ? null : SlidingMenuFragment.getFragmentByMenuId(id, role);
                    if (screen == null) {
                        main.showContent();
                        continue;
                    }
                    AppDriver.tapMenuItem(menu, i);
                    // The screen is shown after the tap so that the asserts below see the new last
                    // fragment.
                    AppDriver.showMenuScreen(main);

                    assertFalse(main.getSlidingMenu().isMenuShowing());
                    assertEquals(screen.getClass(), main.getLastFragment().getClass());
                    assertTrue(main.getLastFragment().isVisible());
                    opened.add(screen.getClass().getSimpleName());
                }
            }
            assertTrue(users[u][0] + " opened " + opened, opened.containsAll(expected.get(u)));
            login = AppDriver.logOut(main);
        }
    }

    /** J47: Log In on the Facebook screen asks the sign-in stand-in, which signs nobody in. */
    @Test
    public void facebookScreenShowsTheSignInAnswer() throws Exception {
        AppDriver.startServer();
        MainActivity main = AppDriver.logIn(AppDriver.launchToLogin(), "10000001", "rep12345");
        View facebook = AppDriver.openMenuItem(main, 0, R.id.menu_item_facebook).getView();
        Button login = (Button) facebook.findViewById(R.id.facebook_login_logout_btn);
        // After the press and idle, the button still reads Log In and the name is the unknown
        // user, so nobody is signed in.
        AppDriver.press(login);
        AppDriver.idle();
        assertEquals(main.getString(R.string.login), login.getText().toString());
        assertEquals(main.getString(R.string.unknown_user),
                ((TextView) facebook.findViewById(R.id.facebook_user_name)).getText().toString());
    }

    /**
     * J11: the manager dashboard's week tab shows the office's reported CPO, and 0% ROLOd while
     * the office itself is not on the phone.
     */
    @Test
    public void managerDashboardWeekShowsWithoutTheOffice() throws Exception {
        AppDriver.startServer();
        MainActivity main = AppDriver.logIn(AppDriver.launchToLogin(), "20000001", "manager12");
        // The row with currentWeek=1 supplies the week number for the office report.
        ContentValues week = WeekJobTest.rows(WeekDbSchema.CONTENT_URI, "currentWeek=1").get(0);
        // An empty profileId with officeId office-1 makes this an office-level week report with a
        // CPO of 750.
        AppDriver.serverCreate(AppDriver.serverLogin("20000001", "manager12"), "CollatedActivityReport",
                "{\"profileId\":\"\",\"officeId\":\"office-1\",\"reportType\":\"WEEK\",\"id\":\"car-office-week\","
                        + "\"week\":" + week.getAsString("week") + ",\"cpoReported\":750}");
        AppDriver.nextSync();
        // Deleting the office rows and broadcasting the update makes the stats fragment reload
        // without the office, which gives 0% ROLOd.
        main.getContentResolver().delete(OfficeDbSchema.CONTENT_URI, null, null);
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent(ManagerDashboardStatsFragment.BROADCAST_ACTION_UPDATE_DATA));
        AppDriver.idle();
        // Tab 1 of the dashboard pager is the week page.
        View page = WeekJobTest.tapTab(main.getLastFragment().getView(), R.id.indicator, R.id.pager, 1);
        assertEquals("$750 0%", value(page, R.id.cpoReport) + " " + value(page, R.id.percentRolod));
    }

    /**
     * Each stat item holds its number in a child TextView with the id value.
     */
    private static String value(View page, int item) {
        return ((TextView) page.findViewById(item).findViewById(R.id.value)).getText().toString();
    }

    /** The number of pages of the menu: one, or those of the menu pager of managers and assistants. */
    private static int menuPages(MainActivity main) {
        Fragment menu = main.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
        ViewPager pager = (ViewPager) menu.getView().findViewById(R.id.pager);
        // With no pager there is one page; otherwise the adapter's page count is used, for example
        // 2 for a two-page menu.
        return pager == null ? 1 : pager.getAdapter().getCount();
    }
}
