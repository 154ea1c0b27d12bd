/*
 * Sends image, app and web-page shares to Qzone through shareToQzone of its own Tencent object,
 * each only after the QQ package is found installed, else a toast. Image and app shares need a
 * QzoneBean; web-page shares take any ShareBean. Text shares return without action.
 */
package com.jd.mrd.villagemgr.share;

import android.app.Activity;
import android.os.Bundle;

import com.jd.mrd.villagemgr.share.bean.QzoneBean;
import com.jd.mrd.villagemgr.share.bean.ShareBean;
import com.jd.mrd.villagemgr.utils.CommonUtil;
import com.jd.mrd.villagemgr.utils.ShareAppID;
import com.tencent.tauth.Tencent;

/**
 * 
 * @desc 空间
 */
public class ShareQzone extends ShareParent {
	private Tencent mTencent;
	private String packageName = "com.tencent.mobileqq";
	private Activity context;

	/**
	 * The single instance keeps the latest Activity; another Activity gets a new instance.
	 */
	private static ShareQzone qzone;

	/**
	 * Takes an Activity directly, so unlike ShareQQ no cast is needed here.
	 */
	private ShareQzone(Activity context) {
		mTencent = Tencent.createInstance(ShareAppID.QQ_APP_ID, context);
		this.context = context;
	}

	public static ShareQzone getInstance(Activity context) {
		// Reference comparison: only the exact same Activity object reuses the instance.
		if (qzone == null || qzone.context != context) {
			qzone = new ShareQzone(context);
		}
		return qzone;
	}

	@Override
	public void shareImage(ShareBean sbean) {
		if (!CommonUtil.checkApkExist(context, packageName)) {
			CommonUtil.showToastTime(context, "未检测到QQ终端", 500);
		} else {
			// The bean must be a QzoneBean at runtime, or this cast throws ClassCastException;
			// ShareFactory passes its ShareBean through unchanged.
			QzoneBean qzoneb = (QzoneBean) (sbean);
			Bundle params = new Bundle();
			params.putInt("req_type", 0);
			params.putString("title", qzoneb.getTitle());
			params.putString("summary",
					qzoneb.getSummaray());
			params.putString("imageUrl",
					qzoneb.getUrlString());
			mTencent.shareToQzone(context, params, qzoneb.getCallBack());
		}

	}

	@Override
	public void shareText(ShareBean sbean) {

	}

	@Override
	public void shareApp(ShareBean qbean) {
		if (!CommonUtil.checkApkExist(context, packageName)) {
			CommonUtil.showToastTime(context, "未检测到QQ终端", 500);
		} else {
			QzoneBean qzoneb = (QzoneBean) (qbean);
			final Bundle params = new Bundle();
			// Same fields as shareImage; only the req_type value differs.
			params.putInt("req_type", 6);
			params.putString("title", qzoneb.getTitle());
			params.putString("summary",
					qzoneb.getSummaray());
			params.putString("imageUrl",
					qzoneb.getUrlString());
			mTencent.shareToQzone(context, params, qzoneb.getCallBack());
		}
	}

	@Override
	public void shareWebpage(ShareBean qzoneb) {
		if (!CommonUtil.checkApkExist(context, packageName)) {
			CommonUtil.showToastTime(context, "未检测到QQ终端", 500);
		} else {
			Bundle params = new Bundle();
			params.putInt("req_type", 1);
			params.putString("title", qzoneb.getTitle());
			params.putString("summary",
					qzoneb.getSummaray());
			params.putString("targetUrl",
					qzoneb.getTargerUrl());
			// Unlike the other two sends, the image goes as a list of URLs from getUrlList, and no
			// QzoneBean cast is made.
			params.putStringArrayList("imageUrl",
					qzoneb.getUrlList());
			mTencent.shareToQzone(context, params, qzoneb.getCallBack());
		}
	}

}
