/*
 * Supplies a GridView as the refreshable view and adds long-click forwarding to the inherited
 * adapter setters.
 */
package com.velnomex.bucphone.widget.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * The grid takes numColumns, spacing and stretch from this view's layout attributes.
 */
public class PullToRefreshGridView extends PullToRefreshAdapterViewBase<GridView> {

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		GridView gridView = new GridView(context, attrs);
		// Overrides any id the grid read from the shared attrs, so the grid is not found under the
		// wrapper's own id.
		gridView.setId(android.R.id.list);
		return gridView;
	}

	public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
		getRefreshableView().setOnItemLongClickListener(listener);
	}
}
