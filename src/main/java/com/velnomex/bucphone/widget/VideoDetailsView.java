/*
 * Shows one video's genre, cast and description as three stacked text views in a scrollable panel.
 * initView builds the views once, and setData only rewrites their text, so the same panel can be
 * refilled with another Video.
 */
package com.velnomex.bucphone.widget;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velnomex.bucphone.bean.Video;

public class VideoDetailsView extends ScrollView implements
		ResettableView<Video> {
	LinearLayout mLinearLayout;

	TextView genreView;
	TextView starringView;
	TextView descriptionView;

	Context mContext;

	Video mVideo;

	public VideoDetailsView(Context context) {
		super(context);
		mContext = context;
		// An empty Video is stored but setData is not called, so the text views stay blank until
		// data is given.
		mVideo = new Video();
		initView();
	}

	public VideoDetailsView(Context context, Video video) {
		super(context);
		mContext = context;
		mVideo = video;
		initView();
		// Must come after initView, because setData writes into the views it creates; video must
		// be non-null since its getters are called directly.
		setData(video);
	}

	public void initView() {
		mLinearLayout = new LinearLayout(mContext);
		genreView = new TextView(mContext);
		starringView = new TextView(mContext);
		descriptionView = new TextView(mContext);

		genreView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		genreView.setPadding(0, 10, 0, 0);

		starringView.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		starringView.setPadding(0, 5, 0, 0);

		descriptionView.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		descriptionView.setPadding(0, 10, 0, 0);
		// The description gets 3 extra pixels of spacing plus a 1.2 multiplier between lines.
		descriptionView.setLineSpacing(3f, 1.2f);

		// A ScrollView holds a single direct child, so the three text views go into one vertical
		// LinearLayout, which is added last.
		mLinearLayout.addView(genreView);
		mLinearLayout.addView(starringView);
		mLinearLayout.addView(descriptionView);
		mLinearLayout.setPadding(10, 0, 10, 0);
		mLinearLayout.setOrientation(LinearLayout.VERTICAL);
		mLinearLayout.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		addView(mLinearLayout);
	}

	@Override
	public void setData(Video data) {
		mVideo = data;
		genreView.setText("类型：" + mVideo.getGenre());
		starringView.setText("主演：" + mVideo.getStarring());
		descriptionView.setText(mVideo.getDescription());
	}

	@Override
	public String toString() {
		return "影片简介";
	}

}
