// Stand-in for the sign-in SDK's WJLoginHelper: a non-empty account signs in (pin = account, A2 = fresh token), an empty one fails (code 7); reqJumpToken answers server + "/jump" and a key from its input; callbacks on the main looper.
package jd.wjlogin_sdk.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jd.mrd.common.msg.ClientConfig;

import java.util.UUID;

import jd.wjlogin_sdk.common.listener.OnLoginCallback;
import jd.wjlogin_sdk.common.listener.OnReqJumpTokenCallback;
import jd.wjlogin_sdk.model.ClientInfo;
import jd.wjlogin_sdk.model.FailResult;
import jd.wjlogin_sdk.model.PicDataInfo;
import jd.wjlogin_sdk.util.MD5;

import org.json.JSONObject;

public class WJLoginHelper {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private String pin;
	private String a2;

	public WJLoginHelper(Context context, ClientInfo clientInfo) {
	}

	public void SetDevleop(boolean develop) {
	}

	public void createGuid() {
	}

	public String getPin() {
		return pin;
	}

	public String getA2() {
		return a2;
	}

	/**
	 * md5Pwd, picDataInfo and savePwd are ignored, so any non-blank account signs in, where the
	 * sign-in SDK checks the password.
	 */
	public void JDLoginWithPassword(final String account, String md5Pwd, PicDataInfo picDataInfo, boolean savePwd,
			final OnLoginCallback callback) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (account == null || account.trim().length() == 0) {
					callback.onFail(new FailResult((byte) 7, "账号不存在"), null);
					return;
				}
				pin = account;
				a2 = UUID.randomUUID().toString().replace("-", "");
				callback.onSuccess();
			}
		});
	}

	public void reqJumpToken(final String jsonParams, final OnReqJumpTokenCallback callback) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					new JSONObject(jsonParams).getString("to");
					String jumpUrl = ClientConfig.getHttpServerAddress(ClientConfig.isRealServer) + "/jump";
					callback.onSuccess(jumpUrl, MD5.encrypt32(pin + "|" + jsonParams));
				} catch (Exception e) {
					callback.onError("{\"errMsg\":\"bad jump params\"}");
				}
			}
		});
	}
}
