/*
 * Supplies the ad banner pages: each SaleAdDetailBean becomes a plain ImageView loaded from the
 * bean's URL. A tap opens WebViewActivity titled with the ad's name, on its union URL or, when
 * that is empty, its click URL, and then sends a click event. The event info, including the user
 * pin, is built once in the constructor and reused for every tap.
 */
package com.jd.mrd.villagemgr.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jd.mrd.villagemgr.JDSendApp;
import com.jd.mrd.villagemgr.entity.SaleAdDetailBean;
import com.jd.mrd.villagemgr.page.WebViewActivity;
import com.jd.mrd.villagemgr.utils.AsyncImageLoader;
import com.jd.mrd.villagemgr.utils.HttpImageLoad;
import com.weltetia.jdmanew.JDMaUtils;
import com.weltetia.jdmanew.sdkinterface.MaReportCommonInfo;

import java.util.List;

/**
 * 
 * @Description:ImageAdapter
*/
public class ImagePagerAdapter extends RecyclingPagerAdapter {

    private Context context;
    private List<SaleAdDetailBean> hpbs;
    /**
     * Defaults to false. setInfiniteLoop returns the adapter so calls can be chained.
     */
    private boolean isInfiniteLoop;
    private int size;
    private AsyncImageLoader asyncImageLoader;
    /**
     * Shared by all clicks. Its pin is the user code read when the adapter was constructed.
     */
    private MaReportCommonInfo commonInfo = null;
    public List<SaleAdDetailBean> getHpbs() {
		return hpbs;
	}

	public void setHpbs(List<SaleAdDetailBean> hpbs) {
		this.hpbs = hpbs;
	}

	public ImagePagerAdapter(Context context, List<SaleAdDetailBean> hpbs) {
		super(context);
        this.context = context;
        this.hpbs = hpbs;
        isInfiniteLoop = false;
        asyncImageLoader = new AsyncImageLoader(context);
        commonInfo = new MaReportCommonInfo();
		commonInfo.pin = JDSendApp.getInstance().getUserInfo().getUserCode();
		commonInfo.clickId = "JDcountry_a_201507213|8";
		commonInfo.bussinessType = JDMaUtils.LogType.LOGCLICK;
    }

    @Override
    public int getCount() {
    	return hpbs != null ? hpbs.size() : 0;
    }

    /**
     * get really position
     */
    private int getPosition(int position) {
        return isInfiniteLoop ? position % size : position;
    }

	@Override
    public View getView(int position, View view, ViewGroup container) {
    	if (view == null) {
            if(context == null ){
            	// A recycled view is reused as it is. A new one needs a context, and the
            	// application instance is used when none was given.
            	context = JDSendApp.getInstance();
            }
            view = new ImageView(context);
        }
    	// The position indexes hpbs directly.
    	final SaleAdDetailBean hpb = hpbs.get(position);
		final ImageView iv = (ImageView) view;
    	HttpImageLoad.loadImage(hpb.getUrl(), iv);
        
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	Intent intent = new Intent(context, WebViewActivity.class);
				intent.putExtra("paramtotype", 2);
				// Here the union URL takes priority and the click URL is the fallback.
				if(TextUtils.isEmpty(hpb.getUnionUrl()))
            		intent.putExtra("paramurl", hpb.getClickUrl());
            	else
            		intent.putExtra("paramurl", hpb.getUnionUrl());
				intent.putExtra("paramtitle", hpb.getName());
				intent.putExtra("paramneedclear", 1);
				context.startActivity(intent);
                // The click event is sent after the activity start is requested.
                JDMaUtils.sendClickData(context, JDSendApp.getInstance().getMaInitCommonInfo(), commonInfo, null);
            }
        });
        return view;
    }

    public boolean isInfiniteLoop() {
        return isInfiniteLoop;
    }

    public ImagePagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
        this.isInfiniteLoop = isInfiniteLoop;
        return this;
    }

}
