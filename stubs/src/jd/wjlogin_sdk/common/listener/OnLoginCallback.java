// Stand-in for the sign-in SDK's OnLoginCallback: the result of a password sign-in.
package jd.wjlogin_sdk.common.listener;

import jd.wjlogin_sdk.model.FailResult;
import jd.wjlogin_sdk.model.JumpResult;
import jd.wjlogin_sdk.model.PicDataInfo;

public interface OnLoginCallback {
	void onSuccess();

	void onFail(FailResult failResult, PicDataInfo picDataInfo);

	void onFail(FailResult failResult, JumpResult jumpResult, PicDataInfo picDataInfo);

	/** error is JSON: {"errMsg":"..."} */
	void onError(String error);
}
