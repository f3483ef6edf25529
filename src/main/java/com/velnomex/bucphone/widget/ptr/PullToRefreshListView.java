/*
 * Supplies a plain ListView, built without the layout attributes, and places the loading header
 * inside it as a header view.
 */
package com.velnomex.bucphone.widget.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * The loading header is the list's first row, so item positions start at 1.
 */
public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context);
		listView.setId(android.R.id.list);
		return listView;
	}

	@Override
	protected void addHeader(View header) {
		// The header is passed as not selectable, so the header row gives no item clicks.
		getRefreshableView().addHeaderView(header, null, false);
	}
}
