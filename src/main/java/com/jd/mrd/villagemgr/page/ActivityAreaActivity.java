/*
 * Shows a two-tab promotion list built from JSON strings that the launching intent passes under
 * BRAND_DATA and SPECIAL_OFFER_DATA. initView must run before initData, because it reads those
 * extras and binds the ListView that initData fills. The index field records which list is shown.
 * Each tab's click handler acts only when the other tab is current; it then reports a page view,
 * swaps the adapter's list and moves the red underline and text color. All data comes from the
 * intent: the HTTP hooks return null and needLoadOnStart is cleared.
 */
package com.jd.mrd.villagemgr.page;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jd.mrd.villagemgr.JDSendApp;
import com.jd.mrd.villagemgr.R;
import com.jd.mrd.villagemgr.adapter.ActivityAreaAdapter;
import com.jd.mrd.villagemgr.entity.SaleAdBean;
import com.jd.mrd.villagemgr.http.HttpSetting;
import com.weltetia.jdmanew.JDMaUtils;
import com.weltetia.jdmanew.sdkinterface.MaReportCommonInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ActivityAreaActivity extends JdActivity {


    /**
     * Intent extra keys whose values must be JSON arrays of SaleAdBean objects, because initData
     * parses both as ArrayList<SaleAdBean>.
     */
    public static final String BRAND_DATA = "brand_data";
    public static final String SPECIAL_OFFER_DATA = "special_offer_data";
    private ColorStateList cslred;
    private ColorStateList cslgray;
    private ListView listview = null;
    /**
     * Holds SALE_BRAND_INDEX while specialOfferList is shown and SALE_PROMOTION_INDEX while
     * brandList is shown; the click guards compare against it.
     */
    private int                          index = 0;
    private ActivityAreaAdapter activityAreaAdapter;
    private List<SaleAdBean>             brandList;
    private List<SaleAdBean>             specialOfferList;

    private Gson gson = new Gson();
    private String brandData;
    private String specialOfferData;
    private RadioButton brandRb;
    private RadioButton specialofferRb;
    private View activityLeftTriangle;
    private View activityRighttriangle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activityarea_layout);
        needLoadOnStart = false;
        MaReportCommonInfo maReportCommonInfo = new MaReportCommonInfo();
        maReportCommonInfo.curPage ="huodong1";
        maReportCommonInfo.pin = JDSendApp.getInstance().getUserInfo().getUserCode();
        maReportCommonInfo.bussinessType = JDMaUtils.LogType.LOGPV;
        JDMaUtils.sendPagePv(this, JDSendApp.getInstance().getMaInitCommonInfo(),maReportCommonInfo ,null);
        initView();
        initData();
    }

    
    private void initData() {

        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // SaleAdBean elements instead of generic maps. A missing extra makes fromJson return a
        // null list.
        Type listType = new TypeToken<ArrayList<SaleAdBean>>() {}.getType();
        //得到goods信息列表
        brandList = gson.fromJson(brandData, listType);
        specialOfferList=gson.fromJson(specialOfferData, listType);
        // Created with no list; the next two lines choose the starting tab and fill it.
        activityAreaAdapter = new ActivityAreaAdapter(this, null);
        index =ActivityAreaAdapter.SALE_BRAND_INDEX;
        // The screen opens on the special-offer list, paired with SALE_BRAND_INDEX, which is the
        // state the brand tab handler waits for.
        activityAreaAdapter.setSaleAdBeanList(specialOfferList, ActivityAreaAdapter.SALE_BRAND_INDEX);
        listview.setAdapter(activityAreaAdapter);
    }

    private void initView() {
        listview = (ListView) findViewById(R.id.sale_promotion_gridview);
        specialofferRb = (RadioButton) findViewById(R.id.specialoffer_rb);
        brandRb= (RadioButton) findViewById(R.id.brand_rb);
        activityLeftTriangle=findViewById(R.id.activity_left_triangle);
        activityRighttriangle=findViewById(R.id.activity_right_triangle);
        TextView tvTitleName = (TextView) findViewById(R.id.tvTitleName);
        findViewById(R.id.tvRight).setVisibility(View.GONE);
        tvTitleName.setText("活动专区");
        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        brandData = getIntent().getStringExtra(BRAND_DATA);
        specialOfferData = getIntent().getStringExtra(SPECIAL_OFFER_DATA);
        // Both color lists are loaded once here and reused on every tab switch.
        cslred = getResources().getColorStateList(R.color.deliver_text_red);
        cslgray = getResources().getColorStateList(R.color.deliver_text_gray);
        
        // One report object is shared by both tab handlers, which overwrite curPage and
        // bussinessType on each switch.
        final MaReportCommonInfo maReportCommonInfo = new MaReportCommonInfo();
        maReportCommonInfo.pin = JDSendApp.getInstance().getUserInfo().getUserCode();
        
        specialofferRb.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
               // Tapping the tab that is already active does nothing and sends no duplicate page
               // view. Trace: index starts as SALE_BRAND_INDEX, so a first tap here is ignored,
               // while a tap on brandRb switches tabs and makes this branch live.
               if (index == ActivityAreaAdapter.SALE_PROMOTION_INDEX) {
                   maReportCommonInfo.curPage = "huodong1";
                   maReportCommonInfo.bussinessType = JDMaUtils.LogType.LOGPV;
                   JDMaUtils.sendPagePv(ActivityAreaActivity.this, JDSendApp.getInstance().getMaInitCommonInfo(),maReportCommonInfo ,null);
                   index=ActivityAreaAdapter.SALE_BRAND_INDEX;
                   activityAreaAdapter.setSaleAdBeanList(specialOfferList, ActivityAreaAdapter.SALE_BRAND_INDEX);
                   activityAreaAdapter.notifyDataSetChanged();
                   // The red underline moves under this tab and the other tab's background is
                   // cleared, so only one is ever marked.
                   activityLeftTriangle.setBackgroundResource(R.drawable.red_line);
                   specialofferRb.setTextColor(cslred);
                   activityRighttriangle.setBackgroundDrawable(null);
                   brandRb.setTextColor(cslgray);
               }
            }
        });

        brandRb.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This branch runs only while the special-offer list is showing; it switches to
                // brandList and reports page "huodong2".
                if (index==ActivityAreaAdapter.SALE_BRAND_INDEX) {
                    maReportCommonInfo.curPage = "huodong2";
                    maReportCommonInfo.bussinessType = JDMaUtils.LogType.LOGPV;
                    JDMaUtils.sendPagePv(ActivityAreaActivity.this, JDSendApp.getInstance().getMaInitCommonInfo(),maReportCommonInfo ,null);
                    index=ActivityAreaAdapter.SALE_PROMOTION_INDEX;
                    activityAreaAdapter.setSaleAdBeanList(brandList, ActivityAreaAdapter.SALE_PROMOTION_INDEX);
                    activityAreaAdapter.notifyDataSetChanged();
                    activityRighttriangle.setBackgroundResource(R.drawable.red_line);
                    brandRb.setTextColor(cslred);
                    activityLeftTriangle.setBackgroundDrawable(null);
                    specialofferRb.setTextColor(cslgray);
                }
            }
        });
    }

    /**
     * Required JdActivity hooks are left empty because this screen takes its data from the intent.
     */
    @Override
    protected void onBindView(Object object) {

    }

    @Override
    protected HttpSetting onCreatHttpSetting() {
        return null;
    }

    @Override
    public Object parser(JSONObject t) {

        return null;
    }

}
