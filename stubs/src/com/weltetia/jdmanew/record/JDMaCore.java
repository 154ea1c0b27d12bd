// Stand-in for the analytics SDK's JDMaCore: every event is kept in memory (static getRecordedEvents(), a list of the event maps) and logged; nothing is sent.
package com.weltetia.jdmanew.record;

import android.content.Context;
import android.util.Log;

import com.weltetia.jdmanew.sdkinterface.MaInitCommonInfo;
import com.weltetia.jdmanew.sdkinterface.MaReportCommonInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JDMaCore {
	private static final String TAG = "JDMaCore";
	private static final List<Map<String, String>> events = Collections
			.synchronizedList(new ArrayList<Map<String, String>>());

	private final MaInitCommonInfo initInfo;

	public JDMaCore(MaInitCommonInfo initInfo) {
		this.initInfo = initInfo;
	}

	/** the events recorded so far, oldest first */
	public static List<Map<String, String>> getRecordedEvents() {
		synchronized (events) {
			return new ArrayList<Map<String, String>>(events);
		}
	}

	public void init(Context context) {
	}

	public void reqRecord(MaReportCommonInfo report, HashMap<String, String> map, int business) {
		Map<String, String> event = new HashMap<String, String>();
		event.put("business", String.valueOf(business));
		if (initInfo != null) {
			event.put("uuid", initInfo.uuid);
			event.put("siteId", initInfo.siteId);
			event.put("appVersion", initInfo.appVersion);
			event.put("channelInfo", initInfo.channelInfo);
		}
		if (report != null) {
			event.put("bussinessType", report.bussinessType == null ? null : report.bussinessType.name());
			event.put("curPage", report.curPage);
			event.put("pin", report.pin);
			event.put("clickId", report.clickId);
			event.put("ordId", report.ordId);
			event.put("loadTime", report.loadTime);
		}
		if (map != null) {
			event.putAll(map);
		}
		events.add(event);
		Log.d(TAG, "event " + event);
	}

	public void destroy() {
	}

	public void setCurrDebugMode(boolean debug) {
	}
}
