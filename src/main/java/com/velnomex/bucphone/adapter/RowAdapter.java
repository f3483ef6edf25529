/*
 * Base for row adapters. getView inflates item_row once per recycled view, caches its three views
 * in a ViewHolder tag, resets the image to the placeholder and hands the element to the subclass's
 * bind. showImage is the shared loader for network addresses, also used by the grid and gallery
 * adapters.
 */
package com.velnomex.bucphone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnomex.bucphone.R;
import com.velnomex.bucphone.cache.ImageLoader;

import java.util.List;

/**
 * One item_row per element: an image, a title and a line below.
 */
public abstract class RowAdapter<T> extends ListDataAdapter<T> {

	public RowAdapter(Context context, List<T> listDatas) {
		super(context, listDatas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_row, parent, false);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.row_image);
			holder.title = (TextView) convertView.findViewById(R.id.row_title);
			holder.subtitle = (TextView) convertView.findViewById(R.id.row_subtitle);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Reset before bind, so a reused row never shows the previous element's image when bind
		// sets none.
		holder.image.setImageResource(R.drawable.ic_image_default);
		bind(listDatas.get(position), holder);
		return convertView;
	}

	protected abstract void bind(T item, ViewHolder holder);

	// 网络图片，空地址时保留占位图
	protected static void showImage(String url, ImageView image) {
		// The literal text "null" is rejected along with null and the empty string, so all three
		// leave the placeholder in place.
		if (url != null && !url.isEmpty() && !"null".equals(url)) {
			// Uses the app's own cache ImageLoader, not the Universal Image Loader that the
			// local-file adapters use.
			ImageLoader.getInstance().displayImage(url, image);
		}
	}

	public static class ViewHolder {
		public ImageView image;
		public TextView title;
		public TextView subtitle;
	}
}
