/*
 * Records the current activity and installs a default uncaught-exception handler once, chaining to
 * whichever handler was default before. On a crash, it logs the activity class, the thread name
 * and the full stack trace, then forwards the exception.
 */
package com.jd.mrd.security.sdk;

import android.app.Activity;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.ref.WeakReference;

/**
 * 崩溃捕获：记录当前界面，未捕获的异常写入日志后交给原来的处理器。
 * 没有崩溃上报服务器，上报开关打开时同样只写日志。
 */
public class ExceptionKit {
	private static final String TAG = "ExceptionKit";

	/**
	 * Weak, so a destroyed activity can still be collected; a crash then logs "unknown activity".
	 */
	private static WeakReference<Activity> currActivity;
	private static boolean reportToServer;
	private static Thread.UncaughtExceptionHandler previousHandler;

	private static final Thread.UncaughtExceptionHandler crashHandler = new Thread.UncaughtExceptionHandler() {
		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			Activity activity = currActivity == null ? null : currActivity.get();
			StringWriter stack = new StringWriter();
			ex.printStackTrace(new PrintWriter(stack));
			Log.e(TAG, "crash in " + (activity == null ? "unknown activity" : activity.getClass().getName())
					+ " on thread " + thread.getName() + (reportToServer ? " (no crash server, logged only)" : "")
					+ "\n" + stack);
			// Forwarding lets the earlier handler run after logging; without one, the handler just
			// returns.
			if (previousHandler != null) {
				previousHandler.uncaughtException(thread, ex);
			}
		}
	};

	/**
	 * 设置当前界面，并在第一次调用时安装崩溃处理器
	 * 
	 * @param activity
	 *            当前界面
	 * @param isReportToServer
	 *            是否上报服务器
	 */
	public static synchronized void setActivity(Activity activity, boolean isReportToServer) {
		// Each call replaces the recorded activity and the report flag.
		currActivity = new WeakReference<Activity>(activity);
		reportToServer = isReportToServer;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Comparing with crashHandler stops repeat calls from saving it as its own predecessor,
		// which would make it call itself forever.
		if (current != crashHandler) {
			previousHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(crashHandler);
		}
	}
}
