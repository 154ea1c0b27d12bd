/*
 * Binds a list of contract records to list rows. The owner hands over the list with
 * setContractList, and getCount, getItem and getView then read that same list by position. Each
 * row view is inflated once and keeps its seven TextViews in a Holder stored as the view's tag, so
 * a recycled row is rebound without looking its views up again.
 */
package com.jd.mrd.villagemgr.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jd.mrd.villagemgr.R;
import com.jd.mrd.villagemgr.entity.ContractInfoBean;

import java.util.ArrayList;

/**
 * Lists my contracts, one card per ContractInfoBean: subject, cooperation code, apply date, audit
 * status, contract number, effective and expiration dates, all shown as the server sent them.
 */
public class MyContractAdapter extends BaseAdapter {
	private ArrayList<ContractInfoBean> mContractList;
	private LayoutInflater mInflater;

	public MyContractAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Only stores the reference and does not copy the list; a list already on screen picks it up
	 * once the owner calls notifyDataSetChanged.
	 */
	public void setContractList(ArrayList<ContractInfoBean> contractList) {
		mContractList = contractList;
	}

	@Override
	public int getCount() {
		// With no list set the count is 0, so the widget asks getView and getItem for no row
		// before setContractList.
		return mContractList != null ? mContractList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mContractList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A null convertView means there is no row to reuse, so the layout is inflated and its
		// views are cached; otherwise the Holder saved in the tag already points at them.
		if (convertView == null) {
			holder = new Holder();
			convertView = mInflater.inflate(R.layout.mycontract_item, null);
			holder.subjectName = (TextView) convertView.findViewById(R.id.tv_contract_SubjectName);
			holder.cooperationCode = (TextView) convertView.findViewById(R.id.tv_contract_cooperationCode);
			holder.applyDateStr = (TextView) convertView.findViewById(R.id.tv_contract_applyDateStr);
			holder.auditStatus = (TextView) convertView.findViewById(R.id.tv_contract_auditStatus);
			holder.contractNo = (TextView) convertView.findViewById(R.id.tv_contract_contractNo);
			holder.effectiveDateStr = (TextView) convertView.findViewById(R.id.tv_contract_effectiveDateStr);
			holder.expirationDateStr = (TextView) convertView.findViewById(R.id.tv_contract_expirationDateStr);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Every field is rewritten here, so a recycled row never keeps the previous contract's
		// text; a null value leaves that TextView empty.
		ContractInfoBean bean = mContractList.get(position);
		holder.subjectName.setText(bean.getSubjectName());
		holder.cooperationCode.setText(bean.getCooperationCode());
		holder.applyDateStr.setText(bean.getApplyDateStr());
		holder.auditStatus.setText(bean.getAuditStatus());
		holder.contractNo.setText(bean.getContractNo());
		holder.effectiveDateStr.setText(bean.getEffectiveDateStr());
		holder.expirationDateStr.setText(bean.getExpirationDateStr());
		return convertView;
	}

	class Holder {
		TextView subjectName;// 签约主体
		TextView cooperationCode;// 合作方编号
		TextView applyDateStr;// 申请日期
		TextView auditStatus;// 审核状态
		TextView contractNo;// 合同编号
		TextView effectiveDateStr;// 生效日期
		TextView expirationDateStr;// 到期日期
	}
}
