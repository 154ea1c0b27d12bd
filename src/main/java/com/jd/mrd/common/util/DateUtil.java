package com.jd.mrd.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具类
 */
public class DateUtil {

	/**
	 * 毫秒时间转换为 "yyyy-MM-dd HH:mm" 格式的字符串
	 * 
	 * @param time
	 *            毫秒时间
	 * @return 例如 "2015-06-01 14:30"
	 */
	public static String parseDateFromLong(long time) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
		return format.format(new Date(time));
	}
}
