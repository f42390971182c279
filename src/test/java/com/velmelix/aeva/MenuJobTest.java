package com.velmelix.aeva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.velmelix.AevaTestRunner;
import com.velmelix.AppDriver;
import com.velmelix.model.SlidingMenuItem;
import com.velmelix.slidingmenu.SlidingMenuFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;

/**
 * J11: each role's sliding menu opens from the screen's Menu button, and each item whose screen
 * is in the build opens that screen in MainActivity.
 */
@RunWith(AevaTestRunner.class)
public class MenuJobTest {

    @Test
    public void eachMenuItemOpensItsScreen() throws Exception {
        String[][] users = {
                {"10000001", "rep12345"}, {"20000001", "manager12"}, {"30000001", "assist123"}, {"90000001", "admin1234"},
        };
        List<List<String>> expected = Arrays.asList(
                Arrays.asList("RepDashboardFragment", "BuildListFragment", "SourceListFragment"),
                Arrays.asList("RepDashboardFragment", "BuildListFragment", "SourceListFragment", "ManagerDashboardFragment"),
                Arrays.asList("RepDashboardFragment", "BuildListFragment", "SourceListFragment", "ManagerDashboardFragment"),
                Arrays.asList("MasqueradeAdminFragment"));
        AppDriver.startServer();
        LoginActivity login = AppDriver.launchToLogin();
        for (int u = 0; u < users.length; u++) {
            MainActivity main = AppDriver.logIn(login, users[u][0], users[u][1]);
            List<String> opened = new ArrayList<>();
            for (int page = 0; page < menuPages(main); page++) {
                for (int i = 0; ; i++) {
                    pressMenuButton(main);
                    assertTrue("Menu of " + main.getLastFragment(), main.getSlidingMenu().isMenuShowing());
                    SlidingMenuFragment menu = menuPage(main, page);
                    ListView list = (ListView) menu.getView().findViewById(R.id.menuList);
                    if (i == list.getCount()) {
                        main.showContent();
                        break;
                    }
                    int id = ((SlidingMenuItem) list.getItemAtPosition(i)).getItemId();
                    String role = menu.getArguments().getString(MainActivity.KEY_ROLE);
                    Fragment screen = id == 0 ? null : SlidingMenuFragment.getFragmentByMenuId(id, role);
                    if (screen == null) {
                        main.showContent();
                        continue;
                    }
                    tapMenuItem(menu, i);
                    Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                    assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
                    // MainActivity is on top and the intent is SINGLE_TOP: the host hands it over.
                    ShadowInstrumentation.getInstrumentation().callActivityOnNewIntent(main, intent);
                    AppDriver.runServices();

                    assertFalse(main.getSlidingMenu().isMenuShowing());
                    assertEquals(screen.getClass(), main.getLastFragment().getClass());
                    assertTrue(main.getLastFragment().isVisible());
                    opened.add(screen.getClass().getSimpleName());
                }
            }
            assertTrue(users[u][0] + " opened " + opened, opened.containsAll(expected.get(u)));
            login = logOut(main);
        }
    }

    /**
     * Presses the Menu button of the screen shown, which opens (or closes) the sliding menu. Like a
     * touch, the press goes to the button or, if it takes no clicks, to the view around it that does.
     */
    static void pressMenuButton(MainActivity main) {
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
        AppDriver.idle();
    }

    /** The number of pages of the menu: one, or those of the menu pager of managers and assistants. */
    static int menuPages(MainActivity main) {
        Fragment menu = main.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
        ViewPager pager = (ViewPager) menu.getView().findViewById(R.id.pager);
        return pager == null ? 1 : pager.getAdapter().getCount();
    }

    /** Turns the menu to a page, as a swipe would, and returns that page. */
    static SlidingMenuFragment menuPage(MainActivity main, int page) {
        Fragment menu = main.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
        ViewPager pager = (ViewPager) menu.getView().findViewById(R.id.pager);
        if (pager != null) {
            pager.setCurrentItem(page);
            AppDriver.idle();
            menu = (Fragment) pager.getAdapter().instantiateItem(pager, page);
        }
        return (SlidingMenuFragment) menu;
    }

    /** Scrolls to a row of a menu page and taps it, as the user would once the menu is open. */
    static void tapMenuItem(SlidingMenuFragment page, int position) {
        ListView list = (ListView) page.getView().findViewById(R.id.menuList);
        list.setSelection(position);
        AppDriver.idle();
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        AppDriver.idle();
    }

    /** Opens the menu and taps Logout, which leads back to Login. */
    static LoginActivity logOut(MainActivity main) {
        pressMenuButton(main);
        SlidingMenuFragment page = menuPage(main, 0);
        ListView list = (ListView) page.getView().findViewById(R.id.menuList);
        for (int i = 0; i < list.getCount(); i++) {
            if (((SlidingMenuItem) list.getItemAtPosition(i)).getItemId() == R.id.menu_item_logout) {
                tapMenuItem(page, i);
            }
        }
        return AppDriver.nextActivity(LoginActivity.class);
    }
}
