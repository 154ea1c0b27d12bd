/*
 * Runs each request setting on a shared cached thread pool by handing it to
 * HttpRequestStringHandler.connectionHandler. addTask returns at once, and the listener is called
 * from a pool thread.
 */
package com.jd.mrd.common.http;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 网络请求入口：请求在后台线程执行，结果在该线程回调监听器
 */
public class JDHttpRequest {
	/**
	 * The cached pool reuses idle threads and creates new ones on demand; daemon threads keep
	 * pending requests from holding the process open at exit.
	 */
	private static final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "JDHttpRequest");
			thread.setDaemon(true);
			return thread;
		}
	});

	/**
	 * 请求监听器(回调不在主线程)
	 */
	public interface IHttpTaskListener {
		void onStart();

		/**
		 * 下载进度
		 * 
		 * @param persents
		 *            百分比
		 * @param currProgress
		 *            已下载字节数
		 * @param fileTotalSize
		 *            文件总字节数
		 */
		void onProgress(int persents, int currProgress, int fileTotalSize);

		void onError(HttpError httpError);

		void onSuccess(HttpResponse httpResponse);
	}

	/**
	 * 添加一个请求任务
	 */
	public static void addTask(final HttpRequestSetting httpRequestSetting) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				new HttpRequestStringHandler().connectionHandler(httpRequestSetting);
			}
		});
	}
}
