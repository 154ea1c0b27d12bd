/*
 * Plain holder that carries a failed request's numeric code and readable message to
 * IHttpTaskListener.onError.
 */
package com.jd.mrd.common.http;

/**
 * 请求错误：0 重试后仍失败，1 地址错误，2 返回数据不是JSON；校验失败时为服务器返回的code
 */
public class HttpError {
	private int errorCode;
	private String message;

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
