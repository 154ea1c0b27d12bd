/*
 * Sends image and web-page shares to the QQ app through shareToQQ of a separate Tencent object,
 * each only after the QQ package is found installed, else a toast. The Bundle fields match
 * ShareQQ's for the same kind of share. Text and app shares return without action.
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
 * Kept apart from ShareQQ with its own Tencent instance. A call with another context than the kept
 * one makes a new instance for it.
 */
public class WebShareQQ extends ShareParent {

	private Tencent mTencent;
	private String packageName = "com.tencent.mobileqq";
	private Activity context;

	/**
	 * Static holder, separate from ShareQQ's, so both classes can hold different Activities at
	 * once.
	 */
	private static WebShareQQ qq;

	private WebShareQQ(Context context) {
		mTencent = Tencent.createInstance(ShareAppID.QQ_APP_ID, context);
		// The caller must pass an Activity, or this cast throws.
		this.context = (Activity) context;
	}

	public static WebShareQQ getInstance(Context context) {
		// Reference comparison: only the very same Context object reuses the kept instance.
		if (qq == null || qq.context != context) {
			qq = new WebShareQQ(context);
		}
		return qq;
	}

	@Override
	public void shareImage(com.jd.mrd.villagemgr.share.bean.ShareBean qBean) {
		if (!CommonUtil.checkApkExist(context, packageName)) {
			CommonUtil.showToastTime(context, "未检测到QQ终端", 500);
		} else {
			Bundle qqParam = new Bundle();
			qqParam.putInt("req_type", 5);
			// getUrlString is sent as a local image path for images but under imageUrl for web
			// pages.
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
	public void shareWebpage(com.jd.mrd.villagemgr.share.bean.ShareBean qBean) {
		if (!CommonUtil.checkApkExist(context, packageName)) {
			CommonUtil.showToastTime(context, "未检测到QQ终端", 500);
		} else {
			Bundle qqParam = new Bundle();
			qqParam.putInt("req_type", 1);
			qqParam.putString("imageUrl",
					qBean.getUrlString());
			qqParam.putString("appName", "乡村管家");
			qqParam.putString("title", qBean.getTitle());
			qqParam.putString("summary", qBean.getSummaray());
			qqParam.putString("targetUrl",
					qBean.getTargerUrl());
			// Web-page shares add summary and targetUrl from the bean to the image, app name and
			// title.
			qqParam.putInt("cflag", 0);
			mTencent.shareToQQ(context, qqParam, qBean.getCallBack());
		}
	}

}
