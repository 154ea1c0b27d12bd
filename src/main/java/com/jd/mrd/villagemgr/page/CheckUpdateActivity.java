/*
 * Asks the update server whether a newer client build exists, then either closes with a toast or
 * shows an update dialog. onCreate calls checkUpdate, which sends a GET request with the package
 * name, version name and os. Its success listener reads the reply code and data.updateStatus and
 * hands the fields to showUpdateDialog. The dialog is given mHandler, whose message ids decide
 * what follows: the left button or a cancelled download finish the activity, and the right button
 * starts UpdateManager with the bean from msg.obj.
 */
package com.jd.mrd.villagemgr.page;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jd.mrd.common.msg.ClientConfig;
import com.jd.mrd.villagemgr.R;
import com.jd.mrd.villagemgr.download.UpdateManager;
import com.jd.mrd.villagemgr.entity.UpgradeBean;
import com.jd.mrd.villagemgr.http.HttpSetting;
import com.jd.mrd.villagemgr.http.MyJsonRequest;
import com.jd.mrd.villagemgr.http.RequestManager;
import com.jd.mrd.villagemgr.http.StatisticsReportUtil;
import com.jd.mrd.villagemgr.utils.CommonUtil;
import com.jd.mrd.villagemgr.utils.DPIUtil;
import com.jd.mrd.villagemgr.utils.HandlerMsgId;
import com.jd.mrd.villagemgr.utils.UpdateEnum;
import com.jd.mrd.villagemgr.view.LoadingDialog;
import com.jd.mrd.villagemgr.view.PublicDialog;

import org.json.JSONObject;

public class CheckUpdateActivity extends BaseActivity{
    /**
     * Shares the switch below with the HandlerMsgId constants, so it must differ from each of them
     * or the switch will not compile.
     */
    private final int MSG_CHECK_UPDATE = 0;
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CHECK_UPDATE:
                    checkUpdate();
                    break;
                case HandlerMsgId.MSG_DIALOG_LEFT_BUTTON:
                    finish();
                    break;
                case HandlerMsgId.MSG_DIALOG_RIGHT_BUTTON:
                    // The right-button message must carry an UpgradeBean in obj. UpdateManager
                    // gets the same mHandler, whose MSG_APK_DOWN_CANCEL case closes this screen.
                    UpgradeBean uBean = (UpgradeBean) msg.obj;
                    boolean isMustUdapte = uBean.isMustUpdate();
                    String apkUrl = uBean.getApkUrl();

                    UpdateManager mUpdateManager = new UpdateManager(CheckUpdateActivity.this, mHandler, isMustUdapte, apkUrl);
                    mUpdateManager.checkUpdateInfo(1);
                    break;
                case HandlerMsgId.MSG_APK_DOWN_CANCEL:
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because requesting a window feature after content is
        // set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.check_update_activity_layout);
        checkUpdate();
    }

    public void checkUpdate() {
        // Both listeners dismiss this loading dialog first, so it is cleared on every reply path
        // before any toast or finish.
        LoadingDialog.show(this, "检测更新");
        Response.Listener<JSONObject> successlistener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject json) {
                LoadingDialog.dismiss(CheckUpdateActivity.this);
                try {
                    int code = json.getInt("code");
                    // A non-zero code is treated as no update rather than as an error: the user is
                    // told the version is current and the screen closes.
                    if (code != 0) {
                        CommonUtil.showToastShort(CheckUpdateActivity.this, "当前版本已经是最新版本了");
                        finish();
                    } else {
                        JSONObject jsonData = json.getJSONObject("data");
                        int updateStatus = jsonData.getInt("updateStatus");
                        // Any state other than cannot-update opens the dialog, and only the
                        // must-update state makes it mandatory.
                        if (updateStatus != UpdateEnum.CAN_NOT_UPDATE_STATE.getState()) {
                            String versionName = jsonData.getString("versionName");
                            String versionDesc = jsonData.getString("versionDesc");
                            String url = jsonData.getString("downloadClientUrl");
                            boolean isMustUpdate = updateStatus == UpdateEnum.MUST_UPDATE_STATE.getState();
                            showUpdateDialog(versionName, isMustUpdate, versionDesc, url);
                        } else {
                            CommonUtil.showToastShort(CheckUpdateActivity.this, "您的版本已经是最新的了");
                            finish();
                        }
                    }
                } catch (Exception e) {
                    CommonUtil.showToastShort(CheckUpdateActivity.this, "数据出现问题,赶紧上报主管");
                    e.printStackTrace();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LoadingDialog.dismiss(CheckUpdateActivity.this);
                // Any network failure also closes the screen, so no retry is offered from here.
                Toast.makeText(CheckUpdateActivity.this, "您的网络好像有波动", Toast.LENGTH_SHORT).show();
                finish();
            }
        };
        HttpSetting setting = new HttpSetting();
        setting.setHost(ClientConfig.getApkHttpServerAddress(ClientConfig.isRealServer));
        setting.setFunctionId("download/updateClient");
        setting.putMapParams("packageName", StatisticsReportUtil.getPackageInfo().packageName);
        setting.putMapParams("version", StatisticsReportUtil.getSoftwareVersionName());
        setting.putMapParams("os", "android");
        MyJsonRequest stringRequest = new MyJsonRequest(Request.Method.GET, setting.creatFinalUrl(), successlistener, errorListener);
        RequestManager.addRequest(stringRequest, this);
    }


    private void showUpdateDialog(final String version, final boolean isMustUpdate, final String updateContent, final String apkUrl) {
        // The dialog is built in a Runnable posted to handler, so it appears after the current
        // callback returns.
        handler.post(new Runnable() {
            @Override
            public void run() {
                PublicDialog updateCheckDialog = new PublicDialog(CheckUpdateActivity.this, R.style.dialog_style, mHandler);
                // Back presses cannot dismiss it, so the user must pick one of the two buttons.
                updateCheckDialog.setCancelable(false);
                updateCheckDialog.show();
                updateCheckDialog.setMustUpdate(isMustUpdate);
                updateCheckDialog.setApkUrl(apkUrl);
                if (isMustUpdate) {
                    updateCheckDialog.setContent(updateContent);
                    updateCheckDialog.setTwoBntText("退出", "升级");
                } else {
                    updateCheckDialog.setContent(updateContent);
                    updateCheckDialog.setTwoBntText("取消", "升级");
                }
                Window win = updateCheckDialog.getWindow();
                WindowManager.LayoutParams lp = updateCheckDialog.getWindow().getAttributes();
                // Scales a 500 px width from a 720 px reference screen using integer math,
                // multiplying first so precision is kept: a 1080 px screen gives 500*1080/720 =
                // 750.
                lp.width = 500 * DPIUtil.getScreen_width() / 720;
                lp.gravity = Gravity.CENTER;
                win.setAttributes(lp);
            }
        });
    }
}
