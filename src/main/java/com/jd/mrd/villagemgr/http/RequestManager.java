/*
 * Static holder for the app's one Volley RequestQueue and an ImageLoader built on that queue. Both
 * are created by init, which must run before any add, cancel or getter call. addHttpRequestTask
 * turns an HttpSetting into a GET or POST MyJsonRequest and hands it to addRequest, which gives
 * tagged requests a short retry policy. cancelAll later drops queued requests by that same tag.
 */
package com.jd.mrd.villagemgr.http;

import android.app.ActivityManager;
import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.jd.mrd.villagemgr.utils.CommonUtil;

import java.util.Map;

import org.json.JSONObject;

public class RequestManager {

    private static RequestQueue mRequestQueue;

    //ImageLoader
    private static ImageLoader mImageLoader;

    private static String TAG = "RequestManager";

    private RequestManager() {

    }


    /**
     * Calling this again replaces both the queue and the image loader with new instances.
     */
    public static void init(Context context) {
        mRequestQueue = Volley.newRequestQueue(context);
        int memClass = ((ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();

        // Use 1/8th of the available memory for this memory cache.
        int cacheSize = 1024 * 1024 * memClass / 8;

        mImageLoader = new ImageLoader(mRequestQueue, new BitmapLruCache(cacheSize));
    }


    public static RequestQueue getRequestQueue() {
        if (mRequestQueue != null) {
            return mRequestQueue;
        } else {
            throw new IllegalStateException("RequestQueue not initialized");
        }
    }

    public static void addHttpRequestTask(final HttpSetting httpSetting, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, Object tag) {
        MyJsonRequest myRequest = null;
        // Settings marked as image requests are skipped: nothing is built or queued for them.
        if (! httpSetting.isImgrequest()) {
            if (httpSetting.isPost()) {
                myRequest = new MyJsonRequest(Request.Method.POST, httpSetting.creatFinalUrl(), listener, errorListener) {

                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        // Volley calls this when building the POST body, turning the setting's
                        // JSON params into form fields.
                        return CommonUtil.getMapForJson(httpSetting.getJsonParams());
                    }
                };
            } else {
                myRequest = new MyJsonRequest(Request.Method.GET, httpSetting.creatFinalUrl(), listener, errorListener);
            }
            addRequest(myRequest, tag);
        }
    }

    public static void addRequest(Request<?> request, Object tag) {
        // Untagged requests keep Volley's default retry policy.
        if (tag != null) {
            // A 5000 ms initial timeout, one retry, and a backoff multiplier of 1.0, so the retry
            // uses the same timeout.
            request.setRetryPolicy(new DefaultRetryPolicy(
                    5 * 1000, 1, 1.0f));
            request.setTag(tag);
        }
        // Needs init to have run first, since the queue is only assigned there.
        mRequestQueue.add(request);
    }


    public static void cancelAll(Object tag) {
        mRequestQueue.cancelAll(tag);
    }


    public static ImageLoader getImageLoader() {
        if (mImageLoader != null) {
            return mImageLoader;
        } else {
            throw new IllegalStateException("ImageLoader not initialized");
        }
    }
}
