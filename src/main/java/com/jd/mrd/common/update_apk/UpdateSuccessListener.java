/*
 * Turns a version-check JSON reply into one of the abstract outcomes. onResponse first asks the
 * subclass to fill appName and activity, then routes by code and updateStatus. Only the update
 * case builds a dialog, and its buttons and the download handler choose between installing,
 * exitApp and startNextActivity. A missing or mistyped field anywhere on this path ends in
 * checkFail.
 */
package com.jd.mrd.common.update_apk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.volley.Response;
import com.jd.mrd.villagemgr.download.UpdateManager;
import com.jd.mrd.villagemgr.utils.HandlerMsgId;
import com.jd.mrd.villagemgr.utils.UpdateEnum;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查更新(download/updateClient)的结果处理：
 * {"code":int,"data":{"updateStatus":int,"versionName","versionDesc","downloadClientUrl"}}。
 * 不需要更新时调用noNeedUpdate()；需要更新时在activity中弹出以appName为标题的更新对话框，
 * 确认则下载安装，取消时强制更新调用exitApp()、可选更新调用startNextActivity()；
 * 数据有误时调用checkFail()。
 */
public abstract class UpdateSuccessListener implements Response.Listener<JSONObject> {

	/** 对话框标题 **/
	protected String appName;
	/** 显示对话框的页面 **/
	protected Activity activity;

	/** 设置appName **/
	protected abstract void setAppName();

	/** 设置activity **/
	protected abstract void setActivity();

	/** 跳过更新，进入下一个页面 **/
	public abstract void startNextActivity();

	/** 已是最新版本 **/
	public abstract void noNeedUpdate();

	/** 退出应用(强制更新被拒绝) **/
	public abstract void exitApp();

	/** 检查结果有误 **/
	public abstract void checkFail();

	@Override
	public void onResponse(JSONObject json) {
		// Must run before showUpdateDialog, which reads both fields to build the dialog.
		setAppName();
		setActivity();
		try {
			int code = json.getInt("code");
			// A nonzero code counts as no update, not as a failure.
			if (code != 0) {
				noNeedUpdate();
				return;
			}
			JSONObject data = json.getJSONObject("data");
			int updateStatus = data.getInt("updateStatus");
			if (updateStatus == UpdateEnum.CAN_NOT_UPDATE_STATE.getState()) {
				noNeedUpdate();
				return;
			}
			String versionName = data.getString("versionName");
			String versionDesc = data.getString("versionDesc");
			String url = data.getString("downloadClientUrl");
			// Any status other than the no-update and must-update states is handled as an optional
			// update.
			boolean isMustUpdate = updateStatus == UpdateEnum.MUST_UPDATE_STATE.getState();
			showUpdateDialog(versionName, versionDesc, url, isMustUpdate);
		} catch (JSONException e) {
			e.printStackTrace();
			checkFail();
		}
	}

	private void showUpdateDialog(String versionName, String versionDesc, final String url, final boolean isMustUpdate) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(appName);
		builder.setMessage("发现新版本" + versionName + "\n" + versionDesc);
		// Not cancelable, so back or an outside tap cannot dismiss it without reaching one of the
		// two outcomes.
		builder.setCancelable(false);
		builder.setPositiveButton("升级", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				new UpdateManager(activity, downloadHandler(isMustUpdate), isMustUpdate, url).checkUpdateInfo(1);
			}
		});
		builder.setNegativeButton(isMustUpdate ? "退出" : "取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (isMustUpdate) {
					exitApp();
				} else {
					startNextActivity();
				}
			}
		});
		builder.create().show();
	}

	/**
	 * 下载被取消或失败时，同拒绝更新处理
	 */
	private Handler downloadHandler(final boolean isMustUpdate) {
		return new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Other message ids are ignored; the handler is bound to the main looper, so
				// exitApp or startNextActivity run on the main thread.
				if (msg.what == HandlerMsgId.MSG_APK_DOWN_CANCEL) {
					if (isMustUpdate) {
						exitApp();
					} else {
						startNextActivity();
					}
				}
			}
		};
	}
}
