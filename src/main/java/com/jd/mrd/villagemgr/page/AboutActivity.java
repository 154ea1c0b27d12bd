/*
 * Shows the about screen: it reports one page view for the current user, puts the app version into
 * a label, and sets up the title bar with a back button that closes the screen and a hidden right
 * button.
 */
package com.jd.mrd.villagemgr.page;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jd.mrd.villagemgr.JDSendApp;
import com.jd.mrd.villagemgr.R;
import com.weltetia.jdmanew.JDMaUtils;
import com.weltetia.jdmanew.sdkinterface.MaReportCommonInfo;

public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_activity_layout);
        // The page view is built and sent before initView, with page code "saoma" and the user's
        // code as pin.
        MaReportCommonInfo maReportCommonInfo = new MaReportCommonInfo();
        maReportCommonInfo.curPage ="saoma";
        maReportCommonInfo.pin = JDSendApp.getInstance().getUserInfo().getUserCode();
        maReportCommonInfo.bussinessType = JDMaUtils.LogType.LOGPV;
        JDMaUtils.sendPagePv(this, JDSendApp.getInstance().getMaInitCommonInfo(),maReportCommonInfo ,null);
        initView();
    }
    
    private void initView() {
        TextView aboutVersionTv=(TextView)findViewById(R.id.about_version_tv);
        // The version comes from the device info map's "appVersion" entry; if the key is absent,
        // string concatenation prints "null" between "V" and the suffix.
        aboutVersionTv.setText("V"+JDSendApp.getInstance().getDeviceInfoMap().get("appVersion")+"版");
        TextView tvTitleName=(TextView)findViewById(R.id.tvTitleName);
        tvTitleName.setText("扫码下载乡村管家");
        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // No handler is attached to the right button on this screen, so it is removed from layout.
        findViewById(R.id.tvRight).setVisibility(View.GONE);
       
    }

}
