package com.velnomex.bucphone.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.velnomex.bucphone.R;
import com.velnomex.bucphone.bean.Video;

import java.util.List;

/**
 * The banner: one poster per video, filling the gallery.
 */
public class GalleryAdapter extends BaseAdapter {
	private final Context mContext;
	private final List<Video> listDatas;

	public GalleryAdapter(Context context, List<Video> listDatas) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView image = convertView != null ? (ImageView) convertView : new ImageView(mContext);
		image.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		image.setImageResource(R.drawable.ic_image_default);
		RowAdapter.showImage(listDatas.get(position).getTitleImg(), image);
		return image;
	}
}
