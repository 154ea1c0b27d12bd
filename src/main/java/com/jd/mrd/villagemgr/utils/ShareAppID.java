/*
 * Two constant app IDs, one for WeChat and one for QQ.
 */
package com.jd.mrd.villagemgr.utils;

/**
 * 类描述：三方授权、登陆、分享用到的appId
 * 
 */
public class ShareAppID {
    public static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
}
