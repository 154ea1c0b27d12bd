/*
 * Static helpers for toasts, formatting, device lookups through the JDSendApp singleton, and
 * storage, media and clipboard access. isDayFirst remembers the last day it saw in SharePreUtil's
 * preferences under SharePreConfig.DAY_FIRST and builds its day key with dateToString. Two helpers
 * do work later: showToastTime schedules its cancel on the main looper, and getLocalMacAddress
 * reports from a new background thread. toMoneyString(float) goes through the String overload.
 */
package com.jd.mrd.villagemgr.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.Toast;

import com.jd.mrd.common.util.CommonUtils;
import com.jd.mrd.villagemgr.JDSendApp;
import com.jd.mrd.villagemgr.saveutils.SharePreConfig;
import com.jd.mrd.villagemgr.saveutils.SharePreUtil;
import com.weltetia.jdmanew.JDMaUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 应用内的公共工具方法
 */
public class CommonUtil {

	/**
	 * 异步取得MAC地址的回调
	 */
	public interface MacAddressListener {
		/**
		 * addr is null when reading failed or no connection info was available; the call comes
		 * from the worker thread.
		 */
		void setMacAddress(String addr);
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	public static void showToastShort(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 显示toast，time毫秒后消失
	 */
	public static void showToastTime(Context context, String msg, int time) {
		// LENGTH_LONG sets the upper bound: time can only shorten the toast, since the system
		// still hides it after the long duration.
		final Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
		toast.show();
		// The cancel runs on the main looper whatever thread called; the Handler holds the toast
		// until it fires.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				toast.cancel();
			}
		}, time);
	}

	/**
	 * url编码，失败时返回null
	 */
	public static String toUrlEncode(String str, String enc) {
		return CommonUtils.toUrlEncode(str, enc);
	}

	/**
	 * 毫秒时间按pattern格式化，如"yyyy-MM-dd HH:mm"
	 */
	public static String dateToString(long time, String pattern) {
		// A new SimpleDateFormat on each call, since instances are not thread-safe; it uses the
		// default time zone and locale, so yyyy-MM-dd gives the local day.
		return new SimpleDateFormat(pattern).format(new Date(time));
	}

	/**
	 * JSON参数转成表单参数
	 */
	public static Map<String, String> getMapForJson(JSONObject json) {
		// HashMap does not keep the JSONObject's key order; a null json gives an empty map.
		Map<String, String> map = new HashMap<String, String>();
		if (json != null) {
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				// optString turns numbers and booleans into text, e.g. 5 into "5".
				map.put(key, json.optString(key));
			}
		}
		return map;
	}

	/**
	 * 创建默认的缓存目录(图片缓存写在这里)
	 */
	public static void createCacheDir() {
		File cacheDir = new File(Environment.getExternalStorageDirectory().getPath() + "/JDCoo/cache/");
		if (!cacheDir.exists()) {
			// mkdirs also creates the missing JDCoo parent directory.
			cacheDir.mkdirs();
		}
	}

	/**
	 * 设备号(IMEI)，取自启动时读到的设备信息
	 */
	public static String getDeviceId() {
		// Returns null when the map has no deviceImei entry.
		return JDSendApp.getInstance().getDeviceInfoMap().get("deviceImei");
	}

	/**
	 * 在后台线程读取WIFI的MAC地址。无论成功与否都回调一次(失败时为null)，回调不经过主线程，
	 * 因为调用方可能正阻塞主线程等待它。
	 */
	public static void getLocalMacAddress(final MacAddressListener listener) {
		// The WifiManager is fetched on the calling thread from the application context; only
		// getConnectionInfo runs on the worker.
		final WifiManager wifiManager = (WifiManager) JDSendApp.getInstance().getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String macAddress = null;
				try {
					WifiInfo info = wifiManager.getConnectionInfo();
					if (info != null) {
						macAddress = info.getMacAddress();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// finally makes exactly one callback whether or not reading failed, so a
					// caller waiting on it is released; an exception thrown by the listener itself
					// is not caught here.
					listener.setMacAddress(macAddress);
				}
			}
		}, "getLocalMacAddress").start();
	}

	/**
	 * 本机IP地址
	 */
	public static String getClientIpAddress() {
		return JDMaUtils.getIPAddress();
	}

	/**
	 * 屏幕宽度(px)
	 */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 是否当天第一次调用：第一次调用和每天的第一次调用返回true，并记下当天日期
	 */
	public static boolean isDayFirst() {
		// The day key uses the default time zone, so the day turns over at local midnight.
		String today = dateToString(System.currentTimeMillis(), "yyyy-MM-dd");
		SharedPreferences sp = SharePreUtil.getJdSharedPreferences();
		// With no stored day the comparison fails, so the very first call returns true.
		if (today.equals(sp.getString(SharePreConfig.DAY_FIRST, ""))) {
			return false;
		}
		// Written synchronously, so two calls on the same day give true, then false.
		sp.edit().putString(SharePreConfig.DAY_FIRST, today).commit();
		return true;
	}

	/**
	 * 图片保存到系统相册，返回是否成功
	 */
	public static boolean saveQRCodeToPhotos(Context context, Bitmap bitmap) {
		// insertImage returns null on failure; the title carries the current milliseconds, so
		// names differ between saves made in different milliseconds.
		String uri = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap,
				"QRCode" + System.currentTimeMillis(), "");
		return uri != null;
	}

	/**
	 * 复制文字到剪贴板
	 */
	public static void setClipboard(Context context, String text) {
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		// "text" is the clip label; the new clip replaces whatever was on the clipboard.
		clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
	}

	/**
	 * 是否安装了包名为packageName的应用
	 */
	public static boolean checkApkExist(Context context, String packageName) {
		try {
			// getApplicationInfo throws NameNotFoundException for a package that is not installed,
			// and that becomes false.
			context.getPackageManager().getApplicationInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 金额保留两位小数，如"25.0"得"25.00"
	 */
	public static String toMoneyString(String money) {
		// parseDouble throws NumberFormatException for non-numeric text and NullPointerException
		// for null; DecimalFormat rounds half-even by default, e.g. "0.125" becomes "0.12".
		return new DecimalFormat("0.00").format(Double.parseDouble(money));
	}

	public static String toMoneyString(float money) {
		// Goes through String.valueOf, so the float's short decimal text is parsed, e.g. 1.1f
		// gives "1.1" and then "1.10".
		return toMoneyString(String.valueOf(money));
	}
}
