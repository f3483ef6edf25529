/*
 * Chapter list for the player: each item_row shows only the chapter title, with the image and
 * subtitle hidden.
 */
package com.velnomex.bucphone.adapter;

import android.content.Context;
import android.view.View;

import com.velnomex.bucphone.bean.VideoItem;

import java.util.List;

/**
 * The chapters listed in the full-screen player; a row's position is its chapter.
 */
public class PlayerAboutAdapter extends RowAdapter<VideoItem> {

	public PlayerAboutAdapter(Context context, List<VideoItem> listDatas) {
		super(context, listDatas);
	}

	@Override
	protected void bind(VideoItem item, ViewHolder holder) {
		// Set to GONE on every bind, since RowAdapter.getView resets only the image resource and
		// not visibility.
		holder.image.setVisibility(View.GONE);
		holder.title.setText(item.getItem_Title());
		holder.subtitle.setVisibility(View.GONE);
	}
}
