/*
 * Exercises sign-in, session expiry, lost permission and logout against the local backend.
 * loginScreen makes sure the server exists before building LoginActivity, and submit fills both
 * fields and taps submit. mainFrame signs vm001 in through a real login screen, ends that screen,
 * and waits until the home tab's five requests are recorded, plus one more second. loginsAfter
 * runs a step, waits for the frame to finish and counts the login screens it started, each
 * required to carry FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.jd.mrd.villagemgr.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jd.mrd.villagemgr.JDSendApp;
import com.jd.mrd.villagemgr.R;
import com.jd.mrd.villagemgr.TestSupport;
import com.jd.mrd.villagemgr.page.AboutActivity;
import com.jd.mrd.villagemgr.page.LoginActivity;
import com.jd.mrd.villagemgr.page.MainFragActivity;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.Supplier;

/** Log in (J3), session expiry and lost permission (J23), log out from the Mine tab (J12). */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * The toast given to an account that is not a manager.
     */
    private static final String NOT_MANAGER = "您输入的账号不是乡村管理员账号";

    private static LoginActivity loginScreen() {
        // Called first so the server exists before the screen sends anything.
        TestSupport.server();
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static void submit(LoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.login_username_et)).setText(user);
        ((EditText) login.findViewById(R.id.login_password_et)).setText(password);
        login.findViewById(R.id.login_submit_tv).performClick();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static long received(String path) {
        // The path is given without its leading slash, and matching is exact.
        return TestSupport.server().requests().stream().filter(r -> r.path.equals("/" + path)).count();
    }

    /**
     * Signs vm001 in, ends the finished login screen as the system would, and opens the main frame
     * with its home page's five calls answered.
     */
    private static ActivityController<MainFragActivity> mainFrame() {
        // Clearing first lets the request counts below start from zero.
        TestSupport.server().clearRequests();
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        submit(login.get(), TestSupport.MANAGER, "vm001pass");
        Intent main = TestSupport.nextStarted(login.get());
        // Ends the login activity's lifecycle so that only the frame is live when the test acts.
        login.pause().stop().destroy();
        ActivityController<MainFragActivity> frame = Robolectric.buildActivity(MainFragActivity.class, main).setup();
        // One summary, one hot-goods and three activities requests make the five.
        TestSupport.idleUntil(() -> received("cep/index") == 1 && received("cep/getNewHotGoods") == 1
                && received("cep/getActivities") == 3);
        // One more second of idling lets their answers apply before the test acts.
        long settled = System.currentTimeMillis() + 1000;
        TestSupport.idleUntil(() -> System.currentTimeMillis() > settled);
        return frame;
    }

    /** The login screens that the main frame (as the step leaves it) opens after the step. */
    private static int loginsAfter(Supplier<MainFragActivity> step) {
        ShadowToast.reset();
        MainFragActivity frame = step.get();
        // Waits for the frame to finish, then a further simulated second lets delayed starts
        // happen.
        TestSupport.idleUntil(frame::isFinishing);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        int logins = 0;
        // Drains every started intent; any intent that is not a login screen fails the test.
        for (Intent i; (i = shadowOf(frame).getNextStartedActivity()) != null;) {
            assertEquals(LoginActivity.class.getName(), i.getComponent().getClassName());
            assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
            logins++;
        }
        return logins;
    }

    @Test
    public void managerSignsInToMainFrame() {
        TestSupport.server().clearRequests();
        Intent next = TestSupport.signIn(TestSupport.MANAGER);
        assertEquals(MainFragActivity.class.getName(), next.getComponent().getClassName());
        // The role check must carry the account name.
        assertEquals("vm001", TestSupport.server().last("cep/validateCepAccountRole").param("jdAccount"));
    }

    @Test
    public void emptyNameOrPasswordGivesItsToast() {
        LoginActivity login = loginScreen();
        // A name of only a space is refused like an empty one.
        submit(login, " ", "vm001pass");
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
        submit(login, "vm001", "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        // No pin is stored, since neither attempt signed in.
        assertNull(JDSendApp.getInstance().getLoginHelp().getPin());
    }

    @Test
    public void accountThatIsNotManagerIsRefused() {
        LoginActivity login = loginScreen();
        submit(login, "user002", "user002pass");
        TestSupport.idleUntil(() -> NOT_MANAGER.equals(ShadowToast.getTextOfLatestToast()));
        // A refused login starts nothing and keeps the screen open.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void rememberPasswordFillsTheNextStart() {
        LoginActivity first = loginScreen();
        submit(first, "vm001", "first1");
        TestSupport.nextStarted(first);
        // With the box unchecked no password is stored, yet the next start still fills in the
        // name.
        assertEquals("", first.getSharedPreferences("login_remeber", 0).getString("password", ""));
        LoginActivity second = loginScreen();
        assertEquals("vm001", text(second, R.id.login_username_et));
        assertEquals("", text(second, R.id.login_password_et));

        // Checking the box stores the password of the next successful login, and the box comes
        // back checked.
        second.findViewById(R.id.login_rememberpassword_cb).performClick();
        submit(second, "vm001", "second2");
        TestSupport.nextStarted(second);
        LoginActivity third = loginScreen();
        assertEquals("vm001", text(third, R.id.login_username_et));
        assertEquals("second2", text(third, R.id.login_password_et));
        assertTrue(((CheckBox) third.findViewById(R.id.login_rememberpassword_cb)).isChecked());
    }

    @Test
    public void expiredSessionGoesBackToLogin() {
        ActivityController<MainFragActivity> frame = mainFrame();
        // Removing the stored pin acts as a lost session; opening the Mine tab then returns to
        // login with the expiry toast.
        frame.get().getSharedPreferences("login_remeber", 0).edit().remove("pin").commit();
        assertTrue(loginsAfter(() -> {
            frame.get().findViewById(R.id.rela_mypage).performClick();
            return frame.get();
        }) > 0);
        assertEquals("会话失效,请重新登陆", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onlyTheScreenOnTopTakesASessionFailure() {
        ActivityController<MainFragActivity> frame = mainFrame();
        // Paused and stopped as if the about screen covered it.
        frame.pause().stop(); // covered by the about screen
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The session-failure broadcast must start exactly one login screen, from the top screen
        // only, and leave the frame running.
        JDSendApp.getInstance().sendBroadcast(new Intent("com.village.broadcast.session_fail"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), TestSupport.nextStarted(about).getComponent().getClassName());
        assertNull(shadowOf(about).getNextStartedActivity());
        assertNull(shadowOf(frame.get()).getNextStartedActivity());
        assertFalse(frame.get().isFinishing());
    }

    @Test
    public void lostPermissionGoesBackToLogin() {
        ActivityController<MainFragActivity> frame = mainFrame();
        JsonObject vm = TestSupport.server().data().getAsJsonArray("accounts").get(0).getAsJsonObject();
        synchronized (TestSupport.server().data()) {
            // With the manager flag off, the role check that recreate reruns fails; finally sets
            // it back so later tests still sign in as a manager.
            vm.addProperty("villageManager", false);
        }
        try {
            assertTrue(loginsAfter(() -> frame.recreate().get()) > 0);
        } finally {
            synchronized (TestSupport.server().data()) {
                vm.addProperty("villageManager", true);
            }
        }
        assertEquals("权限验证失败,请重新登陆", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutFromMineTabAsksThenShowsLogin() {
        MainFragActivity frame = mainFrame().get();
        frame.findViewById(R.id.rela_mypage).performClick();
        // The Mine fragment's views exist only after the switch, and its name only after its data
        // arrives.
        TestSupport.idleUntil(() -> frame.findViewById(R.id.tv_user_name) != null
                && text(frame, R.id.tv_user_name).equals("张建国"));
        frame.findViewById(R.id.btn_my_logout).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("确定要退出登陆吗？", ((TextView) ask.findViewById(R.id.tv_content)).getText().toString());
        // Cancel keeps the frame.
        ask.findViewById(R.id.tv_btnLeft).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(frame.isFinishing());

        frame.findViewById(R.id.btn_my_logout).performClick();
        // Confirming starts login with clear-top and finishes the frame.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_btnRight).performClick();
        Intent next = TestSupport.nextStarted(frame);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(frame.isFinishing());
    }
}
