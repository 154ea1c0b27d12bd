/*
 * Robolectric tests cover a signed-in manager's delivery screen. The polling service posts a
 * notification, and its content intent opens a three-page screen of tasks awaiting handover,
 * unfinished tasks and completed tasks, with buttons to hand over, sign, reject and dial. Task
 * data lives in the local backend's deliveries object under the manager's account, and in the
 * app's local store reached through DeliveryOP. Each test opens the screen, reaches page views
 * through the ViewPager's fragment tags, and waits with idle loops for dialogs and requests to
 * finish. Around each test the store singleton is cleared and the server's task array is put back,
 * since both would otherwise carry over.
 */
package com.jd.mrd.villagemgr.delivery;

import static com.jd.mrd.villagemgr.TestSupport.idleUntil;
import static com.jd.mrd.villagemgr.TestSupport.nextStarted;
import static com.jd.mrd.villagemgr.TestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jd.mrd.villagemgr.JDSendApp;
import com.jd.mrd.villagemgr.R;
import com.jd.mrd.villagemgr.TestSupport;
import com.jd.mrd.villagemgr.database.DeliveryOP;
import com.jd.mrd.villagemgr.entity.DeliverInfoBean;
import com.jd.mrd.villagemgr.http.RequestManager;
import com.jd.mrd.villagemgr.page.DeliverGoodsActivity;
import com.jd.mrd.villagemgr.page.MainFragActivity;
import com.jd.mrd.villagemgr.saveutils.SharePreUtil;
import com.jd.mrd.villagemgr.service.MessagePollingService;
import com.jd.mrd.villagemgr.utils.CommonUtil;
import com.jd.mrd.villagemgr.view.LoadingDialog;
import com.jd.mrd.villagemgr.view.RejectDialogList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/** Deliveries: the screen the poll's notification opens, hand over, sign, reject, call. */
@RunWith(RobolectricTestRunner.class)
public class DeliveryTest {
	/**
	 * Deep copy of the manager's server tasks, taken before each test; it is put back afterwards
	 * because tests add, remove and change tasks in place.
	 */
	private JsonArray serverTasks;
	/**
	 * Kept so a test can drive the screen's lifecycle, such as destroying it after a request.
	 */
	private ActivityController<DeliverGoodsActivity> screen;
	private DeliverGoodsActivity deliver;

	@Before
	public void resetStatics() throws Exception {
		// App statics outlive a test in Robolectric's sandbox; a new process starts with this one.
		Field op = DeliveryOP.class.getDeclaredField("deliveryOP");
		op.setAccessible(true);
		// Nulls the static singleton field so no store instance from an earlier test is reused.
		op.set(null, null);
		serverTasks = tasks().deepCopy();
	}

	@After
	public void restoreServerTasks() {
		synchronized (server().data()) {
			// Replaces the whole array object, so changes a test made to the old array no longer
			// show in the data.
			server().data().getAsJsonObject("deliveries").add(TestSupport.MANAGER, serverTasks);
		}
	}

	private static JsonArray tasks() {
		return server().data().getAsJsonObject("deliveries").getAsJsonArray(TestSupport.MANAGER);
	}

	/**
	 * Linear search by waybill code over the live array. It returns the live object, so changes to
	 * it alter what the server answers; it returns null when the code is absent.
	 */
	private static JsonObject task(String waybillCode) {
		for (int i = 0; i < tasks().size(); i++) {
			if (tasks().get(i).getAsJsonObject().get("waybillCode").getAsString().equals(waybillCode)) {
				return tasks().get(i).getAsJsonObject();
			}
		}
		return null;
	}

	/** Signs in, lets the polling alarm run the service and returns the notification it posted. */
	private NotificationManager signInAndPoll() {
		MainFragActivity main = Robolectric.buildActivity(MainFragActivity.class, TestSupport.signIn(TestSupport.MANAGER)).setup().get();
		// The main screen schedules alarms rather than running the service. Each saved intent
		// aimed at MessagePollingService is run directly with handleIntent, because the alarm
		// never fires in the test.
		for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(main.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
			Intent service = shadowOf(a.operation).getSavedIntent();
			if (service.getComponent() != null && service.getComponent().getClassName().equals(MessagePollingService.class.getName())) {
				Robolectric.buildIntentService(MessagePollingService.class, service).create().handleIntent();
			}
		}
		NotificationManager nm = main.getSystemService(NotificationManager.class);
		// The poll's answer arrives asynchronously, so this waits until at least one notification
		// is posted.
		idleUntil(() -> shadowOf(nm).size() > 0);
		return nm;
	}

	/** Opens the delivery screen from the notification and waits for the new tasks. */
	private void openFromNotification(NotificationManager nm) {
		// Notification id 1 is the one the poll posts, and its content intent is the intent the
		// screen is built from.
		Notification n = shadowOf(nm).getNotification(1);
		assertEquals("您的待交接订单列表有更新,请点击查看", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		screen = Robolectric.buildActivity(DeliverGoodsActivity.class, shadowOf(n.contentIntent).getSavedIntent()).setup();
		deliver = screen.get();
		// The first page's fragment may not exist right after setup, so the wait needs both its
		// view and a total of 4 tasks.
		idleUntil(() -> page(0) != null && "4".equals(text(page(0), R.id.unhandover_totalnum_tv)));
	}

	/** A new task VD10005 handed over now, on the server. */
	private static JsonObject addFreshTask() {
		// Copies VD10004 so the new task carries every field a real one has, changing only its
		// code and giving it the current handover time.
		JsonObject fresh = task("VD10004").deepCopy();
		fresh.addProperty("waybillCode", "VD10005");
		fresh.addProperty("handoverTimeLong", System.currentTimeMillis());
		synchronized (server().data()) {
			// Added while holding the data lock, as every change to the shared data in these tests
			// is.
			tasks().add(fresh);
		}
		return fresh;
	}

	private void open() {
		openFromNotification(signInAndPoll());
	}

	private View page(int i) {
		// FragmentPagerAdapter tags each page fragment as android:switcher:<pager id>:<position>;
		// null means that page has not been created yet.
		Fragment f = deliver.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.deliver_list_vp + ":" + i);
		return f == null ? null : f.getView();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static void idle() {
		// Runs the main looper 200 ms forward so posted layout and delayed work complete.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	/** The on-screen row of a waybill, scrolled to, or null when the list does not hold it. */
	private static View row(ListView list, String waybillCode) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((DeliverInfoBean) list.getAdapter().getItem(i)).getWaybillCode().equals(waybillCode)) {
				list.setSelection(i);
				idle();
				// Scrolls to the item so a view exists for it, then turns the adapter position
				// into a child index by subtracting the first visible position; item 7 with first
				// visible 5 gives child 2.
				return list.getChildAt(i - list.getFirstVisiblePosition());
			}
		}
		return null;
	}

	private static String waybills(ListView list) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Codes are joined in adapter order, each followed by a semicolon, so a whole order
			// can be compared as one string.
			s.append(((DeliverInfoBean) list.getAdapter().getItem(i)).getWaybillCode()).append(';');
		}
		return s.toString();
	}

	private static boolean loading() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// A shown LoadingDialog is taken as the sign that a request is still in flight.
			if (d instanceof LoadingDialog && d.isShowing()) {
				return true;
			}
		}
		return false;
	}

	/** Confirms the open PublicDialog and waits for the answer, if it sent a request. */
	private static void confirm(String question) {
		Dialog d = ShadowDialog.getLatestDialog();
		// Checks that the dialog asks the expected question before its right button is pressed.
		assertEquals(question, text(d.getWindow().getDecorView(), R.id.tv_content));
		d.findViewById(R.id.tv_btnRight).performClick();
		// The short idle lets a request start and show its loading dialog; without it, the wait
		// below could pass at once.
		idle();
		idleUntil(() -> !loading());
	}

	private void handOver() {
		page(0).findViewById(R.id.unhandover_confirm_btn).performClick();
		confirm("是否确认交货？");
	}

	private ListView unfinished() {
		return page(1).findViewById(R.id.lv_unfinish);
	}

	private void sign(String waybillCode) {
		row(unfinished(), waybillCode).findViewById(R.id.unfinish_finish_btn).performClick();
		confirm("是否确定完成送货？");
	}

	@Test
	public void pollNoticeOpensTheScreenThatFetchesNewTasks() {
		NotificationManager nm = signInAndPoll();
		// An old completed record is stored locally before the screen opens, to show that the
		// day's first entry clears it.
		DeliverInfoBean old = new Gson().fromJson("{waybillCode:'OLD1',overTimeLong:1000}", DeliverInfoBean.class);
		ArrayList<DeliverInfoBean> olds = new ArrayList<DeliverInfoBean>();
		olds.add(old);
		DeliveryOP.getInstance().insertCompleteTask(olds, TestSupport.MANAGER);

		openFromNotification(nm);
		// A lastRequestTime of 0 shows that the first fetch asks for every task.
		assertEquals("0", server().last("cep/getDeliveryTaskList").param("lastRequestTime"));
		assertEquals("188.40", text(page(0), R.id.unhandover_totalprice_tv));
		assertEquals("VD10004;VD10003;VD10002;VD10001;", waybills(page(0).findViewById(R.id.lv_unhandover)));
		// The day's first entry dropped the old record and cached the reject reasons.
		assertEquals(0, DeliveryOP.getInstance().getAllCompleteTask(TestSupport.MANAGER).size());
		// The reject reasons are fetched in the background and stored in the rej_message
		// preference, so this waits until a known reason appears there.
		idleUntil(() -> SharePreUtil.getStringToSharePreference("rej_message").contains("地址错误"));

	}

	@Test
	public void theAppCancelsAShownNotificationById() {
		NotificationManager nm = signInAndPoll();
		// Cancelling id 1 removes the poll's notification.
		JDSendApp.getInstance().cancelNotification(1);
		assertEquals(0, shadowOf(nm).size());
	}

	@Test
	public void aReplyThatCannotBeReadKeepsTheLastQueryTime() {
		open();
		JsonObject fresh = addFreshTask();
		synchronized (server().data()) {
			fresh.addProperty("receiveMoney", ""); // an amount left empty: the list is not read
		}
		View receive = page(0).findViewById(R.id.unhandover_receiver_btn);
		receive.performClick();
		idleUntil(() -> !loading());
		// The lastRequestTime sent by the fetch whose reply could not be read.
		String since = server().last("cep/getDeliveryTaskList").param("lastRequestTime");
		synchronized (server().data()) {
			fresh.addProperty("receiveMoney", 12.5);
		}
		receive.performClick();
		idleUntil(() -> !loading());
		// The repeated fetch sends the same time, so the unread task is fetched again and the
		// count becomes 5.
		assertEquals(since, server().last("cep/getDeliveryTaskList").param("lastRequestTime"));
		assertEquals("5", text(page(0), R.id.unhandover_totalnum_tv));
	}

	@Test
	public void leavingTheScreenWhileASignIsStoredEndsQuietly() {
		open();
		handOver();
		AtomicBoolean answered = new AtomicBoolean();
		// A finished-request listener on the shared request queue marks when the sign request's
		// answer has come back.
		RequestManager.getRequestQueue().addRequestFinishedListener(r -> {
			if (r.getUrl().contains("deliverySign")) {
				answered.set(true);
			}
		});
		row(unfinished(), "VD10002").findViewById(R.id.unfinish_finish_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_btnRight).performClick();
		idleUntil(answered::get);
		// The screen is destroyed once the answer is back, leaving the stored sign's work to
		// finish without a screen.
		screen.pause().stop().destroy();
		// The signed task still reaches the local completed store.
		idleUntil(() -> DeliveryOP.getInstance().getAllCompleteTask(TestSupport.MANAGER).size() == 1);
		long end = System.currentTimeMillis() + 500; // the stored sign's result is posted to the gone screen
		// Idles for half a second more; the test passes if nothing throws in that time.
		idleUntil(() -> System.currentTimeMillis() > end);
	}

	@Test
	public void newTasksButtonFetchesTheTasksSinceTheLastQuery() {
		open();
		addFreshTask();
		page(0).findViewById(R.id.unhandover_receiver_btn).performClick();
		idleUntil(() -> "5".equals(text(page(0), R.id.unhandover_totalnum_tv)));
		// After the first fetch, the time sent is above 0.
		assertTrue(Long.parseLong(server().last("cep/getDeliveryTaskList").param("lastRequestTime")) > 0);
	}

	@Test
	public void handOverMovesOnlyThisAccountsTasksToUnfinished() {
		open();
		DeliverInfoBean other = new Gson().fromJson("{waybillCode:'OTHER1',handoverTimeLong:" + System.currentTimeMillis() + "}",
				DeliverInfoBean.class);
		ArrayList<DeliverInfoBean> others = new ArrayList<DeliverInfoBean>();
		others.add(other);
		// A pending task stored for user002 must survive the manager's handover.
		DeliveryOP.getInstance().insertUnHandTask(others, "user002", System.currentTimeMillis());

		handOver();
		assertEquals("0", text(page(0), R.id.unhandover_totalnum_tv));
		// Handover switches the pager to the unfinished page, index 1.
		assertEquals(1, ((ViewPager) deliver.findViewById(R.id.deliver_list_vp)).getCurrentItem());
		assertEquals("4", text(page(1), R.id.unfinish_totalnum_tv));
		assertEquals(1, DeliveryOP.getInstance().getAllUnHandTask("user002").size());

		page(0).findViewById(R.id.unhandover_confirm_btn).performClick();
		// With no tasks pending, the button only shows a toast.
		assertEquals("没有要交接的订单", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void signAndRejectMoveRowsToCompletedNewestFirst() {
		open();
		handOver();
		sign("VD10002");
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
		// The sign request names the waybill, and the server's record becomes signed.
		assertEquals("VD10002", server().last("cep/deliverySign").param("waybillCode"));
		assertEquals("signed", task("VD10002").get("status").getAsString());
		assertNull(row(unfinished(), "VD10002"));

		row(unfinished(), "VD10003").findViewById(R.id.unfinish_refuse_btn).performClick();
		RejectDialogList reasons = (RejectDialogList) ShadowDialog.getLatestDialog();
		ListView list = reasons.findViewById(R.id.rejectList);
		// Item 1 of the reasons list is 地址错误, yet choosing it sends rejectReasonType 2, so the
		// code sent comes from the reason and not from its index.
		assertEquals("地址错误", list.getAdapter().getItem(1));
		shadowOf(list).performItemClick(1);
		// The unfinished total drops from 4 to 2 after one sign and one reject.
		idleUntil(() -> "2".equals(text(page(1), R.id.unfinish_totalnum_tv)));
		assertEquals("2", server().last("cep/deliveryReject").param("rejectReasonType"));
		assertEquals("rejected", task("VD10003").get("status").getAsString());

		deliver.findViewById(R.id.complete_rbtn).performClick();
		idle();
		ListView done = page(2).findViewById(R.id.lv_unhandover);
		// The completed page lists the reject ahead of the earlier sign.
		assertEquals("VD10003;VD10002;", waybills(done));
		assertEquals("已拒收", text(row(done, "VD10003"), R.id.complete_state));
		assertEquals("已妥投", text(row(done, "VD10002"), R.id.complete_state));

		// Back to the first tab: the marker slides from the third tab's place.
		deliver.findViewById(R.id.un_receive_rbtn).performClick();
		Animation slide = deliver.findViewById(R.id.triangle).getAnimation();
		Transformation t = new Transformation();
		// With zero sizes and sampled at time 0, the animation's matrix gives its starting
		// translation.
		slide.initialize(0, 0, 0, 0);
		slide.getTransformation(0, t);
		float[] m = new float[9];
		t.getMatrix().getValues(m);
		// The marker starts two thirds across the screen, where the third tab's marker sits,
		// within 1 pixel. Integer division acts on the width before doubling, so a width of 1080
		// gives 720.
		assertEquals(CommonUtil.getScreenWidth(deliver) / 3 * 2, m[Matrix.MTRANS_X], 1);
	}

	@Test
	public void answersForTasksChangedElsewhere() {
		open();
		handOver();
		// The server data is changed behind the screen: one task is deleted, one is signed and one
		// is rejected.
		synchronized (server().data()) {
			tasks().remove(task("VD10001"));
			task("VD10002").addProperty("status", "signed");
			task("VD10003").addProperty("status", "rejected");
		}
		sign("VD10001");
		// Each sign brings up a dialog whose text matches what happened to that task elsewhere.
		assertEquals("该订单已被删除", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_content));
		sign("VD10002");
		assertEquals("该订单已在其他终端操作完成送货",
				text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_content));
		sign("VD10003");
		assertEquals("该订单已在其他终端操作拒收", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_content));
		// Only VD10004 remains unfinished; the three tasks changed on the server have all left the
		// list.
		assertEquals("1", text(page(1), R.id.unfinish_totalnum_tv));

		// A reason the server does not know: the task stays.
		SharePreUtil.saveStringToSharePreference("rej_message", "[{\"code\":9,\"reason\":\"其他\"}]");
		// The cached reasons now hold only code 9, which the server refuses, so the toast reports
		// failure and the count stays 1.
		row(unfinished(), "VD10004").findViewById(R.id.unfinish_refuse_btn).performClick();
		shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.rejectList)).performItemClick(0);
		idleUntil(() -> "操作失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", text(page(1), R.id.unfinish_totalnum_tv));

		deliver.findViewById(R.id.complete_rbtn).performClick();
		idle();
		ListView done = page(2).findViewById(R.id.lv_unhandover);
		assertEquals("已拒收", text(row(done, "VD10003"), R.id.complete_state));
		assertEquals("已妥投", text(row(done, "VD10002"), R.id.complete_state));
		// The deleted task does not reach the completed page.
		assertNull(row(done, "VD10001"));
	}

	@Test
	public void callDialsTheRecipientAndKeepsTheCount() {
		open();
		ListView list = page(0).findViewById(R.id.lv_unhandover);
		row(list, "VD10002").findViewById(R.id.unhandover_call_btn).performClick();
		Intent dial = nextStarted(deliver);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The dial intent carries the recipient's phone number as a tel: URI.
		assertEquals("tel:13900000002", dial.getDataString());
		idle();
		// After dialling, the button label shows one call.
		assertEquals("拨打(1)", text(row(list, "VD10002"), R.id.unhandover_call_btn));
		// The count is also kept in the local store, read here at index 2 of the manager's pending
		// tasks.
		assertEquals(1, DeliveryOP.getInstance().getAllUnHandTask(TestSupport.MANAGER).get(2).getCallNum());
	}
}
