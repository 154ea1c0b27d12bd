/*
 * Base screen that starts crash capture in onCreate and records itself as the app's current
 * activity in onResume. Its receiver for four app broadcasts is registered in onResume and removed
 * in onPause and again in onDestroy, so it listens only while in the foreground. A transfer
 * broadcast opens a dialog whose handler ends the process on MSG_DIALOG_RIGHT_BUTTON. Session or
 * permission failure closes the message client and returns to LoginActivity. A kick-out broadcast
 * opens a dialog that cannot be cancelled and whose single button logs out the same way. Dialog
 * widths scale from a 720-pixel design width.
 */
package com.jd.mrd.villagemgr.page;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;

import com.jd.mrd.common.msg.ClientConfig;
import com.jd.mrd.common.msg.MessageClient;
import com.jd.mrd.security.sdk.ExceptionKit;
import com.jd.mrd.villagemgr.JDSendApp;
import com.jd.mrd.villagemgr.R;
import com.jd.mrd.villagemgr.utils.CommonUtil;
import com.jd.mrd.villagemgr.utils.DPIUtil;
import com.jd.mrd.villagemgr.utils.HandlerMsgId;
import com.jd.mrd.villagemgr.view.PublicDialog;

public class BaseActivity extends FragmentActivity{
	/**
	 * Set in onCreate; subclasses that read it before super.onCreate get null.
	 */
	public JDSendApp appBean=null;
	private LayoutInflater inflater=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//初始化异常捕获工具
		ExceptionKit.setActivity(this, ClientConfig.isReportCrashToServer);
		inflater=this.getLayoutInflater();
		appBean=JDSendApp.getInstance();
		
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        registerReceiver();
        // Points the application at the screen now in the foreground.
        appBean.currActivty=this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After onPause has already unregistered, this second call throws
        // IllegalArgumentException, which unRegisterReceiver swallows.
        unRegisterReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unRegisterReceiver();
    }
	/**
	 * Given to the transfer dialog. The message client is released before System.exit(0), because
	 * nothing after exit runs.
	 */
	Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HandlerMsgId.MSG_DIALOG_RIGHT_BUTTON:
				finish();
			// 关闭底层通信链接
				MessageClient.getInstance(null, null, null).release();
				System.exit(0);
				break;
			}
		}
	};


	/**
	 * 广播接收者
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Null when the broadcast carries no "msg" extra.
			String showMsg = intent.getStringExtra("msg");
			//消息推送
			if (action.equals("com.jd.mrd.village.transfer")) {
				PublicDialog customDialog = new PublicDialog(BaseActivity.this,R.style.dialog_style,handler);
				customDialog.setCancelable(true);
				customDialog.show();
				customDialog.setContent(showMsg);
				customDialog.setSingleBtnText("确认");
				Window win = customDialog.getWindow();
				WindowManager.LayoutParams params = customDialog.getWindow().getAttributes();
				// The multiplication happens before the division so integer math keeps precision:
				// on a 1080-pixel screen, 1080*500/720 = 750.
				params.width=DPIUtil.getScreen_width()* 500/720;
				params.gravity = Gravity.CENTER;
				win.setAttributes(params);
			} else if (action.equals("com.village.broadcast.session_fail")) {
				CommonUtil.showToast(BaseActivity.this,"会话失效,请重新登陆");
				JDSendApp.getInstance().closeMsgClient();
				// LoginActivity itself is neither restarted nor finished, which avoids relaunching
				// the login screen on top of itself.
				if(!(BaseActivity.this instanceof LoginActivity)){
					Intent intentx = new Intent(BaseActivity.this,LoginActivity.class);
					// FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing
					// LoginActivity in the task.
					intentx.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intentx);
					finish();
				}
			}else if (action.equals("com.village.broadcast.permission_fail")) {
				CommonUtil.showToast(BaseActivity.this,"权限验证失败,请重新登陆");
				JDSendApp.getInstance().closeMsgClient();
				if(!(BaseActivity.this instanceof LoginActivity)){
					Intent intentx = new Intent(BaseActivity.this,LoginActivity.class);
					intentx.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intentx);
					finish();
				}
			}else if(action.equals("com.jd.mrd.villagey.kickOut")){
				//踢出公共方法
				kickOutDialog();
			}
		}
	};
	
	/**
	 * Given to the kick-out dialog; its single button closes the message client and opens login
	 * with no LoginActivity check.
	 */
	private Handler mHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HandlerMsgId.MSG_DIALOG_SINGLE_BUTTON:
                        JDSendApp.getInstance().closeMsgClient();
                        Intent intentx = new Intent(BaseActivity.this,LoginActivity.class);
                        intentx.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intentx);
                        finish();
                break;
          
            }
        }

    };
	
	/**
	 * Public entry so subclasses can show the same kick-out dialog directly.
	 */
	public void dialogOnExit(){
	    kickOutDialog();
	}

	private void kickOutDialog(){
	    PublicDialog customDialog = new PublicDialog(this,R.style.dialog_style,mHandler);
	    // Cannot be cancelled, so the back key cannot dismiss it and the single button is the only
	    // way out, leading to logout.
	    customDialog.setCancelable(false);
	    customDialog.show();
	    customDialog.setContent("你的账号已在其他设备登录。如果这不是你的操作，你的登录密码可能已经被泄露。");
	    customDialog.setSingleBtnText("确定");
	    Window win = customDialog.getWindow();
	    WindowManager.LayoutParams params = customDialog.getWindow().getAttributes();
	    // Slightly narrower than the transfer dialog: on a 1080-pixel screen, 1080*490/720 = 735.
	    params.width=DPIUtil.getScreen_width()*490/720;
	    params.gravity = Gravity.CENTER;
	    win.setAttributes(params);
    }
	
	private final void registerReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.jd.mrd.village.transfer");
		intentFilter.addAction("com.village.broadcast.permission_fail");
		intentFilter.addAction("com.village.broadcast.session_fail");
		intentFilter.addAction("com.jd.mrd.villagey.kickOut");
		// On Android 13 and later, RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this
		// app; older versions use the two-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, intentFilter);
		}
	}

	private final void unRegisterReceiver() {
		if (receiver != null) {
			// unregisterReceiver throws IllegalArgumentException when the receiver is not
			// registered, as in onDestroy after onPause; the empty catch absorbs it.
			try {
				unregisterReceiver(receiver);
			} catch (Exception e) {
			}
		}
	}
	
}
