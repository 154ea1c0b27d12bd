/*
 * Shows a splash layout, asks for a location fix and starts an update check with the latitude and
 * longitude, or "0","0" when there is no fix or on a location error. With no network it sets
 * no-net mode, shows a toast and goes straight to login. Every update outcome except exit leads to
 * startLoginActivity, which opens LoginActivity only after at least three seconds have passed
 * since onCreate.
 */
package com.jd.mrd.villagemgr.page;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.jd.mrd.common.location.TencentLocationHelper;
import com.jd.mrd.common.update_apk.UpdateSuccessListener;
import com.jd.mrd.villagemgr.R;
import com.jd.mrd.villagemgr.download.UpdateManager;
import com.jd.mrd.villagemgr.utils.AppUtils;
import com.jd.mrd.villagemgr.utils.CheckUpdate;
import com.tencent.map.geolocation.TencentLocation;

public class WelcomeActivity extends BaseActivity {
    private String TAG = "WelcomeActivity";
    private Handler handler = new Handler();
    /**
     * Minimum splash time in milliseconds, measured from startTime.
     */
    private final int SHOW_TIME = 3000;
    private final int MSG_CHECK_UPDATE = 0;
    private final int MSG_GOTO_LOGIN = 1;
    private CheckUpdate update = null;
    private UpdateManager mUpdateManager;

    private long startTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcom_layout);
        startTime = System.currentTimeMillis();
        handler = new Handler();
        // CheckUpdate's own next-activity hook also leads to login.
        update = new CheckUpdate() {

            @Override
            protected void startNextActivity() {

                startLoginActivity();

            }
        };
        // Location callbacks are the only place that starts the update check.
        new LocationTX(this).startLocation(1000, true);



    }

    class LocationTX extends TencentLocationHelper {

        public LocationTX(Context context) {
            super(context);
        }

        @Override
        protected void statusUpdate(String provider, int status, String reason) {

        }

        @Override
        protected void locationChanged(TencentLocation location, int error, String reason) {
            // The network is checked first; without it no update check runs at all.
            if (AppUtils.isNetworkAvailable(WelcomeActivity.this)) {
                AppUtils.isNoNetMode = false;
                if (location != null) {
                    update.checkUpdate(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()), updateListener);
                } else {
                    update.checkUpdate("0", "0", updateListener);
                }
            } else {// 断网模式跳转
                AppUtils.isNoNetMode = true;
                Toast.makeText(WelcomeActivity.this, "当前没有网络，登录后可查看我的订单", Toast.LENGTH_LONG).show();
                startLoginActivity();
            }
        }

        @Override
        protected void locationError() {
            update.checkUpdate("0", "0", updateListener);
        }

    }

    private void startLoginActivity() {
        // E.g. 1200 ms elapsed gives an 1800 ms delay, while 3500 ms elapsed gives 0, so login
        // opens at once.
        long lastTime = System.currentTimeMillis() - startTime;
        int show_time = 0;
        if (lastTime < SHOW_TIME) {
            show_time = (int) (SHOW_TIME - lastTime);
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(WelcomeActivity.this,LoginActivity.class);
                startActivity(intent);
                WelcomeActivity.this.finish();
            }
        }, show_time);

    }

    UpdateSuccessListener updateListener = new UpdateSuccessListener() {

        @Override
        protected void setAppName() {
            appName = "乡村管家";
        }

        @Override
        protected void setActivity() {
            activity = WelcomeActivity.this;
        }

        @Override
        public void startNextActivity() {
            startLoginActivity();
        }

        @Override
        public void noNeedUpdate() {
            startLoginActivity();
        }

        @Override
        public void exitApp() {
            WelcomeActivity.this.finish();
            // Used when the update listener asks to exit: finishes the splash, then ends the whole
            // process.
            System.exit(0);

        }

        @Override
        public void checkFail() {
            startLoginActivity();

        }
    };
}
