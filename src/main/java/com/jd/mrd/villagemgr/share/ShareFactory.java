/*
 * Routes one share request in two steps. shareInfo picks the content kind from the bean's share
 * species: 200 text, 201 image, 202 app, 203 web page. The matching helper then picks a channel
 * from the bean's type: 100 ShareWechat, 101 ShareQzone, 102 ShareQQ, and 103 ShareWechat for web
 * pages only. It then calls that channel's method of the same kind. The chosen channel passes
 * between the two steps in the share field. Any unmatched species or type ends in a short toast
 * and no share.
 */
package com.jd.mrd.villagemgr.share;

import android.app.Activity;
import android.content.Context;

import com.jd.mrd.villagemgr.share.bean.ShareBean;
import com.jd.mrd.villagemgr.utils.CommonUtil;

public class ShareFactory {
	private Context context;

	public ShareFactory(Context context) {
		this.context = context;
	}
	
	/**
	 * Set only by the helpers; it stays null when no type case matched, which the null check after
	 * each switch relies on.
	 */
	private  ShareParent share;

	public void shareInfo(ShareBean sBean) {
		// an unknown type must not fall back to the channel of a previous call
		share = null;
		switch(sBean.getShareSpecies()){
		case 200:
			shareText(sBean);
			break;
		case 201:
			shareImage(sBean);
			break;
		case 202:
			shareApp(sBean);
			break;
		case 203:
			shareWebPage(sBean);
			break;
		default:
			CommonUtil.showToastTime(context, "ShareSpecies这个参数无效", 500);
			break;

		}
	}

	/**
	 * 分享图片
	 * 
	 */
	private void shareImage(ShareBean sBean) {
		switch (sBean.getType()) {
		case 100:
			share = new ShareWechat(context);
			break;
		case 101:
			// Type 101 needs the factory's context to be an Activity, or this cast throws
			// ClassCastException.
			share = ShareQzone.getInstance((Activity) context);
			break;
		case 102:
			share = ShareQQ.getInstance(context);
			break;
		}
		if(share!=null){

			share.shareImage(sBean);
		}else{
			CommonUtil.showToastTime(context, "Type这个参数无效", 500);
		}
	}

	/**
	 * 分享文字
	 * 
	 */
	private void shareText(ShareBean sBean) {
		switch (sBean.getType()) {
		case 100:
			share = new ShareWechat(context);
			break;
		case 101:
			share = ShareQzone.getInstance((Activity) context);
			break;
		case 102:
			share = ShareQQ.getInstance(context);
			break;
		}
		if(share!=null){
			share.shareText(sBean);
		}else{
			CommonUtil.showToastTime(context, "Type这个参数无效", 500);
		}
	}

	
	/**
	 * 分享app
	 * 
	 */
	private void shareApp(ShareBean sBean) {
		switch (sBean.getType()) {
		case 100:
			share = new ShareWechat(context);
			break;
		case 101:
			share = ShareQzone.getInstance((Activity) context);
			break;
		case 102:
			share = ShareQQ.getInstance(context);
			break;
		}
		if(share!=null){
			share.shareApp(sBean);


		}else{
			CommonUtil.showToastTime(context, "Type这个参数无效", 500);
		}
	}
	
	/**
	 * 分享网页
	 * 
	 */
	private void shareWebPage(ShareBean sBean) {
		switch (sBean.getType()) {
		case 100:
			share = new ShareWechat(context);
			break;
		case 101:
			share = ShareQzone.getInstance((Activity) context);
			break;
		case 102:
			share = ShareQQ.getInstance(context);
			break;
		// 103 reaches WeChat only from here; the other three helpers treat it as an invalid type.
		case 103:
			share = new ShareWechat(context);
			break;
		}
		if(share!=null){
			share.shareWebpage(sBean);
		}else{
			CommonUtil.showToastTime(context, "Type这个参数无效", 500);
		}
	}

	
	
	


}
