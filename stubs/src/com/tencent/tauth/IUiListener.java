// Stand-in for the QQ SDK's IUiListener: the result of a QQ or Qzone share.
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
