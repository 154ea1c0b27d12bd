/*
 * Robolectric tests drive the customer screens as a signed-in manager against a local backend
 * whose JSON data the tests read and sometimes change. The counts helper walks from the home grid
 * to the counts screen and waits until its total matches the number of customers held for vm001.
 * The detail helper then taps a period card and builds the list screen from the intent that tap
 * started. Tests check the sent gateway object, the number of gateway requests and the list rows,
 * so they follow the helper order: counts, then detail, then idle waits before each assertion.
 */
package com.jd.mrd.villagemgr.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jd.mrd.villagemgr.R;
import com.jd.mrd.villagemgr.TestSupport;
import com.jd.mrd.villagemgr.entity.MyCustomerBean;
import com.jd.mrd.villagemgr.page.MainFragActivity;
import com.jd.mrd.villagemgr.page.MyCustomerActivity;
import com.jd.mrd.villagemgr.page.MyCustomerDetailActivity;
import com.jd.mrd.villagemgr.page.MyCustomerExperienceActivity;
import com.jd.mrd.villagemgr.view.TitleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import stubserver.BackendServer;

/** Customer counts, the how-to page and the paged list by period (gateway getMyCustomersByPage). */
@RunWith(RobolectricTestRunner.class)
public class CustomerTest {
    /**
     * Path of the paged-list gateway; sentDto reads its last request, and gatewayCalls counts
     * requests whose path is this with a leading slash.
     */
    private static final String GATEWAY = "mvc/jsfHttpGWP";

    /** Signs in and taps "我的客户" on the home grid; returns the counts screen with its counts shown. */
    private static MyCustomerActivity counts() {
        MainFragActivity frame = Robolectric.buildActivity(MainFragActivity.class, TestSupport.signIn(TestSupport.MANAGER)).setup().get();
        ViewGroup grid = frame.findViewById(R.id.home_page_main_item_layout);
        // The grid fills asynchronously, so its first cell is clicked only once at least one child
        // exists; the click goes to that cell's second child.
        TestSupport.idleUntil(() -> grid.getChildCount() > 0);
        ((ViewGroup) grid.getChildAt(0)).getChildAt(1).performClick();
        // Robolectric does not start the next activity by itself, so the intent the home frame
        // started is taken and built into a new activity here.
        MyCustomerActivity a = Robolectric.buildActivity(MyCustomerActivity.class, TestSupport.nextStarted(frame)).setup().get();
        TextView all = a.findViewById(R.id.myCustomer_a_tv);
        // The screen shows its all-time count only after the answer arrives; waiting until it
        // equals the size of vm001's customer array makes later taps see loaded counts.
        String expected = String.valueOf(TestSupport.server().data().getAsJsonObject("customers").getAsJsonArray("vm001").size());
        TestSupport.idleUntil(() -> expected.equals(all.getText().toString()));
        return a;
    }

    /** Taps a period card of the counts screen and opens the list it starts. */
    private static MyCustomerDetailActivity detail(MyCustomerActivity counts, int card) {
        counts.findViewById(card).performClick();
        return Robolectric.buildActivity(MyCustomerDetailActivity.class, TestSupport.nextStarted(counts)).setup().get();
    }

    private static JsonObject sentDto() {
        // The gateway carries the request object as a JSON string in the param parameter; it is
        // parsed here so tests can read type, jdAccount and page.curPage.
        return JsonParser.parseString(TestSupport.server().last(GATEWAY).param("param")).getAsJsonObject();
    }

    /**
     * Counts every recorded request to the gateway, so a test can show that an action sent exactly
     * one more request, or none.
     */
    private static int gatewayCalls() {
        int n = 0;
        for (BackendServer.Request r : TestSupport.server().requests()) {
            n += r.path.equals("/" + GATEWAY) ? 1 : 0;
        }
        return n;
    }

    /** Customer rows in the list, without its headers and footer. */
    private static int rows(ListView list) {
        // The adapter count includes header and footer views; with two headers, one footer and an
        // adapter count of 8, this gives 5.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The user scrolls the list to its end and lets go. */
    private static void scrollToEnd(ListView list) {
        // Selects the last customer row, the position just before the footer, and waits until
        // layout has made it visible. Calling the list's own scroll listener with
        // SCROLL_STATE_IDLE then plays the user letting go.
        list.setSelection(list.getCount() - 1 - list.getFooterViewsCount());
        TestSupport.idleUntil(() -> list.getLastVisiblePosition() >= list.getCount() - 1 - list.getFooterViewsCount());
        ((AbsListView.OnScrollListener) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void countsOpenTheListOfTheirPeriod() {
        MyCustomerActivity a = counts();
        // The counts come from getCustomerInfo, asked for the signed-in account.
        assertEquals("vm001", TestSupport.server().last("cep/getCustomerInfo").param("jdAccount"));
        String month = ((TextView) a.findViewById(R.id.myCustomer_m_tv)).getText().toString();
        a.findViewById(R.id.my_customer_month_detail_but_layout).performClick();
        Intent next = TestSupport.nextStarted(a);
        assertEquals(MyCustomerDetailActivity.class.getName(), next.getComponent().getClassName());
        // The month card passes period 1 and the counts bean, whose month count must equal the
        // text the screen showed.
        assertEquals(1, next.getIntExtra("CUSTOMER_LOAD_DATA_KEY", -1));
        assertEquals(month, ((MyCustomerBean) next.getSerializableExtra("CUSTOMER_LOAD_DATA_NUM_KEY")).getNumOfMonth());
    }

    @Test
    public void tapBeforeTheCountsComeAsksToWait() {
        TestSupport.signIn(TestSupport.MANAGER);
        MyCustomerActivity a;
        synchronized (TestSupport.server().data()) { // the stand-in answers once this is released
            // Built without an intent, so it relies on the sign-in stored just above.
            a = Robolectric.buildActivity(MyCustomerActivity.class).setup().get();
            a.findViewById(R.id.my_customer_week_detail_but_layout).performClick();
        }
        // With no counts yet, the card tap shows a wait toast and starts no activity.
        assertEquals("客户数据正在回来的路上...", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void rightTextOpensTheHowToPage() {
        MyCustomerActivity a = counts();
        ((TitleView) a.findViewById(R.id.myCustomer_titleView)).getRightTextButton().performClick();
        Intent next = TestSupport.nextStarted(a);
        assertEquals(MyCustomerExperienceActivity.class.getName(), next.getComponent().getClassName());
        MyCustomerExperienceActivity how = Robolectric.buildActivity(MyCustomerExperienceActivity.class, next).setup().get();
        View root = how.findViewById(android.R.id.content);
        // Each chosen info string must appear in exactly one view of the how-to page.
        for (int text : new int[] {R.string.myCustomer_experience_item_1_info, R.string.myCustomer_experience_item_2_info_11,
                R.string.myCustomer_experience_item_3_info}) {
            ArrayList<View> shown = new ArrayList<View>();
            root.findViewsWithText(shown, how.getString(text), View.FIND_VIEWS_WITH_TEXT);
            assertEquals(1, shown.size());
        }
        ((TitleView) how.findViewById(R.id.myCustomer_experience_titleView)).getBackImage().performClick();
        // The title's back image finishes the page.
        assertTrue(how.isFinishing());
    }

    @Test
    public void weekListStartsAtPageOneAndThePanelSwitchesPeriod() {
        // A customer created now is added under the data lock so the week list has at least one
        // row; the finally block removes it again, because the data outlives the test.
        JsonArray mine = TestSupport.server().data().getAsJsonObject("customers").getAsJsonArray("vm001");
        JsonObject fresh = new JsonObject();
        fresh.addProperty("jdAccount", "cust_new");
        fresh.addProperty("createTime", System.currentTimeMillis());
        synchronized (TestSupport.server().data()) {
            mine.add(fresh);
        }
        try {
            MyCustomerDetailActivity d = detail(counts(), R.id.my_customer_week_detail_but_layout);
            ListView list = d.findViewById(R.id.customer_detail_list_view);
            TestSupport.idleUntil(() -> rows(list) > 0);
            assertEquals("WEEK", sentDto().get("type").getAsString());
            assertEquals(1, sentDto().getAsJsonObject("page").get("curPage").getAsInt());
            assertEquals("vm001", sentDto().get("jdAccount").getAsString());
            // The row view is built from the adapter at the first position after the headers, and
            // the assertion expects the customer just added to be there.
            View first = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
            assertEquals("cust_new", ((TextView) first.findViewById(R.id.my_customer_detail_list_item_user_tv)).getText().toString());
            assertEquals("本周新增", ((TextView) d.findViewById(R.id.tvTitleName)).getText().toString());

            d.findViewById(R.id.my_customer_switch_but_layout).performClick();
            assertEquals(View.VISIBLE, d.findViewById(R.id.my_customer_switch_layout).getVisibility());
            // The request count is taken before switching, so the wait below can demand exactly
            // one new request for the month list.
            int calls = gatewayCalls();
            d.findViewById(R.id.my_customer_switch_month_layout).performClick();
            assertEquals(View.GONE, d.findViewById(R.id.my_customer_switch_layout).getVisibility());
            assertEquals("本月新增", ((TextView) d.findViewById(R.id.tvTitleName)).getText().toString());
            assertEquals("本月新增客户(个)", ((TextView) d.findViewById(R.id.my_customer_detail_new_customer_tip_tv)).getText().toString());
            // Waits for both the single new gateway request and filled rows before the sent object
            // is read.
            TestSupport.idleUntil(() -> gatewayCalls() == calls + 1 && rows(list) > 0);
            assertEquals("MONTH", sentDto().get("type").getAsString());
            assertEquals(1, sentDto().getAsJsonObject("page").get("curPage").getAsInt());

            d.findViewById(R.id.my_customer_switch_but_layout).performClick();
            d.findViewById(R.id.my_customer_switch_month_layout).performClick(); // the period shown: no new request
            assertEquals(View.GONE, d.findViewById(R.id.my_customer_switch_layout).getVisibility());
            // Choosing the period already shown only closes the panel.
            assertEquals(calls + 1, gatewayCalls());
        } finally {
            synchronized (TestSupport.server().data()) {
                mine.remove(fresh);
            }
        }
    }

    @Test
    public void allPagesLoadUntilTheCountThenStop() {
        MyCustomerDetailActivity d = detail(counts(), R.id.my_customer_all_detail_but_layout);
        ListView list = d.findViewById(R.id.customer_detail_list_view);
        // All of vm001's customers; the second page must bring the row count up to this number.
        int all = TestSupport.server().data().getAsJsonObject("customers").getAsJsonArray("vm001").size();
        // The first page holds five rows and is asked for with curPage 1.
        TestSupport.idleUntil(() -> rows(list) == 5);
        assertEquals(1, sentDto().getAsJsonObject("page").get("curPage").getAsInt());

        scrollToEnd(list);
        TestSupport.idleUntil(() -> rows(list) == all);
        assertEquals("ALL", sentDto().get("type").getAsString());
        assertEquals(2, sentDto().getAsJsonObject("page").get("curPage").getAsInt());

        int calls = gatewayCalls();
        scrollToEnd(list); // every customer is shown: the footer closes without a request
        // The footer's loading content is hidden, and the number of gateway calls is unchanged.
        assertEquals(View.GONE, list.findViewById(R.id.pull_to_refresh_foot_content).getVisibility());
        assertEquals(calls, gatewayCalls());
    }
}
