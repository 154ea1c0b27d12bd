package com.jd.mrd.villagemgr.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A ViewPager that moves to the next page every interval and wraps from the last page back to the
 * first. Scrolling stops while it is off the window.
 */
public class AutoScrollViewPager extends ViewPager {
	private static final long DEFAULT_INTERVAL = 1500;

	private long interval = DEFAULT_INTERVAL;
	private boolean isAutoScroll = false;
	private boolean isAttached = false;
	private Handler handler = new Handler(Looper.getMainLooper());

	private Runnable scrollTask = new Runnable() {
		@Override
		public void run() {
			scrollOnce();
			sendScrollMessage();
		}
	};

	public AutoScrollViewPager(Context context) {
		super(context);
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public void startAutoScroll() {
		isAutoScroll = true;
		sendScrollMessage();
	}

	private void sendScrollMessage() {
		handler.removeCallbacks(scrollTask);
		if (isAutoScroll && isAttached) {
			handler.postDelayed(scrollTask, interval);
		}
	}

	/**
	 * Moves one page on; after the last page comes the first.
	 */
	private void scrollOnce() {
		PagerAdapter adapter = getAdapter();
		if (adapter == null || adapter.getCount() <= 1) {
			return;
		}
		int next = getCurrentItem() + 1;
		if (next >= adapter.getCount()) {
			setCurrentItem(0, false);
		} else {
			setCurrentItem(next, true);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		isAttached = true;
		sendScrollMessage();
	}

	@Override
	protected void onDetachedFromWindow() {
		isAttached = false;
		handler.removeCallbacks(scrollTask);
		super.onDetachedFromWindow();
	}
}
