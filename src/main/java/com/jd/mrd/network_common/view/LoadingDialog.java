/*
 * Keeps at most one Dialog at a time: showing on a different activity dismisses the old one first,
 * and dismissing closes whatever is showing, whichever activity is passed.
 */
package com.jd.mrd.network_common.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import com.jd.mrd.network_common.R;

/**
 * 请求时显示的加载框（布局 loading），同一时间只显示一个
 *
 */
public class LoadingDialog {

    private Dialog dialog;

    /**
     * 在activity上显示加载框，已经在该activity上显示时不再重复显示
     */
    public void showDialog(Activity activity) {
        if (dialog != null && dialog.isShowing()) {
            if (dialog.getOwnerActivity() == activity) {
                return;
            }
            dialog.dismiss();
        }
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.loading);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        // Taps outside do not close it, though it stays cancelable with the back key.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOwnerActivity(activity);
        dialog.show();
    }

    /**
     * 关闭加载框，没有显示时什么也不做
     */
    public void dismissDialog(Activity activity) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Cleared even when not showing, so the next show builds a fresh dialog.
        dialog = null;
    }
}
