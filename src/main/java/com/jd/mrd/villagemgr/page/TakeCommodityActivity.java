/*
 * Shows a pickup screen with two swipeable pages of orders, pending and finished, each a
 * pull-to-refresh list whose OrderAdapter reads the current user's rows from DatabaseHelp. A
 * SlidePagerSwitch title strip and the ViewPager drive each other: tapping a title moves the
 * pager, and a page change selects the title. While the activity is started, each incoming message
 * bumps an unread counter on the first title. A pull-to-refresh clears that page's counter and
 * requeries its list after a short delay. Returning from the detail screen requeries both lists.
 */
package com.jd.mrd.villagemgr.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.mrd.common.util.DateUtil;
import com.jd.mrd.villagemgr.JDSendApp;
import com.jd.mrd.villagemgr.R;
import com.jd.mrd.villagemgr.database.DatabaseHelp;
import com.jd.mrd.villagemgr.entity.MessageListener;
import com.jd.mrd.villagemgr.entity.TakeCommodityBean;
import com.jd.mrd.villagemgr.message.MessageReceiver;
import com.jd.mrd.villagemgr.view.PullToRefreshListView;
import com.jd.mrd.villagemgr.view.SlidePagerSwitch;
import com.weltetia.jdmanew.JDMaUtils;
import com.weltetia.jdmanew.sdkinterface.MaReportCommonInfo;

import java.util.ArrayList;

public class TakeCommodityActivity extends Activity{
	
	public static final String TAG = "TakeCommodityActivity";
	private SlidePagerSwitch slidePagerSwitch = null;
	private TakeCommodityPageAdapter pageAdapter = null;
	private ViewGroup titleContentView = null;
	private View moveView = null;
	
	private TextView titleRightTv = null;//标题右侧按钮
	private TextView titleTv = null;//标题文字
	private ImageView backButView = null;//返回按钮
	/**
	 * Title item currently drawn as selected; selectToItem greys it before colouring the new one.
	 */
	private View slidePagerSwitchlastSelectView = null;
	/**
	 * Set by a list's onRefresh and read when GetDataTask finishes, to know which list to complete
	 * and reload.
	 */
	private PullToRefreshListView currSelectTakeCommodityList = null;
	/**
	 * Assigned after initView; the adapters built there only use it in getView, once rows are laid
	 * out.
	 */
	private LayoutInflater inflater = null;
	private ViewPager takeCommodityViewpage = null;
	/**
	 * Created on the main thread, so runnables posted to it update views on the UI thread.
	 */
	private Handler handler = null;
	private OrderAdapter unfinishedOrderAdapter = null;
	private OrderAdapter finishedOrderAdapter = null;
	private JDSendApp application = null;
	/**
	 * Replaced by regMessage on every onStart and removed in onStop.
	 */
	private MessageListener listener = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.take_commodity_layout);
		application = JDSendApp.getInstance();
		handler = new Handler();
		// Must run before initView, because the adapters built there query the database in their
		// constructors.
		deleteOldData();
		initView();
		inflater = getLayoutInflater();
		// Reports a page view for this screen as a click-type log.
		MaReportCommonInfo commonInfo = new MaReportCommonInfo();
		commonInfo.curPage = "TakeCommodityActivity";
		commonInfo.bussinessType = JDMaUtils.LogType.LOGCLICK;
		JDMaUtils.sendPagePv(this, JDSendApp.getInstance()
				.getMaInitCommonInfo(), commonInfo, null);
	}
	
	private void deleteOldData(){
		DatabaseHelp.deleteTakeCommodityData();
	}
	
	/**
	 * Registers under the mode action "TakeCommodityActivity"; the message body and
	 * isBeforeHandler flag are ignored, and every message raises the pending tab's counter.
	 */
	private void regMessage(){
		listener = new MessageListener();
		listener.setModeAction("TakeCommodityActivity");
		listener.setListener(new MessageReceiver.IMessageListener() {
			
			@Override
			public void receiver(Object messageBody,boolean isBeforeHandler) {
				showTips();
			}
		});
		application.getMessageReceiver().addMessageListener(listener);
	}
	
	/**
	 * Reads the counter from the tip view of title index 0 and posts the incremented value. Empty
	 * or non-numeric text, such as the "" left by refresh, fails to parse and counts as 0, so the
	 * first message shows 1; "3" becomes 4.
	 */
	private void showTips(){
		final TextView tv = (TextView) slidePagerSwitch.getViewTips(0, R.id.take_commodity_title_item_new_message_tips);
		int num = 0;
		try{
			num = Integer.parseInt(tv.getText().toString());
		}catch(Exception e){
			e.printStackTrace();
		}
		num ++;
		final int newNum = num;
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				tv.setText(String.valueOf(newNum));
				tv.setVisibility(View.VISIBLE);
			}
		});
	}
	
	@Override
	protected void onStart() {
		// A new listener is registered on each start, and the one held in listener is removed in
		// onStop.
		regMessage();
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		// Counters therefore only rise while the activity is started.
		application.getMessageReceiver().removceMessageListener(listener);
		super.onStop();
	}
	
	/**
	 * Hides the title bar's right button, sets the title text, and makes the back button finish
	 * the activity.
	 */
	private void initView(){
		titleContentView = (ViewGroup)findViewById(R.id.take_commodity_tabtitle_layout_content);
		takeCommodityViewpage = (ViewPager)findViewById(R.id.take_commodity_viewpage);
		moveView = findViewById(R.id.take_commodity_slide_layout);
		
		titleRightTv = (TextView)findViewById(R.id.tvRight);
		titleTv = (TextView)findViewById(R.id.tvTitleName);
		backButView = (ImageView)findViewById(R.id.imgBack);
		
		titleRightTv.setVisibility(View.GONE);
		titleTv.setText("取货");
		backButView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TakeCommodityActivity.this.finish();
			}
		});
		// Both pages use the same list layout; the page adapter constructor inflates them and
		// creates the two OrderAdapters.
		pageAdapter = new TakeCommodityPageAdapter(this,
				new int[] { R.layout.take_commodity_view_page_item_listview,R.layout.take_commodity_view_page_item_listview});
		takeCommodityViewpage.setAdapter(pageAdapter);
		
		// Title index 0 is the pending page and 1 the finished page. generateView makes each title
		// scroll the pager, and pre-selects index 0 in red with its gap view hidden. selectToItem
		// greys the previous title (#818181) and reds the new one (#e84c3d).
		slidePagerSwitch = new SlidePagerSwitch(this,R.layout.take_commodity_title_item_layout, new String[]{"待取货","已完成"},titleContentView, moveView,
				new SlidePagerSwitch.SelectListener() {
					
					@Override
					public void selectToItem(View view) {
						TextView titleItemView = (TextView) view.findViewById(R.id.take_commodity_title_item_tv);
						if(slidePagerSwitchlastSelectView!=null){
							TextView lastTitleTv = (TextView) slidePagerSwitchlastSelectView.findViewById(R.id.take_commodity_title_item_tv);
							lastTitleTv.setTextColor(Color.parseColor("#818181"));
						}
						titleItemView.setTextColor(Color.parseColor("#e84c3d"));
						slidePagerSwitchlastSelectView = view;
					}
					
					@Override
					public void generateView(View view,String title,final int index,SlidePagerSwitch slideSwitch) {
						TextView titleItemTv = (TextView) view.findViewById(R.id.take_commodity_title_item_tv);
						titleItemTv.setText(title);
						view.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								takeCommodityViewpage.setCurrentItem(index, true);
							}
						});
						if(index==0){
							titleItemTv.setTextColor(Color.parseColor("#e84c3d"));
							view.findViewById(R.id.take_commodity_title_gap_view).setVisibility(View.GONE);
							slidePagerSwitchlastSelectView = view;
						}
					}
				});
	
		// Completes the two-way link: a swipe selects the matching title.
		takeCommodityViewpage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int index) {
				slidePagerSwitch.select(index);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});  
	}
	/**
	 * Type 0 clears the tip on title 0, any other type the tip on title 1. loadOrderData swaps in
	 * a new list object, so notifyDataSetChanged must follow for the ListView to see the new
	 * count.
	 */
	private void refresh(OrderAdapter orderAdapter){
		TextView tv;
		if(orderAdapter.getOrderType()==0){
			tv = (TextView) slidePagerSwitch.getViewTips(0, R.id.take_commodity_title_item_new_message_tips);
		}else{
			tv = (TextView) slidePagerSwitch.getViewTips(1, R.id.take_commodity_title_item_new_message_tips);
		}
		tv.setText("");
		tv.setVisibility(View.GONE);
		orderAdapter.loadOrderData();
		orderAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Waits 1.5 s in the background; the returned array is not used. onPostExecute runs on the UI
	 * thread and posts the completion as a later message, then ends the header spinner on the list
	 * recorded in currSelectTakeCommodityList and refreshes the adapter stored in that list's tag.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			try {
				Thread.sleep(1500);
			} catch (InterruptedException e) {
			}
			return new String[] { "" };
		}

		@Override
		protected void onPostExecute(String[] result) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					currSelectTakeCommodityList.onHeadRefreshComplete();
					refresh((OrderAdapter) currSelectTakeCommodityList.getTag());
				}
			});
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Inflates every page once in the constructor and keeps them. instantiateItem adds the cached
	 * view and destroyItem removes it, so a page keeps its list and adapter when swiped away and
	 * back. isViewFromObject compares by identity because instantiateItem returns the view itself.
	 */
	class TakeCommodityPageAdapter extends PagerAdapter {

		private Context context = null;
		private LayoutInflater inflater = null;
		private View[] pageViews = null;
		
		private int[] resIds = null;

		public TakeCommodityPageAdapter(Context context, int[] resIds) {
			this.resIds = resIds;
			this.context = context;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			pageViews = new View[resIds.length];
			for (int i = 0; i < resIds.length; i++) {
				pageViews[i] = inflater.inflate(resIds[i], null);
				// Final so the refresh listener below can record this exact list.
				final PullToRefreshListView takeCommodityListView = (PullToRefreshListView) pageViews[i].findViewById(R.id.task_commodity_listview);
				takeCommodityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						
					}
				});
				takeCommodityListView.setonRefreshListener(new PullToRefreshListView.OnHeadRefreshListener() {
					
					@Override
					public void onRefresh() {
						currSelectTakeCommodityList = takeCommodityListView;
						new GetDataTask().execute();
					}
				});
				// Only indices 0 and 1 get an adapter. The tag holds it so GetDataTask can find
				// the adapter from the list alone.
				if(i==0){
					unfinishedOrderAdapter = new OrderAdapter(0);
					takeCommodityListView.setAdapter(unfinishedOrderAdapter);
					takeCommodityListView.setTag(unfinishedOrderAdapter);
				}else if(i==1){
					finishedOrderAdapter = new OrderAdapter(1);
					takeCommodityListView.setAdapter(finishedOrderAdapter);
					takeCommodityListView.setTag(finishedOrderAdapter);
				}
			}

		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View itemView = pageViews[position];
			container.addView(itemView);
			return itemView;
		}

		public View getItemView(int position) {
			return pageViews[position];
		}

		@Override
		public int getCount() {
			return pageViews.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(pageViews[position]);
		}
	}
	
	/**
	 * Holds one page's rows: orderType 0 queries unfinished pickups, any other value finished
	 * ones. The constructor loads immediately.
	 */
	class OrderAdapter extends BaseAdapter{
		ArrayList<TakeCommodityBean> takeCommodityTaskList = new ArrayList<TakeCommodityBean>();
	
		public OrderAdapter(int orderType){
			this.orderType = orderType;
			loadOrderData();
		}
		
		public ArrayList<TakeCommodityBean> getOrderTaskList() {
			return takeCommodityTaskList;
		}

		public void setOrderTaskList(
				ArrayList<TakeCommodityBean> takeCommodityTaskList) {
			this.takeCommodityTaskList = takeCommodityTaskList;
		}

		/**
		 * Declared after the constructor, but field initializers run before the constructor body,
		 * so the value set there is kept.
		 */
		private int orderType = 0;

		public int getOrderType() {
			return orderType;
		}

		public void setOrderType(int orderType) {
			this.orderType = orderType;
		}

		@Override
		public int getCount() {
			return takeCommodityTaskList!=null?takeCommodityTaskList.size():0;
		}
		
		/**
		 * Inserts at the front so the newest row shows first; the caller must notify the adapter.
		 */
		public void addNewOrder(TakeCommodityBean orderTaskBean){
			takeCommodityTaskList.add(0, orderTaskBean);
		}
		
		/**
		 * Replaces the list reference with a fresh query keyed by the user's UTF-8 user code,
		 * rather than filling the existing list.
		 */
		private void loadOrderData(){
			if(orderType==0){
				takeCommodityTaskList = DatabaseHelp.queryTakeCommodityUnfinishList(application.getUserInfo().getUtf8UserCode());
			}else{
				takeCommodityTaskList = DatabaseHelp.queryTakeCommodityfinishList(application.getUserInfo().getUtf8UserCode());
			}
		}

		@Override
		public TakeCommodityBean getItem(int position) {
			return takeCommodityTaskList!=null?takeCommodityTaskList.get(position):null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Uses a holder stored in the row's tag, so recycled rows skip the findViewById lookups.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CacheView cacheView = null;
			if(convertView==null){
				convertView = inflater.inflate(R.layout.take_commodity_listview_item_layout, null);
				cacheView = new CacheView();
				cacheView.name = (TextView)convertView.findViewById(R.id.take_commodity_listview_item_name_tv);
				cacheView.orderId = (TextView)convertView.findViewById(R.id.take_commodity_listview_item_order_tv);
				cacheView.time = (TextView)convertView.findViewById(R.id.take_commodity_listview_item_designation_time_tv);
				cacheView.address = (TextView)convertView.findViewById(R.id.take_commodity_listview_item_address_tv);
				cacheView.callPhoneBut =  convertView.findViewById(R.id.take_commodity_listview_item_call_but_layout);
				cacheView.timeTips = (TextView)convertView.findViewById(R.id.take_commodity_listview_item_designation_time_tip_tv);
				cacheView.itemMainLayout = convertView.findViewById(R.id.take_commodity_listview_item_main_layout);
				cacheView.callPhoneTv = (TextView) convertView.findViewById(R.id.take_commodity_listview_item_call_but);
				convertView.setTag(cacheView);
			}
			final TakeCommodityBean takeCommodityBean = takeCommodityTaskList.get(position);
			cacheView = (CacheView) convertView.getTag();
			cacheView.name.setText(takeCommodityBean.getCustomName());
			cacheView.orderId.setText(takeCommodityBean.getWaybillCode());
			// A non-positive estimate shows "未知" (unknown) instead of a formatted date.
			if(takeCommodityBean.getEstimateFetchTime()>0){
				cacheView.time.setText(DateUtil.parseDateFromLong(takeCommodityBean.getEstimateFetchTime()));
			}else{
				cacheView.time.setText("未知");
			}
			
			cacheView.address.setText(takeCommodityBean.getCustomAddress());
			// Listeners are reset on every bind so a recycled row acts on its current bean.
			// Request code 0 brings the result back to onActivityResult.
			cacheView.itemMainLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(TakeCommodityActivity.this,PickInfoActivity.class);
					intent.putExtra("takeCommodity", takeCommodityBean);
					startActivityForResult(intent, 0);
				}
			});
			// A call count above zero is shown in the label, e.g. 2 gives " 拨打(2)".
			if(takeCommodityBean.getCallPhoneNum()>0){
				cacheView.callPhoneTv.setText(" 拨打("+takeCommodityBean.getCallPhoneNum()+")");
			}else{
				cacheView.callPhoneTv.setText(" 拨打");
			}
			// ACTION_DIAL opens the dialer with the number. The count is then raised in both the
			// database and the bean, e.g. 2 becomes 3, and notifyDataSetChanged redraws the label.
			// The click is logged under a finished id for any non-zero status, otherwise an
			// unfinished id.
			cacheView.callPhoneBut.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+takeCommodityBean.getCustomTel()));
					startActivity(intent);
					int callNum = takeCommodityBean.getCallPhoneNum();
					callNum++;
					DatabaseHelp.updateTakeCommodityCallPhoneNum(takeCommodityBean.getWaybillCode(),callNum);
					takeCommodityBean.setCallPhoneNum(callNum);
					notifyDataSetChanged();	
					MaReportCommonInfo commonInfo = new MaReportCommonInfo();
					commonInfo.pin = JDSendApp.getInstance().getUserInfo().getUserCode();
					commonInfo.bussinessType = JDMaUtils.LogType.LOGCLICK;
					if(takeCommodityBean.getStatus()!=0){
						commonInfo.clickId = "TakeCommodityCallPhoneByFinish";
					}else{
						commonInfo.clickId = "TakeCommodityCallPhoneByUnfinish";
					}
					JDMaUtils.sendClickData(TakeCommodityActivity.this,JDSendApp.getInstance().getMaInitCommonInfo(), commonInfo, null);
				}
			});
			// The time text was just reset above, so appending the status word does not pile up on
			// recycled rows. Status 1 adds " 取件完成", 2 adds " 取件中止", and any other status keeps the
			// appointment-time label.
			if(takeCommodityBean.getStatus()==1){
				cacheView.time.append(" 取件完成");
				cacheView.timeTips.setText("时  间:");
			}else if(takeCommodityBean.getStatus()==2){
				cacheView.time.append(" 取件中止");
				cacheView.timeTips.setText("时  间:");
			}else{
				cacheView.timeTips.setText("预约时间:");
			}
			return convertView;
		}
		
		/**
		 * Row views looked up once per inflated row and reused on rebinding.
		 */
		class CacheView{
			TextView name;//客户名称
			TextView orderId;//运单号
			TextView time;//预约时间
			TextView address;//地址
			TextView timeTips;//时间标签
			View callPhoneBut;//拨打按钮layout
			View itemMainLayout;//条目主布局
			TextView callPhoneTv;//拨打按钮文字
		}
		
	}
	
	/**
	 * Requeries both adapters whatever the request or result code, then notifies them. Unlike
	 * refresh, it leaves the title counters as they are.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		unfinishedOrderAdapter.loadOrderData();
		finishedOrderAdapter.loadOrderData();
		unfinishedOrderAdapter.notifyDataSetChanged();
		finishedOrderAdapter.notifyDataSetChanged();
		super.onActivityResult(requestCode, resultCode, data);
	}
}
