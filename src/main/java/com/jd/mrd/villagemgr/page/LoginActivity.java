/*
 * Runs the login screen. It checks the typed account, password and, when needed, picture code,
 * then hashes the password with MD5 and passes it to the shared login helper with onLoginCallback.
 * On success it saves the login state in the "login_remeber" preferences and sends a GET role
 * check to cep/validateCepAccountRole. MainFragActivity opens only when that check confirms the
 * role. A failure that returns picture data shows the code row, and mPicDataInfo carries the typed
 * code into the next attempt. Text watchers show or hide the clear icons, and onCreate restores
 * the saved name, password and remember flag.
 */
package com.jd.mrd.villagemgr.page;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jd.mrd.common.msg.ClientConfig;
import com.jd.mrd.common.util.Configuration;
import com.jd.mrd.common.util.DesUtil;
import com.jd.mrd.common.util.JSONHelper;
import com.jd.mrd.security.sdk.LoginKit;
import com.jd.mrd.villagemgr.JDSendApp;
import com.jd.mrd.villagemgr.R;
import com.jd.mrd.villagemgr.entity.Errorinfo;
import com.jd.mrd.villagemgr.entity.UserInfoBean;
import com.jd.mrd.villagemgr.entity.ValidateCepAccountRole;
import com.jd.mrd.villagemgr.http.HttpSetting;
import com.jd.mrd.villagemgr.http.MyJsonRequest;
import com.jd.mrd.villagemgr.http.RequestManager;
import com.jd.mrd.villagemgr.saveutils.SharePreUtil;
import com.jd.mrd.villagemgr.utils.CommonUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import jd.wjlogin_sdk.common.WJLoginHelper;
import jd.wjlogin_sdk.common.listener.OnLoginCallback;
import jd.wjlogin_sdk.model.ClientInfo;
import jd.wjlogin_sdk.model.FailResult;
import jd.wjlogin_sdk.model.JumpResult;
import jd.wjlogin_sdk.model.PicDataInfo;
import jd.wjlogin_sdk.util.MD5;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The base-class hooks onCreatHttpSetting, onBindView and parser do nothing here, because this
 * screen builds and sends its own request in validateCepAccountRole.
 */
public class LoginActivity extends JdActivity {
    private EditText loginUsernameEt;
    private EditText loginPasswordEt;
    private TextView loginSubmitTv;
    private ImageView loginDeleteUsernameIv;
    private ImageView loginDeletePasswordIv;
    // 验证码
    private EditText loginVerificationcodeEt;
    private View loginVerificationcodeLy;
    private ImageView loginVerificationcodeIv;
    // 记住密码
    private CheckBox loginRememberpasswordCb;

    /**
     * Opened in onCreate, so it is null until then; the login callback and the restore steps both
     * read and write this one preferences file.
     */
    private SharedPreferences sp = null;

    private WJLoginHelper loginHelp;

    /**
     * Each failure callback overwrites this with whatever picture data came back, so a failure
     * without a picture sets it back to null; while it is non-null, checkInput requires a code and
     * loginClick attaches that code to it.
     */
    private PicDataInfo mPicDataInfo;
    private ClientInfo clientInfo = new ClientInfo();

    /**
     * Seeded from the saved "isremeber" value, kept in step with the checkbox, and read on success
     * to decide whether the password is stored.
     */
    boolean isRemeberme;

    private boolean bPwdChange = false;

    public static AlarmManager alarmMgr;
    public static PendingIntent pi;

    /**
     * Counts reply-code-7 failures in a cycle of three: at times 0 and 1 it increments and shows
     * the not-found toast, and at 2 it resets to 0 and shows the registration prompt.
     */
    private int times = 0;// 弹出提示框显示的变量
    private Gson gson = new Gson();
    /**
     * Created with no looper argument while the activity is built, so posted runnables run on the
     * thread that created the activity.
     */
    private Handler handler = new Handler();

    /**
     * Receives the outcome of loginHelp.JDLoginWithPassword started in loginClick; success chains
     * into the role check, and every other outcome closes the loading view and shows a message.
     */
    OnLoginCallback onLoginCallback = new OnLoginCallback() {

        @Override
        public void onSuccess() {
            // The pin and the A2 value are read from the helper only after it reports success; the
            // A2 value is stored below under the key "tgt".
            String pin = loginHelp.getPin();
            String tgt = loginHelp.getA2();
            UserInfoBean userinfoBean = new UserInfoBean();
            userinfoBean.setUserCode(loginUsernameEt.getText().toString().trim());
            JDSendApp jdSendApp = (JDSendApp) getApplication();
            jdSendApp.setUserInfo(userinfoBean);
            LoginKit.setLastLoginUserId(loginUsernameEt.getText().toString()
                    .trim());

            // Each value is committed on its own, so the remember flag, username and password are
            // already written before URLEncoder.encode can throw; in that case only the pin is
            // skipped.
            try {
                // 保存登录信息，tgt为一级密钥
                sp.edit().putBoolean("isremeber", isRemeberme).commit();
                sp.edit().putString("username", loginUsernameEt.getText().toString().trim())
                        .commit();
                // With remember off an empty string overwrites any earlier password, so onCreate
                // has nothing to restore on the next launch.
                sp.edit().putString("password", isRemeberme ? DesUtil.encodeDes(loginPasswordEt.getText().toString().trim()) : "")
                        .commit();
                sp.edit().putString("pin", URLEncoder.encode(pin, "utf-8"))
                        .commit();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Kept outside the try, so the tgt value is saved even when encoding the pin fails.
            sp.edit().putString("tgt", tgt).commit();

            // Loading stays visible here; it is closed by the role-check response listener, or the
            // error view is shown instead.
            validateCepAccountRole(CommonUtil.toUrlEncode(loginUsernameEt.getText()
                    .toString().trim(), "utf-8"));
        }

        @Override
        public void onFail(FailResult failResult, PicDataInfo picDataInfo) {
            onCloseLoading();
            String message = failResult.getMessage();
            // 当失败包含图片数据时，需要用用户输入的验证码及拿到的图片返回数据重新登录
            mPicDataInfo = picDataInfo;
            if (mPicDataInfo != null) {
                loginVerificationcodeLy.setVisibility(View.VISIBLE);
                // 把返回的数据流转化成图片显示在页面上
                byte[] b = mPicDataInfo.getsPicData();
                // The returned bytes are decoded as a whole image, from offset 0 for b.length
                // bytes, and shown beside the code field.
                Bitmap bmp = BitmapFactory.decodeByteArray(b, 0, b.length);
                loginVerificationcodeIv.setImageBitmap(bmp);
            }

            // Reply code 8 shows the server message as a plain Toast, code 7 uses the counter
            // cycle, and any other code shows the server message through CommonUtil.
            if (failResult.getReplyCode() == 8) {
                Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT)
                        .show();
            } else if (failResult.getReplyCode() == 7) {
                if (times < 2) {
                    times++;
                    CommonUtil.showToast(LoginActivity.this, "您输入的账号不存在,请核对后重试");
                } else {
                    times = 0;
                    CommonUtil.showToast(LoginActivity.this, "您需要注册一个新账号吗？");
                }

            } else {
                CommonUtil.showToast(LoginActivity.this, message);
            }
        }

        @Override
        public void onError(final String error) {
            // Posted through the handler so that closing the loading view and showing the toast
            // run on the handler's thread; the error string is parsed by Gson as JSON into
            // Errorinfo for its message.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    onCloseLoading();
                    Errorinfo errorinfo = gson.fromJson(error.toString(), new TypeToken<Errorinfo>() {
                    }.getType());
                    CommonUtil.showToast(LoginActivity.this, errorinfo.getErrMsg());
                }
            });

        }

        @Override
        public void onFail(FailResult arg0, JumpResult arg1, PicDataInfo arg2) {
            // The overload that also carries a JumpResult ignores it and handles the failure like
            // the two-argument version.
            onFail(arg0, arg2);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_layout);
        TextView welcomeVersionTips = (TextView) findViewById(R.id.welcome_version_tips_tv);
        // The label reads "V" followed by the appVersion entry of the application's device info
        // map.
        welcomeVersionTips.setText("V"
                + JDSendApp.getInstance().getDeviceInfoMap()
                .get("appVersion"));
        isLoaded = true;
        loginUsernameEt = (EditText) findViewById(R.id.login_username_et);
        loginPasswordEt = (EditText) findViewById(R.id.login_password_et);
        loginSubmitTv = (TextView) findViewById(R.id.login_submit_tv);
        loginDeleteUsernameIv = (ImageView) findViewById(R.id.login_delete_username_iv);
        loginDeletePasswordIv = (ImageView) findViewById(R.id.login_delete_password_iv);
        loginVerificationcodeEt = (EditText) findViewById(R.id.login_verificationcode_et);
        loginVerificationcodeLy = findViewById(R.id.login_verificationcode_lay);
        loginVerificationcodeIv = (ImageView) findViewById(R.id.login_verificationcode_iv);
        loginRememberpasswordCb = (CheckBox) findViewById(R.id.login_rememberpassword_cb);

        // Private preferences shared with the login callback; keys used here are isremeber,
        // username, password, pin and tgt.
        sp = getSharedPreferences("login_remeber", MODE_PRIVATE);
        loginHelp = JDSendApp.getInstance().getLoginHelp();

        isRemeberme = sp.getBoolean("isremeber", false);
        if (isRemeberme) {
            loginRememberpasswordCb.setSelected(true);
        } else {
            loginRememberpasswordCb.setSelected(false);
        }

        loginUsernameEt.addTextChangedListener(watcherUerNmae);

        loginDeleteUsernameIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loginUsernameEt.setText("");
                loginUsernameEt.setFocusable(true);
            }
        });
        loginPasswordEt.addTextChangedListener(watcherPassword);
        loginDeletePasswordIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loginPasswordEt.setText("");
                loginPasswordEt.setFocusable(true);
            }
        });
        // 记住密码
        loginRememberpasswordCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked == false) {
                    isRemeberme = false;
                } else {
                    isRemeberme = true;
                }
            }
        });
        // The saved password is DES-decoded; if decoding throws, the field is filled with an empty
        // string.
        if (isRemeberme) {// 默认显示上一次保存的密码
            String savePsd = "";
            try {
                savePsd = DesUtil.decodeDes(sp.getString("password", ""));
            } catch (Exception e) {
                e.printStackTrace();
            }
            loginPasswordEt.setText(savePsd);
            loginRememberpasswordCb.setChecked(true);
        } else {
            // With no restored password the field starts empty, so its clear icon starts hidden.
            loginDeletePasswordIv.setVisibility(View.INVISIBLE);
            loginRememberpasswordCb.setChecked(false);
        }
        loginSubmitTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Login starts only after every required field passes checkInput.
                if (checkInput()) {
                    loginClick();
                }
            }
        });
        // Putting the saved name in the field fires watcherUerNmae, which shows the clear icon for
        // a non-empty name.
        String remeberName = sp.getString("username", "");
        if (!remeberName.equals("")) {

            loginUsernameEt.setText(remeberName);
            loginPasswordEt.setFocusable(true);
        }
    }

    /**
     * Lets the user choose the test or live server: each button sets the ClientConfig flags and
     * then recomputes Configuration.HOST from ClientConfig.isRealServer.
     */
    private void showTestOrofficial() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("环境配置");
        builder.setTitle("提示");
        builder.setPositiveButton("测试", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ClientConfig.isRealServer = false;
                ClientConfig.isReportCrashToServer = false;
                Configuration.HOST = ClientConfig.getHttpServerAddress(ClientConfig.isRealServer);
                dialog.dismiss();
            }
        });

        builder.setNegativeButton("线上",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ClientConfig.isRealServer = true;
                        ClientConfig.isReportCrashToServer = true;
                        Configuration.HOST = ClientConfig.getHttpServerAddress(ClientConfig.isRealServer);
                        dialog.dismiss();
                    }
                });

        builder.create().show();
    }

    /**
     * Shows loading before the call; the password is trimmed and then hashed with MD5.encrypt32
     * before the helper sends it, and the helper also receives the current remember flag.
     */
    private void loginClick() {
        onShowLoading();
        try {
            String userAccount = loginUsernameEt.getText().toString().trim();
            String pswd = MD5.encrypt32(loginPasswordEt.getText().toString()
                    .trim());
            boolean isSavePassword = isRemeberme;
            // When a picture code was requested, the trimmed text the user typed is stored in the
            // same picture data object that is sent back to the helper.
            if (mPicDataInfo != null) {
                mPicDataInfo.setAuthCode(loginVerificationcodeEt.getText().toString().trim());
            }

            loginHelp.JDLoginWithPassword(userAccount, pswd, mPicDataInfo,
                    isSavePassword, onLoginCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks username, password, then the picture code, stopping at the first empty field with a
     * toast and returning false; the code is required only while mPicDataInfo is non-null.
     */
    private boolean checkInput() {
        boolean isValid = false;
        String str = loginUsernameEt.getText().toString().trim();
        if (str == null || str.equals("")) {
            Toast.makeText(this, "请输入用户名", Toast.LENGTH_SHORT).show();
            loginUsernameEt.setFocusable(true);
            return isValid;
        }
        str = loginPasswordEt.getText().toString().trim();
        if (str == null || str.equals("")) {
            Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
            loginPasswordEt.setFocusable(true);
            return isValid;
        }
        str = loginVerificationcodeEt.getText().toString().trim();
        if (mPicDataInfo != null && (str == null || str.equals(""))) {
            Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
            loginVerificationcodeEt.setFocusable(true);
            return isValid;
        }

        isValid = true;
        return isValid;
    }

    /**
     * 验证用户
     */
    private void validateCepAccountRole(String username) {
        // A "code" of "0" means the data object is parsed; if it lacks a server time, the device
        // clock is used instead, and that time is saved as "Login_time" before the role is
        // checked.
        Response.Listener<JSONObject> loginlistener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                String code = null;
                try {
                    code = jsonObject.getString("code");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (code.equals("0")) {
                    try {
                        String data = jsonObject.getString("data");
                        ValidateCepAccountRole validateCepAccountRole = JSONHelper.parseObject(
                                data, ValidateCepAccountRole.class);
                        if (validateCepAccountRole.getCurrentServerTime() == null) {
                            validateCepAccountRole.setCurrentServerTime(System.currentTimeMillis());
                        }
                        SharePreUtil.saveLongtToSharePreference("Login_time", validateCepAccountRole.getCurrentServerTime());
                        // MainFragActivity starts and the login screen finishes only when the role
                        // value converts to true; otherwise the same not-a-manager toast is shown
                        // as for a non-zero code.
                        if (!Boolean.valueOf(validateCepAccountRole.getIsCountrySpreaderRole())) {
                            CommonUtil.showToast(LoginActivity.this, "您输入的账号不是乡村管理员账号");
                        } else {
                            Intent intent = new Intent();
                            intent.setClass(LoginActivity.this, MainFragActivity.class);
                            LoginActivity.this.startActivity(intent);
                            LoginActivity.this.finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    CommonUtil.showToast(LoginActivity.this, "您输入的账号不是乡村管理员账号");
                }
                // Reached after both branches and after a caught data-parse error, so the loading
                // view closes in each of these cases.
                onCloseLoading();
            }
        };
        // Volley network or server errors go to the base error view instead of a toast.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onShowErrorView(error);
            }
        };
        // The final URL comes from the HttpSetting below, and the request is queued with this
        // activity passed in as well.
        MyJsonRequest stringRequest = new MyJsonRequest(Request.Method.GET, onCreatloginHttpSetting(username).creatFinalUrl(), loginlistener, errorListener);
        RequestManager.addRequest(stringRequest, this);
    }

    /**
     * Adds the already URL-encoded account as the jdAccount parameter of the
     * cep/validateCepAccountRole function.
     */
    protected HttpSetting onCreatloginHttpSetting(String username) {
        HttpSetting setting = new HttpSetting();
        setting.setFunctionId("cep/validateCepAccountRole");
        setting.putMapParams("jdAccount", username);
        return setting;
    }

    @Override
    protected HttpSetting onCreatHttpSetting() {
        return null;
    }

    @Override
    protected void onBindView(Object object) {

    }

    /***
     * 输入框变化，切换删除按钮的显示
     */
    private TextWatcher watcherUerNmae = new TextWatcher() {
        // Holds the text from the latest onTextChanged call so that afterTextChanged can check its
        // length.
        private CharSequence tempTextValue;
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            tempTextValue = s;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // An empty username hides the clear icon, and any text shows it.
            if (tempTextValue != null) {
                if (tempTextValue.length() < 1) {
                    loginDeleteUsernameIv.setVisibility(View.INVISIBLE);
                } else {
                    loginDeleteUsernameIv.setVisibility(View.VISIBLE);
                }
            }
        }
    };
    /***
     * 输入框变化，切换删除按钮的显示
     */
    private TextWatcher watcherPassword = new TextWatcher() {
        // Plays the same role for the password field.
        private CharSequence tempTextValue;

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            tempTextValue = s;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Every password edit sets bPwdChange, including the text restored in onCreate, before
            // the clear icon is toggled by the length check.
            bPwdChange = true;
            if (tempTextValue.length() < 1) {
                loginDeletePasswordIv.setVisibility(View.INVISIBLE);
            } else {
                loginDeletePasswordIv.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    public Object parser(JSONObject result) {
        return null;
    }

}
