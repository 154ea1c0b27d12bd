/*
 * Abstract base for screens that load one JSON request when they start. On a first start with
 * needLoadOnStart set and isLoaded false, it sends the subclass's onCreatHttpSetting and shows a
 * loading dialog. A response is converted by parser, then handed to onBindView 100 ms later on
 * mHandler, and the dialog is closed. An error only closes the dialog and logs; onDestroy passes
 * this activity to RequestManager.cancelAll.
 */
package com.jd.mrd.villagemgr.page;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jd.mrd.common.util.JDLog;
import com.jd.mrd.villagemgr.http.HttpSetting;
import com.jd.mrd.villagemgr.http.RequestManager;
import com.jd.mrd.villagemgr.view.LoadingDialog;

import org.json.JSONObject;

public abstract class JdActivity extends BaseActivity{

    public Activity activity;
    
    public Handler mHandler = new Handler();
    
    protected boolean isLoaded = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
	}
	
	@Override
	protected void onRestart(){
		super.onRestart();
		// Once set here, isRestart stays true, so every later onStart skips loading.
		isRestart = true;
	}
	
	@Override
	protected void onStart(){
		super.onStart();
		
		JDLog.i(TAG, "onStart--->>");
		// The load runs only on a start that did not follow onRestart, so coming back from the
		// background does not refetch.
		if(!isRestart){
			if(needLoadOnStart){
				loadData();
			}			
			isRestart = false;
		}
	}
	
	protected void loadData(){
		// isLoaded is never set in this class; a subclass sets it to stop the request from being
		// sent.
		if(!isLoaded){
			RequestManager.addHttpRequestTask(onCreatHttpSetting(), listener,errorListener, this);
			onShowLoading();
		}
	}
	
	protected void onShowLoading(){
		LoadingDialog.show(this);
	}
	
	protected void onCloseLoading(){
		LoadingDialog.dismiss(this);
	}
	
	protected abstract HttpSetting onCreatHttpSetting();
	
	protected abstract void onBindView(Object object);
	
	private String TAG = JdActivity.class.getSimpleName();
	
	private boolean isRestart = false;
	
	protected boolean needLoadOnStart = true;
	
	/**
	 * parser runs inside the response callback, but binding and closing the dialog are posted to
	 * mHandler with a 100 ms delay.
	 */
	Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject jsonObject) {
			final Object obj = parser(jsonObject);
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					onBindView(obj);
					onCloseLoading();
				}
			}, 100L);

			
		}
	};
	
	protected void onShowErrorView(VolleyError error){
		// Closes the dialog after the same 100 ms delay used on success. Appending "" turns a null
		// error message into the text "null" before it is logged.
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				onCloseLoading();
				
			}
		}, 100l);
		
		if(error!=null){
			Log.e("volley", error.getMessage()+"");
		}
	}
	
	Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError arg0) {
			onShowErrorView(arg0);
		}
	};
	
	public abstract Object parser(JSONObject jsonObject);
	
	@Override
	protected void onStop(){
		super.onStop();
	}
	
	@Override
    protected void onDestroy(){
        super.onDestroy();
        // Passes the same activity that loadData gives to addHttpRequestTask, so requests for this
        // screen are cancelled with it.
        RequestManager.cancelAll(this);
    }
	
	
}
