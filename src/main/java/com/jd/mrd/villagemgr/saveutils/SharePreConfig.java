/*
 * String constants used as names and keys for SharedPreferences storage: user credentials and
 * info, last located latitude and longitude, login times, saved query-list files and several
 * flags; nothing here reads or writes storage itself.
 */
package com.jd.mrd.villagemgr.saveutils;

/**
 * 
 * desc：读写SharePreferences存储路径类
 *
 */
public class SharePreConfig {
	public static final String userinfo = "userinfo";
	public static final String username = "username";
	public static final String password = "password";
	public static final String loc_lat = "loc_lat";//定位纬度
	public static final String loc_lng = "loc_lng";//定位经度
	/**grabOrderArray .xml存储数组数据 **/
	public static final String grabOrderArray = "grabOrderArray";
	public static final String mapDownTipNoAppear = "mapDownTipNoAppear";
	public static final String isAdmin = "isAdmin";

	/**
	 * Its value differs from LOGIN_TIME's "Login_time", so the two constants name separate
	 * entries.
	 */
	public static final String loginTime = "loginTime";//登录时间
	public static final String offMapDownShare = "offMapDownShare";//地图分享

	//查询list的存储文件 2 key
	public static final String CompleteOrders = "CompleteOrders";
	public static final String InformationOrders = "InformationOrders";
	//SharedPreferences 存放key值
	public static final String REJ_MESSAGE = "rej_message";
	public static final String DAY_FIRST = "DAY_FIRST";

	// 成就刷新时间记录
	public static final String ACHIEVEMENT_REFRESH_TIME = "ACHIEVEMENT_REFRESH_TIME";

	//是否提示cpl管理员刷新成就
	public static final String ACHIEV_REFRESH_TIPED = "ACHIEV_REFRESH_TIPED";

	//记录打开消息模式的开关
	public static final String O2O_SETTING_SWITCH = "O2O_SETTING_SWITCH";

	//登录时间戳
	public static final String LOGIN_TIME = "Login_time";
}
