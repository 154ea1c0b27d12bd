/*
 * Runs one HTTP or HTTPS request described by an HttpRequestSetting and reports the outcome
 * through that setting's listener, calling onStart first and then onSuccess, onError or, for
 * downloads, onProgress. connectionHandler must be called first, because http() and https() read
 * the setting it stores in the instance field. A plain JSON reply is read to a string, optionally
 * checked for a zero "code" field, then parsed and handed back in an HttpResponse. Image replies
 * are decoded, scaled, put in the memory cache and written to external storage. File downloads are
 * passed with their open connection to a worker thread.
 */
package com.jd.mrd.common.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;

import com.jd.mrd.common.util.Configuration;
import com.jd.mrd.common.util.JDLog;
import com.jd.mrd.common.util.LruCarcheManager;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each call to connectionHandler overwrites the stored setting, so one instance serves one request
 * at a time.
 */
public class HttpRequestStringHandler {
	private static final String TAG = "HttpRequestStringHandler";
	/** request setting info **/
	private HttpRequestSetting httpRequestSetting = null;

	/**
	 * Static, so one value is shared by every instance; http() sends ticket and pin as headers
	 * whenever they are non-blank, while https() never sends them.
	 */
	public static String ticket;
	public static String pin;

	/**
	 * Start execution of the request
	 * 
	 * @param httpRequestSetting
	 *            request info
	 */
	public void connectionHandler(HttpRequestSetting httpRequestSetting) {
		// Stored before dispatch because http(), https() and the helpers read the setting from
		// this field instead of taking it as a parameter.
		this.httpRequestSetting = httpRequestSetting;
		// An agreement other than HTTP or HTTPS falls through with no listener callback at all.
		switch (httpRequestSetting.getAgreement()) {
		case HTTP:
			http();
			break;
		case HTTPS:
			https();
			break;
		default:
			break;
		}
	}

	public void http() {
		URL url = null;
		try {
			// The request parameters always go into the query string after "?", even for POST, so
			// a POST from this method has an empty body.
			StringBuffer urlAddres = new StringBuffer();
			if (this.httpRequestSetting.getRequestParams() != null) {
				urlAddres.append(this.httpRequestSetting.getUrlAddress() + "?"
						+ this.httpRequestSetting.getRequestParams().getParams());
			} else {
				urlAddres.append(this.httpRequestSetting.getUrlAddress());
			}
			url = new URL(urlAddres.toString());
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		// A malformed address leaves url null and skips straight to error code 1, without calling
		// onStart.
		if (url != null) {
			JDLog.i(TAG, "start (url = " + url.toString() + ")------------>");
			try {
				// onStart is called once, before the retry loop, and not again on each attempt; a
				// listener exception is logged so the request still runs.
				this.httpRequestSetting.getHttpTaskListener().onStart();
			} catch (Exception e) {
				JDLog.e(TAG, "connectionUrl-->onstart()-->" + e.getMessage());
				e.printStackTrace();
			}
			// Up to MAX_RETRY attempts; the loop only continues when a response is not 200 or an
			// exception is thrown, and a successful or failed body check returns at once without
			// another attempt.
			for (int i = 0; i < Configuration.MAX_RETRY; i++) {
				HttpURLConnection urlConnection = null;
				try {
					urlConnection = (HttpURLConnection) url.openConnection();
					// 设置连接建立的超时时间
					urlConnection.setConnectTimeout(Configuration.MAX_TIME_OUT);
					urlConnection.addRequestProperty("Charset", "UTF-8");
					// 设置从主机读取数据的超时时间
					urlConnection.setReadTimeout(Configuration.MAX_READ_TIME_OUT);

					// 设置Header信息
					if (ticket != null && ticket.trim().length() > 0) {
						JDLog.i(TAG, "header-->authorization = ******");
						// The ticket value is masked in the log, but the header itself carries the
						// real value.
						urlConnection.addRequestProperty("ticket", ticket);
					} else {
						JDLog.i(TAG, "header-->authorization = null");
					}

					if (pin != null && pin.trim().length() > 0) {
						JDLog.i(TAG, "header-->authorization = " + pin);
						urlConnection.addRequestProperty("pin", pin);
					} else {
						JDLog.i(TAG, "header-->authorization = null");
					}

					// Any method other than GET is sent as a form POST with output enabled,
					// caching off and redirects followed.
					if (this.httpRequestSetting.getMethod() == HttpRequestSetting.METHOD.GET) {
						urlConnection.setRequestMethod("GET");
					} else {
						urlConnection.setRequestMethod("POST");
						urlConnection.setDoOutput(true);
						urlConnection.setDoInput(true);
						urlConnection.setUseCaches(false);
						urlConnection.setInstanceFollowRedirects(true);
						urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					}

					urlConnection.connect();
					JDLog.i(TAG, "threadId " + Thread.currentThread().getId() + " connectionUrl()-->content-length = "
							+ urlConnection.getContentLength());

					JDLog.i(TAG,
							"threadId " + Thread.currentThread().getId() + " connectionUrl()-->getResponseCode = "
									+ urlConnection.getResponseCode());

					// getResponseCode is read twice; the second read returns the cached status and
					// does not make a second request.
					final int responsecode = urlConnection.getResponseCode();
					if (responsecode == HttpURLConnection.HTTP_OK) {// 服务器返回成功 200
						// The reply type decides the handling: DEFAULT parses JSON, IMAGE decodes
						// a bitmap, and DOWNLOAD hands off to a thread.
						if (this.httpRequestSetting.getType() == HttpRequestSetting.TYPE.DEFAULT) {
							final InputStream is = urlConnection.getInputStream();
							final HttpResponse response = new HttpResponse(this.httpRequestSetting);
							final String responseJson = convertStr(is);
							boolean isSucess = false;
							// With verification on, the body counts as success only when its
							// integer "code" is 0; otherwise its "msg" and "code" go to onError,
							// and a missing or unparseable field gives "" and 0.
							if (this.httpRequestSetting.isVerificationCodeEnable()) {
								if (verificationResponseStringCode(responseJson)) {
									final JSONObject jsonobject = getJSONObj(responseJson);
									response.setJsonObject(jsonobject);
									isSucess = true;
								} else {
									error(this.httpRequestSetting, getFailMessage(responseJson),
											getfailCode(responseJson));
								}
							} else {
								final JSONObject jsonobject = getJSONObj(responseJson);
								if (jsonobject != null) {
									response.setJsonObject(jsonobject);
									isSucess = true;
								} else {
									// Without verification, any body that does not parse as a JSON
									// object gives error code 2.
									error(this.httpRequestSetting, 2);
								}
							}
							if (isSucess) {
								try {
									this.httpRequestSetting.getHttpTaskListener().onSuccess(response);
								} catch (Exception e) {
									JDLog.e(TAG, "connectionUrl-->onSuccess()" + e.getMessage());
									e.printStackTrace();
								}
							}
							// urlConnection is never null here; the check only guards the
							// disconnect before the early return.
							if (urlConnection != null) {
								urlConnection.disconnect();
								urlConnection = null;
							}
							return;
						} else if (this.httpRequestSetting.getType() == HttpRequestSetting.TYPE.IMAGE) {
							final InputStream is = urlConnection.getInputStream();
							final HttpResponse response = new HttpResponse(this.httpRequestSetting);
							final Bitmap bitmap = addCache(is, this.httpRequestSetting);
							if (bitmap != null) {
								response.setBitmap(bitmap);
								try {
									this.httpRequestSetting.getHttpTaskListener().onSuccess(response);
								} catch (Exception e) {
									JDLog.e(TAG, "onSuccess()-->" + e.getMessage());
									e.printStackTrace();
								}
								JDLog.i(TAG, "threadId " + Thread.currentThread().getId()
										+ " connectionUrl()--> image OK-->");
							} else {
								error(this.httpRequestSetting, "图片加载失败", 0);
								JDLog.i(TAG, "threadId " + Thread.currentThread().getId()
										+ " connectionUrl()--> image Fail-->");
							}
							if (urlConnection != null) {
								urlConnection.disconnect();
								urlConnection = null;
							}
							return;
						} else if (this.httpRequestSetting.getType() == HttpRequestSetting.TYPE.DOWNLOAD) {
							// The worker thread takes over the connection, reads it and
							// disconnects it, so it must not be disconnected here.
							new DownLoadUpdateThread(urlConnection, this.httpRequestSetting).start();
						}
						// Any other type returns without a listener callback.
						return;
					}
					// A non-200 status lands here; the connection is closed and the loop sleeps,
					// then retries.
					urlConnection.disconnect();
				} catch (Exception e) {
					if (urlConnection != null) {
						urlConnection.disconnect();
						urlConnection = null;
					}
					JDLog.e(TAG, "connectionUrl-->" + e.getMessage());
					e.printStackTrace();
				}
				try {
					// The pause applies after both non-200 replies and exceptions. After the last
					// attempt it only delays the final error.
					Thread.sleep(Configuration.MAX_RETRY_TIME_MS);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				JDLog.i(TAG, "Retry load index = " + i);
			}
			JDLog.i(TAG, "load error-->");
			// Reached only when every attempt got a non-200 status or threw, and reports error
			// code 0.
			error(this.httpRequestSetting, 0);
		} else {
			final String errorMsg = "this url is error--url=" + this.httpRequestSetting.getUrlAddress();
			// Only reached when the URL could not be built.
			error(this.httpRequestSetting, errorMsg, 1);
		}
	}

	/**
	 * Gives 0 when the body is not JSON or has no integer "code"; the log tag says getFailMessage
	 * but this reads the code.
	 */
	private int getfailCode(String responseJson) {
		int failCode = 0;
		try {
			JSONObject json = new JSONObject(responseJson);
			failCode = json.getInt("code");
		} catch (JSONException e) {
			JDLog.e(TAG, "getFailMessage()-->" + e.getMessage());
			e.printStackTrace();
		}
		return failCode;
	}

	public void https() {
		URL url = null;
		try {
			url = new URL(this.httpRequestSetting.getUrlAddress());
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		}

		if (url != null && this.httpRequestSetting.getUrlAddress().toLowerCase().startsWith("https://")) {
			HttpsURLConnection httpsConn = null;
			try {
				try {
					this.httpRequestSetting.getHttpTaskListener().onStart();
				} catch (Exception e) {
					JDLog.e(TAG, "connectionUrl-->onstart()-->" + e.getMessage());
					e.printStackTrace();
				}
				// Unlike http(), the parameters are sent as the request body, and their byte
				// length goes into the Content-Length header; with no parameters the length is 0
				// and nothing is written.
				int dataLength = 0;
				byte[] entitydata = null;
				if (this.httpRequestSetting.getRequestParams() != null) {
					entitydata = this.httpRequestSetting.getRequestParams().getParams().getBytes();
					dataLength = entitydata.length;
				}
				// Each attempt closes the connection from the previous failed attempt before it
				// opens a new one. No pause is taken between attempts here.
				for (int i = 0; i < Configuration.MAX_RETRY; i++) {
					try {
						if (httpsConn != null) {
							httpsConn.disconnect();
							httpsConn = null;
						}
						httpsConn = (HttpsURLConnection) url.openConnection();
						// 设置内容类型
						httpsConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
						// 设置请求数据长度
						httpsConn.setRequestProperty("Content-Length", String.valueOf(dataLength));
						httpsConn.setDoOutput(true);
						httpsConn.setDoInput(true);
						httpsConn.connect();

						// The body is written after connect(); the response code read below then
						// completes the exchange.
						if (entitydata != null && entitydata.length > 0) {
							final OutputStream outStream = httpsConn.getOutputStream();
							outStream.write(entitydata);
							outStream.flush();
							outStream.close();
						}

						if (httpsConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
							// Only the first name=value pair of Set-Cookie is kept, for example
							// "sid=abc; Path=/" gives "sid=abc". With no header the value is "".
							final String cookie = httpsConn.getHeaderField("Set-Cookie");
							String cookies = "";
							if (!TextUtils.isEmpty(cookie)) {
								final int end = cookie.indexOf(";");
								cookies = end >= 0 ? cookie.substring(0, end) : cookie;
							}
							JDLog.d(TAG, "cookie-->>" + cookies);
							// The cookie is stored in the parsed JSON under "cookie" and
							// overwrites any field of that name from the server.
							String responseJson = convertStr(httpsConn.getInputStream());
							if (this.httpRequestSetting.isVerificationCodeEnable()) {
								if (verificationResponseStringCode(responseJson)) {
									final JSONObject jsonobject = getJSONObj(responseJson);
									// A body that passes the code check has already parsed as
									// JSON, so jsonobject is non-null here.
									jsonobject.put("cookie", cookies);
									success(jsonobject);
								} else {
									error(this.httpRequestSetting, getFailMessage(responseJson),
											getfailCode(responseJson));
								}
							} else {
								final JSONObject jsonobject = getJSONObj(responseJson);
								if (jsonobject != null) {
									jsonobject.put("cookie", cookies);
									success(jsonobject);
								} else {
									error(this.httpRequestSetting, 2);
								}
							}
						} else {
							// A non-200 status is reported at once as error code 0 and is not
							// retried, unlike in http().
							error(this.httpRequestSetting, 0);
						}
						// Any attempt that completes, whether it succeeds or fails, returns here;
						// the finally block still disconnects and the error at the end is skipped.
						return;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs on every exit from the block, including the return above, so the last
				// connection is always closed.
				if (httpsConn != null) {
					httpsConn.disconnect();
					httpsConn = null;
				}
			}
			// Reached only when every attempt threw, and reports error code 0.
			error(this.httpRequestSetting, 0);
		} else {
			final String errorMsg = "this url is error--url=" + this.httpRequestSetting.getUrlAddress();
			error(this.httpRequestSetting, errorMsg, 1);
		}
	}

	/**
	 * Wraps the parsed object in a response for the current setting; a listener exception is
	 * logged rather than passed to the retry loop.
	 */
	private void success(JSONObject object) {
		HttpResponse response = new HttpResponse(this.httpRequestSetting);
		response.setJsonObject(object);
		try {
			this.httpRequestSetting.getHttpTaskListener().onSuccess(response);
		} catch (Exception e) {
			JDLog.e(TAG, "connectionUrl-->onSuccess()" + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Carries both a message and a code, such as the server's "msg" and "code", or code 1 with the
	 * bad address.
	 */
	private void error(HttpRequestSetting httpRequestSetting, String msg, int code) {
		JDLog.e(TAG, "error-->msg = " + msg);
		HttpError error = new HttpError();
		error.setErrorCode(code);
		error.setMessage(msg);
		try {
			httpRequestSetting.getHttpTaskListener().onError(error);
		} catch (Exception e) {
			JDLog.e(TAG, "error()-->" + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Code only, with no message, used for code 0 after failed attempts and code 2 for unparseable
	 * JSON.
	 */
	private void error(HttpRequestSetting httpRequestSetting, int errorType) {
		HttpError error = new HttpError();
		error.setErrorCode(errorType);
		try {
			httpRequestSetting.getHttpTaskListener().onError(error);
		} catch (Exception e) {
			JDLog.e(TAG, "error()-->" + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * 从返回的ｉｎｐｕｔＳｔｒｅａｍ中解析出ｉｍａｇｅ
	 * 
	 * @param inputStream
	 */
	private Bitmap addCache(InputStream inputStream, HttpRequestSetting httpRequestSetting) {
		// The key is computed from the request address, so the memory cache and the file on
		// external storage share one name for an image.
		String bitmapKey = convertUrlCache(httpRequestSetting.getUrlAddress());
		Bitmap bm = null;
		final InputStream stream = new BufferedInputStream(inputStream);
		stream.mark(Integer.MAX_VALUE); // kept, so the retry decodes from the start

		try {
			bm = BitmapFactory.decodeStream(stream);
		} catch (OutOfMemoryError e) {
			LruCarcheManager.clear();
			try {
				// Works because mark above lets the buffer keep every byte read so far, so the
				// second decode starts from the first byte after the memory cache is cleared.
				stream.reset();
				bm = BitmapFactory.decodeStream(stream);
			} catch (OutOfMemoryError | IOException e1) {
				e1.printStackTrace();
			}
		}
		if (bm != null) {
			// The decoded bitmap is scaled to the requested width and height before caching, so
			// the cache and the saved file hold the scaled image.
			bm = LruCarcheManager.compressImage(bm, httpRequestSetting.getImageWidth(),
					httpRequestSetting.getImageHeigt());
			LruCarcheManager.put(bitmapKey, bm);
			saveSDCard(bm, bitmapKey);
		}

		return bm;
	}

	/**
	 * 将图片地址转换为缓存文件名
	 */
	static String convertUrlCache(String url) {
		return url.toUpperCase().replaceAll("HTTP://", "").replaceAll("/", "").replaceAll("\\.", "")
				.replaceAll("_", "");
	}

	/**
	 * 网络图片保存到ＳＤ卡
	 * 
	 * @param bitmap
	 *            图片ｂｉｔｍａｐ
	 * @param urladdress
	 *            图片地址
	 */
	private void saveSDCard(Bitmap bitmap, String urladdress) {
		// The cache folder is created on demand; mkdirs also creates any missing parent folders.
		final File fileDfir = new File(Environment.getExternalStorageDirectory().getPath() + "/JDCoo/cache/");
		if (!fileDfir.exists()) {
			fileDfir.mkdirs();
		}
		final String sdcardImagePath = Environment.getExternalStorageDirectory().getPath() + "/JDCoo/cache/"
				+ urladdress;
		JDLog.i(TAG, "image sdcard address = " + sdcardImagePath);
		final File cacheFile = new File(sdcardImagePath);
		// An existing file with the same key is kept as is and not rewritten.
		if (!cacheFile.exists()) {
			FileOutputStream fileOutputStream = null;
			try {
				cacheFile.createNewFile();
				fileOutputStream = new FileOutputStream(cacheFile);
				// Saved as JPEG at quality 80 whatever the source format was.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fileOutputStream);
				fileOutputStream.flush();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fileOutputStream != null) {
					try {
						fileOutputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * 转换返回的JSON数据为 JSONObject
	 * 
	 * @param jsonStr
	 *            需要转换的JSON
	 * @return JSONObject
	 */
	private JSONObject getJSONObj(String jsonStr) {
		// Returns null on any parse error; callers treat null as error code 2.
		JSONObject responseJsonObject = null;
		try {
			responseJsonObject = new JSONObject(jsonStr);
		} catch (JSONException e) {
			JDLog.e(TAG, "getJSONObj()-->" + e.getMessage());
			e.printStackTrace();
		}
		return responseJsonObject;
	}

	/**
	 * 验证返回的JSON状态码是否成功
	 * 
	 * @param json
	 * @return true:成功，false:失败
	 */
	private boolean verificationResponseStringCode(String json) {
		try {
			final JSONObject jsonobj = new JSONObject(json);
			// getInt throws when "code" is missing or not a number, and that case counts as
			// failure.
			final int code = jsonobj.getInt("code");
			if (code == 0) {
				return true;
			}
		} catch (JSONException e) {
			JDLog.e(TAG, "verificationResponseStringCode()-->" + e.getMessage());
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 取得服务器端返回的信息
	 * 
	 * @param json
	 *            返回的JSON对象
	 * @return 如果在返回的JSON数据中没有找到服务器返回的信息，则返回空字符串
	 */
	private String getFailMessage(String json) {
		try {
			final JSONObject jsonobj = new JSONObject(json);
			// getString throws when "msg" is missing, so that case returns the empty string.
			final String msg = jsonobj.getString("msg");
			if (msg != null) {
				return msg;
			}
		} catch (JSONException e) {
			JDLog.e(TAG, "getFailMessage()-->" + e.getMessage());
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 转换inputStream为字符串
	 * 
	 * @param is
	 *            输入数据流
	 * @return String
	 */
	private String convertStr(InputStream is) {
		String responseStr = "";
		try {
			final BufferedReader bReader = new BufferedReader(new InputStreamReader(is));
			final StringBuffer sb = new StringBuffer();
			String line;
			// readLine drops the line breaks, so a body spread over several lines is joined into
			// one string.
			while ((line = bReader.readLine()) != null) {
				sb.append(line);
			}
			JDLog.i(TAG, "convertStr()--> responseStr = " + sb.toString());
			responseStr = sb.toString();
		} catch (IOException e) {
			JDLog.e(TAG, "convertStr()-->" + e.getMessage());
			e.printStackTrace();
		}
		return responseStr;
	}

	/**
	 * 更新版本　服务器返回的文件下载
	 */
	private static class DownLoadUpdateThread extends Thread {
		/**
		 * The connection is already connected with a 200 status; this thread owns it and closes it
		 * in run().
		 */
		private HttpURLConnection urlConnection = null;
		private HttpRequestSetting httpRequestSetting = null;

		public DownLoadUpdateThread(HttpURLConnection urlConnection, HttpRequestSetting httpRequestSetting) {
			this.urlConnection = urlConnection;
			this.httpRequestSetting = httpRequestSetting;
		}

		@Override
		public void run() {
			FileOutputStream fileOutPut = null;
			File dirFile = null;
			// getContentLength is -1 when the server sends no length, and progress is then never
			// reported.
			float dataLength = urlConnection.getContentLength();
			JDLog.v(TAG, "filenames = " + this.urlConnection.getHeaderField("filename"));
			try {
				InputStream is = null;
				float currLoadDataLenth = 0;
				int currProgress = 0;
				long currDataTime = System.currentTimeMillis();
				try {
					// The listener also gets onStart from http() before the hand-off, so a
					// download calls onStart twice.
					this.httpRequestSetting.getHttpTaskListener().onStart();
					JDLog.i(TAG, "DownLoadUpdateThread download-->start()");
				} catch (Exception e) {
					e.printStackTrace();
				}
				is = urlConnection.getInputStream();
				dirFile = new File(Environment.getExternalStorageDirectory().getPath() + "/JDCoo");
				dirFile.mkdir();
				// Data goes to a ".tmp" file first and is renamed only after the whole stream has
				// been read, so the final name does not appear for a partial file.
				File file = new File(dirFile, "/" + this.httpRequestSetting.getFileName() + ".tmp");
				if (file != null) {
					fileOutPut = new FileOutputStream(file);
					byte[] b = new byte[4096];
					int length = 0;
					while ((length = is.read(b)) != -1) {
						currLoadDataLenth += length;
						// Progress is sent at most once a second; for example 250000 bytes read of
						// 1000000 gives 25.
						if (dataLength > 0 && System.currentTimeMillis() - currDataTime >= 1000) {
							currDataTime = System.currentTimeMillis();
							currProgress = (int) ((currLoadDataLenth / dataLength) * 100);
							try {
								JDLog.i(TAG, "DownLoadUpdateThread currProgress = " + currProgress
										+ " currLoadDataLenth = " + currLoadDataLenth + " dataLength = " + dataLength);
								this.httpRequestSetting.getHttpTaskListener().onProgress(currProgress,
										(int) currLoadDataLenth, (int) dataLength);
							} catch (Exception e) {
								JDLog.e(TAG, "DownLoadUpdateThread httpRequestSetting.getHttpTaskListener()."
										+ "onProgress() error currProgress = " + currProgress + " currLoadDataLenth = "
										+ currLoadDataLenth + " dataLength = " + dataLength);
								e.printStackTrace();
							}
						}
						fileOutPut.write(b, 0, length);
					}

					JDLog.i(TAG, "currLoadDataLenth = " + currLoadDataLenth + " dataLength = " + dataLength);
					fileOutPut.flush();
					File downloadfile = new File(dirFile, "/" + this.httpRequestSetting.getFileName());
					// The return value of renameTo is not checked, so success is reported with the
					// final path even if the rename fails.
					file.renameTo(downloadfile); // 重命名文件
					HttpResponse httpResponse = new HttpResponse(this.httpRequestSetting);
					// The saved file's path is returned through the JSON string field, not as
					// JSON.
					httpResponse.setJsonStr(downloadfile.getPath());
					try {
						this.httpRequestSetting.getHttpTaskListener().onSuccess(httpResponse);
					} catch (Exception e) {
						JDLog.e(TAG, "message = " + e.getMessage());
						e.printStackTrace();
					}
					JDLog.i(TAG, "DownLoadUpdateThread download success!");
				}
			} catch (IOException e) {
				// Only I/O errors reach here, reported with a message and no code.
				error(this.httpRequestSetting, "保存错误");
				e.printStackTrace();
			} finally {
				if (fileOutPut != null) {
					try {
						fileOutPut.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// Runs on success and failure alike, releasing the connection handed over by
				// http().
				urlConnection.disconnect();
			}
		}

		/**
		 * Sets only the message on the error; the code stays at the HttpError default.
		 */
		private void error(HttpRequestSetting httpRequestSetting, String msg) {
			HttpError httpError = new HttpError();
			httpError.setMessage(msg);
			try {
				httpRequestSetting.getHttpTaskListener().onError(httpError);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
}
