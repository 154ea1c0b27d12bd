/*
 * Shows the courier's deliveries that are not yet handed over, read from DeliveryOP by account
 * code. The receive button calls loadData: the request sends the last query time saved in
 * preferences under the account code, parser reads the reply's queryTime and deliveries, updateSQL
 * stores them, and onBindView reloads the list from the database. The confirm button opens a
 * dialog whose right button moves every stored task to the unfinished state and notifies
 * DeliverGoodsActivity. setIsMessage(true) makes the next onResume fetch once.
 */
package com.jd.mrd.villagemgr.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jd.mrd.villagemgr.JDSendApp;
import com.jd.mrd.villagemgr.R;
import com.jd.mrd.villagemgr.adapter.UnHandoverAdapter;
import com.jd.mrd.villagemgr.database.DeliveryOP;
import com.jd.mrd.villagemgr.entity.DeliverInfoBean;
import com.jd.mrd.villagemgr.http.HttpSetting;
import com.jd.mrd.villagemgr.page.DeliverGoodsActivity;
import com.jd.mrd.villagemgr.saveutils.SharePreUtil;
import com.jd.mrd.villagemgr.utils.CommonUtil;
import com.jd.mrd.villagemgr.utils.DPIUtil;
import com.jd.mrd.villagemgr.utils.HandlerMsgId;
import com.jd.mrd.villagemgr.view.PublicDialog;
import com.weltetia.jdmanew.JDMaUtils;
import com.weltetia.jdmanew.sdkinterface.MaReportCommonInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UnHandoverFragment extends JdFragment implements View.OnClickListener {

	private View mView;
	private UnHandoverAdapter mHandoverAdapter;
	ArrayList<DeliverInfoBean> mTotalDeliverInfoBeans;
	private ListView mListView;
	private TextView mTotalNum;
	private TextView mTotalPrice;
	private ImageView mConfirmBtn, mReceiverBtn;
	private DeliverGoodsActivity mDeliverGoodsActivity;
	private String mJDcode;
	/**
	 * Set through setIsMessage; onResume reads it to decide whether to fetch.
	 */
	private boolean isMessage;// 是否从消息界面进入

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_unhandoverdeliver_layout,
				container, false);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		MaReportCommonInfo entity = new MaReportCommonInfo();
		entity.curPage = "UnHandoverFragment";
		entity.bussinessType = JDMaUtils.LogType.LOGPV;
		JDMaUtils.sendPagePv(getmActivity(), JDSendApp.getInstance()
				.getMaInitCommonInfo(), entity, null);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The flag is cleared after one fetch, so later resumes do not request again until
		// setIsMessage(true) is called once more.
		if (isMessage) {
			loadData();
			isMessage = false;
		}
	}

	/**
	 * 是否是从消息界面进入标识
	 */
	public void setIsMessage(boolean isMessage) {
		this.isMessage = isMessage;
	}

	@Override
	public void initView() {
		mDeliverGoodsActivity = (DeliverGoodsActivity) getActivity();
		mListView = (ListView) mView.findViewById(R.id.lv_unhandover);
		mTotalNum = (TextView) mView.findViewById(R.id.unhandover_totalnum_tv);
		mTotalPrice = (TextView) mView
				.findViewById(R.id.unhandover_totalprice_tv);
		mConfirmBtn = (ImageView) mView.findViewById(R.id.unhandover_confirm_btn);
		mReceiverBtn = (ImageView) mView
				.findViewById(R.id.unhandover_receiver_btn);
	}

	private DeliveryOP mDeliveryOP;

	@Override
	public void initData() {
		mDeliveryOP = DeliveryOP.getInstance();
		// The account code is also the preference key under which the last query time is saved.
		if (TextUtils.isEmpty(mJDcode)) {
			mJDcode = JDSendApp.getInstance().getUserInfo().getUtf8UserCode();
		}
		mTotalDeliverInfoBeans = mDeliveryOP.getAllUnHandTask(mJDcode);
		// The adapter is built only once but is attached again on every initData call.
		if(mHandoverAdapter==null){
			mHandoverAdapter = new UnHandoverAdapter(getActivity());
		}
		mListView.setAdapter(mHandoverAdapter);
		updateView();
	}

	private void updateView() {
		// In the empty case the counters are zeroed and the adapter is only notified; its list is
		// not replaced.
		if (mTotalDeliverInfoBeans == null || mTotalDeliverInfoBeans.isEmpty()) {
			mTotalNum.setText("0");
			mTotalPrice.setText("0.00");
			mHandoverAdapter.notifyDataSetChanged();
			return;
		}
		float totalMoeny = 0;
		for (int i = 0; i < mTotalDeliverInfoBeans.size(); i++) {
			totalMoeny += mTotalDeliverInfoBeans.get(i).getReceiveMoney();
		}
		mTotalNum.setText(mTotalDeliverInfoBeans.size() + "");
		mTotalPrice.setText(CommonUtil.toMoneyString(totalMoeny));
		mHandoverAdapter.setArrayList(mTotalDeliverInfoBeans);
		mHandoverAdapter.notifyDataSetChanged();

	}

	@Override
	public void setListener() {
		mConfirmBtn.setOnClickListener(this);
		mReceiverBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.unhandover_confirm_btn:// 确认交接
			// Handover needs at least one task. With none, a toast is shown and no dialog opens.
			if (mTotalDeliverInfoBeans == null
					|| mTotalDeliverInfoBeans.isEmpty()) {
				CommonUtil.showToastTime(getActivity(), "没有要交接的订单", 1500);
				return;
			}
			dialogOnExit();
			break;
		case R.id.unhandover_receiver_btn:// 领取新订单
			loadData();
			break;
		}
	}

	/**
	 * 是否确认交接
	 */
	@Override
	public void dialogOnExit() {
		PublicDialog dialog = new PublicDialog(getActivity(),
				R.style.dialog_style, mHandler);
		dialog.setCancelable(false);
		dialog.show();
		dialog.setContent("是否确认交货？");
		dialog.setTwoBntText("取消", "确认");

		Window win = dialog.getWindow();
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();

		params.width = DPIUtil.getScreen_width() * 490 / 720;

		params.gravity = Gravity.CENTER;
		win.setAttributes(params);
	}

	@Override
	protected HttpSetting onCreatHttpSetting() {
		HttpSetting mSetting = new HttpSetting();
		// Reads the last saved query time for this account, 0 on the first fetch. parser later
		// replaces it with the server's queryTime.
		mQueryTime = SharePreUtil.getLongToSharePreference(mJDcode, 0l);
		mSetting.setFunctionId("cep/getDeliveryTaskList");
		mSetting.putMapParams("jdAccount", mJDcode);
		mSetting.putMapParams("lastRequestTime", mQueryTime + "");
		return mSetting;
	}

	@Override
	protected void onBindView(Object object) {
		// The list is reloaded from the database instead of taken from the reply, so it shows
		// every stored task, not just the new ones.
		if (object != null) {
			mTotalDeliverInfoBeans = mDeliveryOP.getAllUnHandTask(mJDcode);
			updateView();
		}
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HandlerMsgId.MSG_DIALOG_RIGHT_BUTTON:// 确认交货
				// The list is cleared and the activity told only when the database move succeeds.
				// On failure nothing changes and no message is shown.
				if (mDeliveryOP.UnHand2UnFinishTask(mJDcode)) {
					mTotalDeliverInfoBeans.clear();
					updateView();
					mDeliverGoodsActivity.unHand2unFinish();
				}
				break;
			}
		};
	};
	private Long mQueryTime;

	@Override
	public Object parser(JSONObject jsonObject) {
		ArrayList<DeliverInfoBean> mDeliverInfoBeans = null;
		try {
			Gson mGson = new Gson();
			Type listType = new TypeToken<ArrayList<DeliverInfoBean>>() {
			}.getType();
			JSONObject data = jsonObject.getJSONObject("data");
			// The server's queryTime is held here until updateSQL stores it. A missing data,
			// queryTime or deliveries key throws, and parser returns null.
			mQueryTime = data.getLong("queryTime");
			JSONArray deliveries = data.getJSONArray("deliveries");
			mDeliverInfoBeans = mGson.fromJson(deliveries.toString(), listType);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return mDeliverInfoBeans;
	}

	@Override
	public Object updateSQL(Object obj) {
		if (obj == null)
			return null;
		ArrayList<DeliverInfoBean> mDeliverInfoBeans = (ArrayList<DeliverInfoBean>) obj;
		boolean is_suc = mDeliveryOP.insertUnHandTask(mDeliverInfoBeans,
				mJDcode, mQueryTime);
		// On a failed insert null is returned, so onBindView skips the reload.
		if(!is_suc)mDeliverInfoBeans = null;
		// The time is kept only once the tasks are stored, so a failed reply is fetched again.
		if(is_suc)SharePreUtil.saveLongtToSharePreference(mJDcode, mQueryTime);
		return mDeliverInfoBeans;
	}
}
