/*
 * Binds a list of MessageInfoBean records to rows of message_company_item_layout, showing title,
 * publish time, HTML-rendered body and an image. setArrayList only stores the reference and does
 * not notify the list of the change. getView reuses inflated rows through a Holder kept as the
 * view's tag. When a message has an image URL, the image is fetched through the shared Volley
 * queue from RequestManager; otherwise a fixed icon is picked by notice type. The Holder's id ties
 * each asynchronous image result to the message the row currently shows.
 */
package com.jd.mrd.villagemgr.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.jd.mrd.villagemgr.R;
import com.jd.mrd.villagemgr.entity.MessageInfoBean;
import com.jd.mrd.villagemgr.http.RequestManager;

import java.util.ArrayList;

public class MessageListAdapter extends BaseAdapter{
	/**
	 * Holds the caller's list itself, not a copy. Null and empty both mean no rows.
	 */
	private ArrayList<MessageInfoBean> mMessageInfoBeans ;
	private LayoutInflater mInflater;
	private Context mContext;
	
	public MessageListAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		this.mContext = context;
	}
	
	public void setArrayList(ArrayList<MessageInfoBean> mBeans){
		mMessageInfoBeans = mBeans;
	}
	

	@Override
	public int getCount() {
		return (mMessageInfoBeans != null && !mMessageInfoBeans.isEmpty()) ? mMessageInfoBeans.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// With no data this returns the boxed Integer 0 rather than a message, so the result is a
		// MessageInfoBean only while getCount is above zero.
		return (mMessageInfoBeans != null && !mMessageInfoBeans.isEmpty()) ? mMessageInfoBeans.get(position) : 0;
	}

	@Override
	public long getItemId(int position) {
		return (mMessageInfoBeans != null && !mMessageInfoBeans.isEmpty()) ? position : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	
		if(mMessageInfoBeans == null || mMessageInfoBeans.isEmpty()){
			// getCount reports zero in this same case, so a list has no position that reaches this
			// branch.
			return null;
		}
		
		Log.d("test", mMessageInfoBeans.size()+"---------------");
		
		final MessageInfoBean bean = mMessageInfoBeans.get(position);
		final Holder itemHolder;
		
		// A fresh row is inflated and its four views are looked up once. A reused row takes the
		// same views from its tag.
		if(convertView == null){
			 itemHolder = new Holder();
			
			convertView = mInflater.inflate(R.layout.message_company_item_layout, null);
			itemHolder.mes_img_iv = (ImageView) convertView.findViewById(R.id.mes_img_iv);
			itemHolder.message_title_tv = (TextView) convertView.findViewById(R.id.message_title_tv);
			itemHolder.message_time_tv = (TextView) convertView.findViewById(R.id.message_time_tv);
			itemHolder.message_decs_tv = (TextView) convertView.findViewById(R.id.message_decs_tv);
			convertView.setTag(itemHolder);
		}else{
		     itemHolder = (Holder) convertView.getTag();
		}
		
		Log.d("test", bean.toString());
		//如果有图片则设置图片
		if(bean.getImageUrl() != null && !bean.getImageUrl().equals("")){
			RequestQueue mQueue = RequestManager.getRequestQueue();
			// The image is decoded to at most 190x150 in RGB_565. If the download fails, the row
			// falls back to the notice-type icon below. Either is shown only while the row still
			// shows this message; until then the row shows no image.
			itemHolder.mes_img_iv.setImageDrawable(null);
			ImageRequest imageRequest = new ImageRequest(bean.getImageUrl(), 
					new Response.Listener<Bitmap>() {
						@Override
						public void onResponse(Bitmap response) {
							// Volley runs this after getView has returned, so the id compared here
							// is the one set at the end of the latest getView for this row.
							if (itemHolder.id != bean.getId())
								return; // the row was reused for another message
							itemHolder.mes_img_iv.setImageBitmap(response);
						}
					}, 190, 150, Bitmap.Config.RGB_565, 
					new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							if (itemHolder.id != bean.getId())
								return;
							// Types 1 to 4 map to fixed icons. Any other type leaves the image
							// empty, as it was cleared before the request.
							switch (bean.getNoticeType()) {
							case 1:
								itemHolder.mes_img_iv.setImageResource(R.drawable.notice_icon);
								break;
							case 2:
								itemHolder.mes_img_iv.setImageResource(R.drawable.broadcastmessage_icon);
								break;
							case 3:
								itemHolder.mes_img_iv.setImageResource(R.drawable.sale_icon);
								break;
							case 4:
								itemHolder.mes_img_iv.setImageResource(R.drawable.dynamic_icon);
								break;
							default:
								break;
							}
						}
					});
			 mQueue.add(imageRequest);
		}else{
			// Uses the same type-to-icon mapping as the download-failure path. For types outside 1
			// to 4 nothing is set, so a reused row keeps the drawable it already had.
			switch (bean.getNoticeType()) {
			case 1:
				itemHolder.mes_img_iv.setImageResource(R.drawable.notice_icon);
				break;
			case 2:
				itemHolder.mes_img_iv.setImageResource(R.drawable.broadcastmessage_icon);
				break;
			case 3:
				itemHolder.mes_img_iv.setImageResource(R.drawable.sale_icon);
				break;
			case 4:
				itemHolder.mes_img_iv.setImageResource(R.drawable.dynamic_icon);
				break;
			default:
				break;
			}
		}
		
		//存储id
		itemHolder.id = bean.getId();
		itemHolder.message_title_tv.setText(bean.getNoticeTitle());
		itemHolder.message_time_tv.setText(bean.getPublishTime());
		// The body is parsed as HTML so its markup shows as styled text. A null body clears the
		// text without reaching Html.fromHtml.
		itemHolder.message_decs_tv.setText(bean.getTxtContent() == null ? null : Html.fromHtml(bean.getTxtContent()));
		return convertView;
	}
	
	
	public class Holder{
		ImageView mes_img_iv;
		
		TextView  message_title_tv;
		
		/**
		 * Id of the message this row last bound. Both image callbacks check it before touching the
		 * view.
		 */
		public long id;
	    
	    TextView message_time_tv;
		
	    TextView message_decs_tv;
	}

}
