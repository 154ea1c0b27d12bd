/*
 * Pairs a page name with the callback that receives push messages for that page; both are plain
 * settable fields.
 */
package com.jd.mrd.villagemgr.entity;

import com.jd.mrd.villagemgr.message.MessageReceiver;

/**
 * 推送消息监听：modeAction说明由哪个页面接收，listener收到消息内容。
 */
public class MessageListener {

	/** 接收消息的页面名，如"TakeCommodityActivity" */
	private String modeAction;
	/**
	 * The callback interface is declared in MessageReceiver.
	 */
	private MessageReceiver.IMessageListener listener;

	public String getModeAction() {
		return modeAction;
	}

	public void setModeAction(String modeAction) {
		this.modeAction = modeAction;
	}

	public MessageReceiver.IMessageListener getListener() {
		return listener;
	}

	public void setListener(MessageReceiver.IMessageListener listener) {
		this.listener = listener;
	}
}
