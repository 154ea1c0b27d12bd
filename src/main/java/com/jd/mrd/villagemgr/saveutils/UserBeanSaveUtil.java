/*
 * Persists one UserInfoBean in the private "base64" preferences file under the key "UserInfoBean"
 * by Java-serializing it to bytes and storing those as a Base64 string; reading reverses the
 * steps. Each save overwrites the previous entry, and a read returns null when nothing can be
 * restored.
 */
package com.jd.mrd.villagemgr.saveutils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import com.jd.mrd.villagemgr.entity.UserInfoBean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class UserBeanSaveUtil {



    /**
     *  存储实体类对象
     * @param userBean 用户信息对象
     * @param context
     */
        public static void saveUserBean(UserInfoBean userBean,Context context){
            try {
                SharedPreferences sp = context.getSharedPreferences("base64", Context.MODE_PRIVATE);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                ObjectOutputStream oos = new ObjectOutputStream(baos);
                // writeObject needs UserInfoBean and the objects it holds to be Serializable;
                // otherwise it throws, the exception is caught below and nothing is stored.
                oos.writeObject(userBean);
                String UserInfoBean_Base64 = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("UserInfoBean", UserInfoBean_Base64);
                editor.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs after the try block, so it is logged even when serializing or saving threw.
            Log.i("ok","存储成功");
        }

    /**
     * @param context 读取实体类对象
     */
        public static UserInfoBean readUserBean(Context context){
            UserInfoBean userBean=null;
            try{
                SharedPreferences sp_product = context.getSharedPreferences("base64", Context.MODE_PRIVATE);
                // When nothing was saved the empty default decodes to no bytes, the
                // ObjectInputStream constructor fails to read a stream header, and the outer catch
                // leaves userBean null.
                String productBase64 = sp_product.getString("UserInfoBean", "");

                //读取字节
                byte[] base64 = Base64.decode(productBase64.getBytes(), Base64.DEFAULT);

                //封装到字节流
                ByteArrayInputStream bais = new ByteArrayInputStream(base64);
                //再次封装
                ObjectInputStream bis = new ObjectInputStream(bais);
                try {
                    //读取对象
                    userBean= (UserInfoBean)bis.readObject();
                } catch (ClassNotFoundException e) {
                    // A missing class also leaves userBean null, so callers must handle a null
                    // result in every failure case.
                    e.printStackTrace();
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            return userBean;
        }

}
