/*
 * Handler message codes for dialog button presses, list picks and the install-after-download
 * prompt, all distinct values from 10001 to 10007, so one handler can switch on them.
 */
package com.jd.mrd.villagemgr.utils;

/**
 * 用于Handle通信msgId的统一管理
 * 
 */
public class HandlerMsgId {
	public static final int MSG_DIALOG_LEFT_BUTTON = 10001; // 对话框的左按钮
	public static final int MSG_DIALOG_RIGHT_BUTTON = 10002; // 对话框的右按钮
	public static final int MSG_DIALOG_SINGLE_BUTTON = 10003; // 对话框的单个按钮,如：确定，取消
	public static final int MSG_DIALOG_DEL = 10004;// 提示对话框的确定
	public static final int MSG_DIALOG_SAVE = 10005;// 保存折叠条的确定
	public static final int MSG_APK_DOWN_CANCEL = 10006;//apk下载完成后是否安装的对话框
	public static final int MSG_DIALOG_SINGLE_LIST = 10007;// 对话框的列表选择
}
