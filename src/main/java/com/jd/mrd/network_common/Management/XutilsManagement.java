/*
 * Sends HTTP requests with HttpURLConnection on a new thread per call and hands their outcome back
 * on the main thread. Each public request method builds a Task whose run does the network work.
 * execute records the request as current, announces the start, runs the task, then posts success
 * or failure through deliver. The finished flag is touched only on the main thread and lets at
 * most one of success, failure or cancel reach the callback; since it is never cleared, an
 * instance serves one request. cancelFile and the transfer loops share the cancelled and
 * connection fields across threads.
 */
package com.jd.mrd.network_common.Management;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.jd.mrd.network_common.Interface.IHttpCallBack;
import com.jd.mrd.network_common.Interface.IHttpManagment;
import com.jd.mrd.network_common.Interface.IHttpUploadAndDownloadCallBack;
import com.jd.mrd.network_common.bean.HttpRequestBean;
import com.jd.mrd.network_common.bean.ImageRequestBean;
import com.jd.mrd.network_common.bean.UploadAndDownloadFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * type 101：每个请求在自己的线程中通过HttpURLConnection发送，结果回到主线程。
 * 每个请求一个XutilsManagement，正在上传或下载的文件可以用cancelFile取消
 *
 */
public class XutilsManagement implements IHttpManagment {

    private Context context;

    /**
     * Bound to the main looper, so every post from a worker runs on the main thread, where
     * finished and the callbacks are used.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    // 当前的请求
    @SuppressWarnings("rawtypes")
    private HttpRequestBean current;

    /**
     * Written by the worker in open and read by the main thread in cancelFile, hence volatile; it
     * holds the connection of the latest open call.
     */
    private volatile HttpURLConnection connection;

    /**
     * Set by cancelFile on the main thread and polled by the upload and download loops once per
     * buffer read, so a transfer stops at its next chunk.
     */
    private volatile boolean cancelled;

    // 结果（成功、失败或取消）是否已经回调，只在主线程中读写
    private boolean finished;

    // 最近一次响应的头信息
    private volatile Map<String, String> headers;

    public XutilsManagement(Context context) {
        this.context = context;
    }

    /**
     * 在工作线程中执行的请求，run的返回值为成功的结果
     */
    private abstract class Task {

        /**
         * Runs on the worker thread; its return value becomes the success result, and any
         * Exception it throws becomes the failure message.
         */
        abstract Object run() throws Exception;

        /**
         * 成功时在主线程中、回调之前执行
         */
        void onSuccess(Object result) {
        }
    }

    @SuppressWarnings("rawtypes")
    private void execute(final HttpRequestBean requestBean, final Task task) {
        // Set on the calling thread before the worker starts, so postLoading and httpCancelRequest
        // see this request.
        current = requestBean;
        final IHttpCallBack callBack = requestBean.getCallBack();
        ManagementUtil.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    callBack.onStartCallBack(requestBean.getUrl());
                }
            }
        });
        // A fresh thread per request with no pool or queue, so requests on separate instances run
        // concurrently.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final Object result = task.run();
                    deliver(new Runnable() {
                        @Override
                        public void run() {
                            // headers holds the map that response() stored on the worker; it is
                            // volatile so this main-thread read sees it.
                            ManagementUtil.keepResponseHeader(headers);
                            // Runs the task's own success step first, so an image-view request
                            // already shows the bitmap when onSuccessCallBack fires.
                            task.onSuccess(result);
                            if (callBack != null) {
                                callBack.onSuccessCallBack(result, requestBean.getUrl());
                            }
                        }
                    });
                } catch (final Exception e) {
                    deliver(new Runnable() {
                        @Override
                        public void run() {
                            if (callBack != null) {
                                // The message is e.toString(), which includes the exception class,
                                // so a 404 arrives as "java.io.IOException: HTTP 404".
                                callBack.onFailureCallBack(e.toString(),
                                        requestBean.getUrl());
                            }
                        }
                    });
                } finally {
                    // Runs on success, failure and cancel alike, releasing the connection that
                    // open stored in the field; cancelFile may already have disconnected it.
                    HttpURLConnection conn = connection;
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * 在主线程中回调结果，只回调一次
     */
    private void deliver(final Runnable runnable) {
        // Posting keeps every outcome on the main thread, and the finished check drops an outcome
        // that arrives after cancelFile or after an earlier outcome.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!finished) {
                    finished = true;
                    runnable.run();
                }
            }
        });
    }

    /**
     * The parameter current shadows the field, so the request is reached through this.current;
     * progress goes to getCallBack(), not to UploadAndDownloadFile's separate progress callback
     * field.
     */
    private void postLoading(final long count, final long current,
                             final boolean isUploading) {
        final IHttpCallBack callBack = this.current.getCallBack();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Progress posted before a cancel but run after it is dropped by the finished
                // check; callbacks not implementing the upload/download interface get no progress.
                if (!finished && callBack instanceof IHttpUploadAndDownloadCallBack) {
                    ((IHttpUploadAndDownloadCallBack) callBack).onLoading(count,
                            current, isUploading);
                }
            }
        });
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private HttpURLConnection open(HttpRequestBean requestBean, String method)
            throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(
                requestBean.getUrl()).openConnection();
        // Stored before connecting, so cancelFile can disconnect even while the connect or the
        // body write is still blocking.
        connection = conn;
        conn.setConnectTimeout(ManagementUtil.TIME_OUT);
        conn.setReadTimeout(ManagementUtil.TIME_OUT);
        conn.setUseCaches(false);
        conn.setRequestMethod(method);
        Map<String, String> headerMap = ManagementUtil.withoutNulls(
                requestBean.getHeaderMap());
        for (Map.Entry<String, String> entry : headerMap.entrySet()) {
            conn.setRequestProperty(entry.getKey(), entry.getValue());
        }
        return conn;
    }

    private void writeBody(HttpURLConnection conn, String contentType,
                           byte[] body) throws IOException {
        conn.setDoOutput(true);
        // Set after open has copied the caller's headers, so it replaces any Content-Type given in
        // the header map.
        conn.setRequestProperty("Content-Type", contentType);
        // Declaring the exact length up front makes the connection stream the body instead of
        // buffering it.
        conn.setFixedLengthStreamingMode(body.length);
        OutputStream out = conn.getOutputStream();
        out.write(body);
        out.close();
    }

    /**
     * 检查响应码并返回响应的输入流，同时记下响应头
     */
    private InputStream response(HttpURLConnection conn) throws IOException {
        int code = conn.getResponseCode();
        // Anything outside 200 to 299 is a failure; for example, 404 throws IOException("HTTP
        // 404") before the body is read.
        if (code < 200 || code >= 300) {
            throw new IOException("HTTP " + code);
        }
        Map<String, String> map = new HashMap<String, String>();
        for (Map.Entry<String, List<String>> entry : conn.getHeaderFields().entrySet()) {
            // The status line comes with a null key and is skipped; for a header with several
            // values, only element 0 of its list is kept.
            if (entry.getKey() != null && !entry.getValue().isEmpty()) {
                map.put(entry.getKey(), entry.getValue().get(0));
            }
        }
        // Replaced, not merged, so headers reflect the latest response of this instance.
        headers = map;
        return conn.getInputStream();
    }

    /**
     * 响应体按响应的编码（默认UTF-8）转成字符串
     */
    private String readString(HttpURLConnection conn) throws IOException {
        InputStream in = response(conn);
        // Default used when the response names no charset.
        String charset = "UTF-8";
        String contentType = conn.getContentType();
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                // Matching ignores case, but the value keeps its case and loses its quotes:
                // text/html; Charset="ISO-8859-1" gives ISO-8859-1, and a later charset part
                // overrides an earlier one.
                if (part.toLowerCase().startsWith("charset=")) {
                    charset = part.substring("charset=".length()).replace("\"", "");
                }
            }
        }
        // The whole body is buffered before decoding, so a multi-byte character split across two
        // reads still decodes intact.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        in.close();
        // An unknown charset name throws UnsupportedEncodingException here, which reaches the
        // failure callback.
        return new String(out.toByteArray(), charset);
    }

    private static String encodeForm(Map<String, String> bodyMap)
            throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : ManagementUtil.withoutNulls(
                bodyMap).entrySet()) {
            // The separator goes only between pairs: {a=x y, b=1&2} encodes to a=x+y&b=1%262, with
            // pair order following the map's iteration, and an empty map gives an empty body.
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    @Override
    public <T> void httpPerformRequest(final HttpRequestBean<T> requestBean) {
        execute(requestBean, new Task() {
            @Override
            Object run() throws Exception {
                HttpURLConnection conn = open(requestBean, "POST");
                writeBody(conn, "application/x-www-form-urlencoded; charset=UTF-8",
                        encodeForm(requestBean.getBodyMap()).getBytes("UTF-8"));
                return readString(conn);
            }
        });
    }

    @Override
    public <T> void httpPerformRequestJson(final HttpRequestBean<T> requestBean) {
        execute(requestBean, new Task() {
            @Override
            Object run() throws Exception {
                HttpURLConnection conn = open(requestBean, "POST");
                // Gson turns the string map into a flat JSON object, e.g. {"id":"7"}, which is
                // sent as UTF-8 bytes.
                writeBody(conn, "application/json; charset=UTF-8",
                        new Gson().toJson(ManagementUtil.withoutNulls(
                                requestBean.getBodyMap())).getBytes("UTF-8"));
                return readString(conn);
            }
        });
    }

    private Bitmap readBitmap(ImageRequestBean requestBean) throws IOException {
        InputStream in = response(open(requestBean, "GET"));
        // decodeStream returns null for data it cannot decode, which becomes a failure below; the
        // image is decoded at full size.
        Bitmap bitmap = BitmapFactory.decodeStream(in);
        in.close();
        if (bitmap == null) {
            throw new IOException("图片解析失败");
        }
        return bitmap;
    }

    @Override
    public void httpPerformRequestBitmap(final ImageRequestBean requestBean) {
        execute(requestBean, new Task() {
            @Override
            Object run() throws Exception {
                return readBitmap(requestBean);
            }
        });
    }

    @Override
    public void httpPerformRequestImageView(final ImageRequestBean requestBean) {
        execute(requestBean, new Task() {
            @Override
            Object run() throws Exception {
                return readBitmap(requestBean);
            }

            @Override
            void onSuccess(Object result) {
                // Runs on the main thread through deliver, before the caller's success callback.
                requestBean.getImageView().setImageBitmap((Bitmap) result);
            }
        });
    }

    @Override
    public void httpUploadFile(final UploadAndDownloadFile requestBean) {
        execute(requestBean, new Task() {
            @Override
            Object run() throws Exception {
                File file = requestBean.getFile();
                // The same boundary is passed to both Multipart calls and to the Content-Type, so
                // the parts and the header agree.
                String boundary = "----XutilsManagement" + System.currentTimeMillis();
                byte[] head = Multipart.head(boundary, requestBean.getBodyMap(),
                        file.getName());
                byte[] tail = Multipart.tail(boundary);
                // Size is taken once, before sending, and the declared length below depends on it.
                long count = file.length();
                HttpURLConnection conn = open(requestBean, "POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type",
                        "multipart/form-data; boundary=" + boundary);
                // The declared total is head plus file plus tail, e.g. 180 + 10000 + 44 = 10224
                // bytes, cast to int, and the stream must receive exactly that many.
                conn.setFixedLengthStreamingMode((int) (head.length + count + tail.length));
                OutputStream out = conn.getOutputStream();
                out.write(head);
                InputStream in = new FileInputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    long current = 0;
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        // Checked before each write; the exception it throws is dropped by deliver
                        // because cancelFile has already set finished.
                        if (cancelled) {
                            throw new IOException("cancelled");
                        }
                        out.write(buffer, 0, len);
                        current += len;
                        // One progress post per buffer read; e.g. 20000 bytes read in full
                        // 8192-byte chunks posts 8192, 16384 and 20000.
                        postLoading(count, current, true);
                    }
                } finally {
                    in.close();
                }
                // The tail must follow the file bytes for the body to reach the declared length.
                out.write(tail);
                out.close();
                // The server's reply text is the upload's success result.
                return readString(conn);
            }
        });
    }

    @Override
    public void httpDownloadFile(final UploadAndDownloadFile requestBean) {
        execute(requestBean, new Task() {
            @Override
            Object run() throws Exception {
                HttpURLConnection conn = open(requestBean, "GET");
                InputStream in = response(conn);
                // -1 when the server sends no Content-Length, in which case onLoading receives a
                // count of -1.
                long count = conn.getContentLength();
                File file = requestBean.getFile();
                // Creates missing parent folders; if that fails, it surfaces when FileOutputStream
                // cannot open the file.
                if (file.getParentFile() != null) {
                    file.getParentFile().mkdirs();
                }
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    long current = 0;
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        if (cancelled) {
                            // Breaks instead of throwing, so the finally below closes both streams
                            // and deletes the partial file first.
                            break;
                        }
                        out.write(buffer, 0, len);
                        current += len;
                        postLoading(count, current, false);
                    }
                } finally {
                    out.close();
                    in.close();
                    if (cancelled) {
                        // 取消的下载不留下不完整的文件
                        file.delete();
                    }
                }
                // Turns a cancelled download into a failure, so the deleted file is never
                // returned; deliver drops it anyway.
                if (cancelled) {
                    throw new IOException("cancelled");
                }
                // The saved File is the download's success result.
                return file;
            }
        });
    }

    /**
     * 只有当前的请求可以取消
     */
    @Override
    public <T> void httpCancelRequest(HttpRequestBean<T> requestBean) {
        // An identity check, matching HttpRequestBean's unoverridden equals; any other bean is
        // ignored.
        if (requestBean == current) {
            cancelFile();
        }
    }

    /**
     * 取消正在上传或下载的文件，在主线程中调用，回调onCancelCallBack
     */
    public void cancelFile() {
        // Does nothing before any request or once an outcome has been delivered, so repeated
        // cancels fire onCancelCallBack once.
        if (current == null || finished) {
            return;
        }
        // Marking finished here makes deliver discard the worker's later success or failure.
        finished = true;
        cancelled = true;
        // Copied so the thread disconnects this connection; the field is still null if the worker
        // has not reached open yet.
        final HttpURLConnection conn = connection;
        if (conn != null) {
            // 断开连接可能要等待，不放在主线程
            new Thread(new Runnable() {
                @Override
                public void run() {
                    conn.disconnect();
                }
            }).start();
        }
        // Called directly, not posted, so the cancel callback runs on the thread that called
        // cancelFile.
        if (current.getCallBack() != null) {
            current.getCallBack().onCancelCallBack(current.getUrl());
        }
    }
}
