package com.weltetia.jdmanew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.weltetia.jdmanew.record.JDMaCore;
import com.weltetia.jdmanew.sdkinterface.MaInitCommonInfo;
import com.weltetia.jdmanew.sdkinterface.MaReportCommonInfo;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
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
		int seq = JDMaUtils.getCurSeq();

		assertTrue(JDMaUtils.sendPagePv(RuntimeEnvironment.getApplication(), init, report, null));

		List<Map<String, String>> events = JDMaCore.getRecordedEvents();
		Map<String, String> last = events.get(events.size() - 1);
		assertEquals("LOGPV", last.get("bussinessType"));
		assertEquals("tuiguang", last.get("curPage"));
		assertEquals("villager", last.get("pin"));
		assertEquals(seq + 1, JDMaUtils.getCurSeq());
	}
}
