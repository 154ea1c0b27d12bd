/*
 * Shows a fixed grid of feature entries, each a HomePageMainItemBean whose start method runs when
 * its cell is tapped. The screen sends a page-view report when it opens. It sets isLoaded before
 * JdActivity's onStart, so loadData sends no request and the null setting and parser are never
 * used. The grid is built once in onCreate by an inner BaseAdapter that reads the list.
 */
package com.jd.mrd.villagemgr.page;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.mrd.villagemgr.JDSendApp;
import com.jd.mrd.villagemgr.R;
import com.jd.mrd.villagemgr.entity.HomePageMainItemBean;
import com.jd.mrd.villagemgr.http.HttpSetting;
import com.jd.mrd.villagemgr.view.TitleView;
import com.weltetia.jdmanew.JDMaUtils;
import com.weltetia.jdmanew.sdkinterface.MaReportCommonInfo;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 更多频道页，以GridView展示所有的条目功能。
 */
public class HomeItemMorePageActivity extends JdActivity {

	private GridView homeItemMoreGridView = null;
	private TitleView titleView = null;
	private LayoutInflater inflater = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Because isLoaded is true, JdActivity.loadData skips the request, so onCreatHttpSetting
		// returning null is harmless here.
		isLoaded = true;
		setContentView(R.layout.home_item_more_page_activity_layout);
		// Page-view report for this screen, using curPage "gengduo" and the user code as pin.
		MaReportCommonInfo commonInfo = new MaReportCommonInfo();
    	commonInfo.pin = JDSendApp.getInstance().getUserInfo().getUserCode();
    	commonInfo.curPage = "gengduo";					// 当前页
    	commonInfo.bussinessType = JDMaUtils.LogType.LOGPV;
    	JDMaUtils.sendPagePv(this, JDSendApp.getInstance().getMaInitCommonInfo(), commonInfo, null);
		inflater = getLayoutInflater();
		titleView = (TitleView) findViewById(R.id.titleView);
		// The right-hand title button is hidden, and the back arrow only finishes this screen.
		titleView.getRightTextButton().setVisibility(View.GONE);
		titleView.setTitleName("更多");
		titleView.getBackImage().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HomeItemMorePageActivity.this.finish();
			}
		});
		homeItemMoreGridView = (GridView) findViewById(R.id.home_item_more_page_gridview);
		setMainItemValue();
	}

	/**
	 * Nothing to bind, because no network load is made.
	 */
	@Override
	protected void onBindView(Object object) {

	}

	@Override
	protected HttpSetting onCreatHttpSetting() {
		return null;
	}

	@Override
	public Object parser(JSONObject jsonObject) {
		return null;
	}

	/**
	 * The list order is the grid order. Entries are built either with an activity class or with a
	 * URL; the extra int and string arguments are passed straight to the bean.
	 */
	private void setMainItemValue() {
		ArrayList<HomePageMainItemBean> homeMainItemList = new ArrayList<HomePageMainItemBean>();

		HomePageMainItemBean commissionItem = new HomePageMainItemBean(
				R.drawable.home_page_more_commission_icon, "佣金",
				MyCommissionActivity.class, "", 1);
		homeMainItemList.add(commissionItem);
		HomePageMainItemBean customerItem = new HomePageMainItemBean(
				R.drawable.home_page_more_customer_icon, "我的客户",
				MyCustomerActivity.class, "", 1);
		homeMainItemList.add(customerItem);
		HomePageMainItemBean whiteNoteItem = new HomePageMainItemBean(
				R.drawable.home_page_more_white_note_icon, "乡村白条",
				"http://village.example/cun/finance/iousIndex.do?autoAuthencatiedByOpenId=false",
				0,1,"JDcountry_a_201507213|1");
		homeMainItemList.add(whiteNoteItem);
		HomePageMainItemBean vaultItem = new HomePageMainItemBean(
				R.drawable.home_page_more_vault_icon, "小金库",
				"http://finance.example/ck/jkm/ta.html",
				0,1,"JDcountry_a_201507213|2");
		homeMainItemList.add(vaultItem);
		HomePageMainItemBean extensionItem = new HomePageMainItemBean(
				R.drawable.home_page_more_extension_icon, "推广链接",
				PromotionURLAcitivity.class, "",1,"JDcountry_a_201507213|3");
		homeMainItemList.add(extensionItem);
		HomePageMainItemBean jdShopItem = new HomePageMainItemBean(
				R.drawable.home_page_more_jd_shop_icon, "京东商城",DeliverGoodsActivity.class,"",2,"JDcountry_a_201507213|4");
		homeMainItemList.add(jdShopItem);
		HomePageMainItemBean rechargeItem = new HomePageMainItemBean(
				R.drawable.home_page_more_recharge_icon, "充值",
				"http://recharge.example/chongzhi/index.action",
				0,1,"JDcountry_a_201507213|5");
		homeMainItemList.add(rechargeItem);
		HomePageMainItemBean ordeFormritem = new HomePageMainItemBean(
				R.drawable.home_page_more_order_form_icon, "我的订单",
				"http://mall.example/user/allOrders.action",
				0,1,"JDcountry_a_201507213|11");
		homeMainItemList.add(ordeFormritem);
		// The last two entries have no target class; what a tap does for them is left to
		// HomePageMainItemBean.start.
		HomePageMainItemBean sendItem = new HomePageMainItemBean(
				R.drawable.home_page_senditem_icon, "送货", null, "", 1);
		homeMainItemList.add(sendItem);
		HomePageMainItemBean pickItem = new HomePageMainItemBean(
				R.drawable.home_page_getitem_icon, "取件", null, "", 1);
		homeMainItemList.add(pickItem);

		HomeItemMorePageAdapter homeItemMoreAdapter = new HomeItemMorePageAdapter();
		// The adapter keeps this list by reference; it is not copied.
		homeItemMoreAdapter.setHomeItem(homeMainItemList);
		homeItemMoreGridView.setAdapter(homeItemMoreAdapter);
	}

	/**
	 * Supplies grid cells from homeItemList and reports zero items while no list is set.
	 */
	class HomeItemMorePageAdapter extends BaseAdapter {
		private ArrayList<HomePageMainItemBean> homeItemList = null;

		public ArrayList<HomePageMainItemBean> getHomeItem() {
			return homeItemList;
		}

		public void setHomeItem(ArrayList<HomePageMainItemBean> homeItem) {
			this.homeItemList = homeItem;
		}

		@Override
		public int getCount() {
			return homeItemList != null ? homeItemList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return homeItemList != null ? homeItemList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new cell is inflated, and its background set, only when there is no recycled view,
			// because recycled views keep their background.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.home_item_more_page_list_layout, null);
				convertView.setBackgroundResource(R.drawable.home_item_more_page_list_bg);
			}
			ImageView iconIv = (ImageView) convertView
					.findViewById(R.id.home_item_more_page_icon);
			TextView textTv = (TextView) convertView
					.findViewById(R.id.home_item_more_page_name);
			ImageView tipIv = (ImageView) convertView
					.findViewById(R.id.home_item_more_page_tip);

			// Safe without a null check, because getCount is zero until setHomeItem is called.
			final HomePageMainItemBean itemBean = homeItemList.get(position);
			textTv.setText(itemBean.text);
			iconIv.setImageResource(itemBean.icon);
			// Shows the right-hand gap only on the last cell, for example position 9 of 10 items.
			// Both branches are needed because a recycled cell may carry the other state.
			if (position == homeItemList.size() - 1) {
				convertView
						.findViewById(R.id.home_item_more_page_right_gap_view)
						.setVisibility(View.VISIBLE);
			} else {
				convertView
						.findViewById(R.id.home_item_more_page_right_gap_view)
						.setVisibility(View.GONE);
			}
			// The listener is replaced on every bind, so a recycled cell opens the item it
			// currently shows, held in the final itemBean.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					itemBean.start(HomeItemMorePageActivity.this);
				}
			});
			return convertView;
		}

	}

}
