// Stand-in for the analytics SDK's MparmInfo: the saved campaign (utm) and ad parameters.
package com.weltetia.jdmanew.common.utils;

public class MparmInfo {
	public String mUtmSource;
	public String mUtmCampain;
	public String mUtmMedium;
	public String mUtmTerm;
	public String mAdk;
	public String mAds;
}
