/*
 * Binds Live entries to list rows, where a null entry is a load-more footer. That footer is one
 * FooterView built on first use at the display width, set to status 1 on each bind, with clicks on
 * its layout forwarded to the listener from setOnFooterViewClickListener. Other rows show title,
 * the current program, and the next program as HH:mm, a full-width space and content, clearing
 * both lines first so recycled rows carry no stale text. Rows reuse a ViewHolder tag unless the
 * offered view is the footer.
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
import com.velnomex.bucphone.bean.Live;
import com.velnomex.bucphone.bean.NowLiveDateItem;
import com.velnomex.bucphone.cache.ImageLoader;
import com.velnomex.bucphone.widget.pagerloader.FooterView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class LiveListAdapter extends BaseAdapter {
	protected LayoutInflater mInflater;
	private Context mContext;
	private List<Live> mList;
	/**
	 * Reassigned per getView call to the row being bound.
	 */
	private ViewHolder holder;
	/**
	 * Created lazily for the first null entry and reused for every later one.
	 */
	private FooterView footerView;
	private OnClickListener footerClickListener;
	public ImageLoader imageLoader;



	/**
	 * The context must be an Activity: building the footer casts it to read the screen width.
	 */
	public LiveListAdapter(List<Live> mList, Context context) {
		this.mContext = context;
		mInflater = LayoutInflater.from(context);
		setData(mList);
		imageLoader = ImageLoader.getInstance();
	}

	public void setOnFooterViewClickListener(OnClickListener l) {
		footerClickListener = l;
	}

	/**
	 * The default display's width in pixels, giving the footer full-screen width.
	 */
	private int getDisplayWidth(Activity activity) {
		return activity.getWindowManager().getDefaultDisplay().getWidth();
	}

	public FooterView getFooterView() {
		return footerView;
	}

	/**
	 * A no-op until a null entry has caused the footer to be created.
	 */
	public void setFooterViewStatus(int status) {
		if (footerView != null) {
			footerView.setStatus(status);
		}
	}

	public void setData(List<Live> contents) {
		if (contents != null) {
			mList = contents;
		} else {
			mList = new ArrayList<Live>();
		}
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Live live = mList.get(position);
		// A null element marks where the footer goes.
		if (live == null) {
			if (footerView == null) {
				footerView = new FooterView(parent.getContext());
				//resift window layout
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(
						getDisplayWidth((Activity)mContext),
						AbsListView.LayoutParams.WRAP_CONTENT);
				footerView.setLayoutParams(params);
				View footerLayout = footerView.findViewById(R.id.foot_view_layout);
				// Reads footerClickListener when clicked, so it may be set after the footer
				// exists.
				footerLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (footerClickListener != null) {
							footerClickListener.onClick(v);
						}
					}
				});
			}
			// Status 1 is applied on every bind, replacing any status set earlier.
			setFooterViewStatus(1);
			return footerView;
		}

		// The footer carries no ViewHolder tag, so reusing it would fail the cast; a new row is
		// inflated instead.
		if (convertView == null
				|| (convertView != null && convertView == footerView)) {
			// Passing parent with attachToRoot false gives the row the parent's layout params
			// without attaching it; the list attaches the returned view itself.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.liveselect_item, parent, false);
			holder = new ViewHolder();
			holder.head = (ImageView) convertView.findViewById(R.id.live_thumb_imageview);
			holder.title = (TextView) convertView.findViewById(R.id.live_video_title_textview);
			holder.nowlive = (TextView) convertView.findViewById(R.id.live_video_nowlive_textview);
			holder.nextlive = (TextView) convertView.findViewById(R.id.live_video_nextlive_textview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.title.setText(live.getTitle());
		// Cleared before filling so a recycled row shows nothing for a missing now or next
		// program.
		holder.nowlive.setText("");
		holder.nextlive.setText("");
		NowLiveDateItem now=live.getNowLive();
		if(now!=null){
			holder.nowlive.setText(now.getLiveContent());
		}
		NowLiveDateItem next=live.getNextLive();
		if(next!=null){
			// 24-hour format in the default time zone: a start at 07:30 shows "07:30" plus the
			// full-width space and content.
			SimpleDateFormat sdf=new SimpleDateFormat("HH:mm");
			holder.nextlive.setText(sdf.format(next.getLiveDate()) + "　" + next.getLiveContent());
		}
		if (live.getLogo() != null) {
			holder.head.setTag(live.getLogo());
			imageLoader.displayImage(live.getLogo(), holder.head);
		}
		return convertView;
	}
	private class ViewHolder {
		ImageView head;
		TextView title;
		TextView nowlive;
		TextView nextlive;
	}
}
