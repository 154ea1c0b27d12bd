/*
 * Gateway request bean that fills in the shared URL, headers, type and body fields for each call.
 * The constructor sets the URL, headers and type, building the header map from the access token
 * and login values stored at that moment. setBodyMap wraps the caller's map with fixed app fields
 * and the device fields from getWGParam before passing it to the superclass.
 */
package com.jd.mrd.villagemgr.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.jd.mrd.common.msg.ClientConfig;
import com.jd.mrd.common.util.JDLog;
import com.jd.mrd.network_common.bean.HttpRequestBean;
import com.jd.mrd.villagemgr.JDSendApp;
import com.jd.mrd.villagemgr.saveutils.SharePreUtil;

import java.util.HashMap;
import java.util.UUID;

/**
 * 配置所有请求的公共参数
 */
public class VillageRequest<T> extends HttpRequestBean<T> {

	/**
	 * Read through getHeaderMap during construction; pin and tgt default to empty strings.
	 */
	private SharedPreferences sp = JDSendApp.getInstance().getSharedPreferences(
			"login_remeber", Context.MODE_PRIVATE);

	public VillageRequest() {
		super();
		this.setUrl(ClientConfig
				.getGWHttpServerAddress(ClientConfig.isRealServer)
				+ "/mvc/jsfHttpGWP");
		// The header values are computed here and passed to setHeaderMap.
		this.setHeaderMap(getHeaderMap());
		this.setType(101);
	}

	@Override
	public void setBodyMap(HashMap bodyMap) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("appId", "8167");
		map.put("passportAppId", "123");
		map.put("alias", ClientConfig.getJsfAlias(ClientConfig.isRealServer));
		
		// Order matters because later putAll calls overwrite earlier keys: the caller can override
		// appId, passportAppId or alias, while getWGParam's fields replace any caller value with
		// the same key.
		map.putAll(bodyMap);
		map.putAll(getWGParam());
		super.setBodyMap(map);

	}

	public static HashMap<String, String> getWGParam() {
		HashMap<String, String> deviceInfoMap = new HashMap<String, String>();
		deviceInfoMap.put("client", "android");
		// Read from the app's device info map; a missing key yields null.
		deviceInfoMap.put("osVersion", JDSendApp.getInstance()
				.getDeviceInfoMap().get("osVersion"));
		deviceInfoMap.put("clientVersion", JDSendApp.getInstance()
				.getDeviceInfoMap().get("appVersion"));

		// A new random UUID on every call, so each request body carries a different uuid.
		deviceInfoMap.put("uuid", getRsn());
		deviceInfoMap.put("appName", "VillageManager");
		deviceInfoMap.put("networkType",
				"wifi");
		deviceInfoMap.put("clientIp", "1");
		deviceInfoMap.put("area", "8");
		return deviceInfoMap;
	}
	/**
	 * 
	 * 添加head信息
	 */
	 @Override
	 public HashMap<String, String> getHeaderMap() {
	 HashMap<String, String> headerMap = new HashMap<String, String>();
	 // 1.1 设置网络请求参数（重要）
	 String tokenString = SharePreUtil.getAccessToken();// 本地存储的accessToken
	 JDLog.i("MyJsonRequest", "本地缓存的accessToken是否为空:" + TextUtils.isEmpty(tokenString));
	 headerMap.put("access_token", tokenString);
	
	 String pin = sp.getString("pin", "");
	 String tgt = sp.getString("tgt", "");
	 // wsKey and tgt carry the same stored tgt value.
	 headerMap.put("wsKey", tgt);
	 headerMap.put("pin", pin);
	
	 headerMap.put("tgt", tgt);
	 return headerMap;
	 }
	
	public static  String getRsn(){
	    return UUID.randomUUID().toString(); 
	}
	 
}
