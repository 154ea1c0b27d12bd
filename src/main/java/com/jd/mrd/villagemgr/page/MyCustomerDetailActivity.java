/*
 * Lists the customers added in a week, a month or overall, one page at a time, and lets the user
 * switch between those periods from a drop-down panel. A single CustomerDto holds the request
 * state: the chosen type, the account and a PageUtil whose current page load moves forward or
 * resets to 1, and which onFailureCallBack or a parse error moves back. load posts that DTO as
 * JSON through VillageRequest, and onSuccessCallBack appends the returned rows to the adapter.
 * load compares the adapter's size with the count from the intent's MyCustomerBean to stop paging.
 * onCreate must build the views and the DTO before the first load.
 */
package com.jd.mrd.villagemgr.page;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jd.mrd.network_common.Interface.IHttpCallBack;
import com.jd.mrd.network_common.Management.BaseManagment;
import com.jd.mrd.villagemgr.JDSendApp;
import com.jd.mrd.villagemgr.R;
import com.jd.mrd.villagemgr.entity.MyCustomerBean;
import com.jd.mrd.villagemgr.entity.customer.CustomerDto;
import com.jd.mrd.villagemgr.entity.customer.CustomerTypeEnum;
import com.jd.mrd.villagemgr.entity.customer.PageUtil;
import com.jd.mrd.villagemgr.http.HttpSetting;
import com.jd.mrd.villagemgr.http.VillageRequest;
import com.jd.mrd.villagemgr.view.PullToRefreshListView;
import com.weltetia.jdmanew.JDMaUtils;
import com.weltetia.jdmanew.sdkinterface.MaReportCommonInfo;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCustomerDetailActivity extends JdActivity implements IHttpCallBack,View.OnClickListener{
	/**
	 * Intent extra keys: the first carries WEEK, MONTH or ALL as an int, the second the
	 * MyCustomerBean whose counts feed the header and the paging stop.
	 */
	public static final String LOAD_DATA_TYPE = "CUSTOMER_LOAD_DATA_KEY";
	public static final String LOAD_DATA_NUM = "CUSTOMER_LOAD_DATA_NUM_KEY";
	/**
	 * Int codes read from the LOAD_DATA_TYPE extra and mapped to CustomerTypeEnum by ResolveType.
	 */
	public static final int WEEK = 0;
	public static final int MONTH = 1;
	public static final int ALL = 2;
	/**
	 * Period currently shown; onClick compares against it to skip reloading the period already on
	 * screen.
	 */
	private CustomerTypeEnum currType = CustomerTypeEnum.WEEK;
	private PullToRefreshListView customerDetailListView = null;
	private TextView switchBut = null;
	private TextView tvTitleNameTv = null;
	private View switchViewLayout = null;
	private LayoutInflater inflater = null;
	private Handler handler = new Handler();
	private CustomerDetailAdapter adapter = new CustomerDetailAdapter();
	private Gson gson = new Gson();
	private CustomerDto customerDto = null;
	private PageUtil pageUtil = null;
	/**
	 * Method name sent in the request body and also used as the request tag.
	 */
	private String getCustomerFunctionIdStr = "getMyCustomersByPage";
	private View headerView = null;
	/**
	 * Per-period counts from the caller; changeTitle and load read them without a null check, so
	 * the intent must carry this extra.
	 */
	private MyCustomerBean customerBean = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isLoaded = true;
		setContentView(R.layout.my_customer_detail_layout);
		inflater = getLayoutInflater();
		headerView = inflater.inflate(R.layout.my_customer_detail_list_header_layout, null);
		MaReportCommonInfo maReportCommonInfo = new MaReportCommonInfo();
		maReportCommonInfo.pin = JDSendApp.getInstance().getUserInfo().getUserCode();
		maReportCommonInfo.curPage = "kehu3";
		maReportCommonInfo.bussinessType = JDMaUtils.LogType.LOGPV;
		JDMaUtils.sendPagePv(this,JDSendApp.getInstance().getMaInitCommonInfo(),maReportCommonInfo,null);
		// A missing type extra defaults to 0, which is WEEK.
		int type = getIntent().getIntExtra(LOAD_DATA_TYPE,0);
		customerBean = (MyCustomerBean) getIntent().getSerializableExtra(LOAD_DATA_NUM);
		// initView must run first because load touches the header, list and check icons.
		// initCustomerDtoData must come before ResolveType because load reads customerDto.
		initView();
		initCustomerDtoData();
		ResolveType(type);
	}
	
	/**
	 * Maps the int code to a type and starts the first load; an unknown code leaves currType at
	 * its WEEK start value. Because the DTO starts as WEEK, a WEEK code takes load's paging branch
	 * and advances the page from PageUtil's initial value, while MONTH or ALL resets it to 1.
	 */
	private void ResolveType(int type){
		switch (type) {
		case WEEK:
			currType = CustomerTypeEnum.WEEK;
			break;

		case MONTH:
			currType = CustomerTypeEnum.MONTH;
			break;

		case ALL:
			currType = CustomerTypeEnum.ALL;
			break;

		default:
			break;
		}
		
		load(currType);
		
	}
	
	private ImageView allCheckIv = null;
	private ImageView monthCheckIv = null;
	private ImageView weekCheckIv = null;
	private View switchButLayout = null;
	private void initView(){
		
		View switchWeekBut = findViewById(R.id.my_customer_switch_week_layout);
		View switchMonthBut = findViewById(R.id.my_customer_switch_month_layout);
		View switchAllBut = findViewById(R.id.my_customer_switch_all_layout);
		
		weekCheckIv = (ImageView)findViewById(R.id.my_customer_switch_week_check);
		monthCheckIv = (ImageView)findViewById(R.id.my_customer_switch_month_check);
		allCheckIv = (ImageView)findViewById(R.id.my_customer_switch_all_check);
		
		switchButLayout = findViewById(R.id.my_customer_switch_but_layout);
		

		findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
		tvTitleNameTv = (TextView)findViewById(R.id.tvTitleName);
		switchViewLayout = findViewById(R.id.my_customer_switch_layout);
		switchBut = (TextView)findViewById(R.id.my_customer_switch_but);
		customerDetailListView = (PullToRefreshListView)findViewById(R.id.customer_detail_list_view);
		switchWeekBut.setOnClickListener(this);
		switchMonthBut.setOnClickListener(this);
		switchAllBut.setOnClickListener(this);
		// The header is the view that changeTitle later fills with the period label and count.
		customerDetailListView.addHeaderView(headerView);
		// Reaching the footer asks for the next page of the current type; load itself decides
		// whether more rows exist.
		customerDetailListView.setFootLoadListener(new PullToRefreshListView.OnContinusLoadListener() {
			@Override
			public void nextLoad(int curNum) {
				load(currType);
			}
		});
		
		// Tapping the open panel's background closes it with a 100 ms fade and turns the arrow
		// back.
		switchViewLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Animation animation = new AlphaAnimation(1.0f, 0.1f);
				animation.setDuration(100);
				switchViewLayout.setAnimation(animation); 
				switchViewLayout.setVisibility(View.GONE);
				upSwitchButView();
			}
		});
		
		// Toggles the period panel: when hidden it fades in and flips the arrow down, otherwise it
		// fades out and flips it back.
		switchButLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(switchViewLayout.getVisibility() == View.GONE){
					Animation animation = new AlphaAnimation(0.1f, 1.0f);
					animation.setDuration(100);
					switchViewLayout.setAnimation(animation); 
					switchViewLayout.setVisibility(View.VISIBLE);
					downSwitchButView();
				}else{
					Animation animation = new AlphaAnimation(1.0f, 0.1f);
					animation.setDuration(100);
					switchViewLayout.setAnimation(animation); 
					switchViewLayout.setVisibility(View.GONE);
					upSwitchButView();
				}
			}
		});
		
		customerDetailListView.setAdapter(adapter);
	}
	
	
	
	private void downSwitchButView(){
		// Turns the arrow 180 degrees about its centre in pixels; fillAfter keeps it turned after
		// the 200 ms run until upSwitchButView turns it back.
		RotateAnimation animation = new RotateAnimation(0.0f, 180.0f,switchBut.getWidth() / 2, switchBut.getHeight() / 2);
		animation.setFillAfter(true);
		animation.setDuration(200);
		switchBut.startAnimation(animation);
	}
	
	/**
	 * Shows only the check mark passed in, by hiding all three first.
	 */
	private void changeCheckView(View changeView){
		weekCheckIv.setVisibility(View.INVISIBLE);
		monthCheckIv.setVisibility(View.INVISIBLE);
		allCheckIv.setVisibility(View.INVISIBLE);
		
		changeView.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected HttpSetting onCreatHttpSetting() {
		return null;
	}

	@Override
	protected void onBindView(Object obj) {

	}

	@Override
	public Object parser(JSONObject jsonObject) {
		return null;
	}
	
	
	/**
	 * Starts the DTO as WEEK with a fresh PageUtil and the user's code as account. load compares
	 * this type with the requested one to choose between a reset and the next page.
	 */
	private void initCustomerDtoData(){
		customerDto = new CustomerDto();
		pageUtil = new PageUtil();
		customerDto.setPage(pageUtil);
		customerDto.setType(CustomerTypeEnum.WEEK);
		customerDto.setJdAccount(JDSendApp.getInstance().getUserInfo().getUserCode());
	}
	
	/**
	 * Updates the header, then either starts a new period from page 1 or moves to the next page of
	 * the current one, and posts the request.
	 */
	private void load(CustomerTypeEnum customerType){
		changeTitle(customerType);
		PageUtil page = customerDto.getPage();
		// For a new period, paging goes back to page 1. The old rows are cleared in place, so
		// later pages append to the emptied list.
		if(customerDto.getType() != customerType){
			page.setCurPage(1);
			customerDto.setType(customerType);
			currType = customerType;
			if(adapter.getCustomerList() != null){
				adapter.getCustomerList().clear();
			}
			adapter.notifyDataSetChanged();
		}else{
			// For the same period, paging stops when the loaded rows already reach that period's
			// count. For example, numOfWeek "25" with 25 rows ends paging, while 20 rows moves the
			// page from 1 to 2. Counts are parsed with parseInt, so they must be decimal strings.
			int currNum = 0;
			if(customerType == CustomerTypeEnum.WEEK){
				currNum = Integer.parseInt(customerBean.getNumOfWeek());
			}else if(customerType == CustomerTypeEnum.MONTH){
				currNum = Integer.parseInt(customerBean.getNumOfMonth());
			}else if(customerType == CustomerTypeEnum.ALL){
				currNum = Integer.parseInt(customerBean.getNumOfAll());
			}
			if(adapter.getCustomerList() != null && currNum <= adapter.getCustomerList().size()){
				// Ends the footer's loading state, since no request will follow.
				customerDetailListView.onFootContinusComplete();
				return;
			}
			page.setCurPage(page.getCurPage() + 1);
		}
		
		VillageRequest getDetailPageRequest = new VillageRequest();
		HashMap<String,String> bodyMap = new HashMap<String,String>();
		bodyMap.put("service", "com.jd.ql.cep.jsf.CepCustomerJsfService");
		bodyMap.put("method", getCustomerFunctionIdStr);
		// param is the whole DTO as JSON, so page, type and account travel together.
		bodyMap.put("param", gson.toJson(customerDto));
		getDetailPageRequest.setBodyMap(bodyMap);
		getDetailPageRequest.setCallBack(this);
		getDetailPageRequest.setTag(getCustomerFunctionIdStr);
		BaseManagment.perHttpRequest(getDetailPageRequest, this);
	}
	
	/**
	 * Fills the header label, count and title, and moves the check mark for the type. A type other
	 * than the three leaves the default title and a blank label and count.
	 */
	private void changeTitle(CustomerTypeEnum customerType){
		TextView numTipTv = (TextView)headerView.findViewById(R.id.my_customer_detail_new_customer_num_tip_tv);
		TextView textTipTv = (TextView)headerView.findViewById(R.id.my_customer_detail_new_customer_tip_tv);
		String titleName = "我的客户详情";
		String newCostomerStr = "";
		String newCostomerNum = "";
		if(customerType == CustomerTypeEnum.WEEK){
			newCostomerStr = "本周新增客户(个)";
			newCostomerNum = customerBean.getNumOfWeek();
			titleName = "本周新增";
			changeCheckView(weekCheckIv);
		}else if(customerType == CustomerTypeEnum.MONTH){
			newCostomerStr = "本月新增客户(个)";
			newCostomerNum = customerBean.getNumOfMonth();
			titleName = "本月新增";
			changeCheckView(monthCheckIv);
		}else if(customerType == CustomerTypeEnum.ALL){
			newCostomerStr = "总新增客户(个)";
			newCostomerNum = customerBean.getNumOfAll();
			titleName = "所有";
			changeCheckView(allCheckIv);
		}
		textTipTv.setText(newCostomerStr);
		numTipTv.setText(newCostomerNum);
		tvTitleNameTv.setText(titleName);
	}

	@Override
	public void onStartCallBack(String requestTag) {

	}

	@Override
	public void onCancelCallBack(String requestTag) {

	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> void onSuccessCallBack(T resultTObj, String requestTag) {
		// The footer is released before parsing, so the loading state ends even when parsing
		// fails.
		customerDetailListView.onFootContinusComplete();
		String resultJsonStr = (String)resultTObj;
		try {
			JSONObject jsonObject = new JSONObject(resultJsonStr);
			// The outer data field holds JSON as a string, so it is parsed a second time; the rows
			// sit at data.data.list.
			JSONObject dataobj = new JSONObject(jsonObject.getString("data"));
			JSONArray listArray = dataobj.getJSONObject("data").getJSONArray("list");
			Type type = new TypeToken<ArrayList<CustomerDetailBean>>() {}.getType();
			ArrayList<CustomerDetailBean> customerList = gson.fromJson(listArray.toString(), type);
			// Rows are appended to what earlier pages loaded; an empty page adds nothing.
			adapter.setCustomerList(customerList);
			adapter.notifyDataSetChanged();
		} catch (JSONException e) {
			// A malformed response is logged, the list keeps its previous rows and the page is
			// asked for again by the next pull.
			e.printStackTrace();
			customerDto.getPage().setCurPage(customerDto.getPage().getCurPage() - 1);
		}
	}

	@Override
	public void onFailureCallBack(String errorMsg, String requestTag) {
		customerDetailListView.onFootContinusComplete();
		// Undoes load's page step so the next pull asks for the same page again. After a period
		// switch the page goes from 1 to 0, and the next pull brings it back to 1.
		customerDto.getPage().setCurPage(customerDto.getPage().getCurPage() - 1);
	}

	/**
	 * Builds 100 rows stamped with the current time and a fixed account, in the shape the adapter
	 * shows.
	 */
	private ArrayList<CustomerDetailBean> createTestData(){
		ArrayList<CustomerDetailBean> list = new ArrayList<CustomerDetailBean>();
		for(int i = 0; i < 100; i++){
			CustomerDetailBean bean = new CustomerDetailBean();
			bean.setCreateTime(System.currentTimeMillis());
			bean.setJdAccount("123");
			list.add(bean);
		}
		return list;
	}
	
	/**
	 * Adapter over the accumulated rows of the current period; load clears and refills the same
	 * list it holds.
	 */
	class CustomerDetailAdapter extends BaseAdapter{
		private ArrayList<CustomerDetailBean> customerList = null;
		private SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		public ArrayList<CustomerDetailBean> getCustomerList() {
			return customerList;
		}

		/**
		 * Null or empty input is ignored. The first list is kept as given and later lists are
		 * appended to it, so after load's clear the same list object receives the next period.
		 */
		public void setCustomerList(ArrayList<CustomerDetailBean> customerList) {
			if(customerList == null || customerList.size() <= 0) return;
			if(this.customerList == null){
				this.customerList = customerList;
			}else{
				this.customerList.addAll(customerList);
			}
		}

		@Override
		public int getCount() {
			return customerList != null ? customerList.size() : 0;
		}

		@Override
		public CustomerDetailBean getItem(int index) {
			return customerList != null ? customerList.get(index) : null;
		}

		@Override
		public long getItemId(int id) {
			// The position doubles as the id.
			return id;
		}

		/**
		 * Reuses the recycled row when one is given and looks up the text views on each call.
		 * createTime is epoch milliseconds, which the date format accepts as a Number.
		 */
		@Override
		public View getView(int postion, View view, ViewGroup arg2) {
			if(view == null){
				view = inflater.inflate(R.layout.my_customer_detail_list_item_layout, null);
			}
			CustomerDetailBean customerBean = customerList.get(postion);
			TextView userNameTv = (TextView)view.findViewById(R.id.my_customer_detail_list_item_user_tv);
			TextView timeTv = (TextView)view.findViewById(R.id.my_customer_detail_list_item_date_tv);
			userNameTv.setText(customerBean.getJdAccount());
			timeTv.setText(dataFormat.format(customerBean.getCreateTime()));			
			return view;
		}
		
	}
	
	
	
	/**
	 * Row shape that Gson fills by field name from each entry of the list array; the adapter shows
	 * only jdAccount and createTime.
	 */
	class CustomerDetailBean{
		
		private int bizType ;
		
		private int regType ;
		
		private long createTime;
		
		private long dataFrom ;
		
		private String jdAccount;
		
		
		
		public int getBizType() {
			return bizType;
		}

		public void setBizType(int bizType) {
			this.bizType = bizType;
		}

		public int getRegType() {
			return regType;
		}

		public void setRegType(int regType) {
			this.regType = regType;
		}

		public long getCreateTime() {
			return createTime;
		}

		public void setCreateTime(long createTime) {
			this.createTime = createTime;
		}

		public long getDataFrom() {
			return dataFrom;
		}

		public void setDataFrom(long dataFrom) {
			this.dataFrom = dataFrom;
		}

		public String getJdAccount() {
			return jdAccount;
		}

		public void setJdAccount(String jdAccount) {
			this.jdAccount = jdAccount;
		}

	}


	/**
	 * Loads the tapped period only if it differs from the one shown, then closes the panel and
	 * turns the arrow back in every case.
	 */
	@Override
	public void onClick(View v) {	
		switch (v.getId()) {
		case R.id.my_customer_switch_week_layout:
			if(currType != CustomerTypeEnum.WEEK){
				load(CustomerTypeEnum.WEEK);
			}
			break;
		case R.id.my_customer_switch_month_layout:
			if(currType != CustomerTypeEnum.MONTH){
				load(CustomerTypeEnum.MONTH);
			}
			break;
		case R.id.my_customer_switch_all_layout:
			if(currType != CustomerTypeEnum.ALL){
				load(CustomerTypeEnum.ALL);
			}
			break;
		}	
		upSwitchButView();
		switchViewLayout.setVisibility(View.GONE);
	}
	
	
	private void upSwitchButView(){
		// Reverse of downSwitchButView: turns the arrow from 180 back to 0 degrees about its
		// centre.
		RotateAnimation animation = new RotateAnimation(180.0f, 0.0f,switchBut.getWidth() / 2, switchBut.getHeight() / 2);
		animation.setFillAfter(true);
		animation.setDuration(200);
		switchBut.startAnimation(animation);
	}
}
