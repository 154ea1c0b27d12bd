/*
 * Drives the main frame in Robolectric, signed in as the manager, to check message polling, the
 * unread badges, the company and personal lists and the two detail screens. Each test starts from
 * the activity that signIn builds. Most tests first call poll, which finds the alarm the frame
 * scheduled for MessagePollingService, runs that service with the alarm's intent and waits for two
 * new count broadcasts. The tests then read badges, list rows and started intents, and use
 * server().last to check what the test server received. A test that adds a notice to the server's
 * shared data removes it in a finally block, under a lock on that data, so later tests see the
 * original set.
 */
package com.jd.mrd.villagemgr.message;

import static com.jd.mrd.villagemgr.TestSupport.idleUntil;
import static com.jd.mrd.villagemgr.TestSupport.nextStarted;
import static com.jd.mrd.villagemgr.TestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jd.mrd.villagemgr.R;
import com.jd.mrd.villagemgr.TestSupport;
import com.jd.mrd.villagemgr.adapter.MessageListAdapter;
import com.jd.mrd.villagemgr.entity.MessageInfoBean;
import com.jd.mrd.villagemgr.http.RequestManager;
import com.jd.mrd.villagemgr.page.CompanyMessageInfoActivity;
import com.jd.mrd.villagemgr.page.MainFragActivity;
import com.jd.mrd.villagemgr.page.PersonalMessageInfoActivity;
import com.jd.mrd.villagemgr.page.WebViewActivity;
import com.jd.mrd.villagemgr.service.MessagePollingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/** Messages: the polling alarm, the badges, the two lists and reading one message. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {
	/**
	 * The signed-in main frame, rebuilt before every test; poll, badge and openMessagesTab all
	 * read from it.
	 */
	private MainFragActivity main;

	@Before
	public void signIn() {
		// setup() takes the activity through create, start and resume, so the polling alarm that
		// poll looks for is already scheduled when a test begins.
		main = Robolectric.buildActivity(MainFragActivity.class, TestSupport.signIn(TestSupport.MANAGER)).setup().get();
	}

	/** Fires the polling alarm that the main frame set: the service runs with the alarm's intent. */
	private void poll() {
		// Only an alarm whose saved intent names MessagePollingService is used; if several match,
		// the last one in the list wins.
		Intent service = null;
		for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(main.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
			Intent i = shadowOf(a.operation).getSavedIntent();
			if (i.getComponent() != null && i.getComponent().getClassName().equals(MessagePollingService.class.getName())) {
				// The alarm must repeat at the service's own ALARM_MILLIS, so a changed interval
				// fails here.
				assertEquals(MessagePollingService.ALARM_MILLIS, a.interval);
				service = i;
			}
		}
		// Broadcasts from earlier polls stay in the shadow's list, so the size before the run lets
		// the wait below detect exactly the two new ones.
		int before = counts().size();
		// handleIntent runs the service's work on this thread, but the two answers come back
		// later, hence the wait that follows.
		Robolectric.buildIntentService(MessagePollingService.class, service).create().handleIntent();
		// Each of the two answers (company, personal) broadcasts the counts once stored.
		idleUntil(() -> counts().size() == before + 2);
	}

	/**
	 * Collects, in send order, every broadcast with the count action from the application's
	 * shadow; the last entry holds the newest company and personal sums.
	 */
	private static List<Intent> counts() {
		List<Intent> out = new ArrayList<Intent>();
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ("com.jd.mrd.village.message.company_personal.sum".equals(i.getAction())) {
				out.add(i);
			}
		}
		return out;
	}

	/** A badge's text, or "" when it is hidden. */
	private String badge(int id) {
		TextView v = main.findViewById(id);
		// INVISIBLE and GONE both count as hidden.
		return v.getVisibility() == View.VISIBLE ? v.getText().toString() : "";
	}

	private void idle() {
		// Runs every task queued on the main looper, so click handlers and posted UI updates
		// finish before the next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ListView openMessagesTab() {
		// The tab click only queues fragment work; the idle lets the company list exist before it
		// is looked up.
		main.findViewById(R.id.rela_msg).performClick();
		idle();
		return main.findViewById(R.id.message_company_list_lv);
	}

	private static ListAdapter rows(ListView list) {
		// The list carries a header view, so getAdapter returns a HeaderViewListAdapter; the
		// wrapped adapter gives indexes that start at the first message rather than at the header.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static String titles(ListView list) {
		StringBuilder s = new StringBuilder();
		// Each row is built fresh with a null convertView, so the text comes from the adapter's
		// data and not from rows already on screen; four rows give four titles, each followed by a
		// semicolon.
		for (int i = 0; i < rows(list).getCount(); i++) {
			View row = rows(list).getView(i, null, list);
			s.append(((TextView) row.findViewById(R.id.message_title_tv)).getText()).append(';');
		}
		return s.toString();
	}

	/** Scrolls to the row at index i (below the pull header) and taps it as the list delivers a tap. */
	private static void tapRow(ListView list, int i) {
		// Header views come before the data rows, so with one header the fourth message (i = 3)
		// sits at list position 4.
		int position = list.getHeaderViewsCount() + i;
		list.setSelection(position);
		// The 100 ms let the list lay out after setSelection, so the target row exists as a child
		// view before it is fetched.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Child views exist only for visible rows, so the child index is the position minus the
		// first visible position; the id passed is the data index i.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, i);
	}

	@Test
	public void pollStoresNoticesSinceTheLastQueryAndCountsThemUnread() {
		poll();
		// A first poll sends lastRequestTime 0, so the server returns every notice.
		assertEquals("0", server().last("cep/getNoticeList").param("lastRequestTime"));
		// 4 company and 2 personal notices; the delivery notice (type 11) is not a message.
		assertEquals("6", badge(R.id.tvMsgNum));
		Intent sums = counts().get(counts().size() - 1);
		assertEquals(4, sums.getIntExtra("company_msg_sum", -1));
		assertEquals(2, sums.getIntExtra("personal_msg_sum", -1));

		// The next poll sends the query time the server gave and finds nothing new.
		poll();
		// The second query carries a positive time taken from the first answer.
		assertTrue(Long.parseLong(server().last("cep/getNoticeList").param("lastRequestTime")) > 0);
		assertEquals("6", badge(R.id.tvMsgNum));

		JsonArray company = server().data().getAsJsonObject("notices").getAsJsonArray("company");
		// A deep copy of a company notice, with a new id and a publish time of now, is newer than
		// the last query time, so the third poll counts only this one and 6 becomes 7.
		JsonObject fresh = company.get(0).getAsJsonObject().deepCopy();
		fresh.addProperty("id", 199);
		fresh.addProperty("publishTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		// The lock on the shared data orders this change with other code that locks the same
		// object.
		synchronized (server().data()) {
			company.add(fresh);
		}
		try {
			poll();
			assertEquals("7", badge(R.id.tvMsgNum));
		} finally {
			synchronized (server().data()) {
				company.remove(fresh);
			}
		}
	}

	@Test
	public void messagesTabShowsBothPagesAndReadingClearsTheirBadges() {
		poll();
		ListView company = openMessagesTab();
		// The list is ready once its adapter is set and all four company notices are loaded.
		idleUntil(() -> company.getAdapter() != null && rows(company).getCount() == 4);
		assertEquals("本月推广之星;家电下乡促销;端午节配送安排;乡村管家上线通知;", titles(company));
		// The company page was read: its badge is gone, the personal one and the tab bar show 2.
		assertEquals("", badge(R.id.company_msg_sum));
		assertEquals("2", badge(R.id.personal_msg_sum));
		assertEquals("2", badge(R.id.tvMsgNum));

		// relaRight switches to the personal page; reading it clears its badge, and with both
		// pages read the tab bar badge is hidden too.
		main.findViewById(R.id.relaRight).performClick();
		idle();
		ListView personal = main.findViewById(R.id.message_personal_list_lv);
		assertEquals("合同即将到期;佣金已结算;", titles(personal));
		assertTrue(((RadioButton) main.findViewById(R.id.message_personal_rbtn)).isChecked());
		assertEquals("", badge(R.id.personal_msg_sum));
		assertEquals("", badge(R.id.tvMsgNum));

		// A swipe back selects the company tab.
		((ViewPager) main.findViewById(R.id.message_list_vp)).setCurrentItem(0);
		idle();
		// A page change made through the pager, not through a click, must still update the radio
		// buttons.
		assertTrue(((RadioButton) main.findViewById(R.id.message_company_rbtn)).isChecked());

		// Leaving the tab and coming back shows the pages again.
		main.findViewById(R.id.rela_home).performClick();
		idle();
		// Coming back rebuilds the tab, and the wait checks that the company list fills again with
		// the same four rows.
		ListView again = openMessagesTab();
		idleUntil(() -> again.getAdapter() != null && rows(again).getCount() == 4);
	}

	@Test
	public void rowsShowTheNoticeImageOrTheIconOfItsType() {
		poll();
		ListView company = openMessagesTab();
		idleUntil(() -> company.getAdapter() != null && rows(company).getCount() == 4);
		// Row 0 shows the icon for its notice type, which is checked through the resource the
		// drawable was created from.
		ImageView star = rows(company).getView(0, null, company).findViewById(R.id.mes_img_iv);
		assertEquals(R.drawable.dynamic_icon, shadowOf(star.getDrawable()).getCreatedFromResId());
		ImageView sale = rows(company).getView(1, null, company).findViewById(R.id.mes_img_iv);
		// Row 1's picture loads over the network; once it arrives the drawable is a BitmapDrawable
		// and the server has logged the image request.
		idleUntil(() -> sale.getDrawable() instanceof BitmapDrawable);
		assertTrue(server().last("img/notice-103.png") != null);
	}

	@Test
	public void aReusedRowKeepsItsOwnIconAndRowsShareOneQueue() {
		// A picture URL on the test server, used to tell this request apart from the others on the
		// queue.
		String picture = server().baseUrl() + "/img/notice-reused.png";
		MessageListAdapter adapter = new MessageListAdapter(main);
		// Gson's fromJson(String) parses leniently, so unquoted names and single quotes are
		// accepted; the first bean has a picture, and the second has an empty imageUrl.
		adapter.setArrayList(new ArrayList<MessageInfoBean>(Arrays.asList(
				new Gson().fromJson("{id:1,noticeType:3,imageUrl:'" + picture + "'}", MessageInfoBean.class),
				new Gson().fromJson("{id:2,noticeType:4,imageUrl:''}", MessageInfoBean.class))));
		AtomicBoolean loaded = new AtomicBoolean();
		// The listener flags the moment the first row's picture request finishes, whether it
		// succeeded or failed.
		RequestManager.getRequestQueue().addRequestFinishedListener(r -> {
			if (r.getUrl().equals(picture)) {
				loaded.set(true);
			}
		});
		// Live dispatcher threads are counted before rows are built; an equal count afterwards
		// shows that loading row pictures started no new request queue.
		long dispatchers = dispatchers();
		View row = adapter.getView(0, null, null);
		// After the late picture arrives, the reused view must still show row 1's type icon and
		// not row 0's picture.
		adapter.getView(1, row, null); // the row is reused before its picture came
		assertEquals(dispatchers, dispatchers());
		idleUntil(loaded::get);
		ImageView icon = row.findViewById(R.id.mes_img_iv);
		assertEquals(R.drawable.dynamic_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	/** The live network threads of Volley's request queues. */
	private static long dispatchers() {
		// Counts live NetworkDispatcher threads across the JVM, including those of queues made by
		// earlier tests, so only the change between two counts matters.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher && t.isAlive()).count();
	}

	@Test
	public void pullToRefreshReloadsTheList() {
		ListView company = openMessagesTab();
		idleUntil(() -> company.getAdapter() != null);
		// Before any poll nothing is stored, so the list opens empty; the poll then raises the
		// badge to 4 without refilling the open list.
		assertEquals(0, rows(company).getCount());
		poll();
		assertEquals(0, rows(company).getCount());
		assertEquals("4", badge(R.id.company_msg_sum));

		// A down at y 5, a move to y 400 and an up make a downward pull that triggers a reload;
		// all three events share the down time t.
		long t = SystemClock.uptimeMillis();
		company.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 5, 0));
		company.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, 400, 0));
		company.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 10, 400, 0));
		idleUntil(() -> rows(company).getCount() == 4);
		// The reload counts as reading the company page, so its badge is hidden.
		assertEquals("", badge(R.id.company_msg_sum));
	}

	@Test
	public void companyMessageShowsItsHtmlAndOpensItsLinksInTheApp() {
		poll();
		ListView company = openMessagesTab();
		idleUntil(() -> company.getAdapter() != null && rows(company).getCount() == 4);
		// Taps the fourth company row, whose title the next assertion checks.
		tapRow(company, 3);
		Intent open = nextStarted(main);
		assertEquals(CompanyMessageInfoActivity.class.getName(), open.getComponent().getClassName());
		// The detail screen is built from the exact intent the list started, so the screen shows
		// what that intent carries.
		CompanyMessageInfoActivity info = Robolectric.buildActivity(CompanyMessageInfoActivity.class, open).setup().get();
		assertEquals("乡村管家上线通知", ((TextView) info.findViewById(R.id.mess_noticeTitle_tv)).getText().toString());
		TextView content = info.findViewById(R.id.mess_noticeContent_tv);
		assertTrue(content.getText().toString().contains("乡村管家正式上线"));

		// A tap on the link: LinkMovementMethod runs the first ClickableSpan at the tapped place.
		Spanned text = (Spanned) content.getText();
		// The span is found at the offset of the link text instead of through touches; calling its
		// onClick does what a tap there would do.
		int at = text.toString().indexOf("点击查看详情");
		// getSpans with equal start and end returns the spans covering that offset, and index 0 is
		// the link's span.
		text.getSpans(at, at, ClickableSpan.class)[0].onClick(content);
		Intent web = nextStarted(info);
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		// The link opens in WebViewActivity, with the URL under paramurl and a fixed title under
		// paramtitle.
		assertEquals(server().baseUrl() + "/page/notice/101", web.getStringExtra("paramurl"));
		assertEquals("消息详情", web.getStringExtra("paramtitle"));
	}

	@Test
	public void personalMessageShowsItsHtml() {
		poll();
		openMessagesTab();
		main.findViewById(R.id.relaRight).performClick();
		idle();
		ListView personal = main.findViewById(R.id.message_personal_list_lv);
		tapRow(personal, 0);
		Intent open = nextStarted(main);
		// Personal row 0 is notice 202, passed on as the String extra noticeId.
		assertEquals("202", open.getStringExtra("noticeId"));
		PersonalMessageInfoActivity info = Robolectric.buildActivity(PersonalMessageInfoActivity.class, open).setup().get();
		assertEquals("合同即将到期", ((TextView) info.findViewById(R.id.mess_personal_noticeTitle_tv)).getText().toString());
		// trim drops the whitespace around the text rendered from the HTML.
		assertEquals("合同HT-2015-1001即将到期。",
				((TextView) info.findViewById(R.id.mess_personal_noticeContent_tv)).getText().toString().trim());
	}
}
