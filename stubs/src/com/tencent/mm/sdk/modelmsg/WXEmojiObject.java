// Stand-in for the WeChat SDK's WXEmojiObject: a local emoji file.
package com.tencent.mm.sdk.modelmsg;

public class WXEmojiObject implements WXMediaMessage.IMediaObject {
	public String emojiPath;
}
