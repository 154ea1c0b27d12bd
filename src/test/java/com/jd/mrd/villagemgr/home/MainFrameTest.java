/*
 * Checks the main frame's bottom bar, unread badge and Back exit under Robolectric. The parallel
 * arrays TABS, ICONS, TEXTS, SELECTED and NORMAL are indexed by tab position; assertSelected walks
 * them to check that only the selected tab shows its pressed icon and a red label. Other tests
 * cover the TitleView colour attribute, the unread-count broadcast, and the two-step exit, where
 * System.exit is caught by a temporary security manager.
 */
package com.jd.mrd.villagemgr.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.jd.mrd.villagemgr.R;
import com.jd.mrd.villagemgr.TestSupport;
import com.jd.mrd.villagemgr.fragment.HomePageFragment;
import com.jd.mrd.villagemgr.fragment.MessageFragment;
import com.jd.mrd.villagemgr.fragment.MySettingFragment;
import com.jd.mrd.villagemgr.page.JdStreetFragment;
import com.jd.mrd.villagemgr.page.LoginActivity;
import com.jd.mrd.villagemgr.page.MainFragActivity;
import com.jd.mrd.villagemgr.view.TitleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

/** The main frame: its four tabs, the unread badge and leaving the app with Back. */
@RunWith(RobolectricTestRunner.class)
public class MainFrameTest {
    /**
     * Label colours are compared as packed ARGB ints from getCurrentTextColor.
     */
    private static final int RED = Color.parseColor("#e64d3d");
    private static final int GREY = Color.parseColor("#808080");
    private static final int[] TABS = {R.id.rela_home, R.id.jdstreet_model_layout, R.id.rela_msg, R.id.rela_mypage};
    private static final int[] ICONS = {R.id.img_menu_home, R.id.jdstreet_model_img, R.id.img_menu_msg, R.id.img_menu_mypage};
    private static final int[] TEXTS = {R.id.menu_home_tv, R.id.menu_jdstreet_tv, R.id.menu_message_tv, R.id.menu_myself_tv};
    /**
     * Drawable resource ids, compared with the id Robolectric records as the source of each icon's
     * background.
     */
    private static final int[] SELECTED = {R.drawable.menu_index_down_button, R.drawable.menu_jdstreet_down_button,
            R.drawable.menu_message_down_button, R.drawable.menu_mine_down_button};
    private static final int[] NORMAL = {R.drawable.menu_index_up_button, R.drawable.menu_jdstreet_up_button,
            R.drawable.menu_message_up_button, R.drawable.menu_mine_up_button};

    /** System.exit, stopped by the test's security manager. */
    private static final class ExitCalled extends SecurityException {
    }

    private static MainFragActivity mainFrame() {
        Intent main = TestSupport.signIn(TestSupport.MANAGER);
        // Signing in must lead to the main frame, or the frame below would be built from the wrong
        // intent.
        assertEquals(MainFragActivity.class.getName(), main.getComponent().getClassName());
        return Robolectric.buildActivity(MainFragActivity.class, main).setup().get();
    }

    private static void assertSelected(MainFragActivity frame, int selected) {
        for (int i = 0; i < TABS.length; i++) {
            // getCreatedFromResId gives the resource the background was inflated from, so icons
            // are compared without reading any pixels.
            int icon = shadowOf(frame.findViewById(ICONS[i]).getBackground()).getCreatedFromResId();
            int text = ((TextView) frame.findViewById(TEXTS[i])).getCurrentTextColor();
            assertEquals("tab " + i, i == selected ? SELECTED[i] : NORMAL[i], icon);
            // Only the selected label's colour is checked here; the caller checks grey on the tab
            // just left.
            if (i == selected) {
                assertEquals(RED, text);
            }
        }
    }

    @Test
    public void aTitleViewTakesTheBackColourItsLayoutSets() {
        // Builds attributes as a layout would supply them, with bg_color set to an opaque colour.
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.bg_color, "#ff336699").build();
        TitleView title = new TitleView(Robolectric.buildActivity(Activity.class).setup().get(), attrs);
        assertEquals(0xff336699, ((ColorDrawable) title.getBackImage().getBackground()).getColor());
    }

    @Test
    public void tabsSwitchTheirFragmentsAndIcons() {
        MainFragActivity frame = mainFrame();
        assertTrue(frame.getSupportFragmentManager().findFragmentById(R.id.linearMain) instanceof HomePageFragment);
        assertSelected(frame, 0);
        Class<?>[] shown = {HomePageFragment.class, JdStreetFragment.class, MessageFragment.class, MySettingFragment.class};
        int previous = 0;
        // The order 3, 2, 1, 0 starts away from home and ends on it, so each tab is entered and
        // left.
        for (int i : new int[] {3, 2, 1, 0}) {
            frame.findViewById(TABS[i]).performClick();
            // Fragment transactions commit asynchronously, so the main looper is idled before the
            // container is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(shown[i], frame.getSupportFragmentManager().findFragmentById(R.id.linearMain).getClass());
            assertSelected(frame, i);
            assertEquals(GREY, ((TextView) frame.findViewById(TEXTS[previous])).getCurrentTextColor());
            previous = i;
        }
        // the current tab again changes nothing
        Object home = frame.getSupportFragmentManager().findFragmentById(R.id.linearMain);
        frame.findViewById(TABS[0]).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Identity check: tapping the current tab must not replace its fragment.
        assertTrue(home == frame.getSupportFragmentManager().findFragmentById(R.id.linearMain));
    }

    @Test
    public void badgeShowsTheMessageTotalUpToPlus99() {
        MainFragActivity frame = mainFrame();
        TextView badge = frame.findViewById(R.id.tvMsgNum);
        // 5 and 99 are shown as they are, 100 becomes "+99", and 0 hides the badge.
        int[] totals = {5, 99, 100, 0};
        String[] shown = {"5", "99", "+99", null};
        for (int i = 0; i < totals.length; i++) {
            // The count arrives as a broadcast, and idling delivers it to the frame's receiver.
            frame.sendBroadcast(new Intent("com.jd.mrd.village.message.sum").putExtra("total_msg_sum", totals[i]));
            shadowOf(Looper.getMainLooper()).idle();
            if (shown[i] == null) {
                assertEquals(View.GONE, badge.getVisibility());
            } else {
                assertEquals(View.VISIBLE, badge.getVisibility());
                assertEquals(shown[i], badge.getText().toString());
            }
        }
    }

    @Test
    public void backAsksThenConfirmEndsTheApp() {
        MainFragActivity frame = mainFrame();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) frame.getSystemService(Context.ALARM_SERVICE));
        // Opening the frame schedules an alarm with the login screen's pending intent, and exiting
        // must cancel it.
        assertTrue(alarms.getScheduledAlarms().stream().anyMatch(a -> a.operation == LoginActivity.pi));

        frame.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("确定要退出应用吗？", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        assertEquals("取消", ((TextView) dialog.findViewById(R.id.tv_btnLeft)).getText().toString());
        // Cancel closes the dialog and keeps the frame.
        dialog.findViewById(R.id.tv_btnLeft).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(frame.isFinishing());

        frame.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("确认", ((TextView) dialog.findViewById(R.id.tv_btnRight)).getText().toString());
        SecurityManager previous = System.getSecurityManager();
        // Permits everything except exit, so System.exit turns into an ExitCalled thrown back
        // through performClick.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new ExitCalled();
            }
        });
        try {
            dialog.findViewById(R.id.tv_btnRight).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Reached only if confirming never called System.exit.
            fail("the app did not exit");
        } catch (ExitCalled expected) {
            // By the time exit is called, the frame must be finishing and the alarm cancelled.
            assertTrue(frame.isFinishing());
            assertFalse(alarms.getScheduledAlarms().stream().anyMatch(a -> a.operation == LoginActivity.pi));
        } finally {
            System.setSecurityManager(previous);
        }
    }
}
