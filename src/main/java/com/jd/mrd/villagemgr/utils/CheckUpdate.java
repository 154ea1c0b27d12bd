/*
 * Asks the update server about this app by sending a GET with the package name, version name, OS
 * and the caller's latitude and longitude. The caller's listener receives a successful response.
 * Any network error instead goes to the subclass's startNextActivity, so the app carries on
 * without update information.
 */
package com.jd.mrd.villagemgr.utils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jd.mrd.common.msg.ClientConfig;
import com.jd.mrd.common.update_apk.UpdateSuccessListener;
import com.jd.mrd.villagemgr.http.HttpSetting;
import com.jd.mrd.villagemgr.http.MyJsonRequest;
import com.jd.mrd.villagemgr.http.RequestManager;
import com.jd.mrd.villagemgr.http.StatisticsReportUtil;

/**
 * 类描述：检查更新
 * 
 */
public abstract class CheckUpdate {
	public void checkUpdate(String lat, String lon,UpdateSuccessListener listener) {
		Response.ErrorListener error = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
			    // With no update answer the flow simply moves on, as if no update were needed.
			    startNextActivity();
			}
		};
		HttpSetting httpSetting = new HttpSetting();
		httpSetting.setHost(ClientConfig
				.getApkHttpServerAddress(ClientConfig.isRealServer));
		httpSetting.setFunctionId("download/updateClient");
		httpSetting.putMapParams("packageName",StatisticsReportUtil.getPackageInfo().packageName);
		httpSetting.putMapParams("version",
				StatisticsReportUtil.getSoftwareVersionName());
		httpSetting.putMapParams("os","android");
		httpSetting.putMapParams("lat",lat);
		// The caller's lon value is sent under the parameter name lng.
		httpSetting.putMapParams("lng",lon);
		MyJsonRequest request = new MyJsonRequest(Request.Method.GET,
				httpSetting.creatFinalUrl(), listener, error);
		RequestManager.addRequest(request, this);
	}

	/**
	 * Subclasses decide what screen follows when the update check cannot complete.
	 */
	protected abstract void startNextActivity();
}
