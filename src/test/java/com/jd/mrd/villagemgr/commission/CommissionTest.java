package com.jd.mrd.villagemgr.commission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.jd.mrd.villagemgr.JDSendApp;
import com.jd.mrd.villagemgr.R;
import com.jd.mrd.villagemgr.TestSupport;
import com.jd.mrd.villagemgr.page.CommissionCompanyItemActivity;
import com.jd.mrd.villagemgr.page.CommissionHistoryClearingActivity;
import com.jd.mrd.villagemgr.page.CommissionMoneyItem;
import com.jd.mrd.villagemgr.page.MainFragActivity;
import com.jd.mrd.villagemgr.page.MainMenuActivity;
import com.jd.mrd.villagemgr.page.MonthCommissionActivity;
import com.jd.mrd.villagemgr.page.MonthCommissionItemActivity;
import com.jd.mrd.villagemgr.page.MyCommissionActivity;
import com.jd.mrd.villagemgr.page.MyCommissionHelpActivity;
import com.jd.mrd.villagemgr.view.PullToRefreshListView;
import com.jd.mrd.villagemgr.view.TitleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import stubserver.BackendServer;

/**
 * Commission and settlements against the stand-in's data for vm001 (station A1001): this month's
 * unconfirmed lines, this month's bill 90003, last month's 90001 and 90002.
 */
@RunWith(RobolectricTestRunner.class)
public class CommissionTest {
    /**
     * signInAtStation puts this code on the user info, and gateway params are expected to begin
     * with it, as in "A1001","CURRENTMONTH".
     */
    private static final String STATION = "A1001";
    /**
     * asked compares request paths with this value after a leading slash, while server().last is
     * given it without one.
     */
    private static final String GATEWAY = "mvc/jsfHttpGWP";

    /** Signs in and keeps the station code on the user info, as the home page does from /cep/index. */
    private static void signInAtStation() {
        // These tests open commission screens without the home page, so the code is set right
        // after signing in, before any screen reads it.
        TestSupport.signIn(TestSupport.MANAGER);
        JDSendApp.getInstance().getUserInfo().setStationCode(STATION);
    }

    /**
     * Builds the activity through create, start and resume with the given intent, so the screen
     * sees the intent's extras.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Takes the intent that from started, waiting for it, and fails if it names another class. The
     * activity is built from that same intent so its extras carry over.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = TestSupport.nextStarted(from);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /**
     * Counts data rows only. For example, an adapter count of 6 with no header and one footer
     * gives 5.
     */
    private static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** A data row of a list, as its adapter draws it. */
    private static View row(ListView list, int position) {
        // With null as the recycled view, each call draws a new row from the adapter's current
        // data, so callers that wait on a row call this again rather than keep an old view.
        return list.getAdapter().getView(list.getHeaderViewsCount() + position, null, list);
    }

    /** How many gateway calls of a finance method the stand-in got so far, with this param if given. */
    private static long asked(String method, String param) {
        // Counts recorded requests to the gateway whose method param matches and, unless param is
        // null, whose param matches too. A step's effect is read as the change in this count.
        return TestSupport.server().requests().stream().filter(r -> r.path.equals("/" + GATEWAY)
                && method.equals(r.param("method")) && (param == null || param.equals(r.param("param")))).count();
    }

    private static boolean askedFor(String path, String account) {
        // Only the latest request to the path is checked, so an earlier request with the account
        // no longer counts once another account asked.
        BackendServer.Request r = TestSupport.server().last(path);
        return r != null && account.equals(r.param("jdAccount"));
    }

    /** A user scrolls to the end of a paged list, which asks for its next page. */
    private static void scrollToEnd(PullToRefreshListView list) {
        // Index of the last data row, skipping footers. After setSelection, the wait lets layout
        // make that row visible, and only then is the idle scroll state handed to the list.
        int last = list.getAdapter().getCount() - 1 - list.getFooterViewsCount();
        list.setSelection(last);
        TestSupport.idleUntil(() -> list.getLastVisiblePosition() >= last);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /**
     * Calendar.add rolls the year over, so in January, back 1 formats December of the year before.
     */
    private static String month(int back, String pattern) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, -back);
        return new SimpleDateFormat(pattern).format(c.getTime());
    }

    private static ListView history() {
        signInAtStation();
        return open(CommissionHistoryClearingActivity.class, new Intent())
                .findViewById(R.id.commission_history_clearing_listview);
    }

    /** Expands a month of the history and waits for its figures. */
    private static View expand(ListView list, int position) {
        row(list, position).findViewById(R.id.commission_title_item_lay).performClick();
        // Polls new drawings of the row until its details show, then returns such a drawing.
        TestSupport.idleUntil(() -> row(list, position).findViewById(R.id.commission_details_lay).getVisibility() == View.VISIBLE);
        return row(list, position);
    }

    /** Last month's bills, opened from its history row. */
    private static ListView lastMonthBills() {
        // Row 1 is last month, since row 0 is this month. Tapping its details opens the bills from
        // the activity that owns the list.
        ListView months = history();
        expand(months, 1).findViewById(R.id.commission_details_lay).performClick();
        CommissionCompanyItemActivity bills = next((Activity) months.getContext(), CommissionCompanyItemActivity.class);
        assertEquals(month(1, "yyyy年MM月") + "佣金明细", text(bills, R.id.commission_company_titleName_tv));
        return bills.findViewById(R.id.company_listview);
    }

    @Test
    public void overviewFromHomeGridOpensEachRowAndHelp() {
        MainFragActivity main = open(MainFragActivity.class, TestSupport.signIn(TestSupport.MANAGER));
        // This test goes through the home page, so it waits for the station code to appear instead
        // of setting it.
        TestSupport.idleUntil(() -> STATION.equals(JDSendApp.getInstance().getUserInfo().getStationCode()));
        ViewGroup grid = main.findViewById(R.id.home_page_main_item_layout);
        ((ViewGroup) grid.getChildAt(0)).getChildAt(0).performClick();
        MyCommissionActivity c = next(main, MyCommissionActivity.class);
        // This month: the station's unconfirmed lines, yesterday's of them; confirmed: this month's bills (ap - ar).
        TestSupport.idleUntil(() -> text(c, R.id.tmcommission_tv).equals("74.93")
                && text(c, R.id.yesterdaycommission_tv).equals("12.60") && text(c, R.id.lmcommission_tv).equals("9.80"));
        assertEquals("6222 **** **** 1001", text(c, R.id.caredNum_tv));
        assertEquals("vm001", TestSupport.server().last("cep/getFee").param("jdAccount"));
        // Each tap's started intent is consumed by next, so the following next call only sees what
        // the following tap started.
        c.findViewById(R.id.tmcommission_lay).performClick();
        next(c, MonthCommissionActivity.class);
        c.findViewById(R.id.lmcommission_tv).performClick();
        next(c, CommissionHistoryClearingActivity.class);
        ((TitleView) c.findViewById(R.id.myCommission_titleView)).getRightTextButton().performClick();
        String help = text(next(c, MyCommissionHelpActivity.class), R.id.help_tv);
        // The check for '<' fails if raw markup tags reach the screen.
        assertEquals("佣金说明", help.substring(0, 4));
        assertFalse(help.contains("<"));
    }

    @Test
    public void overviewWithoutCommissionOrCardAndOnError() {
        // Signing in as demo_account gives the placeholder texts asserted below, with no
        // commission and no bound card, and an empty card number.
        TestSupport.signIn("demo_account");
        MyCommissionActivity c = open(MyCommissionActivity.class, new Intent());
        TestSupport.idleUntil(() -> text(c, R.id.myCard_tv).equals("您还未绑定银行卡"));
        assertEquals("加油推广哦~", text(c, R.id.yesterdaycommission_tv));
        assertEquals("加油推广哦~", text(c, R.id.tmcommission_tv));
        assertEquals("暂未结算", text(c, R.id.lmcommission_tv));
        assertEquals("", text(c, R.id.caredNum_tv));

        // With this user code the server's answer leads to the error toast. The wait also needs
        // the progress dialog to be closed again.
        JDSendApp.getInstance().getUserInfo().setUserCode("nobody");
        open(MyCommissionActivity.class, new Intent());
        TestSupport.idleUntil(() -> "数据获取异常！".equals(ShadowToast.getTextOfLatestToast()) && !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void monthByTypeFromTheGateway() {
        signInAtStation();
        MonthCommissionActivity m = open(MonthCommissionActivity.class, new Intent());
        // The five type totals add up to the overview's month figure: 60.62 + 14.98 - 2.67 - 3 + 5
        // = 74.93.
        TestSupport.idleUntil(() -> text(m, R.id.monthcommission_shopping_money).equals("60.62"));
        assertEquals("14.98", text(m, R.id.monthcommission_spread_money));
        assertEquals("-2.67", text(m, R.id.monthcommission_shoppingreturn_money));
        assertEquals("-3", text(m, R.id.monthcommission_spreadreturn_money));
        assertEquals("5", text(m, R.id.monthcommission_tiaozhang_money));
        // The last gateway call must name the finance query service, the app id, and the station
        // with CURRENTMONTH. It must also carry the signed-in account as the pin header.
        BackendServer.Request r = TestSupport.server().last(GATEWAY);
        assertEquals("com.jd.ql.cep.jsf.QlFinanceQueryService", r.param("service"));
        assertEquals("\"A1001\",\"CURRENTMONTH\"", r.param("param"));
        assertEquals("8167", r.param("appId"));
        assertEquals("vm001", r.header("pin"));

        // Tapping a type starts its items screen with the title and the type's itemid as extras.
        // The list of five type sums is passed along too.
        m.findViewById(R.id.monthcommission_spread_lay).performClick();
        Intent item = TestSupport.nextStarted(m);
        assertEquals("推广客户订单提成", item.getStringExtra("title"));
        assertEquals(2, item.getIntExtra("itemid", 0));
        assertEquals(5, ((List<?>) item.getSerializableExtra("unconfirmedFeeSum")).size());
    }

    @Test
    public void itemsOfATypePagedAndSwitched() {
        signInAtStation();
        MonthCommissionActivity m = open(MonthCommissionActivity.class, new Intent());
        TestSupport.idleUntil(() -> text(m, R.id.monthcommission_shopping_money).equals("60.62"));
        m.findViewById(R.id.monthcommission_shopping_lay).performClick();
        MonthCommissionItemActivity a = next(m, MonthCommissionItemActivity.class);
        PullToRefreshListView list = a.findViewById(R.id.commission_detail_list_view);
        TestSupport.idleUntil(() -> rows(list) == 5);
        assertEquals("代购订单提成", text(a, R.id.commission_tvTitleName));
        assertEquals("60.62", text(a, R.id.commission_total_price_tv));
        assertEquals("DG1001", text(row(list, 0), R.id.commission_item_orderid_tv));
        assertEquals("199元", text(row(list, 0), R.id.commission_item_money_tv));
        assertEquals("5.97元", text(row(list, 0), R.id.commission_item_percentage_tv));

        scrollToEnd(list);
        TestSupport.idleUntil(() -> rows(list) == 6);
        assertEquals("\"A1001\",\"CURRENTMONTH\",1,2", TestSupport.server().last(GATEWAY).param("param"));
        // Once the last page is in, a second scroll must send no request, so the count stays the
        // same.
        long asked = asked("getUnconfirmFeeDetailByTypeByPage", null);
        scrollToEnd(list);
        assertEquals(asked, asked("getUnconfirmFeeDetailByTypeByPage", null));

        // The title opens the type switcher. Choosing spread closes it and replaces the rows with
        // spread's two, totalling 14.98 as on the month screen.
        a.findViewById(R.id.commission_tvtitlename_lay).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.commission_switch_layout).getVisibility());
        a.findViewById(R.id.commission_spread_layout).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.commission_switch_layout).getVisibility());
        TestSupport.idleUntil(() -> rows(list) == 2);
        assertEquals("推广客户订单提成", text(a, R.id.commission_tvTitleName));
        assertEquals("14.98", text(a, R.id.commission_total_price_tv));
        assertEquals("TG1001", text(row(list, 0), R.id.commission_item_orderid_tv));
    }

    /** The shopping items of this month, opened from the month's overview. */
    private static MonthCommissionItemActivity shoppingItems() {
        signInAtStation();
        MonthCommissionActivity m = open(MonthCommissionActivity.class, new Intent());
        TestSupport.idleUntil(() -> text(m, R.id.monthcommission_shopping_money).equals("60.62"));
        m.findViewById(R.id.monthcommission_shopping_lay).performClick();
        return next(m, MonthCommissionItemActivity.class);
    }

    private static void switchTo(Activity a, int type) {
        a.findViewById(R.id.commission_tvtitlename_lay).performClick();
        a.findViewById(type).performClick();
    }

    /** Runs a step whose requests find no server. */
    private static void offline(Runnable step) {
        // Port 1 on the local host has no server, so requests made by step fail. The finally puts
        // the BackendServer address back even if step throws.
        String serverUrl = System.getProperty("villagemgr.server");
        System.setProperty("villagemgr.server", "http://127.0.0.1:1");
        try {
            step.run();
        } finally {
            System.setProperty("villagemgr.server", serverUrl);
        }
    }

    @Test
    public void itemsShowOnlyTheShownTypeAndEachRowOnce() throws InterruptedException {
        MonthCommissionItemActivity a = shoppingItems();
        PullToRefreshListView list = a.findViewById(R.id.commission_detail_list_view);
        TestSupport.idleUntil(() -> rows(list) == 5);
        scrollToEnd(list);
        Thread.sleep(500); // the answer of shopping's page 2 now waits on the main looper
        // Spread's request fails offline while shopping's page 2 answer is still queued. Zero rows
        // after the footer hides means that stale shopping page was not appended to spread.
        offline(() -> switchTo(a, R.id.commission_spread_layout));
        View footer = list.findViewById(R.id.pull_to_refresh_foot_content);
        TestSupport.idleUntil(() -> footer.getVisibility() == View.GONE);
        assertEquals(0, rows(list));

        // The type shown, tapped again, shows its first page afresh.
        switchTo(a, R.id.commission_shopping_layout);
        TestSupport.idleUntil(() -> rows(list) == 5);
        scrollToEnd(list);
        TestSupport.idleUntil(() -> rows(list) == 6);
        switchTo(a, R.id.commission_shopping_layout);
        TestSupport.idleUntil(() -> rows(list) == 5);
        assertEquals("DG1001", text(row(list, 0), R.id.commission_item_orderid_tv));
    }

    @Test
    public void itemsAskForAFailedPageAgain() {
        MonthCommissionItemActivity a = shoppingItems();
        PullToRefreshListView list = a.findViewById(R.id.commission_detail_list_view);
        TestSupport.idleUntil(() -> rows(list) == 5);
        // Page 2 fails while offline. After the footer hides, a plain scroll must ask again with
        // the same page-2 param and add the sixth row.
        offline(() -> scrollToEnd(list));
        View footer = list.findViewById(R.id.pull_to_refresh_foot_content);
        TestSupport.idleUntil(() -> footer.getVisibility() == View.GONE);
        scrollToEnd(list);
        TestSupport.idleUntil(() -> rows(list) == 6);
        assertEquals("\"A1001\",\"CURRENTMONTH\",1,2", TestSupport.server().last(GATEWAY).param("param"));
    }

    @Test
    public void historyMonthsWithTheirTotals() {
        // This month's confirmed-fee param in yyyy-MM form, counted before the screen opens so the
        // increase can be checked.
        String thisMonth = "\"A1001\",\"" + month(0, "yyyy-MM") + "\"";
        long before = asked("getConfirmedFeeByMonth", thisMonth);
        ListView list = history();
        Calendar now = Calendar.getInstance();
        // One row per month from a fixed start. Calendar.MONTH is zero-based, so a YEAR two past
        // 2015 with MONTH 5 expects 24 + 5 - 2 = 27 rows.
        assertEquals((now.get(Calendar.YEAR) - 2015) * 12 + now.get(Calendar.MONTH) - 2, rows(list));
        // This month opens expanded: bill 90003 (9.80).
        TestSupport.idleUntil(() -> row(list, 0).findViewById(R.id.commission_details_lay).getVisibility() == View.VISIBLE);
        View month = row(list, 0);
        assertEquals(month(0, "yyyy年MM月"), text(month, R.id.commission_historyclearing_year_tv));
        assertEquals("9.80", text(month, R.id.commission_money_value_tv));
        assertEquals("0.00", text(month, R.id.commission_tax_value_tv));
        assertEquals("待发放", text(month, R.id.commission_status_value_tv));
        // each bind of the row before the answer asks again, so the count depends on the layout passes
        assertTrue(asked("getConfirmedFeeByMonth", thisMonth) > before);

        // Last month: ap 92 + 14, ar 9 + 4.15 (tax 4.15); gross adds the tax back.
        month = expand(list, 1);
        assertEquals("97.00", text(month, R.id.commission_money_value_tv));
        assertEquals("4.15", text(month, R.id.commission_tax_value_tv));
        assertEquals("92.85", text(month, R.id.commission_real_value_tv));
        assertEquals("已发放", text(month, R.id.commission_status_value_tv));
    }

    @Test
    public void billsOfAMonth() {
        ListView bills = lastMonthBills();
        // The two bills, 78.85 and 14.0, add up to the 92.85 net that the history shows for last
        // month.
        assertEquals(2, rows(bills));
        View bill = row(bills, 0);
        assertEquals("京东乡村结算中心", text(bill, R.id.commission_companyname_tv));
        assertEquals("90001", text(bill, R.id.commission_clearingnumber_value_tv));
        assertEquals("78.85", text(bill, R.id.commission_money_value_tv));
        assertEquals("已发放", text(bill, R.id.commission_status_value_tv));
        assertEquals(month(1, "yyyy-MM"), text(bill, R.id.commission_Operatingtime_value_tv).substring(0, 7));
        assertEquals("14.0", text(row(bills, 1), R.id.commission_money_value_tv));
    }

    @Test
    public void linesOfABillPaged() {
        ListView bills = lastMonthBills();
        // An item click on bill 90001 opens its lines. Their page-1 request carries the bill id
        // and 1.
        bills.performItemClick(row(bills, 0), 0, 0);
        CommissionMoneyItem a = next((Activity) bills.getContext(), CommissionMoneyItem.class);
        assertEquals("结算单90001  (元)", text(a, R.id.commission_total_title_tv));
        assertEquals("78.85", text(a, R.id.commission_total_price_tv));
        PullToRefreshListView list = a.findViewById(R.id.commission_moneyitem_listview);
        TestSupport.idleUntil(() -> rows(list) == 5);
        assertEquals("\"90001\",1", TestSupport.server().last(GATEWAY).param("param"));
        assertEquals("DG0801", text(row(list, 0), R.id.commission_item_orderid_tv));
        assertEquals("代购订单提成", text(row(list, 0), R.id.commission_item_monye_type_tv));
        assertEquals("-9元", text(row(list, 3), R.id.commission_item_percentage_tv));

        scrollToEnd(list);
        // Page 2 adds the tax line as the sixth row. A further scroll then sends no request.
        TestSupport.idleUntil(() -> rows(list) == 6);
        assertEquals("税金", text(row(list, 5), R.id.commission_item_monye_type_tv));
        long asked = asked("getConfirmedFeeDetailBySettlementIdByPage", null);
        scrollToEnd(list);
        assertEquals(asked, asked("getConfirmedFeeDetailBySettlementIdByPage", null));
    }

    private static PullToRefreshListView linesOf(String bill) {
        // Builds the lines screen straight from an intent with the bill as CodeNum and "0.0" as
        // Money, skipping the history and bills screens.
        Intent intent = new Intent().putExtra("CodeNum", bill).putExtra("Money", "0.0");
        return open(CommissionMoneyItem.class, intent).findViewById(R.id.commission_moneyitem_listview);
    }

    @Test
    public void aBillWithoutLinesShowsAnEmptyList() {
        signInAtStation();
        PullToRefreshListView list = linesOf("90004");
        // Waits for exactly one page-1 request for 90004, then idles one more second of real time.
        // This lets the empty answer be drawn before zero rows is checked.
        TestSupport.idleUntil(() -> asked("getConfirmedFeeDetailBySettlementIdByPage", "\"90004\",1") == 1);
        long answered = System.currentTimeMillis() + 1000;
        TestSupport.idleUntil(() -> System.currentTimeMillis() > answered);
        assertEquals(0, rows(list));
    }

    @Test
    public void aRecycledLineRowShowsNoValueItsLineLacks() {
        signInAtStation();
        PullToRefreshListView list = linesOf("90001");
        TestSupport.idleUntil(() -> rows(list) == 5);
        scrollToEnd(list);
        TestSupport.idleUntil(() -> rows(list) == 6);
        // The tax line has no order: drawn into the first line's row, its order and amount are blank.
        View tax = list.getAdapter().getView(list.getHeaderViewsCount() + 5, row(list, 0), list);
        assertEquals("", text(tax, R.id.commission_item_orderid_tv));
        assertEquals("", text(tax, R.id.commission_item_money_tv));
        assertEquals("4.15元", text(tax, R.id.commission_item_percentage_tv));
    }

    @Test
    public void mainMenuAsksForTheDemoAccount() {
        TestSupport.signIn(TestSupport.MANAGER);
        MainMenuActivity a = open(MainMenuActivity.class, new Intent());
        // Although vm001 signed in, the contract request must carry demo_account. The wait also
        // needs the progress dialog closed before the title button is tapped.
        TestSupport.idleUntil(() -> askedFor("cep/getContractInfo", "demo_account") && !ShadowDialog.getLatestDialog().isShowing());
        ((TitleView) a.findViewById(R.id.titleView)).getRightTextButton().performClick();
        assertEquals("发起请求", ShadowToast.getTextOfLatestToast());
        // The tap shows a toast first and then sends a fee request that again carries
        // demo_account.
        TestSupport.idleUntil(() -> askedFor("cep/getFee", "demo_account") && !ShadowDialog.getLatestDialog().isShowing());
    }
}
