/*
 * Drives BaseManagment's request entry points against a local JDK HttpServer and a local socket,
 * repeating most cases for transport types 100 and 101. Each request gets a Recorder as its
 * callback. finish idles the main looper until success or failure arrives, then asserts that start
 * came first and that no callback ran off the main thread. The /echo handler stores the method,
 * some headers and the body in seen and lastBody, which the tests read after the callback to check
 * what was sent. The /slow handler and the release latch let the cancel test stop transfers
 * midway.
 */
package com.jd.mrd.network_common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.jd.mrd.network_common.Interface.IHttpUploadAndDownloadCallBack;
import com.jd.mrd.network_common.Management.BaseManagment;
import com.jd.mrd.network_common.bean.HttpRequestBean;
import com.jd.mrd.network_common.bean.ImageRequestBean;
import com.jd.mrd.network_common.bean.SocketRequestBean;
import com.jd.mrd.network_common.bean.UploadAndDownloadFile;
import com.jd.mrd.villagemgr.TestSupport;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** BaseManagment's entry points over both transports (100 Volley, 101 HttpURLConnection) and TCP. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetworkLibraryTest {

    /**
     * The non-ASCII data checks that the answer is decoded as UTF-8 all the way to the callback.
     */
    private static final String ANSWER = "{\"code\":0,\"data\":\"加载\"}";
    /**
     * setUp fills it with i cast to byte, a pattern that repeats every 256 bytes, so a shifted or
     * truncated copy fails the array comparisons.
     */
    private static final byte[] FILE = new byte[50000];

    private HttpServer server;
    private String base;
    private Activity activity;
    /**
     * Written on server threads and read on the test thread, hence a concurrent map. Each /echo
     * call overwrites the previous values.
     */
    private final Map<String, String> seen = new ConcurrentHashMap<>();
    /**
     * /slow holds back its second half until this is counted down. tearDown also counts it down,
     * to free any handler still waiting.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    private byte[] png;
    /**
     * The raw bytes of the last /echo body, kept because a multipart upload body is binary and
     * does not survive the String in seen.
     */
    private volatile byte[] lastBody;

    /** Records every callback, and whether it came on the main thread. */
    static class Recorder implements IHttpUploadAndDownloadCallBack {
        final List<String> events = new ArrayList<>();
        final List<long[]> progress = new ArrayList<>();
        Object result;
        boolean offMain;

        private void record(String event) {
            // The |= makes offMain sticky: one callback off the main thread is enough to fail
            // finish.
            offMain |= Looper.myLooper() != Looper.getMainLooper();
            events.add(event);
        }

        /**
         * Only success and failure count as terminal; cancel does not, so the cancel test waits by
         * other means.
         */
        boolean done() {
            return events.contains("success") || events.contains("failure");
        }

        @Override public void onStartCallBack(String url) { record("start"); }
        @Override public void onCancelCallBack(String url) { record("cancel"); }
        /**
         * result holds the delivered object on success and the message on failure, so tests cast
         * it to the type they expect.
         */
        @Override public <T> void onSuccessCallBack(T obj, String url) { result = obj; record("success"); }
        @Override public void onFailureCallBack(String msg, String url) { result = msg; record("failure"); }
        @Override public void onLoading(long count, long current, boolean isUploading) {
            offMain |= Looper.myLooper() != Looper.getMainLooper();
            // Each entry is {count, current, 1 for upload or 0 for download}; the tests compare
            // the last entry.
            progress.add(new long[] {count, current, isUploading ? 1 : 0});
        }
    }

    /**
     * Target class for setResponseClazz; its fields match ANSWER's keys, code and data.
     */
    public static class Answer {
        int code;
        String data;
    }

    /**
     * Reads the stream to its end in 8 KB chunks.
     */
    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }

    /**
     * Plain substring search over bytes: true when part occurs at some offset in all. An empty
     * part matches at offset 0.
     */
    private static boolean contains(byte[] all, byte[] part) {
        outer:
        for (int i = 0; i + part.length <= all.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (all[i + j] != part[j]) {
                    continue outer;
                }
            }
            return true;
        }
        return false;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // The exact length is given, so each answer carries a Content-Length; /missing sends a
        // one-byte body with its 404.
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    @Before
    public void setUp() throws Exception {
        for (int i = 0; i < FILE.length; i++) {
            FILE[i] = (byte) i;
        }
        ByteArrayOutputStream img = new ByteArrayOutputStream();
        // A blank 3x2 RGB image encoded by ImageIO; the tests expect width 3 and height 2 after
        // decoding.
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", img);
        png = img.toByteArray();

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool lets /slow block one thread while other requests are still served.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/echo", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                lastBody = read(ex.getRequestBody());
                String body = new String(lastBody, StandardCharsets.UTF_8);
                seen.put("method", ex.getRequestMethod());
                // String.valueOf turns a missing header into the text "null", so the token check
                // passes whether the header is absent or sent as that text.
                seen.put("type", String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")));
                seen.put("pin", String.valueOf(ex.getRequestHeaders().getFirst("pin")));
                seen.put("token", String.valueOf(ex.getRequestHeaders().getFirst("access_token")));
                seen.put("body", body);
                send(ex, 200, "application/json;charset=UTF-8", ANSWER.getBytes(StandardCharsets.UTF_8));
            }
        });
        server.createContext("/img", ex -> send(ex, 200, "image/png", png));
        server.createContext("/file", ex -> send(ex, 200, "application/octet-stream", FILE));
        server.createContext("/missing", ex -> send(ex, 404, "text/plain", new byte[] {'x'}));
        server.createContext("/slow", ex -> {
            // Sends half of the file, then waits for the test before the rest.
            read(ex.getRequestBody());
            // The full length is announced, so the client sees an unfinished body while the second
            // half is held back.
            ex.sendResponseHeaders(200, FILE.length);
            OutputStream out = ex.getResponseBody();
            out.write(FILE, 0, FILE.length / 2);
            out.flush();
            try {
                // Waits at most 10 seconds, so the handler still ends if nothing releases it.
                release.await(10, TimeUnit.SECONDS);
                out.write(FILE, FILE.length / 2, FILE.length / 2);
            } catch (Exception e) {
                // the client went away
            }
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // A started Activity, used as the Context of most requests and by the loading dialog
        // checks.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Releases any /slow handler still waiting, before the server is stopped.
        release.countDown();
        server.stop(0);
    }

    /**
     * Fills a request with the shared test header and body. Each map has a null-valued entry: the
     * tests expect clientVersion to be left out of both the form and the JSON body, and the token
     * header to read "null" at the server.
     */
    private <B extends HttpRequestBean> B bean(B bean, String path, int type, Recorder recorder) {
        bean.setUrl(base + path);
        bean.setType(type);
        bean.setCallBack(recorder);
        HashMap<String, String> header = new HashMap<>();
        header.put("pin", "p1");
        header.put("access_token", null);
        bean.setHeaderMap(header);
        HashMap<String, String> body = new HashMap<>();
        body.put("service", "s");
        // The value holds quotes and commas, so the form test can check that it comes through
        // encoding unchanged.
        body.put("param", "\"A1\",\"2015-04\"");
        body.put("clientVersion", null);
        bean.setBodyMap(body);
        return bean;
    }

    private static void finish(Recorder recorder) {
        TestSupport.idleUntil(recorder::done);
        assertEquals("start", recorder.events.get(0));
        assertFalse("callbacks off the main thread", recorder.offMain);
    }

    @Test
    public void formAndJsonPostsReachTheServerAndAnswerOnMain() throws Exception {
        // 100 and 101 select the two transports; every case below runs once for each.
        for (int type : new int[] {100, 101}) {
            Recorder form = new Recorder();
            HttpRequestBean<String> request = bean(new HttpRequestBean<String>(), "/echo", type, form);
            request.setShowDialog(true);
            BaseManagment.perHttpRequest(request, activity);
            // With setShowDialog, perHttpRequest must already be showing the loading dialog before
            // any response arrives.
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertTrue(dialog.findViewById(R.id.loading_txt) != null);
            finish(form);
            assertEquals(type + " " + form.events, "success", form.events.get(1));
            assertEquals(ANSWER, form.result);
            // The dialog must be closed by the time the success callback has run.
            assertFalse(dialog.isShowing());
            assertEquals("POST", seen.get("method"));
            assertTrue(seen.get("type").startsWith("application/x-www-form-urlencoded"));
            assertEquals("p1", seen.get("pin"));
            assertEquals("null", seen.get("token"));
            Map<String, String> fields = new HashMap<>();
            // Splits the form body on & and then on = with limit 2, so a value containing = stays
            // whole, and URL-decodes both sides.
            for (String pair : seen.get("body").split("&")) {
                String[] kv = pair.split("=", 2);
                fields.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
            // Two fields, service and param: the null clientVersion is not sent.
            assertEquals(2, fields.size());
            assertEquals("\"A1\",\"2015-04\"", fields.get("param"));

            Recorder json = new Recorder();
            HttpRequestBean<Answer> parsed = bean(new HttpRequestBean<Answer>(), "/echo", type, json);
            parsed.setResponseClazz(Answer.class);
            BaseManagment.perHttpJsonRequest(parsed, activity);
            finish(json);
            assertEquals("加载", ((Answer) json.result).data);
            assertTrue(seen.get("type").startsWith("application/json"));
            JSONObject sent = new JSONObject(seen.get("body"));
            assertEquals("s", sent.getString("service"));
            // The null-valued key is left out of the JSON body as well.
            assertFalse(sent.has("clientVersion"));

            Recorder missing = new Recorder();
            BaseManagment.perHttpRequest(bean(new HttpRequestBean<String>(), "/missing", type, missing), activity);
            finish(missing);
            // A 404 must end in failure, not success.
            assertEquals("failure", missing.events.get(1));
        }
    }

    @Test
    public void requestsFromAnApplicationContextReachTheirCallback() {
        Application app = RuntimeEnvironment.getApplication();
        for (int type : new int[] {100, 101}) {
            Recorder form = new Recorder();
            BaseManagment.perHttpRequest(bean(new HttpRequestBean<String>(), "/echo", type, form), app);
            finish(form);
            assertEquals(type + " " + form.events, "success", form.events.get(1));

            Recorder missing = new Recorder();
            HttpRequestBean<String> json = bean(new HttpRequestBean<String>(), "/missing", type, missing);
            // The dialog flag is set while the Context is the Application; the test only requires
            // that the failure callback still arrives.
            json.setShowDialog(true);
            BaseManagment.perHttpJsonRequest(json, app);
            finish(missing);
            assertEquals("failure", missing.events.get(1));
        }
    }

    @Test
    public void bitmapAndImageViewLoad() {
        for (int type : new int[] {100, 101}) {
            Recorder bitmap = new Recorder();
            BaseManagment.perBitmapRequest(bean(new ImageRequestBean(), "/img", type, bitmap), activity);
            finish(bitmap);
            assertEquals(3, ((Bitmap) bitmap.result).getWidth());

            ImageView view = new ImageView(activity);
            Recorder load = new Recorder();
            ImageRequestBean image = bean(new ImageRequestBean(), "/img", type, load);
            image.setImageView(view);
            BaseManagment.loadImage(image, activity);
            finish(load);
            // loadImage must put the decoded bitmap into the ImageView as a BitmapDrawable; height
            // 2 matches the test PNG.
            assertEquals(2, ((BitmapDrawable) view.getDrawable()).getBitmap().getHeight());

            Recorder broken = new Recorder();
            BaseManagment.perBitmapRequest(bean(new ImageRequestBean(), "/missing", type, broken), activity);
            finish(broken);
            assertEquals("failure", broken.events.get(1));
        }
    }

    @Test
    public void uploadAndDownloadReportProgress() throws Exception {
        File source = new File(activity.getCacheDir(), "upload.bin");
        Files.write(source.toPath(), FILE);
        for (int type : new int[] {100, 101}) {
            Recorder up = new Recorder();
            // The bean's plain callback is null here; start, progress and the result go through
            // the one set by setUploadAndDownloadCallBack.
            UploadAndDownloadFile upload = bean(new UploadAndDownloadFile(), "/echo", type, null);
            upload.setUploadAndDownloadCallBack(up);
            upload.setFile(source);
            BaseManagment.uploadFile(upload, activity);
            finish(up);
            assertEquals(ANSWER, up.result);
            assertTrue(seen.get("type").startsWith("multipart/form-data"));
            // Form fields are sent as multipart parts; the search string matches the end of the
            // service part's header followed by its value.
            assertTrue(seen.get("body").contains("name=\"service\"\r\n\r\ns\r\n"));
            // The file's bytes must appear unchanged somewhere in the raw body.
            assertTrue(contains(lastBody, FILE));
            // The last progress entry must report the whole file as sent, flagged as an upload.
            assertArrayEquals(new long[] {FILE.length, FILE.length, 1}, up.progress.get(up.progress.size() - 1));

            Recorder down = new Recorder();
            UploadAndDownloadFile download = bean(new UploadAndDownloadFile(), "/file", type, null);
            download.setUploadAndDownloadCallBack(down);
            // A separate target per type, so the second run cannot pass on the file the first run
            // left.
            File target = new File(activity.getCacheDir(), "down/" + type + ".bin");
            download.setFile(target);
            BaseManagment.downloadFile(download, activity);
            finish(down);
            // A download's success result is the target File itself.
            assertEquals(target, down.result);
            assertArrayEquals(FILE, Files.readAllBytes(target.toPath()));
            assertArrayEquals(new long[] {FILE.length, FILE.length, 0}, down.progress.get(down.progress.size() - 1));
        }
    }

    @Test
    public void cancelledRequestsEndWithCancelOnly() throws Exception {
        // type 101 file: cancelled after the first half arrives
        Recorder down = new Recorder();
        UploadAndDownloadFile download = bean(new UploadAndDownloadFile(), "/slow", 101, null);
        download.setUploadAndDownloadCallBack(down);
        File target = new File(activity.getCacheDir(), "slow.bin");
        download.setFile(target);
        BaseManagment.downloadFile(download, activity);
        // Waits for the first progress report, so the cancel lands after the first half has
        // arrived.
        TestSupport.idleUntil(() -> !down.progress.isEmpty());
        BaseManagment.cancelUpLoadOrDownLoadFile(download);

        // type 100 request: cancelled while the server holds the answer
        Recorder post = new Recorder();
        HttpRequestBean<String> request = bean(new HttpRequestBean<String>(), "/slow", 100, post);
        BaseManagment.perHttpRequest(request, activity);
        // Cancelled right after it is queued, while /slow holds back the answer.
        BaseManagment.cancelRequest(request, activity);

        release.countDown();
        // Lets /slow finish both responses, then waits until the cancelled download's file is
        // gone.
        TestSupport.idleUntil(() -> !target.exists());
        // The extra second and the main looper idle give any late success or failure callback time
        // to show up before the event lists are checked.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        // Each cancelled request must report start and then cancel, and nothing else.
        assertEquals("[start, cancel]", down.events.toString());
        assertEquals("[start, cancel]", post.events.toString());
    }

    @Test
    public void socketSendsALineAndReadsOneBack() throws Exception {
        // Port 0 picks a free port. The thread answers a single line, echo: plus what it read, and
        // then closes the connection.
        ServerSocket listener = new ServerSocket(0);
        Thread echo = new Thread(() -> {
            try (Socket s = listener.accept()) {
                String line = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8")).readLine();
                PrintWriter out = new PrintWriter(s.getOutputStream());
                out.print("echo:" + line + "\n");
                out.flush();
            } catch (IOException e) {
                // the test fails on its own
            }
        });
        echo.start();
        Recorder recorder = new Recorder();
        SocketRequestBean<String> socket = new SocketRequestBean<>();
        socket.setHost("127.0.0.1");
        socket.setPort(listener.getLocalPort());
        socket.setMessage("取件");
        socket.setCallBack(recorder);
        BaseManagment.perSocketRequest(socket, activity);
        finish(recorder);
        // The result must be the server's line, echo: plus the sent text, without its newline.
        assertEquals("echo:取件", recorder.result);

        // With the listener closed, nothing listens on that port, so the second request must end
        // in failure.
        listener.close();
        Recorder refused = new Recorder();
        SocketRequestBean<String> closed = new SocketRequestBean<>();
        closed.setHost("127.0.0.1");
        closed.setPort(listener.getLocalPort());
        closed.setMessage("x");
        closed.setCallBack(refused);
        BaseManagment.perSocketRequest(closed, activity);
        finish(refused);
        assertEquals("failure", refused.events.get(1));
    }
}
