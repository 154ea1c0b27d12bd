/*
 * Stores and reads notice messages, split into company and personal kinds. Each public method
 * fixes the kind to 1 or 2 and hands it to a private worker, which adds the current user code to
 * every query. Rows are unique per message id, kind and user, so a save only adds messages not
 * stored before.
 */
package com.jd.mrd.villagemgr.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jd.mrd.villagemgr.JDSendApp;
import com.jd.mrd.villagemgr.entity.MessageInfoBean;

import java.util.ArrayList;

/**
 * 企业消息和个人消息的存取(表MESSAGE)，按当前登录用户区分。
 * 数据库每次调用时从共享连接取得，不缓存(DeliveryOP.releaseConn会关闭它)。
 */
public class MessageOP {
	private static final String TABNAME = "MESSAGE";

	/** 企业消息，同cep/getNoticeList的noticeType=1 **/
	private static final int COMPANY = 1;
	/** 个人消息，同cep/getNoticeList的noticeType=2 **/
	private static final int PERSONAL = 2;

	/**
	 * Example: saving ids 5 and 6 when 5 is already stored for this user adds only 6, as unread.
	 */
	public void doCompanyDBSave(ArrayList<MessageInfoBean> list) {
		doDBSave(list, COMPANY);
	}

	public void doPersonalDBSave(ArrayList<MessageInfoBean> list) {
		doDBSave(list, PERSONAL);
	}

	/** 企业消息未读数 **/
	public int getCompanyMessageMSGSUM() {
		return getUnreadSum(COMPANY);
	}

	/** 个人消息未读数 **/
	public int getPersonalMessageMSGSUM() {
		return getUnreadSum(PERSONAL);
	}

	public ArrayList<MessageInfoBean> getCompanyMessageList() {
		return getMessageList(COMPANY);
	}

	public ArrayList<MessageInfoBean> getPersonalMessageList() {
		return getMessageList(PERSONAL);
	}

	/** 企业消息全部设为已读 **/
	public void setCompanyMessageReaded() {
		setReaded(COMPANY);
	}

	/** 个人消息全部设为已读 **/
	public void setPersonalMessageReaded() {
		setReaded(PERSONAL);
	}

	/** 没有该消息时返回null **/
	public MessageInfoBean getCompanyMessageInfo(String noticeId) {
		return getMessageInfo(COMPANY, noticeId);
	}

	public MessageInfoBean getPersonalMessageInfo(String noticeId) {
		return getMessageInfo(PERSONAL, noticeId);
	}

	private SQLiteDatabase getDataBase() {
		return DatabaseHelp.getDBConnection().getWritableDatabase();
	}

	/** 当前用户，没有登录用户时为"" **/
	private String getUserCode() {
		String userCode = JDSendApp.getInstance().getUserInfo().getUtf8UserCode();
		return userCode == null ? "" : userCode;
	}

	/**
	 * 新消息存为未读；已保存过的id不再保存
	 */
	private void doDBSave(ArrayList<MessageInfoBean> list, int kind) {
		// Read once, so every row of the batch is stored under the same user.
		String userCode = getUserCode();
		SQLiteDatabase db = getDataBase();
		// One transaction: all inserts commit together, and an exception before
		// setTransactionSuccessful rolls every one of them back.
		db.beginTransaction();
		try {
			for (MessageInfoBean bean : list) {
				ContentValues cv = new ContentValues();
				cv.put("id", bean.getId());
				cv.put("messageKind", kind);
				cv.put("userCode", userCode);
				cv.put("noticeType", bean.getNoticeType());
				cv.put("noticeTitle", bean.getNoticeTitle());
				cv.put("publishTime", bean.getPublishTime());
				cv.put("txtContent", bean.getTxtContent());
				cv.put("imageUrl", bean.getImageUrl());
				cv.put("isRead", 0);
				// CONFLICT_IGNORE leaves an existing row as it is, isRead included, so saving the
				// same list again never turns read messages back to unread.
				db.insertWithOnConflict(TABNAME, null, cv, SQLiteDatabase.CONFLICT_IGNORE);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	private int getUnreadSum(int kind) {
		int sum = 0;
		Cursor cursor = getDataBase().rawQuery(
				"select count(*) from " + TABNAME + " where messageKind = ? and userCode = ? and isRead = ?",
				new String[] { String.valueOf(kind), getUserCode(), "0" });
		// count(*) yields one row even when nothing matches, which gives 0.
		if (cursor.moveToFirst()) {
			sum = cursor.getInt(0);
		}
		cursor.close();
		return sum;
	}

	/**
	 * 按发布时间从新到旧
	 */
	private ArrayList<MessageInfoBean> getMessageList(int kind) {
		// When no rows match, the result is an empty list, never null.
		ArrayList<MessageInfoBean> list = new ArrayList<MessageInfoBean>();
		// publishTime is a TEXT column, so it sorts as text; id desc orders messages that have the
		// same publishTime.
		Cursor cursor = getDataBase().query(TABNAME, null, "messageKind = ? and userCode = ?",
				new String[] { String.valueOf(kind), getUserCode() }, null, null, "publishTime desc, id desc");
		while (cursor.moveToNext()) {
			list.add(readBean(cursor));
		}
		cursor.close();
		return list;
	}

	/**
	 * Marks every message of this kind for the user as read, not only the ones on screen.
	 */
	private void setReaded(int kind) {
		ContentValues cv = new ContentValues();
		cv.put("isRead", 1);
		getDataBase().update(TABNAME, cv, "messageKind = ? and userCode = ?",
				new String[] { String.valueOf(kind), getUserCode() });
	}

	private MessageInfoBean getMessageInfo(int kind, String noticeId) {
		MessageInfoBean bean = null;
		// noticeId is compared with the INTEGER id column; the UNIQUE key allows at most one
		// match, so the first row is the message.
		Cursor cursor = getDataBase().query(TABNAME, null, "messageKind = ? and userCode = ? and id = ?",
				new String[] { String.valueOf(kind), getUserCode(), noticeId }, null, null, null);
		if (cursor.moveToFirst()) {
			bean = readBean(cursor);
		}
		cursor.close();
		return bean;
	}

	private MessageInfoBean readBean(Cursor cursor) {
		MessageInfoBean bean = new MessageInfoBean();
		// Only the fields kept in MessageInfoBean are read; kind, user and isRead stay in the
		// table.
		bean.setId(cursor.getLong(cursor.getColumnIndex("id")));
		bean.setNoticeType(cursor.getInt(cursor.getColumnIndex("noticeType")));
		bean.setNoticeTitle(cursor.getString(cursor.getColumnIndex("noticeTitle")));
		bean.setPublishTime(cursor.getString(cursor.getColumnIndex("publishTime")));
		bean.setTxtContent(cursor.getString(cursor.getColumnIndex("txtContent")));
		bean.setImageUrl(cursor.getString(cursor.getColumnIndex("imageUrl")));
		return bean;
	}
}
