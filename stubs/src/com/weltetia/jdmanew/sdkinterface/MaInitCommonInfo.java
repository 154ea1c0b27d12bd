// Stand-in for the analytics SDK's MaInitCommonInfo: the app's fixed details sent with every event.
package com.weltetia.jdmanew.sdkinterface;

public class MaInitCommonInfo {
	public String uuid;
	public String appVersion;
	public String appVersionC;
	public String channelInfo;
	public String siteId;
	public String itemId;
	public String osPlant;
	public String appBuild;
}
