/*
 * Shows the signed-in user's completed deliveries in a list read from the local delivery store.
 * The base class's onActivityCreated runs initView, which finds the ListView in the inflated
 * layout. It then runs initData, which builds the adapter, resolves the user code and loads every
 * completed task for that code. After that, this class reports a page view under its own page
 * name.
 */
package com.jd.mrd.villagemgr.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jd.mrd.villagemgr.JDSendApp;
import com.jd.mrd.villagemgr.R;
import com.jd.mrd.villagemgr.adapter.CompleteDeliverAdapter;
import com.jd.mrd.villagemgr.database.DeliveryOP;
import com.jd.mrd.villagemgr.entity.DeliverInfoBean;
import com.weltetia.jdmanew.JDMaUtils;
import com.weltetia.jdmanew.sdkinterface.MaReportCommonInfo;

import java.util.ArrayList;

public class CompleteDeliverFragment extends BaseFragment {
    private View mView;
    private ListView mListView;
    private CompleteDeliverAdapter mCompleteDeliverAdapter;
    /**
     * The current list handed to the adapter; each load replaces it whole rather than editing it.
     */
    ArrayList<DeliverInfoBean> mTotalDeliverInfoBeans;
    private DeliveryOP mDeliveryOP;
    /**
     * User code that keys the completed-task query. It is filled from the application's user info
     * only while empty, so it is fetched once per instance.
     */
    private String mJDcode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_completedeliver_layout, container, false);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // super runs initView, initData and setListener first, so the page view is sent only after
        // the list is already bound.
        super.onActivityCreated(savedInstanceState);
        MaReportCommonInfo maReportCommonInfo = new MaReportCommonInfo();
        maReportCommonInfo.curPage = "CompleteDeliverFragment";
        maReportCommonInfo.bussinessType = JDMaUtils.LogType.LOGPV;
        JDMaUtils.sendPagePv(getmActivity(), JDSendApp.getInstance().getMaInitCommonInfo(), maReportCommonInfo, null);

    }

    private void test() {
        mTotalDeliverInfoBeans = new ArrayList<>();
        for(int i=0;i<20;i++){
            DeliverInfoBean deliverInfoBean=new DeliverInfoBean();
            if(i%2==0){
                deliverInfoBean.setReceiver("王二狗");
                deliverInfoBean.setRecevierAddress("北京市海淀区"+ i);
                deliverInfoBean.overState = 1;
            }else{
                deliverInfoBean.setReceiver("张三");
                deliverInfoBean.setRecevierAddress("上海市桃浦区"+ i);
                deliverInfoBean.overState = 0;
            }
            deliverInfoBean.setHandoverTimeStr("2015-04-02 20:01");
            deliverInfoBean.setOverTimeStr("2015-01-02 20:02");
            deliverInfoBean.setReceiveMoney(222.22f);
            deliverInfoBean.setCallNum(3);
            deliverInfoBean.setReceiverTel("152181");
            deliverInfoBean.setWaybillCode("1111282");
            mTotalDeliverInfoBeans.add(deliverInfoBean);
        }
        mDeliveryOP.insertCompleteTask(mTotalDeliverInfoBeans,mJDcode);
        mCompleteDeliverAdapter.setArrayList(mTotalDeliverInfoBeans);
        mCompleteDeliverAdapter.notifyDataSetChanged();
    }

    @Override
    public void initView() {
        // mView is already inflated here, because onCreateView runs before onActivityCreated.
        mListView= (ListView) mView.findViewById(R.id.lv_unhandover);
    }

    @Override
    public void initData() {
        // The adapter field outlives view recreation, so only the first initData creates it; later
        // calls attach the same adapter to the new ListView.
        if (mCompleteDeliverAdapter == null) {
            mCompleteDeliverAdapter = new CompleteDeliverAdapter(getActivity());
        }
        if(TextUtils.isEmpty(mJDcode)){
            mJDcode=JDSendApp.getInstance().getUserInfo().getUtf8UserCode();
        }
        mListView.setAdapter(mCompleteDeliverAdapter);
        mDeliveryOP=DeliveryOP.getInstance();
        mTotalDeliverInfoBeans=mDeliveryOP.getAllCompleteTask(mJDcode);
        mCompleteDeliverAdapter.setArrayList(mTotalDeliverInfoBeans);
        mCompleteDeliverAdapter.notifyDataSetChanged();

    }

    @Override
    public void setListener() {

    }

}
