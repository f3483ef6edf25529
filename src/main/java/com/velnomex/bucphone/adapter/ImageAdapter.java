package com.velnomex.bucphone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velnomex.bucphone.R;
import com.velnomex.bucphone.image.WipicoImage;

import java.util.List;

/**
 * The phone's pictures as a grid of thumbnails, from the reduced copy where there is one.
 */
public class ImageAdapter extends BaseAdapter {
	private final Context mContext;
	private final List<WipicoImage> listDatas;

	public ImageAdapter(Context context, List<WipicoImage> listDatas) {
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
		ImageView image = (ImageView) (convertView != null ? convertView
				: LayoutInflater.from(mContext).inflate(R.layout.item_image, parent, false));
		ImageLoader.getInstance().displayImage("file://" + listDatas.get(position).getUrl(), image);
		return image;
	}
}
