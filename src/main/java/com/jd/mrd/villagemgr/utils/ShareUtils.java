/*
 * Turns Tencent SDK share callbacks into toasts. The two IUiListener instances, one for QQ and one
 * for QQ Zone, each turn cancel, error and complete into a Message with its own code and send it
 * to the handler. The handler's handleMessage then shows the matching toast with the stored
 * Context, so each toast appears on the handler's thread whatever thread the SDK calls back on.
 * Callers pass getQQListener or getSpaceListener to the SDK's share calls.
 */
package com.jd.mrd.villagemgr.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/***
 * 
 * QQ分享方法类
 * 
 */
public class ShareUtils {
	private Context mContext;

	/**
	 * Codes 0 to 2 belong to QQ and 3 to 5 to QQ Zone; each maps to exactly one toast in
	 * handleMessage.
	 */
	private final int MSG_SHARE_QQ_ERROR = 0;
	private final int MSG_SHARE_QQ_SUCCESS = 1;
	private final int MSG_SHARE_QQ_CANCEL = 2;

	private final int MSG_SHARE_SPACE_ERROR = 3;
	private final int MSG_SHARE_SPACE_SUCCESS = 4;
	private final int MSG_SHARE_SPACE_CANCEL = 5;

	/**
	 * Created during field initialization, so it binds to the Looper of the thread that constructs
	 * ShareUtils, which must therefore have one.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case MSG_SHARE_QQ_ERROR:
				// msg.obj holds the error text set by onError, which is "" when the SDK passed no
				// UiError.
				CommonUtil.showToast(mContext, "QQ分享失败：" + (String) msg.obj);
				break;
			case MSG_SHARE_QQ_SUCCESS:
				CommonUtil.showToast(mContext, "QQ分享成功");
				break;
			case MSG_SHARE_QQ_CANCEL:
				CommonUtil.showToast(mContext, "你已取消了QQ分享");
				break;
			case MSG_SHARE_SPACE_ERROR:
				CommonUtil.showToast(mContext, "QQ空间分享失败：" + (String) msg.obj);
				break;
			case MSG_SHARE_SPACE_SUCCESS:
				CommonUtil.showToast(mContext, "QQ空间分享成功");
				break;
			case MSG_SHARE_SPACE_CANCEL:
				CommonUtil.showToast(mContext, "你已取消了QQ空间分享");
				break;
			default:
				break;
			}
		}
	};

	public ShareUtils(Context context) {
		mContext = context;
	}

	IUiListener QQListener = new IUiListener() {
		@Override
		public void onCancel() {
			Message msg = new Message();
			msg.what = MSG_SHARE_QQ_CANCEL;
			handler.sendMessage(msg);
		}

		@Override
		public void onError(UiError e) {

			Message msg = new Message();
			msg.what = MSG_SHARE_QQ_ERROR;
			// Defaults to "" so a null UiError makes the toast end right after the colon instead
			// of showing "null".
			String error = "";
			if (e != null) {
				error = e.errorMessage;
			}
			msg.obj = error;
			handler.sendMessage(msg);
			Log.v("QQ share", "onError: " + error);
		}

		@Override
		public void onComplete(Object response) {
			Message msg = new Message();
			msg.what = MSG_SHARE_QQ_SUCCESS;
			handler.sendMessage(msg);
			Log.v("share", "QQ onComplete");
		}
	};

	IUiListener SpaceListener = new IUiListener() {

		@Override
		public void onCancel() {
			Message msg = new Message();
			msg.what = MSG_SHARE_SPACE_CANCEL;
			handler.sendMessage(msg);
		}

		@Override
		public void onError(UiError e) {
			Message msg = new Message();
			msg.what = MSG_SHARE_SPACE_ERROR;
			String error = "";
			if (e != null) {
				error = e.errorMessage;
			}
			msg.obj = error;
			handler.sendMessage(msg);
			Log.v("share", "SPACE onError: " + error);
		}

		@Override
		public void onComplete(Object response) {
			Message msg = new Message();
			msg.what = MSG_SHARE_SPACE_SUCCESS;
			handler.sendMessage(msg);
			Log.v("share", "SPACE onComplete");
		}
	};

	/**
	 * Both getters return the same listener instance on every call, so all shares from one
	 * ShareUtils report through one handler and Context.
	 */
	public IUiListener getQQListener() {
		return QQListener;
	}

	public IUiListener getSpaceListener() {
		return SpaceListener;
	}

}
