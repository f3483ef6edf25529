/*
 * Lets the user pick a nearby Wi-Fi network and send its name and password to a connected device,
 * or tell the device to forget it. onResume picks one of three layouts from the phone's Wi-Fi
 * state and MainActivity.device_state, and starts the Scanner handler. Every 3 seconds the Scanner
 * reloads the phone's scan results into listDatas, leaving out the device's own network, and
 * refreshes the dropdown adapter. Picking a row sets scanResult and its icon. Confirm and forget
 * post messages to a background HandlerThread, which calls ActionHelper with scanResult and the
 * password text.
 */
package com.velnomex.bucphone;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.velnomex.bucphone.adapter.WifiListAdapter;
import com.velnomex.wipico.client.ActionHelper;
import com.velnomex.wipico.client.DeviceStatus;
import com.velnomex.wipico.util.WifiAdmin;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class WlanActivity extends MyActivity {

	private ImageView btn_back;
	private View layout_no_device;
	private View layout_no_wifi;
	private View layout_ssid;
	private Button btn_scan;
	private Button btn_confirm;
	private Button btn_forget;
	private Button btn_set_wifi;
	private TextView mSSID;
	private ImageView mWifiInfo;
	private PopupWindow pop;
	private EditText password;
	private View ssid;
	private View popupView;
	private CheckBox mCheckBox;
	private ListView mPopListView;
	private WifiListAdapter mWifiListAdapter;
	/**
	 * Shared list of networks: the Scanner refills it, the adapter displays it and a dropdown row
	 * click reads from it by position.
	 */
	private List<ScanResult> listDatas;
	private Scanner   mScanner;
	/**
	 * SCAN_WIFI goes only to mScanner and the two Wi-Fi commands only to mThreadHandler, so
	 * SCAN_WIFI and WIFI_CONNECT sharing the value 0 does not mix them up.
	 */
	private final int SCAN_WIFI = 0;
	private final int WIFI_CONNECT = 0;
	private final int WIFI_FORGET = 1;
	/**
	 * Network picked from the dropdown, null until the user picks one; while it is null the
	 * confirm button and both background commands do nothing.
	 */
	private ScanResult scanResult;
	@SuppressLint("HandlerLeak")
	public Handler mThreadHandler = null;
	private HandlerThread mHandlerThread;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wlan);
		((TextView)findViewById(R.id.actionbar_title)).setText(R.string.actionbar_title_wifi);
		// The thread handler, listDatas and mScanner must exist before initView builds the adapter
		// and before onResume calls setView.
		initThreadHandler();
		initData();
		initView();
	}
	@Override
	protected void onResume() {
		// Runs on every resume, so coming back from the system Wi-Fi settings or the scan screen
		// re-evaluates which layout shows.
		setView();
		super.onResume();
	}
	private void initData() {
		mScanner = new Scanner();
		listDatas = new ArrayList<ScanResult>();
	}
	@Override
	protected void onPause() {
		// Hides the soft keyboard only when a focused view still has a window token.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
		if (getCurrentFocus()!=null && getCurrentFocus().getWindowToken()!=null) {  
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);  
		}
		super.onPause();
	}
	private void setView() {
		// Exactly one of the three layouts ends up visible: no-wifi when the phone's Wi-Fi is off,
		// no-device when it is on but the device is not connected, and the network form otherwise.
		if (WifiAdmin.getInstance(this).isWifiEnable()) {
			// Scanning starts only while the device is connected. Any other state shows the
			// no-device layout.
			if (MainActivity.device_state == DeviceStatus.STATUS_CONNECTED) {
				// Requests a fresh scan and starts the Scanner polling loop at once; the loop then
				// reposts itself every 3 seconds.
				WifiAdmin.getInstance(this).startScan();
				mScanner.sendEmptyMessage(SCAN_WIFI);
				layout_no_wifi.setVisibility(View.GONE);
				layout_ssid.setVisibility(View.VISIBLE);
				layout_no_device.setVisibility(View.GONE);
			}else {
				layout_ssid.setVisibility(View.GONE);
				layout_no_wifi.setVisibility(View.GONE);
				layout_no_device.setVisibility(View.VISIBLE);
			}

		}else {
			layout_no_device.setVisibility(View.GONE);
			layout_no_wifi.setVisibility(View.VISIBLE);
			layout_ssid.setVisibility(View.GONE);
		}
	}
	private void initView() {
		mSSID = (TextView)findViewById(R.id.mSSID);
		mWifiInfo = (ImageView)findViewById(R.id.mWifiInfo);
		layout_no_device = findViewById(R.id.layout_no_device);
		layout_no_wifi = findViewById(R.id.layout_no_wifi);
		layout_ssid = findViewById(R.id.layout_ssid);
		btn_scan = (Button)findViewById(R.id.btn_scan);
		btn_scan.setOnClickListener(new OnClick());
		btn_back = (ImageView)findViewById(R.id.actionbar_back);
		btn_back.setOnClickListener(new OnClick());
		btn_confirm = (Button)findViewById(R.id.btn_confirm);
		btn_confirm.setOnClickListener(new OnClick());
		btn_forget = (Button)findViewById(R.id.btn_forget);
		btn_forget.setOnClickListener(new OnClick());
		btn_set_wifi = (Button)findViewById(R.id.btn_set_wifi);
		btn_set_wifi.setOnClickListener(new OnClick());
		password = (EditText)findViewById(R.id.password);
		ssid = findViewById(R.id.ssid);
		ssid.setOnClickListener(new OnClick());
		mCheckBox = (CheckBox)findViewById(R.id.mCheckBox);
		// Checked shows the password as plain text; unchecked masks it again.
		mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}else {
					password.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
			}
		});
		LayoutInflater inflater = (LayoutInflater) getSystemService(
				LAYOUT_INFLATER_SERVICE);
		// Inflated once with no parent; each tap on ssid wraps this same view in a new
		// PopupWindow.
		popupView = inflater.inflate(R.layout.activity_wlan_ssid, null);
		mPopListView = (ListView)popupView.findViewById(R.id.mListView);
		mPopListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// The dropdown closes first, then the network at the clicked position is taken
				// from listDatas, the list the adapter is showing.
				pop.dismiss();
				scanResult = listDatas.get(position);
				mSSID.setText(scanResult.SSID);
				boolean isLock;
				// Case-insensitive search of the capabilities string: for example
				// "[WPA2-PSK-CCMP][ESS]" lowercases to text containing "wpa" and counts as locked,
				// while "[ESS]" alone counts as open.
				if (scanResult.capabilities.toLowerCase().indexOf("wep") != -1 || scanResult.capabilities.toLowerCase().indexOf("wpa") != -1) {
					isLock = true;
				}else {
					isLock = false;
				}
				// Buckets the RSSI into levels 0 to 3, each mapped to one icon below; for example
				// level 2 on a locked network shows ic_setting_wifi_lock_2.
				int level = WifiManager.calculateSignalLevel(scanResult.level, 4); 
				if (isLock) {
					switch (level) {
					case 0:
						mWifiInfo.setImageResource(R.drawable.ic_setting_wifi_lock_0);
						break;
					case 1:
						mWifiInfo.setImageResource(R.drawable.ic_setting_wifi_lock_1);
						break;
					case 2:
						mWifiInfo.setImageResource(R.drawable.ic_setting_wifi_lock_2);
						break;
					case 3:
						mWifiInfo.setImageResource(R.drawable.ic_setting_wifi_lock_3);
						break;
					default:
						break;
					}
				}else {
					switch (level) {
					case 0:
						mWifiInfo.setImageResource(R.drawable.ic_setting_wifi_nolock_0);
						break;
					case 1:
						mWifiInfo.setImageResource(R.drawable.ic_setting_wifi_nolock_1);
						break;
					case 2:
						mWifiInfo.setImageResource(R.drawable.ic_setting_wifi_nolock_2);
						break;
					case 3:
						mWifiInfo.setImageResource(R.drawable.ic_setting_wifi_nolock_3);
						break;
					default:
						break;
					}
				}

			}
		});
		// Built on listDatas; the Scanner calls notifyDataSetChanged after each refill.
		mWifiListAdapter = new WifiListAdapter(this, listDatas);
		mPopListView.setAdapter(mWifiListAdapter);
	}

	private class OnClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// All buttons use this listener type and are told apart by comparing the clicked
			// view's identity.
			if (btn_scan == v) {
				Intent intent = new Intent();
				intent.setClass(WlanActivity.this, ScanActivity.class);
				startActivity(intent);

			}else if (v == btn_forget) {
				// Forget is posted without leaving the screen; the background handler skips it
				// when there is no device or no picked network.
				mThreadHandler.sendEmptyMessage(WIFI_FORGET);
			}else if (v == btn_set_wifi) {
				startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
			}else if (v == btn_back) {
				finish();
			}else if (v == btn_confirm) {
				//隐藏输入法
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
				if (getCurrentFocus()!=null && getCurrentFocus().getWindowToken()!=null) {  
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);  
				}
				// WEP is tested before WPA and needs at least 5 characters, WPA needs at least 8
				// and an open network needs none; for example a WPA2 network with a 7-character
				// password shows the toast and posts nothing.
				if (scanResult != null) {
					if (scanResult.capabilities.toLowerCase().indexOf("wep") != -1) {
						if (password.getText().toString().length() >= 5) {
							mThreadHandler.sendEmptyMessage(WIFI_CONNECT);
							// finish() follows the post at once; the queued command still runs
							// after onDestroy and reads password and scanResult from this activity
							// when it does.
							finish();
						}else{
							Toast.makeText(WlanActivity.this, "密码不能少于5位", Toast.LENGTH_SHORT).show();
						}

					}else if (scanResult.capabilities.toLowerCase().indexOf("wpa") != -1) {
						if (password.getText().toString().length() >= 8) {
							mThreadHandler.sendEmptyMessage(WIFI_CONNECT);
							finish();
						}else{
							Toast.makeText(WlanActivity.this, "密码不能少于8位", Toast.LENGTH_SHORT).show();
						}
					}else {
						mThreadHandler.sendEmptyMessage(WIFI_CONNECT);
						finish();
					}
				}

			}else if (v == ssid) {
				// Opens only when the list has entries; the popup takes the ssid row's width and
				// drops down under it.
				if (listDatas.size() > 0) {
					pop = new  PopupWindow(popupView, ssid.getWidth(), LayoutParams.WRAP_CONTENT);
					pop.setFocusable(true);
					pop.update();
					pop.setOutsideTouchable(true);
					// A background drawable together with outside touch lets a tap outside the
					// popup close it.
					pop.setBackgroundDrawable(new BitmapDrawable());
					pop.showAsDropDown(ssid);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Removing the pending SCAN_WIFI stops the polling loop, which would otherwise keep
		// rescheduling itself on the main looper after the activity is gone.
		mScanner.removeMessages(SCAN_WIFI);
		// A Wi-Fi command just sent is still delivered before the thread ends.
		mHandlerThread.quitSafely();
		super.onDestroy();
	}

	protected void initThreadHandler() {
		/**后台线程：向设备发送WiFi连接或忘记指令*/
		mHandlerThread = new HandlerThread("HandlerThread");
		mHandlerThread.start();
		// Both cases check MainActivity.mDevice and scanResult when the message is handled, not
		// when it was posted.
		mThreadHandler = new Handler(mHandlerThread.getLooper()) {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case WIFI_CONNECT:
					if (MainActivity.mDevice != null) {
						if (scanResult != null) {
							ActionHelper.changeWifi(scanResult.SSID, password.getText().toString(), scanResult.capabilities, MainActivity.mDevice);
						}
					}
					break;
				case WIFI_FORGET:
					if (MainActivity.mDevice != null) {
						if (scanResult != null) {
							ActionHelper.forgetWifi(scanResult.SSID, MainActivity.mDevice);
						}
					}
					break;
				}
			};
		};
	}

	/**
	 * Created in initData on the main thread, so it runs on the main looper and may touch views
	 * directly.
	 */
	private class Scanner extends Handler {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SCAN_WIFI:
				// When the phone's Wi-Fi is off or the scan returns null, the list is emptied, the
				// no-wifi layout shows and any open popup is closed, so it cannot keep showing old
				// rows.
				if (WifiAdmin.getInstance(WlanActivity.this).isWifiEnable()) {
					List<ScanResult> lists = WifiAdmin.getInstance(WlanActivity.this).getScanResults();
					if (lists != null) {
						// Wi-Fi is back after an off spell: the list shows again.
						layout_no_wifi.setVisibility(View.GONE);
						layout_ssid.setVisibility(View.VISIBLE);
						listDatas.clear();
						// Keeps every result except the one whose SSID equals the device's name,
						// ignoring case; if MainActivity.mDevice is null nothing is added and the
						// list stays empty.
						for (ScanResult scanResult : lists) {
							if (MainActivity.mDevice != null) {
								if (!MainActivity.mDevice.getDeviceName().equalsIgnoreCase(scanResult.SSID)) {
									listDatas.add(scanResult);
								}
							}

						}
					}else {
						listDatas.clear();
						layout_no_wifi.setVisibility(View.VISIBLE);
						if (pop != null) {
							if (pop.isShowing()) {
								pop.dismiss();
							}
						}
						layout_ssid.setVisibility(View.GONE);
					}
				}else {
					listDatas.clear();
					layout_no_wifi.setVisibility(View.VISIBLE);
					if (pop != null) {
						if (pop.isShowing()) {
							pop.dismiss();
						}
					}
					layout_ssid.setVisibility(View.GONE);
				}
				// Runs in every branch, then reposts SCAN_WIFI 3000 ms later; the loop ends only
				// when onDestroy removes the message.
				mWifiListAdapter.notifyDataSetChanged();
				sendEmptyMessageDelayed(SCAN_WIFI, 3000);
				break;
			}
		}
	}
}
