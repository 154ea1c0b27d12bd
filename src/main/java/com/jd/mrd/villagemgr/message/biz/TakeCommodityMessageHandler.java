/*
 * Handles a pushed pending-pickup message by parsing the outer JSON, reading its "message" string
 * and turning it into a TakeCommodityBean with Gson. The bean is tagged with the current user's
 * code and checked against the database by waybill code. A new bean is inserted and passed to
 * every listener whose mode action is "TakeCommodityActivity". If there is no such listener and
 * that activity is not running, the user gets a vibration and a status-bar notification that opens
 * it. The nested adapter converts Timestamp values to and from "yyyy-MM-dd HH:mm:ss" strings.
 */
package com.jd.mrd.villagemgr.message.biz;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.jd.mrd.common.util.CommonUtils;
import com.jd.mrd.villagemgr.JDSendApp;
import com.jd.mrd.villagemgr.R;
import com.jd.mrd.villagemgr.database.DatabaseHelp;
import com.jd.mrd.villagemgr.entity.MessageListener;
import com.jd.mrd.villagemgr.entity.TakeCommodityBean;
import com.jd.mrd.villagemgr.page.TakeCommodityActivity;

import java.lang.reflect.Type;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *@description 待取货活动推送消息处理类
 */
public class TakeCommodityMessageHandler implements IMessageHandle {

    /**
     * Held for the running-activity lookup in messageHandle.
     */
    private JDSendApp application=null;
    public TakeCommodityMessageHandler(JDSendApp application){
        this.application=application;
    }

 	/**
 	 * Bad outer JSON or a missing "message" key raises JSONException, which is only printed, so
 	 * that push is dropped with nothing stored or shown.
 	 */
 	@Override
 	public void messageHandle(String message,
 			ArrayList<MessageListener> listenerList) {
 		Gson gson = new Gson();
 		// 解析JSON内容
         JSONObject object;
 		try {
 			object = new JSONObject(message);
 			String messageContent = object.getString("message");
 		     // 反序列化
 	       TakeCommodityBean takeCommodityBean = gson.fromJson(messageContent, TakeCommodityBean.class);
 	       // Gson returns null for an empty payload, and the whole message is then skipped.
 	       if(takeCommodityBean!=null){
 	           //保存到数据库
 	    	   takeCommodityBean.setAppertain(JDSendApp.getInstance().getUserInfo().getUtf8UserCode());
 	    	   // The waybill code is the duplicate key: a second push with the same code does
 	    	   // nothing, with no insert, no listener call and no notification.
 	    	   boolean isExistTask = DatabaseHelp.queryTakeCommodityExist(takeCommodityBean.getWaybillCode());
               if (!isExistTask){
       			 DatabaseHelp.insertTakeCommodity(takeCommodityBean);
 	 	            MessageListener tipListener=null;
 	 	           // Every matching listener is called, and tipListener ends up as the last match;
 	 	           // it only records that at least one in-app listener was present.
 	 	           for(MessageListener listener:listenerList){
 	 	        	   if ("TakeCommodityActivity".equals(listener.getModeAction())){
 	 	        		   tipListener = listener;
	 	   		           listener.getListener().receiver(takeCommodityBean,false);
	 	        	   }
 	 	           }
 	 	          String runningName=CommonUtils.getRunningActivityName(application);
 	 	          // A notification needs both conditions: for example, with a matching listener
 	 	          // registered but another screen in front, none is posted.
 	 	          if (!runningName.equals("TakeCommodityActivity")&& tipListener==null) {
 	 	            NotificationManager mNotificationManager = (NotificationManager)JDSendApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
 	 	   	        //获取显示通知
 	 	   			Notification notification=new Notification(R.drawable.ic_launcher,"乡村管家",System.currentTimeMillis());
 	 	   			// Sound only; FLAG_AUTO_CANCEL removes the notification once it is tapped.
 	 	   			notification.defaults=Notification.DEFAULT_SOUND;
 	 	   			notification.flags=notification.flags | Notification.FLAG_AUTO_CANCEL;
 	 	    		CharSequence contentTitle = "您有新的待取货订单，请点击查看。";//通知栏标题
 	 	    		CharSequence contentText = "详情点击进入";//通知栏内容 
 	 	    	    Intent notificationIntent = new Intent(JDSendApp.getInstance(),TakeCommodityActivity.class);
 	 	    	    //点击跳转到指定Activity
 	 	    	    PendingIntent contentIntent = PendingIntent.getActivity(JDSendApp.getInstance(), 0,notificationIntent, 0);
 	 	    	    Vibrator vibrator = (Vibrator) JDSendApp.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
 	 	    	     //振动500毫秒
 	 	    	    vibrator.vibrate(500);
 	 	    	    notification.setLatestEventInfo(JDSendApp.getInstance(),
 	 	    	    		contentTitle, contentText, contentIntent);
 	 	    	    // The fixed id 10087 makes a newer pickup notification replace the older one
 	 	    	    // instead of stacking beside it.
 	 	    	    mNotificationManager.notify(10087, notification);
 	 	          }
 	 	       }
 	        }
         } catch (JSONException e) {
 			e.printStackTrace();
 		}
   }

   /**
    * A non-static inner class, so each adapter needs an enclosing handler. Both methods share one
    * SimpleDateFormat, which keeps mutable state, so one adapter should not serve several threads
    * at once. Milliseconds are lost: a value 1.5 s past a whole minute serializes as ":01" and
    * reads back as ":01.000".
    */
   class TimestampTypeAdapter implements JsonSerializer<Timestamp>, JsonDeserializer<Timestamp>
   {
       private final DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
  
       @Override
       public JsonElement serialize(Timestamp ts, Type t, JsonSerializationContext jsc)
       {
           String dfString = format.format(new Date(ts.getTime()));
           return new JsonPrimitive(dfString);
       }
  
       @Override
       public Timestamp deserialize(JsonElement json, Type t, JsonDeserializationContext jsc) throws JsonParseException
       {
           // Objects, arrays and JsonNull are not JsonPrimitive, so they are rejected before
           // parsing.
           if (!(json instanceof JsonPrimitive))
           {
               throw new JsonParseException("The date should be a string value");
           }
  
           try
           {
               // A numeric primitive such as 123 fails to parse and is wrapped as
               // JsonParseException. parse(String) stops at the end of the pattern, so trailing
               // text after the seconds is ignored.
               Date date = format.parse(json.getAsString());
               return new Timestamp(date.getTime());
           }
           catch (ParseException e)
           {
               throw new JsonParseException(e);
           }
       }
   }
}
