/*
 * Feeds a list of Wi-Fi scan results into a list view, one row per network, showing its SSID and
 * an icon that encodes both whether the network is secured and its signal strength in four steps.
 * The adapter reads the caller's list directly, so getCount, getItem and getView show whatever
 * that list holds when the view asks, and the list must not be null.
 */
package com.velnomex.bucphone.adapter;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnomex.bucphone.R;
import com.velnomex.wipico.util.WifiAdmin;

import java.util.List;

public class WifiListAdapter extends BaseAdapter {
	private Context mContext;
	public LayoutInflater layoutInflater;
	// 网络管理
	private WifiAdmin wifiAdmin;

	// 连接管理器
	private ConnectivityManager connectionManager;
	private List<ScanResult> listDatas;

	public WifiListAdapter(Context context, List<ScanResult> listDatas) {
		this.mContext = context;
		this.wifiAdmin = WifiAdmin.getInstance(mContext);
		connectionManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		this.listDatas = listDatas;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return listDatas.size();
	}

	@Override
	public Object getItem(int arg0) {
		return listDatas.get(arg0);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Caches the row's two child views in the row's tag, so a recycled row skips the findViewById
	 * lookups.
	 */
	private class ViewHolder {
		TextView wifi_name;
		ImageView icon_lock;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.activity_wlan_ssid_item, null);
			holder.wifi_name = (TextView) convertView.findViewById(R.id.wifi_name);
			holder.icon_lock = (ImageView) convertView.findViewById(R.id.icon_lock);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ScanResult bean = listDatas.get(position);
		holder.wifi_name.setText(bean.SSID);
		boolean isLock = false ;
		// A network counts as secured when its capabilities string contains WEP or WPA in any
		// case; for example "[WPA2-PSK-CCMP][ESS]" lowercases to contain "wpa", while "[ESS]"
		// alone leaves the row unlocked.
		if(bean.capabilities.toLowerCase().indexOf("wep") != -1 ||
				bean.capabilities.toLowerCase().indexOf("wpa") != -1){
			isLock = true ;
		}
		// calculateSignalLevel maps the RSSI onto 0 to 3, which matches the four drawables in each
		// switch, so every level picks an icon.
		int signalLevel = WifiManager.calculateSignalLevel(bean.level, 4);
		if(isLock){
			switch (signalLevel) {
			case 0:
				holder.icon_lock.setImageResource(R.drawable.ic_setting_wifi_lock_0);
				break;
			case 1:
				holder.icon_lock.setImageResource(R.drawable.ic_setting_wifi_lock_1);
				break;
			case 2:
				holder.icon_lock.setImageResource(R.drawable.ic_setting_wifi_lock_2);
				break;
			case 3:
				holder.icon_lock.setImageResource(R.drawable.ic_setting_wifi_lock_3);
				break;
			}
		}else {
			switch (signalLevel) {
			case 0:
				holder.icon_lock.setImageResource(R.drawable.ic_setting_wifi_nolock_0);
				break;
			case 1:
				holder.icon_lock.setImageResource(R.drawable.ic_setting_wifi_nolock_1);
				break;
			case 2:
				holder.icon_lock.setImageResource(R.drawable.ic_setting_wifi_nolock_2);
				break;
			case 3:
				holder.icon_lock.setImageResource(R.drawable.ic_setting_wifi_nolock_3);
				break;
			}
		}
		return convertView;
	}

}
