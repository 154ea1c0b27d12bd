/*
 * Shows the signed-in user's customer counts for the week, the month and all time, and links to
 * detail and experience screens. parser checks the response's "code" and, when it is 0, maps the
 * "data" object onto the myCustomer field. onBindView fills the three count views from that field,
 * and the detail buttons pass the same object on. While myCustomer is null, bind leaves the views
 * as they are and detail taps only show a toast.
 */
package com.jd.mrd.villagemgr.page;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jd.mrd.villagemgr.JDSendApp;
import com.jd.mrd.villagemgr.R;
import com.jd.mrd.villagemgr.entity.MyCustomerBean;
import com.jd.mrd.villagemgr.http.HttpSetting;
import com.jd.mrd.villagemgr.utils.CommonUtil;
import com.jd.mrd.villagemgr.view.TitleView;
import com.weltetia.jdmanew.JDMaUtils;
import com.weltetia.jdmanew.sdkinterface.MaReportCommonInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handle my customer
 * 
 */
public class MyCustomerActivity extends JdActivity {
    TextView myCustomer_w_tv;
    TextView myCustomer_m_tv;
    TextView myCustomer_a_tv;
    private MyCustomerBean myCustomer;
    private int weekNum;
    private int weekNumAdd;
    private int monthNum;
    private int monthNumAdd;
    private int allNum;
    private int allNumAdd;
    
    /**
     * These three tappable layouts share one click listener, which tells them apart by view id.
     */
    private View weekBut = null;
    private View monthBut = null;
    private View allBut = null;
    
    private void initView() {
        myCustomer_w_tv = (TextView) findViewById(R.id.myCustomer_w_tv);
        myCustomer_m_tv = (TextView) findViewById(R.id.myCustomer_m_tv);
        myCustomer_a_tv = (TextView) findViewById(R.id.myCustomer_a_tv);

       TitleView titleview = (TitleView) findViewById(R.id.myCustomer_titleView); 
       titleview.getBackImage().setOnClickListener(new View.OnClickListener(){
           @Override
           public void onClick(View arg0) {
               finish();
           }
       });
       
       // The title bar's right text button opens the experience screen whether or not data has
       // loaded.
       titleview.getRightTextButton().setOnClickListener(new View.OnClickListener(){
           @Override
           public void onClick(View arg0) {
        	   Intent intent = new Intent(MyCustomerActivity.this, MyCustomerExperienceActivity.class);
               startActivity(intent);
           }
       });
       
       View.OnClickListener detailClickListener = new View.OnClickListener(){
           @Override
           public void onClick(View v) {
        	   Intent intent = new Intent(MyCustomerActivity.this, MyCustomerDetailActivity.class);         
        	   // "CUSTOMER_LOAD_DATA_KEY" tells the detail screen which period to show: 0 for the
        	   // week, 1 for the month, 2 for all time. Tapping the month layout, for example,
        	   // sends 1. Any other id adds no extra.
        	   switch (v.getId()) {
				case R.id.my_customer_week_detail_but_layout:
					intent.putExtra("CUSTOMER_LOAD_DATA_KEY", 0);
					break;
				case R.id.my_customer_month_detail_but_layout:
					intent.putExtra("CUSTOMER_LOAD_DATA_KEY", 1);
					break;
				case R.id.my_customer_all_detail_but_layout:
					intent.putExtra("CUSTOMER_LOAD_DATA_KEY", 2);
					break;

				default:
					break;
				}
        	   
        	   // The detail screen opens only once data is loaded, with the bean under
        	   // "CUSTOMER_LOAD_DATA_NUM_KEY". Before that, a short waiting toast is shown
        	   // instead.
        	   if(myCustomer != null){
        		   intent.putExtra("CUSTOMER_LOAD_DATA_NUM_KEY", myCustomer);
        		   startActivity(intent);
        	   }else{
        	       CommonUtil.showToastShort(MyCustomerActivity.this, "客户数据正在回来的路上...");
        	   } 
           }
       };
       weekBut = findViewById(R.id.my_customer_week_detail_but_layout);
       monthBut = findViewById(R.id.my_customer_month_detail_but_layout);
       allBut = findViewById(R.id.my_customer_all_detail_but_layout);
       
       weekBut.setOnClickListener(detailClickListener);
       monthBut.setOnClickListener(detailClickListener);
       allBut.setOnClickListener(detailClickListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mycustomer_layout);
        initView();
      // jdma page view report
		MaReportCommonInfo param=new MaReportCommonInfo();
		param.pin=JDSendApp.getInstance().getUserInfo().getUserCode();
		param.curPage="kehu1";
		param.bussinessType=JDMaUtils.LogType.LOGPV;
		
		JDMaUtils.sendPagePv(this, JDSendApp.getInstance().getMaInitCommonInfo(), param, null);
    }
    
 
    @Override
    protected HttpSetting onCreatHttpSetting() {
        HttpSetting setting = new HttpSetting();
        
        setting.setFunctionId("cep/getCustomerInfo");
        // Unlike the contract screen, nothing is cached here; the UTF-8 user code is read again
        // for each request.
        setting.putMapParams("jdAccount", JDSendApp.getInstance().getUserInfo().getUtf8UserCode());
        return setting;
    }

    @Override
    protected void onBindView(Object object) {
        // Null means parser has not yet succeeded, for example after a non-zero code, so the
        // labels are left unchanged.
        if(myCustomer != null){
            myCustomer_w_tv.setText(myCustomer.getNumOfWeek());
            myCustomer_m_tv.setText(myCustomer.getNumOfMonth());
            myCustomer_a_tv.setText(myCustomer.getNumOfAll());
        }
    }
    
    @Override
    public Object parser(JSONObject jsonObject) {
    	try {
    		Log.d("Test",jsonObject.toString());
			// getInt throws JSONException when "code" is missing or not numeric, and the catch
			// below turns that into a null result.
			int code = jsonObject.getInt("code");
			if (code == 0) {
				Gson gson = new Gson();
		         
				JSONObject feeJsonObject = jsonObject.getJSONObject("data");
		         
				// The parsed bean goes into myCustomer, the field that onBindView and the detail
				// buttons read.
				myCustomer = gson.fromJson(feeJsonObject.toString(),new TypeToken<MyCustomerBean>(){}.getType());
				return myCustomer;
			} else {
				// A non-zero code shows a 2000 ms toast and returns null, leaving any earlier
				// myCustomer in place.
				CommonUtil.showToastTime(this, "数据获取异常！", 2000);
			}
		
    	} catch (JSONException e) {
			e.printStackTrace();
		}
 
        return null;
    }
}
