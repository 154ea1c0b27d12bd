/*
 * Shows the signed-in staff member's profile, fetched from the server endpoint cep/getPersonInfo
 * and keyed by a JD account code. onCreatHttpSetting builds the request, parser turns the JSON
 * response into a PersonInfoBean, and onBindView copies that bean into the text views through
 * initData. The bean field is the shared state: parser writes it and starts the cooperation
 * barcode image download, while initData reads it and also hands it back to the calling screen as
 * the activity result.
 */
package com.jd.mrd.villagemgr.page;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jd.mrd.common.msg.ClientConfig;
import com.jd.mrd.villagemgr.JDSendApp;
import com.jd.mrd.villagemgr.R;
import com.jd.mrd.villagemgr.entity.PersonInfoBean;
import com.jd.mrd.villagemgr.http.HttpSetting;
import com.jd.mrd.villagemgr.utils.AsyncImageLoader;
import com.jd.mrd.villagemgr.utils.HttpImageLoad;
import com.jd.mrd.villagemgr.view.LoadingDialog;
import com.jd.mrd.villagemgr.view.TitleView;
import com.weltetia.jdmanew.JDMaUtils;
import com.weltetia.jdmanew.sdkinterface.MaReportCommonInfo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalInfoActivity extends JdActivity {
	private TitleView mTitleView;
	private TextView mNameTextView, mCooperationTextView, mCooperationCodeTextView, mAccountTextView, mPhoneTextView,
			mDeliveryTextView, mPromotionAreasTextView;
	private String mJDcode;
	private PersonInfoBean bean;
	private ImageView mCooperationIv = null;
	private AsyncImageLoader asyncImageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_info);
		initViews();
		setListener();
		asyncImageLoader = new AsyncImageLoader(this);
		
		// Reports a page view tagged with the current user's code as pin.
		MaReportCommonInfo reportCommonInfo = new MaReportCommonInfo();
		reportCommonInfo.pin = JDSendApp.getInstance().getUserInfo().getUserCode();
		reportCommonInfo.curPage = "wodexinxi";
		reportCommonInfo.bussinessType = JDMaUtils.LogType.LOGPV;
		JDMaUtils.sendPagePv(this, JDSendApp.getInstance().getMaInitCommonInfo(), reportCommonInfo, null);
	}

	/**
	 * Fetches a barcode image for the bean's cooperation code from the configured server and shows
	 * it in mCooperationIv; bean must already be parsed, since the URL reads from it.
	 */
	private void loadCooperationImage() {
		HttpImageLoad.loadImage(ClientConfig.getHttpServerAddress(ClientConfig.isRealServer) + "/download/drawBarCode?cooperationCode="
				+ bean.getCooperationCode(),mCooperationIv);
	}

	private void initViews() {
		mTitleView = (TitleView) findViewById(R.id.titleView);
		mNameTextView = (TextView) findViewById(R.id.tv_person_name);
		mCooperationTextView = (TextView) findViewById(R.id.tv_person_cooperation);
		mCooperationCodeTextView = (TextView) findViewById(R.id.tv_person_cooperationCode);
		mAccountTextView = (TextView) findViewById(R.id.tv_person_account);
		mPhoneTextView = (TextView) findViewById(R.id.tv_person_phone);
		mDeliveryTextView = (TextView) findViewById(R.id.tv_person_delivery);
		mPromotionAreasTextView = (TextView) findViewById(R.id.tv_person_promotion);
		mCooperationIv = (ImageView) findViewById(R.id.person_cooperationCode_image);
	}

	private void initData() {
		// Each field is set only when non-empty, so missing values leave the layout's default text
		// in place.
		if (null != bean) {
			if (!TextUtils.isEmpty(bean.getStaffName())) {
				mNameTextView.setText(bean.getStaffName());
			}
			if (!TextUtils.isEmpty(bean.getCooperationName())) {
				mCooperationTextView.setText(bean.getCooperationName());
			}
			if (!TextUtils.isEmpty(bean.getCooperationCode())) {
				mCooperationCodeTextView.setText(bean.getCooperationCode());
			}
			if (!TextUtils.isEmpty(bean.getJdAccount())) {
				mAccountTextView.setText(bean.getJdAccount());
			}
			if (!TextUtils.isEmpty(bean.getPhone())) {
				mPhoneTextView.setText(bean.getPhone());
			}

			setList2TextView(bean.getDeliveryAreas(), mDeliveryTextView);

			setList2TextView(bean.getPromotionAreas(), mPromotionAreasTextView);
			
			// The result (code 1001, extra "PersonalInfo") is set only when a bean exists, so a
			// caller gets the profile back only after a successful load.
			Intent intent = new Intent();
			intent.putExtra("PersonalInfo", bean);
			setResult(1001, intent);
		}
	}

	@Override
	protected void onShowLoading() {
		LoadingDialog.show(PersonalInfoActivity.this);

	}

	@Override
	protected void onCloseLoading() {
		LoadingDialog.dismiss(PersonalInfoActivity.this);
	}

	/**
	 * Joins the list with newlines, one entry per line and no trailing newline, so ["A","B"]
	 * becomes "A\nB"; a null or empty list returns early and leaves the view's text unchanged.
	 */
	private void setList2TextView(ArrayList<String> list, TextView textView) {
		StringBuffer sb = null;
		if (null == list || list.isEmpty()) {
			return;
		}
		sb = new StringBuffer();
		for (int i = 0; i < list.size(); i++) {
			if (i != list.size() - 1) {
				sb.append(list.get(i) + "\n");
			} else {
				sb.append(list.get(i));
			}
		}
		textView.setText(sb);
	}

	public void setListener() {
		mTitleView.getBackImage().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	@Override
	protected HttpSetting onCreatHttpSetting() {
		HttpSetting setting = new HttpSetting();
		if (TextUtils.isEmpty(mJDcode)) {// 为空时从当前用户信息获取
			// The resolved code is kept in mJDcode, so later requests reuse it instead of reading
			// user info again.
			mJDcode = JDSendApp.getInstance().getUserInfo().getUtf8UserCode();
		}
		setting.setFunctionId("cep/getPersonInfo");
		setting.putMapParams("jdAccount", mJDcode);
		return setting;
	}

	@Override
	protected void onBindView(Object object) {
		// 加载数据
		initData();
		// Closes the loading dialog after the views are filled, whether or not a bean was parsed.
		onCloseLoading();
	}

	@Override
	public Object parser(JSONObject obj) {
		// 进行数据解析
		try {
			// getInt throws JSONException when "code" is absent or not a number, which skips the
			// rest of the parsing and leaves bean as it was.
			obj.getInt("code");
			JSONObject object = obj.getJSONObject("data");
			Gson gson = new Gson();
			bean = gson.fromJson(object.toString(), PersonInfoBean.class);
			// Starts the barcode download here, right after bean is set, because the image URL
			// needs the cooperation code.
			loadCooperationImage();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Returns the field, so after a JSONException this is null on the first load or the
		// previously parsed bean afterwards.
		return bean;
	}
}
