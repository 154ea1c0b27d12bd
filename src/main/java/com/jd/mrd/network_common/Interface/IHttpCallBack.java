package com.jd.mrd.network_common.Interface;

/**
 * 请求的回调，全部在主线程中回调
 *
 */
public interface IHttpCallBack {

    /**
     * 请求开始
     */
    void onStartCallBack(String url);

    /**
     * 请求被取消
     */
    void onCancelCallBack(String url);

    /**
     * 请求成功，result为返回的数据（字符串、Bitmap、File，或者按responseClazz解析后的对象）
     */
    <T> void onSuccessCallBack(T result, String url);

    /**
     * 请求失败
     */
    void onFailureCallBack(String msg, String url);
}
