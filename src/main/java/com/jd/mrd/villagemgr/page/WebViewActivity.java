/*
 * Shows a web page whose address comes from the launch intent. For the token and sid launch types,
 * it first asks the login helper for a jump token so the page opens with the user's session. Links
 * the page follows are handed to loadurl, which does one of four things: drops some addresses,
 * ends the screen after certain back presses, loads the address directly, or wraps it in a token
 * jump. historyUrls keeps the newest jump address at index 0, and that entry decides whether the
 * title bar shows a share button that toggles a panel of four share targets. A repeating timer
 * reloads the page once more than fifteen minutes have passed since the last load.
 */
package com.jd.mrd.villagemgr.page;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.jd.mrd.villagemgr.JDSendApp;
import com.jd.mrd.villagemgr.R;
import com.jd.mrd.villagemgr.http.StatisticsReportUtil;
import com.jd.mrd.villagemgr.share.ShareFactory;
import com.jd.mrd.villagemgr.share.WebShareQQ;
import com.jd.mrd.villagemgr.share.WebShareQzone;
import com.jd.mrd.villagemgr.share.bean.ShareBean;
import com.jd.mrd.villagemgr.utils.CommonUtil;
import com.jd.mrd.villagemgr.view.TitleView;
import com.weltetia.jdmanew.JDMaUtils;
import com.weltetia.jdmanew.sdkinterface.MaReportCommonInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import jd.wjlogin_sdk.common.WJLoginHelper;
import jd.wjlogin_sdk.common.listener.OnReqJumpTokenCallback;
import jd.wjlogin_sdk.model.FailResult;

public class WebViewActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "WebViewActivity";

    private TitleView mTitleView;
    private WebView mWebView;
    private ProgressBar pbWebloading;
    /**
     * Cleared only after a token jump is loaded, so the next loadurl call loads directly once;
     * that same call sets it back to true.
     */
    private boolean needToken = true;
    private String gotourl = "http://sale.jd.com/m/act/235MTbQANWvF.html";
    private String title = "";
    /**
     * Address used by all four share buttons; set once from the intent (or the default) and not
     * changed by later navigation.
     */
    private String fristUrl = "";//第一次的url
    /**
     * Only TO_TYPE_TOKEN and TO_TYPE_SID make loadurl request a jump token; any other value loads
     * addresses directly.
     */
    private int toType = 0;
    private int needclear = 0;
    /**
     * Last address that loadurl passed on; a back press that leads to this same address ends the
     * screen.
     */
    private String currloadUrl = "";
    private ShareFactory share = null;
    private View webShareView = null;
    /**
     * Set by handlerBackBut just before goBack, read by the next loadurl call and reset there.
     */
    private boolean isclickBackBut = false;
    /**
     * Once a payment page address reaches loadurl this stays true for the screen's life, so every
     * later back press finishes instead of navigating back.
     */
    private boolean isforcibly = false;

    public static final String PARAM_URL = "paramurl";
    public static final String PARAM_NEEDCLEAR = "paramneedclear";
    public static final String PARAM_TITLE = "paramtitle";
    public static final String PARAM_TOTYPE = "paramtotype";
    public static final String SHARE_CONTENT = "SHARE_CONTENT_KEY";
    public static final String SHARE_IMG = "SHARE_IMG_KEY";

    public static final int TO_TYPE_DEFAULT = 0;
    public static final int TO_TYPE_TOKEN = 1;
    public static final int TO_TYPE_SID = 2;

    public static final int NEED_CLEAR_TRUE = 1;
    public static final int NEED_CLEAR_FALSE = 0;

    /**
     * Time of the latest loadurl that got past its early returns; it stays 0 until then, which
     * keeps the periodic reload from firing.
     */
    private long lastLoadUrlTime = 0;

    private Handler handler = new Handler();


    private static final String DEFURL = "http://m.jd.com";

    /**
     * Addresses containing this are loaded without a token, and reaching one right after a back
     * press ends the screen.
     */
    private String needFilterAddress = "click.union.jd.com";
    /**
     * When the history head contains this text, the title bar shows the share button; otherwise
     * the button is hidden.
     */
    private String needTitleHideAddress = "mitem.chan.jd.com";

    private String shareContent = "";
    private String shareImg = "";

    private View shareCancelBut = null;

    /**
     * Index 0 decides the share button; the token callback inserts each jump address at the front,
     * and each back navigation removes the front entry.
     */
    ArrayList<String> historyUrls = new ArrayList<String>();

    /**
     * Callback given to every share bean; shows a toast on success or error and does nothing on
     * cancel.
     */
    IUiListener spaceListener = new IUiListener() {

        @Override
        public void onError(UiError e) {
            CommonUtil.showToastShort(WebViewActivity.this, "分享没有成功哦.");
        }

        @Override
        public void onComplete(Object response) {
            CommonUtil.showToastShort(WebViewActivity.this, "分享成功");
        }

        @Override
        public void onCancel() {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_activity);
        // Cookies are synced for the screen's life and all existing cookies are removed before the
        // first load.
        CookieSyncManager.getInstance().startSync();
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        share = new ShareFactory(this);
        // initParam must run before initView, which reads title and needclear.
        initParam();
        initView();

        loadurl(gotourl);
        // Runs first after 1 s, then every 10 s until the activity is finishing; e.g. a last load
        // 900001 ms ago triggers a reload, and resetting the time restarts the fifteen-minute
        // count.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (!isFinishing()) {
                    if (lastLoadUrlTime > 0 && System.currentTimeMillis() - lastLoadUrlTime > 15 * 60 * 1000) {
                        lastLoadUrlTime = System.currentTimeMillis();
                        mWebView.reload();
                    }
                    handler.postDelayed(this, 10 * 1000);
                }
            }
        }, 1000);

    }

    /**
     * 创建一个微信分享bean
     *
     * @param type
     */
    public void createShareBean(int type, String promotionUrl) {
        // Handles the two icons served by ShareFactory, with type 100 or 103 chosen in onClick; an
        // empty link only shows a toast.
        if (TextUtils.isEmpty(promotionUrl)) {
            CommonUtil.showToastTime(this, "推广链接不能为空", 1500);
            return;
        }
        ShareBean shareBean = new ShareBean();
        shareBean.setSummaray(this.getResources().getString(R.string.share_content));
        shareBean.setCallBack(spaceListener);
        // The title falls back to the share_title resource when the intent gave no share content;
        // the image is set only when one was supplied.
        if (TextUtils.isEmpty(shareContent)) {
            shareBean.setTitle(this.getResources().getString(R.string.share_title));
        } else {
            shareBean.setTitle(shareContent);
        }
        if (!TextUtils.isEmpty(shareImg)) {
            shareBean.setUrlString(shareImg);
        }
        shareBean.setShareSpecies(203);
        shareBean.setTargerUrl(promotionUrl);
        shareBean.setShareType(type);
        share.shareInfo(shareBean);
    }

    /**
     * QQ
     *
     * @param type
     * @param promotionUrl
     */
    public void shareQQ(int type, String promotionUrl) {
        // Builds the same bean as createShareBean but hands it to WebShareQQ instead of
        // ShareFactory.
        if (TextUtils.isEmpty(promotionUrl)) {
            CommonUtil.showToastTime(this, "推广链接不能为空", 1500);
            return;
        }
        ShareBean shareBean = new ShareBean();
        shareBean.setSummaray(this.getResources().getString(R.string.share_content));
        shareBean.setCallBack(spaceListener);
        if (TextUtils.isEmpty(shareContent)) {
            shareBean.setTitle(this.getResources().getString(R.string.share_title));
        } else {
            shareBean.setTitle(shareContent);
        }

        if (!TextUtils.isEmpty(shareImg)) {
            shareBean.setUrlString(shareImg);
        }
        shareBean.setShareSpecies(203);
        shareBean.setTargerUrl(promotionUrl);
        shareBean.setShareType(type);
        WebShareQQ.getInstance(this).shareWebpage(shareBean);
    }

    /**
     * Qzone
     *
     * @param type
     * @param promotionUrl
     */
    public void shareQZone(int type, String promotionUrl) {
        if (TextUtils.isEmpty(promotionUrl)) {
            CommonUtil.showToastTime(this, "推广链接不能为空", 1500);
            return;
        }
        ShareBean shareBean = new ShareBean();

        // Unlike the other two builders, this one also puts the image into a one-element list,
        // again only when an image was supplied.
        if (!TextUtils.isEmpty(shareImg)) {
            shareBean.setUrlString(shareImg);
            ArrayList<String> listString = new ArrayList<String>();
            listString.add(shareImg);
            shareBean.setUrlList(listString);
        }

        if (TextUtils.isEmpty(shareContent)) {
            shareBean.setTitle(this.getResources().getString(R.string.share_title));
        } else {
            shareBean.setTitle(shareContent);
        }

        shareBean.setCallBack(spaceListener);
        shareBean.setSummaray(this.getResources().getString(R.string.share_content));
        shareBean.setShareSpecies(203);
        shareBean.setTargerUrl(promotionUrl);
        shareBean.setShareType(type);

        WebShareQzone.getInstance(this).shareWebpage(shareBean);
    }

    /**
     * 处理需要传入的参数
     */
    private void initParam() {
        // strTrim turns a missing extra or the text "null" into "", so the checks below only
        // compare with "".
        gotourl = strTrim(getIntent().getStringExtra(PARAM_URL));
        title = strTrim(getIntent().getStringExtra(PARAM_TITLE));
        toType = getIntent().getIntExtra(PARAM_TOTYPE, TO_TYPE_DEFAULT);
        needclear = getIntent().getIntExtra(PARAM_NEEDCLEAR, NEED_CLEAR_FALSE);
        // Share extras are not trimmed and may be null; the share builders test them with
        // TextUtils.isEmpty, which treats null as empty.
        shareContent = getIntent().getStringExtra(SHARE_CONTENT);
        shareImg = getIntent().getStringExtra(SHARE_IMG);
        fristUrl = gotourl;
        // History receives the trimmed intent value before the empty check, so with no URL extra
        // its head is "" rather than DEFURL.
        historyUrls.add(gotourl);
        Log.i(TAG, "initParam--gotourl-->" + gotourl);
        Log.i(TAG, "initParam--title-->" + title);
        Log.i(TAG, "initParam--toType-->" + toType);
        Log.i(TAG, "initParam--needclear-->" + needclear);

        if ("".equals(gotourl)) {
            gotourl = DEFURL;
            fristUrl = DEFURL;
        }
        if ("".equals(title)) {
            title = "活动";
        }

    }

    /**
     * A null or empty address leaves the button as it is. Each time the button is shown it gets a
     * new listener that toggles the share panel between visible and gone.
     */
    private void isCanShare(String url) {

        if (!TextUtils.isEmpty(url)) {
            if (url.contains(needTitleHideAddress)) {
                mTitleView.getRightTextButton().setText("分享");
                mTitleView.getRightTextButton().setVisibility(View.VISIBLE);
                mTitleView.getRightTextButton().setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (webShareView.getVisibility() == View.GONE) {
                            webShareView.setVisibility(View.VISIBLE);
                        } else {
                            webShareView.setVisibility(View.GONE);
                        }
                    }
                });
            } else {
                mTitleView.getRightTextButton().setVisibility(View.GONE);
            }
        }
    }

    /**
     * 初始化界面
     */
    private void initView() {
        mTitleView = (TitleView) findViewById(R.id.titleView);
        pbWebloading = (ProgressBar) findViewById(R.id.pb_webloading);
        mWebView = (WebView) findViewById(R.id.wv_web);
        findViewById(R.id.iv_share_weixin).setOnClickListener(this);
        findViewById(R.id.iv_share_weixin_friend).setOnClickListener(this);
        findViewById(R.id.iv_share_qq_zone).setOnClickListener(this);
        findViewById(R.id.iv_share_qq).setOnClickListener(this);
        webShareView = findViewById(R.id.webview_share_layout_id);
        webShareView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                webShareView.setVisibility(View.GONE);
            }
        });
        mTitleView.setTitleName(title);
        mTitleView.getBackImage().setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                handlerBackBut();

            }
        });


        // With NEED_CLEAR_TRUE the WebView skips its cache for this screen and drops cached data
        // and history before the first load.
        if (needclear == NEED_CLEAR_TRUE) {
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            mWebView.clearCache(true);
            mWebView.clearHistory();
        }

        mWebView.getSettings().setJavaScriptEnabled(true);
        // This client sends link navigation through loadurl.
        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.setWebChromeClient(new MyWebChromeClient());

        shareCancelBut = findViewById(R.id.share_cancel_but);
        shareCancelBut.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                webShareView.setVisibility(View.GONE);

            }
        });
        // Prepends fixed app and platform markers, the app version, the OS release, the device
        // UUID and a network tag to the WebView's default user agent, separated by semicolons.
        StringBuffer sb = new StringBuffer();
        sb.append("jdapp;");
        sb.append("android;");
        sb.append(StatisticsReportUtil.getSoftwareVersionName());
        sb.append(";");
        sb.append(android.os.Build.VERSION.RELEASE);
        sb.append(";");
        sb.append(StatisticsReportUtil.readDeviceUUID());
        sb.append(";");
        sb.append("network/wifi");
        sb.append(";");
        sb.append(mWebView.getSettings().getUserAgentString());

        mWebView.getSettings().setUserAgentString(sb.toString());
    }

    /**
     * Navigates back inside the WebView only while it has history and no payment page was seen;
     * otherwise it finishes. The flag set first lets the next loadurl call end the screen instead
     * of loading.
     */
    private void handlerBackBut() {
        if (mWebView.canGoBack() && !isforcibly) {
            isclickBackBut = true;
            mWebView.goBack();
            if (historyUrls.size() > 0) {
                historyUrls.remove(0);
            }
            isCanShowShareBut();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {

        // Detaches the WebView from its parent before destroying it; the field is then null, which
        // the token callback checks before loading.
        if (mWebView != null) {
            ViewGroup parent = (ViewGroup) mWebView.getParent();
            parent.removeView(mWebView);

            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
        // Pairs with startSync in onCreate.
        CookieSyncManager.getInstance().stopSync();
        super.onDestroy();
    }

    private String strTrim(String oldStr) {

        return oldStr == null || oldStr.trim().toLowerCase().equals("null") ? "" : oldStr.trim();
    }

    /**
     * Appends the user's tgId when it is set, using & if the address already has a query: a/b?x=1
     * with tgId 7 becomes a/b?x=1&tgId=7, and a/b becomes a/b?tgId=7.
     */
    private String shareUrlHandler(String url) {
        if (!TextUtils.isEmpty(JDSendApp.getInstance().getUserInfo().getTgId())) {
            if (url.contains("?")) {
                url += "&tgId=" + JDSendApp.getInstance().getUserInfo().getTgId();
            } else {
                url += "?tgId=" + JDSendApp.getInstance().getUserInfo().getTgId();
            }
        }
        return url;
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.i(TAG, "shouldOverrideUrlLoading----------------->>" + url);
            // Returning true means the WebView never follows the link itself; loadurl decides
            // whether and how the address is loaded.
            loadurl(url);
            return true;
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            Log.i(TAG, "onPageFinished--url-->" + url);

            super.onPageFinished(view, url);
        }


    }

    /**
     * Uses the front of historyUrls; an empty list leaves the share button unchanged.
     */
    private void isCanShowShareBut() {
        if (historyUrls.size() > 0) {

            isCanShare(historyUrls.get(0));
        }
    }

    private void loadurl(String url) {
        // These addresses are dropped, so the WebView stays on its current page.
        if (url.contains("http://home.m.jd.com/myJd/home.action") ||
                url.contains("http://m.jd.com/index.html") ||
                url.contains("plogin.m.jd.com/user/login.action")) {
            return;
        }

        // A back press ends the screen when the target is a filtered address, a payment page was
        // seen, or the target equals the last loaded address.
        if (isclickBackBut && (url.contains(needFilterAddress) || isforcibly || currloadUrl.equals(url))) {
            finish();
            return;
        }
        isclickBackBut = false;

        if (url.contains("pay.m.jd.com/pay/index.html")) {
            isforcibly = true;
        }

        // Recorded for every load that reaches this point, including ones that go on to request a
        // token.
        lastLoadUrlTime = System.currentTimeMillis();
        currloadUrl = url;
        // Loads directly in any of these cases: the previous load was a token jump, the launch
        // type needs no token, or the address carries a sid, is filtered or is a payment page.
        // needToken is restored here so later addresses get wrapped again.
        if (!needToken || (toType != TO_TYPE_TOKEN && toType != TO_TYPE_SID) || url.contains("sid=") || url.contains(needFilterAddress) || url.contains("pay.m.jd.com/pay/index.html")) {
            needToken = true;
            mWebView.loadUrl(url);
            return;
        }
        // request a jump token so the page opens logged in
        WJLoginHelper wjLoginHelper = JDSendApp.getInstance().getLoginHelp();
        // The request body is built by plain concatenation, so the address is inserted unescaped
        // and the app name is fixed.
        String params = "{\"action\":\"to\",\"to\":\"" + url + "\",\"app\":\"VillageManager\"}";
        wjLoginHelper.reqJumpToken(params, new OnReqJumpTokenCallback() {
            @Override
            public void onSuccess(String jumpUrl, String tokenKey) {
                // A missing jump address or token key ends the flow with only a log line; nothing
                // is loaded.
                if (TextUtils.isEmpty(jumpUrl) || TextUtils.isEmpty(tokenKey)) {
                    Log.d(TAG, "调用gw打通失败");
                    return;
                }
                StringBuffer sb = new StringBuffer();
                
                // For this one address the key is appended to the original, which already has a
                // query; any other address becomes jumpUrl?wjmpkey=<key>&to=<url-encoded
                // original>.
                if(url.startsWith("http://cun.ql.jd.com/cun/finance/iousIndex.do?autoAuthencatiedByOpenId=false")){
                    sb.append(url).append("&wjmpkey=" + tokenKey);
                }else{
                    sb.append(jumpUrl).append("?").append("wjmpkey=" + tokenKey).append("&to=" + CommonUtil.toUrlEncode(url, "utf-8"));
                }
                
                Log.d(TAG, "打通加载url-->>" + url);
                gotourl = sb.toString();
                // The next loadurl call then loads directly instead of requesting another token.
                needToken = false;

                // The callback can arrive after onDestroy has nulled the WebView; in that case
                // nothing is loaded.
                if (mWebView != null) {
                    mWebView.loadUrl(gotourl);
                    // The jump address becomes the history head, so the share check below sees it.
                    historyUrls.add(0, gotourl);
                    isCanShowShareBut();
                }
            }

            @Override
            public void onFail(FailResult failResult) {
                // Failures are only logged and the requested page is not loaded.
                Log.v(TAG, "打通失败Code = " + (int) failResult.getReplyCode());

            }

            @Override
            public void onError(String arg0) {
                Log.v(TAG, "打通失败Error = " + arg0);

            }

        });

    }

    private class MyWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The bar is hidden at 100, and nothing here shows it again for later loads.
            pbWebloading.setProgress(newProgress);
            if (newProgress == 100) {
                pbWebloading.setVisibility(View.GONE);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // The page's own title replaces the intent title once it arrives.
            mTitleView.setTitleName(title);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key takes the same path as the title bar back icon.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            handlerBackBut();
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Each click logs an event carrying the user code and an icon-specific click id, then
        // shares fristUrl with the tgId appended.
        MaReportCommonInfo commonInfo = new MaReportCommonInfo();
        commonInfo.bussinessType = JDMaUtils.LogType.LOGCLICK;
        commonInfo.pin = JDSendApp.getInstance().getUserInfo().getUserCode();
        switch (v.getId()) {
            case R.id.iv_share_weixin: // 微信好友
                commonInfo.clickId = "JDcountry_a_201507222|2";//记录微信分享的埋点
                createShareBean(100, shareUrlHandler(fristUrl));
                break;
            case R.id.iv_share_qq: // qq好友
                commonInfo.clickId = "JDcountry_a_201507222|4";//记录qq 分享的埋点
                shareQQ(102, shareUrlHandler(fristUrl));
                break;
            case R.id.iv_share_weixin_friend: // 微信朋友圈
                commonInfo.clickId = "JDcountry_a_201507222|1";//记录微信朋友圈分享的埋点
                createShareBean(103, shareUrlHandler(fristUrl));
                break;
            case R.id.iv_share_qq_zone: // qqzone
                commonInfo.clickId = "JDcountry_a_201507222|3";//记录qq空间分享的埋点
                shareQZone(101, shareUrlHandler(fristUrl));
                break;
        }
        JDMaUtils.sendClickData(this, JDSendApp.getInstance().getMaInitCommonInfo(), commonInfo, null);
    }
}
