/*
 * Play-history rows: the title, then a finished label when state is 1, otherwise the time watched
 * so far.
 */
package com.velnomex.bucphone.adapter;

import android.content.Context;

import com.velnomex.bucphone.bean.PlayRecord;
import com.velnomex.bucphone.util.MultimediaUtil;

import java.util.List;

public class HistoryAdapter extends RowAdapter<PlayRecord> {

	public HistoryAdapter(Context context, List<PlayRecord> listDatas) {
		super(context, listDatas);
	}

	@Override
	protected void bind(PlayRecord item, ViewHolder holder) {
		holder.title.setText(item.getTitle());
		// The play time is cast to int before MultimediaUtil.showTime formats it; the row image
		// stays the placeholder.
		holder.subtitle.setText(item.getState() == 1 ? "已看完"
				: "观看至 " + MultimediaUtil.showTime((int) item.getPlayTime()));
	}
}
