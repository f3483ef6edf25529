/*
 * Binds Live entries to liveselect_item grid cells: channel title, the current program's content,
 * and the next program as its HH:mm start time, a full-width space and its content. Both program
 * lines are cleared before filling, so a recycled cell shows no stale text when an entry lacks a
 * program. The logo is loaded through the singleton ImageLoader when it is non-null. A null list
 * becomes an empty one.
 */
package com.velnomex.bucphone.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnomex.bucphone.R;
import com.velnomex.bucphone.bean.Live;
import com.velnomex.bucphone.bean.NowLiveDateItem;
import com.velnomex.bucphone.cache.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class LiveGridAdapter extends BaseAdapter {

	protected LayoutInflater mInflater;
	private List<Live> mList;
	/**
	 * Reassigned on every getView call; it only refers to the cell being bound.
	 */
	private ViewHolder holder;
	public ImageLoader imageLoader;

	public LiveGridAdapter(List<Live> contents, Context context) {
		// With a null context mInflater stays null, so inflating a new cell in getView needs a
		// non-null context.
		if(context!=null){
			this.mInflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		setData(contents);
		imageLoader=ImageLoader.getInstance();
	}
	/**
	 * Null yields an empty list so getCount is 0; otherwise the list is used by reference.
	 */
	public void setData(List<Live> contents){
		if(contents!=null){
			mList=contents;
		}else{
			mList=new ArrayList<Live>();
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
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.liveselect_item, null);
			holder.head = (ImageView) convertView.findViewById(R.id.live_thumb_imageview);
			holder.title=(TextView)convertView.findViewById(R.id.live_video_title_textview);
			holder.nowlive=(TextView)convertView.findViewById(R.id.live_video_nowlive_textview);
			holder.nextlive=(TextView)convertView.findViewById(R.id.live_video_nextlive_textview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Live l = mList.get(position);
		holder.title.setText(l.getTitle());
		// Clearing first matters for recycled cells: without it a Live lacking now or next
		// programs would show the previous entry's text.
		holder.nowlive.setText("");
		holder.nextlive.setText("");
		NowLiveDateItem now=l.getNowLive();
		if(now!=null){
			holder.nowlive.setText(now.getLiveContent());
		}
		NowLiveDateItem next=l.getNextLive();
		if(next!=null){
			// A 24-hour pattern in the default time zone, so a next program starting at 21:05
			// local time shows as "21:05", then the full-width space, then its content.
			SimpleDateFormat sdf=new SimpleDateFormat("HH:mm");
			holder.nextlive.setText(sdf.format(next.getLiveDate()) + "　" + next.getLiveContent());
		}
		// Only a Java null skips the load; any other logo value, empty text included, is passed to
		// the loader.
		if (l.getLogo() != null) {
			holder.head.setTag(l.getLogo());
			imageLoader.displayImage(l.getLogo(), holder.head);
		}
		return convertView;
	}
	static class ViewHolder {
		ImageView head;
		TextView title;
		TextView nowlive;
		TextView nextlive;
	}
}
