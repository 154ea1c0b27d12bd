/*
 * Sends image and web-page shares to the QQ app through the Tencent SDK. Each call checks that the
 * QQ package is installed and shows a toast if not. It then fills a Bundle from the bean and
 * passes it, with the bean's callback, to shareToQQ. Text and app shares return without doing
 * anything.
 */
package com.jd.mrd.villagemgr.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.jd.mrd.villagemgr.share.bean.ShareBean;
import com.jd.mrd.villagemgr.utils.CommonUtil;
import com.jd.mrd.villagemgr.utils.ShareAppID;
import com.tencent.tauth.Tencent;

/**
 * One shared instance per process. A call with another context than the kept one makes a new
 * instance for it, so shares run against the screen that asks for them.
 */
public class ShareQQ extends ShareParent {

	private Tencent mTencent;
	/**
	 * Only used for the install check before each send.
	 */
	private String packageName = "com.tencent.mobileqq";
	private Activity context;

	private static ShareQQ qq;

	private ShareQQ(Context context) {
		// Each new ShareQQ creates its own Tencent object for the shared QQ app id.
		mTencent = Tencent.createInstance(ShareAppID.QQ_APP_ID, context);
		// Throws ClassCastException unless the caller passes an Activity.
		this.context = (Activity) context;
	}

	public static ShareQQ getInstance(Context context) {
		// Compares by reference, not equals, so any other Context object replaces the kept
		// instance.
		if (qq == null || qq.context != context) {
			qq = new ShareQQ(context);
		}
		return qq;
	}

	@Override
	public void shareImage(com.jd.mrd.villagemgr.share.bean.ShareBean qBean) {
		if (!CommonUtil.checkApkExist(context, packageName)) {
			CommonUtil.showToastTime(context, "未检测到QQ终端", 500);
		} else {
			final Bundle qqParam = new Bundle();
			qqParam.putInt("req_type", 5);
			// The bean's URL string is sent as a local image path here, while shareWebpage sends
			// the same getter under imageUrl.
			qqParam.putString("imageLocalUrl",
					qBean.getUrlString());
			qqParam.putString("appName", "乡村管家");
			qqParam.putString("title", qBean.getTitle());
			qqParam.putInt("cflag", 0);
			mTencent.shareToQQ(context, qqParam, qBean.getCallBack());
		}
	}

	@Override
	public void shareText(ShareBean sbean) {
	}

	@Override
	public void shareApp(ShareBean sbean) {
	}

	@Override
	public void shareWebpage(
			com.jd.mrd.villagemgr.share.bean.ShareBean qBean) {
		if (!CommonUtil.checkApkExist(context, packageName)) {
			CommonUtil.showToastTime(context, "未检测到QQ终端", 500);
		} else {
			final Bundle qqParam = new Bundle();
			qqParam.putInt("req_type", 1);
			// Besides the picture, a web-page share adds summary and targetUrl from the bean.
			qqParam.putString("imageUrl",
					qBean.getUrlString());
			qqParam.putString("appName", "乡村管家");
			qqParam.putString("title", qBean.getTitle());
			qqParam.putString("summary", qBean.getSummaray());
			qqParam.putString("targetUrl",
					qBean.getTargerUrl());
			qqParam.putInt("cflag", 0);
			mTencent.shareToQQ(context, qqParam, qBean.getCallBack());
		}
	}

}
