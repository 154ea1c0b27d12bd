/*
 * Shows the commission line items of one settlement, page by page, under a header with the
 * settlement number and total passed in by the caller. onCreate reads the intent extras, builds
 * the header and list, sends the request for page 1 and attaches the adapter. Each reply replaces
 * pageutil and appends its rows to the adapter. The footer listener then uses pageutil to decide
 * whether a further page exists. The adapter shows each row's bill code, order amount, commission
 * and a label picked from the numeric business type.
 */
package com.jd.mrd.villagemgr.page;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jd.mrd.network_common.Interface.IHttpCallBack;
import com.jd.mrd.network_common.Management.BaseManagment;
import com.jd.mrd.villagemgr.JDSendApp;
import com.jd.mrd.villagemgr.R;
import com.jd.mrd.villagemgr.entity.SettlementBillDetail;
import com.jd.mrd.villagemgr.entity.customer.PageUtil;
import com.jd.mrd.villagemgr.http.HttpSetting;
import com.jd.mrd.villagemgr.http.VillageRequest;
import com.jd.mrd.villagemgr.view.PullToRefreshListView;
import com.weltetia.jdmanew.JDMaUtils;
import com.weltetia.jdmanew.sdkinterface.MaReportCommonInfo;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CommissionMoneyItem extends JdActivity 
{

	private Gson gson = new Gson();
	
	private View commissionMoneyitemImgBackLay;
	private ImageView commissionMoneyitemImgBack;
	private TextView commissionMoneyitemTitleName;
	
	private PullToRefreshListView commissionMoneyitemLv;
	
	/**
	 * Sent as the first request parameter, so every page belongs to the same settlement.
	 */
	private String codeNum;   //结算单号
	private String money;
	/**
	 * Page number sent with the next request. It starts at 1 in onCreate and is then set from the
	 * last reply's current page plus one.
	 */
	private int pageIndex;
	/**
	 * Used only as the request tag.
	 */
	private String getConfirmedFeeDetailBySettlementIdByPageStr="getConfirmedFeeDetailBySettlementIdByPage";

	/**
	 * Rows of the most recent reply. The first reply's list object becomes the adapter's list and
	 * later pages are appended to it.
	 */
	private List<SettlementBillDetail> settlementBillDetailList;
	
	private PageUtil pageutil = new PageUtil(); // page 0 of 0 until the first answer
	
	//类型名称
	private static String ShoppingStr="代购订单提成";
	private static String SpreadStr="推广客户订单提成";
	private static String PickupSingleStr="取件单";
	private static String DeliverySingleStr="送件单";
	private static String TaxesStr="税金";
	private static String ShoppingreturnStr="代购订单退货代扣";
	private static String SpreadreturnStr="推广客户退货代扣";
	private static String CostAdjustments="费用调整";
	private static String PickupSingleReturnStr="取件单(退货代扣)";
	private static String DeliverySingleReturnStr="送件单(退货代扣)";

	/**
	 * Set in onCreate before the first getView call. The adapter uses it to inflate row views.
	 */
	private LayoutInflater inflater = null;
	
	/**
	 * Built with null, so the list shows no rows until the first reply arrives.
	 */
	private CommissionMoneyAdapter adapter = new CommissionMoneyAdapter(null);
	
	private View headerView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commission_moneyitem_layout);

		MaReportCommonInfo commonInfo = new MaReportCommonInfo();
		commonInfo.pin = JDSendApp.getInstance().getUserInfo().getUserCode();
		commonInfo.curPage = "lishi3";
		commonInfo.bussinessType = JDMaUtils.LogType.LOGPV;
		JDMaUtils.sendPagePv(this, JDSendApp.getInstance().getMaInitCommonInfo(), commonInfo,null);

		// Cleared before this method sends the first request itself further down.
		needLoadOnStart = false;
		
		pageIndex=1;
		
		//推广客户订单提成和代购订单提成Intent获取的参数  "CodeNum"  最外层节算单号
		Intent intent = getIntent();
		codeNum = intent.getStringExtra("CodeNum");
		money   = intent.getStringExtra("Money");
		
	
		commissionMoneyitemImgBack=(ImageView)findViewById(R.id.commission_moneyitem_imgBack);
		commissionMoneyitemImgBackLay=findViewById(R.id.commission_moneyitem_imgBack_lay);
		commissionMoneyitemTitleName=(TextView)findViewById(R.id.commission_moneyitem_titleName_tv);
		commissionMoneyitemTitleName.setText("结算佣金明细");
		//返回键
		commissionMoneyitemImgBackLay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});		
		
		// The header is added to this list before setAdapter is called at the end of onCreate.
		commissionMoneyitemLv = (PullToRefreshListView)findViewById(R.id.commission_moneyitem_listview);	
		
		
		inflater = getLayoutInflater();
		headerView = inflater.inflate(R.layout.commission_listview_headerview, null);
		commissionMoneyitemLv.addHeaderView(headerView);
		//增加加载
		commissionMoneyitemLv.setFootLoadListener(new PullToRefreshListView.OnContinusLoadListener() {
					
			@Override
			public void nextLoad(int position) {

				// The next page is taken from the last server reply, not from the local counter.
				// For example, curPage 2 and totalPage 2 gives 3, which is past the end, so the
				// footer is closed and no request is sent; so is 1 before any reply (page 0 of 0).
				pageIndex=pageutil.getCurPage()+1;
				if(pageIndex > pageutil.getTotalPage()){
					commissionMoneyitemLv.onFootContinusComplete();
					return;
				}
				LoadCommissionMoneyItemData();		
			}		
		});
		
		//标题
		TextView headerTitleTv = (TextView) headerView.findViewById(R.id.commission_total_title_tv);
		TextView moneyTv = (TextView) headerView.findViewById(R.id.commission_total_price_tv);
		// The header shows the settlement number and total exactly as received in the intent
		// extras. The amount is not formatted.
		headerTitleTv.setText("结算单" + codeNum + "  (元)" );
		moneyTv.setText(money);

       

		//加载网络数据
        LoadCommissionMoneyItemData();
		//数据展示
		commissionMoneyitemLv.setAdapter(adapter);
		
	}

	private void getmonth() {
	}

	/*
	 * 分页加载结算单明细数据
	 */
	private void LoadCommissionMoneyItemData()
	{ 	
		// Builds one page request for the finance query service. The param is the JSON form of the
		// settlement number and page index joined by a comma, so "S1" and page 2 give "S1",2 (with
		// the number in quotes).
		VillageRequest loadCommissionRequest=new VillageRequest();
		HashMap<String, String> bodyMap = new HashMap<String, String>();
		bodyMap.put("service", "com.jd.ql.cep.jsf.QlFinanceQueryService");
		bodyMap.put("method", "getConfirmedFeeDetailBySettlementIdByPage");
		bodyMap.put("param", gson.toJson(codeNum) + "," +  gson.toJson(pageIndex));
		
		loadCommissionRequest.setBodyMap(bodyMap);
		loadCommissionRequest.setCallBack(new IHttpCallBack() {
			
			@Override
			public <T> void onSuccessCallBack(T response, String method) {

				// The footer is closed first, so the list can load again even if parsing below
				// fails.
				commissionMoneyitemLv.onFootContinusComplete();
				String resultJsonStr = (String) response;
				
				try {
					// The reply nests JSON: the outer "data" member is a string that is parsed
					// again as an object. That object carries resultCode, the rows array and
					// pageUtil.
					JSONObject returnObj = new JSONObject(resultJsonStr);
					String dataStr = returnObj.getString("data");
						
					JSONObject subDataObj = new JSONObject(dataStr);
					String resultCode = subDataObj.getString("resultCode");
						
					//数据成功加载
					if(!resultCode.equals("500") && !resultCode.equals("3")){
						String subsubDataStr = subDataObj.getJSONArray("data").toString();
						String pageUtilStr = subDataObj.getJSONObject("pageUtil").toString();
						// Replacing pageutil here is what lets the footer listener compute the
						// next page and stop past the last one.
						pageutil = gson.fromJson(pageUtilStr.toString(), new TypeToken<PageUtil>(){}.getType());
						settlementBillDetailList=gson.fromJson(subsubDataStr.toString(),new TypeToken<List<SettlementBillDetail>>(){}.getType());
				
						String monthBillCode=settlementBillDetailList.isEmpty() ? null : settlementBillDetailList.get(0).getBillCode();
											
						//将获得的数据交给list	
						adapter.setSettlementBillDetailList(settlementBillDetailList);
						adapter.notifyDataSetChanged();	


					}
				} catch (JSONException e) {
						e.printStackTrace();
				}
				
			}
			
			@Override
			public void onStartCallBack(String method) {
				
			}
			
			@Override
			public void onFailureCallBack(final String failureMsg, String method) {
				// On failure only the footer is closed. pageutil is untouched, so the same page is
				// requested again on the next footer load.
				commissionMoneyitemLv.onFootContinusComplete();
			}
			
			@Override
			public void onCancelCallBack(String method) {
				
			}
		});
		loadCommissionRequest.setTag(getConfirmedFeeDetailBySettlementIdByPageStr);
		
		// Sends the request with this activity as context. The reply comes back through the
		// callback set above.
		BaseManagment.perHttpRequest(loadCommissionRequest, CommissionMoneyItem.this);
	
		
	}
	
	/**
	 * Adapter over the accumulated detail rows. The constants are the business type codes the
	 * server sends. Codes 11 to 14 carry the return-deduction labels matching codes 1 to 4.
	 */
	class CommissionMoneyAdapter extends BaseAdapter{
		
		public static final int DAIGOU_ORDER = 1;
		public static final int TUIGUANG_CUSTOM_ORDER = 2;
		public static final int PICKUP_SINGLE = 3;
		public static final int DELIVERY_SINGLE = 4;
		public static final int TAXES_MONEY=5;
		public static final int COST_ADJUSTMENTS=6;
		public static final int DAIGOU_TUIHUO=11;
		public static final int TUIGUANG_TUIHUO=12;
		public static final int PICKUP_SINGLE_TUIHUO=13;
		public static final int DELIVERY_SINGLE_TUIHUO=14;
		
		private  List<SettlementBillDetail>  settlementBillDetailList;
		public List<SettlementBillDetail>  getSettlementBillDetailList() {
			return settlementBillDetailList;
		}

		/**
		 * The first call stores the given list object itself. Each later call appends into that
		 * same object, so the caller's first list grows too.
		 */
		public void setSettlementBillDetailList(List<SettlementBillDetail> settlementBillDetailList) {
			if (this.settlementBillDetailList == null)
				 this.settlementBillDetailList = settlementBillDetailList;
			else
				{
				 this.settlementBillDetailList.addAll(settlementBillDetailList);
				}
		}
	
		/**
		 * At construction the field is always still null, so the argument is stored as it is. The
		 * activity passes null, so getCount returns 0.
		 */
		public CommissionMoneyAdapter(List<SettlementBillDetail>  settlementBillDetailListdata) {			

			
			if(this.settlementBillDetailList == null){
				this.settlementBillDetailList = settlementBillDetailListdata;
			}else{
				this.settlementBillDetailList.addAll(settlementBillDetailListdata);
			}
		}

		//列表项数
		@Override
		public int getCount() {
			return settlementBillDetailList != null ? settlementBillDetailList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return settlementBillDetailList != null ? settlementBillDetailList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
		
			
			// A new row view and holder are built only when there is no recycled view. Recycled
			// rows reuse the holder stored in the view's tag, and a value the line lacks is blank.
			if(convertView == null){
				holder = new Holder();
				convertView = inflater.inflate(R.layout.commission_item_layout, null);
				
				holder.commissionItemOrderidTv = (TextView) convertView.findViewById(R.id.commission_item_orderid_tv);
				holder.commissionItemMoneyTv = (TextView) convertView.findViewById(R.id.commission_item_money_tv);
				holder.commissionItemPercentageTv=(TextView) convertView.findViewById(R.id.commission_item_percentage_tv);
				holder.commissionItemMonyeTypeTv=(TextView)convertView.findViewById(R.id.commission_item_monye_type_tv);
				convertView.setTag(holder);
			}
		
			// Each text is cleared before being set, so a recycled row never keeps another row's
			// bill code or amounts when this row's value is null.
			holder = (Holder) convertView.getTag();			
			//订单号
			holder.commissionItemOrderidTv.setText("");
			if(settlementBillDetailList.get(position).getBillCode() != null){
				holder.commissionItemOrderidTv.setText(settlementBillDetailList.get(position).getBillCode());
			}
			//金额
			BigDecimal OrderAmount=settlementBillDetailList.get(position).getOrderAmount();
			holder.commissionItemMoneyTv.setText("");
			if(OrderAmount!=null){
				// Amounts are shown with BigDecimal's toString plus the yuan sign, so 12.50
				// becomes "12.50元".
				holder.commissionItemMoneyTv.setText(settlementBillDetailList.get(position).getOrderAmount().toString()+"元");
			}
			//提成金额
			holder.commissionItemPercentageTv.setText("");
			if(settlementBillDetailList.get(position).getMoney()!=null){						
				holder.commissionItemPercentageTv.setText(settlementBillDetailList.get(position).getMoney().toString()+"元");
			}
			
			//类型
			switch (settlementBillDetailList.get(position).getBusinessType()) {
			case DAIGOU_ORDER://1
				holder.commissionItemMonyeTypeTv.setText(ShoppingStr);	
				break;
			case TUIGUANG_CUSTOM_ORDER://2
				holder.commissionItemMonyeTypeTv.setText(SpreadStr);
				break;
			case PICKUP_SINGLE://3
				holder.commissionItemMonyeTypeTv.setText(PickupSingleStr);
				break;
			case DELIVERY_SINGLE://4
				holder.commissionItemMonyeTypeTv.setText(DeliverySingleStr);	
				break;
			case TAXES_MONEY://5
				holder.commissionItemMonyeTypeTv.setText(TaxesStr);
				break;
			case COST_ADJUSTMENTS://6
				holder.commissionItemMonyeTypeTv.setText(CostAdjustments);
				break;
			case DAIGOU_TUIHUO://11
				holder.commissionItemMonyeTypeTv.setText(ShoppingreturnStr);	
				break;
			case	TUIGUANG_TUIHUO://12
				holder.commissionItemMonyeTypeTv.setText(SpreadreturnStr);
				break;
			case PICKUP_SINGLE_TUIHUO://13
				holder.commissionItemMonyeTypeTv.setText(PickupSingleReturnStr);
				break;
			case DELIVERY_SINGLE_TUIHUO://14
				holder.commissionItemMonyeTypeTv.setText(DeliverySingleReturnStr);
				break;

			default:
				holder.commissionItemMonyeTypeTv.setText("");
				break;
			}
					
			return convertView;
		}	

		public final class Holder {
			TextView commissionItemOrderidTv;// 订单号
			TextView commissionItemMoneyTv;//金额
			TextView commissionItemPercentageTv;//提成金额
			TextView commissionItemMonyeTypeTv; //类型
			
		}
	}
	
	class   Years{
		private String  years;
		//获取佣金月份情况
		public String getYears(){
			return years;		
		}			
		public void setYears(String YearStr){
			years=YearStr;		
		}
	}	
	@Override
	protected void onBindView(Object info) {
		
	}

	@Override
	protected HttpSetting onCreatHttpSetting() {
		return null;
	}

	@Override
	public Object parser(JSONObject jobj) {
		return null;
	}
}
