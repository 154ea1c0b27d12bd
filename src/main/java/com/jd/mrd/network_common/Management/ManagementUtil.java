/*
 * Shared helpers for the managers: main-thread dispatch, null-free copies of string maps, and
 * merging response headers into BaseManagment.responseHeader.
 */
package com.jd.mrd.network_common.Management;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * 各个管理类共用的小方法
 *
 */
class ManagementUtil {

    /**
     * Milliseconds; SocketManager uses it for both the connect and the read timeout.
     */
    static final int TIME_OUT = 15000;

    /**
     * 在主线程执行：当前就是主线程时直接执行，否则post到主线程
     */
    static void runOnMain(Runnable runnable) {
        // On the main thread the runnable finishes before this returns, so callers cannot rely on
        // it being deferred.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    /**
     * 去掉值为null的项，map为null时返回空的map
     */
    static HashMap<String, String> withoutNulls(Map<String, String> map) {
        HashMap<String, String> result = new HashMap<String, String>();
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                // Entries with a null key or value are dropped; the result is always a new map.
                if (entry.getKey() != null && entry.getValue() != null) {
                    result.put(entry.getKey(), entry.getValue());
                }
            }
        }
        return result;
    }

    /**
     * 在主线程记下最近一次响应的头信息
     */
    static void keepResponseHeader(Map<String, String> headers) {
        if (headers != null) {
            // Later responses overwrite earlier values for the same header name.
            BaseManagment.responseHeader.putAll(withoutNulls(headers));
        }
    }
}
