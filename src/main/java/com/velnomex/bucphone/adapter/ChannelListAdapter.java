/*
 * Binds Videos to list rows, where a null entry marks a load-more footer. For that entry getView
 * returns a single FooterView, built on first use at the display's width, and sets its status to 1
 * on every bind. Clicks on its inner layout go to the listener from setOnFooterViewClickListener.
 * Other rows inflate channelselect_item and are recycled through ViewHolder tags, except when the
 * recycled view is the footer, which carries no holder.
 */
package com.velnomex.bucphone.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnomex.bucphone.R;
import com.velnomex.bucphone.bean.Video;
import com.velnomex.bucphone.cache.ImageLoader;
import com.velnomex.bucphone.widget.pagerloader.FooterView;

import java.util.ArrayList;
import java.util.List;

public class ChannelListAdapter extends BaseAdapter {

	protected LayoutInflater mInflater;
	private Context mContext;
	private List<Video> mVideos;
	private ViewHolder holder;
	/**
	 * A single instance, created the first time a null entry is bound and returned for every later
	 * one.
	 */
	private FooterView footerView;
	private OnClickListener footerClickListener;
	public ImageLoader imageLoader;

	/**
	 * The context must be an Activity, because building the footer casts it to read the display
	 * width.
	 */
	public ChannelListAdapter(List<Video> mList, Context context) {
		this.mContext = context;
		mInflater = LayoutInflater.from(context);
		setData(mList);
		imageLoader = ImageLoader.getInstance();
	}

	public void setOnFooterViewClickListener(OnClickListener l) {
		footerClickListener = l;
	}

	/**
	 * The width in pixels of the default display, used so the footer spans the full screen.
	 */
	private int getDisplayWidth(Activity activity) {
		return activity.getWindowManager().getDefaultDisplay().getWidth();
	}

	public FooterView getFooterView() {
		return footerView;
	}

	/**
	 * Does nothing until the footer has been created by a bound null entry.
	 */
	public void setFooterViewStatus(int status) {
		if (footerView != null) {
			footerView.setStatus(status);
		}
	}

	public void setData(List<Video> contents) {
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

	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Video video = mVideos.get(position);
		// A null entry in the list is the footer position, not a video.
		if (video == null) {
			if (footerView == null) {
				footerView = new FooterView(parent.getContext());
				//resift window layout
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(
						getDisplayWidth((Activity)mContext),
						AbsListView.LayoutParams.WRAP_CONTENT);
				footerView.setLayoutParams(params);
				View footerLayout = footerView.findViewById(R.id.foot_view_layout);
				// The listener field is read at click time, so a listener set after the footer was
				// built still receives clicks.
				footerLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (footerClickListener != null) {
							footerClickListener.onClick(v);
						}
					}
				});
			}
			// The status is reset to 1 each time the footer is bound, overriding any value set
			// earlier through setFooterViewStatus.
			setFooterViewStatus(1);
			return footerView;
		}

		// The footer has no ViewHolder tag, so when the list offers it for reuse a fresh row is
		// inflated instead of casting its tag.
		if (convertView == null
				|| (convertView != null && convertView == footerView)) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.channelselect_item, null);
			holder.head = (ImageView) convertView.findViewById(R.id.channel_thumb_imageview);
			holder.text = (TextView) convertView.findViewById(R.id.channel_video_title_textview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.text.setText(video.getTitle());
		// The image is loaded only when the value is neither "null" nor empty.
		if (!("null".equals(video.getTitleImg()) || "".equals(video.getTitleImg()))) {
			holder.head.setTag(video.getTitleImg());
			imageLoader.displayImage(video.getTitleImg(), holder.head);
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView head;
		TextView text;
	}
}
