/*
 * Shows a static help page for commissions: onCreate inflates the layout, wires the views through
 * initView and then reports a page view to the JDMa analytics SDK, tagged "bangzhu" with the
 * current user's code as pin. The help text comes from a string resource parsed as HTML, so markup
 * inside that resource renders as styled text rather than raw tags.
 */
package com.jd.mrd.villagemgr.page;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.jd.mrd.villagemgr.JDSendApp;
import com.jd.mrd.villagemgr.R;
import com.jd.mrd.villagemgr.view.TitleView;
import com.weltetia.jdmanew.JDMaUtils;
import com.weltetia.jdmanew.sdkinterface.MaReportCommonInfo;

/**
 * Handle my commission help
 * 
 */
public class MyCommissionHelpActivity extends BaseActivity {
    private TextView help_tv;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mycommission_help_layout);
        initView();
       // jdma page view report
		MaReportCommonInfo param=new MaReportCommonInfo();
		param.pin=JDSendApp.getInstance().getUserInfo().getUserCode();
		param.curPage="bangzhu";
		param.bussinessType=JDMaUtils.LogType.LOGPV;
		
		JDMaUtils.sendPagePv(this, JDSendApp.getInstance().getMaInitCommonInfo(), param, null);
    }
    
    private void initView() {
       TitleView titleview = (TitleView) findViewById(R.id.myCommission_help_titleView); 
       // Tapping the title bar's back image just closes this screen.
       titleview.getBackImage().setOnClickListener(new View.OnClickListener(){
           @Override
           public void onClick(View arg0) {
               finish();
           }
       });
       help_tv = (TextView) findViewById(R.id.help_tv);
       help_tv.setText(Html.fromHtml(getResources().getText(R.string.myCommission_help_i_1).toString()));
    }
}
