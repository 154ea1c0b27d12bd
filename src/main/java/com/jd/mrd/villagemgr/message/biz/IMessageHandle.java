/*
 * Each message type has its own implementation; MessageReceiver passes every takeCommodity body
 * here together with a copy of its listener list.
 */
package com.jd.mrd.villagemgr.message.biz;

import com.jd.mrd.villagemgr.entity.MessageListener;

import java.util.ArrayList;

/**
 * 一类推送消息的处理：收到消息原文和当前的页面监听器
 */
public interface IMessageHandle {
	void messageHandle(String message, ArrayList<MessageListener> listenerList);
}
