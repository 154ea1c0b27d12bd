/*
 * Shows a paged, pull-to-load list of items for the category ids and title passed in the Intent.
 * onCreatHttpSetting builds the list request from the category ids, the page index and the
 * account. parser and onBindView handle the first page. parser stores its result in the shared
 * prefectureList field, and onBindView then reads that field. Each later page comes from
 * loadItemData when the list's footer asks for more. That method appends the new items to the
 * adapter and advances currPage, so the next request asks for the following page.
 */
package com.jd.mrd.villagemgr.page;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jd.mrd.villagemgr.JDSendApp;
import com.jd.mrd.villagemgr.R;
import com.jd.mrd.villagemgr.adapter.PrefectureAdapter;
import com.jd.mrd.villagemgr.entity.PrefectureBean;
import com.jd.mrd.villagemgr.http.HttpSetting;
import com.jd.mrd.villagemgr.http.RequestManager;
import com.jd.mrd.villagemgr.utils.CommonUtil;
import com.jd.mrd.villagemgr.view.PullToRefreshListView;
import com.weltetia.jdmanew.JDMaUtils;
import com.weltetia.jdmanew.sdkinterface.MaReportCommonInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PrefectureActivity extends JdActivity {
    public static final String PREFECTURE_CID1_DATA = "Prefectur_Cid1_Data";
    public static final String PREFECTURE_CID2_DATA = "Prefectur_Cid2_Data";
    public static final String PREFECTURE_CID3_DATA = "Prefectur_Cid3_Data";
    public static final String PREFECTURE_TITILE_DATA = "Prefectur_Title_Data";
    private PullToRefreshListView dataList = null;
    private List<PrefectureBean> prefectureList;
    private String cid1;
    private String cid2;
    private String title;
    private String jdAccount = null;
    private String cid3 = "";
    private PrefectureAdapter prefectureAdapter;
    /**
     * Page index sent as "begin". It only advances after a page with items arrives. For example,
     * after two loaded pages it is 2, and the next request sends begin=2, size=20.
     */
    private int currPage = 0;
    private final int LOAD_NUM = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prefecture_layout);
        MaReportCommonInfo maReportCommonInfo = new MaReportCommonInfo();
        maReportCommonInfo.pin = JDSendApp.getInstance().getUserInfo().getUserCode();
        maReportCommonInfo.curPage = "jingdongjie2";
        maReportCommonInfo.bussinessType = JDMaUtils.LogType.LOGPV;
        JDMaUtils.sendPagePv(this, JDSendApp.getInstance().getMaInitCommonInfo(), maReportCommonInfo, null);
        dataList = (PullToRefreshListView) findViewById(R.id.prefecture_list_view);
        // Missing extras become empty strings. onCreatHttpSetting then leaves those ids out of the
        // request.
        cid1 = defaultValue(getIntent().getStringExtra(PREFECTURE_CID1_DATA));
        cid2 = defaultValue(getIntent().getStringExtra(PREFECTURE_CID2_DATA));
        cid3 = defaultValue(getIntent().getStringExtra(PREFECTURE_CID3_DATA));
        title = getIntent().getStringExtra(PREFECTURE_TITILE_DATA);
        // Read here because onCreatHttpSetting puts it into every request, so requests must not be
        // built before onCreate.
        jdAccount = JDSendApp.getInstance().getUserInfo().getUtf8UserCode();
        TextView tvTitle = (TextView) findViewById(R.id.tvTitleName);
        findViewById(R.id.tvRight).setVisibility(View.GONE);
        tvTitle.setText(title);
        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        // Each footer load fetches the page at the current currPage. The count argument is
        // ignored.
        dataList.setFootLoadListener(new PullToRefreshListView.OnContinusLoadListener() {
            @Override
            public void nextLoad(int count) {
                loadItemData();
            }
        });
    }

    @Override
    protected HttpSetting onCreatHttpSetting() {
        HttpSetting httpSetting = new HttpSetting();
        httpSetting.setFunctionId("/cep/getJdStreetList");
        // Only non-empty category ids are sent, so a request can carry any subset of cid1, cid2
        // and cid3.
        if (!TextUtils.isEmpty(cid1)) {
            httpSetting.putMapParams("cid1", cid1);
        }
        if (!TextUtils.isEmpty(cid2)) {
            httpSetting.putMapParams("cid2", cid2);
        }
        if (!TextUtils.isEmpty(cid3)) {
            httpSetting.putMapParams("cid3", "" + cid3);
        }
        httpSetting.putMapParams("begin", String.valueOf(currPage));
        httpSetting.putMapParams("size", String.valueOf(LOAD_NUM));
        httpSetting.putMapParams("jdAccount", jdAccount);
        return httpSetting;
    }

    private String defaultValue(String value) {
        if (value == null) {
            return "";
        }
        return value;
    }

    // 加载条目数据
    private void loadItemData() {
        RequestManager.addHttpRequestTask(onCreatHttpSetting(), new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // Called first in both callbacks so the footer's loading state ends whatever the
                // outcome.
                dataList.onFootContinusComplete();
                try {
                    int code = response.getInt("code");
                    if (code == 0) {
                        Gson gson = new Gson();
                        String data = response.getString("data");
                        ArrayList<PrefectureBean> prefectureBeanList = gson.fromJson(data.toString(),
                                new TypeToken<ArrayList<PrefectureBean>>() {}.getType());
                        // A null or empty page leaves currPage unchanged, so the next footer load
                        // asks for the same page again.
                        if (prefectureBeanList != null && prefectureBeanList.size() > 0) {
                            List<PrefectureBean> prefectBeans;
                            // If no adapter exists yet, this page becomes the adapter's whole
                            // list. This can happen when the first page came back empty.
                            if (prefectureAdapter == null) {
                                prefectureAdapter = new PrefectureAdapter(PrefectureActivity.this, prefectureBeanList);
                                dataList.setAdapter(prefectureAdapter);
                            }else {
                                prefectBeans = prefectureAdapter.getPrefectureBean();
                                // New items are appended to the list the adapter already holds. If
                                // it holds none, the new page replaces it.
                                if (prefectBeans != null) {
                                    prefectBeans.addAll(prefectureBeanList);
                                    } else {
                                    prefectureAdapter.setPrefectureBean(prefectureBeanList);
                                    }
                                prefectureAdapter.notifyDataSetChanged();
                                }
                            currPage++;
                        }else {
                            CommonUtil.showToastTime(PrefectureActivity.this, "已经没商品了", 2000);
                        }
                    }else {
                        CommonUtil.showToastTime(PrefectureActivity.this, "商品获取未取得成功，您看看网络情况是否不畅通?", 2000);
                    }
                }catch (Exception e) {
                    CommonUtil.showToastTime(PrefectureActivity.this, "已经没商品了.", 1000);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                dataList.onFootContinusComplete();
                CommonUtil.showToastTime(PrefectureActivity.this, "商品获取未取得成功，您看看网络情况是否不畅通?", 2000);
            }
        }, this);
    }

    @Override
    protected void onBindView(Object object) {
        // A non-null list counts as a loaded page even when it is empty, so currPage advances to
        // 1.
        if (prefectureList != null) {
            prefectureAdapter = new PrefectureAdapter(this, prefectureList);
            dataList.setAdapter(prefectureAdapter);
            currPage++;
        }
    }

    @Override
    public Object parser(JSONObject jsonObject) {
        try {
            int code = jsonObject.getInt("code");
            // When code is not 0, the toast is shown and prefectureList keeps its previous value,
            // which is null before the first success.
            if (code == 0) {
                Gson gson = new Gson();
                String data = jsonObject.getString("data");
                prefectureList = gson.fromJson(data.toString(), new TypeToken<List<PrefectureBean>>() {}.getType());
            }else {
                CommonUtil.showToastTime(PrefectureActivity.this, "商品获取未取成功，网络情况是否不畅通?", 2000);
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return prefectureList;
    }

}
