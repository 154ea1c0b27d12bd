/*
 * Starts BackendServer and launches the splash screen. It checks that the splash asks
 * download/updateClient with version "1.0" and then starts the login screen, which is built from
 * that very intent.
 */
package com.jd.mrd.villagemgr;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.jd.mrd.villagemgr.page.LoginActivity;
import com.jd.mrd.villagemgr.page.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The start: the backend stand-in, then the launcher, the splash and the login screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void splashChecksForUpdateThenShowsLogin() {
        // The server is started before the splash is built, so the splash's update request reaches
        // it.
        TestSupport.server();
        ActivityController<WelcomeActivity> splash = Robolectric.buildActivity(WelcomeActivity.class).setup();
        Intent next = TestSupport.nextStarted(splash.get());
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1.0", TestSupport.server().last("download/updateClient").param("version"));
        Robolectric.buildActivity(LoginActivity.class, next).setup();
    }
}
