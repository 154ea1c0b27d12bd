/*
 * Drives the promotion screen under Robolectric against the stub server: the links and QR code it
 * loads, copying and saving, and the WeChat, QQ and Qzone share intents it starts. Each test reads
 * the expected links from the server's first account, so assertions follow the data rather than
 * fixed strings. App installs are faked through the shadow package manager, and the WeChat version
 * code decides whether moments sharing is offered. The share singletons are cleared before every
 * test so no activity from an earlier test is held.
 */
package com.jd.mrd.villagemgr.promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jd.mrd.villagemgr.R;
import com.jd.mrd.villagemgr.TestSupport;
import com.jd.mrd.villagemgr.page.MainFragActivity;
import com.jd.mrd.villagemgr.page.PromotionURLAcitivity;
import com.jd.mrd.villagemgr.share.ShareFactory;
import com.jd.mrd.villagemgr.share.WebShareQQ;
import com.jd.mrd.villagemgr.share.WebShareQzone;
import com.jd.mrd.villagemgr.share.bean.ShareBean;
import com.jd.mrd.villagemgr.view.ImageDrawable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The promotion screen: links, QR code, copy, save, and sharing through WeChat and QQ. */
@RunWith(RobolectricTestRunner.class)
public class PromotionTest {
    public static final String WECHAT = "com.tencent.mm";
    public static final String QQ = "com.tencent.mobileqq";
    /** The lowest WeChat API level with moments. */
    public static final int MOMENTS_API = 0x21020001;

    /**
     * The first account's "promotion" object in the stub server data, holding "phoneLink" and
     * "pcLink"; set in setUp and read by phoneLink() and pcLink().
     */
    private JsonObject links;

    @Before
    public void setUp() throws Exception {
        // Clears the static QQ and Qzone instances first, so a share in this test cannot reach an
        // activity that an earlier test created.
        resetShareSingletons();
        JsonObject data = TestSupport.server().data();
        // Reads under the data object's monitor, the same lock PushSupport.order and PickupTest
        // take when they rewrite that data.
        synchronized (data) {
            links = data.getAsJsonArray("accounts").get(0).getAsJsonObject().getAsJsonObject("promotion");
        }
    }

    @Test
    public void homeGridShowsLinksAndQrCode() {
        MainFragActivity frame = Robolectric.buildActivity(MainFragActivity.class,
                TestSupport.signIn(TestSupport.MANAGER)).setup().get();
        // The home grid is not ready right after setup, so the test idles until a view with that
        // exact text exists before clicking it.
        TestSupport.idleUntil(() -> find(frame.getWindow().getDecorView(), "推广链接") != null);
        click(find(frame.getWindow().getDecorView(), "推广链接"));
        Intent next = TestSupport.nextStarted(frame);
        assertEquals(PromotionURLAcitivity.class.getName(), next.getComponent().getClassName());

        PromotionURLAcitivity screen = Robolectric.buildActivity(PromotionURLAcitivity.class, next).setup().get();
        // Waits until the QR ImageView holds an ImageDrawable with a bitmap, which is the last
        // step of loading; by then both server requests checked below have been made.
        TestSupport.idleUntil(() -> qrBitmapLoaded(screen));
        assertEquals(TestSupport.MANAGER, TestSupport.server().last("cep/getPromotion").param("jdAccount"));
        assertEquals(phoneLink(), text(screen, R.id.tv_phone_copy_url));
        assertEquals(pcLink(), text(screen, R.id.tv_pc_copy_url));
        // the whole phone link, with its own query, is what the QR code holds
        assertTrue(phoneLink().contains("&"));
        assertEquals(phoneLink(), TestSupport.server().last("download/drawScanCode").param("content"));
    }

    @Test
    public void copyAndSaveOnceTheLinksCame() {
        PromotionURLAcitivity screen = openScreen();
        screen.findViewById(R.id.btn_phone_copy).performClick();
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        assertEquals(phoneLink(), clipboard(screen));
        screen.findViewById(R.id.btn_pc_copy).performClick();
        assertEquals(pcLink(), clipboard(screen));

        screen.findViewById(R.id.btn_qrcode_save).performClick();
        assertEquals("保存到手机相册成功", ShadowToast.getTextOfLatestToast());
        // The save is checked through the first insert the shadow content resolver recorded, which
        // must target the external images store.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                shadowOf(screen.getContentResolver()).getInsertStatements().get(0).getUri());
    }

    @Test
    public void saveAndShareBeforeTheLinksCame() {
        TestSupport.signIn(TestSupport.MANAGER);
        // Only created, not started or resumed, and not waited on, so the links have not arrived
        // when the buttons are pressed.
        PromotionURLAcitivity screen = Robolectric.buildActivity(PromotionURLAcitivity.class).create().get();
        screen.findViewById(R.id.btn_qrcode_save).performClick();
        assertEquals("保存到手机相册失败", ShadowToast.getTextOfLatestToast());
        // WeChat is installed so that the toast comes from the empty-link check and not from the
        // missing-app check seen in sharingWithoutTheAppsOrWithAnOldWeChat.
        install(WECHAT, MOMENTS_API);
        screen.findViewById(R.id.iv_share_weixin).performClick();
        assertEquals("推广链接不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void sharesTheLinksToWeChatFriendsMomentsQqAndQzone() {
        // WeChat is installed at exactly MOMENTS_API so moments sharing is allowed; one version
        // lower is refused in sharingWithoutTheAppsOrWithAnOldWeChat. QQ needs only some installed
        // version.
        install(WECHAT, MOMENTS_API);
        install(QQ, 1);
        PromotionURLAcitivity screen = openScreen();

        screen.findViewById(R.id.iv_share_weixin).performClick();
        Intent friend = shadowOf(screen).getNextStartedActivity();
        assertEquals(WECHAT, friend.getPackage());
        assertEquals(phoneLink(), friend.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("分享链接", friend.getStringExtra(Intent.EXTRA_TITLE));
        assertTrue(friend.getByteArrayExtra("thumbData").length > 0);
        // The phone-link WeChat button starts the intent with scene 0, and the pc-link moments
        // button below starts it with scene 1.
        assertEquals(0, friend.getIntExtra("scene", -1));

        screen.findViewById(R.id.iv_share_friend_pc).performClick();
        Intent moments = shadowOf(screen).getNextStartedActivity();
        assertEquals(pcLink(), moments.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(1, moments.getIntExtra("scene", -1));

        screen.findViewById(R.id.iv_share_qq).performClick();
        Intent qq = shadowOf(screen).getNextStartedActivity();
        assertEquals(QQ, qq.getPackage());
        assertEquals("qq", qq.getStringExtra("target"));
        assertEquals(phoneLink(), qq.getStringExtra("targetUrl"));
        assertEquals("分享链接", qq.getStringExtra("title"));
        assertEquals("http://images.example/uploads/client-1.png", qq.getStringExtra("imageUrl"));
        // Waits for this toast after the QQ share before starting the Qzone one.
        TestSupport.idleUntil(() -> "QQ空间分享成功".equals(ShadowToast.getTextOfLatestToast()));

        screen.findViewById(R.id.iv_share_qqspace_pc).performClick();
        Intent qzone = shadowOf(screen).getNextStartedActivity();
        assertEquals("qzone", qzone.getStringExtra("target"));
        assertEquals(pcLink(), qzone.getStringExtra("targetUrl"));
        // Qzone takes its image as a string list rather than the single "imageUrl" string QQ gets.
        assertEquals(1, qzone.getStringArrayListExtra("imageUrl").size());
    }

    /** A screen that keeps the intents it starts. */
    public static class Screen extends Activity {
        /**
         * Holds every intent passed to startActivity, in call order, so the test can count what
         * was started on this particular instance.
         */
        final List<Intent> started = new ArrayList<Intent>();

        /**
         * Records the intent and launches nothing.
         */
        @Override
        public void startActivity(Intent intent) {
            started.add(intent);
        }
    }

    @Test
    public void qqAndQzoneShareFromTheScreenThatAsksAfterAnEarlierOneClosed() {
        install(QQ, 1);
        ShareBean page = new ShareBean();
        page.setShareSpecies(203);
        page.setTargerUrl(TestSupport.server().baseUrl() + "/page/notice/101");
        // Runs two rounds, each on a new Screen that is destroyed at the end; the second round
        // checks that the QQ and Qzone singletons start their intents on the new screen and not on
        // the destroyed one. Each round expects 4 intents: 2 through ShareFactory and 2 through
        // the singletons directly.
        for (int i = 0; i < 2; i++) {
            ActivityController<Screen> screen = Robolectric.buildActivity(Screen.class).setup();
            for (int channel : new int[] {102, 101}) { // QQ, Qzone
                page.setShareType(channel);
                new ShareFactory(screen.get()).shareInfo(page);
            }
            WebShareQQ.getInstance(screen.get()).shareWebpage(page);
            WebShareQzone.getInstance(screen.get()).shareWebpage(page);
            assertEquals(4, screen.get().started.size());
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void sharingWithoutTheAppsOrWithAnOldWeChat() {
        // No app is installed here, so each share button first shows a missing-app toast.
        PromotionURLAcitivity screen = openScreen();
        screen.findViewById(R.id.iv_share_weixin).performClick();
        assertEquals("未检测到微信终端", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.iv_share_qq).performClick();
        assertEquals("未检测到QQ终端", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.iv_share_qqspace).performClick();
        assertEquals("未检测到QQ终端", ShadowToast.getTextOfLatestToast());

        // One version below MOMENTS_API: moments is refused and starts nothing, while the friend
        // share still starts its intent with scene 0.
        install(WECHAT, MOMENTS_API - 1);
        screen.findViewById(R.id.iv_share_friend).performClick();
        assertEquals("此版本不支持!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
        screen.findViewById(R.id.iv_share_weixin).performClick();
        assertEquals(0, shadowOf(screen).getNextStartedActivity().getIntExtra("scene", -1));
    }

    // ---------------------------------------------------------------- helpers

    /** Signs in and opens the promotion screen, waiting for its links. */
    private PromotionURLAcitivity openScreen() {
        TestSupport.signIn(TestSupport.MANAGER);
        // Signs in first, because the screen sends the signed-in account when it asks for the
        // links.
        PromotionURLAcitivity screen = Robolectric.buildActivity(PromotionURLAcitivity.class).setup().get();
        TestSupport.idleUntil(() -> qrBitmapLoaded(screen));
        return screen;
    }

    private String phoneLink() {
        return links.get("phoneLink").getAsString();
    }

    private String pcLink() {
        return links.get("pcLink").getAsString();
    }

    /**
     * True only when the QR view's drawable is an ImageDrawable whose bitmap is set; any other
     * drawable, or none, counts as not loaded.
     */
    private static boolean qrBitmapLoaded(Activity screen) {
        Object d = ((android.widget.ImageView) screen.findViewById(R.id.iv_qr_code)).getDrawable();
        return d instanceof ImageDrawable && ((ImageDrawable) d).getBitmap() != null;
    }

    /**
     * Returns the text of the first item of the primary clip, which is where the copy buttons put
     * the link.
     */
    private static String clipboard(Context c) {
        return ((ClipboardManager) c.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0)
                .getText().toString();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Installs an app package (WeChat, QQ) with the given version code. */
    public static void install(String pkg, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The QQ and Qzone channels are process-wide singletons that keep the latest activity given. */
    public static void resetShareSingletons() throws Exception {
        // Each entry is "Class.field" in the share package; the split uses an escaped dot because
        // split takes a regex, so "WebShareQQ.qq" gives ["WebShareQQ", "qq"]. The field is made
        // accessible and set to null, where the first null stands for the instance a static field
        // does not need.
        for (String name : new String[] { "ShareQQ.qq", "ShareQzone.qzone", "WebShareQQ.qq", "WebShareQzone.qzone" }) {
            String[] cls = name.split("\\.");
            java.lang.reflect.Field f = Class.forName("com.jd.mrd.villagemgr.share." + cls[0]).getDeclaredField(cls[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** The view showing exactly this text, or null. */
    public static View find(View root, String text) {
        // Depth-first and pre-order: a TextView is checked before any children, and children go in
        // index order, so the first match found is returned; contentEquals needs the whole text to
        // be equal.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the view, or the nearest parent that takes clicks. */
    public static void click(View v) {
        // Climbs from the matched view through its parents until one has a click listener, since a
        // grid label's parent cell usually handles the click.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        assertNotNull(v);
        v.performClick();
    }
}
