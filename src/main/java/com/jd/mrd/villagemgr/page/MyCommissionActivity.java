/*
 * Shows a user's yesterday, current-month and confirmed commission amounts plus the bound bank
 * account, and links to the monthly detail, history and help screens. onCreatHttpSetting describes
 * the request, and parser turns a code-0 response into a MyCommissionBean kept in myCommission;
 * onBindView reads that field rather than its argument. Each nonzero amount is shown by a counter.
 * One of the three *CommissionNumber methods creates a Handler and a worker thread, then
 * onBindView starts that thread, which counts up and sends each value to the Handler to format and
 * display. Each counter stops itself at its target, and onDestroy clears all three running flags.
 */
package com.jd.mrd.villagemgr.page;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jd.mrd.villagemgr.JDSendApp;
import com.jd.mrd.villagemgr.R;
import com.jd.mrd.villagemgr.entity.MyCommissionBean;
import com.jd.mrd.villagemgr.http.HttpSetting;
import com.jd.mrd.villagemgr.utils.CommonUtil;
import com.jd.mrd.villagemgr.view.TitleView;
import com.weltetia.jdmanew.JDMaUtils;
import com.weltetia.jdmanew.sdkinterface.MaReportCommonInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的佣金
 *
 */
public class MyCommissionActivity extends JdActivity {
	/*** 月结佣金 ***/
	TextView yesterdaycommission_tv, tmcommission_tv, lmcommission_tv,caredNum_tv;
	View  lmcommission_lay, tmcommission_lay;
	
	private View monthCommissionLay;
	/*** 佣金数据 ***/
	private MyCommissionBean myCommission;
	/*** 显示数字的时差别 ***/
	/** 昨日佣金 **/
	private Handler Yesterdaycommissionhandler;
	/**
	 * Created by YesterdayCommissionNumber and started by onBindView right after that call; it
	 * stays null until then.
	 */
	private Thread YesterdayclockThread = null;
	/**
	 * The counting thread clears this itself once the target is reached, and onDestroy clears all
	 * three; it is never set back to true.
	 */
	private Boolean YesterdayisRunning = true;
	/** 本月佣金 **/
	private Handler  Tmcommissionhandler;
	private Thread TmclockThread = null;
	private Boolean TmisRunning = true;
	/** 上月佣金 **/
	private Handler  Lmcommissionhandler;
	private Thread LmclockThread = null;
	private Boolean LmisRunning = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mycommission_layout);
		initView();
		/*
		 * 发送pv信息
		 * */
		MaReportCommonInfo maInfo = new MaReportCommonInfo();
		maInfo.pin = JDSendApp.getInstance().getUserInfo().getUserCode();
		maInfo.curPage = "yongjin";
		maInfo.bussinessType = JDMaUtils.LogType.LOGPV;
		JDMaUtils.sendPagePv(this,JDSendApp.getInstance().getMaInitCommonInfo(),maInfo,null);
	}

	/**
	 * 初始化 View
	 */
	private void initView() {
		yesterdaycommission_tv =(TextView) findViewById(R.id.yesterdaycommission_tv); 
		tmcommission_tv = (TextView) findViewById(R.id.tmcommission_tv);
		lmcommission_tv = (TextView) findViewById(R.id.lmcommission_tv);

		tmcommission_lay = findViewById(R.id.tmcommission_lay);
		lmcommission_lay = findViewById(R.id.lmcommission_lay);
		caredNum_tv = (TextView) findViewById(R.id.caredNum_tv);
		monthCommissionLay = findViewById(R.id.monthCommission_lay);
		
		tmcommission_lay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyCommissionActivity.this,
						MonthCommissionActivity.class);
				startActivity(intent);				
			}
		});
		
		lmcommission_lay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyCommissionActivity.this,
						CommissionHistoryClearingActivity.class);
				startActivity(intent);	
			}
		});
		lmcommission_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyCommissionActivity.this,
						CommissionHistoryClearingActivity.class);
				startActivity(intent);
			}
		});
		
		
		
		tmcommission_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyCommissionActivity.this,
						MonthCommissionActivity.class);
				startActivity(intent);
			}
		});
		
	
		/** 右上角问号 **/
		TitleView titleview = (TitleView) this
				.findViewById(R.id.myCommission_titleView);
		titleview.getBackImage().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		titleview.getRightTextButton().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(MyCommissionActivity.this,
								MyCommissionHelpActivity.class);
						startActivity(intent);
					}
				});
	}
	
	
	/**
	 * Requests the fee data for the logged-in account, passing its UTF-8 user code as jdAccount.
	 */
	@Override
	protected HttpSetting onCreatHttpSetting() {
		HttpSetting mySetting = new HttpSetting();
		mySetting.setFunctionId("cep/getFee");
		mySetting.putMapParams("jdAccount", JDSendApp.getInstance().getUserInfo().getUtf8UserCode());
		return mySetting;
	}

	@Override
	protected void onBindView(Object t) {
		// myCommission is set by parser only for a code-0 response, so nothing is bound when the
		// request failed or returned another code.
		if(myCommission!=null){
		/*** 昨日 ***/
		
		if(Double.parseDouble(myCommission.getYesterdayFee())==0){
			// A zero yesterday fee shows a text prompt in a larger font with top padding instead
			// of a counter.
			yesterdaycommission_tv.setText(Html.fromHtml("加油推广哦~"));
			yesterdaycommission_tv.setTextSize(40);
			yesterdaycommission_tv.setPadding(0, 23, 0, 0);
		}else{
			// The arguments are the target, a 10 ms sleep and a 10.01 step, so the count takes
			// about target/10.01 steps; the thread field is only set by this call, which is why
			// start comes after it.
			YesterdayCommissionNumber(yesterdaycommission_tv,Double.valueOf(myCommission.getYesterdayFee()), 10, 10.01);
			YesterdayclockThread.start();
		}
		//上月佣金
		if(myCommission.getCurrentMonthConfirmedFee() != null
				&& Double.parseDouble(myCommission.getCurrentMonthConfirmedFee()) !=0){
			// Unlike the other two amounts, this fee is checked for null before parsing; a null or
			// zero value shows the not-settled text instead.
			LmCommissionNumber(lmcommission_tv,Double.valueOf(myCommission.getCurrentMonthConfirmedFee()), 10, 10.01);
			LmclockThread.start();
		}else{
			lmcommission_tv.setText(Html.fromHtml("暂未结算"));
			lmcommission_tv.setTextSize(40);
			lmcommission_tv.setPadding(0, 23, 0, 0);
		
		}
		
		//本月佣金
		if(Double.parseDouble(myCommission.getCurrentMonthFee()) == 0){
			tmcommission_tv.setText(Html.fromHtml("加油推广哦~"));
			tmcommission_tv.setTextSize(40);
			tmcommission_tv.setPadding(0, 23, 0, 0);
		}else{
			TmCommissionNumber(tmcommission_tv,Double.valueOf(myCommission.getCurrentMonthFee()), 10, 10.01);
			TmclockThread.start();
		}
		// A literal "null" string is treated the same as a missing account: the number is blanked
		// and the card label is replaced with a no-card notice.
		if(myCommission.getBankAccount() !=null&&!myCommission.getBankAccount().equals("null")){
			caredNum_tv.setText(myCommission.getBankAccount());
		}else{
			caredNum_tv.setText("");
			TextView myCard_tv = (TextView) findViewById(R.id.myCard_tv);
			myCard_tv.setTextSize(15);
			myCard_tv.setText("您还未绑定银行卡");
		}

		}
	}
	/**
	 * Counts from zero up to count on a worker thread, sleeping sleepSecond milliseconds and
	 * adding cumulativeNum each step. For example, count 35.5 with step 10.01 sends 10.01, 20.02,
	 * 30.03 and then 35.5, because the last step would overshoot and is clamped to the target. The
	 * thread is only created here, and the caller must start it.
	 */
	public void YesterdayCommissionNumber(final TextView textview,
			final double count, final int sleepSecond, final double cumulativeNum) {

		// Handler() binds to the looper of the thread calling this method, so the text is set
		// there rather than on the worker; CommonUtil.toMoneyString formats the value's string
		// form.
		Yesterdaycommissionhandler = new Handler() {
			public void handleMessage(Message msg) {
				textview.setText(CommonUtil.toMoneyString(msg.obj.toString()));
			}
		};

		YesterdayclockThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				double timer = 0.0;
				// The loop ends once the flag is cleared, either here when timer reaches count or
				// by onDestroy; after onDestroy, a step that is already sleeping still sends its
				// one message.
				while (YesterdayisRunning) {
					// A zero count ends the loop at once without sending anything, though
					// onBindView never starts a counter for a zero amount.
					if (count != 0) {

						if (timer < count) {
							try {
								Thread.sleep(sleepSecond);
								timer += cumulativeNum;
								if (timer >= count) {
									timer = count;
								}

								Message msg = new Message();
								msg.obj = timer;
								Yesterdaycommissionhandler
										.sendMessage(msg);

							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							YesterdayisRunning = false;
						}
					} else {
						YesterdayisRunning = false;
					}
				}
			}
		});
	}
	
	/**
	 * Same counter as YesterdayCommissionNumber, driving tmcommission_tv through its own handler,
	 * thread and TmisRunning flag.
	 */
	public void TmCommissionNumber(final TextView textview, final double count, final int sleepSecond,
			final double cumulativeNum) {

		Tmcommissionhandler = new Handler() {
			public void handleMessage(Message msg) {
				textview.setText(CommonUtil.toMoneyString(msg.obj.toString()));
			}
		};

		TmclockThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				double timer = 0.0;
				while (TmisRunning) {
					if (count != 0) {

						if (timer < count) {
							try {
								Thread.sleep(sleepSecond);
								timer += cumulativeNum;
								if (timer >= count) {
									timer = count;
								}

								Message msg = new Message();
								msg.obj = timer;
								Tmcommissionhandler
										.sendMessage(msg);

							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							TmisRunning = false;
						}
					} else {
						TmisRunning = false;
					}
				}
			}
		});
	}
	/**
	 * Same counter again for lmcommission_tv with LmisRunning; the three counters share no state,
	 * so they run side by side.
	 */
	public void LmCommissionNumber(final TextView textview,
			final double count, final int sleepSecond, final double cumulativeNum) {

		Lmcommissionhandler = new Handler() {
			public void handleMessage(Message msg) {
				textview.setText(CommonUtil.toMoneyString(msg.obj.toString()));
			}
		};

		LmclockThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				double timer = 0.0;
				while (LmisRunning) {
					if (count != 0) {

						if (timer < count) {
							try {
								Thread.sleep(sleepSecond);
								timer += cumulativeNum;
								if (timer >= count) {
									timer = count;
								}

								Message msg = new Message();
								msg.obj = timer;
								Lmcommissionhandler
										.sendMessage(msg);

							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							LmisRunning = false;
						}
					} else {
						LmisRunning = false;
					}
				}
			}
		});
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the flags lets every counting loop exit at its next check instead of running on
		// after the screen is gone.
		YesterdayisRunning = TmisRunning = LmisRunning = false;
	}

	/**
	 * A code-0 response has its data object turned into the bean, stored in myCommission and
	 * returned. Any other code shows a toast with 2000 as its time and returns null, as does a
	 * JSONException such as a missing code or data field.
	 */
	@Override
	public Object parser(JSONObject json) {
		try {
			Log.d("Test",json.toString());
			int code = json.getInt("code");
			if (code == 0) {
				Gson gson = new Gson();
				JSONObject object = json.getJSONObject("data");
				myCommission = gson.fromJson(object.toString(),
						new TypeToken<MyCommissionBean>() {
						}.getType());
				return myCommission;
			} else {
				CommonUtil.showToastTime(MyCommissionActivity.this,
						"数据获取异常！", 2000);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}
