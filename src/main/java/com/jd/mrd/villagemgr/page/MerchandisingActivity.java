package com.jd.mrd.villagemgr.page;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jd.mrd.villagemgr.JDSendApp;
import com.jd.mrd.villagemgr.R;
import com.jd.mrd.villagemgr.adapter.HomeSaleAdapter;
import com.jd.mrd.villagemgr.entity.HomeSaleBean;
import com.jd.mrd.villagemgr.http.HttpSetting;
import com.weltetia.jdmanew.JDMaUtils;
import com.weltetia.jdmanew.sdkinterface.MaReportCommonInfo;

import java.util.List;

import org.json.JSONObject;

/**
 * Two tabs share one grid and adapter. Index 0 shows the Remai list with dealsIndex 1, and index 1
 * shows the Cunming list with favoritesIndex 2. Each switch reports a page view as remai1 or
 * remai2.
 */
public class MerchandisingActivity extends JdActivity {
	public static final String PRODUCT_DATA_KEY = "Product_Detail_Array";
	public static final String MARK_POSTION_KEY_REMAI = "Product_Detail_postion_Key_Remai";
	public static final String MARK_POSTION_KEY_CUNMING = "Product_Detail_postion_Key_Cunming";
	private RadioButton goodsTodaydealsRb;
	private RadioButton goodsVillagersfavoritesRb;

	private ColorStateList cslred;

	private ColorStateList cslgray;

	private View goodsLeftTriangle;
	private View goodsRightTriangle;

	private GridView goodsGw;

	private HomeSaleAdapter homeSaleAdapter = null;

	private int index = 0;
	public int markPostion = 0;
	List<HomeSaleBean> homeSaleBean;
	private List<HomeSaleBean> homeSaleBean_Remai;
	private List<HomeSaleBean> homeSaleBean_Cunming;
	private int dealsIndex = 1;
	private int favoritesIndex = 2;
	/**
	 * activity创建
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.merchandising_layout);

		MaReportCommonInfo commonInfo = new MaReportCommonInfo();
		commonInfo.curPage = "remai1";
		// The app must already hold user info when this screen opens, or this line throws.
		commonInfo.pin = (JDSendApp.getInstance().getUserInfo().getUserCode());
		commonInfo.bussinessType = JDMaUtils.LogType.LOGPV;
		JDMaUtils.sendPagePv(this, JDSendApp.getInstance().getMaInitCommonInfo(), commonInfo, null);
		initView();
		// Set only after initView, so the grid already exists before the adapter is attached.
		needLoadOnStart = false;
		// Callers must pass the scroll position under PRODUCT_DATA_KEY and the lists under the
		// MARK_POSTION_KEY_* keys. A missing position gives 0, and a missing list gives null.
		markPostion = getIntent().getIntExtra(PRODUCT_DATA_KEY, 0);
		homeSaleBean_Remai = getIntent().getParcelableArrayListExtra(MARK_POSTION_KEY_REMAI);
		homeSaleBean_Cunming = getIntent().getParcelableArrayListExtra(MARK_POSTION_KEY_CUNMING);
		homeSaleAdapter = new HomeSaleAdapter(this, homeSaleBean_Remai, dealsIndex);
		goodsGw.setAdapter(homeSaleAdapter);

		// Posted so that the selection is applied after onCreate returns and the grid already has
		// its adapter.
		handler.post(new Runnable() {
			@Override
			public void run() {
				goodsGw.setSelection(markPostion);
			}
		});
	}

	private void initView() {
		goodsLeftTriangle =  findViewById(R.id.goods_left_triangle);
		goodsRightTriangle =  findViewById(R.id.goods_right_triangle);
		goodsTodaydealsRb = (RadioButton) findViewById(R.id.goods_todaydeals_rb);
		goodsVillagersfavoritesRb = (RadioButton) findViewById(R.id.goods_villagersfavorites_rb);

		goodsGw = (GridView) findViewById(R.id.goods_list_gv);

		// One info object is shared by both tab listeners. curPage is changed just before each
		// report.
		final MaReportCommonInfo commonInfo = new MaReportCommonInfo();
		commonInfo.bussinessType = JDMaUtils.LogType.LOGPV;
		commonInfo.pin = (JDSendApp.getInstance().getUserInfo().getUserCode());
		// 选中即后的字体颜色
		cslred = getResources().getColorStateList(R.color.deliver_text_red);
		cslgray = getResources().getColorStateList(R.color.deliver_text_gray);

		goodsTodaydealsRb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Acts only when switching away from the other tab, so a repeated click neither
				// reloads nor reports again.
				if (index == 1) {
					index = 0;
					commonInfo.curPage = "remai1";
					goodsLeftTriangle.setBackgroundResource(R.drawable.red_line);
					goodsTodaydealsRb.setTextColor(cslred);
					goodsRightTriangle.setBackgroundDrawable(null);
					goodsVillagersfavoritesRb.setTextColor(cslgray);
					homeSaleAdapter.setHomeSaleBean(homeSaleBean_Remai, dealsIndex);
					homeSaleAdapter.notifyDataSetChanged();
					handler.post(new Runnable() {
						@Override
						public void run() {
							// Each switch scrolls back to the first item, posted after the data
							// change is notified.
							goodsGw.setSelection(0);
						}
					});
					JDMaUtils.sendPagePv(MerchandisingActivity.this, JDSendApp.getInstance().getMaInitCommonInfo(), commonInfo, null);

				}
			}
		});
		goodsVillagersfavoritesRb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (index == 0) {
					index = 1;
					commonInfo.curPage = "remai2";
					goodsLeftTriangle.setBackgroundDrawable(null);
					goodsTodaydealsRb.setTextColor(cslgray);
					goodsRightTriangle.setBackgroundResource(R.drawable.red_line);
					goodsVillagersfavoritesRb.setTextColor(cslred);
					homeSaleAdapter.setHomeSaleBean(homeSaleBean_Cunming, favoritesIndex);
					homeSaleAdapter.notifyDataSetChanged();
					handler.post(new Runnable() {
						@Override
						public void run() {
							goodsGw.setSelection(0);
						}
					});
					JDMaUtils.sendPagePv(MerchandisingActivity.this, JDSendApp.getInstance().getMaInitCommonInfo(), commonInfo, null);
				}
			}
		});


		// 标题
		TextView tvTitleName = (TextView) findViewById(R.id.tvTitleName);
		// The shared title bar is reused here, with the right button hidden and Back finishing the
		// screen.
		findViewById(R.id.tvRight).setVisibility(View.GONE);
		tvTitleName.setText("京东乡村管家");
		findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				MerchandisingActivity.this.finish();
			}
		});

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

}
