/*
 * Static, stateless helpers: text transforms that return an empty string or null rather than
 * throw, ActivityManager queries about whether this package is in front, and wrappers that swallow
 * UI exceptions. No state is shared between the methods, so they can be called in any order.
 */
package com.jd.mrd.common.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;

/**
 * 公用工具类
 *
 */
@SuppressLint("NewApi")
public class CommonUtils {

    /**
     * 取地址详细信息的后段
     *
     * @param recAddress
     * @return
     */
    public static String cutAddress(String recAddress) {

        // Null or empty input gives "". The cuts keep only what follows the first '市', then what
        // follows the first '县' or, if there is none, the first '区'. For example "北京市朝阳区建国路"
        // becomes "朝阳区建国路" and then "建国路", while "A市B县C区D" stops at "C区D" because the '区' step is
        // skipped once a '县' is found.
        String address = "";
        if (null != recAddress && !recAddress.equals("")) {
            address = recAddress;
            int index = address.indexOf('市');
            if (index > -1) {
                address = address.substring(index + 1, address.length());
            }
            index = address.indexOf('县');
            if (index > -1) {
                address = address.substring(index + 1, address.length());
            } else {
                index = address.indexOf('区');
                if (index > -1) {
                    address = address.substring(index + 1, address.length());
                }
            }
        }

        return address;
    }

    public static boolean isRunningForeground(Context context) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Reads the top activity of the most recent task; get(0) expects the list to hold at least
        // one task, and only an exact package-name match counts as foreground.
        ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
        String currentPackageName = cn.getPackageName();
        if (!TextUtils.isEmpty(currentPackageName) && currentPackageName.equals(context.getPackageName())) {
            return true;
        }
        return false;
    }


    // 程序是否在后台运行
    public static boolean isBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(context.getPackageName())) {
                // Only IMPORTANCE_BACKGROUND counts; any other importance, or no process named
                // after the package, gives false.
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * 获取当前显示的Activity名称(简称FirstActivity)
     *
     * @param context
     * @return
     */
    public static String getRunningActivityName(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
        // getShortClassName drops the package prefix when the class lives inside it, giving for
        // example ".MainActivity"; with no task the result is an empty string.
        return tasks.isEmpty() ? "" : tasks.get(0).topActivity
                .getShortClassName();
    }

    /**
     * 字符串MD5加密
     *
     * @param str 被转成的字符串
     * @return MD5字符串, str为null时返回null
     */
    public static String urlToMd5(String str) {
        if (str == null) {
            return null;
        } else {
            // The digest comes from the MD5 helper; only the null case is handled here.
            MD5 md5 = new MD5();
            return md5.getMD5ofStr(str);
        }
    }

    /**
     * url 编码
     *
     * @param str
     * @param enc
     * @return
     */
    public static String toUrlEncode(String str, String enc) {
        String encoded = null;
        if (str != null) {
            try {
                // Form encoding turns a space into '+' and '&' into "%26", so "a b&c" gives
                // "a+b%26c"; an unknown enc name or any other exception leaves the result null.
                encoded = URLEncoder.encode(str, enc);
            } catch (Exception e) {
                // 编码失败时返回null
            }
        }
        return encoded;
    }

    /**
     * url 解码
     *
     * @param str
     * @param enc
     * @return
     */
    public static String formUrlEncode(String str, String enc) {
        String decoded = null;
        if (str != null) {
            try {
                // Reverses toUrlEncode with the same enc, turning "a+b%26c" back into "a b&c"; a
                // bad escape such as a lone '%' throws and is swallowed.
                decoded = URLDecoder.decode(str, enc);
            } catch (Exception e) {
                // 解码失败时返回null
            }
        }
        return decoded;
    }

    // 设置输入错误信息
    public static void setError(TextView textview, CharSequence errorInfo) {
        try {
            // An empty or null message clears the error instead of setting a blank one;
            // exceptions, for example from a null textview, are only printed.
            if (TextUtils.isEmpty(errorInfo)) {
                textview.setError(null);
            } else {
                textview.setError(errorInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     *
     *  提交事务, 宿主已保存状态时也提交 (commitAllowingStateLoss)
     *
     * @param trans
     */
    @SuppressLint("NewApi")
    public static void commit(FragmentTransaction trans) {
        // 执行
        if (trans != null) {
            try {
                // commit would throw once the host's state is saved, and a transaction commits only
                // once. The change is applied, but not kept if that saved state is later restored.
                trans.commitAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
                // A second attempt follows any exception, and its own failure is only printed, so
                // no Exception reaches the caller.
                try {
                    trans.commitAllowingStateLoss();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }
}
