/*
 * Checks under Robolectric that, once ExceptionKit is given an activity, an exception thrown
 * uncaught on a worker thread is logged under the tag "ExceptionKit" with that activity's class
 * name and the message. It also checks that the same exception still reaches the default handler
 * that was in place before.
 */
package com.jd.mrd.security.sdk;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExceptionKitTest {

	@Test
	public void crashIsLoggedWithItsActivityAndPassedOn() throws Exception {
		Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
		final AtomicReference<Throwable> passedOn = new AtomicReference<Throwable>();
		try {
			// The capturing handler is installed before setActivity, because the crash is expected
			// to be passed on to it.
			Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.set(e));
			Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
			ExceptionKit.setActivity(activity, false);

			final RuntimeException crash = new RuntimeException("boom in worker");
			Thread worker = new Thread(() -> {
				throw crash;
			});
			worker.start();
			// Joining makes sure the uncaught handlers have run before the assertions read
			// passedOn and the log.
			worker.join();

			assertSame(crash, passedOn.get());
			boolean logged = false;
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ExceptionKit")) {
				logged |= item.msg.contains(Activity.class.getName()) && item.msg.contains("boom in worker");
			}
			assertTrue("crash not logged", logged);
		} finally {
			// Restores the earlier default handler so later tests do not inherit the capturing
			// one.
			Thread.setDefaultUncaughtExceptionHandler(original);
		}
	}
}
