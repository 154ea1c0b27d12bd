package com.jd.mrd.villagemgr.http;

import com.jd.mrd.common.msg.ClientConfig;

import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一次Volley请求的设置：服务器地址、接口名(functionId)和参数
 */
public class HttpSetting {

	/**
	 * Without setHost the request goes to the main server. Hosts carry no trailing "/".
	 */
	private String host = ClientConfig.getHttpServerAddress(ClientConfig.isRealServer);

	private String functionId;

	/** 参数，按放入的顺序拼接 **/
	private Map<String, String> mapParams = new LinkedHashMap<String, String>();

	/** 是否POST请求，默认GET **/
	private boolean isPost = false;

	/** 是否图片请求 **/
	private boolean imgrequest = false;

	public void setHost(String host) {
		this.host = host;
	}

	public void setFunctionId(String functionId) {
		this.functionId = functionId;
	}

	public void putMapParams(String key, String value) {
		mapParams.put(key, value);
	}

	public boolean isPost() {
		return isPost;
	}

	public boolean isImgrequest() {
		return imgrequest;
	}

	/**
	 * 参数的JSON形式，POST时由CommonUtil.getMapForJson转成表单参数
	 */
	public JSONObject getJsonParams() {
		JSONObject json = new JSONObject();
		for (Map.Entry<String, String> entry : mapParams.entrySet()) {
			try {
				json.put(entry.getKey(), entry.getValue());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return json;
	}

	/**
	 * host + "/" + functionId + "?" + key1=value1&key2=value2. functionId may come with or
	 * without a leading "/"; exactly one "/" joins it to the host. Values that callers already
	 * URL-encoded (jdAccount) are kept as they are: only characters that may not stand in a query
	 * (non-ASCII, spaces, "&", "=" ...) are percent-encoded as UTF-8, and "%" and "+" are left
	 * alone.
	 */
	public String creatFinalUrl() {
		StringBuilder url = new StringBuilder(host);
		String path = functionId == null ? "" : functionId;
		while (url.length() > 0 && url.charAt(url.length() - 1) == '/') {
			url.deleteCharAt(url.length() - 1);
		}
		while (path.startsWith("/")) {
			path = path.substring(1);
		}
		url.append("/").append(path).append("?");
		boolean first = true;
		for (Map.Entry<String, String> entry : mapParams.entrySet()) {
			if (!first) {
				url.append("&");
			}
			first = false;
			url.append(encodeQuery(entry.getKey())).append("=").append(encodeQuery(entry.getValue()));
		}
		return url.toString();
	}

	private static String encodeQuery(String value) {
		if (value == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
					|| "-_.*~%+".indexOf(c) >= 0) {
				sb.append(c);
			} else {
				int end = i + 1;
				// A surrogate pair is one character in UTF-8.
				if (Character.isHighSurrogate(c) && end < value.length()) {
					end++;
				}
				try {
					for (byte b : value.substring(i, end).getBytes("UTF-8")) {
						sb.append('%').append(String.format("%02X", b & 0xff));
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				i = end - 1;
			}
		}
		return sb.toString();
	}
}
