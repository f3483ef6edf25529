/*
 * Shows a video's chapters in four columns through an ArrayAdapter of VideoItem; setData refills
 * it, and each cell is labelled by its number rather than by the item's text.
 */
package com.velnomex.bucphone.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.velnomex.bucphone.R;
import com.velnomex.bucphone.bean.Video;
import com.velnomex.bucphone.bean.VideoItem;

import java.util.ArrayList;

/**
 * The chapters of a video, one cell per VideoItem; a cell's position is its chapter.
 */
public class VideoChapterGridView extends GridView implements ResettableView<Video> {
	private final ArrayAdapter<VideoItem> mAdapter;

	public VideoChapterGridView(Context context, Video video) {
		super(context);
		setNumColumns(4);
		mAdapter = new ArrayAdapter<VideoItem>(context, R.layout.item_chapter, new ArrayList<VideoItem>()) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// super.getView fills a TextView from item_chapter with the item's text, which is
				// then replaced by position + 1, so chapter 0 reads "1".
				TextView cell = (TextView) super.getView(position, convertView, parent);
				cell.setText(String.valueOf(position + 1));
				return cell;
			}
		};
		setAdapter(mAdapter);
		setData(video);
	}

	@Override
	public void setData(Video video) {
		// Clears first, so a video with a null itemList leaves an empty grid instead of the
		// previous chapters.
		mAdapter.clear();
		if (video.getItemList() != null) {
			mAdapter.addAll(video.getItemList());
		}
	}

	@Override
	public String toString() {
		return "剧集";
	}
}
