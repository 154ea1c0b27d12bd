package com.jd.mrd.villagemgr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.jd.mrd.villagemgr.page.LoginActivity;
import com.jd.mrd.villagemgr.service.MessagePollingService;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.BackendServer;

/** Shared by the app's tests: the backend stand-in, the main looper, and signing in. */
public final class TestSupport {
    /** The village manager account of the stand-in's data. */
    public static final String MANAGER = "vm001";

    private static BackendServer server;

    private TestSupport() {
    }

    /** The backend stand-in, started once for the test run (it sets the app's server settings). */
    public static synchronized BackendServer server() {
        if (server == null) {
            try {
                server = BackendServer.start();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    /**
     * Idles the main looper, 50 ms of its clock at a time, until a condition holds (Volley and the
     * stand-ins answer there).
     */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 15 s");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20); // real time, for the worker threads and the stand-in
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The next activity that the given one started, waiting for it. */
    public static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Screens of an earlier test are never destroyed, so statics they set outlive it in
     * Robolectric's sandbox; a new process starts with these.
     */
    private static void resetStatics() {
        MessagePollingService.isAlarmRun = false;
    }

    /**
     * Signs in on the login screen as a user does and returns the intent of the screen it opens
     * (the main frame for a village manager).
     */
    public static Intent signIn(String account) {
        server();
        resetStatics();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_username_et)).setText(account);
        ((EditText) login.findViewById(R.id.login_password_et)).setText(account + "pass");
        login.findViewById(R.id.login_submit_tv).performClick();
        return nextStarted(login);
    }
}
