/*
 * Supplies the toggle button and expandable panel for each row of a wrapped ListAdapter by finding
 * them by id in the row view, with R.id.expandable_toggle_button and R.id.expandable as the
 * defaults.
 */
package com.cymevan.karamtraining.List_item_slid_library;

import android.view.View;
import android.widget.ListAdapter;

import com.cymevan.karamtraining.R;

public class SlideExpandableListAdapter extends AbstractSlideExpandableListAdapter {
	private int expandToggleId;
	private int expandableId;

	public SlideExpandableListAdapter(ListAdapter wrapped) {
		this(wrapped, R.id.expandable_toggle_button, R.id.expandable);
	}

	public SlideExpandableListAdapter(ListAdapter wrapped, int toggle_button_id, int expandable_view_id) {
		super(wrapped);

		this.expandToggleId = toggle_button_id;
		this.expandableId = expandable_view_id;
	}

	@Override
	public View getExpandToggleButton(View parent) {
		// Returns null when the row has no view with that id.
		return parent.findViewById(expandToggleId);
	}

	@Override
	public View getExpandableView(View parent) {
		return parent.findViewById(expandableId);
	}
}
