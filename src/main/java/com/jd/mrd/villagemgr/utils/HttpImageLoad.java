/*
 * Loads images over HTTP into an ImageDrawable placeholder. Both overloads mark the drawable as
 * loading, queue an IMAGE task with JDHttpRequest, set the bitmap on success and clear it on
 * error. The ImageView overload tags the view with the url and ignores responses once the tag has
 * changed, so a recycled view never shows a stale image. It applies the bitmap and redraws inside
 * a Runnable posted to the app handler. The drawable overload checks the drawable's own url
 * instead and posts only the redraw.
 */
package com.jd.mrd.villagemgr.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.widget.ImageView;

import com.jd.mrd.common.http.HttpError;
import com.jd.mrd.common.http.HttpRequestSetting;
import com.jd.mrd.common.http.HttpRequestSetting.TYPE;
import com.jd.mrd.common.http.HttpResponse;
import com.jd.mrd.common.http.JDHttpRequest;
import com.jd.mrd.common.http.JDHttpRequest.IHttpTaskListener;
import com.jd.mrd.villagemgr.JDSendApp;
import com.jd.mrd.villagemgr.view.ImageDrawable;

public class HttpImageLoad {

    @SuppressLint("NewApi")
    public static void loadImage(final String url, final ImageView imageView) {
        // For a null or empty url or a null view, nothing is queued and the view is left
        // untouched.
        if (url == null || TextUtils.isEmpty(url) || imageView == null) {
            return;
        }

        // The view's own ImageDrawable is reused for the same url; any other image gets a new one.
        ImageDrawable imageDrawable = imageView.getDrawable() instanceof ImageDrawable
                ? (ImageDrawable) imageView.getDrawable() : null;
        if (imageDrawable == null || !url.equals(imageDrawable.getUrl())) {
            imageDrawable = new ImageDrawable(null);
        }
        // A reused drawable keeps its current bitmap until the new response arrives, while a new
        // one starts empty.
        imageDrawable.setUrl(url);
        imageView.setImageDrawable(imageDrawable);
        imageDrawable.setLoadingStatus(true);

        // The tag is the token the callbacks compare. If the view is asked for A and then B, A's
        // late response finds tag B and is dropped.
        imageView.setTag(url);

        HttpRequestSetting setting = new HttpRequestSetting(url, false, new IHttpTaskListener() {

            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int persents, int currProgress, int fileTotalSize) {
            }

            @Override
            public void onError(HttpError httpError) {
                // Reads the drawable set above. As in onSuccess, only while the view still holds
                // this url.
                if (imageView.getTag().equals(url)) {
                    // The cast holds because this call put an ImageDrawable on the view; unlike
                    // onSuccess, this clears it directly in the callback without posting.
                    ImageDrawable imageDrawable = (ImageDrawable) imageView.getDrawable();
                    imageDrawable.setBitmap(null);
                }
            }

            @Override
            public void onSuccess(final HttpResponse httpResponse) {

                if (imageView.getTag().equals(url)) {
                    JDSendApp.getInstance().getHandler().post(new Runnable() {

                        @Override
                        public void run() {
                            // The bitmap update and the invalidate both run inside the posted
                            // Runnable, on the handler's thread rather than the callback's.
                            ImageDrawable imageDrawable = (ImageDrawable) imageView.getDrawable();
                            imageDrawable.setBitmap(httpResponse.getBitmap());
                            imageView.invalidate();
                        }
                    });

                }

            }
        });

        setting.setType(TYPE.IMAGE);
        JDHttpRequest.addTask(setting);
    }

    @SuppressLint("NewApi")
    public static void loadImage(final String url, final ImageDrawable drawable) {
        // Returns without queuing anything for a null or empty url or a null drawable.
        if (url == null || TextUtils.isEmpty(url) || drawable == null) {
            return;
        }

        // The caller must have set the drawable's url to this url beforehand, since onSuccess
        // compares drawable.getUrl() with it and this overload never sets it.
        drawable.setLoadingStatus(true);

        HttpRequestSetting setting = new HttpRequestSetting(url, false, new IHttpTaskListener() {

            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int persents, int currProgress, int fileTotalSize) {
            }

            @Override
            public void onError(HttpError httpError) {
                // Unlike onSuccess, the bitmap is cleared without checking that the drawable still
                // belongs to this url.
                drawable.setBitmap(null);
            }

            @Override
            public void onSuccess(final HttpResponse httpResponse) {

                if (drawable.getUrl().equals(url)) {
                    // Here the bitmap is set on the callback's thread and only invalidateSelf is
                    // posted to the app handler.
                    drawable.setBitmap(httpResponse.getBitmap());
                    JDSendApp.getInstance().getHandler().post(new Runnable() {

                        @Override
                        public void run() {
                            drawable.invalidateSelf();
                        }
                    });

                }

            }
        });

        setting.setType(TYPE.IMAGE);
        JDHttpRequest.addTask(setting);
    }
}
