/*
 * Shows this month's unconfirmed commission details one fee category at a time, with a header row
 * giving that category's total and a paged, pull-to-load list below it. The launching intent
 * supplies a title, a numeric category code and the per-category sums. onCreate binds views
 * through init(), requests page 1 of that category and attaches the adapter. A category tap in the
 * drop-down menu retitles the header through LoadTitle, empties the list when the category changes
 * and requests page 1 again, while reaching the footer asks for the page after pageutil's current
 * one. Each request goes through loadUnconfirmFeeDetailData, whose callback fills
 * UnconfirmFeeDetailAdapter only while the answer's type still equals commissionSignType.
 */
package com.jd.mrd.villagemgr.page;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jd.mrd.network_common.Interface.IHttpCallBack;
import com.jd.mrd.network_common.Management.BaseManagment;
import com.jd.mrd.villagemgr.JDSendApp;
import com.jd.mrd.villagemgr.R;
import com.jd.mrd.villagemgr.entity.UnconfirmedFeeDetail;
import com.jd.mrd.villagemgr.entity.UnconfirmedFeeSum;
import com.jd.mrd.villagemgr.entity.customer.PageUtil;
import com.jd.mrd.villagemgr.http.HttpSetting;
import com.jd.mrd.villagemgr.http.VillageRequest;
import com.jd.mrd.villagemgr.view.PullToRefreshListView;
import com.weltetia.jdmanew.JDMaUtils;
import com.weltetia.jdmanew.sdkinterface.MaReportCommonInfo;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本月未确认佣金明细页面
 */
public class MonthCommissionItemActivity extends JdActivity implements OnClickListener {
    // 头部title切换菜单内容
    private static String ShoppingStr = "代购订单提成";
    /**
     * These titles and ShoppingStr are compared with the intent's title in init() and written to
     * the header by LoadTitle; the caller must send exactly one of them, or no menu icon is marked
     * as selected at start.
     */
    private static String SpreadStr = "推广客户订单提成";
    private static String ShoppingreturnStr = "代购订单退货代扣";
    private static String SpreadreturnStr = "推广客户退货代扣";
    private static String TiaozhangStr = "调账";

    // 1代购订单提成，2推广客户订单提成，3取件提成,4送件提成,6调账,11代购退货代扣,12推广退货代扣
    public static int DAIGOU_ORDER = 1;
    /**
     * These codes are sent as the category in each request and compared with
     * UnconfirmedFeeSum.getBusinessType(); onCreate starts a load only for itemid 1, 2, 6, 11 or
     * 12, so any other value opens with an empty list.
     */
    public static int TUIGUANG_CUSTOM_ORDER = 2;
    public static int QUJIAN_ORDER = 3;
    public static int SONGJIAN_ORDER = 4;
    public static int TIAOZHANG_ORDER = 6;
    public static int DAIGOU_TUIHUO = 11;
    public static int TUIGUANG_TUIHUO = 12;
    public static int QUJIAN_TUIHUO = 13;
    public static int SONGJIAN_TUIHUO = 14;

    // view
    private TextView commissionTvTitleName;// 标题
    private ImageView commissionImgBack;// 返回按钮
    /**
     * Hidden (GONE) or shown by a tap on the title; each menu entry closes it again through
     * LoadTitle.
     */
    private View commissionSwitchLay;// 头部title切换菜单总布局
    private TextView commissionSwitchBut;// 下拉标志

    /**
     * Exactly one of these five icons is set VISIBLE to mark the current category; the rest become
     * INVISIBLE, so they keep their space in the menu.
     */
    private ImageView commissionShoppingIv;// 代购标志头部标志
    private ImageView commissionSpreadIv;// 推广标志头部标志
    private ImageView commissionShoppingReturnIv;// 代购退货头部标识
    private ImageView commissionSpreadReturnIv;// 推广退货头部标识

    private View commissionTvtitlenameLay; // title按钮
    private View commissionImgBackLay;// 返回按钮布局、

    // 代购订单提成
    private View commissionShoppingLay;// 代购订单提成
    // 推广客户订单提成
    private View commissionSpreadLay;// 推广客户订单提成布局
    // 代购订单退货代扣,推广客户退货代扣
    private View commissionShoppingReturnLay;// 代购订单退货代扣
    private View commissionSpreadReturnLay;// 推广客户退货代扣
    // 调账
    private View commissionTiaozhangLayout;
    private ImageView commissionTiaozhangIv;// 调账标志头部标志

    private PullToRefreshListView commissionDetailLv;// 未确认金额列表

    private ListView commissionItemLv; // 未确认金额件列表 item布局

    /**
     * init() calls title.equals(...), so the intent must carry a non-null "title" extra.
     */
    private String title; // 传递title
    /**
     * Defaults to 0 when the extra is absent, which matches no category and starts no load.
     */
    private int itemid; // 传递itemid
    /**
     * May be null; every lookup in it is guarded, and the header then keeps showing "0".
     */
    private List<UnconfirmedFeeSum> unconfirmedFeeSumList; // 上个页面传递进来未付费金额总计实体类

    /**
     * Sent as the first value of every request's param.
     */
    private String stationCode; // 站点code
    private Gson gson = new Gson();

    private String getCooperationMessageJdAccountStr = "getCooperationMessageJdAccount";

    private String alias = "cep_test";

    // 统计周期：本月
    private String periodType = "CURRENTMONTH";

    /**
     * Used only as the request tag.
     */
    private String getUnconfirmFeeDetailByTypeStr = "getUnconfirmFeeDetailByType";
    /**
     * Holds the rows of the most recent successful answer before they are handed to the adapter.
     */
    private List<UnconfirmedFeeDetail> unconfirmedFeeDetail = null;

    /**
     * Must be inflated before init(), which adds it to the list, and before any
     * changeHeaderViewTitle call, which looks up its TextViews.
     */
    private View headerView = null;

    private LayoutInflater inflater = null;

    /**
     * Built with null, so getCount() returns 0 and only the header shows until the first
     * successful answer.
     */
    private UnconfirmFeeDetailAdapter unconfirmFeeDetailAdapter = new UnconfirmFeeDetailAdapter(null);

    // 第几页
    private int pageIndex = 1;

    private PageUtil pageutil = new PageUtil(); // page 0 of 0 until the first answer

    // 判断点击了哪个功能性按钮 1代购订单提成，2推广客户订单提成，3取件提成,4送件提成,6调账,11代购退货代扣,12推广退货代扣
    private int commissionSignType;

    /**
     * Order matters here: the header is inflated before init() uses it, and init() binds
     * commissionDetailLv before any request callback can touch it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.commission_layout);

        MaReportCommonInfo maReportCommonInfo = new MaReportCommonInfo();
        maReportCommonInfo.pin = JDSendApp.getInstance().getUserInfo().getUserCode();
        maReportCommonInfo.curPage = "benyue2";

        // 发送PV上报
        maReportCommonInfo.bussinessType = JDMaUtils.LogType.LOGPV;
        JDMaUtils.sendPagePv(this, JDSendApp.getInstance().getMaInitCommonInfo(), maReportCommonInfo, null);

        // Set to false before any request is started; loading is driven from this method instead.
        needLoadOnStart = false;

        /* 接收传递过来的title，并据此切换头部和相应列表 */
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        itemid = intent.getIntExtra("itemid", 0);
        // The extra is cast unchecked; a missing extra leaves the list null.
        unconfirmedFeeSumList = (List<UnconfirmedFeeSum>) intent.getSerializableExtra("unconfirmedFeeSum");

        inflater = getLayoutInflater();
        headerView = inflater.inflate(R.layout.commission_listview_headerview, null);

        stationCode = JDSendApp.getInstance().getUserInfo().getStationCode();
        // pageIndex is not changed anywhere else in this class, so every load started here or from
        // a category tap asks for page 1; later pages come only from nextLoad.
        pageIndex = 1;

        init();

          /* 加载未确认金额列表 */
        if (itemid == 1) {
            loadUnconfirmFeeDetailData(DAIGOU_ORDER, pageIndex);
        }

        if (itemid == 2) {
            loadUnconfirmFeeDetailData(TUIGUANG_CUSTOM_ORDER, pageIndex);
        }

        if (itemid == 6) {
            loadUnconfirmFeeDetailData(TIAOZHANG_ORDER, pageIndex);
        }

        if (itemid == 11) {
            loadUnconfirmFeeDetailData(DAIGOU_TUIHUO, pageIndex);
        }

        if (itemid == 12) {
            loadUnconfirmFeeDetailData(TUIGUANG_TUIHUO, pageIndex);
        }

        // The callback drops any answer whose type differs from this value, so it has to match the
        // type just requested; for the five loaded codes it does, because itemid and type are the
        // same number.
        commissionSignType = itemid;

        // Attached after init() has added the header view, the order older ListView versions
        // require for header views.
        commissionDetailLv.setAdapter(unconfirmFeeDetailAdapter);

    }

    /**
     * 初始化操作
     */
    private void init() {

        // Binds every view used by the click handlers and LoadTitle; all of them come from
        // commission_layout set in onCreate.
        commissionTvTitleName = (TextView) findViewById(R.id.commission_tvTitleName);
        commissionImgBack = (ImageView) findViewById(R.id.commission_imgBack);
        commissionSwitchLay = findViewById(R.id.commission_switch_layout);
        commissionSwitchBut = (TextView) findViewById(R.id.commission_switch_but);

        commissionTvtitlenameLay = findViewById(R.id.commission_tvtitlename_lay);
        commissionImgBackLay = findViewById(R.id.commission_imgBack_lay);
        commissionShoppingLay = findViewById(R.id.commission_shopping_layout);
        commissionSpreadLay = findViewById(R.id.commission_spread_layout);
        commissionTiaozhangLayout = findViewById(R.id.commission_tiaozhang_layout);

        commissionShoppingReturnLay = findViewById(R.id.commission_shopping_return_layout);

        commissionSpreadReturnLay = findViewById(R.id.commission_spread_return_layout);

        commissionShoppingIv = (ImageView) findViewById(R.id.commission_shopping_iv);

        commissionSpreadIv = (ImageView) findViewById(R.id.commission_spread_iv);

        commissionTiaozhangIv = (ImageView) findViewById(R.id.commission_tiaozhang_iv);

        commissionShoppingReturnIv = (ImageView) findViewById(R.id.commission_shopping_return_iv);

        commissionSpreadReturnIv = (ImageView) findViewById(R.id.commission_spread_return_iv);

        // The five menu entries share the activity's onClick(View), which switches on the clicked
        // view's id.
        commissionShoppingLay.setOnClickListener(this);
        commissionSpreadLay.setOnClickListener(this);
        commissionShoppingReturnLay.setOnClickListener(this);
        commissionSpreadReturnLay.setOnClickListener(this);
        commissionTiaozhangLayout.setOnClickListener(this);

        commissionDetailLv = (PullToRefreshListView) findViewById(R.id.commission_detail_list_view);
        commissionDetailLv.addHeaderView(headerView);

        // Called when the list's footer is reached; count is not used.
        commissionDetailLv.setFootLoadListener(new PullToRefreshListView.OnContinusLoadListener() {

            @Override
            public void nextLoad(int count) {

                // pageutil is only assigned by a successful response (page 0 of 0 before any), so
                // this asks for the page after the last loaded one, and again after a failure. For
                // example, with totalPage 3 the call after page 3 sees 4 > 3 and only closes the footer.
                int curPage = pageutil.getCurPage() + 1;

                if (curPage > pageutil.getTotalPage()) {
                    commissionDetailLv.onFootContinusComplete();

                } else {
                    // Uses commissionSignType rather than itemid, so after a category switch the
                    // next page belongs to the category now on screen.
                    loadUnconfirmFeeDetailData(commissionSignType, curPage);
                }

            }

        });

        // 初始显示价格
        String price = "0";

        // The header first shows "0", so a category with no matching sum, or no sums at all, reads
        // 0.
        changeHeaderViewTitle(title, price);

        /* 加载数据 头部显示价格 */
        if (unconfirmedFeeSumList != null) {
            // The loop has no break: if two sums share the type, the later one's amount is what
            // the header keeps.
            for (int i = 0; i < unconfirmedFeeSumList.size(); i++) {
                if (unconfirmedFeeSumList.get(i).getBusinessType() == itemid) {

                    price = unconfirmedFeeSumList.get(i).getSumMoney().toString(); // 头部显示价格
                    changeHeaderViewTitle(title, price);

                }
            }
        }

        /* 加载title信息，并设置选中条目图标显示 */
        if (title.equals(ShoppingStr)) {

            // Marks the starting category: its menu icon is VISIBLE and the others INVISIBLE; a
            // title matching none of the five strings leaves the icons as the layout defines them.
            commissionTvTitleName.setText(ShoppingStr);
            commissionShoppingIv.setVisibility(View.VISIBLE);
            commissionSpreadIv.setVisibility(View.INVISIBLE);
            commissionTiaozhangIv.setVisibility(View.INVISIBLE);
            commissionShoppingReturnIv.setVisibility(View.INVISIBLE);
            commissionSpreadReturnIv.setVisibility(View.INVISIBLE);

        }

        if (title.equals(SpreadStr)) {

            commissionTvTitleName.setText(SpreadStr);
            commissionShoppingIv.setVisibility(View.INVISIBLE);
            commissionSpreadIv.setVisibility(View.VISIBLE);
            commissionShoppingReturnIv.setVisibility(View.INVISIBLE);
            commissionSpreadReturnIv.setVisibility(View.INVISIBLE);
        }

        if (title.equals(TiaozhangStr)) {

            commissionTvTitleName.setText(TiaozhangStr);
            commissionShoppingIv.setVisibility(View.INVISIBLE);
            commissionSpreadIv.setVisibility(View.INVISIBLE);
            commissionTiaozhangIv.setVisibility(View.VISIBLE);
            commissionShoppingReturnIv.setVisibility(View.INVISIBLE);
            commissionSpreadReturnIv.setVisibility(View.INVISIBLE);
        }

        if (title.equals(ShoppingreturnStr)) {

            commissionTvTitleName.setText(ShoppingreturnStr);
            commissionShoppingIv.setVisibility(View.INVISIBLE);
            commissionSpreadIv.setVisibility(View.INVISIBLE);
            commissionTiaozhangIv.setVisibility(View.INVISIBLE);
            commissionShoppingReturnIv.setVisibility(View.VISIBLE);
            commissionSpreadReturnIv.setVisibility(View.INVISIBLE);

        }

        if (title.equals(SpreadreturnStr)) {
            commissionTvTitleName.setText(SpreadreturnStr);
            commissionShoppingIv.setVisibility(View.INVISIBLE);
            commissionSpreadIv.setVisibility(View.INVISIBLE);
            commissionTiaozhangIv.setVisibility(View.INVISIBLE);
            commissionShoppingReturnIv.setVisibility(View.INVISIBLE);
            commissionSpreadReturnIv.setVisibility(View.VISIBLE);
        }

        // Toggles the category menu: GONE becomes VISIBLE with a 100 ms fade from 0.1 to full
        // alpha and an up arrow, anything else becomes GONE with the reverse fade and a down
        // arrow.
        commissionTvtitlenameLay.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (commissionSwitchLay.getVisibility() == View.GONE) {
                    commissionSwitchBut.setBackgroundResource(R.drawable.pullup_icon);

                    AlphaAnimation showAnim = new AlphaAnimation(0.1f, 1.0f);
                    showAnim.setDuration(100L);

                    commissionSwitchLay.setAnimation(showAnim);

                    commissionSwitchLay.setVisibility(View.VISIBLE);
                } else {
                    commissionSwitchBut.setBackgroundResource(R.drawable.pulldown_icon);
                    AlphaAnimation hideAnim = new AlphaAnimation(1.0f, 0.1f);
                    hideAnim.setDuration(100L);

                    commissionSwitchLay.setAnimation(hideAnim);
                    commissionSwitchLay.setVisibility(View.GONE);
                }
            }

        });

        // 设置切换布局背景事件
        commissionSwitchLay.setOnClickListener(new OnClickListener() {

            // A tap on the menu's own background closes it with the same 100 ms fade-out as the
            // title toggle.
            @Override
            public void onClick(View v) {

                AlphaAnimation hideAnim = new AlphaAnimation(1.0f, 0.1f);
                hideAnim.setDuration(100L);

                commissionSwitchLay.setAnimation(hideAnim);
                commissionSwitchLay.setVisibility(View.GONE);

            }
        });

        /* 返回，关闭当前页面 */
        commissionImgBackLay.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Closes the page; nothing is saved or returned to the caller.
                finish();
            }
        });

    }

    /**
     * Returns null; requests on this page are built in loadUnconfirmFeeDetailData instead.
     */
    @Override
    protected HttpSetting onCreatHttpSetting() {
        return null;
    }

    /**
     * Left empty; list rows are bound by the adapter.
     */
    @Override
    protected void onBindView(Object object) {

    }

    /**
     * Returns null; answers are parsed inside the request callback.
     */
    @Override
    public Object parser(JSONObject jsonObj) {
        return null;
    }

    /**
     * View holder stored as each row's tag, so getView looks up the five TextViews once per
     * inflated row rather than on every reuse.
     */
    public final class Holder {

        TextView commissionItemOrderidTv;// 运单标识
        TextView commissionItemMoneyTv;// 金额
        TextView commissionItemPercentageTv;// 提点
        TextView commissionItemMonyeTypeTv;// 金额类型（正收入，负收入标识）
        TextView commissionItemMonyeTypeTitleTv;// 金额类型标题
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View view) {

        // The down arrow is restored first, because each case hides the menu through LoadTitle.
        commissionSwitchBut.setBackgroundResource(R.drawable.pulldown_icon);

        // 1代购订单提成,2推广客户订单提成,6调账,11代购退货代扣,12推广退货代扣
        switch (view.getId()) {
            // 点击后切换headerview显示内容
            case R.id.commission_shopping_layout:

                LoadTitle(view.getId(), DAIGOU_ORDER);

                // 判断点击的是代购订单提成列表
                if (commissionSignType != DAIGOU_ORDER) {
                    // The adapter's list is still null before the first successful answer, so
                    // there is nothing to clear then.
                    if (unconfirmFeeDetailAdapter != null) {
                        if (unconfirmFeeDetailAdapter.getUnconfirmedFeeDetail() != null) {
                            unconfirmFeeDetailAdapter.getUnconfirmedFeeDetail().clear();
                            unconfirmFeeDetailAdapter.notifyDataSetChanged();
                        }
                    }
                }

                // 更新当前分类标志
                commissionSignType = DAIGOU_ORDER;
                loadUnconfirmFeeDetailData(DAIGOU_ORDER, pageIndex);

                break;
            case R.id.commission_spread_layout:

                LoadTitle(view.getId(), TUIGUANG_CUSTOM_ORDER);

                // 判断点击的是推广客户订单提成列表
                if (commissionSignType != TUIGUANG_CUSTOM_ORDER) {
                    if (unconfirmFeeDetailAdapter != null) {
                        if (unconfirmFeeDetailAdapter.getUnconfirmedFeeDetail() != null) {
                            unconfirmFeeDetailAdapter.getUnconfirmedFeeDetail().clear();
                            unconfirmFeeDetailAdapter.notifyDataSetChanged();
                        }

                    }
                }

                commissionSignType = TUIGUANG_CUSTOM_ORDER;
                loadUnconfirmFeeDetailData(TUIGUANG_CUSTOM_ORDER, pageIndex);

                break;
            case R.id.commission_shopping_return_layout:

                LoadTitle(view.getId(), DAIGOU_TUIHUO);

                if (commissionSignType != DAIGOU_TUIHUO) {
                    if (unconfirmFeeDetailAdapter != null) {
                        if (unconfirmFeeDetailAdapter.getUnconfirmedFeeDetail() != null) {
                            unconfirmFeeDetailAdapter.getUnconfirmedFeeDetail().clear();
                            unconfirmFeeDetailAdapter.notifyDataSetChanged();
                        }

                    }
                }
                commissionSignType = DAIGOU_TUIHUO;
                loadUnconfirmFeeDetailData(DAIGOU_TUIHUO, pageIndex);

                break;
            case R.id.commission_spread_return_layout:

                LoadTitle(view.getId(), TUIGUANG_TUIHUO);

                if (commissionSignType != TUIGUANG_TUIHUO) {
                    if (unconfirmFeeDetailAdapter != null) {
                        if (unconfirmFeeDetailAdapter.getUnconfirmedFeeDetail() != null) {
                            unconfirmFeeDetailAdapter.getUnconfirmedFeeDetail().clear();
                            unconfirmFeeDetailAdapter.notifyDataSetChanged();
                        }

                    }
                }

                commissionSignType = TUIGUANG_TUIHUO;
                loadUnconfirmFeeDetailData(TUIGUANG_TUIHUO, pageIndex);

                break;
            case R.id.commission_tiaozhang_layout:
                LoadTitle(view.getId(), TIAOZHANG_ORDER);

                if (commissionSignType != TIAOZHANG_ORDER) {
                    if (unconfirmFeeDetailAdapter != null) {
                        if (unconfirmFeeDetailAdapter.getUnconfirmedFeeDetail() != null) {
                            unconfirmFeeDetailAdapter.getUnconfirmedFeeDetail().clear();
                            unconfirmFeeDetailAdapter.notifyDataSetChanged();
                        }

                    }
                }

                commissionSignType = TIAOZHANG_ORDER;
                loadUnconfirmFeeDetailData(TIAOZHANG_ORDER, pageIndex);

                break;
        }
    }

    /**
     * 切换Title
     */
    private void LoadTitle(int viewid, int ordertype) {

        // 初始显示价格
        String price = "0";
        // The header first gets the page's starting title and "0"; the view-id branches below
        // replace the title with the tapped category's.
        changeHeaderViewTitle(title, price);

        if (unconfirmedFeeSumList != null) {
            // Looks up the tapped category's sum: with sums {type 2: 35.5} and type 2 tapped,
            // price becomes "35.5", while type 11 tapped keeps "0".
            for (int i = 0; i < unconfirmedFeeSumList.size(); i++) {

                if (unconfirmedFeeSumList.get(i).getBusinessType() == ordertype) {
                    price = unconfirmedFeeSumList.get(i).getSumMoney().toString(); // 头部显示价格
                    changeHeaderViewTitle(title, price);
                }

            }
        }

        // Only these five ids are handled; any other id keeps the starting title in the header and
        // leaves the icons unchanged.
        if (viewid == R.id.commission_shopping_layout) {
            commissionTvTitleName.setText(ShoppingStr);
            changeHeaderViewTitle(ShoppingStr, price);
            commissionShoppingIv.setVisibility(View.VISIBLE);
            commissionSpreadIv.setVisibility(View.INVISIBLE);
            commissionTiaozhangIv.setVisibility(View.INVISIBLE);
            commissionShoppingReturnIv.setVisibility(View.INVISIBLE);
            commissionSpreadReturnIv.setVisibility(View.INVISIBLE);
        }

        if (viewid == R.id.commission_spread_layout) {
            commissionTvTitleName.setText(SpreadStr);
            changeHeaderViewTitle(SpreadStr, price);
            commissionShoppingIv.setVisibility(View.INVISIBLE);
            commissionSpreadIv.setVisibility(View.VISIBLE);
            commissionTiaozhangIv.setVisibility(View.INVISIBLE);
            commissionShoppingReturnIv.setVisibility(View.INVISIBLE);
            commissionSpreadReturnIv.setVisibility(View.INVISIBLE);
        }

        if (viewid == R.id.commission_tiaozhang_layout) {
            commissionTvTitleName.setText(TiaozhangStr);
            changeHeaderViewTitle(TiaozhangStr, price);
            commissionShoppingIv.setVisibility(View.INVISIBLE);
            commissionSpreadIv.setVisibility(View.INVISIBLE);
            commissionTiaozhangIv.setVisibility(View.VISIBLE);
            commissionShoppingReturnIv.setVisibility(View.INVISIBLE);
            commissionSpreadReturnIv.setVisibility(View.INVISIBLE);
        }

        if (viewid == R.id.commission_shopping_return_layout) {
            commissionTvTitleName.setText(ShoppingreturnStr);
            changeHeaderViewTitle(ShoppingreturnStr, price);
            commissionShoppingIv.setVisibility(View.INVISIBLE);
            commissionSpreadIv.setVisibility(View.INVISIBLE);
            commissionTiaozhangIv.setVisibility(View.INVISIBLE);
            commissionShoppingReturnIv.setVisibility(View.VISIBLE);
            commissionSpreadReturnIv.setVisibility(View.INVISIBLE);
        }

        if (viewid == R.id.commission_spread_return_layout) {
            commissionTvTitleName.setText(SpreadreturnStr);
            changeHeaderViewTitle(SpreadreturnStr, price);
            commissionShoppingIv.setVisibility(View.INVISIBLE);
            commissionSpreadIv.setVisibility(View.INVISIBLE);
            commissionTiaozhangIv.setVisibility(View.INVISIBLE);
            commissionShoppingReturnIv.setVisibility(View.INVISIBLE);
            commissionSpreadReturnIv.setVisibility(View.VISIBLE);
        }

        // Hides the menu without the fade used by the title toggle.
        commissionSwitchLay.setVisibility(View.GONE); // 隐藏切换菜单
    }

    /**
     * 修改headerview的Title标题函数
     */
    private void changeHeaderViewTitle(String title, String Price) {

        // Both TextViews are looked up on every call, so this works only after headerView has been
        // inflated in onCreate.
        TextView ShoppingTitleTv = (TextView) headerView.findViewById(R.id.commission_total_title_tv);

        TextView ShoppingPriceTv = (TextView) headerView.findViewById(R.id.commission_total_price_tv);

        ShoppingTitleTv.setText(title);
        ShoppingPriceTv.setText(Price);

    }

    /**
     * 联网请求详细的未支付金额
     *
     * @param ordertype  判断请求列表类型
     * @param pageNumber 请求网络的页数
     */
    private void loadUnconfirmFeeDetailData(final int ordertype, final int pageNumber) {

        // Builds one paged detail request; the answer is handled by the callback below, and each
        // call to this method sends its own request.
        VillageRequest<String> request = new VillageRequest<String>();

        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("service", "com.jd.ql.cep.jsf.QlFinanceQueryService");
        paramMap.put("method", "getUnconfirmFeeDetailByTypeByPage");
        // Four JSON-encoded values joined by commas: station "A1", type 2 and page 3 give "A1" and
        // "CURRENTMONTH" as quoted strings followed by 2 and 3 as bare numbers, with commas
        // between them.
        paramMap.put("param", gson.toJson(stationCode) + "," + gson.toJson(periodType) + "," + gson.toJson(ordertype) + ","
                + gson.toJson(pageNumber));

        Log.v("xxxxx", "bodyMap = " + paramMap.get("param"));
        request.setBodyMap(paramMap);

        request.setCallBack(new IHttpCallBack() {

            @Override
            public <T> void onSuccessCallBack(T result, String tag) {
                String resu = (String) result;

                // The footer is closed before parsing, so it also stops spinning when the result
                // is an error code or fails to parse.
                commissionDetailLv.onFootContinusComplete();

                JSONObject js;
                String dataStr;
                try {
                    js = new JSONObject(resu);
                    // The outer "data" value is read as text and parsed again; the inner object
                    // carries resultCode, the row array "data" and "pageUtil".
                    dataStr = js.getString("data");
                    JSONObject js2 = new JSONObject(dataStr);
                    String resultCode = js2.getString("resultCode");

                    // For "500" or "3" nothing changes: pageutil keeps its old page, so the next
                    // footer load asks for the same page again.
                    if (resultCode.equals("500") || resultCode.equals("3")) {
                        // 错误结果，不更新列表
                    } else if (ordertype == commissionSignType) { // a late answer of another type is dropped

                        String dataArrayStr = js2.getJSONArray("data").toString();
                        String pageUtilStr = js2.getJSONObject("pageUtil").toString();

                        // pageutil is replaced before the rows are added, so nextLoad then asks
                        // for the page after this one.
                        pageutil = gson.fromJson(pageUtilStr.toString(), new TypeToken<PageUtil>() {
                        }.getType());

                        // 为实体类赋值
                        unconfirmedFeeDetail = gson.fromJson(dataArrayStr.toString(), new TypeToken<List<UnconfirmedFeeDetail>>() {
                        }.getType());

                        // Page 1 replaces the list (a type tapped again reloads it); later pages
                        // are appended (see setUnconfirmedFeeDetail()) and pile up behind page 1.
                        if (pageNumber == 1 && unconfirmFeeDetailAdapter.getUnconfirmedFeeDetail() != null) {
                            unconfirmFeeDetailAdapter.getUnconfirmedFeeDetail().clear();
                        }
                        // Adds this page's rows to whatever the adapter still holds, or adopts
                        // them when it holds none.
                        unconfirmFeeDetailAdapter.setUnconfirmedFeeDetail(unconfirmedFeeDetail);
                        unconfirmFeeDetailAdapter.notifyDataSetChanged();

                    }

                } catch (JSONException e) {
                    // A missing key or non-JSON text ends here, and the list keeps its previous
                    // rows.
                    e.printStackTrace();
                }
            }

            @Override
            public void onStartCallBack(String tag) {
            }

            @Override
            public void onFailureCallBack(String message, String tag) {

                // Only the footer is closed; pageutil is unchanged, so the next scroll to the
                // footer retries the same page.
                commissionDetailLv.onFootContinusComplete();
            }

            @Override
            public void onCancelCallBack(String tag) {
            }
        });

        request.setTag(getUnconfirmFeeDetailByTypeStr);

        // Hands the request to the network layer with this activity; the answer arrives in the
        // callback set above.
        BaseManagment.perHttpRequest(request, this);

    }

    /**
     * Inner class, so getView can use the activity's inflater. It keeps one live list: the first
     * page it is given becomes that list, and later pages are appended into it.
     */
    class UnconfirmFeeDetailAdapter extends BaseAdapter {

        // 1代购订单提成，2推广客户订单提成，11代购退货代扣，12推广退货代扣
        public static final int DAIGOU_ORDER = 1;
        public static final int TUIGUANG_CUSTOM_ORDER = 2;
        public static final int DAIGOU_TUIHUO = 11;
        public static final int TUIGUANG_TUIHUO = 12;

        /**
         * getUnconfirmedFeeDetail() returns this same list, and the activity clears it in place
         * when the category changes or page 1 arrives.
         */
        private List<UnconfirmedFeeDetail> unconfirmedFeeDetail = null;

        /**
         * The field is still null here, so the argument is adopted as is; the activity passes
         * null, which leaves the adapter empty.
         */
        public UnconfirmFeeDetailAdapter(List<UnconfirmedFeeDetail> unconfirmedFeeDetail1) {

            if (unconfirmedFeeDetail == null) {

                unconfirmedFeeDetail = unconfirmedFeeDetail1;
            } else {

                unconfirmedFeeDetail.addAll(unconfirmedFeeDetail1);
            }
        }

        public List<UnconfirmedFeeDetail> getUnconfirmedFeeDetail() {

            return unconfirmedFeeDetail;
        }

        // 初始化list 或 追加 list
        public void setUnconfirmedFeeDetail(List<UnconfirmedFeeDetail> unconfirmFeeDetailList) {

            // Example: holding 10 rows, a 10-row page 2 makes 20; after a clear the list is empty
            // but not null, so the next page is appended into it.
            if (unconfirmedFeeDetail == null) {

                unconfirmedFeeDetail = unconfirmFeeDetailList;
            } else {

                unconfirmedFeeDetail.addAll(unconfirmFeeDetailList);
            }

        }

        /**
         * 返回行数
         */
        @Override
        public int getCount() {

            // With no list yet the count is 0, and the ListView shows only its header.
            return unconfirmedFeeDetail != null ? unconfirmedFeeDetail.size() : 0;
        }

        /**
         * 返回某行具体对象
         */
        @Override
        public Object getItem(int position) {
            // Returns null when no list has been set; otherwise position must be within the list.
            return unconfirmedFeeDetail != null ? unconfirmedFeeDetail.get(position) : null;
        }

        /**
         * 返回某一行的id
         */
        @Override
        public long getItemId(int position) {

            // Every row reports id 0.
            return 0;
        }

        /**
         * 获得某一行显示的组件
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row and its Holder when one is given, and inflates
            // commission_item_layout otherwise.
            Holder holder = null;
            if (null == convertView) {
                holder = new Holder();
                convertView = inflater.inflate(R.layout.commission_item_layout, null);

                holder.commissionItemOrderidTv = (TextView) convertView.findViewById(R.id.commission_item_orderid_tv);

                holder.commissionItemMoneyTv = (TextView) convertView.findViewById(R.id.commission_item_money_tv);

                holder.commissionItemPercentageTv = (TextView) convertView.findViewById(R.id.commission_item_percentage_tv);

                holder.commissionItemMonyeTypeTv = (TextView) convertView.findViewById(R.id.commission_item_monye_type_tv);

                holder.commissionItemMonyeTypeTitleTv = (TextView) convertView.findViewById(R.id.commission_item_monye_type_title_tv);

                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            // 隐藏金额类型
            holder.commissionItemMonyeTypeTv.setVisibility(View.GONE);
            holder.commissionItemMonyeTypeTitleTv.setVisibility(View.GONE);

            // Reads the row straight from the list, so positions must stay within getCount().
            holder.commissionItemOrderidTv.setText(unconfirmedFeeDetail.get(position).getBillCode());

            // Amounts are printed with their toString() form followed by 元, for example 120.5
            // becomes "120.5元".
            holder.commissionItemMoneyTv.setText(unconfirmedFeeDetail.get(position).getOrderAmount().toString() + "元");

            // The row's money value goes into the field held as commissionItemPercentageTv, also
            // with the 元 suffix.
            holder.commissionItemPercentageTv.setText(unconfirmedFeeDetail.get(position).getMoney().toString() + "元");

            return convertView;
        }
    }

}
