/*
 * Robolectric tests drive MainFragActivity's street tab and PrefectureActivity against
 * TestSupport's server. Each entry in the server data's "streetCategories" array becomes one child
 * of the category area, holding rows of tiles. Tapping a tile starts PrefectureActivity with its
 * title and category ids as string extras. PrefectureActivity then requests goods from GOODS page
 * by page, two goods to a row, until a page comes back empty. One test removes the categories from
 * the shared server data under that object's lock and puts them back in a finally block, so later
 * tests still get them.
 */
package com.jd.mrd.villagemgr.street;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.jd.mrd.villagemgr.R;
import com.jd.mrd.villagemgr.TestSupport;
import com.jd.mrd.villagemgr.adapter.PrefectureAdapter;
import com.jd.mrd.villagemgr.entity.PrefectureBean;
import com.jd.mrd.villagemgr.http.RequestManager;
import com.jd.mrd.villagemgr.page.MainFragActivity;
import com.jd.mrd.villagemgr.page.PrefectureActivity;
import com.jd.mrd.villagemgr.page.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

/** The street tab's categories (cep/getCategoryJdStreet) and a category's goods (cep/getJdStreetList). */
@RunWith(RobolectricTestRunner.class)
public class StreetTest {
    /**
     * Key for TestSupport.server().last(...), which gives the parameters of the latest goods
     * request.
     */
    private static final String GOODS = "cep/getJdStreetList";

    private static MainFragActivity frame() {
        // Every call signs in as MANAGER and builds a fresh frame.
        return Robolectric.buildActivity(MainFragActivity.class, TestSupport.signIn(TestSupport.MANAGER)).setup().get();
    }

    /** Taps the street tab; returns the category area once it shows categories. */
    private static ViewGroup openStreet(MainFragActivity frame) {
        frame.findViewById(R.id.jdstreet_model_layout).performClick();
        // The category layout can exist before the answer arrives, so the wait also requires at
        // least one child.
        TestSupport.idleUntil(() -> frame.findViewById(R.id.jdstreet_category_layout) != null
                && ((ViewGroup) frame.findViewById(R.id.jdstreet_category_layout)).getChildCount() > 0);
        return frame.findViewById(R.id.jdstreet_category_layout);
    }

    /** The tiles of one category row. */
    private static ViewGroup tiles(ViewGroup categories, int category, int row) {
        // Category index picks a child of the area, and row index picks a row inside its tile
        // container; an index past the end gives null and a later NullPointerException.
        ViewGroup rows = categories.getChildAt(category).findViewById(R.id.jdstreet_category_list_child_item_layout);
        return (ViewGroup) rows.getChildAt(row);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void streetTabLaysOutCategoriesAndATileOpensItsGoods() {
        MainFragActivity frame = frame();
        ViewGroup categories = openStreet(frame);
        // One child per category in the server's data, so the count follows the data rather than a
        // fixed number.
        assertEquals(TestSupport.server().data().getAsJsonArray("streetCategories").size(), categories.getChildCount());
        ViewGroup firstRow = tiles(categories, 0, 0);
        // The first row of the first category holds three tiles, so child 2 is its last tile.
        assertEquals(3, firstRow.getChildCount());
        assertEquals("电视", text(firstRow.getChildAt(0), R.id.jdstreet_category_list_item_but_title));
        assertEquals("冰箱", text(firstRow.getChildAt(2), R.id.jdstreet_category_list_item_but_title));

        tiles(categories, 0, 0).getChildAt(0).performClick();
        Intent goods = TestSupport.nextStarted(frame);
        assertEquals(PrefectureActivity.class.getName(), goods.getComponent().getClassName());
        // All ids travel as strings; "电视" carries ids at all three category levels.
        assertEquals("电视", goods.getStringExtra("Prefectur_Title_Data"));
        assertEquals("737", goods.getStringExtra("Prefectur_Cid1_Data"));
        assertEquals("794", goods.getStringExtra("Prefectur_Cid2_Data"));
        assertEquals("798", goods.getStringExtra("Prefectur_Cid3_Data"));

        tiles(categories, 1, 0).getChildAt(0).performClick(); // "手机": only its first-level ids
        goods = TestSupport.nextStarted(frame);
        assertEquals("9987", goods.getStringExtra("Prefectur_Cid1_Data"));
        // Levels a category doesn't have are left out entirely rather than sent empty.
        assertFalse(goods.hasExtra("Prefectur_Cid2_Data") || goods.hasExtra("Prefectur_Cid3_Data"));
    }

    @Test
    public void aTileOfTheFifthCategoryOpensItsGoods() {
        MainFragActivity frame = frame();
        // Index 4 reaches the fifth category, whose first tile carries a third-level id.
        tiles(openStreet(frame), 4, 0).getChildAt(0).performClick();
        Intent goods = TestSupport.nextStarted(frame);
        assertEquals("运动鞋", goods.getStringExtra("Prefectur_Title_Data"));
        assertEquals("9756", goods.getStringExtra("Prefectur_Cid3_Data"));
    }

    @Test
    public void anAnswerWithoutCategoriesIsAskedAgainOnReturn() {
        MainFragActivity frame = frame();
        JsonElement saved;
        // The server thread reads this object while answering, so changes happen under its lock;
        // the removed array is kept so it can be restored.
        synchronized (TestSupport.server().data()) {
            saved = TestSupport.server().data().remove("streetCategories");
        }
        AtomicBoolean answered = new AtomicBoolean();
        // With no categories there is no view change to wait on, so a request-queue listener
        // records when the category request has finished.
        RequestManager.getRequestQueue().addRequestFinishedListener(r -> {
            if (r.getUrl().contains("getCategoryJdStreet")) {
                answered.set(true);
            }
        });
        try {
            frame.findViewById(R.id.jdstreet_model_layout).performClick();
            TestSupport.idleUntil(answered::get);
        } finally {
            synchronized (TestSupport.server().data()) {
                TestSupport.server().data().add("streetCategories", saved);
            }
        }
        // Switching to the home tab removes the street views; opening the street tab again asks
        // the server again and now lays out every saved category.
        frame.findViewById(R.id.rela_home).performClick();
        TestSupport.idleUntil(() -> frame.findViewById(R.id.jdstreet_category_layout) == null);
        assertEquals(saved.getAsJsonArray().size(), openStreet(frame).getChildCount());
    }

    @Test
    public void goodsComeTwentyAtATimeTwoToARowUntilNoneAreLeft() {
        MainFragActivity frame = frame();
        tiles(openStreet(frame), 1, 0).getChildAt(0).performClick(); // "手机"
        PrefectureActivity p = Robolectric.buildActivity(PrefectureActivity.class, TestSupport.nextStarted(frame)).setup().get();
        assertEquals("手机", ((TextView) p.findViewById(R.id.tvTitleName)).getText().toString());
        ListView list = p.findViewById(R.id.prefecture_list_view);
        // Header and footer rows are added in so the counts below compare goods rows only.
        int extra = list.getHeaderViewsCount() + list.getFooterViewsCount();
        // 10 rows means the first page of 20 goods, two to a row.
        TestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10 + extra);
        // "begin" counts pages, not goods: the first request sends 0, the next 1, then 2, each
        // with size 20.
        assertEquals("0", TestSupport.server().last(GOODS).param("begin"));
        assertEquals("20", TestSupport.server().last(GOODS).param("size"));
        assertEquals("9987", TestSupport.server().last(GOODS).param("cid1"));
        assertEquals("vm001", TestSupport.server().last(GOODS).param("jdAccount"));
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        View first = row.findViewById(R.id.prefecture_double_item_one);
        assertEquals("老人手机 大字大声", text(first, R.id.prefecture_itemText));
        assertEquals("￥99.00", text(first, R.id.prefecture_price_tv));
        assertEquals("7.7折", text(first, R.id.prefecture_discount_tv)); // 99 / (129 / 10), rounded up

        scrollToEnd(list);
        // After 20 goods the second page brings 3 more, 23 in all; at two to a row that is 12
        // rows, the last one half full.
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == 12 + extra); // 23 goods
        assertEquals("1", TestSupport.server().last(GOODS).param("begin"));
        View last = list.getAdapter().getView(list.getHeaderViewsCount() + 11, null, list);
        // 23 is odd, so the second cell of the last row is hidden but still takes up its space.
        assertEquals(View.INVISIBLE, last.findViewById(R.id.prefecture_double_item_two).getVisibility());

        scrollToEnd(list);
        TestSupport.idleUntil(() -> "2".equals(TestSupport.server().last(GOODS).param("begin"))
                && "已经没商品了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(12 + extra, list.getAdapter().getCount());

        // The first cell of the last row holds the 23rd good, whose detail page opens in
        // WebViewActivity.
        last.findViewById(R.id.prefecture_item_layout).performClick();
        Intent page = TestSupport.nextStarted(p);
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(TestSupport.server().baseUrl() + "/page/item/p23", page.getStringExtra("paramurl"));
        assertEquals("商品详情", page.getStringExtra("paramtitle"));
    }

    @Test
    public void anExactTenthDiscountIsShownAsItIs() {
        // 91 / (100 / 10) = 9.1 exactly, so rounding up leaves it unchanged, whereas 99 / 12.9 =
        // 7.67 is rounded up to 7.7.
        PrefectureBean goods = new Gson().fromJson("{wareName:'x',jdPrice:91,mPrice:100}", PrefectureBean.class);
        ListView list = new ListView(RuntimeEnvironment.getApplication());
        // The adapter is exercised on its own, with no activity or server.
        View row = new PrefectureAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(goods)).getView(0, null, list);
        assertEquals("9.1折", text(row.findViewById(R.id.prefecture_double_item_one), R.id.prefecture_discount_tv));
    }

    /** The user scrolls the list to its end and lets go. */
    private static void scrollToEnd(ListView list) {
        // Selects the last goods row, skipping footers, to stand in for a scroll to the end.
        list.setSelection(list.getCount() - 1 - list.getFooterViewsCount());
        // After the list has laid out that row, the ListView, which is its own scroll listener,
        // gets an idle scroll state; that callback is what asks for the next page.
        TestSupport.idleUntil(() -> list.getLastVisiblePosition() >= list.getCount() - 1 - list.getFooterViewsCount());
        ((AbsListView.OnScrollListener) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }
}
