package com.jd.mrd.common.http;

import com.jd.mrd.common.http.JDHttpRequest.IHttpTaskListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 一次网络请求的设置
 */
public class HttpRequestSetting {

	/** 请求类型：JSON数据、图片、文件下载 **/
	public enum TYPE {
		DEFAULT, IMAGE, DOWNLOAD
	}

	/** 请求方式 **/
	public enum METHOD {
		GET, POST
	}

	/** 协议 **/
	public enum AGREEMENT {
		HTTP, HTTPS
	}

	/**
	 * 请求参数，按 key1=value1&key2=value2 的形式拼接(UTF-8编码)
	 */
	public static class RequestParams {
		private final Map<String, String> params = new LinkedHashMap<String, String>();

		public RequestParams put(String key, String value) {
			params.put(key, value);
			return this;
		}

		public String getParams() {
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append("&");
				}
				sb.append(encode(entry.getKey())).append("=").append(encode(entry.getValue()));
			}
			return sb.toString();
		}

		private static String encode(String value) {
			try {
				return value == null ? "" : URLEncoder.encode(value, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				return value;
			}
		}
	}

	private String urlAddress;
	/** 为true时返回的JSON必须 code==0 才算成功 **/
	private boolean verificationCodeEnable;
	private IHttpTaskListener httpTaskListener;
	private TYPE type = TYPE.DEFAULT;
	private METHOD method = METHOD.GET;
	private AGREEMENT agreement = AGREEMENT.HTTP;
	private RequestParams requestParams;
	/** 下载保存的文件名 **/
	private String fileName;
	/** 图片最大宽高，0为不缩放 **/
	private int imageWidth;
	private int imageHeight;

	public HttpRequestSetting(String urlAddress, boolean verificationCodeEnable, IHttpTaskListener httpTaskListener) {
		this.urlAddress = urlAddress;
		this.verificationCodeEnable = verificationCodeEnable;
		this.httpTaskListener = httpTaskListener;
	}

	public String getUrlAddress() {
		return urlAddress;
	}

	public boolean isVerificationCodeEnable() {
		return verificationCodeEnable;
	}

	public IHttpTaskListener getHttpTaskListener() {
		return httpTaskListener;
	}

	public TYPE getType() {
		return type;
	}

	public void setType(TYPE type) {
		this.type = type;
	}

	public METHOD getMethod() {
		return method;
	}

	public void setMethod(METHOD method) {
		this.method = method;
	}

	public AGREEMENT getAgreement() {
		return agreement;
	}

	public void setAgreement(AGREEMENT agreement) {
		this.agreement = agreement;
	}

	public RequestParams getRequestParams() {
		return requestParams;
	}

	public void setRequestParams(RequestParams requestParams) {
		this.requestParams = requestParams;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public int getImageWidth() {
		return imageWidth;
	}

	public int getImageHeigt() {
		return imageHeight;
	}

	public void setImageSize(int width, int height) {
		this.imageWidth = width;
		this.imageHeight = height;
	}
}
