/*
 * Lists company messages from the local message store in a pull-to-refresh list and marks them
 * read. Loading waits on two flags: initData fills the list only while the fragment is visible,
 * and setUserVisibleHint calls initData again once the fragment becomes visible after a first
 * initData. Each load, and each pull-down refresh through mHandler, marks company messages read.
 * It then broadcasts the combined total and the two separate counts so the host screens can
 * update. Tapping a row opens CompanyMessageInfoActivity with that message's id.
 */
package com.jd.mrd.villagemgr.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.jd.mrd.villagemgr.R;
import com.jd.mrd.villagemgr.adapter.MessageListAdapter;
import com.jd.mrd.villagemgr.database.MessageOP;
import com.jd.mrd.villagemgr.entity.MessageInfoBean;
import com.jd.mrd.villagemgr.page.CompanyMessageInfoActivity;
import com.jd.mrd.villagemgr.view.PullToRefreshListView;

import java.util.ArrayList;

public class MessageCompanyListFragment extends BaseFragment {
	/**
	 * Message id that mHandler treats as a request to reload the list and resend the counts.
	 */
	public static final int MSG_BACK = 0x66666;

	private ArrayList<MessageInfoBean> mBeans;
	private PullToRefreshListView message_company_list_lv;
	private MessageListAdapter messageCompanyAdapter;
	private View view;
	/**
	 * Each instance keeps its own flags, so another instance's state never reaches this one.
	 */
	private boolean isVisible=false;
	/**
	 * Set once initData has run after the views exist, and cleared on detach, so a visibility hint
	 * that arrives while detached does not reload.
	 */
	private boolean isPrepared=false;
	
	private Handler mHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			MessageOP messageOP=new MessageOP();
			switch (msg.what) {
			case MSG_BACK:		
				mBeans=new MessageOP().getCompanyMessageList();
				messageCompanyAdapter.setArrayList(mBeans);
				messageCompanyAdapter.notifyDataSetChanged();
				messageOP.setCompanyMessageReaded();
				//首页更新消息数
				int company_msg_sum = messageOP.getCompanyMessageMSGSUM();
				int personal_msg_sum = messageOP.getPersonalMessageMSGSUM();
				// The counts are read after the company list is marked read; with 3 company and 2
				// personal messages, total_msg_sum is 5.
				int total_msg_sum=company_msg_sum+personal_msg_sum;
				Intent intent=new Intent();
				intent.putExtra("total_msg_sum", total_msg_sum);				
				intent.setAction("com.jd.mrd.village.message.sum");
				getmActivity().sendBroadcast(intent);
				//切换tab 不同标题-->个人消息数更新
				Intent intent_company_personal=new Intent();
				intent_company_personal.putExtra("company_msg_sum", company_msg_sum);
				intent_company_personal.putExtra("personal_msg_sum", personal_msg_sum);
				intent_company_personal.setAction("com.jd.mrd.village.message.company_personal.sum");
				getmActivity().sendBroadcast(intent_company_personal);
				break;

			default:
				break;
			}

		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.message_company_list_layout, container,
				false);
		return view;
	}

	@Override
	public void initView() {
		// Looks the list up in the host activity's view tree rather than in the inflated view.
		message_company_list_lv = (PullToRefreshListView) getActivity()
				.findViewById(R.id.message_company_list_lv);
		message_company_list_lv
				.setonRefreshListener(new PullToRefreshListView.OnHeadRefreshListener() {

							@Override
							public void onRefresh() {
								// After a 500 ms delay the reload message is queued and the header
								// is reset; the reload itself runs when the handler later
								// processes MSG_BACK.
								mHandler.postDelayed(
										new Runnable() {
											public void run() {
												mHandler.obtainMessage(
														MSG_BACK)
														.sendToTarget();
												message_company_list_lv
														.onHeadRefreshComplete();
											}
										}, 500);
							}
						});
	}

	@Override
	public void initData() {		
		
		if (isVisible) {

			MessageOP messageOP=new MessageOP();
			mBeans=messageOP.getCompanyMessageList();
			// A new adapter is built on every visible load and attached to the list again.
			messageCompanyAdapter=new MessageListAdapter(getActivity());
			messageCompanyAdapter.setArrayList(mBeans);
			message_company_list_lv.setAdapter(messageCompanyAdapter);
			//消息列表设置为已读
			messageOP.setCompanyMessageReaded();			
			//首页更新消息数
			int company_msg_sum = messageOP.getCompanyMessageMSGSUM();
			int personal_msg_sum = messageOP.getPersonalMessageMSGSUM();
			int total_msg_sum=company_msg_sum+personal_msg_sum;
			Intent intent=new Intent();
			intent.putExtra("total_msg_sum", total_msg_sum);				
			intent.setAction("com.jd.mrd.village.message.sum");
			getActivity().sendBroadcast(intent);
			//切换tab 不同标题-->个人消息数更新
			Intent intent_company_personal=new Intent();
			intent_company_personal.putExtra("company_msg_sum", company_msg_sum);
			intent_company_personal.putExtra("personal_msg_sum", personal_msg_sum);
			intent_company_personal.setAction("com.jd.mrd.village.message.company_personal.sum");
			getActivity().sendBroadcast(intent_company_personal);
		}
		isPrepared=true;
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		isVisible=isVisibleToUser;
		Log.d("test","isVisible="+isVisible);
		Log.d("test","isPrepared="+isPrepared);
		// Both flags are needed. Becoming visible before the first initData only records the flag,
		// and the data then loads when initData itself runs.
		if (isVisible && isPrepared) {
			initData();
		}
		
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		isPrepared=false;
		
	}

	@Override
	public void setListener() {
		message_company_list_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row's tag holds the adapter's Holder; its id is passed on as a string under
				// noticeId.
				MessageListAdapter.Holder holder=(MessageListAdapter.Holder) view.getTag();
				Intent intent=new Intent(getActivity(),CompanyMessageInfoActivity.class);
				intent.putExtra("noticeId", holder.id+"");
				getActivity().startActivity(intent);
			}
		});
		
	}
}
