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
import com.jd.mrd.villagemgr.page.PersonalMessageInfoActivity;
import com.jd.mrd.villagemgr.view.PullToRefreshListView;

import java.util.ArrayList;

/**
 * Personal message list. It loads only once it is both visible and prepared, marks the messages
 * read, then broadcasts the new counts.
 */
public class MessagePersonalListFragment extends BaseFragment {
	/**
	 * Each instance keeps its own flags. onDetach resets isPrepared.
	 */
	private boolean isVisible = false;
	private boolean isPrepared = false;
	public final static int MSG_BACK = 0x66666;
	ArrayList<MessageInfoBean> mBeans;
	private MessageListAdapter messagePersonalAdapter;
	private View view;
	private PullToRefreshListView message_personal_list_lv;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Needs initData to have run while visible, because that is where
			// messagePersonalAdapter is created.
			MessageOP messageOP = new MessageOP();
			switch (msg.what) {
			case MSG_BACK:
				
				mBeans = new MessageOP().getPersonalMessageList();
				messagePersonalAdapter.setArrayList(mBeans);
				messagePersonalAdapter.notifyDataSetChanged();
				// 设置成已读
				messageOP.setPersonalMessageReaded();
				// Counts are taken after setPersonalMessageReaded, so they reflect that update.
				int company_msg_sum = messageOP.getCompanyMessageMSGSUM();
				int personal_msg_sum = messageOP.getPersonalMessageMSGSUM();
				int total_msg_sum = company_msg_sum + personal_msg_sum;
				Intent intent = new Intent();
				intent.putExtra("total_msg_sum", total_msg_sum);
				intent.setAction("com.jd.mrd.village.message.sum");
				getmActivity().sendBroadcast(intent);
				
				// Same action MessageFragment registers for, so its tab badges update.
				Intent intentForTab = new Intent();
				intentForTab.putExtra("company_msg_sum", company_msg_sum);
				intentForTab.putExtra("personal_msg_sum", personal_msg_sum);
				intentForTab.setAction("com.jd.mrd.village.message.company_personal.sum");
				getmActivity().sendBroadcast(intentForTab);
				
				break;
			default:
				break;
			}

		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.message_personal_list_layout,
				container, false);

		return view;
	}

	@Override
	public void initView() {
		message_personal_list_lv = (PullToRefreshListView) getActivity()
				.findViewById(R.id.message_personal_list_lv);
		message_personal_list_lv
				.setonRefreshListener(new PullToRefreshListView.OnHeadRefreshListener() {

					@Override
					public void onRefresh() {
						// After 500 ms, reloads through MSG_BACK and closes the pull header.
						mHandler.postDelayed(new Runnable() {

							@Override
							public void run() {
								mHandler.obtainMessage(MSG_BACK)
										.sendToTarget();
								message_personal_list_lv
										.onHeadRefreshComplete();
							}
						}, 500);
					}
				});
	}

	@Override
	public void initData() {
		// When not yet visible, only marks the fragment prepared. setUserVisibleHint then loads it
		// later.
		if (isVisible) {
			mBeans = new MessageOP().getPersonalMessageList();

			messagePersonalAdapter = new MessageListAdapter(getActivity());
			messagePersonalAdapter.setArrayList(mBeans);
			message_personal_list_lv.setAdapter(messagePersonalAdapter);
			
			MessageOP messageOP = new MessageOP();
			messageOP.setPersonalMessageReaded();
			int company_msg_sum = messageOP.getCompanyMessageMSGSUM();
			int personal_msg_sum = messageOP.getPersonalMessageMSGSUM();
			int total_msg_sum = company_msg_sum + personal_msg_sum;
			Intent intent = new Intent();
			intent.putExtra("total_msg_sum", total_msg_sum);
			intent.setAction("com.jd.mrd.village.message.sum");
			getActivity().sendBroadcast(intent);
			
			Intent intentForTab = new Intent();
			intentForTab.putExtra("company_msg_sum", company_msg_sum);
			intentForTab.putExtra("personal_msg_sum", personal_msg_sum);
			intentForTab.setAction("com.jd.mrd.village.message.company_personal.sum");
			getActivity().sendBroadcast(intentForTab);
		}
		isPrepared = true;
	}

	@Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
        Log.d("test", "isVisible="+isVisible);
        Log.d("test", "isPrepared="+isPrepared);
        // setUserVisibleHint can arrive before the views exist. isPrepared stops initData from
        // touching the list until the first initData has run. Each later return to this page
        // reloads and marks read again.
        if(isVisible && isPrepared){
        	initData();
        }
    }
	
	@Override
    public void onDetach() {
    	super.onDetach();
    	isPrepared = false;
    }

	@Override
	public void setListener() {
		message_personal_list_lv
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						MessageListAdapter.Holder holder = (MessageListAdapter.Holder) view
								.getTag();
						Intent intent = new Intent(getActivity(),
								PersonalMessageInfoActivity.class);
						// noticeId is sent as a String.
						intent.putExtra("noticeId", holder.id + "");
						getActivity().startActivity(intent);
					}
				});
	}

}
