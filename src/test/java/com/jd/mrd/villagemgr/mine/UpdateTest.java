/*
 * Checks the manual update-check screen against the version data on the test server, which each
 * test rewrites through offer or MineTest.set. keepVersion copies the version object before each
 * test, and restoreVersion writes every saved field back and resets the server property. Tests
 * open CheckUpdateActivity, wait for the PublicDialog offer and press its buttons, then check the
 * progress dialog, the installer intent, the toast or that the screen finishes. One test runs a
 * local HttpServer that holds back the package until the download has been cancelled.
 */
package com.jd.mrd.villagemgr.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.gson.JsonObject;
import com.jd.mrd.villagemgr.R;
import com.jd.mrd.villagemgr.TestSupport;
import com.jd.mrd.villagemgr.page.CheckUpdateActivity;
import com.jd.mrd.villagemgr.view.PublicDialog;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Check for update by hand (the app is version 1.0) and the download through UpdateManager. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * The live version object in the server data, edited in place by the tests.
     */
    private JsonObject version;
    /**
     * A deep copy taken before the test, so edits to version leave it unchanged.
     */
    private JsonObject saved;

    @Before
    public void keepVersion() {
        version = TestSupport.server().data().getAsJsonObject("version");
        saved = version.deepCopy();
    }

    @After
    public void restoreVersion() {
        for (String key : saved.keySet()) {
            // Each saved field is written back into the same live object through set, under the
            // data lock.
            MineTest.set(version, key, saved.get(key));
        }
        // Reset after every test because one test points it at an unreachable port.
        System.setProperty("villagemgr.server", TestSupport.server().baseUrl());
    }

    @Test
    public void newerVersionDownloadsAndGoesToTheInstaller() throws Exception {
        // Newest 1.1 and minimum 1.0, with the app at 1.0, make the update optional, so the left
        // button offers to cancel.
        offer("1.1", "1.0", TestSupport.server().baseUrl() + "/download/villagemgr-1.1.apk");
        CheckUpdateActivity check = MineTest.open(MineTest.mineTab(), R.id.my_check_update_layout, CheckUpdateActivity.class);
        Dialog offer = updateDialog();
        assertEquals("取消", MineTest.text(offer.getWindow().getDecorView(), R.id.tv_btnLeft));
        // The offer shows the description from the saved data, which offer does not change.
        assertEquals(saved.get("versionDesc").getAsString(), MineTest.text(offer.getWindow().getDecorView(), R.id.tv_content));
        offer.findViewById(R.id.tv_btnRight).performClick();

        // Waiting for the installer intent also waits for the whole download.
        Intent install = TestSupport.nextStarted(check);
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("正在下载新版本", shadowOf(progress).getTitle().toString());
        // The progress dialog is closed once the download completes.
        assertFalse(progress.isShowing());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The intent's data URI points to the downloaded file, whose bytes must equal what the
        // server served for 1.1.
        byte[] apk = Files.readAllBytes(new File(install.getData().getPath()).toPath());
        assertEquals("stand-in package com.jd.mrd.villagemgr 1.1", new String(apk, StandardCharsets.UTF_8));
    }

    @Test
    public void forcedUpdateOffersExitAndUpgradeAndCannotCancelTheDownload() {
        // A minimum of 1.1, above the app's 1.0, makes the update forced, and the buttons offer
        // exit and upgrade.
        offer("1.2", "1.1", TestSupport.server().baseUrl() + "/download/villagemgr-1.2.apk");
        CheckUpdateActivity check = Robolectric.buildActivity(CheckUpdateActivity.class).setup().get();
        Dialog offer = updateDialog();
        assertEquals("退出", MineTest.text(offer.getWindow().getDecorView(), R.id.tv_btnLeft));
        assertEquals("升级", MineTest.text(offer.getWindow().getDecorView(), R.id.tv_btnRight));
        offer.findViewById(R.id.tv_btnRight).performClick();
        TestSupport.nextStarted(check);
        View cancel = ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE);
        // The forced download's progress dialog has no visible cancel button.
        assertTrue(cancel == null || cancel.getVisibility() != View.VISIBLE);

        // A fresh screen tests the other choice: exit closes the screen once the main looper runs.
        check = Robolectric.buildActivity(CheckUpdateActivity.class).setup().get();
        updateDialog().findViewById(R.id.tv_btnLeft).performClick();
        idle();
        assertTrue(check.isFinishing());
    }

    /** Up to date, an answer with an error code, and no network: each toasts and closes the screen. */
    @Test
    public void noUpdateClosesTheScreenWithItsToast() {
        // With the default version data the app is up to date.
        assertClosesWith("您的版本已经是最新的了");

        // A different package name in the answer leads to the second toast.
        MineTest.set(version, "packageName", "other.app");
        assertClosesWith("当前版本已经是最新版本了");

        // Port 1 on the loopback refuses the connection and gives the network toast;
        // restoreVersion resets the property.
        System.setProperty("villagemgr.server", "http://127.0.0.1:1");
        assertClosesWith("您的网络好像有波动");
    }

    /** Cancelling the download or failing to download it closes the screen; nothing is installed. */
    @Test
    public void cancelledOrFailedDownloadClosesTheScreen() throws Exception {
        // The package is sent only once the cancel was taken, so the download cannot finish first.
        CountDownLatch cancelled = new CountDownLatch(1);
        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slow.createContext("/", ex -> {
            try {
                // The handler blocks until the cancel was taken or 15 seconds pass, then sends a
                // 3-byte body.
                cancelled.await(15, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            ex.sendResponseHeaders(200, 3);
            ex.getResponseBody().write("apk".getBytes(StandardCharsets.UTF_8));
            ex.close();
        });
        slow.start();
        offer("1.1", "1.0", "http://127.0.0.1:" + slow.getAddress().getPort() + "/villagemgr-1.1.apk");
        CheckUpdateActivity check = Robolectric.buildActivity(CheckUpdateActivity.class).setup().get();
        updateDialog().findViewById(R.id.tv_btnRight).performClick();
        // One task at a time until the progress dialog shows, so the download cannot finish first.
        while (!(ShadowDialog.getLatestDialog() instanceof AlertDialog)) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // The negative button of the progress dialog cancels the download.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.idleUntil(check::isFinishing);
        // Releasing the latch lets the server send the package after the cancel.
        cancelled.countDown();
        // Running the looper for 1.5 seconds gives a late download result time to start the
        // installer, so the null check below shows that none did.
        long until = System.currentTimeMillis() + 1500;
        TestSupport.idleUntil(() -> System.currentTimeMillis() > until);
        // stop(0) closes the server at once without waiting for open exchanges.
        slow.stop(0);
        assertNull(shadowOf(check).getNextStartedActivity());

        // Port 1 refuses the download itself, so the failure toast shows.
        offer("1.1", "1.0", "http://127.0.0.1:1/download/villagemgr-1.1.apk");
        CheckUpdateActivity failing = Robolectric.buildActivity(CheckUpdateActivity.class).setup().get();
        updateDialog().findViewById(R.id.tv_btnRight).performClick();
        TestSupport.idleUntil(failing::isFinishing);
        assertEquals("下载失败，请稍后重试", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(failing).getNextStartedActivity());
    }

    /**
     * Rewrites the newest and minimum versions and the package URL in the live version data.
     */
    private void offer(String newest, String minimum, String url) {
        MineTest.set(version, "newest", newest);
        MineTest.set(version, "minimum", minimum);
        MineTest.set(version, "downloadClientUrl", url);
    }

    private static Dialog updateDialog() {
        // Waits for a PublicDialog that is showing, so an earlier or already closed dialog is not
        // taken.
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof PublicDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static void assertClosesWith(String toast) {
        CheckUpdateActivity check = Robolectric.buildActivity(CheckUpdateActivity.class).setup().get();
        // Each call builds a fresh screen, so the latest toast is the one this screen produced
        // before finishing.
        TestSupport.idleUntil(check::isFinishing);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    private static void idle() {
        // Runs every task queued on the main looper, so the exit click's work completes before
        // isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
