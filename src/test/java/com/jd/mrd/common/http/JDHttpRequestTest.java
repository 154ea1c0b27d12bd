/*
 * Runs JDHttpRequest.addTask end to end against local servers. A JDK HttpServer on a free loopback
 * port answers JSON, an image and a file streamed in three timed parts, and an HTTPS server with a
 * certificate made on the spot answers 404. Each test builds an HttpRequestSetting, hands it to
 * addTask and blocks on a Recorder latch until onSuccess or onError arrives, then checks what was
 * recorded. A fresh server is started before each test and stopped after it.
 */
package com.jd.mrd.common.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.jd.mrd.common.http.JDHttpRequest.IHttpTaskListener;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Base64;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Robolectric supplies the Android classes, Bitmap decoding among them, with a plain Application
 * in place of the app's own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JDHttpRequestTest {
	/** a 4x3 PNG */
	private static final byte[] PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAQAAAADCAIAAAA7ljmRAAAAEElEQVR4nGP4z8AARww4OQD1MQv1NXv7ggAAAABJRU5ErkJggg==");

	private HttpServer server;
	private String base;

	@Before
	public void startServer() throws IOException {
		// Port 0 lets the system pick a free port, which is read back into base once the server
		// has started; backlog 0 means the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/json", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				// Answers code 0 only when the query carries id=7, and code 3 with a msg
				// otherwise, so one context serves both the accepted and the refused case.
				boolean ok = ex.getRequestURI().getQuery().contains("id=7");
				send(ex, (ok ? "{\"code\":0,\"data\":\"seven\"}" : "{\"code\":3,\"msg\":\"no such id\"}").getBytes("UTF-8"));
			}
		});
		server.createContext("/img", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				send(ex, PNG);
			}
		});
		server.createContext("/file", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				// three parts, 700 ms apart, so the download reports its progress
				ex.sendResponseHeaders(200, 3 * 1000);
				OutputStream out = ex.getResponseBody();
				for (int i = 0; i < 3; i++) {
					if (i > 0) {
						try {
							Thread.sleep(700);
						} catch (InterruptedException e) {
							return;
						}
					}
					// Each 1000-byte part is filled with one letter ('a', then 'b', then 'c'), so
					// the test can check by position that all parts arrived in order.
					byte[] part = new byte[1000];
					java.util.Arrays.fill(part, (byte) ('a' + i));
					out.write(part);
					out.flush();
				}
				out.close();
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		// A delay of 0 stops at once, without waiting for open exchanges.
		server.stop(0);
	}

	private static void send(HttpExchange ex, byte[] body) throws IOException {
		// The known length goes into the headers, so the body is sent with a fixed Content-Length.
		ex.sendResponseHeaders(200, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	/** records what the listener receives */
	private static class Recorder implements IHttpTaskListener {
		/**
		 * Counted down by either onSuccess or onError, so await returns after the first terminal
		 * callback.
		 */
		final CountDownLatch done = new CountDownLatch(1);
		final AtomicInteger progressCalls = new AtomicInteger();
		/**
		 * volatile because the callbacks may run on another thread than the test thread that reads
		 * these fields.
		 */
		volatile int lastPercent;
		volatile HttpResponse response;
		volatile HttpError error;

		@Override
		public void onStart() {
		}

		@Override
		public void onProgress(int persents, int currProgress, int fileTotalSize) {
			progressCalls.incrementAndGet();
			lastPercent = persents;
		}

		@Override
		public void onError(HttpError httpError) {
			error = httpError;
			done.countDown();
		}

		@Override
		public void onSuccess(HttpResponse httpResponse) {
			response = httpResponse;
			done.countDown();
		}

		Recorder await() throws InterruptedException {
			// Fails the test after 20 seconds without a terminal callback instead of hanging.
			assertTrue("no answer", done.await(20, TimeUnit.SECONDS));
			return this;
		}
	}

	/**
	 * Runs one request to its end. fileName matters only for the download test; the other tests
	 * pass null.
	 */
	private static Recorder run(String url, boolean checkCode, HttpRequestSetting.TYPE type, String fileName)
			throws InterruptedException {
		Recorder recorder = new Recorder();
		HttpRequestSetting setting = new HttpRequestSetting(url, checkCode, recorder);
		setting.setType(type);
		setting.setFileName(fileName);
		JDHttpRequest.addTask(setting);
		return recorder.await();
	}

	@Test
	public void fetchesJsonAndChecksItsCode() throws Exception {
		Recorder ok = run(base + "/json?id=7", true, HttpRequestSetting.TYPE.DEFAULT, null);
		assertNotNull(ok.response);
		assertNull(ok.error);

		// With id=8 the server answers code 3, and because checkCode is true, onError must carry
		// the server's msg as its message.
		Recorder refused = run(base + "/json?id=8", true, HttpRequestSetting.TYPE.DEFAULT, null);
		assertEquals("no such id", refused.error.getMessage());
	}

	@Test
	public void fetchesAnImageIntoTheCache() throws Exception {
		String url = base + "/img/a.png";
		Recorder image = run(url, false, HttpRequestSetting.TYPE.IMAGE, null);
		assertNotNull(image.response.getBitmap());
		// The decoded bitmap comes back on the response, and its width must match the test PNG.
		assertEquals(4, image.response.getBitmap().getWidth());
	}

	@Test
	public void downloadsAFileWithProgress() throws Exception {
		// The DOWNLOAD type is expected to save the body under fileName and return the saved
		// file's path through getJsonStr.
		Recorder download = run(base + "/file", false, HttpRequestSetting.TYPE.DOWNLOAD, "village.apk");
		File file = new File(download.response.getJsonStr());
		assertEquals("village.apk", file.getName());
		byte[] content = Files.readAllBytes(file.toPath());
		assertEquals(3000, content.length);
		// Bytes 0, 1000 and 2999 lie in the first, second and last part, so 'a', 'b' and 'c' show
		// that all three arrived in order.
		assertArrayEquals(new byte[] { 'a', 'b', 'c' }, new byte[] { content[0], content[1000], content[2999] });
		assertTrue("no progress reported", download.progressCalls.get() > 0);
		// The last reported percent must lie in the range 1 to 100.
		assertTrue(download.lastPercent > 0 && download.lastPercent <= 100);
		// No .tmp file next to the result may remain after a successful download.
		assertFalse(new File(file.getPath() + ".tmp").exists());
	}

	@Test
	public void anHttpsErrorStatusReachesTheListener() throws Exception {
		// a server certificate of its own, which the client trusts for this test
		File store = new File(Files.createTempDirectory("tls").toFile(), "server.p12");
		char[] secret = "secret".toCharArray();
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
				"-keystore", store.getPath(), "-storepass", "secret", "-alias", "server", "-keyalg", "RSA",
				"-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1").start();
		assertEquals(0, keytool.waitFor());
		KeyStore keys = KeyStore.getInstance("PKCS12");
		keys.load(new FileInputStream(store), secret);
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, secret);
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// The same keystore serves as the trust store, so the client trusts exactly this self-made
		// certificate.
		trust.init(keys);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keyManagers.getKeyManagers(), trust.getTrustManagers(), null);

		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(tls));
		https.createContext("/gone", ex -> {
			// A length of -1 sends the 404 with no body.
			ex.sendResponseHeaders(404, -1);
			ex.close();
		});
		https.start();
		// The default socket factory is global, so it is swapped in for this test only and put
		// back in finally, leaving later tests with the normal trust setup.
		SSLSocketFactory before = HttpsURLConnection.getDefaultSSLSocketFactory();
		HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
		try {
			Recorder recorder = new Recorder();
			String url = "https://127.0.0.1:" + https.getAddress().getPort() + "/gone";
			// getAgreement is overridden so the setting is handled as HTTPS.
			JDHttpRequest.addTask(new HttpRequestSetting(url, false, recorder) {
				@Override
				public AGREEMENT getAgreement() {
					return AGREEMENT.HTTPS;
				}
			});
			// The 404 must arrive through onError, and no response may be recorded.
			assertNotNull(recorder.await().error);
			assertNull(recorder.response);
		} finally {
			HttpsURLConnection.setDefaultSSLSocketFactory(before);
			https.stop(0);
		}
	}
}
