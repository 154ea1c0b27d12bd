/*
 * Shows three delivery lists in a swipeable ViewPager, kept in step with a RadioGroup tab bar and
 * a sliding triangle marker under the tabs. Tapping a tab moves the pager and sends a click
 * report, while swiping checks the matching tab and slides the triangle. On the first entry of a
 * day it calls DeliveryOP.delOverDay and fetches reject reasons into shared preferences. The
 * completed list reloads only after setUpdataCom has flagged it, and the DeliveryOP connection is
 * released when the screen is destroyed.
 */
package com.jd.mrd.villagemgr.page;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RadioGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jd.mrd.villagemgr.JDSendApp;
import com.jd.mrd.villagemgr.R;
import com.jd.mrd.villagemgr.database.DeliveryOP;
import com.jd.mrd.villagemgr.fragment.CompleteDeliverFragment;
import com.jd.mrd.villagemgr.fragment.UnFinishDeliverFragment;
import com.jd.mrd.villagemgr.fragment.UnHandoverFragment;
import com.jd.mrd.villagemgr.http.HttpSetting;
import com.jd.mrd.villagemgr.http.RequestManager;
import com.jd.mrd.villagemgr.saveutils.SharePreUtil;
import com.jd.mrd.villagemgr.utils.CommonUtil;
import com.jd.mrd.villagemgr.view.TitleView;
import com.weltetia.jdmanew.JDMaUtils;
import com.weltetia.jdmanew.sdkinterface.MaReportCommonInfo;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 *送货页面
 */
public class DeliverGoodsActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

	/**
	 * Boolean intent extra read in onResume; when true, the first-page fragment is told the screen
	 * was opened from a message.
	 */
	public static final String Message2DeliverMessage = "message";
	
	private ViewPager deliver_list_vp;

	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

	private Animation animation;

	private FragmentPagerAdapter mPagerAdapter;

	private UnHandoverFragment unHandoverDeliverList;
	private UnFinishDeliverFragment unFinishDeliverList;

	private CompleteDeliverFragment completeDeliverList;

	private RadioGroup task_check_rgp;

	private View triangle;

	/**
	 * Width of one tab: a third of the screen width, for example 1080 / 3 = 360 pixels.
	 */
	private float triangle_distance;
	/**
	 * X offset where the triangle currently rests, and so the start point of the next slide; it is
	 * 0, 360 or 720 on a 1080-pixel screen.
	 */
	private float right_triangle_distance;

	/**
	 * Id of the last handled tab; it starts at 0, so the first real check always passes the guard
	 * in onCheckedChanged.
	 */
	private int mCurrentRgp;

	/**
	 * Set by setUpdataCom and cleared by updataCom, so the completed list reloads at most once per
	 * request.
	 */
	private boolean isComUpdata;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.delivergoods_layout);
		initView();
		initData();
		setListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read on every resume, not just the first, so the flag is reapplied each time the screen
		// comes back.
		boolean isMessage = getIntent().getBooleanExtra(Message2DeliverMessage, false);
		if(isMessage){
			if(unFinishDeliverList == null){
				unFinishDeliverList = new UnFinishDeliverFragment();
			}
			unHandoverDeliverList.setIsMessage(true);
		}
	}
	public void initView() {
		
		task_check_rgp = (RadioGroup) findViewById(R.id.task_check_rgp);
		deliver_list_vp = (ViewPager) findViewById(R.id.deliver_list_vp);
		triangle = findViewById(R.id.triangle);
		TitleView titleview = (TitleView) findViewById(R.id.titleView);
		titleview.getBackImage().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DeliverGoodsActivity.this.finish();
			}
		});
	}

	/**
	 * The order in which fragments are added fixes the page indices 0, 1 and 2 that
	 * onCheckedChanged and onPageSelected rely on.
	 */
	public void initData() {
		triangle_distance = CommonUtil.getScreenWidth(this) / 3;
		unHandoverDeliverList = new UnHandoverFragment();
		unFinishDeliverList = new UnFinishDeliverFragment();
		completeDeliverList = new CompleteDeliverFragment();
		fragments.add(unHandoverDeliverList);
		fragments.add(unFinishDeliverList);
		fragments.add(completeDeliverList);
		// getItem hands out the prebuilt instances by index, so the fields above refer to the same
		// objects the adapter supplies.
		mPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return fragments.size();
			}

			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}
		};
		deliver_list_vp.setAdapter(mPagerAdapter);
		
		// Runs the cleanup and the reject-reason fetch only when CommonUtil.isDayFirst reports the
		// first entry of the day.
		if(CommonUtil.isDayFirst()){	// 如果是每天第一次进入
			DeliveryOP.getInstance().delOverDay();	//删除早已经完成的任务
			initRejMeessage();
		}
		
	}
	
	/**
	 * Requests cep/getRejectReason and stores the response's "data" string under the key
	 * "rej_message".
	 */
	private void initRejMeessage(){
		
		HttpSetting setting = new HttpSetting();
		setting.setFunctionId("cep/getRejectReason");
		RequestManager.addHttpRequestTask(setting, new Response.Listener<JSONObject>() {
			
			@Override
			public void onResponse(JSONObject response) {
				if(response != null){
					// A missing "data" field or a failed request is ignored, which leaves any
					// previously saved value in place.
					try {
						SharePreUtil.saveStringToSharePreference("rej_message", response.getString("data"));
					} catch (Exception e) {
					}
				}
			}
		}, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				
			}
		}, this);
	}

	/**
	 * Must run after initData, because the page listener drives the pager that initData has just
	 * set up.
	 */
	public void setListener() {
		task_check_rgp.setOnCheckedChangeListener(this);
		deliver_list_vp.setOnPageChangeListener(new PageChageListener());
	}
	
	/**
	 * Reloads the completed list only when flagged, then clears the flag so later swipes to that
	 * page do not fetch again.
	 */
	private void updataCom(){
		if(isComUpdata){
			completeDeliverList.initData();
			isComUpdata = false;
		}
	}
	
	/**
	 * Marks the completed list as stale; the reload waits until page 2 is selected.
	 */
	public void setUpdataCom(){
		isComUpdata = true;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// onPageSelected also checks tabs after a swipe, which re-enters this method, so swipes
		// send click reports too and call setCurrentItem for the page already showing; the guard
		// only skips a tab that is already current.
		if (mCurrentRgp != checkedId) {
			MaReportCommonInfo commonInfo = new MaReportCommonInfo();
			commonInfo.pin = JDSendApp.getInstance().getUserInfo().getUserCode();
			switch (checkedId) {
			case R.id.un_receive_rbtn:
				deliver_list_vp.setCurrentItem(0);
				commonInfo.clickId = "quhuo1";
				commonInfo.bussinessType = JDMaUtils.LogType.LOGCLICK;
				JDMaUtils.sendClickData(this, JDSendApp.getInstance().getMaInitCommonInfo(), commonInfo, null);
				break;
			case R.id.un_finished_rbtn:
				commonInfo.clickId = "quhuo2";
				commonInfo.bussinessType = JDMaUtils.LogType.LOGCLICK;
				JDMaUtils.sendClickData(this, JDSendApp.getInstance().getMaInitCommonInfo(), commonInfo, null);
				deliver_list_vp.setCurrentItem(1);
				// The unfinished list reloads every time its tab becomes checked, whether by a tap
				// or by a swipe.
				unFinishDeliverList.initData();
				break;
			case R.id.complete_rbtn:
				commonInfo.clickId = "quhuo3";
				commonInfo.bussinessType = JDMaUtils.LogType.LOGCLICK;
				JDMaUtils.sendClickData(this, JDSendApp.getInstance().getMaInitCommonInfo(),commonInfo, null);
				deliver_list_vp.setCurrentItem(2);
				break;
			default:
				break;
			}
			mCurrentRgp = checkedId;
		}
	}
	
	/**
	 * Moving the pager fires onPageSelected, which checks the middle tab and slides the triangle.
	 */
	public void unHand2unFinish(){
		if(deliver_list_vp != null && unFinishDeliverList != null){
			deliver_list_vp.setCurrentItem(1);
		}
	}

	public class PageChageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// Each case slides from the stored offset to the new tab's offset and then saves that
			// offset. For example, going from page 2 to page 0 on a 1080-pixel screen animates
			// from 720 to 0.
			switch (position) {
			case 0:
				animation = new TranslateAnimation(right_triangle_distance, 0, 0, 0);
				task_check_rgp.check(R.id.un_receive_rbtn);// 选中对应的选项
				right_triangle_distance = 0f;
				break;
			case 1:
				animation = new TranslateAnimation(right_triangle_distance, triangle_distance, 0, 0);
				task_check_rgp.check(R.id.un_finished_rbtn);// 选中对应的选项
				right_triangle_distance = triangle_distance;
				break;
			case 2:
				animation = new TranslateAnimation(right_triangle_distance, triangle_distance * 2, 0, 0);
				right_triangle_distance = triangle_distance * 2;
				task_check_rgp.check(R.id.complete_rbtn);// 选中对应的选项
				// Page 2 picks up a pending reload of the completed list.
				updataCom();
				break;
			default:
				break;

			}
			// The fill-after setting keeps the triangle at its end position, so the next slide
			// starts where right_triangle_distance says it is.
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(100);
			triangle.startAnimation(animation);
		}

	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Releases the connection that DeliveryOP used for the daily cleanup and list data.
		DeliveryOP.getInstance().releaseConn();
	}

	
}
