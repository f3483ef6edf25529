/*
 * Rows of local videos: the name, then the size and length formatted by MultimediaUtil and
 * separated by two spaces; the row image stays the placeholder that RowAdapter sets.
 */
package com.velnomex.bucphone.adapter;

import android.content.Context;
import android.widget.ListView;

import com.velnomex.bucphone.bean.FileInfo;
import com.velnomex.bucphone.util.MultimediaUtil;

import java.util.List;

/**
 * The phone's videos with their size and length.
 */
public class VideoListAdapter extends RowAdapter<FileInfo> {
	private final ListView mListView;

	public VideoListAdapter(Context context, List<FileInfo> listDatas, ListView listView) {
		super(context, listDatas);
		mListView = listView;
	}

	@Override
	protected void bind(FileInfo item, ViewHolder holder) {
		holder.title.setText(item.getName());
		holder.subtitle.setText(MultimediaUtil.showSize(item.getSize()) + "  " + MultimediaUtil.showTime(item.getDuration()));
	}
}
