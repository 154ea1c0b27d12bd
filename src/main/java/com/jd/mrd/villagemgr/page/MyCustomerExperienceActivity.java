/*
 * Shows a static customer experience screen whose only control is the title bar's back button,
 * which closes it. A page view is reported when the screen is created.
 */
package com.jd.mrd.villagemgr.page;

import android.os.Bundle;
import android.view.View;

import com.jd.mrd.villagemgr.JDSendApp;
import com.jd.mrd.villagemgr.R;
import com.jd.mrd.villagemgr.view.TitleView;
import com.weltetia.jdmanew.JDMaUtils;
import com.weltetia.jdmanew.sdkinterface.MaReportCommonInfo;

public class MyCustomerExperienceActivity extends BaseActivity {
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mycustomer_experience_layout);
        initView();
        // Page-view report tagged "kehu2" with the user's code as pin, sent after the views are
        // set up.
        MaReportCommonInfo maReportCommonInfo = new MaReportCommonInfo();
        maReportCommonInfo.pin = JDSendApp.getInstance().getUserInfo().getUserCode();
        maReportCommonInfo.curPage = "kehu2";
        maReportCommonInfo.bussinessType = JDMaUtils.LogType.LOGPV;
        JDMaUtils.sendPagePv(this,JDSendApp.getInstance().getMaInitCommonInfo(),maReportCommonInfo,null);
    }
    
	
    /**
     * 初始化View
     */
    private void initView(){
    	// The back image comes from the TitleView declared in the layout.
    	TitleView titleview = (TitleView) findViewById(R.id.myCustomer_experience_titleView);
    	titleview.getBackImage().setOnClickListener(new View.OnClickListener() {

    		@Override
    		public void onClick(View arg0) {
    			MyCustomerExperienceActivity.this.finish();
    		}
    	});
    }
}
