// Stand-in for the sign-in SDK's PicDataInfo: a verification-code picture and the code typed for it (the stand-in never asks for one).
package jd.wjlogin_sdk.model;

public class PicDataInfo {
	private byte[] sPicData;

	public byte[] getsPicData() {
		return sPicData;
	}

	public void setAuthCode(String authCode) {
	}
}
