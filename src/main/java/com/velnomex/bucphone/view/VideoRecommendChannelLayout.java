/*
 * Builds one recommendation block for a channel: a title, a "more" link and six item views filled
 * from the channel's videos. The "more" link opens the channel list with the channel's ID and
 * title, and tapping an item opens the detail screen for that video. Only the constructor that
 * takes a Channel inflates and wires the views, so the other two leave viewList null and setData
 * would fail.
 */
package com.velnomex.bucphone.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnomex.bucphone.ChannelListActivity;
import com.velnomex.bucphone.R;
import com.velnomex.bucphone.VideoDetailActivity;
import com.velnomex.bucphone.bean.Channel;
import com.velnomex.bucphone.bean.Video;

import java.util.ArrayList;
import java.util.List;

public class VideoRecommendChannelLayout extends LinearLayout implements
		VideoRecommendItemView.OnClickListener {

	private LayoutInflater mInflater;
	private Context mContext;
	private Channel<Video> mChannel;
	private View rootView;

	private List<VideoRecommendItemView> viewList;

	public VideoRecommendChannelLayout(Context context) {
		super(context);
	}

	public VideoRecommendChannelLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Context and channel are stored before initView, which reads both.
	 */
	@SuppressLint("UseSparseArrays")
	public VideoRecommendChannelLayout(Context context, Channel<Video> channel) {
		this(context);
		this.mContext = context;
		this.mChannel = channel;
		mInflater = LayoutInflater.from(context);
		// Because this view is passed as the root, the layout's children are attached to it, and
		// the returned root is this layout.
		rootView = mInflater.inflate(R.layout.layout_video_recommend_channel, this);
		viewList = new ArrayList<VideoRecommendItemView>();
		initView();
	}

	private void initView() {
		TextView title = (TextView) rootView.findViewById(R.id.channel_title);
		title.setText(mChannel.getTitle());
		View more = rootView.findViewById(R.id.more);
		// The listener reads mChannel when it is clicked, so a later setData changes which channel
		// ID and title it sends.
		more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(),
						ChannelListActivity.class);
				intent.putExtra("goChannel", mChannel.getCID());
				intent.putExtra("channel", mChannel.getTitle());
				mContext.startActivity(intent);
			}
		});
		viewList.add((VideoRecommendItemView) rootView
				.findViewById(R.id.video_recommend_row_item1));
		viewList.add((VideoRecommendItemView) rootView
				.findViewById(R.id.video_recommend_row_item2));
		viewList.add((VideoRecommendItemView) rootView
				.findViewById(R.id.video_recommend_row_item3));
		viewList.add((VideoRecommendItemView) rootView
				.findViewById(R.id.video_recommend_row_item4));
		viewList.add((VideoRecommendItemView) rootView
				.findViewById(R.id.video_recommend_row_item5));
		viewList.add((VideoRecommendItemView) rootView
				.findViewById(R.id.video_recommend_row_item6));
		// This layout becomes each item's listener, so its onClick receives the tapped video.
		for (int i = 0; i < viewList.size(); i++) {
			viewList.get(i).setOnClickListener(this);
		}
		// This runs last because setData walks viewList, which must already hold all six items.
		setData(mChannel);
	}

	/**
	 * Item i shows video i of the channel. The contents list must have at least six entries or
	 * get(i) throws; any extra entries are ignored.
	 */
	public void setData(Channel<Video>  channel) {
		mChannel = channel;
		for (int i = 0; i < viewList.size(); i++) {
			VideoRecommendItemView view = viewList.get(i);
			view.setContents(mChannel.getContents().get(i));
		}
	}

	/**
	 * The video is put into a Bundle as a Serializable under the key "Video", and the intent
	 * carries that bundle.
	 */
	@Override
	public void onClick(View view, Video video) {
		Intent intent = new Intent(getContext(), VideoDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("Video",video);
		intent.putExtras(bundle);
		mContext.startActivity(intent);
	}
}
