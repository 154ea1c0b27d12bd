/*
 * Application base class that only runs the default Application startup.
 */
package com.jd.mrd.common.msg;

import android.app.Application;

/**
 * 应用基类
 */
public class MsgBaseAlication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
	}
}
