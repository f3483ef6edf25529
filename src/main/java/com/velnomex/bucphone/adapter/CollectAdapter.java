/*
 * Rows of collected videos: the network poster through RowAdapter.showImage, so an empty address
 * keeps the placeholder, then the title and a starring line with a label in front.
 */
package com.velnomex.bucphone.adapter;

import android.content.Context;

import com.velnomex.bucphone.bean.CollectRecord;

import java.util.List;

public class CollectAdapter extends RowAdapter<CollectRecord> {

	public CollectAdapter(Context context, List<CollectRecord> listDatas) {
		super(context, listDatas);
	}

	@Override
	protected void bind(CollectRecord item, ViewHolder holder) {
		showImage(item.getTitleImg(), holder.image);
		holder.title.setText(item.getTitle());
		holder.subtitle.setText("主演：" + item.getStarring());
	}
}
