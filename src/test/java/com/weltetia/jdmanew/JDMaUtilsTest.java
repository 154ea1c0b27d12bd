/*
 * Tests JDMaUtils under Robolectric by driving its public calls and checking what they return and
 * leave behind. Reports are checked through the events JDMaCore records and through JDMaUtils'
 * sequence counter. Campaign parameters are checked through setMParam and getMparam. Page
 * parameters are checked in the URL that formatMUrl builds and in what formatMUrlV2 loads into a
 * WebView.
 */
package com.weltetia.jdmanew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.webkit.WebView;

import com.weltetia.jdmanew.record.JDMaCore;
import com.weltetia.jdmanew.sdkinterface.MaInitCommonInfo;
import com.weltetia.jdmanew.sdkinterface.MaReportCommonInfo;

import java.lang.reflect.Field;
import java.net.URI;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JDMaUtilsTest {

	@Test
	public void pageViewReachesTheAnalyticsService() {
		MaInitCommonInfo init = new MaInitCommonInfo();
		init.siteId = "site-1";
		MaReportCommonInfo report = new MaReportCommonInfo();
		report.curPage = "tuiguang";
		report.pin = "villager";
		// Read before the send so the assertion at the end checks an increase of exactly one for
		// this page view.
		int seq = JDMaUtils.getCurSeq();

		assertTrue(JDMaUtils.sendPagePv(RuntimeEnvironment.getApplication(), init, report, null));

		List<Map<String, String>> events = JDMaCore.getRecordedEvents();
		// Only the newest event is checked, since the recorded list may already hold events from
		// other tests.
		Map<String, String> last = events.get(events.size() - 1);
		assertEquals("LOGPV", last.get("bussinessType"));
		assertEquals("tuiguang", last.get("curPage"));
		assertEquals("villager", last.get("pin"));
		assertEquals(seq + 1, JDMaUtils.getCurSeq());
	}

	@Test
	public void anOrderIsReportedOnceAndOnlyWhenValid() {
		MaInitCommonInfo init = new MaInitCommonInfo();
		MaReportCommonInfo order = new MaReportCommonInfo();
		order.ordId = "o-1";
		// The event count is taken as a baseline, so the assertions count only what this test
		// adds.
		int before = JDMaCore.getRecordedEvents().size();

		assertTrue(JDMaUtils.sendOrderData(RuntimeEnvironment.getApplication(), init, order, null, "j"));
		List<Map<String, String>> events = JDMaCore.getRecordedEvents();
		assertEquals(before + 1, events.size());
		assertEquals("LOGORDER", events.get(before).get("bussinessType"));

		// An order without ordId must be refused with false, and the unchanged count shows it was
		// not recorded.
		assertFalse(JDMaUtils.sendOrderData(RuntimeEnvironment.getApplication(), init, new MaReportCommonInfo(), null, "j"));
		assertEquals(before + 1, JDMaCore.getRecordedEvents().size());
	}

	@Test
	public void campaignParametersAreKeptWithoutInit() throws Exception {
		Field mparam = JDMaUtils.class.getDeclaredField("sMparam");
		mparam.setAccessible(true);
		// The static sMparam is cleared through reflection, so setMParam must work without it and
		// getMparam must still return the stored utm_source.
		mparam.set(null, null); // as in a process where init has not run
		Application app = RuntimeEnvironment.getApplication();

		assertEquals("page", JDMaUtils.setMParam(app, "{\"utm_source\":\"sms\",\"current_url\":\"page\"}"));
		assertEquals("sms", JDMaUtils.getMparam(app).mUtmSource);
	}

	@Test
	public void pageParametersReachThePageInTheUrlOrAfterItLoads() throws Exception {
		String url = JDMaUtils.formatMUrl(RuntimeEnvironment.getApplication(), "http://m.example/p?a=1", "vm 1&x", "u", "s", "1.0");
		String query = new URI(url).getRawQuery();
		assertTrue(query.startsWith("a=1&__clsparam="));
		// The 15 skipped characters are "a=1&__clsparam=" (4 + 10 + 1). The pin holds a space and
		// "&", so it only comes back intact if it was URL-encoded inside the JSON.
		assertEquals("vm 1&x", new JSONObject(URLDecoder.decode(query.substring(15), "UTF-8")).getString("pin"));

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		WebView web = new WebView(activity);
		// The id must match the 7 passed to formatMUrlV2, which finds the WebView in the activity
		// by that id.
		web.setId(7);
		activity.setContentView(web);
		JDMaUtils.formatMUrlV2(activity, 7, "http://m.example/p", "vm", "u", "s", "1.0");
		assertEquals("http://m.example/p", shadowOf(web).getLastLoadedUrl());
		// Reporting progress 100 stands for a finished load; only after it is the parameter script
		// loaded as a javascript: URL.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:var __clsparam  = "));
	}
}
