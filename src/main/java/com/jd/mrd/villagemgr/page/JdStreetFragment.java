/*
 * Shows a screen of category blocks, each a grid of square child tiles, built from data fetched
 * over HTTP. onResume starts loadJdStreetData only when no list is held and no request is in
 * flight. A successful response is parsed with Gson from its "data" array into category beans.
 * showJdStreet then rebuilds the container with three tiles per row. Tapping a tile sends a click
 * analytics event and opens PrefectureActivity with that child's category ids and name. isloading
 * and jdStreetList together are the guard against duplicate loads.
 */
package com.jd.mrd.villagemgr.page;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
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
import com.jd.mrd.villagemgr.entity.JdStreetCategoryBean;
import com.jd.mrd.villagemgr.entity.JdStreetChildCategoryBean;
import com.jd.mrd.villagemgr.fragment.JdFragment;
import com.jd.mrd.villagemgr.http.HttpSetting;
import com.jd.mrd.villagemgr.http.RequestManager;
import com.jd.mrd.villagemgr.utils.AsyncImageLoader;
import com.jd.mrd.villagemgr.utils.DPIUtil;
import com.jd.mrd.villagemgr.utils.HttpImageLoad;
import com.weltetia.jdmanew.JDMaUtils;
import com.weltetia.jdmanew.sdkinterface.MaReportCommonInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONObject;

public class JdStreetFragment extends JdFragment {
	/**
	 * Kept across view recreations, so the inflated layout and its children are built only once
	 * per fragment instance.
	 */
	private View mView = null;
	private Gson gson = new Gson();
	private LinearLayout jdstreetCategoryLayout = null;
	private LayoutInflater inflater=null;
	/**
	 * Tiles per row; it sets both the tile width in onCreateView and where showJdStreet starts a
	 * new row.
	 */
	private int max_line_item=3;
	private int itemWidth=0;
	private int gapWidth=0;
	private AsyncImageLoader asyncImageLoader;
	/**
	 * True only between starting a request and its response or error callback.
	 */
	private boolean isloading=false;
	/**
	 * Stays null until a response parses, so a failed request or parse lets the next onResume
	 * retry.
	 */
	private ArrayList<JdStreetCategoryBean> jdStreetList=null;
	private String[] jdStreetClickSendKeys=new String[]  {"JDcountry_a_201507213|16","JDcountry_a_201507213|17","JDcountry_a_201507213|18","JDcountry_a_201507213|19"};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A view may have only one parent, so a reused mView is detached from its old container
		// before being returned again.
		if (mView != null) {
			ViewGroup parent = (ViewGroup) mView.getParent();
			if (parent != null) {
				parent.removeView(mView);
			}
		}else {
			mView = inflater.inflate(R.layout.jdstreet_activity_layout, null);
		}
		this.inflater=inflater;
		MaReportCommonInfo info = new MaReportCommonInfo();
		info.pin = JDSendApp.getInstance().getUserInfo().getUserCode();
		info.curPage = "jingdongjie1";
		info.bussinessType = JDMaUtils.LogType.LOGPV;
		// The page view event is sent on every onCreateView, including when the cached view is
		// reused.
		JDMaUtils.sendPagePv(getActivity(), JDSendApp.getInstance().getMaInitCommonInfo(), info,null);
		
		asyncImageLoader =new AsyncImageLoader(getmActivity());
		gapWidth=DPIUtil.dip2px(6);
		// Each tile is a square of one third of the screen width minus its left margin and 2 dp.
		// For example, if dip2px(6) is 18 and dip2px(2) is 6 on a 1080 px screen, a tile is 360 -
		// 18 - 6 = 336 px.
		itemWidth=DPIUtil.getScreen_width()/max_line_item-gapWidth-DPIUtil.dip2px(2);
		return mView;
	}
	private void loadJdStreetData() { 
		isloading=true;
		RequestManager.addHttpRequestTask(createJdStreetSetting("/cep/getCategoryJdStreet"),new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject object) {
				// Cleared whatever the answer holds, so a later onResume asks again while no list is stored.
				isloading=false;
				try {
					// A missing or non-array "data" throws here and lands in the generic catch,
					// leaving jdStreetList unchanged.
					String dataJsonStr=object.getJSONArray("data").toString();
					Type type = new TypeToken<ArrayList<JdStreetCategoryBean>>() {}.getType();
					jdStreetList= gson.fromJson(dataJsonStr,type);
					showJdStreet(jdStreetList);
					isloading=false;
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				isloading=false;
			}
		},this);
	}
	/**
	 * Uses jdstreetCategoryLayout, so initView must have run first. The container is cleared and
	 * hidden, then refilled and faded in over 500 ms; a null list still fades in an empty
	 * container.
	 */
	private void showJdStreet(ArrayList<JdStreetCategoryBean> jdStreetList) {
		jdstreetCategoryLayout.removeAllViews();
		jdstreetCategoryLayout.setVisibility(View.GONE);
		if(jdStreetList!=null){
			LinearLayout itemLineLayout = null;
			for (int index = 0; index <jdStreetList.size(); index++) {
				JdStreetCategoryBean categoryBean=jdStreetList.get(index);
				final int categoryIndex=index;
				View childListItemLayout=inflater.inflate(R.layout.jdstreet_category_list_child_layout, null);
				ImageView titleImg=(ImageView) childListItemLayout.findViewById(R.id.jdstreet_category_list_child_titleImg);
				HttpImageLoad.loadImage(categoryBean.getIconUrl(),titleImg);
				LinearLayout childContentLayout=(LinearLayout) childListItemLayout.findViewById(R.id.jdstreet_category_list_child_item_layout);
				// Reset per category so tiles never spill into the previous category's last row.
				itemLineLayout=null;
				for (int i = 0; i < categoryBean.getChildren().size(); i++) {
					View childItemButLayout=inflater.inflate(R.layout.jdstreet_category_list_child_item_but_layout, null);
					final JdStreetChildCategoryBean childCategoryBean=categoryBean.getChildren().get(i);
					LinearLayout.LayoutParams lop = new LinearLayout.LayoutParams(itemWidth, itemWidth);
					lop.leftMargin = gapWidth;
					lop.topMargin=gapWidth;
					// Starts a new horizontal row at every third tile. Seven children give rows at
					// i = 0, 3 and 6, and the last row holds one tile.
					if (i % max_line_item == 0) {
						itemLineLayout = new LinearLayout(getmActivity());
						itemLineLayout.setOrientation(LinearLayout.HORIZONTAL);
						childContentLayout.addView(itemLineLayout);
					}
					childItemButLayout.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View view) {
							MaReportCommonInfo info = new MaReportCommonInfo();
							info.pin = JDSendApp.getInstance().getUserInfo().getUserCode();
							// categoryIndex is the category index, so every child tile in category N
							// reports click key N from jdStreetClickSendKeys, which holds four
							// keys; the fifth and later categories report the last one.
							info.clickId = jdStreetClickSendKeys[Math.min(categoryIndex, jdStreetClickSendKeys.length - 1)];
							info.bussinessType = JDMaUtils.LogType.LOGCLICK;
							JDMaUtils.sendClickData(getmActivity(), JDSendApp.getInstance().getMaInitCommonInfo(), info,null);
							Intent intent = new Intent(getmActivity(),PrefectureActivity.class);
							// Each id extra is added only when non-empty, so the receiving
							// activity sees the key as absent rather than blank.
							if(!TextUtils.isEmpty(childCategoryBean.getCid1s())){//前端1类别Ids
								intent.putExtra("Prefectur_Cid1_Data", childCategoryBean.getCid1s());
							}
							if(!TextUtils.isEmpty(childCategoryBean.getCid2s())){//前端2类别Ids
								intent.putExtra("Prefectur_Cid2_Data", childCategoryBean.getCid2s());
							}
							if(!TextUtils.isEmpty(childCategoryBean.getCid3s())){//前端3类别Ids
								intent.putExtra("Prefectur_Cid3_Data", childCategoryBean.getCid3s());
							}
							intent.putExtra("Prefectur_Title_Data", childCategoryBean.getName());
							getmActivity().startActivity(intent);
						}
					});
					childItemButLayout.setLayoutParams(lop);
					ImageView childItemImg=(ImageView) childItemButLayout.findViewById(R.id.jdstreet_category_list_item_but_img);
					TextView childItemTv=(TextView) childItemButLayout.findViewById(R.id.jdstreet_category_list_item_but_title);
					childItemTv.setText(childCategoryBean.getName());
					HttpImageLoad.loadImage(childCategoryBean.getIconUrl(),childItemImg);
					itemLineLayout.addView(childItemButLayout);
				}
				jdstreetCategoryLayout.addView(childListItemLayout);
			}
		}
		AlphaAnimation animation= new AlphaAnimation(0f, 1.0f);
		animation.setDuration(500);
		jdstreetCategoryLayout.setAnimation(animation);
		jdstreetCategoryLayout.setVisibility(View.VISIBLE);
	}
	/**
	 * Builds a request setting carrying only the function id path.
	 */
	private HttpSetting createJdStreetSetting(String fundid) {
		HttpSetting setting = new HttpSetting();
		setting.setFunctionId(fundid);
		return setting;
	}
	@Override
	public void onResume() {
		super.onResume();
		// Both checks are needed: a list already held means nothing to load, and a request in
		// flight must not be duplicated.
		if(jdStreetList==null&&!isloading){
			loadJdStreetData();
		}
	}

	/**
	 * This screen loads through loadJdStreetData from onResume, not through these base-class
	 * hooks, which return null or do nothing.
	 */
	@Override
	protected HttpSetting onCreatHttpSetting() {
		return null;
	}

	@Override
	protected void onBindView(Object object) {

	}

	@Override
	public Object parser(JSONObject jsonObject) {
		return null;
	}

	@Override
	public Object updateSQL(Object obj) {
		return null;
	}

	@Override
	public void initView() {
		TextView titleTv=(TextView) mView.findViewById(R.id.tvTitleName);
		mView.findViewById(R.id.imgBack).setVisibility(View.GONE);
		mView.findViewById(R.id.tvRight).setVisibility(View.GONE);
		titleTv.setText("京东街");
		// Must be looked up before any response arrives, since showJdStreet writes into this
		// container.
		jdstreetCategoryLayout=(LinearLayout) mView.findViewById(R.id.jdstreet_category_layout);
	}

	@Override
	public void initData() {
		
	}

	@Override
	public void setListener() {
		
	}

}
