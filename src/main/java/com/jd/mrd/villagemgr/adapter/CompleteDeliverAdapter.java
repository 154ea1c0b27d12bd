/*
 * Lists finished deliveries with the view-holder pattern: the base class finds and fills the
 * shared row fields, and CompleteHolder adds the outcome view. Its row time is the finish time,
 * and the outcome text and colour come from overState.
 */
package com.jd.mrd.villagemgr.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jd.mrd.villagemgr.R;
import com.jd.mrd.villagemgr.entity.DeliverInfoBean;

/**
 * Rows of the finished deliveries, with their finish time and the outcome (overState 0 signed,
 * 1 rejected).
 */
public class CompleteDeliverAdapter extends DeliverAdapter {

	public CompleteDeliverAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CompleteHolder holder;
		if (convertView == null) {
			holder = new CompleteHolder();
			// Inflated without a parent, so the root layout parameters of the row layout are not
			// applied.
			convertView = mInflater.inflate(R.layout.completedeliver_item, null);
			findRow(holder, convertView, R.id.complete_name, R.id.complete_code, R.id.complete_money,
					R.id.complete_time, R.id.complete_position_tv, R.id.complete_call_btn);
			holder.state = (TextView) convertView.findViewById(R.id.complete_state);
			convertView.setTag(holder);
		} else {
			// Reused rows come only from this adapter, so their tag is always a CompleteHolder.
			holder = (CompleteHolder) convertView.getTag();
		}
		DeliverInfoBean bean = mDeliverInfoBeans.get(position);
		// The finish time string fills the time slot shared with the other lists.
		bindRow(holder, bean, bean.getOverTimeStr());
		// Any value other than 0 counts as rejected, e.g. overState 2 also shows 已拒收 in red.
		if (bean.overState == 0) {
			holder.state.setText("已妥投");
			holder.state.setTextColor(mContext.getResources().getColor(R.color.deliver_text_black));
		} else {
			holder.state.setText("已拒收");
			holder.state.setTextColor(mContext.getResources().getColor(R.color.deliver_text_red));
		}
		return convertView;
	}

	static class CompleteHolder extends Holder {
		TextView state;// 妥投/拒收
	}
}
