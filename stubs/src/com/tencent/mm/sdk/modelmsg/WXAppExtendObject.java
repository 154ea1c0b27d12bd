// Stand-in for the WeChat SDK's WXAppExtendObject: app data with a file.
package com.tencent.mm.sdk.modelmsg;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject {
	public String filePath;
	public String extInfo;
}
