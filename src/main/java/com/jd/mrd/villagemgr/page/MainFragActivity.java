package com.jd.mrd.villagemgr.page;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jd.mrd.common.msg.MessageClient;
import com.jd.mrd.villagemgr.R;
import com.jd.mrd.villagemgr.fragment.BaseFragment;
import com.jd.mrd.villagemgr.fragment.HomePageFragment;
import com.jd.mrd.villagemgr.fragment.HomePageFragment_second;
import com.jd.mrd.villagemgr.fragment.MessageFragment;
import com.jd.mrd.villagemgr.fragment.MySettingFragment;
import com.jd.mrd.villagemgr.service.MessagePollingService;
import com.jd.mrd.villagemgr.utils.CommonUtil;
import com.jd.mrd.villagemgr.utils.DPIUtil;
import com.jd.mrd.villagemgr.utils.HandlerMsgId;
import com.jd.mrd.villagemgr.utils.VersionUtils;
import com.jd.mrd.villagemgr.view.PublicDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the four bottom tabs. Index order is home 0, street 1, message 2, mine 3. The arrays
 * views, arrMenuImg, arrMenuTv, arrSelectImgRes, arrNormalImgRes and menuRelas all use this order,
 * so reordering one means reordering all.
 */
public class MainFragActivity extends BaseActivity{
    private List<BaseFragment> views;
    private BaseFragment view1, view2, view3,view4;

    private TextView[] arrMenuTv;
    private ImageView[] arrMenuImg;
    private int[] arrSelectImgRes, arrNormalImgRes;
    private RelativeLayout[] menuRelas;

    /**
     * Starts at 0 because view1, the home tab, is the fragment shown first.
     */
    private int currIndex = 0;

    private TextView tvMsgNum;
    
    public static final int MSG_SUM = 1192466;

    /**
     * 退出对话框确认后的消息处理
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Only msg.what 10002 leads to exitApp. Every other code is ignored.
                case HandlerMsgId.MSG_DIALOG_RIGHT_BUTTON:
                    exitApp();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * activity创建
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mainfragment);
        
        initViewPager();
        initMenuRes();
        registerMsgSumReceiver();
        
        // The message polling alarm is started only when the version is above 1.
        if (VersionUtils.version > 1) {
            startMessagePollingService();
        }
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }
    
    /**
     * 启动消息POLLING服务-消息
     */
    private void startMessagePollingService() {
        // The manager and PendingIntent are kept in LoginActivity static fields so that exitApp
        // can cancel the same alarm later.
        LoginActivity.alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        
        // The static flag outlives this activity instance, so recreating the activity does not
        // register a second repeating alarm.
        if (!MessagePollingService.isAlarmRun) {
            Intent intent = new Intent(getApplicationContext(), MessagePollingService.class);
            LoginActivity.pi = PendingIntent.getService(getApplicationContext(),
                    MessagePollingService.MSG_REPREAT_REQUEST_CODE, intent, 0);

            // The first trigger is the current elapsed time, so the service fires at once and then
            // every ALARM_MILLIS, waking the device if needed.
            long firsTime = SystemClock.elapsedRealtime();
            LoginActivity.alarmMgr.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firsTime, MessagePollingService.ALARM_MILLIS,
                    LoginActivity.pi);
            
            MessagePollingService.isAlarmRun = true;
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. The catch keeps onDestroy from failing in that case.
        unRegisterReceiver();
    }
    
    private void registerMsgSumReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.jd.mrd.village.message.sum");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(msgSumReceive, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(msgSumReceive, filter);
        }
    }
    
    /**
     * 注销receiver
     */
    private final void unRegisterReceiver() {
        if (msgSumReceive != null) {
            try {
                unregisterReceiver(msgSumReceive);
            } catch (Exception ex) {
            }
        }
    }
    
    /**
     * 消息数广播接收器
     */
    private BroadcastReceiver msgSumReceive = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getAction();
            // A broadcast without the extra yields 0, which hides the badge.
            Integer msgSum = intent.getIntExtra("total_msg_sum", 0);
            
            setMsgNum(msgSum);
        }
    };

    /**
     * 页卡初始化
     */
    private void initViewPager() {
        views = new ArrayList<BaseFragment>();
        // Version 3 uses HomePageFragment. Every other version uses HomePageFragment_second.
        if(VersionUtils.version == 3){
            view1 = new HomePageFragment();
        }else{
            view1 = new HomePageFragment_second();
        }

        view2 = new MessageFragment();
        view3 = new MySettingFragment();
        view4 = new JdStreetFragment();

        // The add order defines each tab's index and must match the menu arrays.
        views.add(view1);
        views.add(view4);
        views.add(view2);
        views.add(view3);
        // Only the home fragment is added here. Tab clicks replace it later.
        getSupportFragmentManager().beginTransaction().add(R.id.linearMain, view1).commit();
        
    }

    /**
     * 初始化菜单点RES资源
     */
    private void initMenuRes() {
        ImageView img1 = (ImageView) findViewById(R.id.img_menu_home);
        ImageView img2 = (ImageView) findViewById(R.id.img_menu_msg);
        ImageView img3 = (ImageView) findViewById(R.id.img_menu_mypage);
        ImageView img4 = (ImageView) findViewById(R.id.jdstreet_model_img);

        TextView tv1 = (TextView) findViewById(R.id.menu_home_tv);
        TextView tv2 = (TextView) findViewById(R.id.menu_jdstreet_tv);
        TextView tv3 = (TextView) findViewById(R.id.menu_message_tv);
        TextView tv4 = (TextView) findViewById(R.id.menu_myself_tv);

        arrMenuImg = new ImageView[] {img1, img4, img2, img3};
        arrMenuTv = new TextView[] {tv1, tv2, tv3, tv4};

        arrSelectImgRes = new int[] {R.drawable.menu_index_down_button, R.drawable.menu_jdstreet_down_button, R.drawable.menu_message_down_button,
                R.drawable.menu_mine_down_button};
        
        arrNormalImgRes = new int[] {R.drawable.menu_index_up_button, R.drawable.menu_jdstreet_up_button, R.drawable.menu_message_up_button,
                R.drawable.menu_mine_up_button};
        
        RelativeLayout relaHome = (RelativeLayout) findViewById(R.id.rela_home);
        RelativeLayout relaMsg = (RelativeLayout) findViewById(R.id.rela_msg);
        RelativeLayout relaMypage = (RelativeLayout) findViewById(R.id.rela_mypage);
        RelativeLayout jdstreetModel = (RelativeLayout) findViewById(R.id.jdstreet_model_layout);

        menuRelas = new RelativeLayout[] {relaHome, jdstreetModel, relaMsg, relaMypage};
        
        for (int i = 0; i < menuRelas.length; i++) {
          // Each tab gets an equal share of the screen width, e.g. 720 px / 4 = 180 px. Any
          // remainder from the integer division is dropped.
          menuRelas[i].getLayoutParams().width = DPIUtil.getScreen_width() / menuRelas.length;
            
            final int itemIdx = i;
            
            menuRelas[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                // In version 1 the street tab only shows a 2000 ms toast and never switches.
                if(VersionUtils.version == 1 && itemIdx == 1 ) {
                    CommonUtil.showToastTime(MainFragActivity.this,"敬请期待",2000);
                    return ;
                }
                    // Clicking the current tab does nothing, so the fragment is not replaced with
                    // itself.
                    if (itemIdx == currIndex) {
                        return;
                    }
                    
                    // This must run before currIndex is overwritten, because it resets the old
                    // tab's icon.
                    arrMenuImg[currIndex].setBackgroundResource(arrNormalImgRes[currIndex]);
                    
                    textColorChange(itemIdx,currIndex);

                    currIndex = itemIdx;
                    arrMenuImg[currIndex].setBackgroundResource(arrSelectImgRes[currIndex]);

                    // The fragment instances in views are reused across switches. replace removes
                    // whichever fragment was in linearMain.
                    getSupportFragmentManager().beginTransaction().replace(R.id.linearMain, views.get(itemIdx))
                            .commit();
                }
            });
        }
        tvMsgNum = (TextView) findViewById(R.id.tvMsgNum);
    }

    private void textColorChange(int position,int oldPosition){
        arrMenuTv[oldPosition].setTextColor(Color.parseColor("#808080"));
        arrMenuTv[position].setTextColor(Color.parseColor("#e64d3d"));
    }
    
    /**
     * 设置消息数
     *
     * @param iMsgNum 消息数
     */
    private void setMsgNum(int iMsgNum) {
        // Zero or negative counts hide the badge.
        if (iMsgNum <= 0) {
            tvMsgNum.setVisibility(View.GONE);
        } else {
            String sMsgNum = String.valueOf(iMsgNum);
            
            // Large counts are capped so the badge stays short, e.g. 150 shows "+99" while 99
            // shows "99".
            if (iMsgNum > 99) {
                sMsgNum = "+99";
            }
            
            tvMsgNum.setVisibility(View.VISIBLE);
            tvMsgNum.setText(sMsgNum);
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the exit dialog. Returning true consumes every key-down, so Back never
        // finishes the activity directly.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            dialogOnExit();
        }
        return true;
    }
    
    @Override
    public void dialogOnExit() {
        PublicDialog dlg = new PublicDialog(MainFragActivity.this, R.style.dialog_style, mHandler);
        // Back cannot dismiss the dialog; only its buttons close it.
        dlg.setCancelable(false);
        dlg.show();

        dlg.setContent("确定要退出应用吗？");
        dlg.setTwoBntText("取消", "确认");
        Window win = dlg.getWindow();
        WindowManager.LayoutParams params = dlg.getWindow().getAttributes();
        // The dialog is 490/720 of the screen width, e.g. 1080 px gives 1080 * 490 / 720 = 735 px.
        // Multiplying first avoids losing precision to integer division.
        params.width = DPIUtil.getScreen_width() * 490 / 720;
        params.gravity = Gravity.CENTER;
        win.setAttributes(params);
    }
    
    /**
     * 退出应用
     */
    private void exitApp() {
        // Teardown runs before System.exit(0), which ends the process so nothing after it runs.
        finish();
        MessageClient client = MessageClient.getInstance(null, null, null);
        client.release();
        // Both values are null when polling was never started, such as in version 1.
        if (LoginActivity.alarmMgr != null && LoginActivity.pi != null) {
            LoginActivity.alarmMgr.cancel(LoginActivity.pi);
        }
        
        System.exit(0);
    }
}
