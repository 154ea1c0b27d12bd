package com.jd.mrd.villagemgr.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.jd.mrd.villagemgr.R;
import com.jd.mrd.villagemgr.entity.DeliverInfoBean;

/**
 * Rows of the handed-over, unfinished deliveries, with their handover time and the finish and
 * reject buttons. Those two carry the row's bean in their tag and go to the listener given here
 * (the fragment), which tells them apart by id.
 */
public class UnFinishDeliverAdapter extends DeliverAdapter {
	private View.OnClickListener mOnClickListener;

	public UnFinishDeliverAdapter(Context context, View.OnClickListener onClickListener) {
		super(context);
		this.mOnClickListener = onClickListener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UnFinishHolder holder;
		if (convertView == null) {
			holder = new UnFinishHolder();
			convertView = mInflater.inflate(R.layout.unfinishdeliver_item, null);
			findRow(holder, convertView, R.id.unfinish_name, R.id.unfinish_code, R.id.unfinish_money,
					R.id.unfinish_time, R.id.unfinish_position_tv, R.id.unfinish_call_btn);
			holder.finishBtn = convertView.findViewById(R.id.unfinish_finish_btn);
			holder.refuseBtn = convertView.findViewById(R.id.unfinish_refuse_btn);
			holder.finishBtn.setOnClickListener(mOnClickListener);
			holder.refuseBtn.setOnClickListener(mOnClickListener);
			convertView.setTag(holder);
		} else {
			holder = (UnFinishHolder) convertView.getTag();
		}
		DeliverInfoBean bean = mDeliverInfoBeans.get(position);
		bindRow(holder, bean, bean.getHandoverTimeStr());
		// The very object of the list, so the fragment can remove it after the reply.
		holder.finishBtn.setTag(bean);
		holder.refuseBtn.setTag(bean);
		return convertView;
	}

	static class UnFinishHolder extends Holder {
		View finishBtn;// 完成
		View refuseBtn;// 拒收
	}
}
