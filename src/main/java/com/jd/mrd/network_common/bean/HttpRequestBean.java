/*
 * A mutable holder describing one request, whose url, headers, body and callback the managers read
 * on worker and main threads. Setters store the given maps and objects themselves, not copies, so
 * edits made before the request runs are seen by it.
 */
package com.jd.mrd.network_common.bean;

import com.jd.mrd.network_common.Interface.IHttpCallBack;

import java.util.HashMap;

/**
 * 请求的描述：地址、头、参数、类型（100 Volley，101 Xutils）、回调
 * <p>
 * equals/hashCode 不要重写：BaseManagment 的请求队列按对象判断请求是否正在进行。
 *
 * @param <T>
 */
public class HttpRequestBean<T> {

    private String url;

    private HashMap<String, String> headerMap;

    /**
     * Sent form-encoded or as JSON depending on the manager method; for uploads, its entries go
     * alongside the file.
     */
    private HashMap<String, String> bodyMap;

    private int type;

    /**
     * Receives start, success, failure and cancel from XutilsManagement, and also progress when it
     * implements IHttpUploadAndDownloadCallBack.
     */
    private IHttpCallBack callBack;

    private String tag;

    private boolean showDialog;

    // 为空时直接返回字符串
    private Class<T> responseClazz;

    public HttpRequestBean() {
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public HashMap<String, String> getHeaderMap() {
        return headerMap;
    }

    public void setHeaderMap(HashMap<String, String> headerMap) {
        this.headerMap = headerMap;
    }

    public HashMap<String, String> getBodyMap() {
        return bodyMap;
    }

    public void setBodyMap(HashMap<String, String> bodyMap) {
        this.bodyMap = bodyMap;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public IHttpCallBack getCallBack() {
        return callBack;
    }

    public void setCallBack(IHttpCallBack callBack) {
        this.callBack = callBack;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public boolean isShowDialog() {
        return showDialog;
    }

    public void setShowDialog(boolean showDialog) {
        this.showDialog = showDialog;
    }

    public Class<T> getResponseClazz() {
        return responseClazz;
    }

    public void setResponseClazz(Class<T> responseClazz) {
        this.responseClazz = responseClazz;
    }
}
