// Stand-in for the analytics SDK's MaReportCommonInfo: one event's details (page, user, click, order).
package com.weltetia.jdmanew.sdkinterface;

import com.weltetia.jdmanew.JDMaUtils;

public class MaReportCommonInfo {
	public String curPage;
	public String pin;
	public String clickId;
	public String ordId;
	public String loadTime;
	public JDMaUtils.LogType bussinessType;
}
