/*
 * Search results as rows: the poster through showImage, the title, and an empty subtitle so a
 * recycled row drops its old text.
 */
package com.velnomex.bucphone.adapter;

import android.content.Context;

import com.velnomex.bucphone.bean.Video;

import java.util.List;

public class SearchAdapter extends RowAdapter<Video> {

	public SearchAdapter(Context context, List<Video> listDatas) {
		super(context, listDatas);
	}

	@Override
	protected void bind(Video item, ViewHolder holder) {
		showImage(item.getTitleImg(), holder.image);
		holder.title.setText(item.getTitle());
		holder.subtitle.setText("");
	}
}
