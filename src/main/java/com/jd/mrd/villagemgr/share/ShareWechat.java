/*
 * Shares text, images and web pages to WeChat through the WeChat open SDK. Each public share
 * method checks that WeChat is installed, with a toast if not, and for a timeline share also
 * checks that the installed version supports it. A private wxSend method then builds a
 * WXMediaMessage, adds a 150x150 PNG thumbnail where one is used, tags it with a timestamped
 * transaction and sends it. The scene is the timeline when the bean's share type is 103 and a chat
 * session otherwise. App shares do nothing.
 */
package com.jd.mrd.villagemgr.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.jd.mrd.villagemgr.R;
import com.jd.mrd.villagemgr.share.bean.ShareBean;
import com.jd.mrd.villagemgr.utils.CommonUtil;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.sdk.modelmsg.WXEmojiObject;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;

/**
 * 
 * @desc ：微信分享
 */
public class ShareWechat extends ShareParent {

	private IWXAPI api;
	private Context context;
	/**
	 * Lowest supported-API value, as reported by the installed WeChat, that isWeiXinFreind accepts
	 * for timeline shares.
	 */
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

	public ShareWechat(Context context) {
		api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false);
		api.registerApp("YOUR_WECHAT_APP_ID");
		this.context = context;
	}

	@Override
	public void shareImage(
			com.jd.mrd.villagemgr.share.bean.ShareBean wBean) {
		if (!api.isWXAppInstalled()) {
			CommonUtil.showToast(context,"未检测到微信终端");
		} else {
			// The version check runs only for timeline shares, judged here by isTimeLine(); the
			// scene in wxSendImage is picked separately from getShareType().
			if(!wBean.isTimeLine()||isWeiXinFreind(context, api)){
				wxSendImage(wBean);
			}
		}
	}

	@Override
	public void shareText(ShareBean wBean) {
		if (!api.isWXAppInstalled()) {
			CommonUtil.showToast(context,"未检测到微信终端");
		} else {
			if(!wBean.isTimeLine()||isWeiXinFreind(context, api)){
				wxSendText(wBean);
			}
		}
	}

	@Override
	public void shareApp(ShareBean sbean) {
	}

	/**
	 * 发送图片
	 */
	private void wxSendImage(com.jd.mrd.villagemgr.share.bean.ShareBean wBean) {
		// decodeFile returns null for a missing or unreadable file, which the next check turns
		// into a toast instead of a send.
		final Bitmap bmp = BitmapFactory
				.decodeFile(wBean.getImageUrl());
		if(bmp==null){
			String tip="本地图片不存在，请重新分享";
			Toast.makeText(context, tip, Toast.LENGTH_SHORT).show();
		}else{
			WXImageObject imgObj = new WXImageObject();
			imgObj.imagePath = wBean.getImageUrl();
			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = imgObj;
			msg.description = wBean.getSummaray();
			msg.title=wBean.getTitle();
			Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp,
					THUMB_SIZE, THUMB_SIZE, true);
			// The full bitmap is only needed to build the thumbnail, so it is freed before
			// encoding, unless it is the thumbnail itself (a picture already 150x150).
			if (thumbBmp != bmp) bmp.recycle();
			msg.thumbData = bmpToByteArray(thumbBmp, true);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The tag is "img" followed by the current milliseconds, so each request gets a
			// distinct tag.
			req.transaction = buildTransaction("img");
			req.message = msg;
			if(wBean.getShareType()==103){
				req.scene=SendMessageToWX.Req.WXSceneTimeline;
			}else{
				req.scene=SendMessageToWX.Req.WXSceneSession;
			}
			api.sendReq(req);
		}
	}

	/**
	 * 发送文字
	 */
	private void wxSendText(ShareBean wBean) {
		WXTextObject textObj = new WXTextObject();
		textObj.text = wBean.getSummaray();
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		msg.description = wBean.getSummaray();
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("text");
		req.message = msg;
		if(wBean.getShareType()==103){
			req.scene=SendMessageToWX.Req.WXSceneTimeline;
		}else{
			req.scene=SendMessageToWX.Req.WXSceneSession;
		}
		api.sendReq(req);
	}

	private static final int THUMB_SIZE = 150;

	/**
	 * Encodes as PNG, which ignores the quality value 100. When asked, it recycles the bitmap
	 * after compression; the bytes are already in the stream by then, so the result is unaffected.
	 * A failure to close the stream is only printed.
	 */
	private static byte[] bmpToByteArray(final Bitmap bmp,
			final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 验证是否支持微信朋友圈
	 */
	private boolean isWeiXinFreind(Context context, IWXAPI api) {
		// Shows a toast as a side effect when it returns false, so callers just stop without their
		// own message.
		if (api.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION) {
			return true;
		} else {
			CommonUtil.showToast(context,"此版本不支持!");
			return false;
		}
	}

	private String buildTransaction(final String type) {
		// For example, type "text" at 12345 ms gives "text12345"; a null type gives just "12345".
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}
	
	@Override
	public void shareWebpage(ShareBean wBean) {
		if (!api.isWXAppInstalled()) {
			CommonUtil.showToast(context,"未检测到微信终端");
		} else {
			// Web pages decide timeline by getShareType() == 103, the same test wxSendWebPage uses
			// for the scene.
			if(wBean.getShareType()==103){
				if(isWeiXinFreind(context, api)){
					wxSendWebPage(wBean);
				}
			}else{
				wxSendWebPage(wBean);
			}
			
		}
	}
	
	private void wxSendWebPage(ShareBean wBean){
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = wBean.getTargerUrl();
		
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = wBean.getTitle();
		msg.description = wBean.getSummaray();
		
		// Web-page shares always use the app's logo resource as the thumbnail, not an image from
		// the bean.
		Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.jd_logo);
		Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true);
		msg.thumbData = bmpToByteArray(thumbBmp, true);
		thumb.recycle();
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		if(wBean.getShareType()==103){
			req.scene=SendMessageToWX.Req.WXSceneTimeline;
		}else{
			req.scene=SendMessageToWX.Req.WXSceneSession;
		}
		api.sendReq(req);
	}
	
	
	private void wxSendEmoji(ShareBean wBean){
		WXEmojiObject emoji = new WXEmojiObject();
		emoji.emojiPath = wBean.getImageUrl();
		
		WXMediaMessage msg = new WXMediaMessage(emoji);
		msg.title = wBean.getTitle();
		msg.description = wBean.getSummaray();
		
		// The image path must decode to a bitmap, as there is no null check before scaling it.
		Bitmap thumb = BitmapFactory.decodeFile(wBean.getImageUrl());
		Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true);
		msg.thumbData = bmpToByteArray(thumbBmp, true);
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("emoji");
		req.message = msg;
		if(wBean.getShareType()==103){
			req.scene=SendMessageToWX.Req.WXSceneTimeline;
		}else{
			req.scene=SendMessageToWX.Req.WXSceneSession;
		}
		api.sendReq(req);
	}
	
	
	

	private void wxSendApp(ShareBean wBean) {
		// 初始化一个WXAppExtendObject对象
		WXAppExtendObject appdata = new WXAppExtendObject();
		appdata.filePath = wBean.getImageUrl();
		appdata.extInfo = "this is ext info";

		Bitmap thumb = BitmapFactory.decodeFile(wBean.getImageUrl());
		Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true);
		
		WXMediaMessage msg = new WXMediaMessage();
		// setThumbImage takes the bitmap itself, instead of the bytes from bmpToByteArray used by
		// the other senders.
		msg.setThumbImage(thumbBmp);
		msg.title = wBean.getTitle();
		msg.description = wBean.getSummaray();
		msg.mediaObject = appdata;

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("appdata");
		req.message = msg;
		if(wBean.getShareType()==103){
			req.scene=SendMessageToWX.Req.WXSceneTimeline;
		}else{
			req.scene=SendMessageToWX.Req.WXSceneSession;
		}
		api.sendReq(req);
	}

	/**
	 * Returns len bytes from offset, or null for a null name, a missing file or a range outside
	 * the file; len -1 means the whole file length. For example, a 1000-byte file with offset 200
	 * and len -1 gives len 1000, and since 200 + 1000 > 1000 it returns null, so -1 only works
	 * with offset 0. If reading fails after the array is allocated, the exception is printed and
	 * that array is still returned.
	 */
	private byte[] readFromFile(String fileName, int offset, int len) {
		if (fileName == null) {
			return null;
		}

		File file = new File(fileName);
		if (!file.exists()) {
			return null;
		}

		if (len == -1) {
			len = (int) file.length();
		}

		if (offset < 0 || len <= 0 || offset + len > (int) file.length()) {
			return null;
		}

		byte[] b = null;
		try {
			RandomAccessFile in = new RandomAccessFile(fileName, "r");
			b = new byte[len];
			in.seek(offset);
			in.readFully(b);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return b;
	}
}
