/*
 * Drives the signed-in main frame under Robolectric against a local backend whose JSON data the
 * tests may edit, and checks what the home tab shows and which screens its taps start. Each test
 * starts from home(), which signs in and idles the main looper until the summary name is filled.
 * Tests that change backend data first call data(), which snapshots it into saved; putDataBack
 * then restores those top-level entries after the test. Helpers read text by view id, build
 * adapter rows, filter recorded requests by path and check web-page intents by their extras. A tap
 * that starts a screen is checked through TestSupport.nextStarted right after the tap.
 */
package com.jd.mrd.villagemgr.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jd.mrd.villagemgr.JDSendApp;
import com.jd.mrd.villagemgr.R;
import com.jd.mrd.villagemgr.TestSupport;
import com.jd.mrd.villagemgr.http.RequestManager;
import com.jd.mrd.villagemgr.page.ActivityAreaActivity;
import com.jd.mrd.villagemgr.page.HomeItemMorePageActivity;
import com.jd.mrd.villagemgr.page.MainFragActivity;
import com.jd.mrd.villagemgr.page.MerchandisingActivity;
import com.jd.mrd.villagemgr.page.MyCommissionActivity;
import com.jd.mrd.villagemgr.page.MyCustomerActivity;
import com.jd.mrd.villagemgr.page.PromotionURLAcitivity;
import com.jd.mrd.villagemgr.page.WebViewActivity;
import com.jd.mrd.villagemgr.utils.HttpImageLoad;
import com.jd.mrd.villagemgr.view.AutoScrollViewPager;
import com.jd.mrd.villagemgr.view.ImageDrawable;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import stubserver.BackendServer;

/** The home tab: summary, feature grid, hot goods, sale tiles, carousel and the screens they open. */
@RunWith(RobolectricTestRunner.class)
public class HomePageTest {
    /**
     * Deep copy taken by data(); it stays null in tests that never call data(), and then
     * putDataBack does nothing.
     */
    private JsonObject saved;

    /** Signs in as the village manager; the home tab is shown once its summary has arrived. */
    private MainFragActivity home() {
        MainFragActivity frame = Robolectric.buildActivity(MainFragActivity.class, TestSupport.signIn(TestSupport.MANAGER)).setup().get();
        // The name field stays empty until the summary answer is applied, so a non-empty name
        // shows the first answer has been handled; other sections may still be loading.
        TestSupport.idleUntil(() -> text(frame, R.id.home_page_brokerage_detail_name_tv).length() > 0);
        return frame;
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if the id is
     * not under root.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /**
     * Builds a fresh row from the adapter with no convertView, so it reflects the current adapter
     * data even if the list was never laid out; clicks on it reach the listeners the adapter set
     * on the row.
     */
    private static View row(AdapterView<?> list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Paths match exactly, leading slash included (for example "/cep/getActivities"), and every
     * request recorded so far is searched, including those from earlier steps of the same test.
     */
    private static List<BackendServer.Request> requests(String path) {
        return TestSupport.server().requests().stream().filter(r -> r.path.equals(path)).collect(Collectors.toList());
    }

    /** Idles the main looper a little longer, for answers that change nothing on screen. */
    private static void settle() {
        // Wall-clock deadline half a second ahead; idleUntil keeps running the main looper until
        // it passes, so callbacks queued by late answers get to run.
        long end = System.currentTimeMillis() + 500;
        TestSupport.idleUntil(() -> System.currentTimeMillis() > end);
    }

    /**
     * Checks the intent WebViewActivity expects: the URL in "paramurl", matched only by its end so
     * the server base can vary; the title in "paramtitle"; and the "paramtotype" int, where -1
     * means the extra was absent.
     */
    private static void assertWebPage(Intent page, String urlEnd, String title, int toType) {
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("paramurl"), page.getStringExtra("paramurl").endsWith(urlEnd));
        assertEquals(title, page.getStringExtra("paramtitle"));
        assertEquals(toType, page.getIntExtra("paramtotype", -1));
    }

    /** The stand-in's data, kept to be put back after the test; change it inside synchronized (data). */
    private JsonObject data() {
        // The returned object is the live data the server answers from, not the copy, so edits
        // apply to the next request.
        JsonObject data = TestSupport.server().data();
        synchronized (data) {
            // The copy is taken while holding the data's monitor, the same one the tests hold
            // while editing.
            saved = data.deepCopy();
        }
        return data;
    }

    private static JsonObject manager(JsonObject data) {
        // The first entry of "accounts" is taken to be the manager the tests sign in as; the edits
        // below rely on that order.
        return data.getAsJsonArray("accounts").get(0).getAsJsonObject();
    }

    @After
    public void putDataBack() {
        // Each top-level entry of the snapshot replaces the current one under the lock, which
        // undoes edits made anywhere inside those subtrees.
        if (saved != null) {
            JsonObject data = TestSupport.server().data();
            synchronized (data) {
                saved.entrySet().forEach(e -> data.add(e.getKey(), e.getValue()));
            }
        }
    }

    @Test
    public void summaryShowsTheMonthAndKeepsStationAndTgId() {
        MainFragActivity frame = home();
        assertEquals("张建国", text(frame, R.id.home_page_brokerage_detail_name_tv));
        assertEquals("建国乡村服务站", text(frame, R.id.home_page_brokerage_detail_site_tv));
        // Amounts are shown after the currency sign with two decimals.
        assertEquals("￥3560.50", text(frame, R.id.home_page_brokerage_detail_month_price_tv));
        assertEquals("￥74.93", text(frame, R.id.home_page_brokerage_detail_commission_price_tv));
        // The summary request must carry the signed-in account, and the station code and TG id are
        // expected to be stored on the app's user info.
        assertEquals("vm001", TestSupport.server().last("cep/index").param("jdAccount"));
        assertEquals("A1001", JDSendApp.getInstance().getUserInfo().getStationCode());
        assertEquals("TG1001", JDSendApp.getInstance().getUserInfo().getTgId());
    }

    @Test
    public void aSummaryWithoutDataKeepsThePageAndTheStoredCodes() throws Exception {
        // The controller is kept so the test can pause and resume the same activity later, which
        // sends a second summary request.
        ActivityController<MainFragActivity> screen = Robolectric.buildActivity(MainFragActivity.class,
                TestSupport.signIn(TestSupport.MANAGER)).setup();
        MainFragActivity frame = screen.get();
        TestSupport.idleUntil(() -> text(frame, R.id.home_page_brokerage_detail_name_tv).length() > 0);
        // A second HTTP server on a free loopback port (port 0 lets the system pick) answers
        // /cep/index with code 0 and null data: a successful call that carries nothing.
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        empty.createContext("/cep/index", ex -> {
            byte[] body = "{\"code\":0,\"data\":null}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        empty.start();
        AtomicBoolean answered = new AtomicBoolean();
        // The listener fires when the request queue finishes any request; only a summary URL sets
        // the flag, which tells the test the null answer arrived even though nothing on screen
        // changes.
        RequestManager.getRequestQueue().addRequestFinishedListener(r -> {
            if (r.getUrl().contains("/cep/index")) {
                answered.set(true);
            }
        });
        // The base URL is switched only for the span of pause and resume, so the resumed summary
        // request goes to the empty server; the finally block restores the main server before
        // anything else is sent.
        System.setProperty("villagemgr.server", "http://127.0.0.1:" + empty.getAddress().getPort());
        try {
            screen.pause().resume();
        } finally {
            System.setProperty("villagemgr.server", TestSupport.server().baseUrl());
        }
        try {
            // Waits for the answer, then settle gives the callbacks queued after it time to run
            // before the checks.
            TestSupport.idleUntil(answered::get);
            settle();
        } finally {
            // stop(0) closes the server without a grace period, and it sits in finally so a
            // timeout does not leave the port open.
            empty.stop(0);
        }
        // The name, station code and TG id from the first answer must survive an answer without
        // data.
        assertEquals("张建国", text(frame, R.id.home_page_brokerage_detail_name_tv));
        assertEquals("A1001", JDSendApp.getInstance().getUserInfo().getStationCode());
        assertEquals("TG1001", JDSendApp.getInstance().getUserInfo().getTgId());
    }

    @Test
    public void imagesLoadIntoViewsWithAnyBackgroundAndKeepTheirDrawable() {
        // A bare ImageView outside any activity, given a white background so loading is shown not
        // to depend on the background.
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        view.setBackgroundColor(Color.WHITE);
        String url = TestSupport.server().baseUrl() + "/img/goods-t1.png";
        HttpImageLoad.loadImage(url, view);
        // The drawable is set synchronously, before any bitmap has arrived.
        Drawable first = view.getDrawable();
        HttpImageLoad.loadImage(url, view);
        // A second load of the same URL into the same view must keep the same drawable object.
        assertSame(first, view.getDrawable());
        // The bitmap arrives asynchronously, so the test idles until the ImageDrawable holds one;
        // a drawable of any other type would fail the cast.
        TestSupport.idleUntil(() -> ((ImageDrawable) view.getDrawable()).getBitmap() != null);
    }

    @Test
    public void emptyAnswersKeepThePageUp() {
        // Removes the monthly sale sum, switches the cooperation code, and empties both hot-goods
        // lists and the activities list.
        JsonObject data = data();
        synchronized (data) {
            manager(data).remove("currentMonthSaleSum");
            manager(data).addProperty("cooperationCode", "Z9999");
            data.getAsJsonObject("hotGoods").add("rexiao", new JsonArray());
            data.getAsJsonObject("hotGoods").add("cunmin", new JsonArray());
            data.add("activities", new JsonArray());
        }
        MainFragActivity frame = home();
        // A missing sum shows as zero with two decimals, and the commission shows zero too.
        assertEquals("￥0.00", text(frame, R.id.home_page_brokerage_detail_month_price_tv));
        assertEquals("￥0.00", text(frame, R.id.home_page_brokerage_detail_commission_price_tv));
        // Waits until the activities request whose slot ids begin with 17 has been sent, then
        // settle lets the empty answers apply.
        TestSupport.idleUntil(() -> requests("/cep/getActivities").stream().anyMatch(r -> r.param("slotIds").startsWith("17")));
        settle();
        assertEquals(View.GONE, frame.findViewById(R.id.home_page_today_hot_gridview).getVisibility());
        // With no hot goods, the more button shows a toast instead of starting the goods screen.
        frame.findViewById(R.id.home_page_today_hot_more_iv).performClick();
        assertEquals("商品正在路上,是不是网络不稳定?", ShadowToast.getTextOfLatestToast());
        // Empty activities leave no sale rows and hide the carousel.
        assertEquals(0, ((ViewGroup) frame.findViewById(R.id.home_page_sale_layout)).getChildCount());
        assertEquals(View.GONE, frame.findViewById(R.id.home_page_sale_take_autoview).getVisibility());
    }

    @Test
    public void featureGridOpensEachItemAndReportsTheVault() {
        JsonObject data = data();
        synchronized (data) {
            // With the flag removed, its return on the account shows that cep/syncExchequerStatus
            // was handled.
            manager(data).remove("exchequerSynced");
        }
        MainFragActivity frame = home();
        ViewGroup grid = frame.findViewById(R.id.home_page_main_item_layout);
        // Eight cells, laid out as two rows of four.
        assertEquals(2, grid.getChildCount());
        String[] texts = {"佣金", "我的客户", "乡村白条", "小金库", "推广链接", "京东商城", "充值", "更多"};
        // Per cell: a Class means that activity is started; a string is a URL opened in
        // WebViewActivity, except index 5, which is opened with ACTION_VIEW.
        Object[] opens = {MyCommissionActivity.class, MyCustomerActivity.class,
                "http://cun.ql.jd.com/cun/finance/iousIndex.do?autoAuthencatiedByOpenId=false",
                "http://m.jr.jd.com/ck/jkm/ta.html", PromotionURLAcitivity.class, "http://m.jd.com/download/downApp.html",
                "http://vm.m.jd.com/chongzhi/index.action", HomeItemMorePageActivity.class};
        for (int i = 0; i < texts.length; i++) {
            // Index i maps to row i / 4 and column i % 4; for example, i = 5 is row 1, column 1.
            View cell = ((ViewGroup) grid.getChildAt(i / 4)).getChildAt(i % 4);
            assertEquals(texts[i], text(cell, R.id.home_page_grid_main_item_tv));
            cell.performClick();
            Intent next = TestSupport.nextStarted(frame);
            if (opens[i] instanceof Class) {
                assertEquals(((Class<?>) opens[i]).getName(), next.getComponent().getClassName());
            } else if (i == 5) {
                assertEquals(Intent.ACTION_VIEW, next.getAction());
                assertEquals(opens[i], next.getDataString());
            } else {
                // Web cells pass their own label as the title and type 1.
                assertWebPage(next, (String) opens[i], texts[i], 1);
            }
        }
        // The sync call runs asynchronously, so the test waits for the server to record it on the
        // account.
        TestSupport.idleUntil(() -> manager(data).has("exchequerSynced"));
        assertEquals("vm001", TestSupport.server().last("cep/syncExchequerStatus").param("jdAccount"));
    }

    @Test
    public void mallAppStartsWhenInstalled() {
        MainFragActivity frame = home();
        // The shadow package manager registers a package with a launcher activity, so the app's
        // lookup of a launch intent finds it.
        ShadowPackageManager pm = shadowOf(frame.getPackageManager());
        PackageInfo mall = new PackageInfo();
        mall.packageName = "com.weltetia.app.mall";
        pm.installPackage(mall);
        ComponentName launcher = new ComponentName(mall.packageName, mall.packageName + ".Main");
        pm.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(launcher, filter);

        // Row 1, column 1 is cell 5, the one that fell back to a download page when nothing was
        // installed.
        ViewGroup grid = frame.findViewById(R.id.home_page_main_item_layout);
        ((ViewGroup) grid.getChildAt(1)).getChildAt(1).performClick();
        Intent next = TestSupport.nextStarted(frame);
        // With the package present, the cell starts its launcher component directly and in a new
        // task.
        assertEquals(launcher, next.getComponent());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void morePageShowsTheWholeGrid() {
        MainFragActivity frame = home();
        ((ViewGroup) ((ViewGroup) frame.findViewById(R.id.home_page_main_item_layout)).getChildAt(1)).getChildAt(3)
                .performClick();
        // Robolectric records started intents but does not launch them, so the more page is built
        // from the intent the last cell started.
        HomeItemMorePageActivity more = Robolectric
                .buildActivity(HomeItemMorePageActivity.class, TestSupport.nextStarted(frame)).setup().get();
        assertEquals("更多", text(more, R.id.tvTitleName));
        AdapterView<?> grid = more.findViewById(R.id.home_item_more_page_gridview);
        String[] texts = {"佣金", "我的客户", "乡村白条", "小金库", "推广链接", "京东商城", "充值", "我的订单", "送货", "取件"};
        // The more page lists ten items: the first seven home cells plus three more.
        assertEquals(texts.length, grid.getAdapter().getCount());
        for (int i = 0; i < texts.length; i++) {
            assertEquals(texts[i], text(row(grid, i), R.id.home_item_more_page_name));
        }
        // Position 7 opens the order page as a web page of type 1.
        row(grid, 7).performClick();
        assertWebPage(TestSupport.nextStarted(more), "http://mall.example/user/allOrders.action", "我的订单", 1);
        // Positions 8 and 9 are not open to this account, so each shows a toast and starts
        // nothing; the toast record is reset so the second check cannot pass on the first toast.
        for (int i : new int[] {8, 9}) {
            ShadowToast.reset();
            row(grid, i).performClick();
            assertEquals("您尚未开通此业务", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(more).getNextStartedActivity());
        }
    }

    @Test
    public void hotGoodsOpenMerchandisingWithBothTabs() {
        MainFragActivity frame = home();
        AdapterView<?> strip = frame.findViewById(R.id.home_page_today_hot_gridview);
        // The hot strip stays hidden until its goods arrive.
        TestSupport.idleUntil(() -> strip.getVisibility() == View.VISIBLE);
        assertEquals(4, strip.getAdapter().getCount());
        View cell = row(strip, 1);
        assertEquals("￥999.00", text(cell, R.id.home_gridview_today_hot_item_image_price_tv));
        cell.performClick();
        Intent detail = TestSupport.nextStarted(frame);
        // The clicked position is passed as "Product_Detail_Array", so position 1 gives 1.
        assertEquals(1, detail.getIntExtra("Product_Detail_Array", -1));
        MerchandisingActivity goods = Robolectric.buildActivity(MerchandisingActivity.class, detail).setup().get();
        AdapterView<?> list = goods.findViewById(R.id.goods_list_gv);
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("32英寸液晶电视", text(row(list, 1), R.id.itemText));
        // The second tab switches to the villagers' list of three items; the first tab brings back
        // the four hot items.
        goods.findViewById(R.id.goods_villagersfavorites_rb).performClick();
        assertEquals(3, list.getAdapter().getCount());
        View first = row(list, 0);
        assertEquals("玉米种子 5kg", text(first, R.id.itemText));
        first.findViewById(R.id.today_hot_item_layout).performClick();
        Intent page = TestSupport.nextStarted(goods);
        // A goods item opens its page as type 2, with the item name as the share text.
        assertWebPage(page, "/page/item/s1", "商品详情", 2);
        assertEquals("玉米种子 5kg", page.getStringExtra("SHARE_CONTENT_KEY"));
        goods.findViewById(R.id.goods_todaydeals_rb).performClick();
        assertEquals(4, list.getAdapter().getCount());

        // The more button starts the same goods screen, whose first item is the first hot item.
        frame.findViewById(R.id.home_page_today_hot_more_iv).performClick();
        Intent all = TestSupport.nextStarted(frame);
        assertEquals(MerchandisingActivity.class.getName(), all.getComponent().getClassName());
        goods = Robolectric.buildActivity(MerchandisingActivity.class, all).setup().get();
        list = goods.findViewById(R.id.goods_list_gv);
        assertEquals("4G智能手机 5英寸", text(row(list, 0), R.id.itemText));
        goods.findViewById(R.id.goods_villagersfavorites_rb).performClick();
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void discountIsTenthsRoundedUpAndOfferFromNinePointNine() {
        JsonObject data = data();
        // Each pair is jdPrice then mPrice: 45/60 = 0.75 gives 7.5; 44/60 = 0.733 is rounded up to
        // 7.4; 99/100 reaches 9.9 and shows the offer word; mPrice 0 also shows it; 91/100 gives
        // 9.1.
        String[][] prices = {{"45", "60"}, {"44", "60"}, {"99", "100"}, {"50", "0"}, {"91", "100"}};
        String[] shown = {"7.5折", "7.4折", "优惠", "优惠", "9.1折"};
        synchronized (data) {
            JsonArray ids = new JsonArray();
            for (int i = 0; i < prices.length; i++) {
                // Each pair becomes goods d0 to d4, and the hot list is replaced by exactly those
                // ids in order, so row i of both lists shows pair i.
                data.getAsJsonArray("goods").add(JsonParser.parseString("{\"id\":\"d" + i + "\",\"wareName\":\"d" + i
                        + "\",\"jdPrice\":" + prices[i][0] + ",\"mPrice\":" + prices[i][1] + "}"));
                ids.add("d" + i);
            }
            data.getAsJsonObject("hotGoods").add("rexiao", ids);
        }
        MainFragActivity frame = home();
        AdapterView<?> strip = frame.findViewById(R.id.home_page_today_hot_gridview);
        TestSupport.idleUntil(() -> strip.getVisibility() == View.VISIBLE);
        frame.findViewById(R.id.home_page_today_hot_more_iv).performClick();
        MerchandisingActivity goods = Robolectric
                .buildActivity(MerchandisingActivity.class, TestSupport.nextStarted(frame)).setup().get();
        AdapterView<?> list = goods.findViewById(R.id.goods_list_gv);
        for (int i = 0; i < shown.length; i++) {
            // The home strip and the goods list must show the same label.
            assertEquals(shown[i], text(row(strip, i), R.id.home_gridview_today_hot_item_image_discount_tv));
            assertEquals(shown[i], text(row(list, i), R.id.discount_tv));
        }
    }

    @Test
    public void saleTilesOpenTheirPagesAndMoreOpensTheActivityArea() {
        MainFragActivity frame = home();
        ViewGroup sale = frame.findViewById(R.id.home_page_sale_layout);
        TestSupport.idleUntil(() -> sale.getChildCount() > 0);
        // Exactly three activities requests are sent, compared as a sorted set so their order does
        // not matter.
        assertEquals(new TreeSet<>(Arrays.asList("7,8,9,10,11,12,13,14,15,16", "17,18,19,20,21,22,23,24,25,26", "36")),
                requests("/cep/getActivities").stream().map(r -> r.param("slotIds")).collect(Collectors.toCollection(TreeSet::new)));
        // Two rows of two tiles, where tile i sits at row i / 2 and column i % 2; each opens a
        // type-2 web page with the clear flag set.
        String[] urls = {"/page/activity/17", "/page/activity/18?union=1", "/page/activity/7", "/page/activity/8"};
        String[] names = {"今日特价", "限时抢购", "品牌家电", "品牌手机"};
        assertEquals(2, sale.getChildCount());
        for (int i = 0; i < urls.length; i++) {
            ((ViewGroup) sale.getChildAt(i / 2)).getChildAt(i % 2).performClick();
            Intent page = TestSupport.nextStarted(frame);
            assertWebPage(page, urls[i], names[i], 2);
            // A missing extra reads as 0, so this also checks that the flag is present.
            assertEquals(1, page.getIntExtra("paramneedclear", 0));
        }

        frame.findViewById(R.id.home_page_sale_promotion_more_but).performClick();
        ActivityAreaActivity area = Robolectric.buildActivity(ActivityAreaActivity.class, TestSupport.nextStarted(frame))
                .setup().get();
        assertEquals("活动专区", text(area, R.id.tvTitleName));
        AdapterView<?> list = area.findViewById(R.id.sale_promotion_gridview);
        // The area screen has three lists chosen by tabs, and the first list shows first.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("今日特价", text(row(list, 0), R.id.activity_item_goodsname_tv));
        area.findViewById(R.id.brand_rb).performClick();
        assertEquals(3, list.getAdapter().getCount()); // slot 10 has height 0
        assertEquals("品牌农资", text(row(list, 2), R.id.activity_item_goodsname_tv));
        // Tapping an item's image opens it with a fixed title rather than the item's name.
        row(list, 0).findViewById(R.id.activity_item_iv).performClick();
        assertWebPage(TestSupport.nextStarted(area), "/page/activity/7", "活动专场", 2);
        // Switching back restores the first list.
        area.findViewById(R.id.specialoffer_rb).performClick();
        assertEquals("今日特价", text(row(list, 0), R.id.activity_item_goodsname_tv));
    }

    @Test
    public void carouselTurnsAndOpensItsPages() {
        MainFragActivity frame = home();
        AutoScrollViewPager carousel = frame.findViewById(R.id.home_page_sale_take_autoview);
        TestSupport.idleUntil(() -> carousel.getVisibility() == View.VISIBLE);
        // Three banner pages.
        assertEquals(3, carousel.getAdapter().getCount());
        // The pager turns by itself; seeing page 1 and then page 2 shows it advancing one page at
        // a time.
        for (int page : new int[] {1, 2}) {
            TestSupport.idleUntil(() -> carousel.getCurrentItem() == page);
        }
        View third = null;
        // Pages are found by the image URL in their tag, because child order in a ViewPager need
        // not follow page order.
        for (int i = 0; i < carousel.getChildCount(); i++) {
            Object tag = carousel.getChildAt(i).getTag();
            if (tag != null && tag.toString().endsWith("/img/banner-3.png")) {
                third = carousel.getChildAt(i);
            }
        }
        // third stays null, and the click throws, if no child carries that banner.
        third.performClick();
        Intent page = TestSupport.nextStarted(frame);
        assertWebPage(page, "/page/activity/36-3?union=1", "手机特惠", 2);
        assertEquals(1, page.getIntExtra("paramneedclear", 0));
        // After the last page the carousel wraps back to page 0.
        TestSupport.idleUntil(() -> carousel.getCurrentItem() == 0);
    }
}
