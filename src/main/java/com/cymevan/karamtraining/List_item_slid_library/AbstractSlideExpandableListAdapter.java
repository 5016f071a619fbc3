/*
 * Adds slide-open detail panes to the rows of any existing list adapter. Row creation, counts,
 * ids, view types and observers all go to the wrapped adapter; only getView adds behaviour, asking
 * the subclass for two views inside each returned row. Because every bind hides the pane again, an
 * opened pane does not survive scrolling out and back or a data refresh.
 */
package com.cymevan.karamtraining.List_item_slid_library;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ListAdapter;

/**
 * Wraps a ListAdapter, handing every ListAdapter call to it (observers too, so its
 * notifyDataSetChanged refreshes the list). Each row's expandable view starts collapsed, and a
 * click on the row's toggle button slides it open or shut with ExpandCollapseAnimation.
 */
public abstract class AbstractSlideExpandableListAdapter implements ListAdapter {
	private static final int ANIMATION_DURATION = 300;
	private ListAdapter wrapped;

	public AbstractSlideExpandableListAdapter(ListAdapter wrapped) {
		this.wrapped = wrapped;
	}

	/**
	 * Both abstract lookups get the row from getView and must return views inside it; a null from
	 * either throws in getView.
	 */
	public abstract View getExpandToggleButton(View parent);

	public abstract View getExpandableView(View parent);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = wrapped.getView(position, convertView, parent);
		final View target = getExpandableView(row);
		target.setVisibility(View.GONE);
		// A fresh listener replaces the one bound to a recycled row, so the click always acts on
		// this row's own pane.
		getExpandToggleButton(row).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int type;
				// Chooses by the pane's visibility when clicked; a visible pane is already laid
				// out, so only the expand branch measures.
				if (target.getVisibility() == View.VISIBLE) {
					type = ExpandCollapseAnimation.COLLAPSE;
				} else {
					type = ExpandCollapseAnimation.EXPAND;
					// A view that has been GONE since it was bound has no measured height yet.
					View container = (View) target.getParent();
					// Width available inside the parent: a 400 px parent with 16 px padding on
					// each side gives 368, used as an upper bound while the height is left free.
					int width = container.getWidth() - container.getPaddingLeft() - container.getPaddingRight();
					target.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
							View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
				}
				Animation animation = new ExpandCollapseAnimation(target, type);
				animation.setDuration(ANIMATION_DURATION);
				target.startAnimation(animation);
			}
		});
		return row;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return wrapped.areAllItemsEnabled();
	}

	@Override
	public boolean isEnabled(int position) {
		return wrapped.isEnabled(position);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		wrapped.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		wrapped.unregisterDataSetObserver(observer);
	}

	@Override
	public int getCount() {
		return wrapped.getCount();
	}

	@Override
	public Object getItem(int position) {
		return wrapped.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return wrapped.getItemId(position);
	}

	@Override
	public boolean hasStableIds() {
		return wrapped.hasStableIds();
	}

	@Override
	public int getItemViewType(int position) {
		return wrapped.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount() {
		return wrapped.getViewTypeCount();
	}

	@Override
	public boolean isEmpty() {
		return wrapped.isEmpty();
	}
}
