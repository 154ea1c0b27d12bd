/*
 * Shows the business introduction screen from a static layout, links the title view's back image
 * to closing the screen, and reports one page view for the current user under the page code
 * "yewujieshao".
 */
package com.jd.mrd.villagemgr.page;

import android.os.Bundle;
import android.view.View;

import com.jd.mrd.villagemgr.JDSendApp;
import com.jd.mrd.villagemgr.R;
import com.jd.mrd.villagemgr.view.TitleView;
import com.weltetia.jdmanew.JDMaUtils;
import com.weltetia.jdmanew.sdkinterface.MaReportCommonInfo;

/**
 *@description 业务介绍
 */
public class BusinessIntroduceActivity extends BaseActivity {
	private TitleView	mTitleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.business_introduce_layout);
		mTitleView=(TitleView)findViewById(R.id.titleView);
		setListener();
		MaReportCommonInfo maReportCommonInfo = new MaReportCommonInfo();
        maReportCommonInfo.pin = JDSendApp.getInstance().getUserInfo().getUserCode();
        maReportCommonInfo.curPage = "yewujieshao";
        maReportCommonInfo.bussinessType = JDMaUtils.LogType.LOGPV;
        JDMaUtils.sendPagePv(this, JDSendApp.getInstance().getMaInitCommonInfo(),maReportCommonInfo ,null);
	}
	/**
	 * Must run after mTitleView is found in onCreate; calling it earlier would use a null title
	 * view.
	 */
	public void setListener(){
		mTitleView.getBackImage().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

}
