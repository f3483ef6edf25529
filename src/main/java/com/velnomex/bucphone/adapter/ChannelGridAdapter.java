/*
 * Binds a list of Video items to grid cells inflated from channelselect_item, showing each title
 * and loading its title image through the shared ImageLoader. Cells are recycled by storing a
 * ViewHolder as the view's tag. The list is held by reference, so callers change it or call
 * setData and then notify the adapter.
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
import com.velnomex.bucphone.bean.Video;
import com.velnomex.bucphone.cache.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ChannelGridAdapter extends BaseAdapter {
	protected LayoutInflater mInflater;
	private List<Video> mVideos;
	/**
	 * Reassigned on every getView call, so it only describes the row currently being bound.
	 */
	private ViewHolder holder;
	public ImageLoader imageLoader;

	public ChannelGridAdapter(Context context, List<Video> contents) {
		// When context is null mInflater stays null, so a non-null context is needed before
		// getView has to inflate a new cell.
		if (context != null)
			this.mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setData(contents);
		imageLoader = ImageLoader.getInstance();
	}

	public void setData(List<Video> contents) {
		// A null list becomes an empty one so getCount returns 0 instead of throwing; a non-null
		// list is kept by reference, not copied.
		if (contents != null) {
			mVideos = contents;
		} else {
			mVideos = new ArrayList<Video>();
		}
	}

	@Override
	public int getCount() {
		return mVideos.size();
	}

	@Override
	public Object getItem(int position) {
		return mVideos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.channelselect_item, null);
			holder.head = (ImageView) convertView.findViewById(R.id.channel_thumb_imageview);
			holder.text = (TextView) convertView.findViewById(R.id.channel_video_title_textview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Video v = mVideos.get(position);
		holder.text.setText(v.getTitle());
		// The image is loaded only when the value is neither the literal text "null" nor empty;
		// the URL is set as the view's tag before the load starts.
		if (!("null".equals(v.getTitleImg()) || "".equals(v.getTitleImg()))) {
			holder.head.setTag(v.getTitleImg());
			imageLoader.displayImage(v.getTitleImg(), holder.head);
		}
		return convertView;
	}

  static class ViewHolder {
		ImageView head;
		TextView text;
	}
}
