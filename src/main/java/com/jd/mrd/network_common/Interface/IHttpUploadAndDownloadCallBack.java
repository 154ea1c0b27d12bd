package com.jd.mrd.network_common.Interface;

/**
 * 文件上传和下载的回调，多了进度的回调
 *
 */
public interface IHttpUploadAndDownloadCallBack extends IHttpCallBack {

    /**
     * 进度
     *
     * @param count       总字节数（未知时为-1）
     * @param current     已完成的字节数
     * @param isUploading true为上传，false为下载
     */
    void onLoading(long count, long current, boolean isUploading);
}
