package com.jd.mrd.villagemgr.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import com.jd.mrd.villagemgr.JDSendApp;

/**
 * A drawable for an image loaded from a url (see HttpImageLoad). It draws its bitmap over its
 * bounds; while the image is loading and no bitmap is there yet it draws the app's default
 * loading picture (JDSendApp.defaultBitmap).
 * setBitmap may be called off the main thread, so it only stores the bitmap; the caller redraws.
 */
public class ImageDrawable extends Drawable {
	private Bitmap bitmap;
	private String url;
	private boolean isLoading = false;
	private Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

	public ImageDrawable(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setLoadingStatus(boolean isLoading) {
		this.isLoading = isLoading;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	/**
	 * Stores the loaded bitmap (null when loading failed) and ends the loading state.
	 */
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		this.isLoading = false;
	}

	@Override
	public void draw(Canvas canvas) {
		Bitmap drawBitmap = bitmap;
		if ((drawBitmap == null || drawBitmap.isRecycled()) && isLoading) {
			drawBitmap = JDSendApp.defaultBitmap;
		}
		if (drawBitmap != null && !drawBitmap.isRecycled()) {
			canvas.drawBitmap(drawBitmap, null, getBounds(), paint);
		}
	}

	@Override
	public int getIntrinsicWidth() {
		return bitmap != null ? bitmap.getWidth() : -1;
	}

	@Override
	public int getIntrinsicHeight() {
		return bitmap != null ? bitmap.getHeight() : -1;
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		paint.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
