/*
 * Shows products two per list row: row p of prefecture_double_item_layout holds the items at flat
 * indices 2p and 2p+1. fillData binds one slot with the name, the JD price, a discount label
 * worked out from JD and market price, and a remote image. It also sets a click that opens
 * WebViewActivity on the product URL. The price fields are scratch values that every fillData call
 * overwrites before reading them, so nothing carries over between items. setPrefectureBean only
 * swaps the list reference and does not notify observers itself.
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

import com.jd.mrd.villagemgr.R;
import com.jd.mrd.villagemgr.entity.PrefectureBean;
import com.jd.mrd.villagemgr.page.WebViewActivity;
import com.jd.mrd.villagemgr.utils.AsyncImageLoader;
import com.jd.mrd.villagemgr.utils.HttpImageLoad;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;

/**
 * 专区商品列表View
 */
public class PrefectureAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context context;
	private List<PrefectureBean> prefectureBean;
	private AsyncImageLoader asyncImageLoader;
	// 京东价
	private float jdprice = 0.00f;
	// 市场价
	private float mPrice = 0.00f;

	// 为了计算处理出8.9折这样的值......
	private float lsPrice = 0.00f;
	// 为了计算打折公式所用变量
	private float finalDiscountNum = 0.00f;
	// 只想取一位小数的variable
	private DecimalFormat df = new DecimalFormat("0.0");
	/**
	 * Two-decimal price format with DecimalFormat's default HALF_EVEN rounding.
	 */
	private DecimalFormat dff = new DecimalFormat("0.00");

	@SuppressLint("NewApi")
	public PrefectureAdapter(Context context, List<PrefectureBean> prefectureBean) {
		mInflater = LayoutInflater.from(context);
		// CEILING makes the discount round up at one decimal: a ratio of 8.91 shows as 9.0, while
		// 8.90 stays 8.9.
		df.setRoundingMode(RoundingMode.CEILING);
		this.context = context;
		this.prefectureBean = prefectureBean;
		asyncImageLoader = new AsyncImageLoader(context);

	}

	@Override
	public int getCount() {
		int rows = 0;
		// Half the item count is rounded half-up, which equals ceiling division for whole counts.
		// For example, 5 items give 2.5, which becomes 3 rows, and 4 items give 2 rows.
		if (prefectureBean != null && prefectureBean.size() > 0) {
			// 每行两个商品，行数向上取整
			BigDecimal bd = new BigDecimal(prefectureBean.size() / 2d).setScale(
					0, BigDecimal.ROUND_HALF_UP);
			rows = bd.intValue();
		}
		return rows;
	}

	@Override
	public PrefectureBean getItem(int position) {
		// Indexes the flat bean list, not rows: getItem(1) is the second product, while row 1
		// shows the third and fourth.
		return (prefectureBean != null) ? prefectureBean.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Rows have no stable id; every row reports 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.prefecture_double_item_layout, null);
		}

		View row1 = convertView.findViewById(R.id.prefecture_double_item_one);
		// The first slot of row p always has an item, because the rounding in getCount keeps 2p at
		// most size-1. For example, with 5 items the last row is 2, and 2p is 4.
		fillData(row1, prefectureBean.get(position * 2));

		PrefectureBean pBean = null;
		// The second slot is filled only when 2p+1 is a valid index. With 5 items, row 2 gets item
		// 4 and null.
		if ((position * 2 + 1) <= (prefectureBean.size() - 1)) {
			pBean = prefectureBean.get(position * 2 + 1);
		}
		View row2 = convertView.findViewById(R.id.prefecture_double_item_two);
		fillData(row2, pBean);
		return convertView;
	}

	private void fillData(View convertView, final PrefectureBean pBean) {
		if (pBean == null) {
			// INVISIBLE rather than GONE keeps the empty slot's space in the layout.
			convertView.setVisibility(View.INVISIBLE);
		} else {
			convertView.setVisibility(View.VISIBLE);

			// A new Holder is built on every bind and never stored as a tag, so the view lookups
			// repeat each time the slot is shown.
			Holder holder = new Holder();
			holder.goodsImageIv = (ImageView) convertView
					.findViewById(R.id.prefecture_itemImage);
			holder.goodsNameTv = (TextView) convertView
					.findViewById(R.id.prefecture_itemText);
			holder.goodsPriceTv = (TextView) convertView
					.findViewById(R.id.prefecture_price_tv);
			holder.goodsDiscountTv = (TextView) convertView
					.findViewById(R.id.prefecture_discount_tv);
			holder.todayHotView = convertView.findViewById(R.id.prefecture_item_layout);

			/** 加载图片 **/
			String url =pBean.getImage();
			// With a null URL no load starts, and a reused slot keeps whatever image it showed
			// before.
			if (url != null) {
				HttpImageLoad.loadImage(url, holder.goodsImageIv);
			}
			/** 跳转到商品详情 **/
			holder.todayHotView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, WebViewActivity.class);
					intent.putExtra("paramtitle", "商品详情");// 传递标题
					intent.putExtra("SHARE_CONTENT_KEY", pBean.getWareName());//分享内容
					intent.putExtra("SHARE_IMG_KEY", pBean.getImage());//分享图标
					intent.putExtra("paramurl", pBean.getUrl());// 传递要打开的网页
					intent.putExtra("paramtotype", 2);// 传递来自哪个按钮
					context.startActivity(intent);
				}
			});

			holder.goodsNameTv.setText(pBean.getWareName());
			holder.goodsPriceTv.setText("￥" + dff.format(pBean.getJdPrice()));
			
			jdprice = (float) pBean.getJdPrice();
			mPrice = (float) pBean.getmPrice();

			// 处理折扣
			try {
				// The discount is expressed in tenths: jd divided by (market / 10). For JD 89 and
				// market 100, lsPrice is 10 and the result is 8.9, shown as 8.9折. Float division
				// by zero does not throw, so a market price of 0 with a positive JD price gives
				// Infinity and takes the 优惠 branch.
				lsPrice = mPrice / 10;
				finalDiscountNum = jdprice / lsPrice;
			} catch (Exception e) {
				e.printStackTrace();
			}

			// A ratio of 9.9 or more, meaning the JD price is at least 99% of the market price,
			// shows 优惠 instead of a number.
			if (finalDiscountNum >= 9.9F) {
				holder.goodsDiscountTv.setText("优惠");
			} else {
				// Rounds the float's own digits up: 9.1F as a double is 9.1000004, which would show 9.2.
				holder.goodsDiscountTv.setText(df.format(Double.parseDouble(String.valueOf(finalDiscountNum)))
						+ "折");
			}
		}
	}

	public final class Holder {
		ImageView goodsImageIv;
		TextView goodsNameTv;
		TextView goodsPriceTv;
		TextView goodsDiscountTv;

		View todayHotView;
	}

	public List<PrefectureBean> getPrefectureBean() {
		return prefectureBean;
	}

	public void setPrefectureBean(List<PrefectureBean> prefectureBean) {
		this.prefectureBean = prefectureBean;
	}

}
