/*
 * Shows a station's confirmed commission settlements as one expandable list row per month, from
 * the current month back to April 2015. getmonth builds the month list and the expand state in
 * recordCommissMap, then sets HistoryClearingAdapter on the list. When an expanded row has no
 * bills yet, getView calls loadHistoryClearingData. Its success callback stores the parsed
 * SettlementBill list on that month and refreshes the adapter. The next getView pass then totals
 * the bills with getConfirmedSettlementBillSum and shows the amounts and status. Tapping a row's
 * title toggles it, and tapping its details opens CommissionCompanyItemActivity with that month's
 * bills.
 */
package com.jd.mrd.villagemgr.page;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jd.mrd.network_common.Interface.IHttpCallBack;
import com.jd.mrd.network_common.Management.BaseManagment;
import com.jd.mrd.villagemgr.JDSendApp;
import com.jd.mrd.villagemgr.R;
import com.jd.mrd.villagemgr.entity.CommissionMoney;
import com.jd.mrd.villagemgr.entity.SettlementBill;
import com.jd.mrd.villagemgr.entity.SettlementFeeVo;
import com.jd.mrd.villagemgr.http.HttpSetting;
import com.jd.mrd.villagemgr.http.VillageRequest;
import com.weltetia.jdmanew.JDMaUtils;
import com.weltetia.jdmanew.sdkinterface.MaReportCommonInfo;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommissionHistoryClearingActivity extends JdActivity {
    private ListView commissionHistoryClearingLv;
    private ImageView commissionImgBack;
    private View commissionImgBackLay;
    private TextView commissionTitleName;
    /**
     * Shared by the request parameters and the response parsing.
     */
    private Gson gson = new Gson();
    private String stationCode;
    private String month;
    private String alias = "cep_test";
    private String getConfirmedFeeByMonthStr = "getConfirmedFeeByMonth";
    private LayoutInflater inflater = null;
    /**
     * Holds the list most recently parsed from a response; each month also keeps its own copy
     * through setSettlementBills.
     */
    private List<SettlementBill> historyClearingList = null;
    private HistoryClearingAdapter adpter = null;
    /**
     * Formats every amount to two decimals, so 84 shows as "84.00" and 3.456 as "3.46".
     */
    private DecimalFormat df = new DecimalFormat("0.00");
    /**
     * Fee lines whose business type equals this value are counted as tax in
     * getConfirmedSettlementBillSum.
     */
    private final static int commissionTax = 5;

    // 全局变量，保存CommissMap的展开状态
    private HashMap<CommissionMoney, Integer> recordCommissMap = new HashMap<CommissionMoney, Integer>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.commission_history_clearing_layout);
        // Reports a page view for the current user's code before the screen is built.
        MaReportCommonInfo maReportCommonInfo = new MaReportCommonInfo();
        maReportCommonInfo.pin = JDSendApp.getInstance().getUserInfo()
                .getUserCode();
        maReportCommonInfo.curPage = "lishi1";
        maReportCommonInfo.bussinessType = JDMaUtils.LogType.LOGPV;
        JDMaUtils.sendPagePv(this, JDSendApp.getInstance().getMaInitCommonInfo(), maReportCommonInfo, null);
        stationCode = JDSendApp.getInstance().getUserInfo().getStationCode();
        month = "2015-03";
        needLoadOnStart = false;
        // The inflater and the views found by init must exist before getmonth, which sets the
        // adapter whose getView uses both.
        inflater = getLayoutInflater();
        init();
        getmonth();
    }

    private void init() {
        commissionHistoryClearingLv = (ListView) findViewById(R.id.commission_history_clearing_listview);
        commissionImgBack = (ImageView) findViewById(R.id.commission_imgBack);
        commissionImgBackLay = findViewById(R.id.commission_imgBack_lay);
        commissionTitleName = (TextView) findViewById(R.id.commission_titleName_tv);
        commissionTitleName.setText("历史结算佣金明细");

        commissionImgBackLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommissionHistoryClearingActivity.this.finish();
            }
        });
    }

    /**
     * 根据传的月份获取结算单的信息
     */
    private void loadHistoryClearingData(final CommissionMoney commissionMoney) {
        // Sends one request for one month's confirmed fees; commissionMoney is the row object that
        // will receive the parsed bills.
        VillageRequest request = new VillageRequest<String>();// 请求实体
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("service", "com.jd.ql.cep.jsf.QlFinanceQueryService");
        params.put("method", "getConfirmedFeeByMonth");
        // The param value is two JSON-encoded strings joined by a comma: the station code, then
        // the month's "yyyy-MM" text.
        params.put("param", gson.toJson(stationCode) + ","
                + gson.toJson(commissionMoney.getRecordTime().getTimeA()));
        request.setBodyMap(params);
        IHttpCallBack callBack = new IHttpCallBack() {

            @Override
            public void onStartCallBack(String tag) {

            }

            @Override
            public <T> void onSuccessCallBack(T result, String tag) {
                JSONObject jsonTwo = null;
                JSONObject jsonThree = null;
                JSONArray jsonArray = null;
                String dataStr = "{}";
                String resDataStr = "[]";
                // The result is handled as a string whose "data" field holds another JSON document
                // as text, so it is parsed twice.
                String resultStr = (String) result;
                try {
                    jsonTwo = new JSONObject(resultStr);
                    dataStr = jsonTwo.getString("data");
                    jsonThree = new JSONObject(dataStr);
                    String resultCode = jsonThree.getString("resultCode");
                    // Code "500" does nothing and code "3" shows a "no data" toast. In both cases
                    // the month's bills stay null, so each later bind of that expanded row sends
                    // the request again.
                    if (!resultCode.equals("500")) {
                        if (!resultCode.equals("3")) {
                            jsonArray = jsonThree.getJSONArray("data");
                            resDataStr = jsonArray.toString();
                            historyClearingList = gson.fromJson(
                                    resDataStr.toString(),
                                    new TypeToken<List<SettlementBill>>() {
                                    }.getType());
                            commissionMoney
                                    .setSettlementBills(historyClearingList);
                            // Refreshing makes getView run again, and this time it finds the bills
                            // set and shows the totals.
                            adpter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(CommissionHistoryClearingActivity.this,
                                    "暂无数据!", Toast.LENGTH_SHORT).show();
                        }

                    }
                } catch (JSONException e) {
                    // A malformed response is only logged; the month keeps null bills.
                    e.printStackTrace();
                }
            }

            // Left empty, so a failed request leaves the row without details.
            @Override
            public void onFailureCallBack(String failureMsg, String tag) {

            }

            @Override
            public void onCancelCallBack(String tag) {

            }
        };
        request.setCallBack(callBack);// 设置回调
        request.setTag(getConfirmedFeeByMonthStr);// 设置请求tag标记
        BaseManagment.perHttpRequest(request, this);// 发起请求
    }

    /**
     * 处理所获取的数据，格式化各个值。
     */
    private CommissionMoney.MoneyStatistics getConfirmedSettlementBillSum(
            List<SettlementBill> settlementBillList) {
        CommissionMoney.MoneyStatistics moneyStatistics = new CommissionMoney.MoneyStatistics();
        double apMoney = 0;
        double arMoney = 0;
        double tax = 0;
        if (settlementBillList != null && settlementBillList.size() > 0) {
            for (SettlementBill aBill : settlementBillList) {
                apMoney += aBill.getApMoney().doubleValue();
                arMoney += aBill.getArMoney().doubleValue();
                List<SettlementFeeVo> feeDetailList = aBill.getFeeVos();
                // Within each bill, only the first fee line of the tax type is added, because the
                // loop breaks on that line.
                for (SettlementFeeVo feeDetail : feeDetailList) {
                    if (feeDetail.getBusinessType() != null
                            && feeDetail.getBusinessType() == commissionTax) {
                        tax += feeDetail.getMoney().doubleValue();
                        break;
                    }
                }
            }
        }
        moneyStatistics.setAllMoney(apMoney - arMoney + tax);
        moneyStatistics.setRealMoney(apMoney - arMoney);
        moneyStatistics.setTax(tax);
        // Status comes from the first bill only; with a null or empty list no status is set.
        if (settlementBillList != null && settlementBillList.size() > 0) {
            int status = settlementBillList.get(0).getStatus();
            moneyStatistics.setStatus(status);
        }
        return moneyStatistics;
    }


    /**
     * The hooks below are left empty or return null; this screen's data comes from the per-row
     * requests instead.
     */
    @Override
    protected void onBindView(Object data) {

    }

    @Override
    public Object parser(JSONObject json) {
        return null;
    }

    @Override
    protected HttpSetting onCreatHttpSetting() {
        return null;
    }

    // 动态计算 月份
    private void getmonth() {

        // 接收 时间列表
        List<CommissionMoney> yearsList = new ArrayList<CommissionMoney>();

        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH) + 1;

        // The yyyyMM form is compared as a number, so 201412 < 201501 keeps calendar order across
        // years.
        int oldtime = 201503;

        String timeA;

        // Zero-pads months below 10 so June becomes "201506" rather than "20156".
        if (month > 9) {
            timeA = year + "" + month;
        } else {
            timeA = year + "" + "0" + month;
        }
        int nowmonth = Integer.parseInt(timeA);
        int i = nowmonth;

        // When the current month is March 2015 or earlier, the loop never runs and the list is
        // empty.
        while (nowmonth > oldtime) {
            CommissionMoney cYeaes = new CommissionMoney();
            CommissionMoney.RecordTime yeaes = new CommissionMoney.RecordTime();
            String timeA1;
            String timeD1;

            // timeA1 is the "2015-05" form sent in requests; timeD1 is the "2015年05月" label shown
            // on the row and passed to the details screen.
            if (month > 9) {
                timeA1 = year + "-" + month;
                timeD1 = year + "年" + month + "月";
            } else {
                timeA1 = year + "-" + "0" + month;
                timeD1 = year + "年" + "0" + month + "月";
            }

            yeaes.setTimeA(timeA1);
            yeaes.setTimeD(timeD1);

            cYeaes.setRecordTime(yeaes);

            yearsList.add(cYeaes);

            // 加入集合
            if (recordCommissMap.size() > 0) {
                recordCommissMap.put(cYeaes, View.GONE);
            } else {
                recordCommissMap.put(cYeaes, View.VISIBLE);
            }

            month--;
            // Going back from January wraps to December of the previous year.
            if (month == 0) {
                month = 12;
                year--;
            }

            if (month > 9) {
                timeA = year + "" + month;
            } else {
                timeA = year + "" + "0" + month;
            }

            nowmonth = Integer.parseInt(timeA);
            i--;
        }

        yearsList.size();

        if (yearsList != null) {
            adpter = new HistoryClearingAdapter(yearsList);
            commissionHistoryClearingLv.setAdapter(adpter);
        }

    }

    /**
     * One row per month; the expand state is read from recordCommissMap, not stored in the row
     * views.
     */
    class HistoryClearingAdapter extends BaseAdapter {
        private List<CommissionMoney> commissionMoneyList;

        public HistoryClearingAdapter(List<CommissionMoney> commissionMoney) {
            this.commissionMoneyList = commissionMoney;
        }

        @Override
        public int getCount() {
            return commissionMoneyList.size();
        }

        @Override
        public CommissionMoney getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Rows are recycled through the Holder, so every branch sets both detail views'
         * visibility. Otherwise a reused view would keep the previous month's state.
         */
        @Override
        public View getView(final int position, View sourceConvertView, ViewGroup parent) {
            Holder holder;
            View convertView = sourceConvertView;
            if (convertView == null) {
                holder = new Holder();
                convertView = inflater.inflate(
                        R.layout.commission_history_clearing_item_ilayout, null);

                holder.commissionYearTv = (TextView) convertView
                        .findViewById(R.id.commission_historyclearing_year_tv);
                holder.commissionMoneyTv = (TextView) convertView
                        .findViewById(R.id.commission_money_value_tv);
                holder.commissionTaxTv = (TextView) convertView
                        .findViewById(R.id.commission_tax_value_tv);
                holder.commissionRealTv = (TextView) convertView
                        .findViewById(R.id.commission_real_value_tv);
                holder.commissionStatusTv = (TextView) convertView
                        .findViewById(R.id.commission_status_value_tv);
                holder.commissionDetailsLine = convertView
                        .findViewById(R.id.commission_historyclearing_line);
                holder.commissionDetailsLay = convertView
                        .findViewById(R.id.commission_details_lay);
                holder.commissionTitleItemLay = convertView
                        .findViewById(R.id.commission_title_item_lay);
                convertView.setTag(holder);
            }

            holder = (Holder) convertView.getTag();
            final CommissionMoney itemComms = commissionMoneyList.get(position);
            // A collapsed month never triggers a request; loading starts only once a row is
            // expanded and bound.
            if (recordCommissMap.get(itemComms) == View.GONE) {
                holder.commissionDetailsLine.setVisibility(View.GONE);
                holder.commissionDetailsLay.setVisibility(View.GONE);
            } else {
                // While the bills are missing, the details stay hidden and a request is sent; its
                // callback refreshes the list.
                if (itemComms.getSettlementBills() == null) {
                    holder.commissionDetailsLine.setVisibility(View.GONE);
                    holder.commissionDetailsLay.setVisibility(View.GONE);
                    loadHistoryClearingData(itemComms);
                } else {
                    holder.commissionDetailsLine.setVisibility(View.VISIBLE);
                    holder.commissionDetailsLay.setVisibility(View.VISIBLE);

                    // Totals are recomputed on every bind and stored back on the month object.
                    CommissionMoney.MoneyStatistics moneyStatistics =
                            getConfirmedSettlementBillSum(itemComms.getSettlementBills());
                    itemComms.setMoneyStatistics(moneyStatistics);

                    holder.commissionYearTv.setText("2015-03");
                    holder.commissionMoneyTv.setText(String.valueOf(df
                            .format(moneyStatistics.getAllMoney())));
                    holder.commissionTaxTv.setText(String.valueOf(df
                            .format(moneyStatistics.getTax())));
                    holder.commissionRealTv.setText(String.valueOf(df
                            .format(moneyStatistics.getRealMoney())));
                    // A status of 30 or below shows "pending payment"; any higher value shows
                    // "paid".
                    if (moneyStatistics.getStatus() <= 30) {
                        holder.commissionStatusTv.setText("待发放");
                    } else {
                        holder.commissionStatusTv.setText("已发放");
                    }

                }


            }

            // 标题栏点击事件
            holder.commissionTitleItemLay
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Flips the month between collapsed and expanded; the refresh then
                            // rebinds it, which may start a load.
                            if (recordCommissMap.get(itemComms) == View.GONE) {
                                recordCommissMap.put(itemComms, View.VISIBLE);
                            } else {
                                recordCommissMap.put(itemComms, View.GONE);
                            }

                            notifyDataSetChanged();
                        }
                    });

            // 内容明细点击事件
            holder.commissionDetailsLay
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(
                                    CommissionHistoryClearingActivity.this,
                                    CommissionCompanyItemActivity.class);
                            // Passes the display label and the month's bill list; Gson builds the
                            // list as an ArrayList, which allows the Serializable cast.
                            intent.putExtra("month", itemComms.getRecordTime()
                                    .getTimeD());
                            intent.putExtra("historyClearingList",
                                    (Serializable) itemComms.getSettlementBills());
                            startActivity(intent);
                        }
                    });

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            // Runs after the branches above, so each row's title is always its own "年月" label,
            // whatever was set before.
            holder.commissionYearTv.setText(commissionMoneyList.get(position).time
                    .getTimeD());

            return convertView;
        }

        /**
         * Caches each row's views in the view's tag so findViewById runs only when a row is first
         * inflated.
         */
        public final class Holder {
            TextView commissionYearTv;
            TextView commissionMoneyTv;
            TextView commissionTaxTv;
            TextView commissionRealTv;
            TextView commissionStatusTv;
            View commissionDetailsLine;
            View commissionDetailsLay;
            View commissionTitleItemLay;
        }
    }
}
