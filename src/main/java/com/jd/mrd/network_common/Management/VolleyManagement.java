/*
 * Implements the request types on Volley: form, JSON and multipart posts use StringBodyRequest,
 * images use ImageRequest, and downloads use a Request that writes its body to a file. Every
 * request passes through send, which tags it with its bean, runs onStartCallBack and queues it on
 * the main thread. Results reach the bean's callback on the main thread through listener and
 * errorListener. All instances share one static queue, so httpCancelRequest on any instance can
 * cancel a request queued by another. Upload and download progress is measured on Volley's worker
 * threads and handed to the main thread by postLoading.
 */
package com.jd.mrd.network_common.Management;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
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
import java.util.Map;

/**
 * type 100：通过Volley发送请求。所有请求放在同一个队列里，以请求bean为tag，所以可以取消
 *
 */
public class VolleyManagement implements IHttpManagment {

    private static RequestQueue requestQueue;

    private Context context;

    private Handler handler = new Handler(Looper.getMainLooper());

    public VolleyManagement(Context context) {
        this.context = context;
    }

    private synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Built from the application context so the shared queue does not keep the first
            // caller's Activity alive.
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    private static String errorMessage(VolleyError error) {
        // A server reply gives text such as "HTTP 404"; timeouts and connection errors have no
        // networkResponse and fall back to the error's own text.
        if (error.networkResponse != null) {
            return "HTTP " + error.networkResponse.statusCode;
        }
        return String.valueOf(error);
    }

    /**
     * 发送请求，开始、成功和失败都回调到bean的callBack
     */
    @SuppressWarnings("rawtypes")
    private <R> void send(final HttpRequestBean requestBean,
                          final Request<R> request) {
        final IHttpCallBack callBack = requestBean.getCallBack();
        // Volley's cancelAll(tag) compares tags by identity, so only this same bean instance
        // cancels the request.
        request.setTag(requestBean);
        ManagementUtil.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    callBack.onStartCallBack(requestBean.getUrl());
                }
                // Queued after onStartCallBack in the same main-thread step, so the start callback
                // always comes before success or failure.
                getRequestQueue().add(request);
            }
        });
    }

    @SuppressWarnings("rawtypes")
    private static <R> Response.Listener<R> listener(
            final HttpRequestBean requestBean) {
        return new Response.Listener<R>() {
            @Override
            public void onResponse(R response) {
                // A bean without a callback is still sent, and its result is dropped.
                if (requestBean.getCallBack() != null) {
                    requestBean.getCallBack().onSuccessCallBack(response,
                            requestBean.getUrl());
                }
            }
        };
    }

    @SuppressWarnings("rawtypes")
    private static Response.ErrorListener errorListener(
            final HttpRequestBean requestBean) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (requestBean.getCallBack() != null) {
                    requestBean.getCallBack().onFailureCallBack(
                            errorMessage(error), requestBean.getUrl());
                }
            }
        };
    }

    @Override
    public <T> void httpPerformRequest(final HttpRequestBean<T> requestBean) {
        send(requestBean, new StringBodyRequest(requestBean) {
            @Override
            protected Map<String, String> getParams() {
                // Volley's default getBody form-encodes this map in UTF-8 as
                // application/x-www-form-urlencoded, after null entries are dropped.
                return ManagementUtil.withoutNulls(requestBean.getBodyMap());
            }
        });
    }

    @Override
    public <T> void httpPerformRequestJson(final HttpRequestBean<T> requestBean) {
        send(requestBean, new StringBodyRequest(requestBean) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    // A map {a=1} becomes {"a":"1"}; every value is a JSON string because the map
                    // holds only strings.
                    return new Gson().toJson(ManagementUtil.withoutNulls(
                            requestBean.getBodyMap())).getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    // getBody may only throw AuthFailureError, so the encoding exception is
                    // wrapped and reaches errorListener as a Volley error.
                    throw new AuthFailureError(e.toString());
                }
            }
        });
    }

    @Override
    public void httpPerformRequestBitmap(ImageRequestBean requestBean) {
        // A max width and height of 0 tell ImageRequest to decode at full size, so the scale type
        // has no effect.
        send(requestBean, new ImageRequest(requestBean.getUrl(),
                VolleyManagement.<Bitmap>listener(requestBean), 0, 0,
                ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.ARGB_8888,
                errorListener(requestBean)));
    }

    @Override
    public void httpPerformRequestImageView(final ImageRequestBean requestBean) {
        final Response.Listener<Bitmap> listener = listener(requestBean);
        send(requestBean, new ImageRequest(requestBean.getUrl(),
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap bitmap) {
                        // The image is set before the bean callback runs, so the callback sees the
                        // view already updated.
                        requestBean.getImageView().setImageBitmap(bitmap);
                        listener.onResponse(bitmap);
                    }
                }, 0, 0, ImageView.ScaleType.CENTER_INSIDE,
                Bitmap.Config.ARGB_8888, errorListener(requestBean)));
    }

    @Override
    public void httpUploadFile(final UploadAndDownloadFile requestBean) {
        // Time-based so each upload gets a new boundary; it is fixed before the request so
        // getBodyContentType and getBody agree.
        final String boundary = "----VolleyManagement" + System.currentTimeMillis();
        send(requestBean, new StringBodyRequest(requestBean) {
            @Override
            public String getBodyContentType() {
                return "multipart/form-data; boundary=" + boundary;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                // 读文件组成请求体，读的进度作为上传进度
                File file = requestBean.getFile();
                // The whole body, file included, is built in memory before it is sent.
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                InputStream in = null;
                try {
                    out.write(Multipart.head(boundary, requestBean.getBodyMap(),
                            file.getName()));
                    in = new FileInputStream(file);
                    byte[] buffer = new byte[8192];
                    long current = 0;
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                        current += len;
                        // Runs on Volley's network thread; a 20000-byte file reports 8192, 16384
                        // and then 20000 of 20000.
                        postLoading(this, requestBean, file.length(), current, true);
                    }
                    out.write(Multipart.tail(boundary));
                } catch (IOException e) {
                    // Read errors surface as a Volley error and end in onFailureCallBack.
                    throw new AuthFailureError(e.toString());
                } finally {
                    closeQuietly(in);
                }
                return out.toByteArray();
            }
        });
    }

    @Override
    public void httpDownloadFile(final UploadAndDownloadFile requestBean) {
        Request<File> request = new Request<File>(Request.Method.GET,
                requestBean.getUrl(), errorListener(requestBean)) {

            private final Response.Listener<File> listener = listener(requestBean);

            @Override
            public Map<String, String> getHeaders() {
                return ManagementUtil.withoutNulls(requestBean.getHeaderMap());
            }

            @Override
            protected Response<File> parseNetworkResponse(NetworkResponse response) {
                // 把返回的数据写到文件，写的进度作为下载进度
                File file = requestBean.getFile();
                OutputStream out = null;
                try {
                    if (file.getParentFile() != null) {
                        // Missing parent folders are created so a new download path can be opened.
                        file.getParentFile().mkdirs();
                    }
                    out = new FileOutputStream(file);
                    // The body is already fully in memory; writing it in 8 KB chunks is what
                    // produces progress, so 10000 bytes report 8192 and then 10000.
                    byte[] data = response.data;
                    int current = 0;
                    while (current < data.length) {
                        int len = Math.min(8192, data.length - current);
                        out.write(data, current, len);
                        current += len;
                        postLoading(this, requestBean, data.length, current, false);
                    }
                } catch (IOException e) {
                    // A write failure becomes a Volley error, so errorListener reports it rather
                    // than success.
                    return Response.error(new VolleyError(e));
                } finally {
                    closeQuietly(out);
                }
                // Null cache entry, since the file rather than the bytes is the result and caching
                // is off.
                return Response.success(file, null);
            }

            @Override
            protected void deliverResponse(File file) {
                listener.onResponse(file);
            }
        };
        request.setShouldCache(false);
        send(requestBean, request);
    }

    @Override
    public <T> void httpCancelRequest(final HttpRequestBean<T> requestBean) {
        ManagementUtil.runOnMain(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread, where Volley then skips delivery for the cancelled
                // requests; onCancelCallBack follows even when no request matched.
                getRequestQueue().cancelAll(requestBean);
                if (requestBean.getCallBack() != null) {
                    requestBean.getCallBack().onCancelCallBack(requestBean.getUrl());
                }
            }
        });
    }

    private void postLoading(final Request<?> request,
                             final UploadAndDownloadFile requestBean, final long count,
                             final long current, final boolean isUploading) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Checked when the post runs, so progress still queued after a cancel is dropped;
                // a plain IHttpCallBack gets no progress.
                if (!request.isCanceled() && requestBean.getCallBack()
                        instanceof IHttpUploadAndDownloadCallBack) {
                    ((IHttpUploadAndDownloadCallBack) requestBean.getCallBack())
                            .onLoading(count, current, isUploading);
                }
            }
        });
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // 忽略
            }
        }
    }

    /**
     * POST请求，头为bean的headerMap，返回的数据按响应的编码（默认UTF-8）转成字符串
     */
    @SuppressWarnings("rawtypes")
    private static class StringBodyRequest extends Request<String> {

        private final HttpRequestBean requestBean;

        private final Response.Listener<String> listener;

        /**
         * Written on the network thread in parseNetworkResponse and read in deliverResponse on the
         * main thread.
         */
        private Map<String, String> headers;

        StringBodyRequest(HttpRequestBean requestBean) {
            super(Request.Method.POST, requestBean.getUrl(),
                    errorListener(requestBean));
            this.requestBean = requestBean;
            this.listener = listener(requestBean);
            // Responses are never taken from or stored in Volley's cache.
            setShouldCache(false);
        }

        @SuppressWarnings("unchecked")
        @Override
        public Map<String, String> getHeaders() {
            return ManagementUtil.withoutNulls(requestBean.getHeaderMap());
        }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            headers = response.headers;
            try {
                // A Content-Type of "text/plain; charset=GBK" decodes as GBK; with no charset
                // parameter it falls back to UTF-8.
                return Response.success(new String(response.data,
                        HttpHeaderParser.parseCharset(response.headers, "UTF-8")), null);
            } catch (UnsupportedEncodingException e) {
                return Response.error(new VolleyError(e));
            }
        }

        @Override
        protected void deliverResponse(String response) {
            // Headers are merged into the shared response header map before the callback runs, so
            // the callback can read them.
            ManagementUtil.keepResponseHeader(headers);
            listener.onResponse(response);
        }
    }
}
