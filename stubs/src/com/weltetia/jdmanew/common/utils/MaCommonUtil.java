// Stand-in for the analytics SDK's MaCommonUtil: session counter and saved campaign/ad parameters in SharedPreferences "jdma", the parameter key names, and the SDK's log.
package com.weltetia.jdmanew.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class MaCommonUtil {
	public static final String M_TO_APP_PRE_SESSION_PRMAN_KEY = "pre_session";
	public static final String M_TO_APP_PRE_SEQ_PRMAN_KEY = "pre_seq";
	public static final String M_TO_APP_UTM_SOURCE_PRMAN_KEY = "utm_source";
	public static final String M_TO_APP_UTM_CAMPAIN_PRMAN_KEY = "utm_campaign";
	public static final String M_TO_APP_UTM_MEDIUM_PRMAN_KEY = "utm_medium";
	public static final String M_TO_APP_UTM_TERM_PRMAN_KEY = "utm_term";
	public static final String M_TO_APP_CURRENT_URL_PRMAN_KEY = "current_url";
	public static final String M_TO_APP_ADK_KEY = "adk";
	public static final String M_TO_APP_ADS_KEY = "ads";
	public static final String M_TO_APP_PRE_APP_KEY = "pre_app";
	public static final String M_TO_APP_RESAVER_EXT = "ext";

	private static final String PREFS = "jdma";

	public static void MaCommonUtilLog(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void setIsDebugMode(boolean debug) {
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static SessionParamInfo initCurrSessionInfo(Context context) {
		SessionParamInfo info = new SessionParamInfo();
		info.curSession = prefs(context).getInt("session", 0);
		return info;
	}

	public static void incSessionInfo(Context context) {
		SharedPreferences sp = prefs(context);
		sp.edit().putInt("session", sp.getInt("session", 0) + 1).apply();
	}

	public static MparmInfo getMpageParam(Context context) {
		SharedPreferences sp = prefs(context);
		MparmInfo info = new MparmInfo();
		info.mUtmSource = sp.getString(M_TO_APP_UTM_SOURCE_PRMAN_KEY, null);
		info.mUtmCampain = sp.getString(M_TO_APP_UTM_CAMPAIN_PRMAN_KEY, null);
		info.mUtmMedium = sp.getString(M_TO_APP_UTM_MEDIUM_PRMAN_KEY, null);
		info.mUtmTerm = sp.getString(M_TO_APP_UTM_TERM_PRMAN_KEY, null);
		info.mAdk = sp.getString(M_TO_APP_ADK_KEY, null);
		info.mAds = sp.getString(M_TO_APP_ADS_KEY, null);
		return info;
	}

	public static void mPageParamSave(Context context, MparmInfo info) {
		prefs(context).edit().putString(M_TO_APP_UTM_SOURCE_PRMAN_KEY, info.mUtmSource)
				.putString(M_TO_APP_UTM_CAMPAIN_PRMAN_KEY, info.mUtmCampain)
				.putString(M_TO_APP_UTM_MEDIUM_PRMAN_KEY, info.mUtmMedium)
				.putString(M_TO_APP_UTM_TERM_PRMAN_KEY, info.mUtmTerm).apply();
	}

	public static void adsInfoSave(Context context, MparmInfo info) {
		prefs(context).edit().putString(M_TO_APP_ADK_KEY, info.mAdk).putString(M_TO_APP_ADS_KEY, info.mAds).apply();
	}
}
