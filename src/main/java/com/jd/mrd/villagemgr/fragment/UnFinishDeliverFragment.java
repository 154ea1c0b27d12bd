/*
 * Lists the signed-in courier's unfinished deliveries from the local DeliveryOP store and lets
 * each one be marked delivered or rejected. A row button stores the tapped bean in
 * mDeliverInfoBean and sets its overState, then opens a confirm dialog or a reject-reason list;
 * either dialog posts to mHandler, which calls loadData. onCreatHttpSetting picks the sign or
 * reject request from overState. parser keeps the reply's code in serivce_state, and updateSQL and
 * onBindView both branch on that shared field, so parser has to run before either of them.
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
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jd.mrd.villagemgr.JDSendApp;
import com.jd.mrd.villagemgr.R;
import com.jd.mrd.villagemgr.adapter.UnFinishDeliverAdapter;
import com.jd.mrd.villagemgr.database.DeliveryOP;
import com.jd.mrd.villagemgr.entity.DeliverInfoBean;
import com.jd.mrd.villagemgr.entity.RejMessage;
import com.jd.mrd.villagemgr.http.HttpSetting;
import com.jd.mrd.villagemgr.page.DeliverGoodsActivity;
import com.jd.mrd.villagemgr.saveutils.SharePreUtil;
import com.jd.mrd.villagemgr.utils.CommonUtil;
import com.jd.mrd.villagemgr.utils.DPIUtil;
import com.jd.mrd.villagemgr.utils.HandlerMsgId;
import com.jd.mrd.villagemgr.view.PublicDialog;
import com.jd.mrd.villagemgr.view.RejectDialogList;
import com.weltetia.jdmanew.JDMaUtils;
import com.weltetia.jdmanew.sdkinterface.MaReportCommonInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UnFinishDeliverFragment extends JdFragment implements
		View.OnClickListener {

	private View mView;
	private UnFinishDeliverAdapter mFinishDeliverAdapter;
	ArrayList<DeliverInfoBean> mTotalDeliverInfoBeans;
	private DeliverInfoBean mDeliverInfoBean;
	private ListView mListView;
	private TextView mTotalNum;
	private TextView mTotalPrice;
	/**
	 * Server reply code saved by parser; it is matched against the state_* constants below.
	 */
	private int serivce_state;
	/**
	 * Reject reason chosen in the list dialog, taken from msg.arg1 and sent as rejectReasonType.
	 */
	private int rejCode;
	private DeliverGoodsActivity mGoodsActivity;
	private String mJDcode;
	/**
	 * Reply codes: 0 means the request succeeded; -4, -5 and -6 mean another terminal already
	 * deleted, completed or rejected the order.
	 */
	private final int state_suc = 0;
	private final int state_fail = -1;
	private final int state_del = -4;
	private final int state_com = -5;
	private final int state_rej = -6;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_unfinishdeliver_layout,
				container, false);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mGoodsActivity = (DeliverGoodsActivity) getActivity();
		MaReportCommonInfo entity = new MaReportCommonInfo();
		entity.curPage = "UnFinishDeliverFragment";
		entity.bussinessType = JDMaUtils.LogType.LOGPV;
		JDMaUtils.sendPagePv(getmActivity(), JDSendApp.getInstance()
				.getMaInitCommonInfo(), entity, null);
	}

	private void test() {
		mTotalDeliverInfoBeans = new ArrayList<DeliverInfoBean>();
		for (int i = 0; i < 20; i++) {
			DeliverInfoBean mDeliverInfoBean = new DeliverInfoBean();
			if (i % 2 == 0) {
				mDeliverInfoBean.setReceiver("王二狗");
				mDeliverInfoBean.setRecevierAddress("北京市海淀区" + i);
				mDeliverInfoBean.overState = 1;
			} else {
				mDeliverInfoBean.setReceiver("张三");
				mDeliverInfoBean.setRecevierAddress("上海市桃浦区" + i);
				mDeliverInfoBean.overState = 0;
			}
			mDeliverInfoBean.setHandoverTimeStr("2015-04-02");
			mDeliverInfoBean.setReceiveMoney((float) 222.22);
			mDeliverInfoBean.setCallNum(3);
			mDeliverInfoBean.setReceiverTel("152181");
			mDeliverInfoBean.setWaybillCode("1111282");
			mTotalDeliverInfoBeans.add(mDeliverInfoBean);
		}
		mDeliveryOP.insertUnFinishTask(mTotalDeliverInfoBeans, mJDcode);
		updateView();
	}

	@Override
	public void initView() {
		mListView = (ListView) mView.findViewById(R.id.lv_unfinish);
		mTotalNum = (TextView) mView.findViewById(R.id.unfinish_totalnum_tv);
		mTotalPrice = (TextView) mView
				.findViewById(R.id.unfinish_totalmoney_tv);
	}

	private DeliveryOP mDeliveryOP;

	@Override
	public void initData() {

		// Falls back to the signed-in user's code only when no account is set yet.
		if (TextUtils.isEmpty(mJDcode)) {
			mJDcode = JDSendApp.getInstance().getUserInfo().getUtf8UserCode();
		}
		mDeliveryOP = DeliveryOP.getInstance();
		mTotalDeliverInfoBeans = mDeliveryOP.getAllUnFinishTask(mJDcode);
		// The adapter is created and attached once, so repeated initData calls only reload the
		// list and refresh it.
		if (mFinishDeliverAdapter == null) {
			mFinishDeliverAdapter = new UnFinishDeliverAdapter(getActivity(),
					this);
			mListView.setAdapter(mFinishDeliverAdapter);
		}
		updateView();
	}

	private void updateView() {
		// Null or empty list: the counters show zero and the adapter still gets the same list, so
		// the rows clear.
		if (mTotalDeliverInfoBeans == null || mTotalDeliverInfoBeans.isEmpty()) {
			mTotalNum.setText("0");
			mTotalPrice.setText("0.00");
			mFinishDeliverAdapter.setArrayList(mTotalDeliverInfoBeans);
			mFinishDeliverAdapter.notifyDataSetChanged();
			return;
		}
		float totalMoeny = 0;
		// Sums the row amounts as floats, e.g. two rows of 222.22 give a count of "2" and a total
		// near 444.44 before toMoneyString formats it.
		for (int i = 0; i < mTotalDeliverInfoBeans.size(); i++) {
			totalMoeny += mTotalDeliverInfoBeans.get(i).getReceiveMoney();
		}
		mTotalNum.setText(mTotalDeliverInfoBeans.size() + "");
		mTotalPrice.setText(CommonUtil.toMoneyString(totalMoeny));
		mFinishDeliverAdapter.setArrayList(mTotalDeliverInfoBeans);
		mFinishDeliverAdapter.notifyDataSetChanged();
	}

	@Override
	public void setListener() {

	}

	@Override
	protected HttpSetting onCreatHttpSetting() {
		HttpSetting mSetting = new HttpSetting();
		// overState was set by onClick just before the dialog: 0 sends a sign request, any other
		// value sends a reject request that also carries rejCode.
		if (mDeliverInfoBean.overState == 0) {
			mSetting.setFunctionId("cep/deliverySign");
			mSetting.putMapParams("jdAccount", mJDcode);
			mSetting.putMapParams("waybillCode",
					mDeliverInfoBean.getWaybillCode());
		} else {
			mSetting.setFunctionId("cep/deliveryReject");
			mSetting.putMapParams("jdAccount", mJDcode);
			mSetting.putMapParams("waybillCode",
					mDeliverInfoBean.getWaybillCode());
			mSetting.putMapParams("rejectReasonType", rejCode + "");
		}

		return mSetting;
	}

	@Override
	protected void onBindView(Object object) {
		// A null result or false counts as a failure. Otherwise the reply code picks the UI
		// update, and codes outside the listed cases change nothing.
		if (object == null || !((Boolean) object)) {
			CommonUtil.showToastTime(getActivity(), "操作失败", 1500);
		} else {
			switch (serivce_state) {
			case state_suc:// 完成退单
				onBindDate();
				CommonUtil.showToastTime(getActivity(), "操作成功", 1500);
				break;
			case state_fail:
				break;
			case state_del:// 删除已删单
				dialogOnSerivce("该订单已被删除");
				// A deleted order is dropped from the list without calling onBindDate.
				mTotalDeliverInfoBeans.remove(mDeliverInfoBean);
				updateView();
				break;
			case state_com:// 完成已完成单
				dialogOnSerivce("该订单已在其他终端操作完成送货");
				onBindDate();
				break;
			case state_rej:// 完成已拒收单
				dialogOnSerivce("该订单已在其他终端操作拒收");
				onBindDate();
				break;
			}
		}
	}

	/**
	 * 当退单改变成未完成或完成时，两个fragment都更新
	 */
	private void onBindDate() {
		// Removes the handled bean from the list and has the activity refresh, so this fragment
		// and the other one both show the change.
		mTotalDeliverInfoBeans.remove(mDeliverInfoBean);
		mGoodsActivity.setUpdataCom();
		updateView();
		mGoodsActivity.setUpdataCom();
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Confirm button of the finish dialog: sends the sign request for the bean chosen in
			// onClick.
			case HandlerMsgId.MSG_DIALOG_RIGHT_BUTTON:
				loadData();
				break;
			case HandlerMsgId.MSG_DIALOG_SINGLE_LIST:// 拒收原因已选择
				// rejCode must be stored before loadData, because onCreatHttpSetting reads it when
				// it builds the reject request.
				rejCode = msg.arg1;
				loadData();
				break;
			}
		};
	};

	@Override
	public Object parser(JSONObject jsonObject) {
		try {
			// getInt throws when "code" is missing or is not a number. In that case null is
			// returned, which updateSQL treats as no result.
			serivce_state = jsonObject.getInt("code");
		} catch (JSONException e) {
			return null;
		}
		return serivce_state;
	}

	@Override
	public Object updateSQL(Object obj) {
		if (obj == null)
			return null;
		boolean is_suc = false;
		// Applies the reply code to the database. For state_fail and any unlisted code, is_suc
		// stays false.
		switch (serivce_state) {
		case state_suc:// 完成退单
			is_suc = mDeliveryOP.UnFinish2Complete(mDeliverInfoBean);
			break;
		case state_fail:
			break;
		case state_del:// 删除已删单
			is_suc = mDeliveryOP.delDeliverInfo(mDeliverInfoBean);
			break;
		case state_com:// 完成已完成单
			// Another terminal finished this order, so overState is set to the server's outcome (0
			// here, 1 below), replacing the button the user pressed, before the bean is stored.
			mDeliverInfoBean.overState = 0;// 设置状态为完成订单
			is_suc = mDeliveryOP.UnFinish2Complete(mDeliverInfoBean);
			break;
		case state_rej:// 完成已拒收单
			mDeliverInfoBean.overState = 1;// 设置状态为拒收订单
			is_suc = mDeliveryOP.UnFinish2Complete(mDeliverInfoBean);
			break;
		}
		return is_suc;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.unfinish_finish_btn:
			// The button's tag is cast to the row's DeliverInfoBean; the whole request cycle then
			// works on this bean.
			mDeliverInfoBean = (DeliverInfoBean) view.getTag();
			mDeliverInfoBean.overState = 0;
			dialogOnExit();
			break;
		case R.id.unfinish_refuse_btn:
			mDeliverInfoBean = (DeliverInfoBean) view.getTag();
			mDeliverInfoBean.overState = 1;
			dialogOnReject();
			break;
		}
	}

	@Override
	public void dialogOnExit() {
		PublicDialog dialog = new PublicDialog(getActivity(),
				R.style.dialog_style, mHandler);
		dialog.setCancelable(false);
		dialog.show();
		dialog.setContent("是否确定完成送货？");
		dialog.setTwoBntText("取消", "确认");

		Window win = dialog.getWindow();
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();

		// Integer arithmetic gives about 490/720 of the screen width, e.g. 1080 px → 1080*490/720
		// = 735 px.
		params.width = DPIUtil.getScreen_width() * 490 / 720;

		params.gravity = Gravity.CENTER;
		win.setAttributes(params);
	}

	/**
	 * 订单状态已被其他终端操作
	 */
	public void dialogOnSerivce(String hint) {
		PublicDialog dialog = new PublicDialog(getActivity(),
				R.style.dialog_style, mHandler);
		dialog.setCancelable(false);
		dialog.show();
		dialog.setContent(hint);
		dialog.setSingleBtnText("确定");

		Window win = dialog.getWindow();
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();

		params.width = DPIUtil.getScreen_width() * 490 / 720;

		params.gravity = Gravity.CENTER;
		win.setAttributes(params);
	}

	public void dialogOnReject() {
		// The reject reasons are a JSON array kept in the "rej_message" preference. If it is
		// empty, no dialog opens and nothing is sent.
		String mString = SharePreUtil.getStringToSharePreference("rej_message");
		if (TextUtils.isEmpty(mString)) {
			return;
		}
		try {
			Gson mGson = new Gson();
			Type listType = new TypeToken<ArrayList<RejMessage>>() {
			}.getType();
			// Gson turns the stored JSON into RejMessage objects for the list dialog. Any parse or
			// dialog exception is swallowed and the method returns.
			List<RejMessage> mList = mGson.fromJson(mString, listType);

			RejectDialogList dialogList = new RejectDialogList(getActivity(),
					R.style.dialog_style, mHandler, mList);
			dialogList.setCancelable(true);
			dialogList.show();

			Window win = dialogList.getWindow();
			WindowManager.LayoutParams params = dialogList.getWindow().getAttributes();

			params.width = DPIUtil.getScreen_width() * 490 / 720;

			params.gravity = Gravity.CENTER;
			win.setAttributes(params);
		} catch (Exception e) {
			return;
		}
	}
}
