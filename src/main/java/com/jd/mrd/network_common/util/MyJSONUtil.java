/*
 * Maps JSON text onto a class through one shared Gson instance; malformed input yields null
 * instead of an exception.
 */
package com.jd.mrd.network_common.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * json 解析
 *
 */
public class MyJSONUtil {

    private static final Gson gson = new Gson();

    /**
     * 将json字符串解析成clazz的对象，解析失败返回null
     */
    public static <T> T parseObject(String json, Class<T> clazz) {
        try {
            // A null or empty json string also yields null from Gson.
            return gson.fromJson(json, clazz);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
