/*
 * Base for the app's fragments. After the activity is created, it runs the subclass's initView,
 * initData and setListener in that order. While resumed, it listens for session-failure,
 * permission-failure and kick-out broadcasts. The first two show a toast, close the message client
 * through the application object, open LoginActivity with FLAG_ACTIVITY_CLEAR_TOP and finish the
 * host activity. A kick-out shows a non-cancelable dialog whose single button takes the same route
 * through mHandler. The receiver is registered in onResume and removed in onPause and again in
 * onDestroy.
 */
package com.jd.mrd.villagemgr.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.jd.mrd.common.msg.ClientConfig;
import com.jd.mrd.security.sdk.ExceptionKit;
import com.jd.mrd.villagemgr.JDSendApp;
import com.jd.mrd.villagemgr.R;
import com.jd.mrd.villagemgr.page.LoginActivity;
import com.jd.mrd.villagemgr.utils.CommonUtil;
import com.jd.mrd.villagemgr.utils.DPIUtil;
import com.jd.mrd.villagemgr.utils.HandlerMsgId;
import com.jd.mrd.villagemgr.view.PublicDialog;

public abstract class BaseFragment extends Fragment {
	/**
	 * Set in onAttach and never cleared in this class, so getmActivity returns it whatever
	 * getActivity() currently returns.
	 */
	private Activity mActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExceptionKit.setActivity(getActivity(),
				ClientConfig.isReportCrashToServer);
	}

	@Override
	public void onResume() {
		super.onResume();
		registerReceiver();
	}

	@Override
	public void onPause() {
		super.onPause();
		unRegisterReceiver();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Subclasses depend on this order: views looked up in initView are used by initData and
		// setListener.
		initView();
		initData();
		setListener();
	}

	public abstract void initView();

	public abstract void initData();
	public abstract void setListener();

	/**
	 * 退出登录dialog，一样也提示用户已在其他设备登录，程序推出到登录页面
	 */
	public void dialogOnExit() {
		kickOutDialog();
	}

	private void kickOutDialog() {
		PublicDialog dialog = new PublicDialog(getActivity(),
				R.style.dialog_style, mHandler);
		dialog.setCancelable(false);
		dialog.show();
		dialog.setContent("你的账号已在其他设备登录。如果这不是你的操作，你的登录密码可能已经泄露。");
		dialog.setSingleBtnText("确定");
		Window win = dialog.getWindow();
		WindowManager.LayoutParams params = dialog.getWindow()
				.getAttributes();
		//设置dialog宽度为屏幕宽的七成
		params.width = DPIUtil.getScreen_width() * 490 / 720;
		params.gravity = Gravity.CENTER;
		win.setAttributes(params);
		
	}

	/**
	 * Handler given to the kick-out dialog. Only MSG_DIALOG_SINGLE_BUTTON acts: it closes the
	 * message client and returns to the login page. Any other id is ignored.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HandlerMsgId.MSG_DIALOG_SINGLE_BUTTON: {
				JDSendApp.getInstance().closeMsgClient();
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				// CLEAR_TOP removes activities above an existing LoginActivity in the task, and
				// finish() then closes the host activity as well.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				getActivity().finish();
			}
				break;
			default:
				break;
			}
		}

	};

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			intent.getStringExtra("msg");
			// 会话失效
			if (action.equals("com.village.broadcast.session_fail")) {
				CommonUtil.showToast(getActivity(), "会话失效,请重新登陆");
				// 停止客户端连接
				JDSendApp.getInstance().closeMsgClient();
				Intent toLogin = new Intent(getActivity(), LoginActivity.class);
				toLogin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(toLogin);
				getActivity().finish();
			}
			// 权限获取失败
			else if (action.equals("com.village.broadcast.permission_fail")) {
				CommonUtil.showToast(getActivity(), "权限验证失败,请重新登陆");
				// 停止客户端连接
				JDSendApp.getInstance().closeMsgClient();
				Intent toLogin = new Intent(getActivity(), LoginActivity.class);
				toLogin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(toLogin);
				getActivity().finish();
			} else if (action.equals("com.jd.mrd.villagey.kickOut")) {
				kickOutDialog();
			}
		}
	};

	private final void registerReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.jd.mrd.village.transfer");
		intentFilter.addAction("com.village.broadcast.permission_fail");
		intentFilter.addAction("com.village.broadcast.session_fail");
		intentFilter.addAction("com.jd.mrd.villagey.kickOut");
		// From API 33 a receiver registered at runtime must declare whether it is exported;
		// RECEIVER_NOT_EXPORTED keeps broadcasts sent by other apps out.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getActivity().registerReceiver(receiver, intentFilter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(receiver, intentFilter);
		}

	}

	/**
	 * Runs from both onPause and onDestroy, so a fragment that is paused and then destroyed tries
	 * to unregister twice.
	 */
	private final void unRegisterReceiver() {
		if (receiver != null) {
			try {
				// The receiver was registered on the activity in onResume. Any exception here,
				// such as when it is already unregistered, is swallowed.
				getActivity().unregisterReceiver(receiver);
			} catch (Exception e) {
			}
		}
	}

	public Activity getmActivity() {
		return mActivity;
	}
	
	

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity=activity;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unRegisterReceiver();
	}


}
