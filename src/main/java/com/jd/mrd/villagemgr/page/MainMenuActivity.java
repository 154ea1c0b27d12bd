package com.jd.mrd.villagemgr.page;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.android.volley.Response;
import com.jd.mrd.villagemgr.R;
import com.jd.mrd.villagemgr.http.HttpSetting;
import com.jd.mrd.villagemgr.http.RequestManager;
import com.jd.mrd.villagemgr.utils.CommonUtil;
import com.jd.mrd.villagemgr.view.TitleView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A screen with a title bar and three buttons. The right title button sends the cep/getFee
 * request.
 */
public class MainMenuActivity extends JdActivity{
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the layout is built.
        needLoadOnStart = true;
        setContentView(R.layout.mainmenu_layout);
        initTitleView();
        initButton();
        
    }
    
    private void initTitleView() {
        TitleView titleview = (TitleView)findViewById(R.id.titleView);
        
        titleview.getBackImage().setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                MainMenuActivity.this.finish();
            }
            
        });
        
        titleview.getRightTextButton().setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                CommonUtil.showToast(MainMenuActivity.this, "发起请求");
                getPromotionLink();
            }
            
        });
    }
    
    private void initButton() {
        Button btLogin = (Button)findViewById(R.id.btLogin);
        Button btMyCommission = (Button)findViewById(R.id.btMyCommission);
        Button btMyCustomer = (Button)findViewById(R.id.btMyCustomer);
        
        btLogin.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
            }
            
        });
        
        btMyCommission.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
            }
            
        });
        
        btMyCustomer.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
            }
            
        });
    }

    @Override
    protected HttpSetting onCreatHttpSetting() {
        HttpSetting setting = new HttpSetting();
        // Request built for cep/getContractInfo with a fixed jdAccount value.
        setting.setFunctionId("cep/getContractInfo");
        setting.putMapParams("jdAccount", "demo_account");
        
        return setting;
    }

    @Override
    protected void onBindView(Object object) {
        
    }

    @Override
    public Object parser(JSONObject jsonObject) {
        try {
            // The code value is read only to check that it is present. Failure is printed and the
            // method always returns null, so onBindView receives null.
            jsonObject.getInt("code");
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return null ;
    }
    
    
    private void getPromotionLink() {
        // The loading indicator is shown after the request is queued. The success path closes it.
        RequestManager.addHttpRequestTask(onCreatHttpSetting_getPromotionLink(), listener_getPromotionLink, errorListener, MainMenuActivity.this);
        onShowLoading();
    }

    private Response.Listener<JSONObject> listener_getPromotionLink = new Response.Listener<JSONObject>() {
        
        @Override
        public void onResponse(JSONObject jsonObject) {
            final Object obj = parser_getPromotionLink(jsonObject);
            // Binding and closing the loading indicator are delayed by 100 ms through mHandler.
            mHandler.postDelayed(new Runnable() {
                
                @Override
                public void run() {
                    onBindView_getCarriageJob(obj);
                    onCloseLoading();
                }
            }, 100);
        }
    };
    
    /**
     * Returns "" whatever the response holds, so the bound object never carries response data.
     */
    private Object parser_getPromotionLink(JSONObject jsonObject) {
        try {
            jsonObject.getInt("code");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return "";
    }
    
    private HttpSetting onCreatHttpSetting_getPromotionLink() {
        HttpSetting setting = new HttpSetting();
        setting.setFunctionId("cep/getFee");
        setting.putMapParams("jdAccount", "demo_account");
        
        return setting;
    }
    
    private void onBindView_getCarriageJob(Object o) {
    }

}
