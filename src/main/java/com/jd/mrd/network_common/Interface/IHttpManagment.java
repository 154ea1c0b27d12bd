package com.jd.mrd.network_common.Interface;

import com.jd.mrd.network_common.bean.HttpRequestBean;
import com.jd.mrd.network_common.bean.ImageRequestBean;
import com.jd.mrd.network_common.bean.UploadAndDownloadFile;

/**
 * 各种请求方式需要实现的接口
 *
 */
public interface IHttpManagment {

    /**
     * 表单方式提交bodyMap
     */
    <T> void httpPerformRequest(HttpRequestBean<T> requestBean);

    /**
     * json方式提交bodyMap
     */
    <T> void httpPerformRequestJson(HttpRequestBean<T> requestBean);

    /**
     * 请求bitmap，bitmap通过回调返回
     */
    void httpPerformRequestBitmap(ImageRequestBean requestBean);

    /**
     * 请求图片并设置到requestBean的ImageView上
     */
    void httpPerformRequestImageView(ImageRequestBean requestBean);

    /**
     * 上传文件
     */
    void httpUploadFile(UploadAndDownloadFile requestBean);

    /**
     * 下载文件
     */
    void httpDownloadFile(UploadAndDownloadFile requestBean);

    /**
     * 取消请求
     */
    <T> void httpCancelRequest(HttpRequestBean<T> requestBean);
}
