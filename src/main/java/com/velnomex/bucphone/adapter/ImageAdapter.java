package com.velnomex.bucphone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velnomex.bucphone.R;
import com.velnomex.bucphone.image.WipicoImage;

import java.util.List;

/**
 * The phone's pictures as a grid of thumbnails, from the reduced copy where there is one.
 */
public class ImageAdapter extends ListDataAdapter<WipicoImage> {

	public ImageAdapter(Context context, List<WipicoImage> listDatas) {
		super(context, listDatas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast requires item_image's root to be an ImageView. A recycled cell is reused as is,
		// and displayImage replaces whatever it showed.
		ImageView image = (ImageView) (convertView != null ? convertView
				: LayoutInflater.from(mContext).inflate(R.layout.item_image, parent, false));
		ImageLoader.getInstance().displayImage("file://" + listDatas.get(position).getUrl(), image);
		return image;
	}
}
