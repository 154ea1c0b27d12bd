/*
 * Runs a load cycle. loadData queues the request built by onCreatHttpSetting, tagged with this
 * fragment, and shows a loading dialog. On success a worker thread calls parser and then
 * updateSQL, and the result is posted back through mHandler to onBindView before the dialog
 * closes. On error the dialog closes after 100 ms and the error message is logged.
 */
package com.jd.mrd.villagemgr.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jd.mrd.villagemgr.http.HttpSetting;
import com.jd.mrd.villagemgr.http.RequestManager;
import com.jd.mrd.villagemgr.view.LoadingDialog;

import org.json.JSONObject;

/**
 * 加载数据的Fragment基类：请求服务器数据，解析并写入数据库后绑定到界面<br>
 */

public abstract class JdFragment extends BaseFragment {

	public Handler mHandler = new Handler();

	/**
	 * True from onShowLoading until onCloseLoading. While it is set, loadData ignores further
	 * calls, so only one request runs at a time.
	 */
	protected boolean isLoaded = false;
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	public void loadData() {
		if (!isLoaded) {
			RequestManager.addHttpRequestTask(onCreatHttpSetting(), listener, errorListener, this);
			onShowLoading();
		}
		
	}
	
	protected abstract void onBindView(Object result);
	
	protected abstract HttpSetting onCreatHttpSetting();
	
	public abstract Object updateSQL(Object result);
	
	protected void onShowLoading() {
		isLoaded = true;
		LoadingDialog.show(getActivity());
	}

	protected void onCloseLoading() {
		LoadingDialog.dismiss(getActivity());
		isLoaded = false;
	}

	protected void onShowErrorView(VolleyError error) {
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				onCloseLoading();
			}
		}, 100);
		if (error != null)
			Log.e("volley", "" + error.getMessage());
	}
	
	Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
		
		@Override
		public void onResponse(final JSONObject jsonObject) {
			// Parsing and the database write run off the thread that delivered the response; only
			// the binding step returns through mHandler.
			Thread thread = new Thread() {
				public void run() {
					final Object object= parser(jsonObject);
					final Object listObject=updateSQL(object);
					mHandler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							if (getActivity() == null)
								return; // the fragment was destroyed while the reply was handled
							onBindView(listObject);
							onCloseLoading();
						}
					}, 100);
				}
			};
			thread.start();
		}
	};
	
	Response.ErrorListener errorListener = new Response.ErrorListener() {
		
		@Override
		public void onErrorResponse(VolleyError error) {
			onShowErrorView(error);
		}
	};
	
	/**
	 * 
	 * 解析服务器数据为你界面所需要
	 * @param jsonObject
	 * @return
	 */

	abstract public Object parser(JSONObject jsonObject);
		
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Requests were queued with this fragment as their tag, so cancelAll drops any that are
		// still pending.
		RequestManager.cancelAll(this);
	}
	

}
