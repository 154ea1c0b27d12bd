// Stand-in for the WeChat SDK's WXAPIFactory: WeChat is the installed package com.tencent.mm, whose version code is the API level it reports; a send starts an ACTION_SEND Intent at that package carrying the message as extras.
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.sdk.modelmsg.WXEmojiObject;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

public class WXAPIFactory {
	private static final String WECHAT_PACKAGE = "com.tencent.mm";

	/**
	 * appId and checkSignature are ignored here, while the WeChat SDK's factory keeps them for
	 * registering the app and checking signatures.
	 */
	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				// Always true and does nothing, whereas the WeChat SDK's registerApp registers the
				// app with WeChat.
				return true;
			}

			@Override
			public boolean isWXAppInstalled() {
				try {
					context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
					return true;
				} catch (PackageManager.NameNotFoundException e) {
					return false;
				}
			}

			@Override
			public int getWXAppSupportAPI() {
				try {
					// Gives WeChat's package version code, not the open SDK level that the WeChat
					// SDK reports.
					return context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0).versionCode;
				} catch (PackageManager.NameNotFoundException e) {
					return 0;
				}
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				if (!isWXAppInstalled()) {
					return false;
				}
				WXMediaMessage msg = req.message;
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setPackage(WECHAT_PACKAGE);
				intent.setType("text/plain");
				intent.putExtra("transaction", req.transaction);
				intent.putExtra("scene", req.scene);
				intent.putExtra(Intent.EXTRA_TITLE, msg.title);
				intent.putExtra("description", msg.description);
				intent.putExtra("thumbData", msg.thumbData);
				if (msg.mediaObject instanceof WXTextObject) {
					intent.putExtra(Intent.EXTRA_TEXT, ((WXTextObject) msg.mediaObject).text);
				} else if (msg.mediaObject instanceof WXWebpageObject) {
					intent.putExtra(Intent.EXTRA_TEXT, ((WXWebpageObject) msg.mediaObject).webpageUrl);
				} else if (msg.mediaObject instanceof WXImageObject) {
					intent.setType("image/*");
					intent.putExtra("imagePath", ((WXImageObject) msg.mediaObject).imagePath);
				} else if (msg.mediaObject instanceof WXEmojiObject) {
					intent.setType("image/*");
					intent.putExtra("imagePath", ((WXEmojiObject) msg.mediaObject).emojiPath);
				} else if (msg.mediaObject instanceof WXAppExtendObject) {
					intent.putExtra("filePath", ((WXAppExtendObject) msg.mediaObject).filePath);
					intent.putExtra(Intent.EXTRA_TEXT, ((WXAppExtendObject) msg.mediaObject).extInfo);
				}
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					context.startActivity(intent);
					return true;
				} catch (ActivityNotFoundException e) {
					return false;
				}
			}
		};
	}
}
