/*
 * Shows the user's phone and PC promotion links, a QR image for the phone link, and buttons to
 * copy, save or share them. onCreatHttpSetting requests the links for the account. parser turns
 * the "data" object into a PromotionURLBean. onBindView stores both links in fields and fills the
 * views. onClick reads those fields, so copy and share buttons only have a link to use after
 * onBindView has run. Sharing goes through createShareBean and ShareFactory. Share callbacks post
 * messages to mHandler, which shows the result toasts.
 */
package com.jd.mrd.villagemgr.page;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jd.mrd.common.msg.ClientConfig;
import com.jd.mrd.villagemgr.JDSendApp;
import com.jd.mrd.villagemgr.R;
import com.jd.mrd.villagemgr.entity.PromotionURLBean;
import com.jd.mrd.villagemgr.http.HttpSetting;
import com.jd.mrd.villagemgr.share.ShareFactory;
import com.jd.mrd.villagemgr.share.bean.ShareBean;
import com.jd.mrd.villagemgr.utils.CommonUtil;
import com.jd.mrd.villagemgr.utils.HttpImageLoad;
import com.jd.mrd.villagemgr.view.ImageDrawable;
import com.jd.mrd.villagemgr.view.TitleView;
import com.weltetia.jdmanew.JDMaUtils;
import com.weltetia.jdmanew.sdkinterface.MaReportCommonInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PromotionURLAcitivity extends JdActivity implements View.OnClickListener{
    // PC URL
    private TextView mURLPCTextView;
    private String mPCURLString;
    // phone URL
    private TextView mURLPhoneTextView;
    private String mPhoneURLString;
    private String mJDcode;

    // phone QR code
    private ImageView mQRCodeImageView;
    private String mMD5Path;
    private String mLogoPath;
    private int type_Logo = 1;
    private int type_QRCODE = 2;
    private TitleView mTitleView;
    private ShareFactory share;
    private final int MSG_SHARE_SPACE_ERROR = 3;
    private final int MSG_SHARE_SPACE_SUCCESS = 4;
    private final int MSG_SHARE_SPACE_CANCEL = 5;
    /**
     * Share result callback that createShareBean attaches to every share, whatever the type. It
     * turns errors and completions into messages for mHandler.
     */
    IUiListener spaceListener = new IUiListener() {

        @Override
        public void onCancel() {
        }

        @Override
        public void onError(UiError mUiError) {
            Message msg = new Message();
            msg.what = MSG_SHARE_SPACE_ERROR;
            // A null UiError gives an empty text, so the toast does not read "null".
            msg.obj = mUiError != null ? mUiError.errorMessage : "";
            mHandler.sendMessage(msg);
            Log.v("share", "SPACE onError: " + msg.obj);
        }

        @Override
        public void onComplete(Object arg0) {
            Message msg = new Message();
            msg.what = MSG_SHARE_SPACE_SUCCESS;
            mHandler.sendMessage(msg);
            Log.v("share", "SPACE onComplete");
        }
    };
    /**
     * Created while the activity is being constructed, so the handler uses that thread's looper.
     * The share toasts are therefore shown there, whichever thread the callback ran on.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHARE_SPACE_ERROR:
                    CommonUtil.showToast(PromotionURLAcitivity.this, "QQ空间分享失败：" + (String) msg.obj);
                    break;
                case MSG_SHARE_SPACE_SUCCESS:
                    CommonUtil.showToast(PromotionURLAcitivity.this, "QQ空间分享成功");
                    break;
                case MSG_SHARE_SPACE_CANCEL:
                    CommonUtil.showToast(PromotionURLAcitivity.this, "你已取消了QQ空间分享");
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.promotion_url_layout);
        initViews();
        setListener();
        MaReportCommonInfo maReportCommonInfo = new MaReportCommonInfo();
        maReportCommonInfo.pin = JDSendApp.getInstance().getUserInfo().getUserCode();
        maReportCommonInfo.curPage = "tuiguang";
        maReportCommonInfo.bussinessType = JDMaUtils.LogType.LOGPV;
        JDMaUtils.sendPagePv(this, JDSendApp.getInstance().getMaInitCommonInfo(), maReportCommonInfo, null);
    }

    private void initViews() {

        mURLPhoneTextView = (TextView) findViewById(R.id.tv_phone_copy_url);
        mURLPCTextView = (TextView) findViewById(R.id.tv_pc_copy_url);
        mQRCodeImageView = (ImageView) findViewById(R.id.iv_qr_code);

        mTitleView = (TitleView) findViewById(R.id.titleView);
        // The share factory is created once and reused for every share button.
        share = new ShareFactory(this);

    }

    public void setListener() {

        findViewById(R.id.btn_phone_copy).setOnClickListener(this);
        findViewById(R.id.btn_pc_copy).setOnClickListener(this);
        findViewById(R.id.btn_qrcode_save).setOnClickListener(this);
        findViewById(R.id.iv_share_friend).setOnClickListener(this);
        findViewById(R.id.iv_share_qq).setOnClickListener(this);
        findViewById(R.id.iv_share_qqspace).setOnClickListener(this);
        findViewById(R.id.iv_share_weixin).setOnClickListener(this);
        findViewById(R.id.iv_share_friend_pc).setOnClickListener(this);
        findViewById(R.id.iv_share_qq_pc).setOnClickListener(this);
        findViewById(R.id.iv_share_qqspace_pc).setOnClickListener(this);
        findViewById(R.id.iv_share_weixin_pc).setOnClickListener(this);
        mTitleView.getBackImage().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // One click report is built per tap. Its clickId is set by the matching case below, and
        // the report is sent after the switch.
        MaReportCommonInfo maReportCommonInfo = new MaReportCommonInfo();
        maReportCommonInfo.bussinessType = JDMaUtils.LogType.LOGCLICK;
        maReportCommonInfo.pin = JDSendApp.getInstance().getUserInfo().getUserCode();

        // Phone-side buttons use mPhoneURLString and PC-side buttons use mPCURLString. The same
        // four share type codes appear in both groups.
        switch (v.getId()) {
            case R.id.btn_phone_copy:
                // 点击复制
                CommonUtil.setClipboard(this, mPhoneURLString);
                maReportCommonInfo.clickId = "JDcountry_a_201507216|1";
                CommonUtil.showToastTime(this, "复制成功", 1500);
                break;
            case R.id.iv_share_friend:
                // 点击分享
                createShareBean(103, mPhoneURLString);
                maReportCommonInfo.clickId = "JDcountry_a_201507216|2";
                break;
            case R.id.iv_share_weixin:
                createShareBean(100, mPhoneURLString);
                maReportCommonInfo.clickId = "JDcountry_a_201507216|3";
                break;
            case R.id.iv_share_qqspace:
                createShareBean(101, mPhoneURLString);
                maReportCommonInfo.clickId = "JDcountry_a_201507216|4";
                break;
            case R.id.iv_share_qq:
                createShareBean(102, mPhoneURLString);

                maReportCommonInfo.clickId = "JDcountry_a_201507216|5";

                break;
            case R.id.btn_qrcode_save:
                // 保存二维码到相册
                Drawable QRCodedrawable = mQRCodeImageView.getDrawable();
                if (QRCodedrawable != null && ((ImageDrawable) QRCodedrawable).getBitmap() != null
                    && !((ImageDrawable) QRCodedrawable).getBitmap().isRecycled()) {
                    maReportCommonInfo.clickId = "JDcountry_a_201507216|6";
                    CommonUtil.saveQRCodeToPhotos(this, ((ImageDrawable) QRCodedrawable).getBitmap());
                    CommonUtil.showToastTime(this, "保存到手机相册成功", 1500);
                }
                else {
                    CommonUtil.showToastTime(this, "保存到手机相册失败", 1500);
                }
                break;

            case R.id.btn_pc_copy:
                // 点击复制
                CommonUtil.setClipboard(this, mPCURLString);
                maReportCommonInfo.clickId = "JDcountry_a_201507216|7";
                CommonUtil.showToastTime(this, "复制成功", 1500);
                break;
            case R.id.iv_share_friend_pc:
                createShareBean(103, mPCURLString);
                maReportCommonInfo.clickId = "JDcountry_a_201507216|8";
                break;
            case R.id.iv_share_weixin_pc:
                createShareBean(100, mPCURLString);
                maReportCommonInfo.clickId = "JDcountry_a_201507216|9";
                break;
            case R.id.iv_share_qqspace_pc:
                createShareBean(101, mPCURLString);
                maReportCommonInfo.clickId = "JDcountry_a_201507216|10";
                break;
            case R.id.iv_share_qq_pc:
                createShareBean(102, mPCURLString);
                maReportCommonInfo.clickId = "JDcountry_a_201507216|11";
                break;
            // Unlisted ids still send a click report, with no clickId set.
            default:
                break;

        }
        JDMaUtils.sendClickData(this, JDSendApp.getInstance().getMaInitCommonInfo(), maReportCommonInfo, null);
    }

    public void createShareBean(int shareType, String promotionUrl) {

            // An empty link, for example before onBindView has stored one, gives a toast and no
            // share.
            if (TextUtils.isEmpty(promotionUrl)) {
                CommonUtil.showToastTime(this, "推广链接不能为空", 1500);
            }
            else {
                ShareBean shareBean = new ShareBean();
                // Every share uses the same fixed image URL and the title and summary text from
                // resources. Only the target link and the share type change.
                shareBean.setUrlString("http://images.example/uploads/client-1.png");
                ArrayList<String> imageUrlList = new ArrayList<String>();
                imageUrlList.add("http://images.example/uploads/client-1.png");
                shareBean.setUrlList(imageUrlList);
                shareBean.setTitle(getResources().getString(R.string.share_title));
                shareBean.setCallBack(spaceListener);
                shareBean.setSummaray(getResources().getString(R.string.share_content));
                shareBean.setShareSpecies(203);
                shareBean.setTargerUrl(promotionUrl);
                shareBean.setShareType(shareType);
                share.shareInfo(shareBean);
            }
    }

    @Override
    protected HttpSetting onCreatHttpSetting() {

        HttpSetting httpSetting = new HttpSetting();
        // The account code is read once and cached in mJDcode, so later requests reuse it.
        if (TextUtils.isEmpty(mJDcode)) {
            mJDcode = JDSendApp.getInstance().getUserInfo().getUtf8UserCode();
        }
        httpSetting.setFunctionId("cep/getPromotion");
        httpSetting.putMapParams("jdAccount", mJDcode);
        return httpSetting;
    }

    @Override
    protected void onBindView(Object object) {

        // A null object, which parser returns when "data" is missing, leaves every view and link
        // field unchanged.
        if (object != null) {
            PromotionURLBean mPromotionURLBean = (PromotionURLBean) object;
            mPhoneURLString = mPromotionURLBean.getPhoneLink();
            mPCURLString = mPromotionURLBean.getPcLink();
            // The phone link drives both its text and the QR image. If the link is empty, no QR
            // image is loaded, and saving the QR code then shows the failure toast.
            if (!TextUtils.isEmpty(mPhoneURLString)) {
                mURLPhoneTextView.setText(mPhoneURLString);

                // 服务端按内容生成二维码图片
                HttpImageLoad.loadImage(
                        ClientConfig.getHttpServerAddress(ClientConfig.isRealServer)
                            + "/download/drawScanCode?content="
                            + CommonUtil.toUrlEncode(mPhoneURLString, "UTF-8") + "&width=200&height=200", mQRCodeImageView);
            }
            // The PC link only fills its text view. It has no QR image.
            if (!TextUtils.isEmpty(mPCURLString)) {
                mURLPCTextView.setText(mPCURLString);
            }
        }
    }

    @Override
    protected void onResume() {

        super.onResume();

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    @Override
    public Object parser(JSONObject jsonObject) {
        PromotionURLBean mPromotionURLBean = null;
        try {
            Gson gson = new Gson();
            // The "code" field is not checked. Any response with a "data" object is parsed, and a
            // missing "data" returns null.
            JSONObject data = jsonObject.getJSONObject("data");
            mPromotionURLBean = gson.fromJson(data.toString(), PromotionURLBean.class);
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return mPromotionURLBean;
    }

}
