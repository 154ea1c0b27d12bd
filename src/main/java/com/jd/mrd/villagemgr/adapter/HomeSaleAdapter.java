/*
 * Fills the list of selected digital products: each HomeSaleBean row shows an image, name, JD
 * price and discount label. getView reuses holders and loads the image when the URL is non-null.
 * It attaches a click to the row layout that logs a click event chosen by index and opens
 * WebViewActivity with the product URL plus the name and image for sharing. It then computes the
 * discount as the JD price over a tenth of the market price, rounded up to one decimal place.
 */
package com.jd.mrd.villagemgr.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.mrd.villagemgr.JDSendApp;
import com.jd.mrd.villagemgr.R;
import com.jd.mrd.villagemgr.entity.HomeSaleBean;
import com.jd.mrd.villagemgr.page.WebViewActivity;
import com.jd.mrd.villagemgr.utils.AsyncImageLoader;
import com.jd.mrd.villagemgr.utils.HttpImageLoad;
import com.weltetia.jdmanew.JDMaUtils;
import com.weltetia.jdmanew.sdkinterface.MaReportCommonInfo;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;

/** 
* @Description: 精选数码本页面对应adapter
*/ 
@SuppressLint("NewApi")
public class HomeSaleAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	private Context context;
	private List< HomeSaleBean > homeSaleBean;
	private AsyncImageLoader asyncImageLoader;
	private float jdprice = 0f;//京东价
    private float mPrice = 0f;//市场价
    private float lsPrice = 0f;//临时去零价格
    private float finalDiscountNum = 0f;//最终使用的折扣
	private DecimalFormat df = new DecimalFormat("0.00");//格式化京东价，保留小数点后两位
    private DecimalFormat dff = new DecimalFormat("0.0");//格式化折扣，保留小数点后一位
    /**
     * A value of 1 reports the click id ending in "|12", and any other value reports "|13".
     * Listeners read it when the click happens.
     */
    private int index;
    public List<HomeSaleBean> getHomeSaleBean() {
		return homeSaleBean;
	}
	/**
	 * Replaces the list and the index together. Existing listeners see the new index on their next
	 * click.
	 */
	public void setHomeSaleBean(List<HomeSaleBean> homeSaleBean, int index) {
		this.homeSaleBean = homeSaleBean;
		this.index = index;
	}
	public HomeSaleAdapter(Context context, List<HomeSaleBean> homeSaleBean, int index) {
		this.mInflater = LayoutInflater.from(context);
		// CEILING rounds the discount up, so 4.712 shows as 4.8.
		dff.setRoundingMode(RoundingMode.CEILING);
		this.context = context;
    	this.homeSaleBean = homeSaleBean;
    	this.asyncImageLoader = new AsyncImageLoader(context);
    	this.index = index;
	} 

	@Override
	public int getCount() {
		return this.homeSaleBean.size();
	}

	@Override
	public HomeSaleBean getItem(int position) {
		return (homeSaleBean != null) ? homeSaleBean.get(position) : null;
	}

	@Override
	public long getItemId(final int position) {
		// Ids equal positions, so they are unique within one list but shift when the list changes.
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if(convertView == null){
			holder = new Holder();
			convertView = mInflater.inflate(R.layout.offerofgoods_item_layout, null);
			holder.goodsImageIv =  (ImageView) convertView.findViewById(R.id.itemImage);
    		holder.goodsNameTv = (TextView) convertView.findViewById(R.id.itemText);
    		holder.goodsPriceTv = (TextView)convertView.findViewById(R.id.price_tv);
    		holder.goodsDiscountTv = (TextView)convertView.findViewById(R.id.discount_tv);
    		holder.todayHotView = convertView.findViewById(R.id.today_hot_item_layout);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		
		// The listener captures this final bean, so a click opens the row that this getView call
		// built.
		final HomeSaleBean sbean = homeSaleBean.get(position);
		
		//加载商品图片
		String url = sbean.getImage();
		if(url != null){
			HttpImageLoad.loadImage(url, holder.goodsImageIv);
		}
		
		//商品点击事件处理
		holder.todayHotView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MaReportCommonInfo commonInfo = new MaReportCommonInfo();
				commonInfo.pin = JDSendApp.getInstance().getUserInfo().getUserCode();
				commonInfo.bussinessType = JDMaUtils.LogType.LOGCLICK;
				if (index == 1) {
					commonInfo.clickId = "JDcountry_a_201507213|12";
				} else {
					commonInfo.clickId = "JDcountry_a_201507213|13";
				}
				JDMaUtils.sendClickData(context, JDSendApp.getInstance().getMaInitCommonInfo(), commonInfo, null);
				Intent intent = new Intent(context, WebViewActivity.class);
				intent.putExtra("paramtitle", "商品详情");
				intent.putExtra("SHARE_CONTENT_KEY", sbean.getWareName());
				intent.putExtra("SHARE_IMG_KEY", sbean.getImage());
				intent.putExtra("paramurl", sbean.getUrl());
				intent.putExtra("paramtotype", 2);
				context.startActivity(intent);
			}
		});
		//加载商品名称
		holder.goodsNameTv.setText(homeSaleBean.get(position).getWareName());
		//加载商品价格
		holder.goodsPriceTv.setText("￥" + df.format(homeSaleBean.get(position).getJdPrice()));
		
		jdprice = homeSaleBean.get(position).getJdPrice();//京东价
		mPrice = homeSaleBean.get(position).getmPrice();//市场价
		
		try {
			// Example: jdprice 30 and mPrice 60 give lsPrice 6 and a discount of 5.0, shown as
			// "5.0折". Float division does not throw, so an mPrice of 0 with a positive jdprice
			// gives Infinity and lands in the 优惠 branch.
			lsPrice = (mPrice / 10);
			finalDiscountNum = jdprice / lsPrice;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// For example, 99 against 100 gives 9.9, which shows 优惠.
		if (finalDiscountNum >= 9.9f  ) {
			holder.goodsDiscountTv.setText("优惠");
		} else {
			// Parsing the float's decimal string keeps CEILING from rounding up widening noise:
			// 4.3f shows as 4.3, not 4.4.
			holder.goodsDiscountTv.setText(dff.format(Double.parseDouble(String.valueOf(finalDiscountNum)))+"折");
		}
		return convertView;
	} 

	public final class Holder{
		ImageView goodsImageIv;//商品图片
    	TextView goodsNameTv;//商品名称
    	TextView goodsPriceTv;//商品价格
    	TextView goodsDiscountTv;//商品折扣
    	View todayHotView;
	}
}
