/*
 * A raw request bean plus a target ImageView, which XutilsManagement's image-view request fills on
 * the main thread after decoding.
 */
package com.jd.mrd.network_common.bean;

import android.widget.ImageView;

/**
 * 图片请求，loadImage 时图片设置到 imageView 上
 *
 */
@SuppressWarnings("rawtypes")
public class ImageRequestBean extends HttpRequestBean {

    private ImageView imageView;

    public ImageView getImageView() {
        return imageView;
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }
}
