/*
 * Describes one request for JDHttpRequest.addTask. The constructor fixes the address, the
 * code-check flag and the listener, while type and fileName are set afterwards. Method, protocol,
 * extra parameters and image bounds are fixed answers, so every setting is a GET to its own
 * address with no extra parameters and no image scaling.
 */
package com.jd.mrd.common.http;

import com.jd.mrd.common.http.JDHttpRequest.IHttpTaskListener;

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

	/** 请求参数(key1=value1&key2=value2) **/
	public interface RequestParams {
		String getParams();
	}

	private String urlAddress;
	/** 为true时返回的JSON必须 code==0 才算成功 **/
	private boolean verificationCodeEnable;
	private IHttpTaskListener httpTaskListener;
	/**
	 * Defaults to DEFAULT, so a setting is a JSON request unless setType is called before the task
	 * is added.
	 */
	private TYPE type = TYPE.DEFAULT;
	/** 下载保存的文件名 **/
	private String fileName;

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

	/** 这些请求都是GET，参数已在地址里 **/
	public METHOD getMethod() {
		return METHOD.GET;
	}

	/** http()处理所有类型(图片、下载)，https地址也由它打开 **/
	public AGREEMENT getAgreement() {
		return AGREEMENT.HTTP;
	}

	/** 没有地址以外的参数 **/
	public RequestParams getRequestParams() {
		return null;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/** 图片最大宽高，0为不缩放 **/
	public int getImageWidth() {
		return 0;
	}

	public int getImageHeigt() {
		return 0;
	}
}
