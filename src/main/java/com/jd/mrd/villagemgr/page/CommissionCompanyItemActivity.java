/*
 * Lists the settlement bills passed in the historyClearingList intent extra and opens a detail
 * screen for the one tapped. onCreate reports a page view, puts the month extra into the title,
 * and binds the list to CommissionCompanyAdpter. The rows and the click handler both take their
 * amount from getConfirmedSettlementBillSum, so the figure shown matches the one passed on. A
 * click sends the bill id and that amount to CommissionMoneyItem. The HTTP hooks from JdActivity
 * are left empty, and needLoadOnStart is set to false.
 */
package com.jd.mrd.villagemgr.page;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jd.mrd.villagemgr.JDSendApp;
import com.jd.mrd.villagemgr.R;
import com.jd.mrd.villagemgr.entity.SettlementBill;
import com.jd.mrd.villagemgr.entity.SettlementFeeVo;
import com.jd.mrd.villagemgr.http.HttpSetting;
import com.jd.mrd.villagemgr.utils.CommonUtil;
import com.weltetia.jdmanew.JDMaUtils;
import com.weltetia.jdmanew.sdkinterface.MaReportCommonInfo;

import java.util.List;

import org.json.JSONObject;

public class CommissionCompanyItemActivity extends JdActivity {

	/**
	 * The same reference is handed to the adapter and read by the click handler. It is null when
	 * the intent carries no such extra.
	 */
	private List<SettlementBill> historyClearingList = null;

	/**
	 * Assigned in onCreate before the adapter is created. The inner adapter inflates every row
	 * with it, so it must be set before the list draws.
	 */
	private LayoutInflater inflater = null;
	private CommissionCompanyAdpter adapter;
	private ListView companylv;

	private View commissionCompanyImgBackLay;
	private ImageView commissionCompanyImgBack;
	private TextView commissionCompanyTitleName;

	private static final int commissionTax = 5;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commission_company_layout);
		final Intent intent = this.getIntent();
		
		MaReportCommonInfo commont = new MaReportCommonInfo();
		// The page-view report is tagged with the signed-in user's code and the page name lishi2,
		// and getUserInfo is dereferenced without a null check.
		commont.pin = JDSendApp.getInstance().getUserInfo().getUserCode();
		commont.curPage = "lishi2";
		commont.bussinessType = JDMaUtils.LogType.LOGPV;
		JDMaUtils.sendPagePv(this,JDSendApp.getInstance().getMaInitCommonInfo(),commont,null);
		
		final String month = intent.getStringExtra("month");
		
		needLoadOnStart = false;
		
		
		commissionCompanyImgBackLay = findViewById(R.id.commission_company_imgBack_lay);
		commissionCompanyImgBack = (ImageView) findViewById(R.id.commission_company_imgBack);
		commissionCompanyTitleName = (TextView) findViewById(R.id.commission_company_titleName_tv);
		// StringBuilder appends a null month as the text null, so a missing extra still yields a
		// title.
		commissionCompanyTitleName.setText(new StringBuilder().append(month).append("佣金明细").toString());

		commissionCompanyImgBackLay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 获取list控件
		companylv = (ListView) findViewById(R.id.company_listview);

		// This is an unchecked cast of the serialized extra. A null result is tolerated because
		// the adapter then reports zero rows.
		this.historyClearingList = (List<SettlementBill>) intent.getSerializableExtra("historyClearingList");

		inflater = getLayoutInflater();
		adapter = new CommissionCompanyAdpter(historyClearingList);
		companylv.setAdapter(adapter);

		// 给listview添加单击事件
		companylv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SettlementBill item = (SettlementBill) parent.getItemAtPosition(position);
				String codeNub = item.getId().toString();
				double realMOneyIntent = 0.00;

				// The amount is read from historyClearingList at the clicked position, so this
				// list and the adapter's list must stay the same. It travels as text, for example
				// 100.5 becomes "100.5".
				realMOneyIntent = getConfirmedSettlementBillSum(historyClearingList.get(position));

				String amount = item.getApMoney().toString();
				
				Intent intent = new Intent(CommissionCompanyItemActivity.this, CommissionMoneyItem.class);
				intent.putExtra("CodeNum", codeNub);
				intent.putExtra("Money", String.valueOf(realMOneyIntent));
				startActivity(intent);
			}
		});

	}

	protected HttpSetting onCreatHttpSetting() {
		return null;
	}

	@Override
	protected void onBindView(Object object) {

	}

	@Override
	public Object parser(JSONObject jo) {

		return null;
	}

	/**
	 * Keeps its own reference to the list it is given, and recycles rows through Holder tags.
	 */
	class CommissionCompanyAdpter extends BaseAdapter {
		private List<SettlementBill> historyClearingList;

		public CommissionCompanyAdpter(List<SettlementBill> historyClearingList) {
			this.historyClearingList = historyClearingList;
		}

		@Override
		public int getCount() {
			// With a null list the count is 0, so getView is not asked for rows and never indexes
			// into the null list.
			return historyClearingList != null ? historyClearingList.size() : 0;
		}

		@Override
		public SettlementBill getItem(int position) {
			return historyClearingList != null ? historyClearingList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so the click handler relies on position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holde = null;
			// A row is inflated only when there is no view to recycle. Its TextViews are looked up
			// once and stored as the tag, and the tag read below serves both new and reused rows.
			if (convertView == null) {
				holde = new Holder();
				convertView = inflater.inflate(R.layout.commission_company_item_layout, null);
				holde.commissionCompanynameTv = (TextView) convertView.findViewById(R.id.commission_companyname_tv);
				holde.commissionClearingnumberTv = (TextView) convertView.findViewById(R.id.commission_clearingnumber_value_tv);
				holde.commissionMoneyTv = (TextView) convertView.findViewById(R.id.commission_money_value_tv);
				holde.commissionStatusTv = (TextView) convertView.findViewById(R.id.commission_status_value_tv);
				holde.commissionOperatingtimeTv = (TextView) convertView.findViewById(R.id.commission_Operatingtime_value_tv);
				convertView.setTag(holde);
			}
			holde = (Holder) convertView.getTag();
			
			holde.commissionCompanynameTv.setText(historyClearingList.get(position).getSettlementOrgname());
			
			holde.commissionClearingnumberTv.setText(historyClearingList.get(position).getId().toString());
			
			double realMOney = 0.00;
			// Uses the same calculation as the click handler, so the listed figure equals the
			// amount sent to the detail screen.
			realMOney = getConfirmedSettlementBillSum(historyClearingList.get(position));
			
			holde.commissionMoneyTv.setText(String.valueOf(realMOney));
			
			// A status of 30 or below shows 待发放, and anything higher shows 已发放. For example, 30
			// gives the first label and 31 the second.
			if (historyClearingList.get(position).getStatus() <= 30) {
				holde.commissionStatusTv.setText("待发放");
			} else {
				holde.commissionStatusTv.setText("已发放");
			}
			
			String createtime = CommonUtil.dateToString(historyClearingList.get(position).getCreateTime(), "yyyy-MM-dd HH:mm:ss");
			holde.commissionOperatingtimeTv.setText(createtime);
			return convertView;
		}

		public final class Holder {
			TextView commissionCompanynameTv;
			TextView commissionClearingnumberTv;
			TextView commissionMoneyTv;
			TextView commissionStatusTv;
			TextView commissionOperatingtimeTv;
		}
	}

	/**
	 * 已确认结算单总金额：应付款项 apMoney 减去应收款项 arMoney
	 * @param settlementBill
	 * @return
	 */
	private double getConfirmedSettlementBillSum(SettlementBill settlementBill) {
		// Returns 0 unless both the bill and its fee list are non-null, even when the money fields
		// are set. For example, apMoney 120.5 and arMoney 20.0 with a non-null fee list give
		// 100.5.
		double sumMoney = 0;
		double commissionfee = 0; //佣金
		double arMonery = 0;
		double apMonery = 0;

		if (settlementBill != null && settlementBill.getFeeVos() != null) {
			apMonery = apMonery + settlementBill.getApMoney();
			arMonery = arMonery + settlementBill.getArMoney();
			List<SettlementFeeVo> feeDetailList = settlementBill.getFeeVos();
			for (SettlementFeeVo feeDetailVo : feeDetailList) {
				if (feeDetailVo.getBusinessType() != null && feeDetailVo.getBusinessType() == commissionTax) {
					commissionfee = commissionfee + feeDetailVo.getMoney();
					break;
				}
			}
			sumMoney = apMonery - arMonery;
		}
		return sumMoney;
	}

	
}
