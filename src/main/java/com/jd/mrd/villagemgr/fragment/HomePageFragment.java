/*
 * Builds and drives the home screen: a fixed grid of shortcut tiles, a staff summary, a "today
 * hot" goods strip, a promotion banner grid and an auto-scrolling carousel. onCreateView inflates
 * the layout once and keeps it in a field, then fills the shortcut grid synchronously. onResume
 * issues Volley requests whose listeners parse JSON with Gson and push the results into views.
 * Per-section status flags and list fields decide which requests are sent again on a later resume,
 * and click handlers read the same cached beans to launch detail screens.
 */
package com.jd.mrd.villagemgr.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.jd.mrd.villagemgr.JDSendApp;
import com.jd.mrd.villagemgr.R;
import com.jd.mrd.villagemgr.adapter.GridAdapter;
import com.jd.mrd.villagemgr.adapter.ImagePagerAdapter;
import com.jd.mrd.villagemgr.entity.HomePageMainItemBean;
import com.jd.mrd.villagemgr.entity.HomePersonBean;
import com.jd.mrd.villagemgr.entity.HomeSaleBean;
import com.jd.mrd.villagemgr.entity.HotGoodBean;
import com.jd.mrd.villagemgr.entity.SaleAdBean;
import com.jd.mrd.villagemgr.entity.SaleAdDetailBean;
import com.jd.mrd.villagemgr.http.HttpSetting;
import com.jd.mrd.villagemgr.http.RequestManager;
import com.jd.mrd.villagemgr.page.ActivityAreaActivity;
import com.jd.mrd.villagemgr.page.DeliverGoodsActivity;
import com.jd.mrd.villagemgr.page.HomeItemMorePageActivity;
import com.jd.mrd.villagemgr.page.MerchandisingActivity;
import com.jd.mrd.villagemgr.page.MyCommissionActivity;
import com.jd.mrd.villagemgr.page.MyCustomerActivity;
import com.jd.mrd.villagemgr.page.PromotionURLAcitivity;
import com.jd.mrd.villagemgr.page.WebViewActivity;
import com.jd.mrd.villagemgr.utils.AsyncImageLoader;
import com.jd.mrd.villagemgr.utils.CommonUtil;
import com.jd.mrd.villagemgr.utils.DPIUtil;
import com.jd.mrd.villagemgr.utils.HttpImageLoad;
import com.jd.mrd.villagemgr.view.AutoScrollViewPager;
import com.weltetia.jdmanew.JDMaUtils;
import com.weltetia.jdmanew.sdkinterface.MaReportCommonInfo;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomePageFragment extends BaseFragment {

	private final String TAG = "HomePageFragment";

	private LinearLayout mainItemLayout;
	private GridView todayHotGridView;
	private LinearLayout saleLayout;
	private View view;
	/**
	 * Shortcut tiles in display order; an entry's index decides its row and column in
	 * ShowMainItem.
	 */
	private ArrayList<HomePageMainItemBean> homeMainItemList = null;
	/**
	 * Tiles per row in the shortcut grid; with the eight tiles built in setMainItemValue this
	 * gives two rows.
	 */
	private final int lineMaxItem = 4;
	/**
	 * Banners per row in the promotion grid, also used by showPromotionData to decide when to
	 * start a new row.
	 */
	private final int lineSaleMaxItem = 2;

	private LayoutInflater inflater = null;
	/**
	 * Pixel width of one "today hot" column before its extra 9dp, set to a quarter of the screen
	 * width in onCreateView.
	 */
	private int itemLayoutWidth = 0;
	/**
	 * Half the screen width in pixels, so two promotion banners fill one row.
	 */
	private int saleItemLayoutWidth = 0;
	/**
	 * Square size of a shortcut tile: screen width minus 20dp, divided by 4.
	 */
	private int iconItemLayoutWidth = 0;
	private TextView nameTv = null, siteTv = null, monthPriceTv = null,
			commissionPriceTv = null;
	private AsyncImageLoader asyncImageLoader;

	private GridAdapter gridAdapter = null;
	/**
	 * Last parsed hot-goods response; the "more" button reads both of its lists, so it must be set
	 * before that button can act.
	 */
	private HotGoodBean hotGoodBean = null;
	private TextView moreBut = null, saleMoreBut = null;

	private Gson gson = new Gson();
	/**
	 * Formats amounts with exactly two decimals, e.g. 1234.5 becomes "1234.50" and 3 becomes
	 * "3.00".
	 */
	private DecimalFormat df = new DecimalFormat("0.00");
	// 轮播图
	private AutoScrollViewPager autoView = null;
	private ImagePagerAdapter takeTurnsAdapter = null;
	/**
	 * Scratch buffer reused by filterHeithNullData; it is cleared on every call, so its contents
	 * only matter during that call.
	 */
	private ArrayList<SaleAdBean> saleList = new ArrayList<SaleAdBean>();

	/**
	 * Stay null until their request parses; the promotion "more" button and onResume both treat
	 * null as "not loaded yet".
	 */
	private ArrayList<SaleAdBean> brandSaleList, specialOfferSaleList;

	// 判断是否加载失败，加载失败用来设置false
	private boolean todayLoadStatus = false, saleBrandLoadStatus = false,
			saleLoopStatus = false;

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		// Worked example for a 1080px screen at density 3: item width 270, tile width (1080 - 60)
		// / 4 = 255, banner width 540.
		this.itemLayoutWidth = DPIUtil.getScreen_width() / 4;
		this.iconItemLayoutWidth = (DPIUtil.getScreen_width() - DPIUtil
				.dip2px(20)) / 4;
		this.saleItemLayoutWidth = DPIUtil.getScreen_width() / 2;
		this.asyncImageLoader = new AsyncImageLoader(getActivity());
		// The fragment keeps its inflated view across view recreation; a cached view is detached
		// from its old parent before being returned again, and init and loading are skipped.
		if (view != null) {
			final ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		} else {
			view = inflater.inflate(R.layout.homepage_layout, null);
			// The inflater must be stored before loadData, because ShowMainItem inflates each tile
			// with this field.
			this.inflater = inflater;
			initView(); // 初始化组件
			loadData();
		}

		// A page-view report is sent on every onCreateView, including when the cached view is
		// reused.
		MaReportCommonInfo commonInfo = new MaReportCommonInfo();
		commonInfo.curPage = "home"; 
		commonInfo.pin = JDSendApp.getInstance().getUserInfo().getUserCode();
		commonInfo.bussinessType = JDMaUtils.LogType.LOGPV;

		JDMaUtils.sendPagePv(getmActivity(),
				JDSendApp.getInstance().getMaInitCommonInfo(), commonInfo, null);

		return view;
	}

	private void loadData() {
		setMainItemValue();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Staff data has no status flag and is requested again on every resume.
		loadPersonData();

		// Set to true only after the hot-goods strip is shown, so a failed or unparsable response
		// leads to a retry on the next resume.
		if (!todayLoadStatus) {
			loadTodayHot();
		}

		// saleBrandLoadStatus is only ever assigned false here, so the brand/special-offer pair is
		// requested again on each resume while either list is still null.
		if (!saleBrandLoadStatus
				&& (brandSaleList == null || specialOfferSaleList == null)) {
			loadSaleBrandData();
		}

		// Set to true even when the carousel response is empty, so only network errors and parse
		// exceptions cause a retry.
		if (!saleLoopStatus) {
			loadSaleLoopData();
		}
	}

	private void loadPersonData() {
		// The request's "jdAccount" parameter is the UTF-8 form of the user code.
		RequestManager.addHttpRequestTask(createPersonSetting("/cep/index", JDSendApp
				.getInstance().getUserInfo().getUtf8UserCode()),
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject object) {
						try {
							// The "data" field holds a JSON string that Gson maps onto the bean; a
							// missing field throws JSONException and leaves the views unchanged.
							HomePersonBean person = gson.fromJson(
									object.getString("data"),
									HomePersonBean.class);

							// Called before the null check because showPersonData ignores null
							// itself.
							showPersonData(person);
							if (person == null) {
								return; // no data: the stored station code and tgId stay
							}

							// A null cooperation code keeps the stored station code, while the
							// tgId is overwritten even when it is null.
							if (person.getCooperationCode() != null) {
								JDSendApp.getInstance().getUserInfo()
										.setStationCode(person.getCooperationCode());
							}
							JDSendApp.getInstance().getUserInfo()
									.setTgId(person.getTgId());
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}, getActivity());
	}

	/**
	 * Fills the four summary labels; with a null bean the labels keep their previous text.
	 */
	private void showPersonData(HomePersonBean person) {
		if (person != null) {
			nameTv.setText(person.getStaffName());
			siteTv.setText(person.getCooperationName());
			monthPriceTv.setText("￥" + df.format(person.getCurrentMonthSaleSum()));

			// The fee passes through its string form so the same parse works whatever numeric type
			// the getter returns, e.g. 12 becomes 12.0 and then "￥12.00".
			double currMonthFeeD = Double.parseDouble(String.valueOf(person
					.getCurrentMonthFee()));
			commissionPriceTv.setText("￥" + df.format(currMonthFeeD));
		}
	}

	/**
	 * Fetches the brand slots first; the special-offer request is only sent from this listener, so
	 * both lists are ready when the promotion grid is built.
	 */
	private void loadSaleBrandData() {
		RequestManager.addHttpRequestTask(createSaleSetting("/cep/getActivities",
				"7,8,9,10,11,12,13,14,15,16"),
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject object) {
						try {
							// getJSONArray throws if "data" is absent or not an array; the catch
							// below keeps the flag false and no special-offer request is sent.
							String dataJsonStr = object.getJSONArray("data")
									.toString();
							Type type = new TypeToken<ArrayList<SaleAdBean>>() {
							}.getType();
							brandSaleList = gson
									.fromJson(dataJsonStr, type);

							loadSaleSpecialOfferData();
						} catch (Exception e) {
							saleBrandLoadStatus = false;
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						saleBrandLoadStatus = false;
						Log.v(TAG, "loadSaleBrandData() 数据未加载成功");
					}
				}, getActivity());
	}

	/**
	 * Requests only slot "36" and shows the materials of the first returned activity in the
	 * carousel.
	 */
	private void loadSaleLoopData() {
		RequestManager.addHttpRequestTask(
				createSaleSetting("/cep/getActivities", "36"),
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject object) {
						try {
							String dataJsonStr = object.getJSONArray("data")
									.toString();
							Type type = new TypeToken<ArrayList<SaleAdBean>>() {
							}.getType();
							// This local list shadows the saleList field, so the carousel data
							// never touches the scratch buffer.
							ArrayList<SaleAdBean> saleList = gson
									.fromJson(dataJsonStr, type);

							if (saleList != null && saleList.size() > 0) {
								showTakeTurnsData(saleList.get(0).getMaterials());
							} else {
								Log.v(TAG, "loadSaleLoopData() 数据为0");
							}
							saleLoopStatus = true;
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.v(TAG, "loadSaleLoopData 数据未加载成功");
					}
				}, getActivity());
	}

	/**
	 * Second half of the chained promotion load; it combines at most two special-offer entries and
	 * at most two brand entries into one banner list.
	 */
	private void loadSaleSpecialOfferData() {
		RequestManager.addHttpRequestTask(
				createSaleSetting("/cep/getActivities",
						"17,18,19,20,21,22,23,24,25,26"),
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject object) {
						// Reset before parsing, so every outcome of this response leaves the flag
						// false.
						saleBrandLoadStatus = false;

						try {
							String dataJsonStr = object.getJSONArray("data")
									.toString();
							Type type = new TypeToken<ArrayList<SaleAdBean>>() {
							}.getType();
							specialOfferSaleList = gson
									.fromJson(dataJsonStr, type);

							ArrayList<SaleAdBean> homeSaleAdBean = new ArrayList<SaleAdBean>();

							// If either list failed to parse into a value, nothing is drawn and
							// the promotion area keeps its previous content.
							if (specialOfferSaleList == null
									|| brandSaleList == null) {
								return;
							}

							// 过滤高度为空或为0的数据
							filterHeithNullData(specialOfferSaleList);
							// Filtering happens before the first two entries of each list are
							// taken, so a dropped entry is replaced by the next valid one and the
							// unfiltered lists are never shown.
							filterHeithNullData(brandSaleList);

							// Example: 3 special offers and 1 brand entry give 3 banners in the
							// order offer, offer, brand, drawn as two rows.
							for (int i = 0; i < specialOfferSaleList.size()
									&& i < 2; i++) {
								homeSaleAdBean.add(specialOfferSaleList.get(i));
							}
							for (int i = 0; i < brandSaleList.size() && i < 2; i++) {
								homeSaleAdBean.add(brandSaleList.get(i));
							}
							// An entry with no materials makes get(0) in showPromotionData throw;
							// the exception lands in the catch below, with the layout already
							// cleared and hidden.
							showPromotionData(homeSaleAdBean);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						saleBrandLoadStatus = false;
						Log.v(TAG, "loadSaleSpecialOfferData() 数据未加载成功");
					}
				}, getActivity());
	}

	/**
	 * Removes, in place, entries whose height is empty, null or the string "0", keeping the order
	 * of the rest, e.g. heights "120", "0", "" leave only the first.
	 */
	private void filterHeithNullData(ArrayList<SaleAdBean> filterList) {
		saleList.clear();
		for (SaleAdBean saleABean : filterList) {
			if (!TextUtils.isEmpty(saleABean.getHeight())
					&& !saleABean.getHeight().equals("0"))
				saleList.add(saleABean);
		}

		// The caller's list object is refilled rather than replaced, so the brandSaleList and
		// specialOfferSaleList fields keep their identity.
		filterList.clear();
		for (SaleAdBean saleABean : saleList) {
			filterList.add(saleABean);
		}
	}

	/**
	 * Variant without parameters, used only by the hot-goods request.
	 */
	private HttpSetting createSaleSetting(String functionId) {
		HttpSetting setting = new HttpSetting();
		setting.setFunctionId(functionId);
		return setting;
	}

	private HttpSetting createPersonSetting(String functionId, String jdErp) {
		HttpSetting setting = new HttpSetting();
		setting.setFunctionId(functionId);
		setting.putMapParams("jdAccount", jdErp);
		return setting;
	}

	/**
	 * adId is a comma-separated list of slot ids, sent as the "slotIds" parameter.
	 */
	private HttpSetting createSaleSetting(String functionId, String adId) {
		HttpSetting setting = new HttpSetting();
		setting.setFunctionId(functionId);
		setting.putMapParams("slotIds", adId);
		return setting;
	}

	/**
	 * 加载轮播数组
	 * 
	 * @param materials
	 */
	private void showTakeTurnsData(List<SaleAdDetailBean> materials) {
		final List<SaleAdDetailBean> hpbs = new ArrayList<SaleAdDetailBean>();

		// The first call creates the adapter, starts scrolling every 2000 ms and fades the pager
		// in over 500 ms; later calls only swap the data, so scrolling is not restarted.
		if (takeTurnsAdapter == null) {
			// 设置适配器
			takeTurnsAdapter = new ImagePagerAdapter(getmActivity(), materials);
			autoView.setAdapter(takeTurnsAdapter);
			autoView.setInterval(2000);
			autoView.startAutoScroll();

			// 渐变展示
			AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
			animation.setDuration(500);
			autoView.setAnimation(animation);
			autoView.setVisibility(View.VISIBLE);
		} else {
			takeTurnsAdapter.setHpbs(materials);
			takeTurnsAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 加载促销
	 * 
	 * @param promotionList
	 */
	private void showPromotionData(ArrayList<SaleAdBean> promotionList) {
		// The area is cleared and hidden first, so a repeated load does not append a second set of
		// banners.
		saleLayout.removeAllViews();
		saleLayout.setVisibility(View.GONE);
		if (promotionList != null && promotionList.size() > 0) {
			LinearLayout itemLayout = null;
			for (int i = 0; i < promotionList.size(); i++) {
				// Indexes 0 and 2 start a new horizontal row, so four banners make two rows of
				// two.
				if (i % lineSaleMaxItem == 0) {
					itemLayout = new LinearLayout(getActivity());
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);

					lp.leftMargin = DPIUtil.dip2px(3);
					lp.rightMargin = DPIUtil.dip2px(3);
					itemLayout.setLayoutParams(lp);
					saleLayout.addView(itemLayout);
				}
				// Only the first material of each activity is shown and opened on click.
				final SaleAdDetailBean hpb = promotionList.get(i).getMaterials()
						.get(0);
				ImageView itemImageView = new ImageView(getActivity());
				itemImageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						MaReportCommonInfo commonInfo = new MaReportCommonInfo();
						commonInfo.pin = JDSendApp.getInstance().getUserInfo()
								.getUserCode();
						commonInfo.clickId = "JDcountry_a_201507213|7";
						commonInfo.bussinessType = JDMaUtils.LogType.LOGCLICK;

						JDMaUtils.sendClickData(getmActivity(),
								JDSendApp.getInstance().getMaInitCommonInfo(),
								commonInfo, null);

						Intent intent = new Intent(getActivity(),
								WebViewActivity.class);
						if (!TextUtils.isEmpty(hpb.getName()))
							intent.putExtra("paramtitle", hpb.getName());
						// The union URL is used when present; otherwise the plain click URL is
						// opened.
						if (TextUtils.isEmpty(hpb.getUnionUrl()))
							intent.putExtra("paramurl", hpb.getClickUrl());
						else
							intent.putExtra("paramurl", hpb.getUnionUrl());

						intent.putExtra("paramtotype", 2);
						intent.putExtra("paramneedclear", 1);
						startActivity(intent);
					}
				});
				HttpImageLoad.loadImage(hpb.getUrl(), itemImageView);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						saleItemLayoutWidth, DPIUtil.dip2px(100));
				lp.topMargin = DPIUtil.dip2px(3);
				// Odd indexes get a left margin and even ones a right margin, leaving a 3dp gap
				// between the two banners of a row.
				if (i % 2 == 1) {
					lp.leftMargin = DPIUtil.dip2px(1.5f);
				} else {
					lp.rightMargin = DPIUtil.dip2px(1.5f);
				}
				itemImageView.setLayoutParams(lp);
				itemLayout.addView(itemImageView);
			}
		}

		// 渐变展示
		AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(500);
		saleLayout.setAnimation(animation);

		saleLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * The tile list is fixed in code, so the shortcut grid never needs the network; each bean's
	 * own start method decides what a click opens.
	 */
	private void setMainItemValue() {
		homeMainItemList = new ArrayList<HomePageMainItemBean>();
		HomePageMainItemBean item = new HomePageMainItemBean(
				R.drawable.home_page_commission_icon, "佣金",
				MyCommissionActivity.class, "", 1);
		homeMainItemList.add(item);
		HomePageMainItemBean item1 = new HomePageMainItemBean(
				R.drawable.home_page_customer_icon, "我的客户",
				MyCustomerActivity.class, "", 1);
		homeMainItemList.add(item1);
		HomePageMainItemBean item2 = new HomePageMainItemBean(
				R.drawable.home_page_white_note_icon, "乡村白条",
				"http://cun.ql.jd.com/cun/finance/iousIndex.do?autoAuthencatiedByOpenId=false",
				0, 1, "JDcountry_a_201507213|1");
		homeMainItemList.add(item2);
		HomePageMainItemBean item3 = new HomePageMainItemBean(
				R.drawable.home_page_vault_icon, "小金库",
				"http://m.jr.jd.com/ck/jkm/ta.html", 0, 1,
				"JDcountry_a_201507213|2");
		homeMainItemList.add(item3);
		HomePageMainItemBean item4 = new HomePageMainItemBean(
				R.drawable.home_page_extension_icon, "推广链接",
				PromotionURLAcitivity.class, "", 1, "JDcountry_a_201507213|3");
		homeMainItemList.add(item4);
		HomePageMainItemBean item5 = new HomePageMainItemBean(
				R.drawable.home_page_jd_mall_icon, "京东商城",
				DeliverGoodsActivity.class, "", 2, "JDcountry_a_201507213|4");
		homeMainItemList.add(item5);
		HomePageMainItemBean item6 = new HomePageMainItemBean(
				R.drawable.home_page_recharge_icon, "充值",
				"http://vm.m.jd.com/chongzhi/index.action", 0, 1,
				"JDcountry_a_201507213|5");
		homeMainItemList.add(item6);
		HomePageMainItemBean item7 = new HomePageMainItemBean(
				R.drawable.home_page_more_item_icon, "更多",
				HomeItemMorePageActivity.class, "", 1);
		homeMainItemList.add(item7);

		ShowMainItem();
	}

	/**
	 * On success the parsed bean is kept in hotGoodBean for the "more" button before the strip is
	 * drawn.
	 */
	private void loadTodayHot() {
		RequestManager.addHttpRequestTask(createSaleSetting("/cep/getNewHotGoods"),
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject object) {
						try {
							Type type = new TypeToken<HotGoodBean>() {
							}.getType();
							hotGoodBean = gson.fromJson(
									object.getString("data"), type);
							// getRexiao must return an ArrayList for this cast to pass; any
							// failure is caught below and leaves todayLoadStatus false.
							ArrayList<HomeSaleBean> saleList = (ArrayList<HomeSaleBean>) hotGoodBean
									.getRexiao();
							showTodayHost(saleList);

							todayLoadStatus = true;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}, getActivity());
	}

	/**
	 * A null or empty list leaves the strip untouched.
	 */
	private void showTodayHost(ArrayList<HomeSaleBean> salesList) {
		if (salesList != null) {
			if (salesList != null && salesList.size() > 0) {
				// The grid is made one column wider than the item count and laid out horizontally,
				// e.g. 5 goods at a 270px item width give 6 columns and a width of 1620px.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						(itemLayoutWidth) * (salesList.size() + 1),
						LinearLayout.LayoutParams.WRAP_CONTENT);
				this.todayHotGridView.setLayoutParams(params);
				this.todayHotGridView
						.setColumnWidth(itemLayoutWidth + DPIUtil.dip2px(9));
				this.todayHotGridView
						.setStretchMode(GridView.NO_STRETCH);
				this.todayHotGridView.setNumColumns(salesList.size() + 1);
				// Only the first successful load fades the strip in; later loads rebind the
				// adapter so the new list is redrawn.
				if (gridAdapter == null) {
					gridAdapter = new GridAdapter(getmActivity());
					gridAdapter.setSalesList(salesList);
					gridAdapter.setHotGoodBean(hotGoodBean);
					this.todayHotGridView.setAdapter(gridAdapter);

					// 渐变展示
					AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
					animation.setDuration(500);
					todayHotGridView.setAnimation(animation);
					todayHotGridView.setVisibility(View.VISIBLE);
				} else {
					gridAdapter.setSalesList(salesList);
					gridAdapter.setHotGoodBean(hotGoodBean);
					this.todayHotGridView.setAdapter(gridAdapter);
				}
			}
		}
	}

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * Looks up every view from the cached root and wires the two "more" buttons; it must run
	 * before any listener or show method touches these fields.
	 */
	@Override
	public void initView() {
		this.mainItemLayout = (LinearLayout) this.view
				.findViewById(R.id.home_page_main_item_layout);
		this.todayHotGridView = (GridView) this.view
				.findViewById(R.id.home_page_today_hot_gridview);
		this.saleLayout = (LinearLayout) this.view
				.findViewById(R.id.home_page_sale_layout);
		this.nameTv = (TextView) this.view
				.findViewById(R.id.home_page_brokerage_detail_name_tv);
		this.siteTv = (TextView) this.view
				.findViewById(R.id.home_page_brokerage_detail_site_tv);
		this.monthPriceTv = (TextView) this.view
				.findViewById(R.id.home_page_brokerage_detail_month_price_tv);
		this.commissionPriceTv = (TextView) this.view
				.findViewById(R.id.home_page_brokerage_detail_commission_price_tv);
		autoView = (AutoScrollViewPager) view
				.findViewById(R.id.home_page_sale_take_autoview);
		this.moreBut = (TextView) this.view
				.findViewById(R.id.home_page_today_hot_more_iv);
		this.saleMoreBut = (TextView) this.view
				.findViewById(R.id.home_page_sale_promotion_more_but);
		this.saleMoreBut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// The promotion screen needs both lists; until both have parsed, only a toast is
				// shown.
				if (brandSaleList == null || specialOfferSaleList == null) {
					CommonUtil.showToast(getmActivity(), "活动正在路上,是不是网络不稳定?");
				} else {
					Gson gson = new Gson();
					Intent intent = new Intent(getmActivity(),
							ActivityAreaActivity.class);
					intent.putExtra("brand_data",
							gson.toJson(brandSaleList));
					intent.putExtra("special_offer_data", gson.toJson(specialOfferSaleList));
					startActivity(intent);
				}
			}
		});
		this.moreBut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The check uses the adapter's list, but the extras come from hotGoodBean, which
				// is set before the adapter is filled.
				if (gridAdapter != null && gridAdapter.getSalesList() != null
						&& gridAdapter.getSalesList().size() > 0) {

					Intent intent = new Intent(getActivity(),
							MerchandisingActivity.class);
					Bundle bundle = new Bundle();
					bundle.putParcelableArrayList(
							"Product_Detail_postion_Key_Remai",
							(ArrayList<HomeSaleBean>) hotGoodBean.getRexiao());
					bundle.putParcelableArrayList(
							"Product_Detail_postion_Key_Cunming",
							(ArrayList<HomeSaleBean>) hotGoodBean.getCunmin());
					intent.putExtras(bundle);
					getActivity().startActivity(intent);
				} else {
					CommonUtil.showToastShort(getActivity(), "商品正在路上,是不是网络不稳定?");
				}
			}
		});
	}

	@Override
	public void setListener() {
	}

	@Override
	public void initData() {
	}

	/**
	 * Rebuilds the shortcut grid from homeMainItemList, hiding it during the rebuild and showing
	 * it again at the end.
	 */
	private void ShowMainItem() {
		this.mainItemLayout.setVisibility(View.GONE);
		this.mainItemLayout.removeAllViews();
		LinearLayout itemLayout = null;
		for (int i = 0; i < homeMainItemList.size(); i++) {
			// Indexes 0 and 4 start new rows, so the eight tiles form two rows of four.
			if (i % lineMaxItem == 0) {
				itemLayout = new LinearLayout(getActivity());
				this.mainItemLayout.addView(itemLayout);
			}
			final HomePageMainItemBean itemBean = homeMainItemList.get(i);
			View itemView = inflater.inflate(R.layout.home_griditem, null);

			LinearLayout.LayoutParams itemViewLp = new LinearLayout.LayoutParams(
					iconItemLayoutWidth, iconItemLayoutWidth);
			itemView.setLayoutParams(itemViewLp);

			itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					itemBean.start(getmActivity());
				}
			});

			TextView gridItemTv = (TextView) itemView
					.findViewById(R.id.home_page_grid_main_item_tv);
			ImageView imgIcon = (ImageView) itemView.findViewById(R.id.imgIcon);
	
			// The tile icon is set as the background, so it is stretched to fill the square.
			gridItemTv.setText(itemBean.text);
			imgIcon.setBackgroundResource(itemBean.icon);

			itemLayout.addView(itemView);
		}
		this.mainItemLayout.setVisibility(View.VISIBLE);
	}
}
