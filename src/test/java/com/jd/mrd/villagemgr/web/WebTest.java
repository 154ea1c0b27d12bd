/*
 * Robolectric tests for WebViewActivity: open() starts it with PARAM_URL and PARAM_TOTYPE and
 * waits for the first load, and loaded() reads the shadow WebView's last URL. The tests cover how
 * each TO_TYPE rewrites the address, either through the server's /jump page with a wjmpkey token
 * or by appending that token to the address. Later links are checked by calling the activity's
 * WebViewClient.shouldOverrideUrlLoading directly. Other tests cover the hardware Back key against
 * the title bar's back button, a reload once a page is older than 15 minutes, and sharing through
 * apps set up with PromotionTest.install. setUp resets PromotionTest's share state and reads the
 * server's base URL before each test.
 */
package com.jd.mrd.villagemgr.web;

import static com.jd.mrd.villagemgr.promotion.PromotionTest.click;
import static com.jd.mrd.villagemgr.promotion.PromotionTest.find;
import static com.jd.mrd.villagemgr.promotion.PromotionTest.install;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jd.mrd.villagemgr.JDSendApp;
import com.jd.mrd.villagemgr.R;
import com.jd.mrd.villagemgr.TestSupport;
import com.jd.mrd.villagemgr.page.MainFragActivity;
import com.jd.mrd.villagemgr.page.MerchandisingActivity;
import com.jd.mrd.villagemgr.page.WebViewActivity;
import com.jd.mrd.villagemgr.promotion.PromotionTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.time.Duration;

/** In-app web pages: loads, jump tokens, links, Back, reloads, and sharing a product page. */
@RunWith(RobolectricTestRunner.class)
public class WebTest {
    /**
     * Base URL of the test server, read again before each test.
     */
    private String server;

    @Before
    public void setUp() throws Exception {
        // Share state is reset so that apps installed or shares made in one test don't carry into
        // the next.
        PromotionTest.resetShareSingletons();
        server = TestSupport.server().baseUrl();
    }

    @Test
    public void homeGridOpensAPageThroughAJumpToken() {
        MainFragActivity frame = Robolectric.buildActivity(MainFragActivity.class,
                TestSupport.signIn(TestSupport.MANAGER)).setup().get();
        // The home grid fills from a server answer, so the test waits for the tile to appear.
        TestSupport.idleUntil(() -> find(frame.getWindow().getDecorView(), "小金库") != null);
        click(find(frame.getWindow().getDecorView(), "小金库"));
        Intent next = TestSupport.nextStarted(frame);
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, next).setup().get();
        WebView web = page.findViewById(R.id.wv_web);
        // The target the grid asked for; the page actually loads a /jump address built from it.
        String url = next.getStringExtra(WebViewActivity.PARAM_URL);

        TestSupport.idleUntil(() -> loaded(page) != null);
        String jump = loaded(page);
        // \Q…\E matches the server address and "&to=" literally, \w+ accepts any token, and the
        // target must follow URL-encoded.
        assertTrue(jump, jump.matches("\\Q" + server + "/jump?wjmpkey=\\E\\w+\\Q&to=" + encoded(url) + "\\E"));
        assertEquals("小金库", title(page));
        assertTrue(web.getSettings().getUserAgentString().startsWith("jdapp;android;"));
        assertTrue(web.getSettings().getUserAgentString().contains(";network/wifi;"));

        View progress = page.findViewById(R.id.pb_webloading);
        // The bar shows until progress reaches 100; a received title then replaces the grid label
        // in the title bar.
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "我的小金库");
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals("我的小金库", title(page));
    }

    @Test
    public void tokenRules() {
        TestSupport.signIn(TestSupport.MANAGER);
        String notice = server + "/page/notice/101";
        // The default type loads the address unchanged, and so does a SID-type address that
        // already carries sid=1.
        assertEquals(notice, loaded(open(notice, WebViewActivity.TO_TYPE_DEFAULT)));
        assertEquals(notice + "?sid=1", loaded(open(notice + "?sid=1", WebViewActivity.TO_TYPE_SID)));

        String finance = "http://cun.ql.jd.com/cun/finance/iousIndex.do?autoAuthencatiedByOpenId=false";
        // The token type appends wjmpkey to the address's own query with "&" instead of going
        // through /jump.
        assertTrue(loaded(open(finance, WebViewActivity.TO_TYPE_TOKEN)).startsWith(finance + "&wjmpkey="));

        // A null address falls back to a fixed default page, titled "活动".
        WebViewActivity page = open(null, WebViewActivity.TO_TYPE_DEFAULT);
        assertEquals("http://m.jd.com", loaded(page));
        assertEquals("活动", title(page));
    }

    @Test
    public void linksGoThroughTheSameRules() {
        TestSupport.signIn(TestSupport.MANAGER);
        String first = server + "/page/activity/36-1";
        WebView web = open(first, WebViewActivity.TO_TYPE_SID).findViewById(R.id.wv_web);
        // A SID-type address without sid goes through the jump page first.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(server + "/jump?"));
        WebViewClient client = shadowOf(web).getWebViewClient();
        // the jump page's redirect to its target loads as it is
        client.shouldOverrideUrlLoading(web, first);
        assertEquals(first, shadowOf(web).getLastLoadedUrl());
        // the next link asks for a token again, its own query kept within "to"
        String second = server + "/page/activity/36-2?area=1&page=2";
        client.shouldOverrideUrlLoading(web, second);
        TestSupport.idleUntil(() -> shadowOf(web).getLastLoadedUrl().endsWith("&to=" + encoded(second)));
        // the shop's own home page is not opened
        client.shouldOverrideUrlLoading(web, "http://m.jd.com/index.html");
        // The looper is drained so that any load started by the ignored link would already show
        // before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("&to=" + encoded(second)));
    }

    @Test
    public void backGoesBackInThePageThenCloses() {
        TestSupport.signIn(TestSupport.MANAGER);
        String first = server + "/page/notice/101";
        WebViewActivity page = open(first, WebViewActivity.TO_TYPE_DEFAULT);
        WebView web = page.findViewById(R.id.wv_web);
        // Two history entries let the WebView go back, so the hardware Back key steps back in the
        // page once and leaves the screen open.
        shadowOf(web).pushEntryToHistory(first);
        shadowOf(web).pushEntryToHistory(server + "/page/notice/102");
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(page.isFinishing());
        // After that step the title bar's back button closes the screen.
        pressTitleBack(page);
        assertTrue(page.isFinishing());

        // once on the pay page, Back closes the screen even with a history
        page = open(first, WebViewActivity.TO_TYPE_DEFAULT);
        web = page.findViewById(R.id.wv_web);
        // Following the pay address through the client is what marks the page as the pay page;
        // zero goBack calls show that the history was ignored.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://pay.m.jd.com/pay/index.html?id=1");
        shadowOf(web).pushEntryToHistory(first);
        shadowOf(web).pushEntryToHistory("https://pay.m.jd.com/pay/index.html?id=1");
        pressTitleBack(page);
        assertEquals(0, shadowOf(web).getGoBackInvocations());
        assertTrue(page.isFinishing());

        // a Back press guards the next load only: a link followed twice later loads both times
        page = open(first, WebViewActivity.TO_TYPE_DEFAULT);
        web = page.findViewById(R.id.wv_web);
        shadowOf(web).pushEntryToHistory(first);
        shadowOf(web).pushEntryToHistory(server + "/page/notice/102");
        // The title back press here goes back in the history, because two entries are present.
        pressTitleBack(page);
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.shouldOverrideUrlLoading(web, server + "/page/notice/103");
        client.shouldOverrideUrlLoading(web, server + "/page/notice/103");
        assertFalse(page.isFinishing());
    }

    @Test
    public void aPageKeptOver15MinutesReloads() throws Exception {
        TestSupport.signIn(TestSupport.MANAGER);
        WebViewActivity page = open(server + "/page/notice/101", WebViewActivity.TO_TYPE_DEFAULT);
        WebView web = page.findViewById(R.id.wv_web);
        // the app reads the wall clock, so the page's last load is moved back instead
        java.lang.reflect.Field lastLoad = WebViewActivity.class.getDeclaredField("lastLoadUrlTime");
        lastLoad.setAccessible(true);
        // idleFor moves only the looper's clock, so the page stays about 14 minutes old: under 15
        // minutes, no reload.
        lastLoad.set(page, System.currentTimeMillis() - 14 * 60 * 1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(0, shadowOf(web).getReloadInvocations());
        // At 16 minutes the reload check, which must run within the 20 idle seconds, reloads
        // exactly once.
        lastLoad.set(page, System.currentTimeMillis() - 16 * 60 * 1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(1, shadowOf(web).getReloadInvocations());
    }

    @Test
    public void productPageSharesToWeChatMomentsQqAndQzone() {
        // Sets up the messaging app with the moments API level and PromotionTest.QQ, so every
        // share button has a target.
        install(PromotionTest.WECHAT, PromotionTest.MOMENTS_API);
        install(PromotionTest.QQ, 1);
        // The expected share text is built from this entry's url.
        JsonObject product = firstHotGood();
        // the stand-in's first hot product page carries the product-page host the app looks for
        String productUrl = product.get("url").getAsString();
        MainFragActivity frame = Robolectric.buildActivity(MainFragActivity.class,
                TestSupport.signIn(TestSupport.MANAGER)).setup().get();
        ViewGroup hot = frame.findViewById(R.id.home_page_today_hot_gridview);
        // The shared address carries the user's tgId, which arrives from the server after sign-in,
        // so the test waits for it as well as for the hot grid.
        TestSupport.idleUntil(() -> hot.getChildCount() > 0 && JDSendApp.getInstance().getUserInfo().getTgId() != null);
        hot.getChildAt(0).performClick();
        Intent list = TestSupport.nextStarted(frame);
        MerchandisingActivity goods = Robolectric.buildActivity(MerchandisingActivity.class, list).setup().get();
        ViewGroup grid = goods.findViewById(R.id.goods_list_gv);
        TestSupport.idleUntil(() -> grid.getChildCount() > 0);
        grid.getChildAt(0).findViewById(R.id.today_hot_item_layout).performClick();
        Intent next = TestSupport.nextStarted(goods);

        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, next).setup().get();
        TestSupport.idleUntil(() -> loaded(page) != null);
        TextView share = page.findViewById(R.id.tvRight);
        assertEquals("分享", share.getText().toString());
        share.performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.webview_share_layout_id).getVisibility());

        // The share text is the product address plus the signed-in user's tgId.
        String shared = productUrl + "?tgId=TG1001";
        page.findViewById(R.id.iv_share_weixin).performClick();
        Intent friend = shadowOf(page).getNextStartedActivity();
        assertEquals(shared, friend.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(product.get("wareName").getAsString(), friend.getStringExtra(Intent.EXTRA_TITLE));
        // The scene extra tells the share targets apart: 0 for a friend, 1 for moments.
        assertEquals(0, friend.getIntExtra("scene", -1));
        page.findViewById(R.id.iv_share_weixin_friend).performClick();
        assertEquals(1, shadowOf(page).getNextStartedActivity().getIntExtra("scene", -1));

        page.findViewById(R.id.iv_share_qq).performClick();
        Intent qq = shadowOf(page).getNextStartedActivity();
        // The first PromotionTest.QQ target takes one image address as a string; the second takes
        // a list and reads its first entry.
        assertEquals("qq", qq.getStringExtra("target"));
        assertEquals(shared, qq.getStringExtra("targetUrl"));
        assertEquals(product.get("image").getAsString(), qq.getStringExtra("imageUrl"));
        // The success toast comes back asynchronously once the first PromotionTest.QQ share
        // reports back.
        TestSupport.idleUntil(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
        page.findViewById(R.id.iv_share_qq_zone).performClick();
        Intent qzone = shadowOf(page).getNextStartedActivity();
        assertEquals("qzone", qzone.getStringExtra("target"));
        assertEquals(product.get("image").getAsString(), qzone.getStringArrayListExtra("imageUrl").get(0));

        page.findViewById(R.id.share_cancel_but).performClick();
        assertEquals(View.GONE, page.findViewById(R.id.webview_share_layout_id).getVisibility());
    }

    @Test
    public void theFirstPageIsSharedWithTheShareTitle() {
        TestSupport.signIn(TestSupport.MANAGER);
        // tgId is set directly because this test doesn't wait for the server to supply it.
        JDSendApp.getInstance().getUserInfo().setTgId("TG1001");
        install(PromotionTest.WECHAT, PromotionTest.MOMENTS_API);
        String first = server + "/page/notice/101";
        WebViewActivity page = open(first, WebViewActivity.TO_TYPE_SID);
        WebView web = page.findViewById(R.id.wv_web);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The first call is the jump page's redirect to the first page; the second is a link whose
        // path contains the product host, which shows the share button.
        client.shouldOverrideUrlLoading(web, first);
        client.shouldOverrideUrlLoading(web, server + "/page/mitem.chan.jd.com/item/t1");
        TestSupport.idleUntil(() -> page.findViewById(R.id.tvRight).getVisibility() == View.VISIBLE);

        page.findViewById(R.id.iv_share_weixin).performClick();
        Intent friend = shadowOf(page).getNextStartedActivity();
        // The page shared is the first page, not the product link, and it is titled with the fixed
        // share title.
        assertEquals(first + "?tgId=TG1001", friend.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("分享链接", friend.getStringExtra(Intent.EXTRA_TITLE));
        page.findViewById(R.id.iv_share_qq).performClick();
        // PromotionTest.QQ isn't installed in this test, so that button only shows a toast.
        assertEquals("未检测到QQ终端", ShadowToast.getTextOfLatestToast());

        // Back to the page before hides the share button again
        shadowOf(web).pushEntryToHistory("a");
        shadowOf(web).pushEntryToHistory("b");
        pressTitleBack(page);
        assertEquals(View.GONE, page.findViewById(R.id.tvRight).getVisibility());
    }

    // ---------------------------------------------------------------- helpers

    private static WebViewActivity open(String url, int toType) {
        // The address may be null; the activity then falls back to its default page.
        Intent intent = new Intent(JDSendApp.getInstance(), WebViewActivity.class);
        intent.putExtra(WebViewActivity.PARAM_URL, url);
        intent.putExtra(WebViewActivity.PARAM_TOTYPE, toType);
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        // Returns only after the first load, so callers can read loaded() at once.
        TestSupport.idleUntil(() -> loaded(page) != null);
        return page;
    }

    private static String loaded(WebViewActivity page) {
        // Null until the WebView has loaded anything, which is why callers idle until it isn't.
        return shadowOf((WebView) page.findViewById(R.id.wv_web)).getLastLoadedUrl();
    }

    private static String encoded(String url) {
        // Every Java platform supports UTF-8, so the catch only turns the checked exception into
        // an error.
        try {
            return URLEncoder.encode(url, "utf-8");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    private static String title(WebViewActivity page) {
        return ((TextView) page.findViewById(R.id.tvTitleName)).getText().toString();
    }

    /**
     * The title bar's back image, as opposed to the hardware Back key sent through onKeyDown.
     */
    private static void pressTitleBack(WebViewActivity page) {
        ((com.jd.mrd.villagemgr.view.TitleView) page.findViewById(R.id.titleView)).getBackImage().performClick();
    }

    private static JsonObject firstHotGood() {
        JsonObject data = TestSupport.server().data();
        synchronized (data) {
            // Takes the id of the first "rexiao" entry and returns the goods entry with that id,
            // reading under the data object's lock; it throws if none matches.
            String id = data.getAsJsonObject("hotGoods").getAsJsonArray("rexiao").get(0).getAsString();
            for (JsonElement g : data.getAsJsonArray("goods")) {
                if (g.getAsJsonObject().get("id").getAsString().equals(id)) {
                    return g.getAsJsonObject();
                }
            }
        }
        throw new AssertionError("no hot goods");
    }

}
