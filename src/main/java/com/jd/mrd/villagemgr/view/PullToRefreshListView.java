package com.jd.mrd.villagemgr.view;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jd.mrd.villagemgr.R;

/**
 * A ListView with two optional loaders.
 * <ul>
 * <li>Head refresh (setonRefreshListener): pulling the list down from its top shows the
 * pull_to_refresh header; releasing it once it is fully shown calls onRefresh() and keeps the
 * header in its "refreshing" state until onHeadRefreshComplete().</li>
 * <li>Foot load (setFootLoadListener): scrolling to the last row calls nextLoad(rows) and shows
 * the footer until onFootContinusComplete(); no further nextLoad is made meanwhile.</li>
 * </ul>
 * The header and footer are not selectable list items, so item clicks only reach the rows.
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnHeadRefreshListener {
		void onRefresh();
	}

	public interface OnContinusLoadListener {
		/**
		 * @param count the number of rows the adapter holds (headers and footer excluded)
		 */
		void nextLoad(int count);
	}

	private static final int STATUS_DONE = 0;
	private static final int STATUS_PULL_TO_REFRESH = 1;
	private static final int STATUS_RELEASE_TO_REFRESH = 2;
	private static final int STATUS_REFRESHING = 3;
	// The header moves by half the finger's distance.
	private static final int RATIO = 2;

	private View header;
	private ImageView arrow;
	private ProgressBar progressBar;
	private TextView description;
	private TextView updateAt;
	private int headerHeight;
	private int status = STATUS_DONE;
	private boolean isRecording = false;
	private boolean isPulling = false;
	private float downY;
	private long lastUpdateTime = -1;

	private View footer;
	private View footContent;
	private boolean isFootLoading = false;
	private int scrollState = SCROLL_STATE_IDLE;

	private OnHeadRefreshListener refreshListener;
	private OnContinusLoadListener footLoadListener;

	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		header = inflater.inflate(R.layout.pull_to_refresh, this, false);
		arrow = (ImageView) header.findViewById(R.id.arrow);
		progressBar = (ProgressBar) header.findViewById(R.id.progress_bar);
		description = (TextView) header.findViewById(R.id.description);
		updateAt = (TextView) header.findViewById(R.id.updated_at);
		header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headerHeight = header.getMeasuredHeight();
		// Hidden above the list until pulled.
		setHeaderTop(-headerHeight);
		updateHeaderView();
		addHeaderView(header, null, false);
		setOnScrollListener(this);
	}

	public void setonRefreshListener(OnHeadRefreshListener listener) {
		this.refreshListener = listener;
	}

	/**
	 * Ends the refresh: hides the header and records the time shown as "last updated".
	 */
	public void onHeadRefreshComplete() {
		status = STATUS_DONE;
		lastUpdateTime = System.currentTimeMillis();
		setHeaderTop(-headerHeight);
		updateHeaderView();
	}

	public void setFootLoadListener(OnContinusLoadListener listener) {
		this.footLoadListener = listener;
		if (footer == null) {
			footer = LayoutInflater.from(getContext()).inflate(R.layout.pull_to_refresh_foot, this, false);
			footContent = footer.findViewById(R.id.pull_to_refresh_foot_content);
			footContent.setVisibility(View.GONE);
			addFooterView(footer, null, false);
		}
	}

	/**
	 * Ends a foot load: hides the footer and lets the next scroll to the end load again.
	 */
	public void onFootContinusComplete() {
		isFootLoading = false;
		if (footContent != null) {
			footContent.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (refreshListener == null || status == STATUS_REFRESHING) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			isPulling = false;
			isRecording = getFirstVisiblePosition() == 0;
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A move can arrive without its down when a row took the down first.
			if (!isRecording && getFirstVisiblePosition() == 0) {
				isRecording = true;
				downY = ev.getY();
			} else if (isRecording && !isPulling && getFirstVisiblePosition() != 0) {
				// The list has scrolled away from its top; this gesture is a plain scroll.
				isRecording = false;
			}
			if (isRecording) {
				int distance = (int) ((ev.getY() - downY) / RATIO);
				if (distance > 0 || isPulling) {
					if (!isPulling) {
						// The list itself must not scroll or click while the header is pulled.
						isPulling = true;
						cancelSuper(ev);
					}
					if (distance < 0) {
						distance = 0;
					}
					if (distance >= headerHeight) {
						status = STATUS_RELEASE_TO_REFRESH;
					} else if (distance > 0) {
						status = STATUS_PULL_TO_REFRESH;
					} else {
						status = STATUS_DONE;
					}
					setHeaderTop(distance - headerHeight);
					updateHeaderView();
					setSelection(0);
					return true;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isRecording = false;
			if (isPulling) {
				isPulling = false;
				if (status == STATUS_RELEASE_TO_REFRESH && ev.getAction() == MotionEvent.ACTION_UP) {
					status = STATUS_REFRESHING;
					setHeaderTop(0);
					updateHeaderView();
					refreshListener.onRefresh();
				} else {
					status = STATUS_DONE;
					setHeaderTop(-headerHeight);
					updateHeaderView();
				}
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void cancelSuper(MotionEvent ev) {
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
	}

	private void setHeaderTop(int top) {
		header.setPadding(header.getPaddingLeft(), top, header.getPaddingRight(), header.getPaddingBottom());
	}

	private void updateHeaderView() {
		switch (status) {
		case STATUS_RELEASE_TO_REFRESH:
			description.setText(R.string.release_to_refresh);
			arrow.setVisibility(View.VISIBLE);
			arrow.setRotation(180);
			progressBar.setVisibility(View.GONE);
			break;
		case STATUS_REFRESHING:
			description.setText(R.string.refreshing);
			arrow.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			break;
		default:
			description.setText(R.string.pull_to_refresh);
			arrow.setVisibility(View.VISIBLE);
			arrow.setRotation(0);
			progressBar.setVisibility(View.GONE);
			break;
		}
		if (lastUpdateTime == -1) {
			updateAt.setText(R.string.not_updated_yet);
		} else {
			updateAt.setText(getResources().getString(R.string.updated_at,
					DateFormat.format("yyyy-MM-dd HH:mm", lastUpdateTime)));
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
		if (scrollState == SCROLL_STATE_IDLE) {
			checkFootLoad();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Only a scroll by the user loads more, not the layout of a new page.
		if (scrollState != SCROLL_STATE_IDLE) {
			checkFootLoad();
		}
	}

	private void checkFootLoad() {
		if (footLoadListener == null || isFootLoading) {
			return;
		}
		ListAdapter adapter = getAdapter();
		if (adapter == null) {
			return;
		}
		int total = adapter.getCount();
		int rows = total - getHeaderViewsCount() - getFooterViewsCount();
		if (rows <= 0) {
			return;
		}
		// The last row (the one above the footer) is on screen.
		if (getLastVisiblePosition() >= total - 1 - getFooterViewsCount()) {
			isFootLoading = true;
			footContent.setVisibility(View.VISIBLE);
			footLoadListener.nextLoad(rows);
		}
	}
}
