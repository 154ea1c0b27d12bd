/*
 * Builds and caches the device and client statistics that go into reports as a query-string
 * fragment of "&key=value" pairs, and also builds a JSON device description. getReportString
 * appends network type and ticket to getParamStr, which caches the device UUID joined with the
 * cached getParamStrWithOutDeviceUUID. clearParamStr drops both caches so they are rebuilt on next
 * use. readDeviceUUID joins the device id and the Wi-Fi MAC with "-", blocks the calling thread
 * until an asynchronous MAC lookup reports back through a shared listener, and saves the result
 * only when the MAC part is present.
 */
package com.jd.mrd.villagemgr.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import com.jd.mrd.common.util.JDLog;
import com.jd.mrd.villagemgr.JDSendApp;
import com.jd.mrd.villagemgr.saveutils.SharePreUtil;
import com.jd.mrd.villagemgr.utils.CommonUtil;
import com.jd.mrd.villagemgr.utils.NetUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 埋点统计工具.
 */
public class StatisticsReportUtil {
	/**
	 * Set by the MAC callback so a caller arriving after the callback has already fired skips the
	 * wait.
	 */
	private static boolean already = false;
	private static final String TAG = "StatisticsReportUtil";
    public static final String REPORT_PARAM_LBS_AREA = "&area=";

    public static final String REPORT_PARAM_NETWORK_TYPE = "&networkType=";

    /**
     * The callback synchronizes on the listener object itself, the same monitor readDeviceUUID
     * waits on, so notifyAll wakes that waiter.
     */
    private static CommonUtil.MacAddressListener macAddressListener = new CommonUtil.MacAddressListener() {
        @Override
        public void setMacAddress(String addr) {
            synchronized (this) {
                macAddress = addr;
                already = true;
                notifyAll();
            }
        }
    };

	/**
	 * 设备唯一UUID(存储在SharedPreferences)
	 */
	private static final String DEVICE_INFO_UUID = "uuid";

	private static final String SHOPPING_CART_UUID = "shoppingCartUUID";

	/**
	 * 客户端设备信息
	 */
	private static final String DEVICE_INFO_STR = "deviceInfoStr";

	/**
	 * 完整的统计信息参数总表(设备信息和用户在线信息)
	 */
	private static String paramStr = null;
	/**
	 * 不含deivceUUID的统计信息参数总表
	 */
	private static String paramStrWithOutDeviceUUID = null;
	/**
	 * 设备唯一标示
	 */
	private static String deivceUUID;

	/**
	 * Kept after the first lookup; while it is null, each readDeviceUUID call starts a new lookup.
	 */
	private static String macAddress;

	/**
	 * 清除统计参数，即清除paramStr和paramStrWithOutDeviceUUID缓存
	 */
	public static void clearParamStr() {
		paramStr = null;
		paramStrWithOutDeviceUUID = null;
	}

	public static String getDeviceInfoStr() {
		JSONObject obj = new JSONObject();
		try {
			// JSONObject treats a null value as removing the key, so "uuid" does not appear in the
			// output.
			obj.put("uuid", (String)null);
			obj.put("platform", 105);
			obj.put("brand", spilitSubString(Build.MANUFACTURER, 12));
			obj.put("model", spilitSubString(Build.MODEL, 12));
			Display display = ((WindowManager) JDSendApp.getInstance().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			// Height comes first, e.g. "1920*1080" for a 1080-wide, 1920-high display.
			obj.put("screen", display.getHeight() + "*" + display.getWidth());
			obj.put("clientVersion", getSoftwareVersionName());
			obj.put("osVersion", Build.VERSION.RELEASE);
			obj.put("nettype", getNetworkTypeName(JDSendApp.getInstance()));
			JDLog.d(TAG, "getDeviceInfoStr() return -->> " + obj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A JSONException only skips the remaining fields; the partial object is still returned.
		return obj.toString();
	}

	public static String getNetworkTypeName(Context myContext) {
		ConnectivityManager ConnectMgr = (ConnectivityManager) myContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		TelephonyManager tm = (TelephonyManager) myContext.getSystemService(Context.TELEPHONY_SERVICE);// 移动、联通
		String netString = null;
		NetworkInfo[] netinfo = ConnectMgr.getAllNetworkInfo();
		try {
			// Each connected entry overwrites netString, so the last connected entry in the array
			// decides the result.
			for (int i = 0; i < netinfo.length; i++) {
				if (netinfo[i].isConnected()) {
					if (netinfo[i].getTypeName().toUpperCase().contains("MOBILE")) {
						// For mobile links the value is TelephonyManager's network type number as
						// text, not a name.
						netString = String.valueOf(tm.getNetworkType());
					} else if (netinfo[i].getTypeName().toUpperCase().contains("WIFI")) {
						netString = "WIFI";
					} else {
						netString = "UNKNOWN";
					}
				}
			}
		} catch (Exception e) {
			netString = "UNKNOWN";
		}

		// Still null when no entry is connected.
		if (netString == null) {
			netString = "UNKNOWN";
		}
		return netString;
	}

	public static String getReportString(boolean mustDeivceUUID, boolean isUseJDClient) {
		// Cached after the first build, so later changes such as a new MAC or app version appear
		// only after clearParamStr.
		String reportString = getParamStr(isUseJDClient);
        StringBuffer sbNet = new StringBuffer();

        sbNet.append(reportString);
        // Network type and ticket are added on every call, outside the cached string.
        sbNet.append(REPORT_PARAM_NETWORK_TYPE).append(NetUtils.getNetworkType());
        if (JDSendApp.getInstance() != null && JDSendApp.getInstance().getUserInfo() != null) {
            sbNet.append("&ticket=" + JDSendApp.getInstance().getUserInfo().getTicket());
        }else{
            // An empty ticket is sent when there is no app instance or no user info.
            sbNet.append("&ticket=");
        }
		JDLog.i(TAG, "getReportString-->>" + reportString);
		return sbNet.toString();
	}

	private static String getParamStr(boolean isUseJdClient) {
		if (!TextUtils.isEmpty(paramStr)) {
			JDLog.d(TAG, "getParamStr() -->> " + paramStr);
			return paramStr;
		}
		StringBuffer sb = new StringBuffer();
		// The uuid is rebuilt only on a cache miss, and building it may block on the MAC lookup.
		sb.append("&uuid=").append(readDeviceUUID());
		sb.append(getParamStrWithOutDeviceUUID(isUseJdClient));
		paramStr = sb.toString();
		JDLog.d(TAG, "getParamStr() create -->> " + paramStr);
		return paramStr;
	}

	public static String readDeviceUUID() {
		JDLog.d(TAG, "readDeviceUUID() create -->> ");
		StringBuilder deivceUUID = new StringBuilder();
		String deivceID = CommonUtil.getDeviceId();
        if(!TextUtils.isEmpty(deivceID)){
            // Dashes are stripped so that the only "-" in the result is the separator that
            // isValidDeviceUUID splits on.
            deivceID = deivceID.trim().replaceAll("-", "");
        }

        // 未缓存mac地址时异步获取，并等待回调
        String wifiMAC = macAddress;
        if (wifiMAC == null) {
            CommonUtil.getLocalMacAddress(macAddressListener);
            synchronized (macAddressListener) {
                try {
                    // The flag is checked under the same lock the callback takes, so the callback
                    // cannot fire between this check and wait.
                    if (!already) {
                        JDLog.d(TAG, "mac wait start -->> ");
                        macAddressListener.wait();
                        JDLog.d(TAG, "mac wait end -->> ");
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // If the lookup reported null, the MAC part becomes an empty string.
            wifiMAC = macAddress == null ? "" : macAddress;
        }

        if(!TextUtils.isEmpty(wifiMAC)){
            // Removes separators, e.g. "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF".
            wifiMAC = wifiMAC.trim().replaceAll("-|\\.|:", "");
        }

        if(!TextUtils.isEmpty(deivceID)){
            deivceUUID.append(deivceID);
        }

        // The separator is always written, so a missing MAC gives "id-" and missing both gives
        // "-".
        deivceUUID.append("-");

        if(!TextUtils.isEmpty(wifiMAC)){
            deivceUUID.append(wifiMAC);
        }

		String deivceUUIDStr = deivceUUID.toString();
		// Saved only when the MAC part is present; the string is returned either way.
		if (isValidDeviceUUID(deivceUUIDStr)) {
			JDLog.d(TAG, "readDeviceUUID() write -->> ");
			try {                
				SharedPreferences sharedPreferences = SharePreUtil.getJdSharedPreferences();
				SharedPreferences.Editor edit = sharedPreferences.edit();
				edit.putString(DEVICE_INFO_UUID, deivceUUIDStr);
				edit.commit();
			} catch (Exception e) {
				JDLog.e(TAG, e.getMessage());
				e.printStackTrace();
			}
		}
		JDLog.d(TAG, "readDeviceUUID() create deivceUUID -->> "
				+ deivceUUIDStr);
		return deivceUUIDStr;
	}

	private static String getParamStrWithOutDeviceUUID(boolean isUseJdClient) {
		if (!TextUtils.isEmpty(paramStrWithOutDeviceUUID)) {
			JDLog.d(TAG, "getParamStrWithOutDeviceUUID() -->> "
					+ paramStrWithOutDeviceUUID);
			return paramStrWithOutDeviceUUID;
		}
		StringBuffer sb = new StringBuffer();
		// The JD client branch reports a fixed SDK version instead of the app's own version name.
		if(isUseJdClient){
			String sdkVersion = "1.0.1";
			sb.append("&clientVersion=").append(sdkVersion);
			sb.append("&client=").append("android");
		}else{
			sb.append("&clientVersion=").append(spilitSubString(getSoftwareVersionName(), 12));
			sb.append("&client=").append("android");
		}
		try {
			// Cut to 12 characters and then stripped of spaces, e.g. "Phone Maker Limited" becomes
			// "Phone Maker " and then "PhoneMaker".
			String brand = spilitSubString(Build.MANUFACTURER, 12).replaceAll(" ", "");
			sb.append("&d_brand=").append(brand);
			String model = spilitSubString(Build.MODEL, 12).replaceAll(" ", "");
			sb.append("&d_model=").append(model);
		} catch (Exception e) {
			// A failure here leaves out brand and model but keeps the remaining fields.
			JDLog.e(TAG, "getParamStrWithOutDeviceUUID-->>Exception：" + e.getMessage());
		}        
		sb.append("&osVersion=").append(spilitSubString(Build.VERSION.RELEASE, 12));
		Display display = ((WindowManager) JDSendApp.getInstance().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		sb.append("&screen=").append(display.getHeight() + "*" + display.getWidth());
		sb.append("&remoteIp=").append(CommonUtil.getClientIpAddress());
		paramStrWithOutDeviceUUID = sb.toString();
		JDLog.d(TAG, "getParamStrWithOutDeviceUUID() create -->> "
				+ paramStrWithOutDeviceUUID);
		return paramStrWithOutDeviceUUID;
	}

	public static String spilitSubString(String value, int length) {
        try {
            // Null and short values pass through unchanged; longer ones keep their first length
            // characters.
            if (value != null && value.length() > length) {
                value = value.substring(0, length);
            }
        } catch (Exception e) {
            JDLog.e(TAG, "spilitSubString-->>Exception：" + e.getMessage());
        }        
		return value;
	}

	public static String readUniqueUUID() {
		String deviceUuid = null;
		SharedPreferences sharedPreferences = SharePreUtil.getJdSharedPreferences();
		deviceUuid = sharedPreferences.getString(DEVICE_INFO_UUID, deviceUuid);
		// The saved value is preferred; only when it is empty is a new one computed and stored,
		// even one with no MAC part.
		if (TextUtils.isEmpty(deviceUuid)) {
			deviceUuid = readDeviceUUID();
			sharedPreferences.edit().putString(DEVICE_INFO_UUID, deviceUuid).commit();
		}
		return deviceUuid;
	}

	private static boolean isValidDeviceUUID(String deivceUUID) {
		boolean result = false;
		if (!TextUtils.isEmpty(deivceUUID)) {
			// Example: "abc-0011" splits into two parts and passes, while "abc-" gives only
			// ["abc"] because split drops trailing empty strings, so it fails.
			String[] split = deivceUUID.split("-");
			if (split.length > 1 && !TextUtils.isEmpty(split[1])) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Get the current APP software version name.
	 */
	public static String getSoftwareVersionName() {
		PackageInfo packageInfo = getPackageInfo();
		// Empty string when the package info could not be read.
		return packageInfo == null ? "" : packageInfo.versionName;
	}

	/**
	 * Get the current APP software version code.
	 */
	public static int getSoftwareVersionCode() {
		PackageInfo packageInfo = getPackageInfo();
		return packageInfo == null ? 0 : packageInfo.versionCode;
	}

	/**
	 * Get the current APP version and other information.
	 */
	public static PackageInfo getPackageInfo() {
		PackageInfo info = null;
		try {
			Context cxt = JDSendApp.getInstance();
			info = cxt.getPackageManager().getPackageInfo(cxt.getPackageName(),
					0);
		} catch (Exception e) {
		}
		// Null when the lookup threw, since the exception is swallowed.
		return info;
	}

	// --------------------BaseInfo----------------

	public static String getAppName() {
		return "stuan";
	}

	public static String getAppVersionName() {
		return spilitSubString(getSoftwareVersionName(), 12);
	}

	public static String getPlantform() {
		return "androidst";
	}

	public static String getScreenSize() {
		Display display = ((WindowManager) JDSendApp.getInstance()
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		return display.getHeight() + "*" + display.getWidth();
	}

	public static String getType() {
		return "test";
	}
}
