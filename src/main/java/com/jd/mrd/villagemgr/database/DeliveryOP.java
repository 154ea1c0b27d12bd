/*
 * Stores delivery waybills for the signed-in account in the DELIVERY SQLite table and moves them
 * through three DeliverState values: 2 for not handed over, 3 for unfinished and 4 for completed.
 * A single shared instance opens one writable connection through getDataBaseConn, which every data
 * method calls before touching db, and keeps it until releaseConn closes it and clears the field
 * so the next call reopens it. The three bulk inserts each run inside one transaction, while
 * updates and deletes run without one. Reads go through getAllTask and come back newest first.
 * delOverDay prunes rows older than fifteen days before the stored login time.
 */
package com.jd.mrd.villagemgr.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.DateUtils;

import com.jd.mrd.villagemgr.entity.DeliverInfoBean;
import com.jd.mrd.villagemgr.saveutils.SharePreUtil;
import com.jd.mrd.villagemgr.utils.CommonUtil;

import java.util.ArrayList;

public class DeliveryOP {
    /**
     * Table name shared by every query, insert, update and delete below.
     */
    private final String TABNAME = "DELIVERY";
    /**
     * Shared instance, created on the first getInstance call and then kept in this static field.
     */
    private static DeliveryOP deliveryOP = null;
    /**
     * Open writable database; null before the first getDataBaseConn call and again after
     * releaseConn.
     */
    private SQLiteDatabase db = null;
    private DBConnection dBConnection = null;

    private DeliveryOP() {
        // Only the connection helper is fetched here; the database itself is opened later, by
        // getDataBaseConn.
        dBConnection = DatabaseHelp.getDBConnection();
    }

    public static DeliveryOP getInstance() {
        if (deliveryOP == null) {
            deliveryOP = new DeliveryOP();
        }
        return deliveryOP;
    }

    /**
     * 取得数据库连接
     */
    public void getDataBaseConn() {
        // Reuses the open handle. After releaseConn sets db to null, the next call opens a new
        // one.
        if (db == null)
            db = dBConnection.getWritableDatabase();
    }

    /**
     * 关闭数据库连接
     */
    public void releaseConn() {
        try {
            if (db != null && db.isOpen()) {
                db.close();
                // Clearing the field is what makes getDataBaseConn open a fresh handle later
                // instead of reusing a closed one.
                db = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***
     * 关闭连接Cursor
     *
     * @param cursor
     */
    private void closeCursor(Cursor cursor) {
        try {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 插入未交接-----DeliverState值为2
     *
     * @param deliverInfoBeans
     * @return
     */
    public boolean insertUnHandTask(final ArrayList<DeliverInfoBean> deliverInfoBeans,
                                    String jdCode, Long curTime) {
        getDataBaseConn();
        boolean flag = false;
        db.beginTransaction();
        try {
            // Cutoff is fifteen days before curTime. DAY_IN_MILLIS is a long, so 15 × 86,400,000 =
            // 1,296,000,000 ms is computed in long arithmetic. A waybill handed over 16 days
            // before curTime is skipped, and one from 14 days before is stored.
            Long time = curTime - 15 * DateUtils.DAY_IN_MILLIS;
            for (int i = 0; i < deliverInfoBeans.size(); i++) {
                DeliverInfoBean bean = deliverInfoBeans.get(i);
                if (bean.getHandoverTimeLong() < time) {
                    continue;
                } else {
                    ContentValues contentValue = new ContentValues();
                    contentValue.put("handoverTimeStr",
                            bean.getHandoverTimeStr());
                    contentValue.put("handoverTimeLong",
                            bean.getHandoverTimeLong());
                    contentValue.put("waybillCode", bean.getWaybillCode());
                    contentValue.put("receiver", bean.getReceiver());
                    contentValue.put("receiverTel", bean.getReceiverTel());
                    contentValue.put("recevierAddress", bean.getRecevierAddress());
                    contentValue.put("receiveMoney", bean.getReceiveMoney());
                    contentValue.put("callNum", bean.getCallNum());
                    contentValue.put("userCode", jdCode);
                    contentValue.put("DeliverState", 2);
                    // Uses replace, unlike the insert used for states 3 and 4. If the table has a
                    // unique key that a new row clashes with, the old row is overwritten rather
                    // than the new one being rejected.
                    db.replace(TABNAME, null, contentValue);
                }
            }
            // Marked successful only after the whole list is written. If the loop throws,
            // endTransaction rolls back every row written so far and the method returns false.
            db.setTransactionSuccessful();
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }

        return flag;
    }

    /**
     * 插入未完成---DeliverState设置为3
     *
     * @param deliverInfoBeans
     * @return
     */
    public boolean insertUnFinishTask(final ArrayList<DeliverInfoBean> deliverInfoBeans,
                                      String jdCode) {
        getDataBaseConn();

        // One transaction for the whole list. Android's insert reports a rejected row by returning
        // -1 rather than throwing, so such a row is skipped and does not stop the commit.
        db.beginTransaction();
        boolean flag = false;
        try {
            try {
                for (int i = 0; i < deliverInfoBeans.size(); i++) {
                    DeliverInfoBean bean = deliverInfoBeans.get(i);
                    ContentValues contentValue = new ContentValues();
                    contentValue.put("handoverTimeStr",
                            bean.getHandoverTimeStr());
                    contentValue.put("handoverTimeLong",
                            bean.getHandoverTimeLong());
                    contentValue.put("waybillCode", bean.getWaybillCode());
                    contentValue.put("receiver", bean.getReceiver());
                    contentValue.put("receiverTel", bean.getReceiverTel());
                    contentValue.put("recevierAddress", bean.getRecevierAddress());
                    contentValue.put("receiveMoney", bean.getReceiveMoney());
                    contentValue.put("userCode", jdCode);
                    contentValue.put("callNum", bean.getCallNum());
                    contentValue.put("DeliverState", 3);
                    db.insert(TABNAME, null, contentValue);
                }
                db.setTransactionSuccessful();
                flag = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            db.endTransaction();
        }
        return flag;
    }

    /**
     * 插入已完成---DeliverState设置为4(完成----拒收)
     *
     * @param deliverInfoBeans
     * @return
     */
    public boolean insertCompleteTask(
            final ArrayList<DeliverInfoBean> deliverInfoBeans, String jdCode) {
        getDataBaseConn();
        boolean flag = false;
        db.beginTransaction();
        try {
            try {
                for (int i = 0; i < deliverInfoBeans.size(); i++) {
                    DeliverInfoBean bean = deliverInfoBeans.get(i);
                    ContentValues contentValue = new ContentValues();
                    contentValue.put("handoverTimeStr",
                            bean.getHandoverTimeStr());
                    contentValue.put("handoverTimeLong",
                            bean.getHandoverTimeLong());
                    // Only the completed-state insert carries the finish time, which
                    // getAllCompleteTask sorts on and delOverDay compares against.
                    contentValue.put("overTimeLong", bean.getOverTimeLong());
                    contentValue.put("overTimeStr", bean.getOverTimeStr());
                    contentValue.put("waybillCode", bean.getWaybillCode());
                    contentValue.put("receiver", bean.getReceiver());
                    contentValue.put("receiverTel", bean.getReceiverTel());
                    contentValue.put("recevierAddress", bean.getRecevierAddress());
                    contentValue.put("receiveMoney", bean.getReceiveMoney());
                    contentValue.put("userCode", jdCode);
                    contentValue.put("callNum", bean.getCallNum());
                    contentValue.put("DeliverState", 4);
                    db.insert(TABNAME, null, contentValue);
                }
                db.setTransactionSuccessful();
                flag = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            db.endTransaction();
        }
        return flag;
    }

    /**
     * 更新未完成订单
     * 
     * @return
     */
    public boolean UnHand2UnFinishTask(String jdCode) {
        // Moves the account's state-2 rows to state 3, with no transaction. Returns true whenever
        // no exception occurs, even if no row matched.
        getDataBaseConn();
        boolean flag = false;
        try {
            ContentValues cv = new ContentValues();
            cv.put("DeliverState", 3);
            db.update(TABNAME, cv, "DeliverState = ? and userCode = ?",
                    new String[] { String.valueOf(2), jdCode });
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 将未完成订单移动到已完成订单中去
     * 
     * @param bean
     * @return
     */
    public boolean UnFinish2Complete(DeliverInfoBean bean) {
        boolean flag = false;
        if (bean == null) {
            return flag;
        }
        getDataBaseConn();
        try {
            // Finish time comes from the device clock at call time, not from the bean. It is
            // stored both as epoch milliseconds and as text formatted to the minute with
            // yyyy-MM-dd HH:mm.
            Long timeLong = System.currentTimeMillis();
            String timeString = CommonUtil.dateToString(timeLong, "yyyy-MM-dd HH:mm");
            ContentValues cv = new ContentValues();
            cv.put("DeliverState", 4);
            cv.put("overState", bean.overState);
            cv.put("overTimeStr", timeString);
            cv.put("overTimeLong", timeLong);
            // Matches on waybillCode alone, with no state or userCode filter, so every row with
            // that code becomes state 4. Returns true even when no row matched.
            db.update(TABNAME, cv, "waybillCode = ?",
                    new String[]{bean.getWaybillCode()});
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 获得所有未交接订单
     *
     * @return
     */
    public ArrayList<DeliverInfoBean> getAllUnHandTask(String jdCode) {
        // Not-handed-over rows, with the latest handover first.
        return getAllTask(2, "handoverTimeLong", jdCode);
    }

    /**
     * 获得所有未完成订单
     *
     * @return
     */
    public ArrayList<DeliverInfoBean> getAllUnFinishTask(String jdCode) {
        return getAllTask(3, "handoverTimeLong", jdCode);
    }

    /**
     * 获得所有已完成订单
     *
     * @return
     */
    public ArrayList<DeliverInfoBean> getAllCompleteTask(String jdCode) {
        // Completed rows sort by finish time rather than by handover time.
        return getAllTask(4, "overTimeLong", jdCode);
    }

    /**
     * 根据DeliverState的状态查询并排序
     *
     * @param DeliverState
     * @return
     */
    private ArrayList<DeliverInfoBean> getAllTask(int DeliverState,
                                                  String sort, String jdCode) {
        // Returned empty, never null, when the query fails or finds nothing.
        ArrayList<DeliverInfoBean> deliverInfoBeans = new ArrayList<>();
        getDataBaseConn();
        Cursor cursor = null;
        try {
            // The sort column is concatenated straight into ORDER BY with DESC, so the largest
            // timestamp comes first and callers must pass a plain column name.
            cursor = db.query(TABNAME, null,
                    "DeliverState = ? and userCode = ?",
                    new String[]{String.valueOf(DeliverState), jdCode}, null, null,
                    sort + " DESC");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A query that threw leaves cursor null. That case and an empty result both return the
        // empty list.
        if (cursor == null || cursor.getCount() == 0) {
            closeCursor(cursor);
            return deliverInfoBeans;
        }
        // The count check guarantees at least one row, so the do-while reads the first row before
        // advancing and stops when moveToNext finds no more.
        cursor.moveToFirst();
        do {
            DeliverInfoBean bean = new DeliverInfoBean();
            // Only the columns below are copied into the bean. handoverTimeLong and overTimeLong
            // drive the sort but are not read back.
            bean.setHandoverTimeStr(cursor.getString(cursor
                    .getColumnIndex("handoverTimeStr")));
            bean.setWaybillCode(cursor.getString(cursor
                    .getColumnIndex("waybillCode")));
            bean.setReceiver(cursor.getString(cursor
                    .getColumnIndex("receiver")));
            bean.setReceiverTel(cursor.getString(cursor
                    .getColumnIndex("receiverTel")));
            bean.setRecevierAddress(cursor.getString(cursor
                    .getColumnIndex("recevierAddress")));
            bean.setReceiveMoney(cursor.getFloat(cursor
                    .getColumnIndex("receiveMoney")));
            bean.setCallNum(cursor.getInt(cursor
                    .getColumnIndex("callNum")));
            bean.setOverTimeStr(cursor.getString(cursor
                    .getColumnIndex("overTimeStr")));
            bean.DeliverState = cursor.getInt(cursor
                    .getColumnIndex("DeliverState"));

            bean.overState = cursor
                    .getInt(cursor.getColumnIndex("overState"));

            deliverInfoBeans.add(bean);
        } while (cursor.moveToNext());
        closeCursor(cursor);
        return deliverInfoBeans;
    }

    /**
     * 通话
     *
     * @param infoBean
     * @return
     */
    public boolean callPhoneSum(DeliverInfoBean infoBean) {
        boolean flag = false;
        if (infoBean == null) {
            return flag;
        }
        getDataBaseConn();
        try {
            ContentValues cv = new ContentValues();
            // Writes the count already held in the bean and increments nothing here, so any
            // increment has to be made on the bean first. Matches on waybillCode only.
            cv.put("callNum", infoBean.getCallNum());
            db.update(TABNAME, cv, "waybillCode = ?",
                    new String[]{infoBean.getWaybillCode()});
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    public boolean delDeliverInfo(DeliverInfoBean infoBean) {
        boolean flag = false;
        if (infoBean == null) {
            return flag;
        }
        getDataBaseConn();
        try {
            // True only when at least one row with this waybill code was removed. Zero matches or
            // an exception give false.
            int num = db.delete(TABNAME, "waybillCode = ?",
                    new String[]{infoBean.getWaybillCode()});
            if (num > 0) {
                flag = true;
            } else {
                flag = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 删除超过15天的数据
     */
    public boolean delOverDay() {
        getDataBaseConn();
        boolean flag = false;
        // The cutoff is based on the saved login time, and falls back to the current time when
        // none is saved.
        Long curTime = SharePreUtil.getLongToSharePreference("Login_time", System.currentTimeMillis());
        Long time = curTime - 15 * DateUtils.DAY_IN_MILLIS;
        try {
            // Not-handed-over and unfinished rows age by handover time, completed rows by finish
            // time. For example, a completed row handed over 20 days ago but finished 10 days ago
            // survives. The same cutoff fills both placeholders.
            int num = db.delete(TABNAME, "(DeliverState in (2,3) and handoverTimelong < ? )  or (DeliverState = 4 and overTimeLong < ?)",
                    new String[]{time + "", time + ""});
            // Returns false when nothing was old enough to delete, not only on error.
            if (num > 0) {
                flag = true;
            } else {
                flag = false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return flag;
    }


}
