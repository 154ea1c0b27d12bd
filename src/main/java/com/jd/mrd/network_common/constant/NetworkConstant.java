/*
 * Hands out one LoadingDialog shared by every caller, creating it on the first call to getDialog.
 */
package com.jd.mrd.network_common.constant;

import com.jd.mrd.network_common.view.LoadingDialog;

/**
 * 通信库共用的对象
 *
 */
public class NetworkConstant {

    // 所有请求共用一个加载框
    private static LoadingDialog dialog;

    public static LoadingDialog getDialog() {
        if (dialog == null) {
            dialog = new LoadingDialog();
        }
        return dialog;
    }
}
