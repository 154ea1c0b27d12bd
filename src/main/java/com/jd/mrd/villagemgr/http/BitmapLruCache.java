/*
 * Adapts Android's LruCache to Volley's ImageCache: getBitmap and putBitmap forward to get and
 * put, keyed by the URL string.
 */
package com.jd.mrd.villagemgr.http;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader.ImageCache;

/**
 * Volley ImageLoader的内存图片缓存，按图片字节数计算大小
 */
public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageCache {

	public BitmapLruCache(int maxSize) {
		super(maxSize);
	}

	@Override
	protected int sizeOf(String key, Bitmap value) {
		// The size is the bitmap's byte count, e.g. 400 rows of 1600 bytes count as 640000, so
		// maxSize must be given in bytes.
		return value.getRowBytes() * value.getHeight();
	}

	@Override
	public Bitmap getBitmap(String url) {
		return get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		put(url, bitmap);
	}
}
