/*
 * Routes network work: each static entry takes a request bean, ignores it if an equal bean is in
 * flight, may show the shared loading dialog, wraps the caller's callback in BaseRequestCallBack
 * and hands the bean to a transport chosen by its type (100 gives VolleyManagement, 101
 * XutilsManagement). The static requestSet is the shared state: the wrapper adds a bean when the
 * transport reports start and removes it on success, failure or cancel. The dialog is dismissed
 * only when no remaining bean wants it. A bean counts as in flight, and can be cancelled, only
 * after start is reported.
 */
package com.jd.mrd.network_common.Management;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.jd.mrd.network_common.Interface.IHttpCallBack;
import com.jd.mrd.network_common.Interface.IHttpManagment;
import com.jd.mrd.network_common.Interface.IHttpUploadAndDownloadCallBack;
import com.jd.mrd.network_common.bean.HttpRequestBean;
import com.jd.mrd.network_common.bean.ImageRequestBean;
import com.jd.mrd.network_common.bean.SocketRequestBean;
import com.jd.mrd.network_common.bean.UploadAndDownloadFile;
import com.jd.mrd.network_common.constant.NetworkConstant;
import com.jd.mrd.network_common.util.MyJSONUtil;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONObject;

/**
 * 通信管理类，用于管理各种请求的类型,这个是管理对外的主要管理类
 *
 */
public class BaseManagment {

    private static String TAG="BaseManagment";

    // 请求队列
    private static HashSet<HttpRequestBean> requestSet = new HashSet<HttpRequestBean>();

    public static HashMap<String, String> responseHeader=new HashMap<String, String>();

    /**
     * 方法是通用的http请求，传递的数据格式类型可以是多样的，
     * 建议在传递params的时候不要使用List，因为数据很难解析,建议集体封装一个实体对象，一实体对象的形式来传递参数
     *
     * @param requestBean
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T> void perHttpRequest(
            HttpRequestBean<T> requestBean, Context context) {
        // 该请求正在进行时直接返回
        if (requestSet.contains(requestBean)) {
            // Membership goes by the beans' equals and hashCode, so an equal bean submitted while
            // one is in flight is dropped with no callback at all.
            return;
        }
        if (requestBean.isShowDialog()) {
            // 将dialog框展示出来
            if (context instanceof Activity) {
                // The dialog is shown before the transport is chosen, so even a bad type goes
                // through the wrapper's failure path below, which can dismiss it again.
                NetworkConstant.getDialog().showDialog(
                        (Activity) context);
            }
        }
        IHttpManagment imanagment = null;
        IHttpCallBack callBack = requestBean.getCallBack();
        // Wrapping must come before dispatch: the transport reports through getCallBack(), so the
        // wrapper sees start, success and failure first and then forwards them to the caller's
        // original callback, which may be null.
        requestBean.setCallBack(new BaseRequestCallBack<T>(context,
                callBack, requestBean));
        // A new transport instance is built for each request; this class keeps a transport only on
        // file beans.
        int requestType = requestBean.getType();
        switch (requestType) {
            case 100:
                imanagment = new VolleyManagement(context);
                break;
            case 101:
                imanagment = new XutilsManagement(context);
                break;
            default:
                break;
        }
        // Any type other than 100 or 101 leaves imanagment null. The failure goes through the
        // wrapper; the bean was never added to requestSet, so only the dialog check and the
        // caller's onFailureCallBack run.
        if (imanagment == null) {
            requestBean.getCallBack().onFailureCallBack("type 这个参数错误",
                    requestBean.getUrl());
            return;
        }

        imanagment.httpPerformRequest(requestBean);
    }

    /**
     * 支持json类型提交的入口
     *
     * @param requestBean
     * @param context
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T> void perHttpJsonRequest(
            HttpRequestBean<T> requestBean, Context context) {
        // 该请求正在进行时直接返回
        if (requestSet.contains(requestBean)) {
            return;
        }
        // As in perHttpRequest, the dialog is shown only for an Activity context.
        if (requestBean.isShowDialog() && context instanceof Activity) {
            // 将dialog框展示出来

            NetworkConstant.getDialog().showDialog((Activity) context);

        }
        IHttpManagment imanagment = null;
        IHttpCallBack callBack = requestBean.getCallBack();
        requestBean.setCallBack(new BaseRequestCallBack<T>(context,
                callBack, requestBean));
        int requestType = requestBean.getType();
        switch (requestType) {
            case 100:
                imanagment = new VolleyManagement(context);
                break;
            case 101:
                imanagment = new XutilsManagement(context);
                break;
            default:
                break;
        }
        if (imanagment == null) {
            requestBean.getCallBack().onFailureCallBack("type 这个参数错误",
                    requestBean.getUrl());
            return;
        }

        // The JSON entry differs from perHttpRequest only in this transport call.
        imanagment.httpPerformRequestJson(requestBean);

    }

    /**
     * 方法是通用的请求bitmap
     *
     * @param requestBean
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T> void perBitmapRequest(
            ImageRequestBean requestBean, Context context) {
        // 该请求正在进行时直接返回
        if (requestSet.contains(requestBean)) {
            return;
        }
        if (requestBean.isShowDialog() && context instanceof Activity) {
            // 将dialog框展示出来

            NetworkConstant.getDialog().showDialog((Activity) context);

        }
        IHttpManagment imanagment = null;
        IHttpCallBack callBack = requestBean.getCallBack();
        requestBean.setCallBack(new BaseRequestCallBack<T>(context,
                callBack, requestBean));
        int requestType = requestBean.getType();
        switch (requestType) {
            case 100:
                imanagment = new VolleyManagement(context);
                break;
            case 101:
                imanagment = new XutilsManagement(context);
                break;
            default:
                break;
        }
        if (imanagment == null) {
            requestBean.getCallBack().onFailureCallBack("type 这个参数错误",
                    requestBean.getUrl());
            return;
        }
        // Bitmap requests follow the same steps; when a response class is set, the wrapper passes
        // a Bitmap result through unchanged.
        imanagment.httpPerformRequestBitmap(requestBean);
    }

    /**
     * 直接加载图片
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T> void loadImage(ImageRequestBean requestBean,
                                     Context context) {
        // 该请求正在进行时直接返回
        if (requestSet.contains(requestBean)) {
            return;
        }
        if (requestBean.isShowDialog() && context instanceof Activity) {
            // 将dialog框展示出来
            NetworkConstant.getDialog().showDialog((Activity) context);
        }
        // Unlike the other entries, the callback is not wrapped here. Nothing in this class adds
        // the bean to requestSet or dismisses the dialog, and a failure goes straight to the
        // caller's callback, which is checked for null.
        IHttpManagment imanagment = null;
        int requestType = requestBean.getType();
        switch (requestType) {
            case 100:
                imanagment = new VolleyManagement(context);
                break;
            case 101:
                imanagment = new XutilsManagement(context);
                break;
            default:
                break;
        }
        if (imanagment == null) {
            if (requestBean.getCallBack() != null) {
                requestBean.getCallBack().onFailureCallBack("type 这个参数错误", requestBean.getUrl());
            }
            return;
        }
        imanagment.httpPerformRequestImageView(requestBean);
    }

    /**
     * 方法是通用的文件上传请求
     *
     * @param requestBean
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T> void uploadFile(UploadAndDownloadFile requestBean,
                                      Context context) {
        // 该请求正在进行时直接返回
        if (requestSet.contains(requestBean)) {
            return;
        }
        if (requestBean.isShowDialog()) {
            // 将dialog框展示出来
            if (context instanceof Activity) {
                NetworkConstant.getDialog().showDialog(
                        (Activity) context);
            }
        }
        IHttpManagment imanagment = null;
        // File requests take their callback from getUploadAndDownloadCallBack, so the wrapper's
        // onLoading can forward progress to it.
        IHttpUploadAndDownloadCallBack callBack = requestBean
                .getUploadAndDownloadCallBack();
        requestBean.setCallBack(new BaseRequestCallBack<T>(context,
                callBack, requestBean));
        int requestType = requestBean.getType();
        switch (requestType) {
            case 100:
                imanagment = new VolleyManagement(context);
                break;
            case 101:
                imanagment = new XutilsManagement(context);
                break;
            default:
                break;
        }
        // The transport is stored on the bean before the null check, so cancelUpLoadOrDownLoadFile
        // can reach it later; for a bad type null is stored.
        requestBean.setManagmentFile(imanagment);
        if (imanagment == null) {
            requestBean.getCallBack().onFailureCallBack("type 这个参数错误",
                    requestBean.getUrl());
            return;
        }

        imanagment.httpUploadFile(requestBean);
    }

    /**
     * 方法是通用的文件下载请求
     *
     * @param requestBean
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T> void downloadFile(
            UploadAndDownloadFile requestBean, Context context) {
        // 该请求正在进行时直接返回
        if (requestSet.contains(requestBean)) {
            return;
        }
        if (requestBean.isShowDialog()) {
            // 将dialog框展示出来

            if (context instanceof Activity) {
                NetworkConstant.getDialog().showDialog(
                        (Activity) context);
            }

        }
        IHttpManagment imanagment = null;
        IHttpUploadAndDownloadCallBack callBack = requestBean
                .getUploadAndDownloadCallBack();

        requestBean.setCallBack(new BaseRequestCallBack<T>(context,
                callBack, requestBean));
        int requestType = requestBean.getType();
        switch (requestType) {
            case 100:
                imanagment = new VolleyManagement(context);
                break;
            case 101:
                imanagment = new XutilsManagement(context);
                break;
            default:
                break;
        }
        requestBean.setManagmentFile(imanagment);
        if (imanagment == null) {
            requestBean.getCallBack().onFailureCallBack("type 这个参数错误",
                    requestBean.getUrl());
            return;
        }

        // Downloads repeat the uploadFile steps and end in httpDownloadFile.
        imanagment.httpDownloadFile(requestBean);
    }

    /**
     * 取消上传或下载文件
     */
    public static void cancelUpLoadOrDownLoadFile(
            UploadAndDownloadFile fileBean) {

        // Only a bean that has reported start is cancelled, and its stored transport is used as a
        // XutilsManagement, so this path expects a type 101 bean.
        if (requestSet.contains(fileBean)) {
            ((XutilsManagement) fileBean.getManagmentFile())
                    .cancelFile();
        }
    }

    /**
     * 对于外部的管理封装的socket 类型管理
     *
     * @param socketBean
     * @param context
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T> void perSocketRequest(
            SocketRequestBean<T> socketBean, Context context) {
        // 该请求正在进行时直接返回
        if (requestSet.contains(socketBean)) {
            return;
        }
        if (socketBean.isShowDialog() && context instanceof Activity) {
            // 将dialog框展示出来

            NetworkConstant.getDialog().showDialog((Activity) context);

        }
        IHttpCallBack callBack = socketBean.getCallBack();

        socketBean.setCallBack(new BaseRequestCallBack<T>(context,
                callBack, socketBean));
        // Sockets skip the type switch: SocketManager sends the bean and reports back through the
        // wrapped callback.
        SocketManager.sendSocket(context, socketBean);
    }

    /**
     * 取消网络请求
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T> void cancelRequest(HttpRequestBean<T> http,
                                         Context context) {

        // Only an in-flight bean is cancelled, and only type 100 has a transport here. Any other
        // type, 101 included, gets the type error through the bean's current callback.
        if (requestSet.contains(http)) {

            // 判断请求的类型
            int requestType = http.getType();
            IHttpManagment imanagment = null;

            switch (requestType) {
                case 100:
                    imanagment = new VolleyManagement(context);
                    break;

                default:
                    break;
            }

            if (imanagment == null) {
                http.getCallBack().onFailureCallBack("type 这个参数错误",
                        http.getUrl());
                return;
            }

            imanagment.httpCancelRequest(http);
        }
    }

    /**
     * 基本的回调
     *
     * @param <T>
     */
    static class BaseRequestCallBack<T> implements
            IHttpUploadAndDownloadCallBack {

        /**
         * The caller's own callback, possibly null; each forwarding call below checks it.
         */
        private IHttpCallBack callBack;

        private HttpRequestBean<T> requestBean;

        /**
         * The dialog is dismissed only for an Activity context, the only one that can show it.
         */
        private Context context;

        public BaseRequestCallBack(Context context, IHttpCallBack callBack,
                                   HttpRequestBean<T> requestBean) {
            this.context = context;
            this.callBack = callBack;
            this.requestBean = requestBean;
        }

        /**
         * This is the only place a bean enters requestSet. Until the transport calls it, an equal
         * bean can still be submitted and cancel calls ignore the bean.
         */
        @Override
        public void onStartCallBack(String url) {
            /** 开始添加请求队列 **/
            requestSet.add(requestBean);

            if (callBack != null) {
                callBack.onStartCallBack(url);
            }
        }

        @Override
        public void onCancelCallBack(String url) {
            // 将dialog夸移除
            // 先从请求队列中移除
            if (requestSet.contains(requestBean)) {
                requestSet.remove(requestBean);
            }

            if (requestSet.contains(requestBean)) {
                requestSet.remove(requestBean);
            }

            // The dialog is shared, so it is dismissed only if no remaining bean wants it. For
            // example, with A and B both showing it, A ending leaves B in the set and the dialog
            // stays; when B ends the set is empty and the dialog is dismissed.
            boolean dialogStillNeeded = false;
            for (HttpRequestBean<T> req : requestSet) {
                if (req.isShowDialog()) {
                    dialogStillNeeded = true;
                    break;
                }
            }
            if (!dialogStillNeeded && context instanceof Activity) {
                NetworkConstant.getDialog().dismissDialog(
                        (Activity) context);
            }
            if (callBack != null) {
                callBack.onCancelCallBack(url);
            }

        }

        @Override
        public <T> void onSuccessCallBack(T result, String url) {
            // 将dailog移除
            // 先从请求队列中移除

            if (requestSet.contains(requestBean)) {
                requestSet.remove(requestBean);
            }
            // Same scan as in onCancelCallBack; dismissal is requested before the caller's
            // callback runs.
            boolean dialogStillNeeded = false;
            for (HttpRequestBean<T> req : requestSet) {
                if (req.isShowDialog()) {
                    dialogStillNeeded = true;
                    break;
                }
            }
            if (!dialogStillNeeded && context instanceof Activity) {
                NetworkConstant.getDialog().dismissDialog(
                        (Activity) context);
            }

            // Conversion applies only when a response class is set and is neither String nor File.
            // A String or JSONObject result is parsed into that class by MyJSONUtil and a Bitmap
            // passes through unchanged. Any other result, or a null parse, is reported as a
            // failure whose url joins the bean's URL and tag. Otherwise the raw result is
            // forwarded.
            if (callBack != null) {

                // 判断返回的类型

                if (this.requestBean.getResponseClazz() != null
                        && (this.requestBean.getResponseClazz() == null || !this.requestBean
                        .getResponseClazz().equals(String.class))
                        && (this.requestBean.getResponseClazz() == null || !this.requestBean
                        .getResponseClazz().equals(File.class))) {
                    Object converted = null;
                    if (result instanceof String || result instanceof JSONObject) {
                        // 需要转换json数据
                        converted = MyJSONUtil.parseObject(result.toString(),
                                this.requestBean.getResponseClazz());

                    } else if (result instanceof Bitmap) {
                        // 需要转换img
                        converted = result;
                    }
                    if (converted != null) {
                        callBack.onSuccessCallBack(converted, url);
                    } else {
                        callBack.onFailureCallBack("返回类型不对", this.requestBean.getUrl() + this.requestBean.getTag());
                    }
                } else {
                    // 直接返回该对应的字符数据
                    callBack.onSuccessCallBack(result, url);
                }
            }
        }

        @Override
        public void onFailureCallBack(String msg, String url) {
            // 将dailog移除
            // 先从请求队列中移除
            if (requestSet.contains(requestBean)) {
                requestSet.remove(requestBean);
            }

            if (requestSet.contains(requestBean)) {
                requestSet.remove(requestBean);
            }

            // 判断dialog的状态，是否还处于加载状态
            boolean dialogStillNeeded = false;
            for (HttpRequestBean<T> req : requestSet) {
                if (req.isShowDialog()) {
                    dialogStillNeeded = true;
                    break;
                }
            }
            if (!dialogStillNeeded && context instanceof Activity) {
                NetworkConstant.getDialog().dismissDialog(
                        (Activity) context);
            }
            // Failures are forwarded unchanged, including the type error raised by the entry
            // points before any transport ran.
            if (callBack != null) {
                callBack.onFailureCallBack(msg, url);
            }
        }

        @Override
        public void onLoading(long count, long current, boolean isUploading) {
            // Progress is forwarded only when the caller's callback is an
            // IHttpUploadAndDownloadCallBack; callers holding a plain IHttpCallBack get no
            // progress.
            if (callBack != null && callBack instanceof
                    IHttpUploadAndDownloadCallBack) {
                ((IHttpUploadAndDownloadCallBack) callBack).onLoading(count,
                        current, isUploading);
            }
        }
    }
}
