// Stand-in for the analytics SDK's JDMaFactory: hands out the JDMaCore stand-in.
package com.weltetia.jdmanew;

import android.content.Context;

import com.weltetia.jdmanew.record.JDMaCore;
import com.weltetia.jdmanew.sdkinterface.MaInitCommonInfo;

public class JDMaFactory {
	public static JDMaCore getJDMaInstance(int type, Context context, MaInitCommonInfo initInfo) {
		return new JDMaCore(initInfo);
	}
}
