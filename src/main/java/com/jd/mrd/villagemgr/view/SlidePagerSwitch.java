package com.jd.mrd.villagemgr.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A tab bar for a pager: one item view per title, inflated from itemLayoutRes into
 * titleContainer, and a cursor view (moveView) that slides under the selected item. The listener
 * fills each item as it is made (generateView, during construction) and styles the selected one
 * (selectToItem).
 * The cursor starts under the first item and moves by the distance between the items' left edges.
 */
public class SlidePagerSwitch {

	public interface SelectListener {
		void selectToItem(View view);

		void generateView(View view, String title, int index, SlidePagerSwitch slideSwitch);
	}

	private View[] itemViews;
	private View moveView;
	private SelectListener listener;

	public SlidePagerSwitch(Context context, int itemLayoutRes, String[] titles, ViewGroup titleContainer,
			View moveView, SelectListener listener) {
		this.moveView = moveView;
		this.listener = listener;
		LayoutInflater inflater = LayoutInflater.from(context);
		itemViews = new View[titles.length];
		for (int i = 0; i < titles.length; i++) {
			View itemView = inflater.inflate(itemLayoutRes, titleContainer, false);
			titleContainer.addView(itemView);
			itemViews[i] = itemView;
			listener.generateView(itemView, titles[i], i, this);
		}
	}

	/**
	 * Marks item index as selected and slides the cursor under it.
	 */
	public void select(int index) {
		listener.selectToItem(itemViews[index]);
		int offset = itemViews[index].getLeft() - itemViews[0].getLeft();
		moveView.animate().translationX(offset).setDuration(200).start();
	}

	/**
	 * @return the view with viewId inside item index
	 */
	public View getViewTips(int index, int viewId) {
		return itemViews[index].findViewById(viewId);
	}
}
