/*
 * Shows the deliveries still awaiting handover as list rows, reusing DeliverAdapter's list,
 * inflater and row helpers with this layout's own view ids.
 */
package com.jd.mrd.villagemgr.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.jd.mrd.villagemgr.R;
import com.jd.mrd.villagemgr.entity.DeliverInfoBean;

/** Rows of the deliveries not yet handed over, with their handover time. */
public class UnHandoverAdapter extends DeliverAdapter {

	public UnHandoverAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Inflated once per row view; findRow is given the six ids of unhandoverdeliver_item, and
		// the filled Holder is kept in the tag for reuse.
		if (convertView == null) {
			holder = new Holder();
			convertView = mInflater.inflate(R.layout.unhandoverdeliver_item, null);
			findRow(holder, convertView, R.id.unhandover_name, R.id.unhandover_code, R.id.unhandover_money,
					R.id.unhandover_time, R.id.unhandover_position_tv, R.id.unhandover_call_btn);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		DeliverInfoBean bean = mDeliverInfoBeans.get(position);
		bindRow(holder, bean, bean.getHandoverTimeStr());
		return convertView;
	}
}
