/*
 * Static helpers over the takecommodity SQLite table, reached through one shared DBConnection.
 * initDBConnection must create that connection before any other helper runs, or the static field
 * is null. Records are inserted with status 0 and the current time, then moved to status 1 or 2 by
 * waybill code. They are listed by owner and status with the newest estimateFetchTime first, and
 * purged a week after insertion. Every query reads the columns named in takeCommodityColumns, and
 * the list methods read cursor values by their position in that array.
 */
package com.jd.mrd.villagemgr.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jd.mrd.villagemgr.entity.TakeCommodityBean;

import java.util.ArrayList;

/**
 * 数据库操作辅助类
 */
public class DatabaseHelp {
    
    /**
     * Set only by initDBConnection; every helper below dereferences it without a null check.
     */
    public static DBConnection orderContactDBContection = null;
    
    /** 代取商品列表查询时要用的字段信息 */
    private static String[] takeCommodityColumns = {
        "orderId",            "waybillCode",        "customName",         "customTel",          "customAddress", 
        "estimateFetchTime",  "supportType",        "remark",             "goodsAmount",        "callPhoneNum",
        "attachDetail",       "haveReceipt",        "haveReceiptCopy",    "isUnpack",           "havenExaminingReport",
        "haveFetchBill",      "isNewBill",          "havePack",           "productsName",       "status",
        "recordTime",
    };
    
    /**
     * 连接数据库
     */
    public static void initDBConnection(Context context){
        // Replaces any earlier connection. Helpers called before this throw NullPointerException
        // on the null field.
        orderContactDBContection = new DBConnection(context);
    }
    
    public static DBConnection getDBConnection(){
        return orderContactDBContection;
    }
    
    /**
     * 查询代取商品订单是否已经存在
     */
    public static boolean queryTakeCommodityExist(String waybillCode){
        boolean isExist = false;
        // A waybill counts as existing if any row matches. The full column set is fetched only so
        // the rows can be counted.
        SQLiteDatabase writeDb = orderContactDBContection.getWritableDatabase();
        Cursor cursor = writeDb.query(
            "takecommodity",                     //表名
            takeCommodityColumns,                //要查询的列
            "waybillCode = ?",
            new String[]{waybillCode},
            null,
            null,
            null
        );
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                isExist = true;
            }
            cursor.close();
        }
        return isExist;
    }
    
    /**
     * 插入代取商品订单信息
     */
    public static void insertTakeCommodity(TakeCommodityBean takeCommodityBean){
        // A null bean is ignored. No duplicate check is made here; queryTakeCommodityExist tells
        // whether the waybill is already stored.
        if (takeCommodityBean != null) {
            SQLiteDatabase writeDb = orderContactDBContection.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("orderId", takeCommodityBean.getOrderId());
            cv.put("waybillCode", takeCommodityBean.getWaybillCode());
            cv.put("customName", takeCommodityBean.getCustomName());
            cv.put("customTel", takeCommodityBean.getCustomTel());
            cv.put("customAddress", takeCommodityBean.getCustomAddress());
            cv.put("estimateFetchTime", takeCommodityBean.getEstimateFetchTime());
            cv.put("supportType", takeCommodityBean.getSupportType());
            cv.put("remark", takeCommodityBean.getRemark());
            // The goods detail list is stored in the productsName column, and the list queries
            // read it back into goodsDetailList.
            cv.put("productsName", takeCommodityBean.getGoodsDetailList());
            cv.put("goodsAmount", takeCommodityBean.getGoodsAmount());
            // New records start with a call count of 0 and status 0, the unfinished state that
            // queryTakeCommodityUnfinishList selects.
            cv.put("callPhoneNum", 0);
            cv.put("attachDetail", takeCommodityBean.getAttachDetail());
            cv.put("haveReceipt", takeCommodityBean.getHaveReceipt());
            cv.put("haveReceiptCopy", takeCommodityBean.getHaveReceiptCopy());
            cv.put("isUnpack", takeCommodityBean.getIsUnpack());
            cv.put("havenExaminingReport", takeCommodityBean.getHavenExaminingReport());
            cv.put("haveFetchBill", takeCommodityBean.getHaveFetchBill());
            cv.put("isNewBill", takeCommodityBean.getIsNewBill());
            cv.put("havePack", takeCommodityBean.getHavePack());
            cv.put("status", 0);
            // appertain is written here but is not in takeCommodityColumns. Only the owner filter
            // of the list queries uses it.
            cv.put("appertain", takeCommodityBean.getAppertain());
            // deleteTakeCommodityData ages records by this insert time, not by their fetch time.
            cv.put("recordTime", System.currentTimeMillis());
            writeDb.insert("takecommodity", null, cv);
        }
    }
    
    /**
     * 查询未完成的代取商品订单列表
     */
    public static ArrayList<TakeCommodityBean> queryTakeCommodityUnfinishList(String userErp){
        // Selects status 0 rows for the given owner, newest estimated fetch time first.
        SQLiteDatabase readDb = orderContactDBContection.getReadableDatabase();
        Cursor cursor = readDb.query(
            "takecommodity",                     //表名
            takeCommodityColumns,                //要查询的列
            "status = ? and appertain = ?",
            new String[]{String.valueOf(0), userErp},
            null,
            null,
            "estimateFetchTime desc"
        );
        // Returns null, not an empty list, when nothing matches, so callers must check for null
        // before iterating.
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                ArrayList<TakeCommodityBean> list = new ArrayList<TakeCommodityBean>();
                // moveToFirst cannot fail here because getCount is positive, and the do-while then
                // reads each row once.
                cursor.moveToFirst();
                do {
                    TakeCommodityBean takeCommodityBean = new TakeCommodityBean();
                    // Cursor positions follow takeCommodityColumns: 18 is productsName, 19 is
                    // status, and recordTime at 20 is not read back. Reordering that array shifts
                    // every index here and in the finished-list query.
                    takeCommodityBean.setOrderId(cursor.getString(0));
                    takeCommodityBean.setWaybillCode(cursor.getString(1));
                    takeCommodityBean.setCustomName(cursor.getString(2));
                    takeCommodityBean.setCustomTel(cursor.getString(3));
                    takeCommodityBean.setCustomAddress(cursor.getString(4));
                    takeCommodityBean.setEstimateFetchTime(cursor.getLong(5));
                    takeCommodityBean.setSupportType(cursor.getInt(6));
                    takeCommodityBean.setRemark(cursor.getString(7));
                    takeCommodityBean.setGoodsAmount(cursor.getInt(8));
                    takeCommodityBean.setCallPhoneNum(cursor.getInt(9));
                    takeCommodityBean.setAttachDetail(cursor.getString(10));
                    takeCommodityBean.setHaveReceipt(cursor.getInt(11));
                    takeCommodityBean.setHaveReceiptCopy(cursor.getInt(12));
                    takeCommodityBean.setIsUnpack(cursor.getInt(13));
                    takeCommodityBean.setHavenExaminingReport(cursor.getInt(14));
                    takeCommodityBean.setHaveFetchBill(cursor.getInt(15));
                    takeCommodityBean.setIsNewBill(cursor.getInt(16));
                    takeCommodityBean.setHavePack(cursor.getInt(17));
                    takeCommodityBean.setStatus(cursor.getInt(19));
                    takeCommodityBean.setGoodsDetailList(cursor.getString(18));
                    
                    list.add(takeCommodityBean);
                } while (cursor.moveToNext());
                cursor.close();
                return list;
            }
            cursor.close();
        }
        return null;
    }
    
    /**
     * 查询已完成代取商品订单列表
     */
    public static ArrayList<TakeCommodityBean> queryTakeCommodityfinishList(String userErp){
        SQLiteDatabase readDb = orderContactDBContection.getReadableDatabase();
        // Status 1 (complete) and status 2 (interrupted) both count as finished.
        Cursor cursor = readDb.query(
            "takecommodity",                     //表名
            takeCommodityColumns,                //要查询的列
            "(status = ? or status = ?) and appertain = ?",
            new String[]{String.valueOf(2), String.valueOf(1), userErp},
            null,
            null,
            "estimateFetchTime desc"
        );
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                ArrayList<TakeCommodityBean> list = new ArrayList<TakeCommodityBean>();
                cursor.moveToFirst();
                do {
                    TakeCommodityBean takeCommodityBean = new TakeCommodityBean();
                    takeCommodityBean.setOrderId(cursor.getString(0));
                    takeCommodityBean.setWaybillCode(cursor.getString(1));
                    takeCommodityBean.setCustomName(cursor.getString(2));
                    takeCommodityBean.setCustomTel(cursor.getString(3));
                    takeCommodityBean.setCustomAddress(cursor.getString(4));
                    takeCommodityBean.setEstimateFetchTime(cursor.getLong(5));
                    takeCommodityBean.setSupportType(cursor.getInt(6));
                    takeCommodityBean.setRemark(cursor.getString(7));
                    takeCommodityBean.setGoodsAmount(cursor.getInt(8));
                    takeCommodityBean.setCallPhoneNum(cursor.getInt(9));
                    takeCommodityBean.setAttachDetail(cursor.getString(10));
                    takeCommodityBean.setHaveReceipt(cursor.getInt(11));
                    takeCommodityBean.setHaveReceiptCopy(cursor.getInt(12));
                    takeCommodityBean.setIsUnpack(cursor.getInt(13));
                    takeCommodityBean.setHavenExaminingReport(cursor.getInt(14));
                    takeCommodityBean.setHaveFetchBill(cursor.getInt(15));
                    takeCommodityBean.setIsNewBill(cursor.getInt(16));
                    takeCommodityBean.setHavePack(cursor.getInt(17));
                    takeCommodityBean.setStatus(cursor.getInt(19));
                    takeCommodityBean.setGoodsDetailList(cursor.getString(18));
                    
                    list.add(takeCommodityBean);
                } while (cursor.moveToNext());
                cursor.close();
                return list;
            }
            cursor.close();
        }
        return null;
    }
    
    /**
     * 代取商品状态修改成完成
     */
    public static void updateTakeCommodityComplete(String waybillCode, long estimateFetchTime){
        SQLiteDatabase writeDb = orderContactDBContection.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("status", 1);
        // The stored estimated fetch time is replaced with the passed value, which also changes
        // where the record sorts in the finished list.
        cv.put("estimateFetchTime", estimateFetchTime);
        writeDb.update(
            "takecommodity", 
            cv, 
            "waybillCode = ?", 
            new String[]{waybillCode}
        );
    }
    
    /**
     * 代取商品状态修改成中止
     */
    public static void updateTakeCommodityInterruption(String waybillCode, long estimateFetchTime){
        SQLiteDatabase writeDb = orderContactDBContection.getWritableDatabase();
        ContentValues cv = new ContentValues();
        // Same as the completion update but with status 2, and it also overwrites
        // estimateFetchTime.
        cv.put("status", 2);
        cv.put("estimateFetchTime", estimateFetchTime);
        writeDb.update(
            "takecommodity", 
            cv, 
            "waybillCode = ?", 
            new String[]{waybillCode}
        );
    }
    
    /**
     * 代取商品拨多少个电话记录修改字段值
     */
    public static void updateTakeCommodityCallPhoneNum(String waybillCode, int callPhoneNum){
        SQLiteDatabase writeDb = orderContactDBContection.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("callPhoneNum", callPhoneNum);
        // Updates every row with this waybill code. The value replaces the stored count rather
        // than adding to it.
        writeDb.update(
            "takecommodity", 
            cv, 
            "waybillCode = ?", 
            new String[]{waybillCode}
        );
    }
    
    /**
     * 删除七天之前的代取商品记录
     */
    public static void deleteTakeCommodityData(){
        // 7*24*60*60*1000 is 604,800,000 ms, which is within int range, so the int product does
        // not overflow before it widens to long.
        final long a_week_time = 7 * 24 * 60 * 60 * 1000;
        long lastSevenDayTime = System.currentTimeMillis() - a_week_time;
        SQLiteDatabase writeDb = orderContactDBContection.getWritableDatabase();
        // Removes every record inserted before the cutoff, whatever its status.
        writeDb.delete(
            "takecommodity",
            "recordTime < ?",
            new String[]{String.valueOf(lastSevenDayTime)}
        );
    }
    
}
