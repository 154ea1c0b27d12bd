/*
 * Shows the current month's commission split into five categories, and opens a detail screen for
 * whichever category row is tapped. onCreate records a page view, reads the station code, wires
 * the views in init and then calls loadCommissionData, which sends one request for the station's
 * unconfirmed fee sums. The response callback stores the parsed list in unconfirmedFeeSum and
 * posts to the handler to write each sum into the label matching its business type. Each row's
 * click handler sends its title, type code, displayed amount and that same list to the detail
 * activity, so what the detail screen receives depends on whether the request has finished.
 */
package com.jd.mrd.villagemgr.page;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jd.mrd.network_common.Interface.IHttpCallBack;
import com.jd.mrd.network_common.Management.BaseManagment;
import com.jd.mrd.villagemgr.JDSendApp;
import com.jd.mrd.villagemgr.R;
import com.jd.mrd.villagemgr.entity.UnconfirmedFeeSum;
import com.jd.mrd.villagemgr.http.HttpSetting;
import com.jd.mrd.villagemgr.http.VillageRequest;
import com.weltetia.jdmanew.JDMaUtils;
import com.weltetia.jdmanew.sdkinterface.MaReportCommonInfo;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MonthCommissionActivity extends JdActivity {
	
	/**本月佣金**/
	private View monthcommissionShoppingLay,monthcommissionSpreadLay,monthcommissionShoppingreturnLay,
	monthcommissionSpreadreturnLay,monthcommissionTiaozhangLay;
	private TextView monthcommissionShoppingMoney,monthcommissionSpreadMoney,monthcommissionShoppingReturnMoney,
	monthcommissionSpreadReturnMoney, monthcommissionTiaozhangMoney;
	/**
	 * Titles handed to the detail screen as the "title" extra, one per clickable row.
	 */
	private static String ShoppingStr = "代购订单提成",
			SpreadStr = "推广客户订单提成",
			ShoppingreturnStr = "代购订单退货代扣",
			SpreadreturnStr = "推广客户退货代扣",
			TiaozhangStr = "调账";
	private String stationCode;
	/**
	 * Parsed response list, shared by the label update and every click handler; it stays null
	 * until a successful response arrives, so a tap before then passes a null "unconfirmedFeeSum"
	 * extra.
	 */
	private List<UnconfirmedFeeSum> unconfirmedFeeSum; 
	
	/**
	 * Business type codes sent as the "itemid" extra; only 1, 2, 6, 11 and 12 have a row and a
	 * label here, so list entries with types 3, 4, 13 or 14 are never shown.
	 */
	public static int DAIGOU_ORDER =1 ,
			TUIGUANG_CUSTOM_ORDER=2,
			QUJIAN_ORDER =3,
			SONGJIAN_ORDER=4,
			TIAOZHANG_ORDER = 6,
			DAIGOU_TUIHUO=11,
			TUIGUANG_TUIHUO=12,
			QUJIAN_TUIHUO=13,
			SONGJIAN_TUIHUO=14;
	

	
	/** 更新UI **/
	private Handler handler = new Handler();
	/** Gson声明,方便josn和bean的转换 **/
	private Gson gson = new Gson();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.monthcommission_item_layout);
		// This screen runs its own request in loadCommissionData, and onCreatHttpSetting returns
		// null.
		needLoadOnStart=false;
		MaReportCommonInfo maInfo = new MaReportCommonInfo();
		maInfo.pin = JDSendApp.getInstance().getUserInfo().getUserCode();
		maInfo.curPage = "benyue1";
		maInfo.bussinessType = JDMaUtils.LogType.LOGPV;
		JDMaUtils.sendPagePv(this,JDSendApp.getInstance().getMaInitCommonInfo(),maInfo,null);
		// Read before loadCommissionData, which JSON-encodes it into the request parameters.
		stationCode = JDSendApp.getInstance().getUserInfo().getStationCode();
		TextView titleName = (TextView) findViewById(R.id.tvTitleName);
		findViewById(R.id.tvRight)
				.setVisibility(View.GONE);
		titleName.setText("本月佣金明细");
		findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MonthCommissionActivity.this.finish();
			}
		});
		// init must run first: the response handler writes into the TextViews that init looks up,
		// and they would still be null otherwise.
		init();
		loadCommissionData();
	}
	
	
	/**
	 * 初始化View
	 */
	private void init(){
		monthcommissionShoppingLay = findViewById(R.id.monthcommission_shopping_lay);
		monthcommissionSpreadLay = findViewById(R.id.monthcommission_spread_lay);
		monthcommissionShoppingreturnLay = findViewById(R.id.monthcommission_shoppingreturn_lay);
		monthcommissionSpreadreturnLay = findViewById(R.id.monthcommission_spreadreturn_lay);
		monthcommissionTiaozhangLay = findViewById(R.id.monthcommission_tiaozhang_lay);
		monthcommissionShoppingMoney = (TextView) findViewById(R.id.monthcommission_shopping_money); 
		monthcommissionSpreadMoney = (TextView) findViewById(R.id.monthcommission_spread_money); 
		monthcommissionShoppingReturnMoney = (TextView) findViewById(R.id.monthcommission_shoppingreturn_money); 
		monthcommissionSpreadReturnMoney = (TextView) findViewById(R.id.monthcommission_spreadreturn_money); 
		monthcommissionTiaozhangMoney = (TextView) findViewById(R.id.monthcommission_tiaozhang_money);
		
		// Each row's handler reads the amount from its label at tap time, so it sends whatever
		// text the label holds: either the layout's initial text or the last value written from
		// the response.
		monthcommissionShoppingLay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MonthCommissionActivity.this, MonthCommissionItemActivity.class);
				intent.putExtra("title",ShoppingStr);
				intent.putExtra("itemid",DAIGOU_ORDER);
				intent.putExtra("money",monthcommissionShoppingMoney.getText().toString());
				intent.putExtra("unconfirmedFeeSum",(Serializable)unconfirmedFeeSum);
				startActivity(intent);
			}
		});
		
		monthcommissionSpreadLay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MonthCommissionActivity.this, MonthCommissionItemActivity.class);
				intent.putExtra("title",SpreadStr);
				intent.putExtra("itemid",TUIGUANG_CUSTOM_ORDER);
				intent.putExtra("money",monthcommissionSpreadMoney.getText().toString());
				intent.putExtra("unconfirmedFeeSum",(Serializable)unconfirmedFeeSum);
				startActivity(intent);
			}
		});
		
		monthcommissionShoppingreturnLay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MonthCommissionActivity.this, MonthCommissionItemActivity.class);
				intent.putExtra("title",ShoppingreturnStr);
				intent.putExtra("itemid",DAIGOU_TUIHUO);
				intent.putExtra("money",monthcommissionShoppingReturnMoney.getText().toString());
				intent.putExtra("unconfirmedFeeSum",(Serializable)unconfirmedFeeSum);
				startActivity(intent);
			}
		});
		
		monthcommissionSpreadreturnLay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MonthCommissionActivity.this, MonthCommissionItemActivity.class);
				intent.putExtra("title",SpreadreturnStr);
				intent.putExtra("itemid",TUIGUANG_TUIHUO);
				intent.putExtra("money",monthcommissionSpreadReturnMoney.getText().toString());
				intent.putExtra("unconfirmedFeeSum",(Serializable)unconfirmedFeeSum);
				startActivity(intent);
			}
		});
		
		monthcommissionTiaozhangLay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MonthCommissionActivity.this, MonthCommissionItemActivity.class);
				intent.putExtra("title",TiaozhangStr);
				intent.putExtra("itemid",TIAOZHANG_ORDER);
				intent.putExtra("money",monthcommissionTiaozhangMoney.getText().toString());
				intent.putExtra("unconfirmedFeeSum",(Serializable)unconfirmedFeeSum);
				startActivity(intent);
			}
		});
	}
	
	private String alias = "cep_test",
			getUnconfirmFeeSumStr = "getUnconfirmFeeSum",
			periodType = "CURRENTMONTH";
	/**
	 * 加载数据
	 */
	private void loadCommissionData(){
		// Only onSuccessCallBack does any work; the start, failure and cancel callbacks leave the
		// screen unchanged, so on failure the labels keep their layout text and the list stays
		// null.
		VillageRequest request = new VillageRequest();
		HashMap<String, String> bodyMap = new HashMap<String, String>(); // 初始化url请求参数bodyMap
		bodyMap.put("service", "com.jd.ql.cep.jsf.QlFinanceQueryService");
		bodyMap.put("method", getUnconfirmFeeSumStr);
		// Each value is JSON-encoded and the two are joined by a comma; for example, station code
		// S01 gives "S01","CURRENTMONTH", and Gson writes a null station code as null.
		bodyMap.put("param",""+gson.toJson(stationCode)+","+gson.toJson(periodType));
		request.setBodyMap(bodyMap);
		request.setCallBack(new IHttpCallBack() {
			@Override
			public void onStartCallBack(String tag) {
				
			}
			
			@Override
			public <T> void onSuccessCallBack(T result, String tag) {
				String data = (String) result;
				try {
					// The response is nested: its "data" field holds a JSON string, which is
					// parsed a second time to reach resultCode and the inner "data" array.
					String dataStr = new JSONObject(data).getString("data");
					JSONObject dataObj = new JSONObject(dataStr);
					String rescode = dataObj
							.getString("resultCode");
					// Result codes "500" and "3" leave the list and labels untouched, and any
					// other code is treated as success; a missing field throws JSONException,
					// which is caught and printed below.
					if (!rescode.equals("500") && !rescode.equals("3")) {
						JSONArray unfee = dataObj.getJSONArray("data");
						unconfirmedFeeSum  = gson.fromJson(unfee.toString(), new TypeToken<List<UnconfirmedFeeSum>>() {
	 							}.getType());
						
						if (!unconfirmedFeeSum.isEmpty()) {
							unconfirmedFeeSum.get(0).getBusinessObject();
						}
						
						// Label writes are posted to the handler created with the activity instead
						// of being done inside the callback itself.
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								for (int i = 0; i < unconfirmedFeeSum
										.size(); i++) {
									// Each entry's sumMoney goes to the label for its business
									// type; if the same type appears twice, the later entry's
									// amount is the one left showing.
									switch (unconfirmedFeeSum.get(i).getBusinessType()) {
									case 1:
										monthcommissionShoppingMoney.setText(unconfirmedFeeSum.get(i).getSumMoney().toString());
										break;
									case 2:
										monthcommissionSpreadMoney.setText(unconfirmedFeeSum.get(i).getSumMoney().toString());
										break;
									case 11:
										monthcommissionShoppingReturnMoney.setText(unconfirmedFeeSum.get(i).getSumMoney().toString());
										break;
									case 12:
										monthcommissionSpreadReturnMoney.setText(unconfirmedFeeSum.get(i).getSumMoney().toString());
										break;
									case 6:
										monthcommissionTiaozhangMoney.setText(unconfirmedFeeSum.get(i).getSumMoney().toString());
										break;
									}
								}
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}				
			}
			
			@Override
			public void onFailureCallBack(String msg, String tag) {
				
			}
			
			@Override
			public void onCancelCallBack(String tag) {
				
			}
		});
		request.setTag(getUnconfirmFeeSumStr);
		// Tagged with the method name, which the callbacks receive as their tag argument.
		BaseManagment.perHttpRequest(request,MonthCommissionActivity.this);
		
	}
	
	/**
	 * Returns no setting because the data comes from loadCommissionData; parser and onBindView are
	 * likewise left empty.
	 */
	@Override
	protected HttpSetting onCreatHttpSetting() {
		return null;
	}

	@Override
	protected void onBindView(Object t) {
		
	}

	@Override
	public Object parser(JSONObject json) {
		return null;
	}
}
