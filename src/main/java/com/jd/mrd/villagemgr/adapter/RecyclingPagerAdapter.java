package com.jd.mrd.villagemgr.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * A PagerAdapter whose pages are plain views made by getView, as in a list adapter. A page
 * view removed by destroyItem is kept and handed back to getView as convertView for a later page.
 * Every page counts as changed on notifyDataSetChanged (POSITION_NONE), so new data is redrawn.
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {
	protected Context mContext;
	private ArrayList<View> recycledViews = new ArrayList<View>();

	public RecyclingPagerAdapter(Context context) {
		this.mContext = context;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View convertView = null;
		if (!recycledViews.isEmpty()) {
			convertView = recycledViews.remove(recycledViews.size() - 1);
		}
		View view = getView(position, convertView, container);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View) object;
		container.removeView(view);
		recycledViews.add(view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	public abstract View getView(int position, View convertView, ViewGroup container);
}
