// Stand-in for the QQ SDK's Tencent: QQ is the installed package com.tencent.mobileqq; a share starts an ACTION_SEND Intent at it with the share's Bundle as extras and reports to the IUiListener on the main looper.
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Tencent {
	private static final String QQ_PACKAGE = "com.tencent.mobileqq";

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final String appId;

	private Tencent(String appId) {
		this.appId = appId;
	}

	/**
	 * The context is ignored here, while the QQ SDK's createInstance uses it.
	 */
	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		share(activity, params, "qq", listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		share(activity, params, "qzone", listener);
	}

	private void share(Activity activity, final Bundle params, String target, final IUiListener listener) {
		UiError error = null;
		try {
			activity.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setPackage(QQ_PACKAGE);
			intent.setType("text/plain");
			intent.putExtras(params);
			intent.putExtra("appId", appId);
			intent.putExtra("target", target);
			activity.startActivity(intent);
		} catch (PackageManager.NameNotFoundException e) {
			error = new UiError(-1, "QQ is not installed");
		} catch (ActivityNotFoundException e) {
			error = new UiError(-2, "QQ did not accept the share");
		}
		if (listener == null) {
			return;
		}
		final UiError result = error;
		// Reports as soon as the Intent starts and never calls onCancel, unlike the QQ SDK, which
		// reports QQ's answer.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (result == null) {
					listener.onComplete(params);
				} else {
					listener.onError(result);
				}
			}
		});
	}
}
