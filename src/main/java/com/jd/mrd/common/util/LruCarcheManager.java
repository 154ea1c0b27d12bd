/*
 * Holds bitmaps in a process-wide LRU cache sized in bytes and offers downscaling that keeps the
 * aspect ratio.
 */
package com.jd.mrd.common.util;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 图片内存缓存
 */
public class LruCarcheManager {
	/** 缓存大小：可用内存的1/8 **/
	private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			(int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			// Counts bytes to match the byte-based maximum, so eviction starts once stored pixel
			// data passes an eighth of the heap limit.
			return value.getRowBytes() * value.getHeight();
		}
	};

	public static void put(String key, Bitmap bitmap) {
		if (key != null && bitmap != null) {
			cache.put(key, bitmap);
		}
	}

	/** 清空缓存(内存不足时) **/
	public static void clear() {
		cache.evictAll();
	}

	/**
	 * 把图片等比缩小到不超过width x height；width或height不大于0时不缩放
	 */
	public static Bitmap compressImage(Bitmap bitmap, int width, int height) {
		if (bitmap == null || width <= 0 || height <= 0) {
			return bitmap;
		}
		if (bitmap.getWidth() <= width && bitmap.getHeight() <= height) {
			return bitmap;
		}
		// The smaller ratio wins: 800x600 into 400x400 gives min(0.5, 0.667) = 0.5, so the result
		// is 400x300.
		float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		// Rounding can reach 0 for very thin images, so each side is kept at least 1.
		int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
		int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
		return Bitmap.createScaledBitmap(bitmap, w, h, true);
	}
}
