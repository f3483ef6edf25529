/*
 * Banner adapter that fills each gallery cell with one video's poster, cropped to the cell.
 */
package com.velnomex.bucphone.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;

import com.velnomex.bucphone.R;
import com.velnomex.bucphone.bean.Video;

import java.util.List;

/**
 * The banner: one poster per video, filling the gallery.
 */
public class GalleryAdapter extends ListDataAdapter<Video> {

	public GalleryAdapter(Context context, List<Video> listDatas) {
		super(context, listDatas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused as an ImageView. The placeholder is set every time, so a
		// recycled cell never shows the previous video's poster while the new one loads, and a
		// missing address leaves the placeholder.
		ImageView image = convertView != null ? (ImageView) convertView : new ImageView(mContext);
		image.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		image.setImageResource(R.drawable.ic_image_default);
		RowAdapter.showImage(listDatas.get(position).getTitleImg(), image);
		return image;
	}
}
