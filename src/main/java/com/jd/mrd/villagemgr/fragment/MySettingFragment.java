package com.jd.mrd.villagemgr.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.jd.mrd.villagemgr.JDSendApp;
import com.jd.mrd.villagemgr.R;
import com.jd.mrd.villagemgr.entity.PersonInfoBean;
import com.jd.mrd.villagemgr.http.HttpSetting;
import com.jd.mrd.villagemgr.http.RequestManager;
import com.jd.mrd.villagemgr.page.AboutActivity;
import com.jd.mrd.villagemgr.page.BusinessIntroduceActivity;
import com.jd.mrd.villagemgr.page.CheckUpdateActivity;
import com.jd.mrd.villagemgr.page.LoginActivity;
import com.jd.mrd.villagemgr.page.MyContractActivity;
import com.jd.mrd.villagemgr.page.OpinionReportActivity;
import com.jd.mrd.villagemgr.page.PersonalInfoActivity;
import com.jd.mrd.villagemgr.page.PromotionURLAcitivity;
import com.jd.mrd.villagemgr.utils.DPIUtil;
import com.jd.mrd.villagemgr.utils.HandlerMsgId;
import com.jd.mrd.villagemgr.view.LoadingDialog;
import com.jd.mrd.villagemgr.view.PublicDialog;
import com.weltetia.jdmanew.JDMaUtils;
import com.weltetia.jdmanew.sdkinterface.MaReportCommonInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Profile page. It fetches person info, shows name and cooperation, opens the linked screens and
 * asks before logging out.
 */
public class MySettingFragment extends BaseFragment implements View.OnClickListener{
	private View mView;
	private TextView mNameTextView;
	private TextView mAddressTextView;
	private RelativeLayout mFrameLayout;
	private String mJDcode; 
	private PersonInfoBean bean;
	/**
	 * This handler is given to the logout PublicDialog. Message 10002 finishes the host and opens
	 * LoginActivity.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HandlerMsgId.MSG_DIALOG_RIGHT_BUTTON:
				getActivity().finish();
				Intent intent = new Intent(getActivity(),LoginActivity.class);
				// If LoginActivity is already in the task, the activities above it are cleared.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;

			default:
				break;
			}
		}
		
	};
	
	Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(final JSONObject jsonObject) {
            // Parsing, binding and closing the dialog run 100 ms later on this handler; errors use
            // the same delay.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    parser_getPersonInfo(jsonObject);
                    onBindView();
                    onCloseLoading();
                }
            }, 100);
        }
    };
    
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            onShowErrorView(error);
        }
    };
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A null parent means the root layout's params from the XML are not applied.
		mView = inflater.inflate(R.layout.myset_fragment_layout, null, false);
		MaReportCommonInfo reportCommonInfo = new MaReportCommonInfo();
		reportCommonInfo.pin = JDSendApp.getInstance().getUserInfo().getUserCode();
		reportCommonInfo.curPage = "wode";
		reportCommonInfo.bussinessType = JDMaUtils.LogType.LOGPV;
		JDMaUtils.sendPagePv(getmActivity(), JDSendApp.getInstance().getMaInitCommonInfo(), reportCommonInfo, null);
		
		return mView;
	}

	@Override
	public void initView() {
		mNameTextView = (TextView) mView.findViewById(R.id.tv_user_name);
		mAddressTextView = (TextView) mView.findViewById(R.id.tv_user_address);
		mFrameLayout = (RelativeLayout) mView.findViewById(R.id.fl_user_bg);
		ViewGroup.LayoutParams mLayoutParams = mFrameLayout.getLayoutParams();
		int screenWidth  = DPIUtil.getScreen_width();
		// Height is 394/720 of the screen width, e.g. 1080 px wide gives 591 px.
		mLayoutParams.height = (screenWidth*394)/720;
		
		RelativeLayout.LayoutParams mAddressLayoutParams = (RelativeLayout.LayoutParams) mAddressTextView.getLayoutParams();
		// Bottom margin is 45/720 of the width, e.g. 1080 gives 67 px after integer division.
		mAddressLayoutParams.setMargins(0, 0, 0, (screenWidth*45)/720);
		mAddressTextView.setLayoutParams(mAddressLayoutParams);
	}

	@Override
	public void initData() {
		RequestManager.addHttpRequestTask(onCreatHttpSetting(), listener, errorListener, getActivity());
		// The dialog is closed by either the success path or the error path.
		onShowLoading();
	}
	
	private void onBindView(){
		// A null bean leaves the texts as they were. An empty name keeps the previous name. The
		// address is the cooperation name followed by "( code )"; with both empty it is blank.
		if(bean != null){
			if (!TextUtils.isEmpty(bean.getStaffName())) {
				mNameTextView.setText(bean.getStaffName());
			}
			String address = "";
			if (!TextUtils.isEmpty(bean.getCooperationName())) {
				address = bean.getCooperationName();
			}
			if (!TextUtils.isEmpty(bean.getCooperationCode())) {
				address +="( "+bean.getCooperationCode()+" )";
			}
			mAddressTextView.setText(address);
		}
	}
	
	/**
	 * 解析个人信息
	 */
	private boolean parser_getPersonInfo(JSONObject jsonObject) {
		boolean flag = false;
		try {
            // Throws only if "code" is missing or not an int; the value itself is never used. On
            // any JSONException, bean keeps its earlier value and onBindView still runs.
            jsonObject.getInt("code");
            JSONObject bodyJson = jsonObject.getJSONObject("data");
            Gson gson = new Gson();
            bean = gson.fromJson(bodyJson.toString(), PersonInfoBean.class);
            flag = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
		return flag;
	}
	
	protected void onShowErrorView(VolleyError error) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onCloseLoading();
            }
        }, 100);
        if (error != null) {
            // Log.e throws on a null message. Appending "" turns a null message into "null".
            Log.e("volley", error.getMessage() + "");
        }
    }
	
	 protected void onShowLoading() {
	        LoadingDialog.show(getActivity());
	    }

	    protected void onCloseLoading() {
	        LoadingDialog.dismiss(getActivity());
	    }
	
	 protected HttpSetting onCreatHttpSetting() {
	        HttpSetting setting = new HttpSetting();
	        // The user code is read once and cached for later requests.
	        if(TextUtils.isEmpty(mJDcode)){
	        	mJDcode = JDSendApp.getInstance().getUserInfo().getUtf8UserCode();
	        }
	        setting.setFunctionId("cep/getPersonInfo");
	        setting.putMapParams("jdAccount", mJDcode);
	        return setting;
	    }

	@Override
	public void setListener() {
		mView.findViewById(R.id.rl_my_info).setOnClickListener(this);
		mView.findViewById(R.id.rl_my_contract).setOnClickListener(this);
		mView.findViewById(R.id.rl_my_introduce).setOnClickListener(this);
		mView.findViewById(R.id.rl_my_online).setOnClickListener(this);
		mView.findViewById(R.id.btn_my_logout).setOnClickListener(this);
		mView.findViewById(R.id.my_proposal_layout).setOnClickListener(this);
		mView.findViewById(R.id.my_check_update_layout).setOnClickListener(this);
		mView.findViewById(R.id.my_about_layout).setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// Stays null for logout, so nothing is started for it.
		Intent intent = null;
		switch (v.getId()) {
		case R.id.rl_my_info:
			Intent personalInfoIntent = new Intent(getActivity(),PersonalInfoActivity.class);
			// The result is matched only on resultCode 1001 in onActivityResult.
			startActivityForResult(personalInfoIntent, 0);
			return;
		case R.id.rl_my_online:
			intent = new Intent(getActivity(), PromotionURLAcitivity.class);
			break;
		case R.id.rl_my_contract:
			intent = new Intent(getActivity(), MyContractActivity.class);
			break;
		case R.id.rl_my_introduce:
			intent = new Intent(getActivity(),BusinessIntroduceActivity.class);
			break;
		case R.id.my_proposal_layout:
			intent = new Intent(getActivity(), OpinionReportActivity.class);
			break;
		case R.id.my_check_update_layout:
			intent = new Intent(getActivity(),CheckUpdateActivity.class);
			break;
		case R.id.my_about_layout:
			intent = new Intent(getActivity(),AboutActivity.class);
			break;
		case R.id.btn_my_logout:
			dialogOnExit();
			break;
		
		}
		if(intent!=null){
			getActivity().startActivity(intent);
		}
	}
	@Override
	public void dialogOnExit(){
		 PublicDialog dialog = new PublicDialog(getActivity(), R.style.dialog_style,mHandler);
		 dialog.setCancelable(false);
		 dialog.show();
		 // Content and buttons are set after show().
		 dialog.setContent("确定要退出登陆吗？");
		 dialog.setTwoBntText("取消", "确认");
			Window win = dialog.getWindow();
			WindowManager.LayoutParams params = dialog.getWindow()
					.getAttributes();
			// Dialog width is 490/720 of the screen, e.g. 1080 gives 735 px.
			params.width = DPIUtil.getScreen_width() * 490 / 720;
			params.gravity = Gravity.CENTER;

			win.setAttributes(params);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Rebinds from the returned PersonalInfo without fetching it again.
		if(resultCode==1001 && data!=null){
				bean = (PersonInfoBean) data.getSerializableExtra("PersonalInfo");
				onBindView();
		}
	}
}
