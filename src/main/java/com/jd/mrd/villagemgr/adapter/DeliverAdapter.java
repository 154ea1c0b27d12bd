package com.jd.mrd.villagemgr.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jd.mrd.villagemgr.database.DeliveryOP;
import com.jd.mrd.villagemgr.entity.DeliverInfoBean;
import com.jd.mrd.villagemgr.utils.CommonUtil;

import java.util.ArrayList;

/**
 * Base of the three delivery lists: the rows' beans, and what every row shows: receiver, waybill,
 * money, a time, address, and a call button that dials the receiver and counts the call.
 */
public abstract class DeliverAdapter extends BaseAdapter {
	protected ArrayList<DeliverInfoBean> mDeliverInfoBeans;
	protected LayoutInflater mInflater;
	protected Context mContext;

	public DeliverAdapter(Context context) {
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

	/** Looks up the views every row has, by the row layout's own ids. */
	protected void findRow(Holder holder, View row, int name, int code, int money, int time, int address, int callBtn) {
		holder.name = (TextView) row.findViewById(name);
		holder.code = (TextView) row.findViewById(code);
		holder.money = (TextView) row.findViewById(money);
		holder.time = (TextView) row.findViewById(time);
		holder.address = (TextView) row.findViewById(address);
		holder.callBtn = (TextView) row.findViewById(callBtn);
	}

	/** Shows the fields every row has and wires the call button to this row's bean. */
	protected void bindRow(Holder holder, final DeliverInfoBean bean, String time) {
		holder.name.setText(bean.getReceiver());
		holder.code.setText(bean.getWaybillCode());
		holder.money.setText(CommonUtil.toMoneyString(bean.getReceiveMoney()));
		holder.time.setText(time);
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
	}

	static class Holder {
		TextView name;// 收件人
		TextView code;// 运单号
		TextView money;// 代收金额
		TextView time;// 交接或完成时间
		TextView address;// 地址
		TextView callBtn;// 拨打
	}
}
