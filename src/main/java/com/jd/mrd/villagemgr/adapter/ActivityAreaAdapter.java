/*
 * Fills a list of activity-area products, one row per SaleAdBean, using only the first material of
 * each bean for the image, name and link. getView inflates or reuses a row, loads the image, picks
 * the row's link and attaches an image click that logs a click event and opens WebViewActivity on
 * that link. The index given through setSaleAdBeanList is read when a click happens, not when the
 * row is built, so it decides which click id gets reported.
 */
package com.jd.mrd.villagemgr.adapter;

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
import com.jd.mrd.villagemgr.entity.SaleAdBean;
import com.jd.mrd.villagemgr.page.WebViewActivity;
import com.jd.mrd.villagemgr.utils.AsyncImageLoader;
import com.jd.mrd.villagemgr.utils.HttpImageLoad;
import com.weltetia.jdmanew.JDMaUtils;
import com.weltetia.jdmanew.sdkinterface.MaReportCommonInfo;

import java.util.List;

/**
 * 
 * @Description:活动专区商品列表适配器
*/
public class ActivityAreaAdapter extends BaseAdapter{
	
	@SuppressWarnings("unused")
	private List<SaleAdBean> saleAdBeanList;
	@SuppressWarnings("unused")
	private Context context;
	private LayoutInflater mInflater;
	private AsyncImageLoader asyncImageLoader;
	/**
	 * Scratch value that each getView call overwrites, so listeners never read it directly.
	 */
	private String clickUrl = null;
	/**
	 * A value of 1 reports the click id ending in "|14". Any other value, including the default 0,
	 * reports "|15".
	 */
	private int index;
	public static int SALE_BRAND_INDEX = 1;
	public static int SALE_PROMOTION_INDEX = 2;//促销保证下标
	
	public List<SaleAdBean> getSaleAdBeanList() {
		return saleAdBeanList;
	}
	/**
	 * Listeners that are already attached read index at click time, so a new index also changes
	 * what older rows report.
	 */
	public void setSaleAdBeanList(List<SaleAdBean> saleAdBeanList,int index) {
		this.saleAdBeanList = saleAdBeanList;
		this.index = index;
	}
	public ActivityAreaAdapter(Context context, List<SaleAdBean> saleAdBeanList) {
		this.mInflater = LayoutInflater.from(context);
		this.saleAdBeanList = saleAdBeanList;
		this.context = context;
		this.asyncImageLoader = new AsyncImageLoader(context);
	}
	@Override
	public int getCount() {
		return saleAdBeanList.size();
	}

	@Override
	public Object getItem(int position) {
		return saleAdBeanList != null ? saleAdBeanList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports the same id, 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = mInflater.inflate(R.layout.activityarea_item_layout, null);
			holder.goodsImageIv =  (ImageView) convertView.findViewById(R.id.activity_item_iv);
			holder.goodsnameTv = (TextView) convertView.findViewById(R.id.activity_item_goodsname_tv);
			// The holder is stored in the view's tag so a recycled row can skip findViewById.
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		//加载商品图片
		String url = saleAdBeanList.get(position).getMaterials().get(0).getUrl();
		// An empty URL skips the load, and the ImageView keeps whatever it already shows.
		if(!url.equals("")){
			HttpImageLoad.loadImage(url, holder.goodsImageIv);
		}
		
		//优先使用clickUrl，为空时使用unionUrl
		if(!saleAdBeanList.get(position).getMaterials().get(0).getClickUrl().equals("")){
			clickUrl = saleAdBeanList.get(position).getMaterials().get(0).getClickUrl();
		}else{
			clickUrl = saleAdBeanList.get(position).getMaterials().get(0).getUnionUrl();
		}
		// Each listener keeps its own row's link here, because the shared clickUrl field is
		// replaced on the next getView call.
		final String clickstr = clickUrl;

		holder.goodsImageIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MaReportCommonInfo commonInfo = new MaReportCommonInfo();
				commonInfo.pin = JDSendApp.getInstance().getUserInfo().getUserCode();
				commonInfo.bussinessType = JDMaUtils.LogType.LOGCLICK;
				if (index == 1) {
					commonInfo.clickId = "JDcountry_a_201507213|14";
				} else {
					commonInfo.clickId = "JDcountry_a_201507213|15";
				}
				JDMaUtils.sendClickData(context, JDSendApp.getInstance().getMaInitCommonInfo(), commonInfo, null);
				Intent intent = new Intent(context, WebViewActivity.class);
				intent.putExtra("paramtitle", "活动专场");
				intent.putExtra("paramurl", clickstr);
				intent.putExtra("paramtotype", 2);
				context.startActivity(intent);
			}
		});
		
		//加载商品名称
		holder.goodsnameTv.setText(saleAdBeanList.get(position).getMaterials().get(0).getName());
		return convertView;
	}

	public final class Holder {
		ImageView goodsImageIv;//商品图片
		TextView goodsnameTv;//商品名称
	}
}
