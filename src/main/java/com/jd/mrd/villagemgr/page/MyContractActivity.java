/*
 * Lists the signed-in user's contracts, switching to an empty-state panel when there are none.
 * onCreate builds the views and reports a "wodehetong" page view, and onCreatHttpSetting describes
 * the "cep/getContractInfo" request. The result travels through the mMyContracts field: parser
 * fills it from the response's "data" array, and onBindView reads that field rather than its own
 * argument to choose between the list and the panel. The adapter is created on the first non-empty
 * bind and reused after that.
 */
package com.jd.mrd.villagemgr.page;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jd.mrd.villagemgr.JDSendApp;
import com.jd.mrd.villagemgr.R;
import com.jd.mrd.villagemgr.adapter.MyContractAdapter;
import com.jd.mrd.villagemgr.entity.ContractInfoBean;
import com.jd.mrd.villagemgr.http.HttpSetting;
import com.jd.mrd.villagemgr.view.TitleView;
import com.weltetia.jdmanew.JDMaUtils;
import com.weltetia.jdmanew.sdkinterface.MaReportCommonInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handle my contract
 * 
 */
public class MyContractActivity extends JdActivity {
    private MyContractAdapter myContractAdapter;
    private ListView mListView;
    private LinearLayout linearNoTips;
    private String mJDcode;
    private ArrayList<ContractInfoBean> mMyContracts;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mycontract_layout);
        initView();
     // jdma page view report
		MaReportCommonInfo param=new MaReportCommonInfo();
		param.pin=JDSendApp.getInstance().getUserInfo().getUserCode();
		param.curPage="wodehetong";
		param.bussinessType=JDMaUtils.LogType.LOGPV;
		
		JDMaUtils.sendPagePv(this, JDSendApp.getInstance().getMaInitCommonInfo(), param, null);
    }
    
    private void initView() {
        mListView = (ListView)findViewById(R.id.lv_mycontract);
        
        TitleView titleview = (TitleView) findViewById(R.id.titleView);     
        titleview.getBackImage().setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        linearNoTips = (LinearLayout)findViewById(R.id.linearNoTips);
        // The empty-state panel starts hidden and is only shown once onBindView finds no
        // contracts.
        linearNoTips.setVisibility(View.GONE);
    }
    
 
    @Override
    protected HttpSetting onCreatHttpSetting() {
        HttpSetting setting = new HttpSetting();
        // The user code is looked up only when mJDcode is still empty, so later requests reuse the
        // first value sent as "jdAccount".
        if(TextUtils.isEmpty(mJDcode)){
        	mJDcode = JDSendApp.getInstance().getUserInfo().getUtf8UserCode();
        }
        setting.setFunctionId("cep/getContractInfo"); 
        setting.putMapParams("jdAccount", mJDcode);
        return setting;
    }

    @Override
    protected void onBindView(Object object) {
    	// Null covers a parse that never succeeded, and size zero covers an empty "data" array;
    	// both show the panel and hide the list.
    	if(mMyContracts == null || mMyContracts.size() == 0){
    		linearNoTips.setVisibility(View.VISIBLE);
    		mListView.setVisibility(View.GONE);
    	}else{
    		linearNoTips.setVisibility(View.GONE);
    		mListView.setVisibility(View.VISIBLE);
    		// The adapter is built and attached only once, so later binds just swap its list and
    		// notify it instead of replacing the ListView's adapter.
    		if(myContractAdapter == null){
    			myContractAdapter = new MyContractAdapter(MyContractActivity.this);
    			mListView.setAdapter(myContractAdapter);
    		}
    		myContractAdapter.setContractList(mMyContracts);
    		myContractAdapter.notifyDataSetChanged();
    	}
    }
    
    @Override
    public Object parser(JSONObject jsonObject) {
    	try{
			Gson gson = new Gson();
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			// The anonymous TypeToken keeps the generic element type, so Gson builds
			// ContractInfoBean items rather than untyped maps.
			mMyContracts = gson.fromJson(jsonArray.toString(),new TypeToken<ArrayList<ContractInfoBean>>(){}.getType());
			return mMyContracts;
		}catch(Exception e){
			e.printStackTrace();
		}

        return null;
    }
}
