/*
 * Base adapter that reads the caller's list directly without copying it, so the count and items
 * follow every change the caller makes before notifying.
 */
package com.velnomex.bucphone.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * An adapter over the caller's own list, which the caller changes and then notifies.
 */
public abstract class ListDataAdapter<T> extends BaseAdapter {
	protected final Context mContext;
	protected final List<T> listDatas;

	public ListDataAdapter(Context context, List<T> listDatas) {
		this.mContext = context;
		this.listDatas = listDatas;
	}

	@Override
	public int getCount() {
		return listDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return listDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids are not stable when the list changes.
		return position;
	}
}
