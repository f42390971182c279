package com.velmelix.aeva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.velmelix.AevaTestRunner;
import com.velmelix.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the launcher, LaunchActivity, opens the screen that it leads to, with the backend
 * replacement running; a screenshot of it goes to target/screens/start.png.
 */
@RunWith(AevaTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void firstRunOpensLoginWithItsTwoPages() throws Exception {
        AppDriver.startServer();
        LoginActivity login = AppDriver.launchToLogin();

        ViewPager pager = (ViewPager) login.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(login.findViewById(R.id.vectorLoginBtn).getVisibility() == View.VISIBLE);
        assertTrue(AppDriver.screenshot(login, "start").length() > 0);
    }
}
