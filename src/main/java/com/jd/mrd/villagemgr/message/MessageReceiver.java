/*
 * Connects the push client for one user and routes each incoming message by its type string. The
 * constructor registers a keep-alive receiver on the application. registerAsync connects and then
 * schedules a repeating alarm whose broadcast reaches that receiver, which asks MessageClient to
 * connect again. onMessage hands takeCommodity bodies, with a snapshot of the page listeners held
 * here, to TakeCommodityMessageHandler, and turns kickOut and transfer into app broadcasts.
 */
package com.jd.mrd.villagemgr.message;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.jd.mrd.common.msg.MessageClient;
import com.jd.mrd.villagemgr.JDSendApp;
import com.jd.mrd.villagemgr.entity.MessageListener;
import com.jd.mrd.villagemgr.message.biz.IMessageHandle;
import com.jd.mrd.villagemgr.message.biz.TakeCommodityMessageHandler;

import java.util.ArrayList;

/**
 * 推送消息接收：向推送服务器注册用户，按消息类型交给对应的处理，并保存页面的监听器。
 * 闹钟定时检查连接，断开时重连。所有方法和回调都在主线程。
 */
public class MessageReceiver implements MessageClient.IMessageCallback {

	/** 页面收到消息的回调 **/
	public static interface IMessageListener {
		void receiver(Object messageBody, boolean isBeforeHandler);
	}

	/** 消息类型：新的待取货订单 **/
	public static final String TYPE_TAKE_COMMODITY = "takeCommodity";
	/** 消息类型：账号在其他设备登录 **/
	public static final String TYPE_KICK_OUT = "kickOut";
	/** 消息类型：转发给用户的通知文字 **/
	public static final String TYPE_TRANSFER = "transfer";

	/** 保持连接的闹钟广播 **/
	private static final String ACTION_KEEP_ALIVE = "com.jd.mrd.villagemgr.message.KEEP_ALIVE";
	/**
	 * The fixed request code together with the same intent makes every registerAsync reuse one
	 * PendingIntent, so setRepeating replaces the earlier alarm instead of adding a second one.
	 */
	private static final int KEEP_ALIVE_REQUEST_CODE = 1234568;
	/** 检查连接的间隔：1分钟 **/
	private static final long KEEP_ALIVE_MILLIS = 60 * 1000;

	private JDSendApp application;
	private AlarmManager alarmManager;
	/**
	 * Unsynchronized ArrayList that allows duplicates; onMessage passes only a copy of it to the
	 * handler.
	 */
	private ArrayList<MessageListener> listenerList = new ArrayList<MessageListener>();
	private IMessageHandle takeCommodityHandler;

	/**
	 * Runs on each alarm tick and asks MessageClient for a connection; it checks neither the user
	 * nor the connection state itself.
	 */
	private BroadcastReceiver keepAliveReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 没有注册用户或已释放时不做任何事；已连接时也不重连
			MessageClient.getInstance(null, null, null).connect();
		}
	};

	public MessageReceiver(JDSendApp application, AlarmManager alarmManager) {
		this.application = application;
		this.alarmManager = alarmManager;
		takeCommodityHandler = new TakeCommodityMessageHandler(application);
		// Android 13 added the export flag for runtime receivers; not exported means only
		// broadcasts sent by this app reach it.
		IntentFilter filter = new IntentFilter(ACTION_KEEP_ALIVE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			application.registerReceiver(keepAliveReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			application.registerReceiver(keepAliveReceiver, filter);
		}
	}

	/**
	 * 在后台连接推送服务器并注册用户userCode(原始账号)，再启动保持连接的闹钟。
	 * 没有账号时不注册。
	 */
	public void registerAsync(String userCode) {
		// A null or empty account returns early, so neither the connection nor the alarm starts.
		if (TextUtils.isEmpty(userCode)) {
			return;
		}
		MessageClient.getInstance(application, userCode, this).connect();

		Intent intent = new Intent(ACTION_KEEP_ALIVE);
		// Setting the package makes the broadcast explicit, so the receiver registered as not
		// exported still gets it.
		intent.setPackage(application.getPackageName());
		// FLAG_IMMUTABLE is required for PendingIntents from API 31 on; FLAG_UPDATE_CURRENT keeps
		// the single reused PendingIntent current.
		PendingIntent pi = PendingIntent.getBroadcast(application, KEEP_ALIVE_REQUEST_CODE, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// The first tick comes one interval after now, then every 60 s on the elapsed clock,
		// waking the device; since API 19 repeating alarms are inexact, so ticks may drift.
		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				SystemClock.elapsedRealtime() + KEEP_ALIVE_MILLIS, KEEP_ALIVE_MILLIS, pi);
	}

	public void addMessageListener(MessageListener listener) {
		// No duplicate check: a listener added twice has two entries, and each
		// removceMessageListener call removes only one of them.
		listenerList.add(listener);
	}

	public void removceMessageListener(MessageListener listener) {
		listenerList.remove(listener);
	}

	/**
	 * 推送消息到达(主线程)，按类型处理
	 */
	@Override
	public void onMessage(String type, String body) {
		// Types other than the three constants, null included, are dropped without any action.
		if (TYPE_TAKE_COMMODITY.equals(type)) {
			// 传副本：处理过程中页面可能增删监听器
			takeCommodityHandler.messageHandle(body, new ArrayList<MessageListener>(listenerList));
		} else if (TYPE_KICK_OUT.equals(type)) {
			// Only the action is broadcast; the body is ignored for this type.
			application.sendBroadcast(new Intent("com.jd.mrd.villagey.kickOut"));
		} else if (TYPE_TRANSFER.equals(type)) {
			Intent intent = new Intent("com.jd.mrd.village.transfer");
			// The raw body travels unchanged in the "msg" extra.
			intent.putExtra("msg", body);
			application.sendBroadcast(intent);
		}
	}
}
