/*
 * Static front end for analytics reporting that routes each event type through one lazily created
 * JDMaCore. It also passes session, sequence, campaign and ad parameters between the app and web
 * pages as JSON. Outgoing, it builds that JSON as either a URL query parameter or a JavaScript
 * global. Incoming, setMParam parses it and persists parts of it through MaCommonUtil. All of this
 * state lives in static fields shared by every caller: the core, the cached session and page
 * parameters, and a page-view counter that only sendPagePv advances.
 */
package com.weltetia.jdmanew;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.weltetia.jdmanew.common.utils.MaCommonUtil;
import com.weltetia.jdmanew.common.utils.MparmInfo;
import com.weltetia.jdmanew.common.utils.SessionParamInfo;
import com.weltetia.jdmanew.model.CommonInfoModel;
import com.weltetia.jdmanew.record.JDMaCore;
import com.weltetia.jdmanew.sdkinterface.MaInitCommonInfo;
import com.weltetia.jdmanew.sdkinterface.MaReportCommonInfo;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import static com.weltetia.jdmanew.common.utils.MaCommonUtil.MaCommonUtilLog;
import static com.weltetia.jdmanew.common.utils.MaCommonUtil.M_TO_APP_ADK_KEY;
import static com.weltetia.jdmanew.common.utils.MaCommonUtil.M_TO_APP_ADS_KEY;
import static com.weltetia.jdmanew.common.utils.MaCommonUtil.M_TO_APP_CURRENT_URL_PRMAN_KEY;
import static com.weltetia.jdmanew.common.utils.MaCommonUtil.M_TO_APP_PRE_APP_KEY;
import static com.weltetia.jdmanew.common.utils.MaCommonUtil.M_TO_APP_PRE_SEQ_PRMAN_KEY;
import static com.weltetia.jdmanew.common.utils.MaCommonUtil.M_TO_APP_PRE_SESSION_PRMAN_KEY;
import static com.weltetia.jdmanew.common.utils.MaCommonUtil.M_TO_APP_RESAVER_EXT;
import static com.weltetia.jdmanew.common.utils.MaCommonUtil.M_TO_APP_UTM_CAMPAIN_PRMAN_KEY;
import static com.weltetia.jdmanew.common.utils.MaCommonUtil.M_TO_APP_UTM_MEDIUM_PRMAN_KEY;
import static com.weltetia.jdmanew.common.utils.MaCommonUtil.M_TO_APP_UTM_SOURCE_PRMAN_KEY;
import static com.weltetia.jdmanew.common.utils.MaCommonUtil.M_TO_APP_UTM_TERM_PRMAN_KEY;

public class JDMaUtils {


	/**
	 * Each send method writes one of these into maReportCommonInfo.bussinessType before handing
	 * the report to the core.
	 */
	public static enum LogType {
		LOGPV,
		LOGCLICK,
		LOGPROPERTY,
		LOGORDER,
		LOGSHOW
	}

	final private static String LOG_TAG = JDMaUtils.class.getSimpleName();

	/**
	 * Created by init; getCore calls init again whenever this is still null.
	 */
	private static JDMaCore mCore = null;
	private static SessionParamInfo sessionParamInfo = null;
	/**
	 * Advanced only by sendPagePv, so after three page views getCurSeq returns 3; the value is
	 * then passed to web pages as their sequence.
	 */
	private static int sSeq = 0;

	/**
	 * Hold the session and sequence values from the last JSON parsed by setMParam; a key missing
	 * from that JSON sets the matching field to null.
	 */
	private static String sMSession = null;
	private static String sMSeq = null;

	private static MparmInfo sMparam = null;
	private static String mExt = null;

	/**
	 * An empty string means no address has been cached yet.
	 */
	private static String ipAddress = "";

	/**
	 * A null context leaves every field unchanged. All errors are swallowed, so if mCore.init
	 * throws, mCore is already set while the session and page caches stay unloaded.
	 */
	public static void init(Context context, MaInitCommonInfo maInitCommonInfo) {
		if (null != context) {
			try {
				mCore = JDMaFactory.getJDMaInstance(0, context, maInitCommonInfo);
				mCore.init(context);
				sessionParamInfo = MaCommonUtil.initCurrSessionInfo(context);
				sMparam = MaCommonUtil.getMpageParam(context);
			} catch (Throwable e) {
			}
		}
	}

	/**
	 * The return value reflects only argument checks; true does not mean the report was delivered,
	 * because sendData discards every error.
	 */
	public static boolean sendClickData(Context context, MaInitCommonInfo maInitCommonInfo, MaReportCommonInfo maReportCommonInfo, HashMap<String, String> backUpInfo) {
		boolean ret = true;
		if (null == context || null == maInitCommonInfo || null == maReportCommonInfo) {
			MaCommonUtilLog(LOG_TAG, "null == context||null == maInitCommonInfo||null == maReportCommonInfo is null");
			ret = false;
		} else {
			maReportCommonInfo.bussinessType = LogType.LOGCLICK;
			sendData(context, maInitCommonInfo, maReportCommonInfo, backUpInfo, 1);
		}
		return ret;
	}

	public static boolean sendOrderData(Context context, MaInitCommonInfo maInitCommonInfo, MaReportCommonInfo maReportCommonInfo, HashMap<String, String> backUpInfo, String jid) {
		boolean ret = true;
		// Orders are also rejected when ordId is null or empty.
		if (null == context || null == maInitCommonInfo || null == maReportCommonInfo || TextUtils.isEmpty(maReportCommonInfo.ordId)) {
			MaCommonUtilLog(LOG_TAG, "null == context||null == maInitCommonInfo||null == maReportCommonInfo is null or orederId is null");
			ret = false;
		} else {
			maReportCommonInfo.bussinessType = LogType.LOGORDER;
			sendData(context, maInitCommonInfo, maReportCommonInfo, backUpInfo, 1);
		}
		return ret;
	}

	public static boolean sendPropertyData(Context context, MaInitCommonInfo maInitCommonInfo, MaReportCommonInfo maReportCommonInfo, HashMap<String, String> backUpInfo) {
		boolean ret = true;
		// Property reports also require a non-empty loadTime.
		if (null == context || null == maInitCommonInfo || null == maReportCommonInfo || TextUtils.isEmpty(maReportCommonInfo.loadTime)) {
			MaCommonUtilLog(LOG_TAG, "null == context||null == maInitCommonInfo||null == maReportCommonInfo is null or loadTime is null");
			ret = false;
		} else {
			maReportCommonInfo.bussinessType = LogType.LOGPROPERTY;
			sendData(context, maInitCommonInfo, maReportCommonInfo, backUpInfo, 1);
		}
		return ret;
	}

	public static boolean sendShowData(Context context, MaInitCommonInfo maInitCommonInfo, MaReportCommonInfo maReportCommonInfo, HashMap<String, String> backUpInfo) {
		boolean ret = true;
		if (null == context || null == maInitCommonInfo || null == maReportCommonInfo) {
			MaCommonUtilLog(LOG_TAG, "null == context||null == maInitCommonInfo||null == maReportCommonInfo is null");
			ret = false;
		} else {
			maReportCommonInfo.bussinessType = LogType.LOGSHOW;
			sendData(context, maInitCommonInfo, maReportCommonInfo, backUpInfo, 1);
		}
		return ret;
	}

	public static boolean sendPagePv(Context context, MaInitCommonInfo maInitCommonInfo, MaReportCommonInfo maReportCommonInfo, HashMap<String, String> backUpInfo) {
		boolean ret = true;
		if (null == context || null == maInitCommonInfo || null == maReportCommonInfo) {
			MaCommonUtilLog(LOG_TAG, "null == context||null == maInitCommonInfo||null == maReportCommonInfo is null");
			ret = false;
		} else {
			maReportCommonInfo.bussinessType = LogType.LOGPV;
			// The counter rises before the report is sent, so the first page view in a process
			// leaves getCurSeq at 1.
			incCurSeq();
			sendData(context, maInitCommonInfo, maReportCommonInfo, backUpInfo, 1);

		}
		return ret;
	}

	/**
	 * Unlike the other senders, this passes no report object and business code 0, with the map as
	 * the only payload.
	 */
	public static boolean sendException(Context context, MaInitCommonInfo maInitCommonInfo, HashMap<String, String> map) {
		boolean ret = false;
		if (null == context || null == maInitCommonInfo || null == map) {
			MaCommonUtilLog(LOG_TAG, "null == context||null == maInitCommonInfo||null == maReportCommonInfo is null");
		} else {
			sendData(context, maInitCommonInfo, null, map, 0);
			ret = true;
		}
		return ret;
	}

	/**
	 * Walks every interface and overwrites the result for each non-loopback address, so the last
	 * address found wins and it may be an IPv6 address in uppercase hex. Once the cache is
	 * non-empty, later calls skip the scan; on an error the method returns whatever was found
	 * before it, or "".
	 */
	public static String getIPAddress() {
		if (TextUtils.isEmpty(ipAddress)) {
			try {
				List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
				for (NetworkInterface intf : interfaces) {
					List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
					for (InetAddress addr : addrs) {
						if (!addr.isLoopbackAddress()) {
							ipAddress = addr.getHostAddress().toUpperCase();
						}
					}
				}
			} catch (Exception e) {
			}
		}
		return ipAddress;
	}

	/**
	 * Errors from getCore and from reqRecord are both swallowed here.
	 */
	private static void sendData(Context context, MaInitCommonInfo maInitCommonInfo, MaReportCommonInfo maReportCommonInfo, HashMap<String, String> map, int bussiness) {
		try {
			getCore(context, maInitCommonInfo).reqRecord(maReportCommonInfo, map, bussiness);
		} catch (Throwable e) {
		}
	}

	/**
	 * Makes one init attempt per call while the core is missing and throws if that attempt still
	 * leaves mCore null.
	 */
	private static JDMaCore getCore(Context context, MaInitCommonInfo maInitCommonInfo) throws Throwable {
		if (null == context) {
			throw new Exception("context is null");
		}
		if (null == mCore) {
			init(context, maInitCommonInfo);
		}
		if (null == mCore) {
			throw new Exception("find some exception when get core..");
		}
		return mCore;
	}

	/**
	 * mCore is not cleared, so a later getCore returns the same destroyed instance instead of
	 * creating a new one.
	 */
	public static void destroy() {
		try {
			if (null != mCore) {
				mCore.destroy();
			}
		} catch (Throwable e) {
		}
	}

	/**
	 * Gives seconds with six decimals; for example 1700000000123 ms becomes "1700000000.123000".
	 */
	public static String getCurrentMicrosecond() {
		return String.format("%.6f", (System.currentTimeMillis() + 0.0) / 1000);
	}

	public static SessionParamInfo getCurSession(Context context) {
		if (null == sessionParamInfo) {
			sessionParamInfo = MaCommonUtil.initCurrSessionInfo(context);
		}
		return sessionParamInfo;
	}

	/**
	 * Only makes sure the cache is loaded before delegating; the cached sessionParamInfo object
	 * itself is not reassigned here.
	 */
	public synchronized static void incSessionInfo(Context context) {
		if (null == sessionParamInfo) {
			sessionParamInfo = MaCommonUtil.initCurrSessionInfo(context);
		}
		MaCommonUtil.incSessionInfo(context);
	}

	/**
	 * Synchronized for writers only; getCurSeq reads the field without locking.
	 */
	private synchronized static void incCurSeq() {
		sSeq++;
	}

	public static int getCurSeq() {
		return sSeq;
	}

	/**
	 * A field counts as present whenever its key was in the JSON, even with an empty value.
	 */
	private static boolean checkNeedUpdateMPramaFiled(String mParam) {
		return null != mParam;
	}

	/**
	 * Parses the JSON a web page sends back and returns its current-URL value. The result is ""
	 * for a null mParam, and null when that key is missing or the text is not valid JSON. When
	 * parsing fails, nothing is persisted, and the static session, sequence and reserve fields
	 * keep their earlier values.
	 */
	public static String setMParam(Context context, String mParam) {
		String refer = "";
		if (null == mParam) {
			refer = "";
		} else {
			String utmSource = null;
			String utmCampain = null;
			String utmMedium = null;
			String utmTerm = null;
			refer = null;
			String adk = null;
			String ads = null;
			boolean saveParam = true;
			JSONObject jsonobj;
			try {
				jsonobj = new JSONObject(mParam);
				if (jsonobj.has(M_TO_APP_PRE_SESSION_PRMAN_KEY)) {
					sMSession = jsonobj.getString(M_TO_APP_PRE_SESSION_PRMAN_KEY);
				} else {
					sMSession = null;
				}
				if (jsonobj.has(M_TO_APP_PRE_SEQ_PRMAN_KEY)) {
					sMSeq = jsonobj.getString(M_TO_APP_PRE_SEQ_PRMAN_KEY);
				} else {
					sMSeq = null;
				}
				if (jsonobj.has(M_TO_APP_UTM_SOURCE_PRMAN_KEY)) {
					utmSource = jsonobj.getString(M_TO_APP_UTM_SOURCE_PRMAN_KEY);
				} else {
					utmSource = null;
				}
				if (jsonobj.has(M_TO_APP_UTM_CAMPAIN_PRMAN_KEY)) {
					utmCampain = jsonobj.getString(M_TO_APP_UTM_CAMPAIN_PRMAN_KEY);
				} else {
					utmCampain = null;
				}
				if (jsonobj.has(M_TO_APP_UTM_MEDIUM_PRMAN_KEY)) {
					utmMedium = jsonobj.getString(M_TO_APP_UTM_MEDIUM_PRMAN_KEY);
				} else {
					utmMedium = null;
				}
				if (jsonobj.has(M_TO_APP_UTM_TERM_PRMAN_KEY)) {
					utmTerm = jsonobj.getString(M_TO_APP_UTM_TERM_PRMAN_KEY);
				} else {
					utmTerm = null;
				}
				if (jsonobj.has(M_TO_APP_CURRENT_URL_PRMAN_KEY)) {
					refer = jsonobj.getString(M_TO_APP_CURRENT_URL_PRMAN_KEY);
				} else {
					refer = null;
				}
				if (jsonobj.has(M_TO_APP_ADK_KEY)) {
					adk = jsonobj.getString(M_TO_APP_ADK_KEY);
				} else {
					adk = null;
				}
				if (jsonobj.has(M_TO_APP_ADS_KEY)) {
					ads = jsonobj.getString(M_TO_APP_ADS_KEY);
				} else {
					ads = null;
				}
				if (jsonobj.has(M_TO_APP_RESAVER_EXT)) {
					mExt = jsonobj.getString(M_TO_APP_RESAVER_EXT);
				} else {
					mExt = null;
				}
				MaCommonUtilLog(LOG_TAG, "sMSession:" + sMSession + " sMSeq:" + sMSeq + " utmSource:" + utmSource + " utmCampain" + utmCampain + " utmMedium utmTerm" + utmTerm + " refer:" + refer + " adk:" + adk + " ads" + ads);
			} catch (Exception e) {
				saveParam = false;
			}
			if (saveParam) {
				sMparam = getMparam(context); // loaded here when init has not run or failed
				// If any one utm field is present, all four are overwritten; for example JSON
				// holding only the source key sets the stored campaign, medium and term to null.
				boolean pageSave = checkNeedUpdateMPramaFiled(utmSource);
				pageSave = pageSave || checkNeedUpdateMPramaFiled(utmCampain);
				pageSave = pageSave || checkNeedUpdateMPramaFiled(utmMedium);
				pageSave = pageSave || checkNeedUpdateMPramaFiled(utmTerm);
				if (pageSave) {
					sMparam.mUtmSource = utmSource;
					sMparam.mUtmCampain = utmCampain;
					sMparam.mUtmMedium = utmMedium;
					sMparam.mUtmTerm = utmTerm;
					MaCommonUtil.mPageParamSave(context, sMparam);
				}

				// Ad information is saved only when both ads and adk are present; a lone value is
				// ignored.
				boolean adSave = checkNeedUpdateMPramaFiled(ads);
				adSave = adSave && checkNeedUpdateMPramaFiled(adk);
				if (adSave) {
					sMparam.mAdk = adk;
					sMparam.mAds = ads;
					MaCommonUtil.adsInfoSave(context, sMparam);
				}
			}
		}
		return refer;
	}

	public static String getReserveData() {
		return mExt;
	}

	public static MparmInfo getMparam(Context context) {
		if (null == sMparam) {
			sMparam = MaCommonUtil.getMpageParam(context);
		}
		return sMparam;
	}

	@SuppressLint("SetJavaScriptEnabled")
	public static void formatMUrlV2(final Activity activity, int webViewId, String url, String pin, String uuid, String siteId, String appVersion) {
		WebView wv_content = (WebView) activity.findViewById(webViewId);
		WebSettings set = wv_content.getSettings();
		set.setJavaScriptEnabled(true);
		set.setJavaScriptCanOpenWindowsAutomatically(true);
		// A one-element array lets the anonymous client read a value that is assigned after the
		// client is created.
		final String[] script = new String[1]; // the parameter script, set below
		wv_content.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// A page load starts a new JavaScript context, so the script runs once the page has loaded.
				if (newProgress == 100 && script[0] != null) {
					view.loadUrl(script[0]);
				}
			}

			@Override
			public boolean onJsAlert(WebView view, String url,
									 String message, JsResult result) {
				// Shows the message in the app's own dialog, then cancels the result at once, so
				// the page's alert() returns without waiting for the user; returning true stops
				// the WebView from showing its default dialog.
				new AlertDialog.Builder(activity).setTitle("From JavaScript")
						.setMessage(message).show();
				result.cancel();
				return true;
			}
		});
		MparmInfo mparm = getMparam(activity);
		StringBuilder preAppKeySb = new StringBuilder();
		try {
			JSONObject jsonobj = new JSONObject();
			// Gives uuid|curSession, for example "abc|3".
			jsonobj.put(M_TO_APP_PRE_SESSION_PRMAN_KEY, JDMaUtils.getMSession(activity, uuid));
			jsonobj.put(M_TO_APP_PRE_SEQ_PRMAN_KEY, JDMaUtils.getCurSeq());
			jsonobj.put(M_TO_APP_UTM_SOURCE_PRMAN_KEY, mparm.mUtmSource);
			jsonobj.put(M_TO_APP_UTM_CAMPAIN_PRMAN_KEY, mparm.mUtmCampain);
			jsonobj.put(M_TO_APP_UTM_MEDIUM_PRMAN_KEY, mparm.mUtmMedium);
			jsonobj.put(M_TO_APP_UTM_TERM_PRMAN_KEY, mparm.mUtmTerm);
			jsonobj.put(M_TO_APP_CURRENT_URL_PRMAN_KEY, url);
			jsonobj.put("pin", pin);
			jsonobj.put("pinid", CommonInfoModel.getEncryptLoginUserName(pin));
			jsonobj.put(M_TO_APP_ADK_KEY, mparm.mAdk);
			jsonobj.put(M_TO_APP_ADS_KEY, mparm.mAds);
			// For siteId "s" and appVersion "1.0" this gives "s|1.0|Android" followed by the
			// spilitSubString result for the OS release.
			preAppKeySb.append(siteId).append("|").append(appVersion).append("|").append("Android").append(CommonInfoModel.spilitSubString(Build.VERSION.RELEASE, 12));
			jsonobj.put(M_TO_APP_PRE_APP_KEY, preAppKeySb.toString());
			if (null != JDMaUtils.getReserveData()) {
				jsonobj.put(M_TO_APP_RESAVER_EXT, JDMaUtils.getReserveData());
			}
			// the JSON text is passed as an escaped JS string literal
			script[0] = "javascript:var __clsparam  = " + JSONObject.quote(jsonobj.toString()) + ";";
			wv_content.loadUrl(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns url with the same parameter JSON appended as __clsparam; if anything throws, the
	 * result is an empty string rather than the plain url.
	 */
	public static String formatMUrl(Context context, String url, String pin, String uuid, String siteId, String appVersion) {
		MparmInfo mparm = JDMaUtils.getMparam(context);
		StringBuilder sb = new StringBuilder();
		StringBuilder preAppKeySb = new StringBuilder();
		try {
			JSONObject jsonobj = new JSONObject();
			jsonobj.put(M_TO_APP_PRE_SESSION_PRMAN_KEY, JDMaUtils.getMSession(context, uuid));
			jsonobj.put(M_TO_APP_PRE_SEQ_PRMAN_KEY, JDMaUtils.getCurSeq());
			jsonobj.put(M_TO_APP_UTM_SOURCE_PRMAN_KEY, mparm.mUtmSource);
			jsonobj.put(M_TO_APP_UTM_CAMPAIN_PRMAN_KEY, mparm.mUtmCampain);
			jsonobj.put(M_TO_APP_UTM_MEDIUM_PRMAN_KEY, mparm.mUtmMedium);
			jsonobj.put(M_TO_APP_UTM_TERM_PRMAN_KEY, mparm.mUtmTerm);
			jsonobj.put(M_TO_APP_CURRENT_URL_PRMAN_KEY, url);
			jsonobj.put("pin", pin);
			// This variant stores the encrypted pin under "pid", where formatMUrlV2 uses "pinid".
			jsonobj.put("pid", CommonInfoModel.getEncryptLoginUserName(pin));
			jsonobj.put(M_TO_APP_ADK_KEY, mparm.mAdk);
			jsonobj.put(M_TO_APP_ADS_KEY, mparm.mAds);
			preAppKeySb.append(siteId).append("|").append(appVersion).append("|").append("Android").append(CommonInfoModel.spilitSubString(Build.VERSION.RELEASE, 12));
			jsonobj.put(M_TO_APP_PRE_APP_KEY, preAppKeySb.toString());
			if (null != JDMaUtils.getReserveData()) {
				jsonobj.put(M_TO_APP_RESAVER_EXT, JDMaUtils.getReserveData());
			}
			// For "page?a=1" this gives "page?a=1&__clsparam=..." and for "page" it gives
			// "page?__clsparam=...", with the JSON text URL-encoded.
			if (url.contains("?")) {
				sb.append(url).append("&__clsparam=").append(URLEncoder.encode(jsonobj.toString(), "UTF-8"));
			} else {
				sb.append(url).append("?__clsparam=").append(URLEncoder.encode(jsonobj.toString(), "UTF-8"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	/**
	 * Falls back to uuid|0 when no session info can be loaded; otherwise uuid "abc" with
	 * curSession 3 gives "abc|3".
	 */
	public static String getMSession(Context context, String uuid) {
		String mSession = uuid + "|" + 0;
		if (null == sessionParamInfo) {
			sessionParamInfo = MaCommonUtil.initCurrSessionInfo(context);
		}
		if (null != sessionParamInfo) {
			mSession = uuid + "|" + sessionParamInfo.curSession;
		}
		return mSession;
	}

	public static String getSMSession() {
		return sMSession;
	}

	public static String getSMSeq() {
		return sMSeq;
	}

	/**
	 * The debug flag in MaCommonUtil is set before the core is fetched, so it stays changed even
	 * when getCore throws. getCore throws instead of returning null, so execution only reaches the
	 * core's setCurrDebugMode with a non-null core.
	 */
	public static void setCurrDebugMode(Context context, MaInitCommonInfo maInitCommonInfo, boolean isDebug) throws Throwable {
		MaCommonUtil.setIsDebugMode(isDebug);
		getCore(context, maInitCommonInfo);
		if (null == mCore) {
			throw new Exception("find some exception core is null");
		} else {
			mCore.setCurrDebugMode(isDebug);
		}
	}


}
