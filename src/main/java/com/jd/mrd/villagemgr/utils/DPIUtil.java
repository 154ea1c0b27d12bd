/*
 * Keeps a static density for dip2px, while screen width is read live from the app's display
 * metrics.
 */
package com.jd.mrd.villagemgr.utils;

import com.jd.mrd.villagemgr.JDSendApp;

/**
 * 屏幕尺寸和dp换算
 */
public class DPIUtil {

	/** 屏幕密度，由JDSendApp启动时设置 **/
	private static float mDensity = 1.0f;

	public static void setDensity(float density) {
		mDensity = density;
	}

	/**
	 * 屏幕宽度(px)
	 */
	public static int getScreen_width() {
		return JDSendApp.getInstance().getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * dp转px，如密度3时dip2px(6)=18
	 */
	public static int dip2px(float dipValue) {
		// Adding 0.5 before truncation rounds half up for positive values, e.g. density 1.5 and 5
		// dp give 7.5 + 0.5 = 8; before setDensity the density is 1, so dp values come back
		// unscaled.
		return (int) (dipValue * mDensity + 0.5f);
	}
}
