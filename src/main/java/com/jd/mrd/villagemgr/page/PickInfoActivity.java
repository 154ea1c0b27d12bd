/*
 * Shows one pickup order, passed in the launching Intent under "takeCommodity", and lets the
 * courier call the customer or mark the pickup as completed or stopped. onCreate binds the views
 * with ControlInformation and then fills them with ControlAssignment; this order matters because
 * ControlAssignment reads the fields the first method sets. The complete and stop buttons appear
 * only for status 0, and each opens a PublicDialog that is given mHandler and a tag. mHandler
 * reacts to message codes 10012 and 10022 by starting pickupComplete or pickupinfoTermination.
 * Each of those sends jdAccount and waybillCode to the server, records the result through
 * DatabaseHelp on the main-thread handler, and then closes the page. On a network error, only the
 * loading overlay is hidden and a toast is shown, so the page stays open.
 */
package com.jd.mrd.villagemgr.page;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jd.mrd.common.util.DateUtil;
import com.jd.mrd.villagemgr.JDSendApp;
import com.jd.mrd.villagemgr.R;
import com.jd.mrd.villagemgr.database.DatabaseHelp;
import com.jd.mrd.villagemgr.entity.TakeCommodityBean;
import com.jd.mrd.villagemgr.http.HttpSetting;
import com.jd.mrd.villagemgr.http.RequestManager;
import com.jd.mrd.villagemgr.utils.CommonUtil;
import com.jd.mrd.villagemgr.utils.DPIUtil;
import com.jd.mrd.villagemgr.view.PublicDialog;
import com.weltetia.jdmanew.JDMaUtils;
import com.weltetia.jdmanew.sdkinterface.MaReportCommonInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class PickInfoActivity extends JdActivity {

	private TextView pickupinfoUsernameTv;//用户名
	private TextView pickupinfoAddressTv;//地址
	private TextView pickupinfoSingleNumberTv;//单号
	private TextView pickupinfoStatusTv;//状态
	private TextView pickupinfoOrderidTv;//订单ID
	private TextView pickupinfoReservationtimeTv;//预约时间
	private TextView pickupinfoNumberTv;//货物数量
	private TextView pickupinfoAftermarkettypeTv;//售后类型
	private TextView pickupinfoProductnametv;//商品名称
	private TextView pickupinfoRemarkTv;//备注
	private ImageView pickupinfoInvoiceIv;//发票
	private ImageView pickupinfoInvoicecopyIv;//发票复印件
	private ImageView pickupinfoDeliveryIv;//包装拆开
	private ImageView pickupinfoTestreportIv;//检测报告
	private ImageView pickupinfoPickupsingleIv;//打印取件单
	private ImageView pickupinfoSinglerenewalIv;//新单更取
	private ImageView pickupinfoPackagingIv;//携带原包装
	private TextView pickupinfoTerminationTv;//终止取件
	private TextView pickupinfoCompleteTv;//完成取件
	private TextView pickupinfoDialTv;//拨打次数
	private TextView timeTipsTv = null;		//取件单非待取件状态时显示"完成时间"标签
	private TextView pickupinfoAccessoryDescriptionTv = null;
	private TakeCommodityBean takeCommodityBean = null;	//取件单实例对象
	private View callPhoneButLayout = null;	//拨打电话按键布局
	private View operationLayout = null;	//操作按键的Layout
	/**
	 * Overlay containing a frame animation; onShowLoading makes it visible and onCloseLoading sets
	 * it to GONE.
	 */
	private View loadingView = null;
	
	/**
	 * Created while the activity is constructed on the main thread, so the runnables posted from
	 * the request callbacks run there. Those runnables show toasts, write to the database and
	 * finish the page.
	 */
	private Handler handler = new Handler();	//主线程的hander;
	/**
	 * These two tags only choose the dialog prompt in showOpertionDialog and are handed to
	 * PublicDialog. They are not the codes that mHandler switches on.
	 */
	private final int HANDLER_WHAT_ID_COMPLETE = 10;
	private final int HANDLER_WHAT_ID_TERMINATION = 20;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pickupinfo_layout);
		// The inherited onCreatHttpSetting returns null here, so all content comes from the Intent
		// extra rather than from a base-class request.
		needLoadOnStart = false;
		takeCommodityBean = (TakeCommodityBean) getIntent().getSerializableExtra("takeCommodity");
		// With no extra, the page shows a toast and finishes without binding or filling any views.
		// The page-view report below still runs on this path.
		if (takeCommodityBean == null) {
			Toast.makeText(getApplicationContext(), "暂未查询到订单相关信息!", Toast.LENGTH_SHORT).show();
			this.finish();
		}else{
			ControlInformation();
			ControlAssignment();
		}
		
		//JDMA  页面pv
		MaReportCommonInfo maReportCommonInfo=new MaReportCommonInfo();
		maReportCommonInfo.curPage="PickInfoActivity";
		
		maReportCommonInfo.bussinessType=JDMaUtils.LogType.LOGPV;
		
		JDMaUtils.sendPagePv(this, JDSendApp.getInstance().getMaInitCommonInfo(), maReportCommonInfo, null);
	}

	private void ControlAssignment() {
		TextView tvTitleName = (TextView) this.findViewById(R.id.tvTitleName);
		findViewById(R.id.tvRight).setVisibility(View.GONE);
		tvTitleName.setText("取件单信息");
		findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		pickupinfoUsernameTv.setText(takeCommodityBean.getCustomName().toString());
		pickupinfoAddressTv.setText(takeCommodityBean.getCustomAddress().toString());
		pickupinfoSingleNumberTv.setText(takeCommodityBean.getWaybillCode().toString());
		// Status codes 0, 1 and 2 map to pending, completed and stopped, and any other value shows
		// 未知.
		if (takeCommodityBean.getStatus() == 0) {
			pickupinfoStatusTv.setText("待取件");
		}else if(takeCommodityBean.getStatus() == 1){
			pickupinfoStatusTv.setText("已完成");
		}else if(takeCommodityBean.getStatus() == 2){
			pickupinfoStatusTv.setText("已终止");
		}else{
			pickupinfoStatusTv.setText("未知");
		}
		
		// Every status other than 0, including unknown ones, relabels the time title view, which
		// was bound in ControlInformation as timeTipsTv.
		if (takeCommodityBean.getStatus() != 0) {
			timeTipsTv.setText("完成时间");
		}
		pickupinfoOrderidTv.setText(takeCommodityBean.getOrderId().toString());
		// A non-positive time is treated as absent: a value of 0 shows 未知 instead of a formatted
		// date.
		if (takeCommodityBean.getEstimateFetchTime() > 0) {//取件时间不能为零;
			pickupinfoReservationtimeTv.setText(DateUtil.parseDateFromLong(takeCommodityBean.getEstimateFetchTime()));
		}else{
			pickupinfoReservationtimeTv.setText("未知");
		}
		pickupinfoNumberTv.setText(String.valueOf(takeCommodityBean.getGoodsAmount()));
		// Only support types 10, 20 and 30 get a named after-sale label, and any other code falls
		// through to 未知.
		if (takeCommodityBean.getSupportType() == 10) {
			pickupinfoAftermarkettypeTv.setText("京东售后");
		}else if (takeCommodityBean.getSupportType() == 20) {
			pickupinfoAftermarkettypeTv.setText("商家售后");
		}else if (takeCommodityBean.getSupportType() == 30) {
			pickupinfoAftermarkettypeTv.setText("供应商售后");
		}else{
			pickupinfoAftermarkettypeTv.setText("未知");
		}
		pickupinfoProductnametv.setText(takeCommodityBean.getGoodsDetailList());
		pickupinfoAccessoryDescriptionTv.setText(takeCommodityBean.getAttachDetail());
		pickupinfoRemarkTv.setText(takeCommodityBean.getRemark());
		// Each checklist icon reflects an int flag on the bean: 0 hides it and any other value,
		// such as 1 or 2, shows it.
		setVisibility(takeCommodityBean.getHaveReceipt(), pickupinfoInvoiceIv);
		setVisibility(takeCommodityBean.getHaveReceiptCopy(), pickupinfoInvoicecopyIv);
		setVisibility(takeCommodityBean.getIsUnpack(), pickupinfoDeliveryIv);
		setVisibility(takeCommodityBean.getHavenExaminingReport(), pickupinfoTestreportIv);
		setVisibility(takeCommodityBean.getHaveFetchBill(), pickupinfoPickupsingleIv);
		setVisibility(takeCommodityBean.getIsNewBill(), pickupinfoSinglerenewalIv);
		setVisibility(takeCommodityBean.getHavePack(), pickupinfoPackagingIv);
		// The saved call count is shown in brackets only once at least one call has been made. For
		// example, a count of 3 shows " 拨打(3)" and a count of 0 shows " 拨打".
		if (takeCommodityBean.getCallPhoneNum() > 0) {
			pickupinfoDialTv.setText(" 拨打("+takeCommodityBean.getCallPhoneNum()+")");
		}else{
			pickupinfoDialTv.setText(" 拨打");
		}
		
		//拨打点击事件;
		callPhoneButLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The count is raised on the bean, on the label and in the database (keyed by
				// waybill code) before the dialer opens. A count of 2 becomes 3 on every tap.
				// ACTION_DIAL only opens the dialer with the number filled in, so the count
				// records button presses rather than connected calls.
				int callPhoneNum = takeCommodityBean.getCallPhoneNum();
				takeCommodityBean.setCallPhoneNum(++callPhoneNum);
				pickupinfoDialTv.setText(" 拨打("+callPhoneNum+")");
				//更新电话拨打次数;
				DatabaseHelp.updateTakeCommodityCallPhoneNum(takeCommodityBean.getWaybillCode(), callPhoneNum);
				//打电话
				Intent phoneIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+takeCommodityBean.getCustomTel()));
				startActivity(phoneIntent);
				//JDMA
				MaReportCommonInfo maReportCommonInfo=new MaReportCommonInfo();
				maReportCommonInfo.pin=JDSendApp.getInstance().getUserInfo().getUserCode();
				maReportCommonInfo.clickId="JDcountry_a_201507213|10";
				
				maReportCommonInfo.bussinessType=JDMaUtils.LogType.LOGCLICK;
				
				JDMaUtils.sendClickData(PickInfoActivity.this, JDSendApp.getInstance().getMaInitCommonInfo(), maReportCommonInfo, null);
			}
		});

		// Only a pending order (status 0) gets working complete and stop buttons. For any other
		// status, the whole button layout is GONE and no listeners are attached.
		if (takeCommodityBean.getStatus() == 0) {
			operationLayout.setVisibility(View.VISIBLE);//显示操作Layout;
			pickupinfoTerminationTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showOpertionDialog(HANDLER_WHAT_ID_TERMINATION);
				}
			});
			pickupinfoCompleteTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showOpertionDialog(HANDLER_WHAT_ID_COMPLETE);
				}
			});
		}else{
			//进入页面后，如果订单已经终止或是已经完成隐藏操作Layout;
			operationLayout.setVisibility(View.GONE);
		}
	}
	
	//终止取件
	private void pickupinfoTermination(){
			// Result codes: 0 records the stop with the server's finishTime, -5 records a
			// completion made elsewhere, -6 records a stop made elsewhere, and any other code only
			// shows a toast. The "data.finishTime" field is read only for codes 0, -5 and -6.
			RequestManager.addHttpRequestTask(onCreatHttpSetting("/cep/stopFetchOrder", 
					JDSendApp.getInstance().getUserInfo().getUtf8UserCode(),
					takeCommodityBean.getWaybillCode()),
					new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject object) {
					try {
						int code = object.getInt("code");
						if (code == 0) {
							final long currTime = object.getJSONObject("data").getLong("finishTime");
							handler.post(new Runnable() {
								@Override
								public void run() {
									CommonUtil.showToast(PickInfoActivity.this, "已中止取件");
									DatabaseHelp.updateTakeCommodityInterruption(takeCommodityBean.getWaybillCode(), currTime);
								}
							});
						}else if (code == -5) {
							final long currTime = object.getJSONObject("data").getLong("finishTime");
							handler.post(new Runnable() {
								@Override
								public void run() {
									CommonUtil.showToast(PickInfoActivity.this, "大爷,您的单在其他端完成取件了。");
									DatabaseHelp.updateTakeCommodityComplete(takeCommodityBean.getWaybillCode(),currTime);
								}
							});
						}else if (code == -6) {
							final long currTime = object.getJSONObject("data").getLong("finishTime");
							handler.post(new Runnable() {
								@Override
								public void run() {
									CommonUtil.showToast(PickInfoActivity.this,"大爷,您的单在其他端中止取件了。");
									DatabaseHelp.updateTakeCommodityInterruption(takeCommodityBean.getWaybillCode(), currTime);
								}
							});
						}else{
							CommonUtil.showToast(PickInfoActivity.this, "大爷,服务器有波动,一会儿再试试?");
						}
					} catch (JSONException e) {
						// A missing "code" or "data.finishTime" lands here. The page still closes
						// through the runnable posted below.
						onCloseLoading();
						e.printStackTrace();
					}
					// This is posted after the branch runnables, so each database update runs
					// before finish. It runs whatever the result code is, including after a JSON
					// failure.
					handler.post(new Runnable() {
						@Override
						public void run() {
							PickInfoActivity.this.finish();
							onCloseLoading();
						}
					});
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							onCloseLoading();
							CommonUtil.showToast(PickInfoActivity.this, "大爷,网络有波动,一会儿再试试?");
						}
					});
				}
			}, this);
	}
	
	/**
	 * PublicDialog receives mHandler together with the tag. The prompt text is set after show(),
	 * and only the complete tag gets the completion prompt; any other tag gets the stop prompt.
	 */
	@SuppressLint("NewApi")
	private void showOpertionDialog(final int tag) {

		PublicDialog dialog = new PublicDialog(this, R.style.dialog_style,
				mHandler, tag);
		dialog.setCancelable(true);
		dialog.show();
		if(HANDLER_WHAT_ID_COMPLETE == tag)
			dialog.setContent("确定完成取件?");
		else
			dialog.setContent("确定中止取件?");
		dialog.setTwoBntText("取消", "确定");
		
		 Window win = dialog.getWindow();
		 WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		 // The dialog takes 500/720 of the screen width, multiplied before dividing to keep
		 // integer precision. A 1080-pixel screen gives 1080*500/720 = 750 pixels.
		 params.width = DPIUtil.getScreen_width()*500/720;
		 params.gravity = Gravity.CENTER;
		 win.setAttributes(params);

	}

	// 完成取件
	private void pickupComplete() {
		// Follows the same result-code handling as pickupinfoTermination, but here code 0 also
		// finishes inside its own runnable, and the fallback toast is posted instead of shown
		// directly.
		RequestManager.addHttpRequestTask(onCreatHttpSetting(
				"/cep/finishFetchOrder",
				JDSendApp.getInstance().getUserInfo().getUtf8UserCode(),
				takeCommodityBean.getWaybillCode()),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject object) {
						try {
							int code = object.getInt("code");
							if (code == 0) {
								final long currTime = object.getJSONObject(
										"data").getLong("finishTime");
								handler.post(new Runnable() {

									@Override
									public void run() {
										CommonUtil.showToast(
												PickInfoActivity.this, "已完成取件");
										DatabaseHelp
												.updateTakeCommodityComplete(
														takeCommodityBean
																.getWaybillCode(),
														currTime);
										PickInfoActivity.this.finish();
									}
								});
							} else if (code == -5) {
								final long currTime = object.getJSONObject(
										"data").getLong("finishTime");
								handler.post(new Runnable() {

									@Override
									public void run() {
										CommonUtil.showToast(
												PickInfoActivity.this,
												"大爷,您的单在其他端完成取件了。");
										DatabaseHelp
												.updateTakeCommodityComplete(
														takeCommodityBean
																.getWaybillCode(),
														currTime);
									}
								});
							} else if (code == -6) {
								final long currTime = object.getJSONObject(
										"data").getLong("finishTime");
								handler.post(new Runnable() {

									@Override
									public void run() {
										CommonUtil.showToast(
												PickInfoActivity.this,
												"大爷,您的单在其他端中止取件了。");
										DatabaseHelp
												.updateTakeCommodityInterruption(
														takeCommodityBean
																.getWaybillCode(),
														currTime);
									}
								});
							} else {
								handler.post(new Runnable() {

									@Override
									public void run() {
										CommonUtil.showToast(
												PickInfoActivity.this,
												"大爷,服务器有波动,一会儿再试试?");
									}
								});
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// This runs after every result code and after a JSON failure, queued
						// behind the branch runnable, so the database write happens before the
						// page closes.
						handler.post(new Runnable() {
							@Override
							public void run() {
								PickInfoActivity.this.finish();
								onCloseLoading();
							}
						});
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						handler.post(new Runnable() {

							@Override
							public void run() {
								onCloseLoading();
								CommonUtil.showToast(PickInfoActivity.this,
										"大爷,网络有波动,一会儿再试试?");
							}
						});
					}
				}, this);
		// This is called after the request is queued. mHandler has already shown the overlay
		// before calling this method, so this call repeats that step.
		onShowLoading();
	}
	/**
	 * Created on the main thread with the activity. Code 10012 shows the overlay and starts
	 * completion, 10022 does the same for termination, and all other codes are ignored.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10012:
				onShowLoading();
				pickupComplete();
				break;
			case 10022:
				onShowLoading();
				pickupinfoTermination();
				break;
			default:
				break;
			}
		};
	};
	
	
	/**
	 * Overload used by the two pickup actions. It sets the server function path and puts exactly
	 * two parameters, the account and the waybill code. The inherited no-argument version below
	 * returns null.
	 */
	private HttpSetting onCreatHttpSetting(String functionId, String Account,
			String WId) {
		HttpSetting httpSetting = new HttpSetting();
		httpSetting.setFunctionId(functionId);
		httpSetting.putMapParams("jdAccount", Account);
		httpSetting.putMapParams("waybillCode", WId);
		return httpSetting;
	}
	/**
	 * 判断控件的显示;
	 * @param bool
	 * @param img
	 */
	private void setVisibility(int bool,ImageView img){
		// INVISIBLE keeps the icon's space in the layout, unlike GONE, so the row keeps its layout
		// whether a flag is set or not.
		if (bool == 0) {
			img.setVisibility(View.INVISIBLE);
		}else{
			img.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * The base-class loading hooks are left empty here: no request, no parsing and no binding,
	 * because the bean from the Intent supplies everything.
	 */
	@Override
	protected HttpSetting onCreatHttpSetting() {
		return null;
	}

	@Override
	public Object parser(JSONObject jsonObject) {
		return null;
	}

	@Override
	protected void onBindView(Object object) {
		
	}
		//关联控件
		private void ControlInformation() {
			pickupinfoUsernameTv = (TextView) this.findViewById(R.id.pickupinfo_username_tv);
			pickupinfoAddressTv = (TextView) this.findViewById(R.id.pickupinfo_address_tv);
			pickupinfoDialTv = (TextView) this.findViewById(R.id.pickupinfo_dial_tv);
			pickupinfoSingleNumberTv = (TextView) this.findViewById(R.id.pickupinfo_singlenumber_tv);
			pickupinfoStatusTv = (TextView) this.findViewById(R.id.pickupinfo_status_tv);
			pickupinfoOrderidTv = (TextView) this.findViewById(R.id.pickupinfo_orderid_tv);
			pickupinfoReservationtimeTv = (TextView) this.findViewById(R.id.pickupinfo_reservationtime_tv);
			pickupinfoNumberTv = (TextView) this.findViewById(R.id.pickupinfo_number_tv);
			pickupinfoAftermarkettypeTv = (TextView) this.findViewById(R.id.pickupinfo_aftermarkettype_tv);
			pickupinfoProductnametv = (TextView) this.findViewById(R.id.pickupinfo_productname_tv);
			pickupinfoRemarkTv = (TextView) this.findViewById(R.id.pickupinfo_remark_tv);
			pickupinfoInvoiceIv = (ImageView) this.findViewById(R.id.pickupinfo_invoice_iv);
			pickupinfoInvoicecopyIv = (ImageView) this.findViewById(R.id.pickupinfo_invoicecopy_iv);
			pickupinfoDeliveryIv = (ImageView) this.findViewById(R.id.pickupinfo_delivery_iv);
			pickupinfoTestreportIv = (ImageView) this.findViewById(R.id.pickupinfo_testreport_iv);
			pickupinfoPickupsingleIv = (ImageView) this.findViewById(R.id.pickupinfo_pickupsingle_iv);
			pickupinfoSinglerenewalIv = (ImageView) this.findViewById(R.id.pickupinfo_singlerenewal_iv);
			pickupinfoPackagingIv = (ImageView) this.findViewById(R.id.pickupinfo_packaging_iv);
			pickupinfoTerminationTv = (TextView) this.findViewById(R.id.pickupinfo_termination_tv);
			pickupinfoCompleteTv = (TextView) this.findViewById(R.id.pickupinfo_complete_tv);
			callPhoneButLayout = this.findViewById(R.id.pickupinfo_dial_lay);
			operationLayout = this.findViewById(R.id.pickinfo_but_layout);
			// This title view sits above the reservation time; ControlAssignment changes its text
			// for orders that are no longer pending.
			timeTipsTv = (TextView) this.findViewById(R.id.pickupinfo_reservationtime_title_tv);
			loadingView = this.findViewById(R.id.pickinfo_loading_layout);
			
			pickupinfoAccessoryDescriptionTv = (TextView) this.findViewById(R.id.pickupinfo_accessorydescription_tv);
		}
		
		@Override
		protected void onShowLoading() {
			loadingView.setVisibility(View.VISIBLE);
			
			// The cast requires the background of imgLoadAni to be an AnimationDrawable, and the
			// animation starts each time the overlay is shown.
			ImageView imgLoadAni = (ImageView) loadingView.findViewById(R.id.imgLoadAni);
	        AnimationDrawable  imgLoadAniDraw = (AnimationDrawable) imgLoadAni.getBackground();
	        imgLoadAniDraw.start();
		}

		@Override
		protected void onCloseLoading() {
			// This only hides the overlay and leaves the frame animation unchanged. The
			// termination flow can call it more than once, for example from its catch block and
			// again from the closing runnable.
			loadingView.setVisibility(View.GONE);
		}
}
