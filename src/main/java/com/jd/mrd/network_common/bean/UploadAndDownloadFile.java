/*
 * Adds a file, a progress callback and the managing object to the raw request bean; an upload
 * sends the file, and a download writes into it.
 */
package com.jd.mrd.network_common.bean;

import com.jd.mrd.network_common.Interface.IHttpManagment;
import com.jd.mrd.network_common.Interface.IHttpUploadAndDownloadCallBack;

import java.io.File;

/**
 * 文件上传和下载的请求。上传时 file 为要上传的文件（表单字段名 "file"，bodyMap 作为其他字段），
 * 下载时 file 为保存的位置
 *
 */
@SuppressWarnings("rawtypes")
public class UploadAndDownloadFile extends HttpRequestBean {

    /**
     * A download overwrites an existing file here and deletes it again if cancelled.
     */
    private File file;

    /**
     * XutilsManagement sends progress to getCallBack() instead of this field.
     */
    private IHttpUploadAndDownloadCallBack uploadAndDownloadCallBack;

    // 执行该请求的管理类，取消时使用
    private IHttpManagment managmentFile;

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public IHttpUploadAndDownloadCallBack getUploadAndDownloadCallBack() {
        return uploadAndDownloadCallBack;
    }

    public void setUploadAndDownloadCallBack(
            IHttpUploadAndDownloadCallBack uploadAndDownloadCallBack) {
        this.uploadAndDownloadCallBack = uploadAndDownloadCallBack;
    }

    public IHttpManagment getManagmentFile() {
        return managmentFile;
    }

    public void setManagmentFile(IHttpManagment managmentFile) {
        this.managmentFile = managmentFile;
    }
}
