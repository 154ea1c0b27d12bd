/*
 * Result handed to IHttpTaskListener.onSuccess: a parsed JSON object, a decoded bitmap, or in
 * jsonStr either a text body or, for downloads, the saved file's path.
 */
package com.jd.mrd.common.http;

import android.graphics.Bitmap;

import org.json.JSONObject;

/**
 * 请求结果：JSON数据、图片或下载文件的路径(jsonStr)
 */
public class HttpResponse {
	private JSONObject jsonObject;
	private Bitmap bitmap;
	private String jsonStr;

	public HttpResponse(HttpRequestSetting httpRequestSetting) {
	}

	public void setJsonObject(JSONObject jsonObject) {
		this.jsonObject = jsonObject;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public String getJsonStr() {
		return jsonStr;
	}

	public void setJsonStr(String jsonStr) {
		this.jsonStr = jsonStr;
	}
}
