// Stand-in for the analytics SDK's SessionParamInfo: the current session number.
package com.weltetia.jdmanew.common.utils;

public class SessionParamInfo {
	public int curSession;
}
