/*
 * Volley request that yields a JSONObject and attaches the stored access token plus the pin and
 * tgt saved in the "login_remeber" preferences as headers on each send. On each network reply,
 * parseNetworkResponse stores the server's access_token header into SharePreUtil before decoding
 * the body, so the next request's getHeaders sends that token. deliverResponse then reads the
 * body's "code" field to broadcast session-expiry or permission failures across the app, and
 * passes the response to the caller's listener in every case.
 */
package com.jd.mrd.villagemgr.http;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.jd.mrd.common.util.JDLog;
import com.jd.mrd.villagemgr.JDSendApp;
import com.jd.mrd.villagemgr.saveutils.SharePreUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义网络请求类
 */
public class MyJsonRequest extends Request<JSONObject> {

    /**
     * Receives every successfully parsed body, including bodies whose code also triggered a
     * failure broadcast.
     */
    private final Response.Listener<JSONObject> mListener;

    /**
     * Read each time headers are built, so pin and tgt reflect whatever was last saved under those
     * keys.
     */
    SharedPreferences sp = JDSendApp.getInstance().getSharedPreferences(
            "login_remeber", Context.MODE_PRIVATE);


    public MyJsonRequest(int method, String url, Response.Listener<JSONObject> listener,
                         Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
    }

    /**
     * 添加head信息
     */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Built fresh per call, so a token stored by an earlier response's parseNetworkResponse is
        // sent here; missing pin or tgt become empty strings.
        Map<String, String> headerMap = new HashMap<String, String>();
        //1.1 设置网络请求参数（重要）
        String tokenString = SharePreUtil.getAccessToken();//本地存储的accessToken
        JDLog.i("MyJsonRequest", "本地缓存的accessToken是否为空:" + TextUtils.isEmpty(tokenString));
        headerMap.put("access_token", tokenString);

        String pin = sp.getString("pin", "");
        String tgt = sp.getString("tgt", "");

        headerMap.put("pin", pin);

        headerMap.put("tgt", tgt);

        return headerMap;
    }

    @Override
    protected void deliverResponse(JSONObject response) {

        //处理fsid过期或者无权限的消息
        try {
            // getInt throws JSONException when "code" is absent or not numeric; the catch below
            // swallows it, so the listener is still called.
            int code = response.getInt("code");
            if (code == HttpCode.CODE_SESSION_FAIL) { //fsid过期
                Intent intent = new Intent("com.village.broadcast.session_fail");
                JDSendApp.getInstance().sendBroadcast(intent);

            } else if (code == HttpCode.CODE_NO_PERMISSION) { //无权限
                Intent intent = new Intent("com.village.broadcast.permission_fail");
                JDSendApp.getInstance().sendBroadcast(intent);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs after any broadcast has been sent, so the caller gets the body whether or not the
        // code signalled a failure.
        mListener.onResponse(response);
    }

    /**
     * 解析返回信息
     */
    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        Response<JSONObject> result;
        try {

            //1.1 拿取网络请求设置的参数（重要）
            String accessToken = response.headers.get("access_token");
            // Stored before the body is parsed, so the header value is kept even when the body
            // then fails to parse as JSON.
            SharePreUtil.setAccessToken(accessToken);
            JDLog.i("MyJsonRequest", "parseNetworkResponse-->>服务端返回的accessToken是否为空:" + TextUtils.isEmpty(accessToken));

            // The charset comes from the Content-Type header, and HttpHeaderParser falls back to
            // Volley's default when none is given.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response
                    .headers));
            result = Response.success(new JSONObject(jsonString),
                    HttpHeaderParser.parseCacheHeaders(response));

        } catch (UnsupportedEncodingException e) {
            // Both failure kinds reach the error listener as ParseError instead of propagating as
            // exceptions.
            result = Response.error(new ParseError(e));
        } catch (JSONException je) {
            result = Response.error(new ParseError(je));
        }
        return result;
    }

}
