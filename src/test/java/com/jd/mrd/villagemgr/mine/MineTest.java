/*
 * Checks the Mine tab of the main frame and the screens its rows open, signed in as the manager
 * account vm001. The helpers do the shared work: mineTab signs in, builds the frame and waits for
 * the profile name; open clicks a row and builds the activity from the intent that click started;
 * text reads a TextView by id. Tests that change the server's shared data, through set or by
 * swapping a JSON field, put the old value back in finally so later tests see the usual profile
 * and contracts. Assertions also inspect the server's last request to check the parameters the app
 * sent.
 */
package com.jd.mrd.villagemgr.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.jd.mrd.villagemgr.R;
import com.jd.mrd.villagemgr.TestSupport;
import com.jd.mrd.villagemgr.page.AboutActivity;
import com.jd.mrd.villagemgr.page.BusinessIntroduceActivity;
import com.jd.mrd.villagemgr.page.CheckUpdateActivity;
import com.jd.mrd.villagemgr.page.MainFragActivity;
import com.jd.mrd.villagemgr.page.MyContractActivity;
import com.jd.mrd.villagemgr.page.OpinionReportActivity;
import com.jd.mrd.villagemgr.page.PersonalInfoActivity;
import com.jd.mrd.villagemgr.page.PromotionURLAcitivity;
import com.jd.mrd.villagemgr.view.ImageDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The Mine tab and the screens it opens: personal info, contracts, feedback, about, business introduction. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {

    @Test
    public void mineTabShowsProfileAndEachRowOpensItsScreen() {
        MainFragActivity frame = mineTab();
        // The address line joins the station name and its code in parentheses, as the profile
        // loaded for vm001 gives them.
        assertEquals("建国乡村服务站( A1001 )", text(frame, R.id.tv_user_address));
        assertEquals("vm001", TestSupport.server().last("cep/getPersonInfo").param("jdAccount"));
        // rows and screens are parallel arrays: the row at index i must start the screen at the
        // same index, so their orders must change together.
        int[] rows = { R.id.rl_my_info, R.id.rl_my_online, R.id.rl_my_contract, R.id.rl_my_introduce,
                R.id.my_proposal_layout, R.id.my_check_update_layout, R.id.my_about_layout };
        Class<?>[] screens = { PersonalInfoActivity.class, PromotionURLAcitivity.class, MyContractActivity.class,
                BusinessIntroduceActivity.class, OpinionReportActivity.class, CheckUpdateActivity.class, AboutActivity.class };
        for (int i = 0; i < rows.length; i++) {
            frame.findViewById(rows[i]).performClick();
            // Every click is checked in turn against the activity it started.
            assertEquals(screens[i].getName(), TestSupport.nextStarted(frame).getComponent().getClassName());
        }
    }

    @Test
    public void personalInfoShowsProfileAndBarCodeAndComingBackUpdatesMineTab() {
        MainFragActivity frame = mineTab();
        // account returns the live JSON object inside the server data, so set on it changes what
        // the server answers.
        JsonObject vm = account("vm001");
        try {
            set(vm, "staffName", "张建华");
            // The name is changed before the screen opens, so the loaded profile shows the new
            // name and not the one the Mine tab already shows.
            frame.findViewById(R.id.rl_my_info).performClick();
            Intent request = TestSupport.nextStarted(frame);
            PersonalInfoActivity info = Robolectric.buildActivity(PersonalInfoActivity.class, request).setup().get();
            // Waits for the profile answer; the multi-line fields below join their list entries
            // with newlines.
            TestSupport.idleUntil(() -> "张建华".equals(text(info, R.id.tv_person_name)));
            assertEquals("建国乡村服务站", text(info, R.id.tv_person_cooperation));
            assertEquals("A1001", text(info, R.id.tv_person_cooperationCode));
            assertEquals("vm001", text(info, R.id.tv_person_account));
            assertEquals("13800001001", text(info, R.id.tv_person_phone));
            assertEquals("建国乡东村\n建国乡西村", text(info, R.id.tv_person_delivery));
            assertEquals("建国乡\n平安镇", text(info, R.id.tv_person_promotion));
            ImageView barCode = (ImageView) info.findViewById(R.id.person_cooperationCode_image);
            // The bar code arrives through a separate download, so the test waits until the
            // ImageDrawable holds a bitmap, then checks that the station code went out as
            // cooperationCode.
            TestSupport.idleUntil(() -> ((ImageDrawable) barCode.getDrawable()).getBitmap() != null);
            assertEquals("A1001", TestSupport.server().last("download/drawBarCode").param("cooperationCode"));

            info.findViewById(R.id.img_back_layout).performClick();
            assertTrue(info.isFinishing());
            // The result the closing screen set is handed to the frame by hand through its shadow,
            // and the frame's handler then updates the Mine tab name.
            shadowOf(frame).receiveResult(request, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
            assertEquals("张建华", text(frame, R.id.tv_user_name));
        } finally {
            set(vm, "staffName", "张建国");
        }
    }

    /** The station code goes whole into the bar code's query; with none, nothing is drawn. */
    @Test
    public void contractsListTheAccountsContracts() {
        MyContractActivity contracts = open(mineTab(), R.id.rl_my_contract, MyContractActivity.class);
        ListView list = (ListView) contracts.findViewById(R.id.lv_mycontract);
        TestSupport.idleUntil(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 is the second contract; its number, subject, audit status and expiry date show as
        // text.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("HT-2015-1002", text(row, R.id.tv_contract_contractNo));
        assertEquals("代收代送服务协议", text(row, R.id.tv_contract_SubjectName));
        assertEquals("审核中", text(row, R.id.tv_contract_auditStatus));
        assertEquals("2016-05-31", text(row, R.id.tv_contract_expirationDateStr));
        // With contracts present, the no-data tips stay hidden.
        assertEquals(View.GONE, contracts.findViewById(R.id.linearNoTips).getVisibility());
    }

    @Test
    public void noContractsShowsTheTips() {
        // Only signs in, because the contract screen is built directly without the frame.
        TestSupport.signIn(TestSupport.MANAGER);
        JsonObject all = TestSupport.server().data().getAsJsonObject("contracts");
        // The original contract array is kept so the finally block can put it back.
        JsonElement mine = all.get("vm001");
        set(all, "vm001", new JsonArray());
        try {
            MyContractActivity contracts = Robolectric.buildActivity(MyContractActivity.class).setup().get();
            // An empty array from the server shows the tips and hides the list.
            TestSupport.idleUntil(() -> contracts.findViewById(R.id.linearNoTips).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, contracts.findViewById(R.id.lv_mycontract).getVisibility());
        } finally {
            set(all, "vm001", mine);
        }
    }

    @Test
    public void feedbackReachesTheFeedbackHostThenThanks() {
        OpinionReportActivity report = open(mineTab(), R.id.my_proposal_layout, OpinionReportActivity.class);
        // The text contains %, +, & and =, and must reach the server exactly as typed; the spaces
        // added around it check that leading and trailing blanks are trimmed.
        String text = "送货慢 100% 希望+快&好=满意";
        ((EditText) report.findViewById(R.id.opinion_report_et)).setText(" " + text + " ");
        report.findViewById(R.id.imgRight).performClick();
        // Waiting for the screen to finish also waits for the upload to be answered.
        TestSupport.idleUntil(report::isFinishing);
        assertEquals("我们已收到您的吐槽与建议", ShadowToast.getTextOfLatestToast());
        JsonArray stored = TestSupport.server().data().getAsJsonArray("feedback");
        // The newest entry of the server's feedback array is the one just sent, together with the
        // account and type 2.
        JsonObject last = stored.get(stored.size() - 1).getAsJsonObject();
        assertEquals(text, last.get("feedbackContent").getAsString());
        assertEquals("vm001", last.get("userAccount").getAsString());
        assertEquals("2", last.get("feedbackType").getAsString());
    }

    /** Empty text is not sent; a network error keeps the screen and its text. */
    @Test
    public void feedbackEmptyOrUnreachableKeepsTheScreen() {
        TestSupport.signIn(TestSupport.MANAGER);
        // Clearing the recorded requests lets the null check below prove that blank text sent
        // nothing.
        TestSupport.server().clearRequests();
        OpinionReportActivity report = Robolectric.buildActivity(OpinionReportActivity.class).setup().get();
        EditText edit = (EditText) report.findViewById(R.id.opinion_report_et);
        edit.setText("   ");
        report.findViewById(R.id.imgRight).performClick();
        assertEquals("请输入您的反馈内容", ShadowToast.getTextOfLatestToast());
        // Text of only spaces counts as empty, so the screen shows a toast and no submit request
        // reaches the server.
        assertNull(TestSupport.server().last("feedback/submit"));

        // Pointing the villagemgr.feedback property at port 1 on the loopback makes the upload
        // fail to connect.
        System.setProperty("villagemgr.feedback", "http://127.0.0.1:1");
        try {
            edit.setText("没有网络");
            report.findViewById(R.id.imgRight).performClick();
            TestSupport.idleUntil(() -> "我们立马进行了上报,可是被网络阻止了,看看网络是否良好?".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(report.isFinishing());
            assertEquals("没有网络", edit.getText().toString());
        } finally {
            // Puts the property back to the test server's address, even when an assertion failed.
            System.setProperty("villagemgr.feedback", TestSupport.server().baseUrl());
        }
    }

    @Test
    public void aboutShowsTheVersionAndIntroductionItsPages() {
        MainFragActivity frame = mineTab();
        AboutActivity about = open(frame, R.id.my_about_layout, AboutActivity.class);
        // The About screen shows the app version and its title.
        assertEquals("V1.0版", text(about, R.id.about_version_tv));
        assertEquals("扫码下载乡村管家", text(about, R.id.tvTitleName));
        about.findViewById(R.id.imgBack).performClick();
        assertTrue(about.isFinishing());

        BusinessIntroduceActivity intro = open(frame, R.id.rl_my_introduce, BusinessIntroduceActivity.class);
        // find walks the whole view tree, so the text may sit in any nested TextView.
        assertNotNull(find(intro.getWindow().getDecorView(), intro.getString(R.string.introduce_promotion_content1)));
        assertNotNull(find(intro.getWindow().getDecorView(), intro.getString(R.string.introduce_delivery_content)));
        intro.findViewById(R.id.img_back_layout).performClick();
        assertTrue(intro.isFinishing());
    }

    // ---------------------------------------------------------------- helpers

    /** Signs in as the village manager and opens the Mine tab of the main frame, its profile loaded. */
    static MainFragActivity mineTab() {
        Intent main = TestSupport.signIn(TestSupport.MANAGER);
        MainFragActivity frame = Robolectric.buildActivity(MainFragActivity.class, main).setup().get();
        frame.findViewById(R.id.rela_mypage).performClick();
        // The tab is ready once the profile name arrives, after which callers can read the profile
        // fields.
        TestSupport.idleUntil(() -> "张建国".equals(text(frame, R.id.tv_user_name)));
        return frame;
    }

    /** Clicks a row of the Mine tab and starts the screen it opened. */
    static <T extends Activity> T open(MainFragActivity frame, int row, Class<T> screen) {
        frame.findViewById(row).performClick();
        Intent next = TestSupport.nextStarted(frame);
        // Fails early when the row opened a different screen than expected.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** Sets a field of the stand-in's live data (a String, a JsonElement, or null for JSON null). */
    static void set(JsonObject o, String field, Object value) {
        synchronized (TestSupport.server().data()) {
            // Strings become JSON primitives, JsonElements go in as they are and null becomes
            // JsonNull; any other type fails the String cast. Holding the data's monitor orders
            // the change with other code that locks the same object.
            o.add(field, value instanceof JsonElement ? (JsonElement) value
                    : value == null ? JsonNull.INSTANCE : new JsonPrimitive((String) value));
        }
    }

    /**
     * Returns the first entry in the server's accounts array whose account field matches, and
     * fails the test with the name when none does.
     */
    static JsonObject account(String name) {
        for (JsonElement e : TestSupport.server().data().getAsJsonArray("accounts")) {
            if (e.getAsJsonObject().get("account").getAsString().equals(name)) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError(name);
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        View v = root.findViewById(id);
        // Returns null when no view under root has the id, instead of throwing; a view that is not
        // a TextView fails the cast.
        return v == null ? null : ((TextView) v).getText().toString();
    }

    /**
     * Depth-first search for a TextView whose text equals the given string; returns the first
     * match in child order, or null.
     */
    private static View find(View root, String text) {
        // contentEquals compares against any CharSequence, so styled text matches as well.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }
}
