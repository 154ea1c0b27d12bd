/*
 * Sets up app-wide state when the Android application object is created, and exposes it through a
 * static instance. onCreate runs its steps in a fixed order: the static instance and handler, then
 * the request queue, device info, database, message receiver, statistics info and login helper.
 * The statistics info reads keys that getDeviceInfo has already put in deviceInfoMap, and
 * initLogin reaches the window service through getInstance, so both rely on earlier steps. The
 * current user is cached in memory, saved through UserBeanSaveUtil, and registered again with the
 * message receiver whenever it changes.
 */
package com.jd.mrd.villagemgr;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.CookieSyncManager;

import com.jd.mrd.common.msg.ClientConfig;
import com.jd.mrd.common.msg.MessageClient;
import com.jd.mrd.common.msg.MsgBaseAlication;
import com.jd.mrd.villagemgr.database.DatabaseHelp;
import com.jd.mrd.villagemgr.entity.UserInfoBean;
import com.jd.mrd.villagemgr.http.RequestManager;
import com.jd.mrd.villagemgr.http.StatisticsReportUtil;
import com.jd.mrd.villagemgr.message.MessageReceiver;
import com.jd.mrd.villagemgr.page.BaseActivity;
import com.jd.mrd.villagemgr.page.LoginActivity;
import com.jd.mrd.villagemgr.saveutils.UserBeanSaveUtil;
import com.jd.mrd.villagemgr.utils.CommonUtil;
import com.jd.mrd.villagemgr.utils.DPIUtil;
import com.jd.mrd.villagemgr.view.PublicDialog;
import com.weltetia.jdmanew.JDMaUtils;
import com.weltetia.jdmanew.sdkinterface.MaInitCommonInfo;

import java.util.HashMap;
import java.util.Map;

import jd.wjlogin_sdk.common.WJLoginHelper;
import jd.wjlogin_sdk.model.ClientInfo;

public class JDSendApp extends MsgBaseAlication {
	private final String TAG = "JDSendApp";

	/**
	 * Assigned in onCreate, so getInstance returns null until the framework has created the
	 * application.
	 */
	protected static JDSendApp instance;

	public BaseActivity currActivty;

	// 消息监听器
	private MessageReceiver messageReceiver = null;

	private UserInfoBean userInfo;

	public MessageReceiver getMessageReceiver() {
		return messageReceiver;
	}

	/**
	 * Loads lazily: the first call reads the saved bean, and if none was saved it caches an empty
	 * UserInfoBean, so this method never returns null.
	 */
	public UserInfoBean getUserInfo() {
		if (userInfo == null) {
			userInfo = UserBeanSaveUtil.readUserBean(getApplicationContext());
		}

		if (userInfo == null) {
			userInfo = new UserInfoBean();
		}
		return userInfo;
	}

	/**
	 * Saves the new user and registers the receiver again with its user code; the null check
	 * covers calls made before regMessageListener has run. Passing null throws at getUserCode once
	 * a receiver exists.
	 */
	public void setUserInfo(UserInfoBean userInfo) {
		this.userInfo = userInfo;

		UserBeanSaveUtil.saveUserBean(userInfo, getApplicationContext());

		if (messageReceiver != null) {
			messageReceiver.registerAsync(userInfo.getUserCode());
		}
	}

	// 是否使用测试位置（非定位）
	private boolean isUseTestLocation = false;

	public boolean isUseTestLocation() {
		return isUseTestLocation;
	}

	public void setUseTestLocation(boolean isUseTestLocation) {
		this.isUseTestLocation = isUseTestLocation;
	}

	// 全局handler
	private Handler handler = null;

	// 默认Bitmap
	public static Bitmap defaultBitmap = null;

	@Override
	public void onCreate() {
		super.onCreate();

		// Must come before initLogin, which gets the window service through getInstance.
		instance = JDSendApp.this;

		// Built on the thread that runs Application.onCreate, so anything posted through
		// getHandler runs on that thread's looper.
		handler = new Handler();
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		// The bitmap is static, so it is decoded only when it is missing or recycled, and reused
		// otherwise.
		if (defaultBitmap == null || defaultBitmap.isRecycled()) {
			defaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_loading_icon);
		}

		DPIUtil.setDensity(getResources().getDisplayMetrics().density);

		// 创建默认的缓存文件
		CommonUtil.createCacheDir();

		initVolley();

		// Must run before the statistics fields below read deviceImei, appVersion and codeVersion;
		// if the package lookup failed, both version fields get null.
		getDeviceInfo();

		// 初始化数据库连接
		DatabaseHelp.initDBConnection(this);

		// 注册消息接收
		regMessageListener();

		// 京东统计相关
		JDMaUtils.incSessionInfo(this);
		maInitCommonInfo = new MaInitCommonInfo();
		maInitCommonInfo.uuid = deviceInfoMap.get("deviceImei");
		maInitCommonInfo.appVersion = deviceInfoMap.get("appVersion");
		maInitCommonInfo.appVersionC = deviceInfoMap.get("codeVersion");
		maInitCommonInfo.channelInfo = "COO";
		maInitCommonInfo.siteId = ClientConfig.getZiwuxian(ClientConfig.isRealServer);
		maInitCommonInfo.itemId = ClientConfig.getZiwuxian(ClientConfig.isRealServer);
		maInitCommonInfo.osPlant = "android";
		maInitCommonInfo.appBuild = deviceInfoMap.get("appVersion");

		CookieSyncManager.createInstance(this);

		// 初始化登录库
		initLogin();

	}

	public Handler getHandler() {
		return handler;
	}

	// 登陆对象
	private WJLoginHelper loginHelp = null;
	// 客户端信息
	private ClientInfo clientInfo = new ClientInfo();

	/**
	 * Fills clientInfo with fixed app identifiers, the OS version, screen size and UUID, then
	 * builds the login helper, which runs in development mode unless ClientConfig points at the
	 * real server. If the constructor throws, the error is printed and loginHelp stays null, so
	 * callers of getLoginHelp must handle null.
	 */
	private void initLogin() {

		// 初始化登陆请求
		/** 最基本的配置 **/
		// 应用在登录系统上注册的id
		clientInfo.setDwAppID((short) 123);
		// 客户端要求取得ticket或令牌的类型: android,iphone,symbian,winphone等"
		clientInfo.setClientType("android");
		// 系统版本
		clientInfo.setOsVer(StatisticsReportUtil.spilitSubString(android.os.Build.VERSION.RELEASE, 12));
		// 应用程序的版本号
		clientInfo.setDwAppClientVer("1.0.1");
		StringBuffer screen = new StringBuffer();
		Display display = ((WindowManager) JDSendApp.getInstance().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// Height comes first here, so a display 1080 wide and 1920 high gives "1920*1080", while
		// deviceScreen in getDeviceInfo puts width first as "1080x1920".
		screen.append(display.getHeight() + "*" + display.getWidth());
		clientInfo.setScreen(screen.toString());
		clientInfo.setAppName("VillageManager");// 软件名称
		clientInfo.setArea("SHA");// 写死
		clientInfo.setUuid(StatisticsReportUtil.readUniqueUUID());
		clientInfo.setDwGetSig(1);
		try {
			loginHelp = new WJLoginHelper(this, clientInfo);
			// 测试模式
			loginHelp.SetDevleop(!ClientConfig.isRealServer);
			loginHelp.createGuid();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public WJLoginHelper getLoginHelp() {
		return loginHelp;
	}

	public void setLoginHelp(WJLoginHelper loginHelp) {
		this.loginHelp = loginHelp;
	}

	/**
	 * Registration goes through getUserInfo, so when no user was saved it uses the user code of an
	 * empty bean.
	 */
	private void regMessageListener() {
		AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
		messageReceiver = new MessageReceiver(this, alarm);
		messageReceiver.registerAsync(getUserInfo().getUserCode()); // a user restored from storage is registered too
	}

	private NotificationManager notificationManager;

	/**
	 * Does nothing when called before onCreate has fetched the notification service.
	 */
	public void cancelNotification(int id) {
		if (notificationManager != null) notificationManager.cancel(id);
	}

	public static JDSendApp getInstance() {
		return instance;
	}

	private void initVolley() {
		RequestManager.init(this);
	}

	// 关闭整个应用程序
	public void closeApplication() {
		// Ends the whole process at once, so no remaining activity lifecycle callbacks run.
		System.exit(0);
	}

	// 京东统计相关
	public MaInitCommonInfo getMaInitCommonInfo() {
		return maInitCommonInfo;
	}

	private MaInitCommonInfo maInitCommonInfo = null;

	public void setMaInitCommonInfo(MaInitCommonInfo maInitCommonInfo) {
		this.maInitCommonInfo = maInitCommonInfo;
	}

	public Map<String, String> map = new HashMap<String, String>();

	/**
	 * 弹窗时间 20s
	 */
	private final int SHOW_TIME = 20 * 1000;

	private PublicDialog dialog;

	private HashMap<String, String> deviceInfoMap = new HashMap<String, String>();

	public HashMap<String, String> getDeviceInfoMap() {
		return deviceInfoMap;
	}

	/**
	 * Fills deviceInfoMap under fixed keys; only the package lookup is guarded, so a failure there
	 * leaves packageName, appVersion, codeVersion and osVersion absent while the other keys are
	 * still set.
	 */
	private void getDeviceInfo() {

		// 获取imsi imei
		TelephonyManager mTelephonyMgr = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		deviceInfoMap.put("deviceImsi", mTelephonyMgr.getSubscriberId());
		deviceInfoMap.put("deviceImei", mTelephonyMgr.getDeviceId());
		deviceInfoMap.put("osName", "android");
		deviceInfoMap.put("deviceModel", Build.MODEL);

		// 获取应用信息
		PackageManager packageManager = this.getPackageManager();
		PackageInfo packInfo = null;
		try {
			packInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
			deviceInfoMap.put("packageName", packInfo.packageName);
			deviceInfoMap.put("appVersion", packInfo.versionName);
			deviceInfoMap.put("codeVersion", String.valueOf(packInfo.versionCode));
			deviceInfoMap.put("osVersion", Build.VERSION.RELEASE);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// 获取分辨率
		DisplayMetrics dm = this.getResources().getDisplayMetrics();
		// Pixel counts are already physical pixels, so they are recorded as they are.
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		deviceInfoMap.put("deviceScreen", screenWidth + "x" + screenHeight);

	}

	/**
	 * Cancels LoginActivity's alarm only when both its manager and pending intent are set, then
	 * releases the shared MessageClient, which it gets through getInstance with null arguments.
	 */
	public void closeMsgClient() {

		if (LoginActivity.alarmMgr != null && LoginActivity.pi != null) {
			LoginActivity.alarmMgr.cancel(LoginActivity.pi);
		}
		MessageClient messageClient = MessageClient.getInstance(null, null, null);
		messageClient.release();

	}

}
