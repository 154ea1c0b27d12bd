/*
 * Fills the two-column "selected flash sale" grid from HomeSaleBean items, showing each item's
 * image, JD price and a discount label derived from its JD and market prices. getView resets the
 * shared price fields, works out the discount, formats both numbers and loads the image. It then
 * makes the whole cell clickable: a click logs an event and opens MerchandisingActivity with the
 * tapped position, the full sales list and the list taken from hotGoodBean. Data comes in through
 * setSalesList and setHotGoodBean, and hotGoodBean must be set before any cell is tapped while
 * salesList is non-null.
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
import com.jd.mrd.villagemgr.entity.HotGoodBean;
import com.jd.mrd.villagemgr.page.MerchandisingActivity;
import com.jd.mrd.villagemgr.utils.AsyncImageLoader;
import com.jd.mrd.villagemgr.utils.DPIUtil;
import com.jd.mrd.villagemgr.utils.HttpImageLoad;
import com.weltetia.jdmanew.JDMaUtils;
import com.weltetia.jdmanew.sdkinterface.MaReportCommonInfo;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * @Description: 精选抢购GridView的Adapter
*/
@SuppressLint("NewApi")
public class GridAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater inflater;
	private ArrayList< HomeSaleBean > salesList = null;

	@SuppressWarnings("unused")
    private int itemWidth;//根据屏幕的大小决定每个宫格的宽度
	@SuppressWarnings("unused")
    private int itemHeight;

	private AsyncImageLoader asyncImageLoader = null;//精选抢购异步加载商品图片工具类
	
	private HotGoodBean hotGoodBean;
	private DecimalFormat df = new DecimalFormat("0.00");//格式化京东价，保留小数点后两位
    private DecimalFormat dff = new DecimalFormat("0.0");//格式化折扣，保留小数点后一位
    /**
     * These price fields are scratch state shared by every getView call. getView resets them or
     * overwrites them before reading them, so their values mean nothing between calls.
     */
    private float discountNum = 0f;//折扣数
    private float jdprice = 0f;//京东价    
    private float mPrice = 0f;//市场价
    private float lsPrice = 0f;//临时去零价格
    private float finalDiscountNum = 0f;//最终使用的折扣
    /**
     * A reused buffer that holds the current row's image URL. It is cleared with setLength(0) on
     * each call.
     */
    private StringBuffer sb = new StringBuffer();
    
    /**
     * A null context leaves inflater and the image loader null, so getView only works on an
     * adapter built with a real context.
     */
    public GridAdapter(Context context){
    	if(context != null){
    		// The discount is rounded up to one decimal place, so 4.712 shows as 4.8.
    		dff.setRoundingMode(RoundingMode.CEILING);//向上取整
    		mContext = context;
    		inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    		itemWidth = DPIUtil.getScreen_width() / 2;
    		asyncImageLoader = new AsyncImageLoader(context);
    	}
    }
    
    public void setHotGoodBean(HotGoodBean hotGoodBean){
    	this.hotGoodBean = hotGoodBean;
    }
    
    public ArrayList<HomeSaleBean> getSalesList(){
		return salesList;
	}

	public void setSalesList(ArrayList<HomeSaleBean> salesList){
		this.salesList = salesList;
	}
    
    @Override
    public int getCount() {
    	// A null list and an empty list both give 0 cells.
    	return (salesList != null && salesList.size() > 0 ? salesList.size() : 0);
    }

    @Override
    public HomeSaleBean getItem( int postion ) {
    	return (salesList!=null ? salesList.get(postion) : null );
    }

    @Override
    public long getItemId( int position ) {
    	return 0;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {    	
    	discountNum = 0f;//折扣数
        jdprice = 0f;//京东价
        mPrice = 0f;//市场价
        finalDiscountNum = 0f;//最终使用的折扣
    	GirdHolder holder = null;
        if (convertView == null) {
        	convertView = inflater.inflate(R.layout.home_gridview_today_hot_item_layout, null);
            holder = new GirdHolder();
            holder.imgIcon = (ImageView) convertView.findViewById(R.id.home_gridview_today_hot_item_image);//商品图片
            holder.priceTv = (TextView) convertView.findViewById(R.id.home_gridview_today_hot_item_image_price_tv);//商品价格
            holder.discountTv = (TextView)convertView.findViewById(R.id.home_gridview_today_hot_item_image_discount_tv);//商品折扣
            convertView.setTag(holder);
        } else { 
            holder = (GirdHolder) convertView.getTag();
        }

        HomeSaleBean hsb = salesList.get(position);
        
        jdprice = hsb.getJdPrice();//京东价
		mPrice = hsb.getmPrice();//市场价
		try {
			// Example: jdprice 45 and mPrice 100 give lsPrice 10 and finalDiscountNum 4.5, shown
			// as "4.5折". Float division does not throw, so an mPrice of 0 with a positive jdprice
			// gives Infinity, which falls into the 优惠 branch below.
			lsPrice = (mPrice / 10);
			finalDiscountNum = jdprice / lsPrice;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		sb.setLength(0);
		
        sb.append(hsb.getImage());
        // The image URL is also kept as the ImageView's tag.
        holder.imgIcon.setTag(sb.toString());
        holder.priceTv.setText("￥" + df.format(jdprice));//商品价格
        
        // For example, 99 against 100 gives exactly 9.9, which shows 优惠 instead of "9.9折".
        if (finalDiscountNum >= 9.9f  ) {
            holder.discountTv.setText("优惠");
        } else {
            // The float goes through its shortest decimal string before it is parsed, so the
            // double matches that decimal. Widening 4.3f directly gives 4.3000001907, which
            // CEILING would show as 4.4. This path shows 4.3.
            holder.discountTv.setText(dff.format(Double.parseDouble(String.valueOf(finalDiscountNum))) + "折");
        }
    	
    	HttpImageLoad.loadImage(sb.toString(), holder.imgIcon);
        
        convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MaReportCommonInfo commonInfo = new MaReportCommonInfo();
				commonInfo.pin = JDSendApp.getInstance().getUserInfo().getUserCode();
				commonInfo.clickId = "JDcountry_a_201507213|6";
				commonInfo.bussinessType = JDMaUtils.LogType.LOGCLICK;
				JDMaUtils.sendClickData(mContext, JDSendApp.getInstance().getMaInitCommonInfo(), commonInfo, null);
				
				Intent detailIntent = new Intent(mContext, MerchandisingActivity.class);
				// The receiver gets the tapped index as an int, along with both lists.
				detailIntent.putExtra("Product_Detail_Array", position);
				if(salesList != null) {
					detailIntent.putParcelableArrayListExtra("Product_Detail_postion_Key_Remai", salesList);
					detailIntent.putParcelableArrayListExtra("Product_Detail_postion_Key_Cunming", (ArrayList)hotGoodBean.getCunmin());
				}
				mContext.startActivity(detailIntent);
			}
        });
        return convertView;
    }
    
    private class GirdHolder {
    	ImageView imgIcon;//商品icon
    	TextView priceTv;//价格
    	TextView discountTv;//折扣
    }
}
