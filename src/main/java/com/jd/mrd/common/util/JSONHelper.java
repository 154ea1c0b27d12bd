package com.jd.mrd.common.util;

import com.google.gson.Gson;

/**
 * JSON解析工具
 */
public class JSONHelper {
	private static final Gson gson = new Gson();

	/**
	 * 把JSON字符串解析为指定类型的对象
	 * 
	 * @param json
	 *            JSON字符串
	 * @param clazz
	 *            目标类型
	 * @return 解析得到的对象，json为null时返回null
	 */
	public static <T> T parseObject(String json, Class<T> clazz) {
		return gson.fromJson(json, clazz);
	}
}
