/*
 * Keeps one push connection per process. getInstance sets the user and callback, connect starts a
 * Connection thread that registers the user and reads lines, and deliver hands each parsed message
 * to the callback on the main looper. The instance lock guards userCode, callback, connection and
 * released. A client-side close goes through cancel, so that connection's queued messages are
 * dropped.
 */
package com.jd.mrd.common.msg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送长连接客户端(单例)。
 * 以TCP连接ClientConfig的推送服务器("host:port")，协议为UTF-8文本，一行一个JSON：
 * 连上后发送 {"type":"register","user":"<userCode>"}；服务器每条消息为 {"type":"<t>","body":"<text>"}。
 * 每条消息在主线程交给回调，直到release()。连接断开后不自动重连，由调用方再调用connect()。
 */
public class MessageClient {
	private static final String TAG = "MessageClient";

	/** 连接超时(毫秒) **/
	private static final int CONNECT_TIME_OUT = 10 * 1000;

	/** 推送消息回调(主线程) **/
	public interface IMessageCallback {
		void onMessage(String type, String body);
	}

	private static MessageClient instance;

	private String userCode;
	private IMessageCallback callback;
	/** 当前连接，没有连接或已断开时为null **/
	private Connection connection;
	private boolean released = false;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private MessageClient() {
	}

	/**
	 * 取得客户端。userCode不为null时设置要注册的用户和回调(换了用户时断开旧连接)；
	 * 都为null时只返回当前的客户端，还没有时返回一个未设置用户的客户端。
	 * context为应用的Context。
	 */
	public static synchronized MessageClient getInstance(Context context, String userCode, IMessageCallback callback) {
		// After release has cleared instance, the next call builds a new client, because a
		// released client never connects again.
		if (instance == null) {
			instance = new MessageClient();
		}
		if (userCode != null) {
			instance.setUser(userCode, callback);
		}
		return instance;
	}

	private synchronized void setUser(String userCode, IMessageCallback callback) {
		// Changing user cancels the old connection; the same user keeps it and only swaps the
		// callback, which messages already queued then reach.
		if (!userCode.equals(this.userCode)) {
			closeConnection();
		}
		this.userCode = userCode;
		this.callback = callback;
	}

	/**
	 * 在后台线程连接并注册用户。已连接(或正在连接)、没有用户或已释放时不做任何事。
	 */
	public synchronized void connect() {
		// A non-null connection means one is being set up or is running, so repeated calls start
		// at most one thread.
		if (released || userCode == null || connection != null) {
			return;
		}
		connection = new Connection(userCode);
		Thread thread = new Thread(connection, TAG);
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * 关闭连接，之后不再回调任何消息
	 */
	public void release() {
		// The class lock is released before the instance lock is taken, so this never waits on the
		// class lock while holding the instance lock, which is the reverse of getInstance's order.
		synchronized (MessageClient.class) {
			if (instance == this) {
				instance = null;
			}
		}
		synchronized (this) {
			released = true;
			closeConnection();
		}
	}

	private synchronized void closeConnection() {
		if (connection != null) {
			connection.cancel();
			connection = null;
		}
	}

	private synchronized void onConnectionEnd(Connection end) {
		// The identity check stops an old connection that ends late from clearing a newer one
		// started after a user change.
		if (connection == end) {
			connection = null;
		}
	}

	/**
	 * 在主线程交给回调；客户端已释放或该连接已被关闭、替换时丢弃
	 * (服务器断开的连接上已收到的消息照常交付)
	 */
	private void deliver(final Connection from, final String type, final String body) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				IMessageCallback target;
				synchronized (MessageClient.this) {
					// Checked when the post runs on the main thread, not when it is queued, so
					// messages queued before release or cancel are dropped.
					if (released || from.cancelled) {
						return;
					}
					target = callback;
				}
				if (target != null) {
					target.onMessage(type, body);
				}
			}
		});
	}

	/**
	 * 一次TCP连接，在自己的线程读取消息直到断开
	 */
	private class Connection implements Runnable {
		private final String user;
		private final Socket socket = new Socket();
		/** 由客户端关闭(release或换用户) **/
		private volatile boolean cancelled = false;

		Connection(String user) {
			this.user = user;
		}

		void cancel() {
			cancelled = true;
			close();
		}

		private void close() {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void run() {
			try {
				String address = ClientConfig.getPushServerAddress(ClientConfig.isRealServer);
				// For "myhost:9000" index is 6, giving host "myhost" and port 9000; with no colon
				// index is -1, substring throws, and the catch below logs it.
				int index = address.lastIndexOf(':');
				String host = address.substring(0, index);
				int port = Integer.parseInt(address.substring(index + 1));
				socket.connect(new InetSocketAddress(host, port), CONNECT_TIME_OUT);

				Writer writer = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
				JSONObject register = new JSONObject();
				register.put("type", "register");
				register.put("user", user);
				writer.write(register.toString() + "\n");
				writer.flush();
				Log.i(TAG, "registered " + user + " at " + address);

				BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
				String line;
				// cancel closes the socket, which makes a blocked readLine throw; the cancelled
				// check also stops the loop between lines.
				while (!cancelled && (line = reader.readLine()) != null) {
					if (line.trim().length() == 0) {
						continue;
					}
					try {
						JSONObject message = new JSONObject(line);
						deliver(this, message.optString("type"), message.optString("body"));
					} catch (JSONException e) {
						Log.e(TAG, "bad message: " + line);
					}
				}
			} catch (Exception e) {
				// Failures caused by cancel closing the socket are expected and are not logged.
				if (!cancelled) {
					Log.e(TAG, "connection failed: " + e);
				}
			} finally {
				close();
				onConnectionEnd(this);
			}
		}
	}
}
