/*
 * Downloads a new app package while a progress dialog is shown, then opens the system installer on
 * the saved file. checkUpdateInfo shows the dialog, which starts the download through
 * JDHttpRequest at once. The download callbacks are posted to the caller's Handler and update the
 * dialog from there. The shared interceptFlag stops all later callbacks once the user cancels or
 * an error is handled.
 */
package com.jd.mrd.villagemgr.download;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.mrd.common.http.HttpError;
import com.jd.mrd.common.http.HttpRequestSetting;
import com.jd.mrd.common.http.HttpResponse;
import com.jd.mrd.common.http.JDHttpRequest;
import com.jd.mrd.villagemgr.R;
import com.jd.mrd.villagemgr.utils.HandlerMsgId;

import java.io.File;

/**
 * 下载新版本apk：显示下载进度对话框，下载完成后交给系统安装程序。
 * 取消下载(或下载失败)时向handler发送HandlerMsgId.MSG_APK_DOWN_CANCEL。
 */
public class UpdateManager {

	/** 下载保存的文件名，存放在 外部存储/JDCoo/ 下 **/
	private static final String APK_FILE_NAME = "VillageManager.apk";

	private Context mContext;
	/** 调用方的主线程Handler，下载回调经它回到主线程 **/
	private Handler mHandler;
	/** 强制更新时不能取消下载 **/
	private boolean isMustUpdate;
	private String apkUrl;

	private AlertDialog downloadDialog;
	private ProgressBar mProgress;
	private TextView mPercentage;
	/** 用户已取消下载，之后的下载回调不再处理 **/
	private boolean interceptFlag = false;

	public UpdateManager(Context context, Handler handler, boolean isMustUpdate, String apkUrl) {
		this.mContext = context;
		this.mHandler = handler;
		this.isMustUpdate = isMustUpdate;
		this.apkUrl = apkUrl;
	}

	/**
	 * 开始更新。type为1：用户已在更新对话框中确认升级，直接下载
	 */
	public void checkUpdateInfo(int type) {
		showDownloadDialog();
	}

	private void showDownloadDialog() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.download_progress, null);
		mProgress = (ProgressBar) view.findViewById(R.id.download_progress_pb);
		mPercentage = (TextView) view.findViewById(R.id.download_percentage);

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("正在下载新版本");
		builder.setView(view);
		// Only optional updates get a cancel button; with isMustUpdate the dialog stays open until
		// the download succeeds or fails.
		if (!isMustUpdate) {
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Set before the handler is notified, so callbacks still on their way are
					// dropped instead of touching the dismissed dialog or starting the install.
					interceptFlag = true;
					mHandler.sendEmptyMessage(HandlerMsgId.MSG_APK_DOWN_CANCEL);
				}
			});
		}
		// Back cannot close the dialog, so cancelling only goes through the button and its
		// message.
		builder.setCancelable(false);
		downloadDialog = builder.create();
		downloadDialog.show();

		// Started after the views are found, so the first progress callback has a bar and a label
		// to update.
		downloadApk();
	}

	private void downloadApk() {
		HttpRequestSetting setting = new HttpRequestSetting(apkUrl, false, new JDHttpRequest.IHttpTaskListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onProgress(final int persents, int currProgress, int fileTotalSize) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!interceptFlag) {
							mProgress.setProgress(persents);
							// Example: persents 42 sets the bar to 42 and the label to 42%.
							mPercentage.setText(persents + "%");
						}
					}
				});
			}

			@Override
			public void onError(HttpError httpError) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!interceptFlag) {
							// Set first, so a success callback that arrives later cannot install
							// after the failure has been reported.
							interceptFlag = true;
							downloadDialog.dismiss();
							Toast.makeText(mContext, "下载失败，请稍后重试", Toast.LENGTH_SHORT).show();
							mHandler.sendEmptyMessage(HandlerMsgId.MSG_APK_DOWN_CANCEL);
						}
					}
				});
			}

			@Override
			public void onSuccess(final HttpResponse httpResponse) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!interceptFlag) {
							// The bar is filled to 100% before the dialog closes, whatever the
							// last progress value was.
							mProgress.setProgress(100);
							mPercentage.setText("100%");
							downloadDialog.dismiss();
							// jsonStr是下载文件的路径
							installApk(new File(httpResponse.getJsonStr()));
						}
					}
				});
			}
		});
		setting.setType(HttpRequestSetting.TYPE.DOWNLOAD);
		setting.setFileName(APK_FILE_NAME);
		JDHttpRequest.addTask(setting);
	}

	/**
	 * 交给系统安装程序
	 */
	private void installApk(File apkFile) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		// Starting an activity from a context that is not an Activity needs a new task, and
		// mContext may be any Context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
