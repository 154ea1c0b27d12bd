// Stand-in for the sign-in SDK's OnReqJumpTokenCallback: the result of a jump-token request.
package jd.wjlogin_sdk.common.listener;

import jd.wjlogin_sdk.model.FailResult;

public interface OnReqJumpTokenCallback {
	void onSuccess(String jumpUrl, String tokenKey);

	void onFail(FailResult failResult);

	void onError(String error);
}
