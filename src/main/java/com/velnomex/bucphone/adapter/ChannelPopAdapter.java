/*
 * Shows Channel<Video> entries as activity_channel_pop_item rows with a title and an image,
 * recycling rows through a ViewHolder stored as the tag. The image is requested from the singleton
 * ImageLoader only when the channel's title image is neither the text "null" nor empty. getItem
 * returns null, so callers look up the channel in their own list by position.
 */
package com.velnomex.bucphone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnomex.bucphone.R;
import com.velnomex.bucphone.bean.Channel;
import com.velnomex.bucphone.bean.Video;
import com.velnomex.bucphone.cache.ImageLoader;

import java.util.List;

public class ChannelPopAdapter extends BaseAdapter {
	private List<Channel<Video>> channels;
	private Context mContext;
	public ImageLoader imageLoader;

	public ChannelPopAdapter(Context mContext, List<Channel<Video>> channels) {
		super();
		this.mContext = mContext;
		// Kept by reference and never replaced, so getCount needs this list to be non-null.
		this.channels = channels;
		this.imageLoader=ImageLoader.getInstance();
		
	}

	@Override
	public int getCount() {
		return channels.size();
	}

	@Override
	public Object getItem(int position) {
		// Always null; item data is only reachable through the caller's list.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A recycled row already has its ViewHolder tag, so inflation and the lookups run once per
		// row.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_channel_pop_item, null);
			viewHolder.image = (ImageView) convertView.findViewById(R.id.channel_view);
			viewHolder.value = (TextView) convertView.findViewById(R.id.channel_value);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		Channel<Video> c = this.channels.get(position);

		viewHolder.value.setText(c.getTitle());
		// An empty or "null" image value leaves the ImageView untouched.
		if (!("null".equals(c.getTitleImage()) || "".equals(c.getTitleImage()))) {
			// The tag holds the channel title, while displayImage receives the image URL.
			viewHolder.image.setTag(c.getTitle());
			imageLoader.displayImage(c.getTitleImage(), viewHolder.image);
		}
		return convertView;
	}

	private class ViewHolder {
		ImageView image;
		TextView value;
	}
}
