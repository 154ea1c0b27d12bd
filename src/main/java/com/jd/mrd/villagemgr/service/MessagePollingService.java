/*
 * Background worker that polls the server for two kinds of notices, company (noticeType 1) and
 * personal (noticeType 2), through Volley. Each run builds both requests from the last query time
 * stored per user in the "QueryTime" preferences and queues them; replies arrive later in the two
 * listeners. A listener parses the reply, stores the server's new query time, saves the notices
 * through MessageOP, then broadcasts unread totals read back from the database. The personal
 * listener also raises a status-bar notification for delivery-list updates.
 */
package com.jd.mrd.villagemgr.service;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jd.mrd.villagemgr.JDSendApp;
import com.jd.mrd.villagemgr.R;
import com.jd.mrd.villagemgr.database.MessageOP;
import com.jd.mrd.villagemgr.entity.MessageInfoBean;
import com.jd.mrd.villagemgr.http.HttpSetting;
import com.jd.mrd.villagemgr.http.MyJsonRequest;
import com.jd.mrd.villagemgr.http.RequestManager;
import com.jd.mrd.villagemgr.page.DeliverGoodsActivity;
import com.jd.mrd.villagemgr.utils.CommonUtil;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessagePollingService extends IntentService {

    /**
     * Cleared at the end of onHandleIntent, which is reached as soon as both requests are queued,
     * not when their responses arrive.
     */
    public static boolean isAlarmRun=false;

    public static int MSG_REPREAT_REQUEST_CODE=1234567;
    /**
     * 30 * 60 * 1000 = 1,800,000 ms, that is thirty minutes.
     */
    public static int ALARM_MILLIS=30*60*1000;

    public MessagePollingService(){
        super("MessagePollingService");
    }

    private MessageOP messageOP = new MessageOP();
    /**
     * Written by both parsers, each of which resets it to null before parsing, so its content
     * belongs to whichever parser ran last.
     */
    private ArrayList<MessageInfoBean> messageInfoBeanList;
    private ArrayList<MessageInfoBean> companyMessageInfoBeans;
    private ArrayList<MessageInfoBean> personalMessageInfoBeans;


    @Override
    protected void onHandleIntent(Intent intent) {
       Log.d("test","MessagePollingService--------------------start");

        // Both calls only enqueue requests and return at once; parsing, saving and broadcasting
        // happen later in the listeners.
        getCompanyPromotionLink();
        getPersonalPromotionLink();

        isAlarmRun=false;
        Log.d("test","MessagePollingService--------------------end");
    }

    @SuppressLint("NewApi")
    public void doNotification(String tickerText, String contentTitle, String contentText) {
        //获取NotificationManager实例
        NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        int icon = R.drawable.ic_launcher;
        long when = System.currentTimeMillis();

        Context context = getApplicationContext();
        Intent notificationIntent = new Intent(this, DeliverGoodsActivity.class); //点击该通知后要跳转的Activity
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationIntent.putExtra("message", true);
        // With request code 0 and FLAG_UPDATE_CURRENT, a matching existing PendingIntent gets its
        // extras replaced instead of a new one being created.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder builder = new Notification.Builder(context);
        builder.setOngoing(true); //悬浮
        builder.setTicker(tickerText);
        builder.setWhen(when);
        builder.setContentTitle("您的待交接订单列表有更新,请点击查看");
        builder.setContentText("详情点击进入");
        // With auto-cancel the notification is removed once the user taps it.
        builder.setAutoCancel(true);
        builder.setSmallIcon(icon);
        builder.setContentIntent(contentIntent);
        // Posted with the fixed id 1, so a newer delivery notice replaces the one already shown
        // instead of stacking.
        Notification notification = builder.getNotification();

        //用mNotificationManager的notify方法通知用户生成标题栏消息通知

        mNotificationManager.notify(1, notification);

    }


    /**
     * 获取企业消息列表：只需要给查询时间和用户账号
     */
    private void getCompanyPromotionLink() {
        SharedPreferences mySharedPreferences = getSharedPreferences("QueryTime", Context.MODE_PRIVATE);
        // Defaults to 0 when this account has no saved time yet; the key includes the user code,
        // so each account keeps its own time.
        Long lastRequestTime = mySharedPreferences.getLong("companyQueryTime-" + JDSendApp.getInstance().getUserInfo().getUtf8UserCode(), 0);

        /**
         * 构建请求
         */
        HttpSetting httpSetting = new HttpSetting();
        httpSetting.setFunctionId("cep/getNoticeList");
        /**
         * 增加jdAccount参数
         */
        httpSetting.putMapParams("jdAccount", JDSendApp.getInstance().getUserInfo().getUtf8UserCode());
        // Selects company notices; the personal request sends "2" to the same function.
        httpSetting.putMapParams("noticeType", "1");
        httpSetting.putMapParams("lastRequestTime", lastRequestTime + "");

        // When HttpSetting reports an image request, nothing is built or sent.
        if (!httpSetting.isImgrequest()) {
            MyJsonRequest postJsonRequest;
            if (httpSetting.isPost()) {

                // For POST the body comes from getParams, converted from the setting's JSON
                // parameters; the anonymous subclass reads httpSetting, so that local must stay
                // effectively final.
                postJsonRequest = new MyJsonRequest(Request.Method.POST, httpSetting.creatFinalUrl(), listener_getCompanyPromotionLink, errorListener) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        return CommonUtil.getMapForJson(httpSetting.getJsonParams());
                    }

                };
            } else {

                postJsonRequest = new MyJsonRequest(Request.Method.GET, httpSetting.creatFinalUrl(), listener_getCompanyPromotionLink, errorListener);
            }
            // Tagged with this service, which gives the request a 5 s timeout with one retry (see
            // addRequest).
            addRequest(postJsonRequest, this);
        }
    }

    /**
     * 获取个人消息列表
     */
    private void getPersonalPromotionLink() {
        SharedPreferences mySharedPreferences = getSharedPreferences("QueryTime", Context.MODE_PRIVATE);
        // Same pattern as the company request but with the personalQueryTime key and noticeType 2,
        // so the two stored times advance independently.
        Long lastRequestTime = mySharedPreferences.getLong("personalQueryTime-" + JDSendApp.getInstance().getUserInfo().getUtf8UserCode(), 0);

        /**
         * 构建请求
         */
        HttpSetting httpSetting = new HttpSetting();
        httpSetting.setFunctionId("cep/getNoticeList");
        /**
         * 增加jdAccount参数
         */
        httpSetting.putMapParams("jdAccount", JDSendApp.getInstance().getUserInfo().getUtf8UserCode());
        httpSetting.putMapParams("noticeType", "2");
        httpSetting.putMapParams("lastRequestTime", lastRequestTime + "");

        if (!httpSetting.isImgrequest()) {
            MyJsonRequest postJsonRequest;
            if (httpSetting.isPost()) {

                postJsonRequest = new MyJsonRequest(Request.Method.POST, httpSetting.creatFinalUrl(), listener_getPersonalPromotionLink, errorListener) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        return CommonUtil.getMapForJson(httpSetting.getJsonParams());
                    }

                };
            } else {

                postJsonRequest = new MyJsonRequest(Request.Method.GET, httpSetting.creatFinalUrl(), listener_getPersonalPromotionLink, errorListener);
            }
            addRequest(postJsonRequest, this);
        }
    }

    /**
     * 个人消息回调
     */
    private Response.Listener<JSONObject> listener_getPersonalPromotionLink = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject jsonObject) {
            // Null here means a non-zero code, a JSON error or a "null" notices field; nothing is
            // then saved or broadcast.
            personalMessageInfoBeans = (ArrayList<MessageInfoBean>) parserGetPersonalPromotionLink(jsonObject);
            if (personalMessageInfoBeans != null) {
                // Walks by index and steps i back after each removal, so the element shifted into
                // slot i is checked too. Notice types 11 and 12 (delivery list updates) are dropped
                // before saving and announced by the notification that opens the delivery screen.
                MessageInfoBean deliveryNotice = null;
                for (int i = 0; i < personalMessageInfoBeans.size(); i++) {
                    if (personalMessageInfoBeans.get(i).getNoticeType() == 11) {
                        deliveryNotice = personalMessageInfoBeans.remove(i);
                        i--;
                    } else if (personalMessageInfoBeans.get(i).getNoticeType() == 12) {
                        deliveryNotice = personalMessageInfoBeans.remove(i);
                        i--;
                    }
                }
                // Only the last removed notice is shown; for types [3, 11, 12] the list keeps [3]
                // and the notification uses the type-12 notice.
                if (deliveryNotice != null) {
                    doNotification(deliveryNotice.getNoticeTitle(), deliveryNotice.getNoticeTitle(), deliveryNotice.getTxtContent());
                }
                // Saves what remains, then reads both totals back from the database, so the
                // broadcasts count everything stored, not only this reply; 3 company and 2
                // personal unread give total_msg_sum 5.
                messageOP.doPersonalDBSave(personalMessageInfoBeans);
                int company_msg_sum = messageOP.getCompanyMessageMSGSUM();
                int personal_msg_sum = messageOP.getPersonalMessageMSGSUM();
                int sum = company_msg_sum + personal_msg_sum;
                Intent intent = new Intent();
                intent.putExtra("total_msg_sum", sum);
                intent.setAction("com.jd.mrd.village.message.sum");
                //消息总条数
                MessagePollingService.this.sendBroadcast(intent);

                Intent intentForTab = new Intent();
                intentForTab.putExtra("company_msg_sum", company_msg_sum);
                intentForTab.putExtra("personal_msg_sum", personal_msg_sum);
                intentForTab.setAction("com.jd.mrd.village.message.company_personal.sum");
                //两个tab各自的消息总数
                MessagePollingService.this.sendBroadcast(intentForTab);

            }
        }
    };


    private Response.Listener<JSONObject> listener_getCompanyPromotionLink = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject jsonObject) {

            companyMessageInfoBeans = (ArrayList<MessageInfoBean>) parserGetCompanyPromotionLink(jsonObject);
            // Unlike the personal listener, no notice types are filtered out or announced here.
            if (companyMessageInfoBeans != null) {

                messageOP.doCompanyDBSave(companyMessageInfoBeans);
                int company_msg_sum = messageOP.getCompanyMessageMSGSUM();
                int personal_msg_sum = messageOP.getPersonalMessageMSGSUM();
                int sum = company_msg_sum + personal_msg_sum;
                Intent intent = new Intent();
                intent.putExtra("total_msg_sum", sum);
                intent.setAction("com.jd.mrd.village.message.sum");
                //消息总条数
                MessagePollingService.this.sendBroadcast(intent);

                Intent intentForTab = new Intent();
                intentForTab.putExtra("company_msg_sum", company_msg_sum);
                intentForTab.putExtra("personal_msg_sum", personal_msg_sum);
                intentForTab.setAction("com.jd.mrd.village.message.company_personal.sum");
                //两个tab各自的消息总数
                MessagePollingService.this.sendBroadcast(intentForTab);

            }
        }
    };
    /**
     * Errors are dropped without saving a query time, so the next poll asks again from the same
     * time.
     */
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
        }
    };


    /**
     * 解析 企业消息 返回json数据
     */
    private Object parserGetCompanyPromotionLink(JSONObject jsonObject) {
        try {
            Log.d("Test", jsonObject.toString());
            // Reset first so this call cannot return notices left from the other parser's earlier
            // run.
            messageInfoBeanList = null;

            // A missing or non-numeric code, data or queryTime throws JSONException, which ends in
            // the catch and a null return.
            int code = jsonObject.getInt("code");




            if (code == 0) {
                // Stored before the notices are parsed, so even a reply with no notices moves the
                // next request's lastRequestTime forward.
                saveoQueryTime(1,jsonObject.getJSONObject("data").getLong("queryTime"));
                Gson gson = new Gson();
                JSONArray array;
                // org.json's getString returns the text "null" for a JSON null, treated as no
                // list, so null is returned and the listener skips saving; an empty array instead
                // gives an empty list that is still saved and broadcast.
                if ("null".equals(jsonObject.getJSONObject("data").getString("notices"))) {
                    array = null;
                } else {
                    array = jsonObject.getJSONObject("data").getJSONArray("notices");
                }
                if (array != null) {
                    // The anonymous TypeToken subclass keeps the generic element type, so Gson
                    // builds MessageInfoBean objects rather than maps.
                    messageInfoBeanList = gson.fromJson(array.toString(), new TypeToken<ArrayList<MessageInfoBean>>() {
                    }.getType());
                }
                return messageInfoBeanList;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Same parsing as the company version, but stores the time as the personal one through
     * saveoQueryTime(2, ...).
     */
    private Object parserGetPersonalPromotionLink(JSONObject jsonObject) {
        Log.d("Test", jsonObject.toString());
        messageInfoBeanList = null;
        try {
            int code = jsonObject.getInt("code");
            if (code == 0) {
                saveoQueryTime(2,jsonObject.getJSONObject("data").getLong("queryTime"));
                Gson gson = new Gson();
                JSONArray array;
                if ("null".equals(jsonObject.getJSONObject("data").getString("notices"))) {
                    array = null;
                } else {
                    array = jsonObject.getJSONObject("data").getJSONArray("notices");
                }
                if (array != null) {
                    messageInfoBeanList = gson.fromJson(array.toString(), new TypeToken<ArrayList<MessageInfoBean>>() {
                    }.getType());
                }
                return messageInfoBeanList;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static  void addRequest(Request<?> request, Object tag) {
        if (tag != null) {
            // 5000 ms initial timeout, one retry, backoff multiplier 1.0: Volley adds timeout ×
            // multiplier after a failure, so the retry waits up to 10000 ms. A null tag leaves
            // Volley's default policy and no tag.
            request.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
            request.setTag(tag);
        }

        // Queued on the queue from RequestManager; the call returns immediately and a listener
        // runs when the reply arrives.
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 保存返回的查询时间，用户下次查询时使用
     * @param number
     * @param queryTime
     */
    public void saveoQueryTime(int number, Long queryTime) {
        // number 1 writes the company time, 2 the personal time, and any other value writes
        // nothing; keys carry the current user code so they match what the request builders read.
        SharedPreferences mySharedPreferences = getSharedPreferences("QueryTime", Context.MODE_PRIVATE);
        if (number == 1) {
            SharedPreferences.Editor editor = mySharedPreferences.edit();
            editor.putLong("companyQueryTime-" + JDSendApp.getInstance().getUserInfo().getUtf8UserCode(), queryTime);
            // commit writes synchronously on the calling thread before returning.
            editor.commit();
        } else if (number == 2) {
            SharedPreferences.Editor editor = mySharedPreferences.edit();
            editor.putLong("personalQueryTime-" + JDSendApp.getInstance().getUserInfo().getUtf8UserCode(), queryTime);
            editor.commit();
        }
    }
}
