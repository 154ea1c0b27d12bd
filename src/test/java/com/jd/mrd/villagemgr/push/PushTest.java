/*
 * Robolectric tests check how messages sent through PushSupport's server() reach the user for
 * USER. A pushed pickup order raises a notification, and the notification's saved intent opens
 * TakeCommodityActivity with the order listed. A "kickOut" message shows a single-button prompt on
 * each screen that has its own exit dialog; confirming it starts LoginActivity, finishes the frame
 * and ends the server registration. A "transfer" message shows its text, and a keep-alive alarm
 * reconnects and delivers what was pushed in between. The tests read shared state: the server's
 * registration for USER, the notification(), and ShadowDialog's list of shown dialogs.
 */
package com.jd.mrd.villagemgr.push;

import static com.jd.mrd.villagemgr.push.PushSupport.USER;
import static com.jd.mrd.villagemgr.push.PushSupport.notification;
import static com.jd.mrd.villagemgr.push.PushSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jd.mrd.villagemgr.JDSendApp;
import com.jd.mrd.villagemgr.R;
import com.jd.mrd.villagemgr.TestSupport;
import com.jd.mrd.villagemgr.entity.UserInfoBean;
import com.jd.mrd.villagemgr.page.AboutActivity;
import com.jd.mrd.villagemgr.page.LoginActivity;
import com.jd.mrd.villagemgr.page.MainFragActivity;
import com.jd.mrd.villagemgr.page.TakeCommodityActivity;
import com.jd.mrd.villagemgr.saveutils.UserBeanSaveUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

/** Pushed messages (MessageClient, MessageReceiver): a pickup order, a kick-out, a transfer notice. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * Checked with startsWith, so the prompt may carry more text after this sentence.
     */
    private static final String KICKED_OUT = "你的账号已在其他设备登录。";

    /** The app started again with vm001 saved by an earlier run. */
    public static class RestartedApp extends JDSendApp {
        @Override
        public void onCreate() {
            // The user is saved before super.onCreate runs, so the app finds USER already stored
            // at startup; the transfer test relies on this to see a registration without any
            // sign-in.
            PushSupport.disconnect();
            UserInfoBean user = new UserInfoBean();
            user.setUserCode(USER);
            UserBeanSaveUtil.saveUserBean(user, this);
            super.onCreate();
        }
    }

    /** The prompts shown (PublicDialog), not the loading dialogs. */
    private static List<Dialog> prompts() {
        // A dialog counts as a prompt only if it has an R.id.tv_content view, which filters out
        // loading dialogs; the list is empty when no prompt has been shown.
        List<Dialog> out = new ArrayList<Dialog>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.findViewById(R.id.tv_content) != null) {
                out.add(d);
            }
        }
        return out;
    }

    private static String content(Dialog d) {
        // Use only on a dialog from prompts(), because findViewById returns null on any other
        // dialog and this line would then throw.
        return ((TextView) d.findViewById(R.id.tv_content)).getText().toString();
    }

    @Test
    public void pickupOrderIsStoredAndItsNotificationOpensThePickupScreen() {
        PushSupport.signIn();
        PushSupport.push(0);
        // The push arrives asynchronously, so the test idles until the notification exists.
        TestSupport.idleUntil(() -> notification() != null);
        Notification n = notification();
        assertEquals("您有新的待取货订单，请点击查看。", shadowOf(n).getContentTitle());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(TakeCommodityActivity.class.getName(), open.getComponent().getClassName());
        // The activity is built from the notification's own saved intent, so it gets exactly the
        // extras the notification would deliver.
        TakeCommodityActivity screen = Robolectric.buildActivity(TakeCommodityActivity.class, open).setup().get();
        View row = PushSupport.rows(screen, 0).get(0);
        assertEquals("VP20001", PushSupport.text(row, R.id.take_commodity_listview_item_order_tv));
        assertEquals("周立波", PushSupport.text(row, R.id.take_commodity_listview_item_name_tv));
        assertEquals("建国乡东村5组3号", PushSupport.text(row, R.id.take_commodity_listview_item_address_tv));
    }

    @Test
    public void kickOutAsksToSignInAgainOnScreensWithTheirOwnExitDialogs() {
        Intent main = PushSupport.signIn();
        MainFragActivity frame = Robolectric.buildActivity(MainFragActivity.class, main).setup().get();
        frame.findViewById(R.id.rela_mypage).performClick(); // the Mine tab has its own logout dialog
        server().push(USER, "kickOut", "");
        // Waits for at least two prompts, one from the frame and one from the Mine tab; waiting
        // for the first one alone would let the loop below check only part of them.
        TestSupport.idleUntil(() -> prompts().size() >= 2);
        for (Dialog d : prompts()) {
            assertTrue(content(d), content(d).startsWith(KICKED_OUT));
            assertEquals(View.VISIBLE, d.findViewById(R.id.linearSingleBtn).getVisibility());
            assertEquals("确定", ((TextView) d.findViewById(R.id.tv_btnSingle)).getText().toString());
        }
        // Confirming the latest prompt is enough to leave for the login screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_btnSingle).performClick();
        Intent login = TestSupport.nextStarted(frame);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(frame.isFinishing());
        // The server drops the registration asynchronously after the confirm, so the test polls
        // for it.
        TestSupport.idleUntil(() -> !server().pushRegistered(USER));
    }

    @Test
    @Config(application = RestartedApp.class)
    public void restoredUserIsRegisteredAndATransferNoticeShowsItsText() {
        // No signIn here: the registration comes only from the user that RestartedApp saved.
        TestSupport.idleUntil(() -> server().pushRegistered(USER));
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        server().push(USER, "transfer", "站点已调整，请联系区域经理");
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("站点已调整，请联系区域经理", content(d));
        assertEquals("确认", ((TextView) d.findViewById(R.id.tv_btnSingle)).getText().toString());
        d.findViewById(R.id.tv_btnSingle).performClick();
        // Unlike the kick-out, confirming a transfer notice only closes the dialog and leaves the
        // current screen running.
        assertTrue(!d.isShowing() && !about.isFinishing());
    }

    @Test
    public void keepAliveAlarmReconnectsAndGetsWhatWasPushedMeanwhile() {
        PushSupport.signIn();
        ShadowAlarmManager alarms = shadowOf(JDSendApp.getInstance().getSystemService(AlarmManager.class));
        // The first scheduled alarm is taken as the keep-alive; its repeat interval must be 60 000
        // ms.
        ShadowAlarmManager.ScheduledAlarm keepAlive = alarms.getScheduledAlarms().get(0);
        assertEquals(60 * 1000, keepAlive.getIntervalMs());
        // The server drops the connection before pushing, so the order is pushed while the app is
        // offline.
        server().pushDisconnect(USER);
        PushSupport.push(0);
        TestSupport.idleUntil(() -> {
            if (!server().pushRegistered(USER)) {
                // Each time the user is unregistered, the alarm's saved broadcast is sent by hand
                // as if it had gone off; the loop ends only when the order pushed while offline
                // shows up as a notification.
                JDSendApp.getInstance().sendBroadcast(shadowOf(keepAlive.operation).getSavedIntent());
            }
            return notification() != null;
        });
    }
}
