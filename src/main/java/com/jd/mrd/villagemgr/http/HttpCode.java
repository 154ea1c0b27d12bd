package com.jd.mrd.villagemgr.http;

/**
 * 服务端返回的code中需要统一处理的值(0为成功)
 */
public class HttpCode {
	/** 会话失效(fsid过期)，需要重新登录 **/
	public static final int CODE_SESSION_FAIL = 401;
	/** 无权限，需要重新登录 **/
	public static final int CODE_NO_PERMISSION = 403;
}
