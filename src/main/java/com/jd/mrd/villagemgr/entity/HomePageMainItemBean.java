/*
 * Describes one home-page menu entry and carries out what happens when it is tapped. start picks
 * the target from type: a web page opened in WebViewActivity with the URL, web type and title as
 * extras, or a given activity class. The third target is an external mall app, with a fallback to
 * a download page in the browser when that app isn't installed. After navigating, start sends a
 * click analytics event when dataRecord is set. For one particular dataRecord value it also posts
 * a status request for the account and ignores the response.
 */
package com.jd.mrd.villagemgr.entity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jd.mrd.villagemgr.JDSendApp;
import com.jd.mrd.villagemgr.http.HttpSetting;
import com.jd.mrd.villagemgr.http.RequestManager;
import com.jd.mrd.villagemgr.page.WebViewActivity;
import com.jd.mrd.villagemgr.utils.CommonUtil;
import com.weltetia.jdmanew.JDMaUtils;
import com.weltetia.jdmanew.sdkinterface.MaReportCommonInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HomePageMainItemBean {

	/** 表示跳转网页 */
	public static final int TYPE_URL = 0;
	/** 表示跳转某个类 */
	public static final int TYPE_LOCATION = 1;
	/** 表示跳转jdMall */
	public static final int TYPE_JDMALL = 2;

	public int icon;
	public String text;
	public Class className;
	public String url;
	/**
	 * Defaults to -1, which matches no TYPE_ constant, but every constructor overwrites it. A type
	 * other than 0, 1 or 2 makes start skip navigation while still reporting the click.
	 */
	public int type = -1;
	/** 传给网页页面的类型参数 */
	public int webType = 0;
	/** 点击埋点的clickId */
	public String dataRecord = "";

	/**
	 * Class-based constructors, meant for TYPE_LOCATION entries; webType stays 0.
	 */
	public HomePageMainItemBean(int icon, String text, Class className,
			String url, int type) {
		this.icon = icon;
		this.text = text;
		this.className = className;
		this.url = url;
		this.type = type;
	}
	
	public HomePageMainItemBean(int icon, String text, Class className,
			String url, int type, String dataRecord) {
		this.icon = icon;
		this.text = text;
		this.className = className;
		this.url = url;
		this.type = type;
		this.dataRecord = dataRecord;
	}

	/**
	 * URL-based constructors leave className null, so using them with TYPE_LOCATION shows the "not
	 * enabled" toast instead of navigating.
	 */
	public HomePageMainItemBean(int icon, String text, String url, int type,
			int webType) {
		this.icon = icon;
		this.text = text;
		this.url = url;
		this.type = type;
		this.webType = webType;
	}

	public HomePageMainItemBean(int icon, String text, String url, int type,
			int webType, String dataRecord) {
		this.icon = icon;
		this.text = text;
		this.url = url;
		this.type = type;
		this.webType = webType;
		this.dataRecord = dataRecord;
	}

	public void start(Context context) {
		if (type == TYPE_URL) {
			Intent intent = new Intent(context, WebViewActivity.class);
			intent.putExtra("paramtotype", webType);
			intent.putExtra("paramurl", url);
			// 标题显示
			intent.putExtra("paramtitle", text);
			context.startActivity(intent);
		} else if (type == TYPE_LOCATION) {
			if (className != null) {
				Intent intent = new Intent(context, className);
				context.startActivity(intent);
			} else {
				CommonUtil.showToastShort(context, "您尚未开通此业务");
			}
		} else if (type == TYPE_JDMALL) {
			startJDMall(context);
		}
		// 处理点击埋点上报
		if (!TextUtils.isEmpty(dataRecord)) {
			MaReportCommonInfo commonInfo = new MaReportCommonInfo();
			commonInfo.pin = JDSendApp.getInstance().getUserInfo().getUserCode();
			commonInfo.clickId = this.dataRecord;
			commonInfo.bussinessType = JDMaUtils.LogType.LOGCLICK;
			JDMaUtils.sendClickData(context, JDSendApp.getInstance().getMaInitCommonInfo(),
					commonInfo, null);
		}

		//小金库点击上报
		if("JDcountry_a_201507213|2".equals(dataRecord)){
			// Both listeners are empty, so success and failure of this request pass silently.
			RequestManager.addHttpRequestTask(createReportSetting("/cep/syncExchequerStatus"), new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							
						}
					},
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
							
						}
					}, context);
		}
		
	}

	private HttpSetting createReportSetting(String functionId) {
		HttpSetting setting = new HttpSetting();
		setting.setFunctionId(functionId);
		// The signed-in account's user code, in its UTF-8 form, is the only parameter sent.
		setting.putMapParams("jdAccount",
				JDSendApp.getInstance().getUserInfo().getUtf8UserCode());
		return setting;
	}

	private void startJDMall(Context context) {
		try {
			// When the package is found, its launch intent is started in a new task, which Android
			// requires when context is not an Activity. Any exception, such as a null launch
			// intent, is caught and printed.
			if (isAvilible(context, "com.weltetia.app.mall")) {
				Intent intent = context.getPackageManager()
						.getLaunchIntentForPackage("com.weltetia.app.mall");
				intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} else {
				Uri uri = Uri.parse("http://m.jd.com/download/downApp.html");
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				context.startActivity(it);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 判断手机是否安装指定应用
	 * 
	 * @param context
	 * @param packName
	 * @return true表示安装
	 */
	private boolean isAvilible(Context context, String packName) {
		// Scans the full installed package list and compares names exactly; a null list counts as
		// not installed.
		final PackageManager packageManager = context.getPackageManager();
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
		List<String> pName = new ArrayList<String>();
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				pName.add(pn);
			}
		}
		return pName.contains(packName);
	}
}
