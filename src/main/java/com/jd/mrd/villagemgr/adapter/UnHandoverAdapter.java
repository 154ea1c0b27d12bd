package com.jd.mrd.villagemgr.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jd.mrd.villagemgr.R;
import com.jd.mrd.villagemgr.database.DeliveryOP;
import com.jd.mrd.villagemgr.entity.DeliverInfoBean;
import com.jd.mrd.villagemgr.utils.CommonUtil;

import java.util.ArrayList;

/**
 * Rows of the deliveries not yet handed over: receiver, waybill, money to collect, handover time,
 * address, and a call button that dials the receiver and counts the call.
 */
public class UnHandoverAdapter extends BaseAdapter {
	private ArrayList<DeliverInfoBean> mDeliverInfoBeans;
	private LayoutInflater mInflater;
	private Context mContext;

	public UnHandoverAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		this.mContext = context;
	}

	/**
	 * Keeps the caller's list itself, not a copy, so changes the caller makes to it show after
	 * notifyDataSetChanged. Null means zero rows.
	 */
	public void setArrayList(ArrayList<DeliverInfoBean> beans) {
		mDeliverInfoBeans = beans;
	}

	@Override
	public int getCount() {
		return mDeliverInfoBeans != null ? mDeliverInfoBeans.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mDeliverInfoBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = mInflater.inflate(R.layout.unhandoverdeliver_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.unhandover_name);
			holder.code = (TextView) convertView.findViewById(R.id.unhandover_code);
			holder.money = (TextView) convertView.findViewById(R.id.unhandover_money);
			holder.time = (TextView) convertView.findViewById(R.id.unhandover_time);
			holder.address = (TextView) convertView.findViewById(R.id.unhandover_position_tv);
			holder.callBtn = (TextView) convertView.findViewById(R.id.unhandover_call_btn);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final DeliverInfoBean bean = mDeliverInfoBeans.get(position);
		holder.name.setText(bean.getReceiver());
		holder.code.setText(bean.getWaybillCode());
		holder.money.setText(CommonUtil.toMoneyString(bean.getReceiveMoney()));
		holder.time.setText(bean.getHandoverTimeStr());
		holder.address.setText(bean.getRecevierAddress());
		if (bean.getCallNum() > 0) {
			holder.callBtn.setText("拨打(" + bean.getCallNum() + ")");
		} else {
			holder.callBtn.setText("拨打");
		}
		// Set on every bind because rows are recycled; the click must use this row's bean.
		holder.callBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + bean.getReceiverTel()));
				mContext.startActivity(intent);
				bean.setCallNum(bean.getCallNum() + 1);
				DeliveryOP.getInstance().callPhoneSum(bean);
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	class Holder {
		TextView name;// 收件人
		TextView code;// 运单号
		TextView money;// 代收金额
		TextView time;// 交接时间
		TextView address;// 地址
		TextView callBtn;// 拨打
	}
}
