/*
 * Tests pickup orders end to end: the stub server pushes orders, the app stores them in its local
 * database and raises a notification, the pickup screen lists them on a pending page and a
 * finished page, and the order screen completes or terminates them through the server. Helpers
 * here open those screens in the order the app expects, from the notification's intent or a row
 * tap, and feed results back to the pickup screen so it reloads. Several tests edit the server's
 * order data or the local database directly to set up old, finished or elsewhere-changed orders,
 * and compare rows with times formatted exactly as the rows show them.
 */
package com.jd.mrd.villagemgr.push;

import static com.jd.mrd.villagemgr.push.PushSupport.USER;
import static com.jd.mrd.villagemgr.push.PushSupport.notification;
import static com.jd.mrd.villagemgr.push.PushSupport.rows;
import static com.jd.mrd.villagemgr.push.PushSupport.server;
import static com.jd.mrd.villagemgr.push.PushSupport.text;
import static com.jd.mrd.villagemgr.push.PushSupport.waybills;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jd.mrd.villagemgr.R;
import com.jd.mrd.villagemgr.TestSupport;
import com.jd.mrd.villagemgr.database.DatabaseHelp;
import com.jd.mrd.villagemgr.page.PickInfoActivity;
import com.jd.mrd.villagemgr.page.TakeCommodityActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/** Pickup orders: the pickup screen (TakeCommodityActivity) and one order (PickInfoActivity). */
@RunWith(RobolectricTestRunner.class)
public class PickupTest {

    /**
     * Minute precision in the default time zone, the same form as the rows and order screen, so
     * equal strings mean the same displayed time.
     */
    private static String time(long t) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(t));
    }

    /**
     * The i-th order in the stub server's "pickups" list for USER; order i carries waybill
     * VP2000(i+1), e.g. order 2 is VP20003.
     */
    private static JsonObject serverOrder(int i) {
        return server().data().getAsJsonObject("pickups").getAsJsonArray(USER).get(i).getAsJsonObject();
    }

    private static long fetchTime(int i) {
        return serverOrder(i).get("estimateFetchTime").getAsLong();
    }

    /**
     * Counts unfinished orders in the local database for USER, taking a null list as 0.
     */
    private static int pending() {
        List<?> list = DatabaseHelp.queryTakeCommodityUnfinishList(USER);
        return list == null ? 0 : list.size();
    }

    /** Signs in, pushes the orders, and opens the pickup screen from their notification. */
    private static TakeCommodityActivity screenWith(int... orders) {
        PushSupport.signIn();
        PushSupport.push(orders);
        TestSupport.idleUntil(() -> pending() == orders.length && notification() != null);
        Intent open = shadowOf(notification().contentIntent).getSavedIntent();
        return Robolectric.buildActivity(TakeCommodityActivity.class, open).setup().get();
    }

    /** Taps the row of a page and opens the order screen it starts. */
    private static PickInfoActivity open(TakeCommodityActivity screen, int page, int row) {
        // Taps a row's main layout; the order screen is built from the intent that tap started.
        rows(screen, page).get(row).findViewById(R.id.take_commodity_listview_item_main_layout).performClick();
        Intent next = TestSupport.nextStarted(screen);
        return Robolectric.buildActivity(PickInfoActivity.class, next).setup().get();
    }

    /** Taps complete or terminate, confirms, waits for the order screen to close; returns the toast. */
    private static String confirm(PickInfoActivity pick, int button, String question) {
        // Checks the dialog question, confirms, and waits for the order screen to finish; the
        // looper is then drained so that work queued after finishing, such as the result toast,
        // has run before the latest toast is read.
        pick.findViewById(button).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(question, ((TextView) d.findViewById(R.id.tv_content)).getText().toString());
        d.findViewById(R.id.tv_btnRight).performClick();
        TestSupport.idleUntil(pick::isFinishing);
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Back on the pickup screen from the order screen. */
    private static void back(TakeCommodityActivity screen, PickInfoActivity pick) {
        // Delivers RESULT_CANCELED for the request that started the order screen, matched by its
        // intent; the pickup screen reloads its lists on this, which is how later assertions see
        // moved rows and new call counts.
        shadowOf(screen).receiveResult(pick.getIntent(), Activity.RESULT_CANCELED, null);
    }

    private static TextView badge(TakeCommodityActivity screen, int tab) {
        ViewGroup titles = screen.findViewById(R.id.take_commodity_tabtitle_layout_content);
        return titles.getChildAt(tab).findViewById(R.id.take_commodity_title_item_new_message_tips);
    }

    private static TextView title(ViewGroup titles, int i) {
        return titles.getChildAt(i).findViewById(R.id.take_commodity_title_item_tv);
    }

    private static void setServerState(int i, int status, long finishTime) {
        // Changes the server's copy under the data lock, so the next request sees an order already
        // finished or stopped elsewhere.
        synchronized (server().data()) {
            serverOrder(i).addProperty("status", status);
            serverOrder(i).addProperty("finishTime", finishTime);
        }
    }

    @Test
    public void pickupScreenListsPendingAndFinishedNewestFirstWithoutWeekOldOrders() {
        PushSupport.signIn();
        PushSupport.push(0, 1, 2, 3, 4);
        // Orders 0 to 4 arrive as VP20001 to VP20005 before the screen opens.
        TestSupport.idleUntil(() -> pending() == 5);
        long now = System.currentTimeMillis();
        // VP20005's recordTime goes back 8 days: 8 * 24 * 3600 is 691200 in int, then times 1000L
        // gives 691200000 ms as a long, past the one-week cutoff.
        DatabaseHelp.getDBConnection().getWritableDatabase().execSQL(
                "UPDATE takecommodity SET recordTime = ? WHERE waybillCode = ?",
                new Object[] { now - 8 * 24 * 3600 * 1000L, "VP20005" });
        DatabaseHelp.updateTakeCommodityInterruption("VP20002", now - 7200 * 1000L);
        DatabaseHelp.updateTakeCommodityComplete("VP20004", now - 3600 * 1000L);

        TakeCommodityActivity screen = Robolectric.buildActivity(TakeCommodityActivity.class,
                shadowOf(notification().contentIntent).getSavedIntent()).setup().get();
        // Pending keeps only VP20003 and VP20001, since VP20002 was interrupted, VP20004 completed
        // and VP20005 is too old; the newer order comes first.
        assertEquals(Arrays.asList("VP20003 " + time(fetchTime(2)), "VP20001 " + time(fetchTime(0))),
                waybills(screen, 0));
        assertEquals("预约时间:", text(rows(screen, 0).get(0), R.id.take_commodity_listview_item_designation_time_tip_tv));
        // Finished rows show the local finish time plus status, VP20004 one hour ago ahead of
        // VP20002 two hours ago.
        assertEquals(Arrays.asList("VP20004 " + time(now - 3600 * 1000L) + " 取件完成",
                "VP20002 " + time(now - 7200 * 1000L) + " 取件中止"), waybills(screen, 1));

        ViewGroup titles = screen.findViewById(R.id.take_commodity_tabtitle_layout_content);
        titles.getChildAt(1).performClick();
        // The page change and title colours are applied through posted work, so the main looper is
        // drained first.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.take_commodity_viewpage)).getCurrentItem());
        assertEquals(Color.parseColor("#e84c3d"), title(titles, 1).getCurrentTextColor());
        assertEquals(Color.parseColor("#818181"), title(titles, 0).getCurrentTextColor());
    }

    @Test
    public void newOrderWhileOpenBadgesItsTabOnceAndPullShowsIt() {
        PushSupport.signIn();
        TakeCommodityActivity screen = Robolectric.buildActivity(TakeCommodityActivity.class).setup().get();
        TextView badge = badge(screen, 0);
        // The screen is open before the push, so the order only badges its tab and is not yet
        // listed.
        PushSupport.push(0);
        TestSupport.idleUntil(() -> "1".equals(badge.getText().toString()));
        // Order 0 is pushed again, so three pushes leave 2 pending orders and a badge of "2": a
        // repeated waybill is counted once.
        PushSupport.push(0, 1);
        TestSupport.idleUntil(() -> pending() == 2 && "2".equals(badge.getText().toString()));
        // Another 500 ms of looper time confirms no later update raises the badge past 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("2", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());
        // No notification while the pickup screen is in front.
        assertNull(notification());
        assertEquals(Collections.emptyList(), waybills(screen, 0));

        ViewPager pager = screen.findViewById(R.id.take_commodity_viewpage);
        View list = pager.getChildAt(0).findViewById(R.id.task_commodity_listview);
        long t = SystemClock.uptimeMillis();
        // A downward drag from y 5 to y 400 on the pending list, the pull that reloads it and
        // hides the badge.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 5, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, 400, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 10, 400, 0));
        TestSupport.idleUntil(() -> badge.getVisibility() == View.GONE);
        assertEquals(Arrays.asList("VP20002 " + time(fetchTime(1)), "VP20001 " + time(fetchTime(0))),
                waybills(screen, 0));
    }

    @Test
    public void leavingThePickupScreenLeavesNoListenerBehind() {
        PushSupport.signIn();
        ActivityController<TakeCommodityActivity> c = Robolectric.buildActivity(TakeCommodityActivity.class).setup();
        // Pausing, resuming, pausing and stopping must unregister the screen's push listener; a
        // notification for the next push shows no stopped screen swallows it.
        c.pause().resume().pause().stop();
        PushSupport.push(0);
        TestSupport.idleUntil(() -> notification() != null);
    }

    @Test
    public void callingACustomerDialsAndCountsTheCalls() {
        TakeCommodityActivity screen = screenWith(0);
        // Each dial also raises the count shown on the row and on the order screen: "(1)" after
        // the first call, "(2)" after the second.
        rows(screen, 0).get(0).findViewById(R.id.take_commodity_listview_item_call_but_layout).performClick();
        Intent dial = TestSupport.nextStarted(screen);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13700000001", dial.getDataString());
        assertEquals(" 拨打(1)", text(rows(screen, 0).get(0), R.id.take_commodity_listview_item_call_but));

        PickInfoActivity pick = open(screen, 0, 0);
        assertEquals(" 拨打(1)", text(pick.getWindow().getDecorView(), R.id.pickupinfo_dial_tv));
        pick.findViewById(R.id.pickupinfo_dial_lay).performClick();
        assertEquals("tel:13700000001", TestSupport.nextStarted(pick).getDataString());
        assertEquals(" 拨打(2)", text(pick.getWindow().getDecorView(), R.id.pickupinfo_dial_tv));
        back(screen, pick);
        assertEquals(" 拨打(2)", text(rows(screen, 0).get(0), R.id.take_commodity_listview_item_call_but));
    }

    @Test
    public void orderScreenShowsEveryField() {
        PickInfoActivity pick = open(screenWith(1), 0, 0);
        View v = pick.getWindow().getDecorView();
        assertEquals("取件单信息", text(v, R.id.tvTitleName));
        int[] ids = { R.id.pickupinfo_username_tv, R.id.pickupinfo_address_tv, R.id.pickupinfo_singlenumber_tv,
                R.id.pickupinfo_status_tv, R.id.pickupinfo_orderid_tv, R.id.pickupinfo_reservationtime_title_tv,
                R.id.pickupinfo_reservationtime_tv, R.id.pickupinfo_number_tv, R.id.pickupinfo_aftermarkettype_tv,
                R.id.pickupinfo_productname_tv, R.id.pickupinfo_accessorydescription_tv, R.id.pickupinfo_dial_tv };
        // ids[5] is compared with its own text; the check below only makes sure a pending order is
        // not titled with the finished label.
        String[] shown = { "吴桂芳", "建国乡西村2组9号", "VP20002", "待取件", "SO20002", text(v, ids[5]),
                time(fetchTime(1)), "2", "商家售后", "运动鞋 x2", "鞋盒", " 拨打" };
        for (int i = 0; i < ids.length; i++) {
            assertEquals(shown[i], text(v, ids[i]));
        }
        assertFalse("完成时间".equals(text(v, ids[5])));
        int[] flags = { R.id.pickupinfo_invoice_iv, R.id.pickupinfo_invoicecopy_iv, R.id.pickupinfo_delivery_iv,
                R.id.pickupinfo_testreport_iv, R.id.pickupinfo_pickupsingle_iv, R.id.pickupinfo_singlerenewal_iv,
                R.id.pickupinfo_packaging_iv };
        // One visibility per entry of flags, index by index, as order 1's data sets them.
        int[] visible = { View.INVISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.INVISIBLE, View.VISIBLE,
                View.INVISIBLE };
        for (int i = 0; i < flags.length; i++) {
            assertEquals(visible[i], v.findViewById(flags[i]).getVisibility());
        }
        // A pending order shows the complete and terminate buttons; a finished one hides them, as
        // checked further down.
        assertEquals(View.VISIBLE, v.findViewById(R.id.pickinfo_but_layout).getVisibility());
    }

    @Test
    public void completingMovesTheOrderToFinishedWithTheServersTime() {
        TakeCommodityActivity screen = screenWith(0);
        PickInfoActivity pick = open(screen, 0, 0);
        assertEquals("已完成取件", confirm(pick, R.id.pickupinfo_complete_tv, "确定完成取件?"));
        assertEquals("vm001", server().last("cep/finishFetchOrder").param("jdAccount"));
        assertEquals("VP20001", server().last("cep/finishFetchOrder").param("waybillCode"));
        // The server marks a completed order status 1 and sets its finishTime, which the finished
        // row must show instead of local time.
        assertEquals(1, serverOrder(0).get("status").getAsInt());
        long finished = serverOrder(0).get("finishTime").getAsLong();
        back(screen, pick);
        assertEquals(Collections.emptyList(), waybills(screen, 0));
        assertEquals(Collections.singletonList("VP20001 " + time(finished) + " 取件完成"), waybills(screen, 1));

        View v = open(screen, 1, 0).getWindow().getDecorView();
        assertEquals("已完成", text(v, R.id.pickupinfo_status_tv));
        assertEquals("完成时间", text(v, R.id.pickupinfo_reservationtime_title_tv));
        assertEquals(time(finished), text(v, R.id.pickupinfo_reservationtime_tv));
        assertEquals(View.GONE, v.findViewById(R.id.pickinfo_but_layout).getVisibility());
    }

    @Test
    public void terminatingMovesTheOrderToFinishedAsStopped() {
        TakeCommodityActivity screen = screenWith(0);
        PickInfoActivity pick = open(screen, 0, 0);
        assertEquals("已中止取件", confirm(pick, R.id.pickupinfo_termination_tv, "确定中止取件?"));
        assertEquals("VP20001", server().last("cep/stopFetchOrder").param("waybillCode"));
        // Terminating gives status 2 on the server, shown as the stopped suffix on the finished
        // row.
        assertEquals(2, serverOrder(0).get("status").getAsInt());
        back(screen, pick);
        long stopped = serverOrder(0).get("finishTime").getAsLong();
        assertEquals(Collections.singletonList("VP20001 " + time(stopped) + " 取件中止"), waybills(screen, 1));
    }

    @Test
    public void eachAnswerCodeHasItsToast() {
        // Both orders are pending with VP20003 on the first row, so open(screen, 0, 0) picks
        // VP20003 first and VP20001 after it has left the pending page.
        TakeCommodityActivity screen = screenWith(0, 2);
        // Ten minutes ago; the two other-device changes use this value and this value plus one
        // second, so they sort in a known order and show the server's times.
        long elsewhere = System.currentTimeMillis() - 600 * 1000L;
        // -6: stopped on another device, while this one completes (VP20003 is the first row)
        setServerState(2, 2, elsewhere);
        PickInfoActivity pick = open(screen, 0, 0);
        assertEquals("大爷,您的单在其他端中止取件了。", confirm(pick, R.id.pickupinfo_complete_tv, "确定完成取件?"));
        back(screen, pick);
        // -5: completed on another device, while this one terminates
        setServerState(0, 1, elsewhere + 1000);
        pick = open(screen, 0, 0);
        assertEquals("大爷,您的单在其他端完成取件了。", confirm(pick, R.id.pickupinfo_termination_tv, "确定中止取件?"));
        back(screen, pick);
        // Newest first: VP20001 one second after VP20003, each with the server's finish time and
        // status.
        assertEquals(Arrays.asList("VP20001 " + time(elsewhere + 1000) + " 取件完成",
                "VP20003 " + time(elsewhere) + " 取件中止"), waybills(screen, 1));

        // an order the server does not know
        server().push(USER, "takeCommodity", PushSupport.order(3).replace("VP20004", "VP29999"));
        // A waybill the server does not know; it is still stored locally as pending.
        TestSupport.idleUntil(() -> pending() == 1);
        // Makes the pickup screen reload so the new order is on the pending page before it is
        // opened.
        back(screen, pick);
        pick = open(screen, 0, 0);
        assertEquals("大爷,服务器有波动,一会儿再试试?", confirm(pick, R.id.pickupinfo_complete_tv, "确定完成取件?"));
        back(screen, pick);
        // The server error leaves the order pending locally.
        assertEquals(1, pending());

        // no network: the order screen stays, ready to try again
        pick = open(screen, 0, 0);
        // The server address is swapped only for the click and the looper drain that sends the
        // request, and the finally block puts it back so later requests and tests reach the stub
        // server again.
        String serverUrl = System.getProperty("villagemgr.server");
        System.setProperty("villagemgr.server", "http://127.0.0.1:1");
        try {
            pick.findViewById(R.id.pickupinfo_complete_tv).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_btnRight).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            System.setProperty("villagemgr.server", serverUrl);
        }
        TestSupport.idleUntil(() -> "大爷,网络有波动,一会儿再试试?".equals(ShadowToast.getTextOfLatestToast()));
        // After a network failure the order screen stays open with its loading view hidden, so the
        // user can confirm again.
        assertFalse(pick.isFinishing());
        assertEquals(View.GONE, pick.findViewById(R.id.pickinfo_loading_layout).getVisibility());
    }
}
