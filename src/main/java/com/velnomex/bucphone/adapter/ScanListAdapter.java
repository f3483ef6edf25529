/*
 * Shows Device entries as activity_wlan_ssid_item rows with the device name and a lock icon,
 * recycling rows through a ViewHolder tag. The icon is hidden when capabilities are null;
 * otherwise it shows locked when the lowercased capabilities contain "wep" or "wpa".
 * selectPosition stores a caller-chosen index, -1 meaning none, and getView does not read it.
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
import com.velnomex.wipico.bean.Device;

import java.util.List;

/**
 * 设备扫描列表适配器
 * 
 */
public class ScanListAdapter extends BaseAdapter {
	private List<Device> listDatas;
	private Context mContext;
	public LayoutInflater layoutInflater;
	// [start] private field
	private int selectPosition = -1;

	// [end] private field
	// [start] constructor
	/**
	 * 构造方法
	 * 
	 * @param context
	 */
	public ScanListAdapter(Context context, List<Device> mList) {
		super();
		this.mContext = context;
		this.listDatas = mList;
		this.layoutInflater = LayoutInflater.from(context);
	}

	// [end] constructor
	// [start] public interface
	public int getCheckPosition() {
		// Returns -1 until setCheckPosition has been called.
		return this.selectPosition;
	}

	/**
	 * Stored as given, with no range check against the list size.
	 */
	public void setCheckPosition(int position) {
		this.selectPosition = position;
	}

	// [end] public interface
	// [start] override method
	@Override
	public int getCount() {
		return listDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return listDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		// A recycled row already carries its ViewHolder tag, so the lookups run once per row.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.activity_wlan_ssid_item, null);
			viewHolder.wifi_name = (TextView) convertView.findViewById(R.id.wifi_name);
			viewHolder.icon_lock = (ImageView) convertView.findViewById(R.id.icon_lock);
			convertView.setTag(viewHolder);
		} else
			viewHolder = (ViewHolder) convertView.getTag();

		Device bean = listDatas.get(position);
		// A hidden icon stays hidden on reuse only until a device with capabilities sets it
		// visible again.
		if (bean.getCapabilities() == null) {
			viewHolder.icon_lock.setVisibility(View.GONE);

		} else {
			// A recycled row may come from a device whose icon was hidden.
			viewHolder.icon_lock.setVisibility(View.VISIBLE);
			boolean isLock = false;
			// The substring test is case-insensitive, so "[WPA2-PSK-CCMP][ESS]" contains "wpa" and
			// shows the lock, while "[ESS]" shows the unlocked icon.
			if (bean.getCapabilities().toLowerCase().indexOf("wep") != -1 || bean.getCapabilities().toLowerCase().indexOf("wpa") != -1)
				isLock = true;

			if (isLock)
				viewHolder.icon_lock.setImageResource(R.drawable.ic_setting_wifi_lock);
			else
				viewHolder.icon_lock.setImageResource(R.drawable.ic_setting_wifi_unlock);
		}
		// The name is set on every bind, so recycled rows never keep an old name.
		viewHolder.wifi_name.setText(bean.getDeviceName());
		return convertView;
	}

	// [end] override method
	// [start] inner class
	private class ViewHolder {
		TextView wifi_name;
		ImageView icon_lock;
	}
	// [end] inner class
}
