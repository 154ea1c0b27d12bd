/*
 * Creates the app's SQLite file with three tables the first time it is opened. SQLiteOpenHelper
 * calls onCreate only when the file does not exist yet, and compares DB_VERSION with the version
 * stored in the file to decide whether to call onUpgrade.
 */
package com.jd.mrd.villagemgr.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 应用数据库：待取货订单(takecommodity)、送货任务(DELIVERY)和公告消息(MESSAGE)。
 * 时间和状态列声明为INTEGER，按字符串绑定的参数(如"recordTime < ?")才会按数值比较。
 */
public class DBConnection extends SQLiteOpenHelper {

	private static final String DB_NAME = "villagemgr.db";
	/**
	 * Stored in the file; once this value is raised, existing files go through onUpgrade and never
	 * through onCreate again.
	 */
	private static final int DB_VERSION = 1;

	/** 待取货订单，appertain为所属用户(utf8编码的账号) **/
	private static final String CREATE_TAKECOMMODITY = "CREATE TABLE IF NOT EXISTS takecommodity ("
			+ "orderId TEXT, waybillCode TEXT, customName TEXT, customTel TEXT, customAddress TEXT, "
			+ "estimateFetchTime INTEGER, supportType INTEGER, remark TEXT, goodsAmount INTEGER, "
			+ "callPhoneNum INTEGER, attachDetail TEXT, haveReceipt INTEGER, haveReceiptCopy INTEGER, "
			+ "isUnpack INTEGER, havenExaminingReport INTEGER, haveFetchBill INTEGER, isNewBill INTEGER, "
			+ "havePack INTEGER, productsName TEXT, status INTEGER, appertain TEXT, recordTime INTEGER)";

	/** 送货任务，DeliveryOP按waybillCode做replace，所以waybillCode唯一 **/
	private static final String CREATE_DELIVERY = "CREATE TABLE IF NOT EXISTS DELIVERY ("
			+ "handoverTimeStr TEXT, handoverTimeLong INTEGER, waybillCode TEXT UNIQUE, receiver TEXT, "
			+ "receiverTel TEXT, recevierAddress TEXT, receiveMoney REAL, callNum INTEGER, userCode TEXT, "
			+ "DeliverState INTEGER, overState INTEGER, overTimeStr TEXT, overTimeLong INTEGER)";

	/**
	 * 公告消息：messageKind 1为企业消息、2为个人消息；userCode为所属用户(utf8编码的账号)；
	 * isRead 0未读、1已读。同一用户同一类消息的id只保存一次。
	 */
	private static final String CREATE_MESSAGE = "CREATE TABLE IF NOT EXISTS MESSAGE ("
			+ "id INTEGER, messageKind INTEGER, userCode TEXT, noticeType INTEGER, noticeTitle TEXT, "
			+ "publishTime TEXT, txtContent TEXT, imageUrl TEXT, isRead INTEGER, "
			+ "UNIQUE (id, messageKind, userCode))";

	/**
	 * A null cursor factory means queries return the default SQLite cursors.
	 */
	public DBConnection(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS lets each statement succeed even when its table is already there.
		db.execSQL(CREATE_TAKECOMMODITY);
		db.execSQL(CREATE_DELIVERY);
		db.execSQL(CREATE_MESSAGE);
	}

	/**
	 * Runs when DB_VERSION is higher than the version stored in the file; it leaves all three
	 * tables as they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
