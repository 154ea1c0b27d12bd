/*
 * Collects free-text feedback and sends it, with user and device details, to the feedback server
 * through RequestManager. The title bar's right button triggers submitOpinion, which checks the
 * text and builds the parameters with createOpinionSetting. On a reply it thanks the user and
 * closes; on a network error it only shows a toast, so the text stays for another try. Empty input
 * is stopped before any request is made.
 */
package com.jd.mrd.villagemgr.page;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jd.mrd.common.msg.ClientConfig;
import com.jd.mrd.villagemgr.JDSendApp;
import com.jd.mrd.villagemgr.R;
import com.jd.mrd.villagemgr.http.HttpSetting;
import com.jd.mrd.villagemgr.http.RequestManager;
import com.jd.mrd.villagemgr.utils.CommonUtil;
import com.jd.mrd.villagemgr.view.TitleView;
import com.weltetia.jdmanew.JDMaUtils;
import com.weltetia.jdmanew.sdkinterface.MaReportCommonInfo;

import org.json.JSONObject;

public class OpinionReportActivity extends JdActivity {
	private TitleView titleView = null;
	private EditText reportEt = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isLoaded = true;
		setContentView(R.layout.opinion_report_activity_layout);
        // Reports a page view tagged "yijian" for the current user.
        MaReportCommonInfo maReportCommonInfo = new MaReportCommonInfo();
        maReportCommonInfo.pin = JDSendApp.getInstance().getUserInfo().getUserCode();
        maReportCommonInfo.curPage = "yijian";
        maReportCommonInfo.bussinessType = JDMaUtils.LogType.LOGPV;
        JDMaUtils.sendPagePv(this,JDSendApp.getInstance().getMaInitCommonInfo(),maReportCommonInfo,null);
		titleView = (TitleView)findViewById(R.id.opinion_report_title);
		reportEt = (EditText)findViewById(R.id.opinion_report_et);
		titleView.setTitleName("意见反馈");
		titleView.getBackImage().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The right title button serves as the send button.
		titleView.getRightImgButton().setImageResource(R.drawable.opinion_report_btn);
		titleView.getRightImgButton().setVisibility(View.VISIBLE);
		titleView.getRightImgButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitOpinion();
			}
		});
	}
	/**
	 * The JdActivity request hooks stay empty; the feedback request is built by
	 * createOpinionSetting instead.
	 */
	@Override
	protected HttpSetting onCreatHttpSetting() {
		return null;
	}

	@Override
	protected void onBindView(Object obj) {

	}

	@Override
	public Object parser(JSONObject jsonObject) {
		return null;
	}
	
	private void submitOpinion(){
		// The text is trimmed, so input of only spaces counts as empty and is refused with a
		// prompt.
		String contentText = reportEt.getText().toString().trim();
		if(!TextUtils.isEmpty(contentText)){
			// The success listener shows a toast and finishes. The error listener leaves the
			// screen open with the text intact.
			RequestManager.addHttpRequestTask(createOpinionSetting("/feedback/submit", contentText), new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					CommonUtil.showToastShort(OpinionReportActivity.this, "我们已收到您的吐槽与建议");
					finish();
				}
			}, new Response.ErrorListener() {
				
				@Override
				public void onErrorResponse(VolleyError arg0) {
					CommonUtil.showToastShort(OpinionReportActivity.this, "我们立马进行了上报,可是被网络阻止了,看看网络是否良好?");
				}
			}, OpinionReportActivity.this);
		}else{
			CommonUtil.showToastShort(OpinionReportActivity.this, "请输入您的反馈内容");
		}
	}
	
	/**
	 * Builds the request parameters. The content is URL-encoded as UTF-8, and device fields come
	 * from the app's device info map through hanlderString, so a missing entry becomes blank. The
	 * host depends on ClientConfig.isRealServer.
	 */
	private HttpSetting createOpinionSetting(String functionId,String feedbackContent){
		HttpSetting setting = new HttpSetting();
		setting.setFunctionId(functionId);
		setting.putMapParams("userAccount", hanlderString(JDSendApp.getInstance().getUserInfo().getUtf8UserCode()));
		setting.putMapParams("feedbackContent",CommonUtil.toUrlEncode(feedbackContent, "utf-8"));
		setting.putMapParams("feedbackType", "2");
		setting.putMapParams("osVersion", hanlderString((String) JDSendApp.getInstance().getDeviceInfoMap().get("osVersion")));
		setting.putMapParams("deviceImsi", hanlderString((String) JDSendApp.getInstance().getDeviceInfoMap().get("deviceImsi")));
		setting.putMapParams("deviceImei", hanlderString((String) JDSendApp.getInstance().getDeviceInfoMap().get("deviceImei")));
		setting.putMapParams("deviceModel", hanlderString((String) JDSendApp.getInstance().getDeviceInfoMap().get("deviceModel")));
		setting.putMapParams("osName", "android");
		setting.putMapParams("appName", getResources().getString(R.string.app_name));
		setting.putMapParams("deviceScreen", hanlderString((String) JDSendApp.getInstance().getDeviceInfoMap().get("deviceScreen")));
		setting.putMapParams("appId", hanlderString((String) JDSendApp.getInstance().getDeviceInfoMap().get("packageName")));
		setting.putMapParams("appVersion", hanlderString((String) JDSendApp.getInstance().getDeviceInfoMap().get("appVersion")));
		setting.setHost(ClientConfig.getFeedbackServerAddress(ClientConfig.isRealServer));
		return setting;
	}
	
	/**
	 * Turns null or empty into "" so every parameter is sent with a string value.
	 */
	private String hanlderString(String str){
		return (str == null || TextUtils.isEmpty(str)) ? "" : str;
	}

}
