/*
 * Shows one video's preview image and passes taps on its clickable overlay to an item-level
 * listener, along with the video. setContents stores the video and loads its title image into the
 * preview. setOnClickListener turns the overlay on. A tap is dropped if no listener is set or no
 * video has been set yet.
 */
package com.velnomex.bucphone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.velnomex.bucphone.R;
import com.velnomex.bucphone.bean.Video;
import com.velnomex.bucphone.cache.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class VideoRecommendItemView extends FrameLayout implements
		View.OnClickListener {

	/**
	 * This is a separate listener type from View's, and it receives the tapped view and its video.
	 */
	public interface OnClickListener {
		void onClick(View view, Video item);
	}

	private ImageView preview;
	private View clickView;

	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	private Video contents;
	private OnClickListener listener;

	public VideoRecommendItemView(Context context) {
		// Passing null attributes makes both constructors inflate the layout the same way.
		this(context, null);
	}

	public VideoRecommendItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		imageLoader = ImageLoader.getInstance();
		View view = LayoutInflater.from(context).inflate(
				R.layout.layout_video_recommend_channel_content_item, this);
		preview = (ImageView) view
				.findViewById(R.id.item_video_preview_image);
		clickView = view.findViewById(R.id.item_video_clickable);
		clickView.setOnClickListener(this);
	}

	public Video getContents() {
		return contents;
	}

	/**
	 * contents must not be null, because its title image URL is read directly.
	 */
	public void setContents(Video contents) {
		this.contents = contents;
		String imageUrl = contents.getTitleImg();
		imageLoader.displayImage(imageUrl, preview);
	}

	@Override
	public void onClick(View v) {
		if (listener != null && contents != null) {
			listener.onClick(this, contents);
		}
	}

	/**
	 * Only the overlay changes, not this frame: when clickable it gets the title background,
	 * otherwise it is transparent.
	 */
	@Override
	public void setClickable(boolean clickable) {
		clickView.setClickable(clickable);
		clickView.setBackgroundResource(clickable ? R.drawable.video_channel_title_bg
				: android.R.color.transparent);
	}

	/**
	 * Any call makes the overlay clickable, even with null. With a null listener, taps still reach
	 * onClick, which then ignores them.
	 */
	public void setOnClickListener(OnClickListener l) {
		setClickable(true);
		listener = l;
	}
}
