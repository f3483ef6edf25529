/*
 * Shows one of five panels (no Wi-Fi, connected, disconnected, scanning, verification), chosen by
 * updateView from state shared as static fields of MainActivity: network availability,
 * device_state, the device list and the current device. Pairing with a found device works by
 * generating a code, sending it to the chosen device through ActionHelper on a HandlerThread, and
 * comparing what the user types against it. A match sets MainActivity's device and broadcasts a
 * connected action. A device remembered in preferences within the last 24 hours is reconnected
 * without a code. initThreadHandler must run before updateView, because the verification branch
 * posts to the worker handler.
 */
package com.velnomex.bucphone;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.velnomex.bucphone.adapter.ScanListAdapter;
import com.velnomex.bucphone.util.MathUtil;
import com.velnomex.bucphone.util.PreferenceUtil;
import com.velnomex.wipico.bean.Device;
import com.velnomex.wipico.client.ActionHelper;
import com.velnomex.wipico.client.DeviceStatus;

import java.util.ArrayList;
import java.util.List;

public class ScanActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Handled by broadcastReceiver, which re-runs updateView when this action arrives.
	 */
	public static final String BROADCAST_UPDATE_SCAN = "com.velnomex.bucphone.UPDATE_SCAN";
	public static final String BROADCAST_UPDATE_LISTDATE = "com.velnomex.bucphone.BROADCAST_UPDATE_LISTDATE";
	
	private String TAG = "ScanActivity";
	
	private ImageView btn_back;
	/**
	 * Candidate device for the verification panel, separate from MainActivity's current device,
	 * which is set only after a code matches or a remembered device is picked; the worker thread
	 * reads this field when it handles a message.
	 */
	private Device device = null;
	
	private View layout_no_wifi;
	private Button btn_set_wifi;
	
	private View layout_connected;
	private TextView tv_connected;
	private Button btn_change_device;
	private Button btn_disconnct_device;
	
	
	private View layout_scan;
	private TextView tv_scan;
	
	private View layout_disconnect;
	private TextView tv_disconnect;
	private Button btn_rescanning;
	
	private View layout_verification;
	private TextView verification_device_name;
	private View verification_device;
	private EditText et_verification;
	private Button btn_confirm;
	private Button btn_again;
	/**
	 * Code from the latest sendVerification; btn_again resends this same value and btn_confirm
	 * compares the typed text against it.
	 */
	private String verificationValue;
	
	private boolean isDebug = false;
	/**
	 * True only while a scan broadcast is being handled, so the verification branch keeps the code
	 * already sent instead of generating a new one.
	 */
	private boolean isBroadcastUpdate = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The worker handler must exist before updateView, whose verification branch posts
		// MSG_SEND_CODE.
		initThreadHandler();
		setContentView(R.layout.activity_scan);
		TextView actionbar_title = (TextView)findViewById(R.id.actionbar_title);
		actionbar_title.setText(R.string.actionbar_title_scan);
		initView();
		registerBroadcast();
		updateView();
	}
	
	@Override
	protected void onPause() {
		// Hides the soft keyboard only when a focused view with a window token exists.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
		    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		// The receiver was registered in onCreate, so each created instance unregisters it once
		// here.
		unregisterReceiver(broadcastReceiver);
		if (apPop != null) {
			apPop.dismiss();
		}
		// quitSafely still delivers messages that are already due, so a code send posted just
		// before leaving is handled before the thread ends.
		mHandlerThread.quitSafely();
		super.onDestroy();
	}

	private void initView(){
		btn_back = (ImageView)findViewById(R.id.actionbar_back);
		btn_back.setOnClickListener(this);
		layout_no_wifi = findViewById(R.id.layout_no_wifi);
		btn_set_wifi = (Button)findViewById(R.id.btn_set_wifi);
		btn_set_wifi.setOnClickListener(this);
		
		layout_connected = findViewById(R.id.layout_connected);
		tv_connected = (TextView)findViewById(R.id.tv_connected);
		btn_change_device = (Button)findViewById(R.id.btn_change_device);
		btn_change_device.setOnClickListener(this);
		btn_disconnct_device = (Button)findViewById(R.id.btn_disconnct_device);
		btn_disconnct_device.setOnClickListener(this);
		
		layout_scan = findViewById(R.id.layout_scan);
		tv_scan = (TextView)findViewById(R.id.tv_scan);
		
		layout_disconnect = findViewById(R.id.layout_disconnect);
		tv_disconnect = (TextView)findViewById(R.id.tv_disconnect);
		btn_rescanning = (Button)findViewById(R.id.btn_rescanning);
		btn_rescanning.setOnClickListener(this);
		
		layout_verification = findViewById(R.id.layout_verification);
		verification_device_name = (TextView)findViewById(R.id.verification_device_name);
		verification_device = findViewById(R.id.verification_device);
		verification_device.setOnClickListener(this);
		et_verification = (EditText)findViewById(R.id.et_verification);
		btn_confirm = (Button)findViewById(R.id.btn_confirm);
		btn_confirm.setOnClickListener(this);
		btn_again = (Button)findViewById(R.id.btn_again);
		btn_again.setOnClickListener(this);
	}
	
	/*
	 * 更新界面显示
	 */
	private void updateView(){
		if(isDebug)Log.i(TAG, "当前设备>>>>>"+MainActivity.getDevice()+"\n"+"|Wipico设备>>>>> "+MainActivity.listDevices);
		if(MainActivity.isNetworkAvailable){
			// Any other state leaves the layouts as they are.
			if(MainActivity.device_state == DeviceStatus.STATUS_CONNECTED){
				if(isDebug)Log.i(TAG, "已经连接>>>>>");
				layout_connected.setVisibility(View.VISIBLE);
				tv_connected.setText("已成功连接 "+MainActivity.getDevice().getDeviceName()+" 手机伴侣！");
				
				layout_disconnect.setVisibility(View.GONE);
				layout_no_wifi.setVisibility(View.GONE);
				layout_scan.setVisibility(View.GONE);
				layout_verification.setVisibility(View.GONE);
			}else if(MainActivity.device_state == DeviceStatus.STATUS_DISCONNECTED){
				if(isDebug)Log.i(TAG, "断开连接>>>>>");
				layout_disconnect.setVisibility(View.VISIBLE);
				tv_disconnect.setText("手机伴侣 "+MainActivity.getDevice().getDeviceName()+" 已断开连接！");
				
				layout_connected.setVisibility(View.GONE);
				layout_no_wifi.setVisibility(View.GONE);
				layout_scan.setVisibility(View.GONE);
				layout_verification.setVisibility(View.GONE);
			}else if(MainActivity.device_state == DeviceStatus.STATUS_NO_CONNECTED){
				if(isDebug)Log.i(TAG, "未连接>>>>>");
				Device preDevice = null;
				// The remembered device qualifies only if a name is stored, devices were found,
				// and it was stored less than 24 h ago: 24*60*60*1000 = 86,400,000 ms, so a save
				// 23 h ago (82,800,000 ms) passes and one 25 h ago fails.
				if(!PreferenceUtil.getInstance(getApplicationContext()).getDevice().equals("")
				&& MainActivity.listDevices.size() > 0
				&& (System.currentTimeMillis() - PreferenceUtil.getInstance(getApplicationContext()).getSysTime() < 24*60*60*1000)){ 		//上次设备
					// The loop does not stop at a match, so with duplicate names the later entry
					// wins.
					for(Device bean : MainActivity.listDevices){
						if(bean.getDeviceName().equals(PreferenceUtil.getInstance(getApplicationContext()).getDevice())){
							preDevice = bean;
						}
					}
				}
				if(preDevice != null){
					layout_disconnect.setVisibility(View.GONE);
					layout_no_wifi.setVisibility(View.GONE);
					layout_scan.setVisibility(View.GONE);
					layout_verification.setVisibility(View.GONE);
					
					// Reconnects without a verification code by setting MainActivity's device and
					// announcing the connection.
					MainActivity.setDevice(preDevice);
					layout_connected.setVisibility(View.VISIBLE);
					tv_connected.setText("已成功连接 "+MainActivity.getDevice().getDeviceName()+" 手机伴侣！");
					noteConnect();
				}else if(MainActivity.listDevices == null || MainActivity.listDevices.size() <= 0){		//没有设备
					layout_disconnect.setVisibility(View.GONE);
					layout_connected.setVisibility(View.GONE);
					layout_no_wifi.setVisibility(View.GONE);
					layout_scan.setVisibility(View.VISIBLE);
					layout_verification.setVisibility(View.GONE);
				}else{																//发送验证
					// Keeps the user's choice while it is still in the list; otherwise it falls
					// back to the first device, for example after the chosen one drops out of a
					// rescan.
					if(device == null || MainActivity.listDevices.indexOf(device) < 0){
						device = MainActivity.listDevices.get(0);
					}
					// A broadcast refresh clears the flag here instead of sending, so the code
					// already sent to the device stays valid.
					if(!isBroadcastUpdate){
						sendVerification();
					}else{
						isBroadcastUpdate = false;
					}
					layout_disconnect.setVisibility(View.GONE);
					layout_connected.setVisibility(View.GONE);
					layout_no_wifi.setVisibility(View.GONE);
					layout_scan.setVisibility(View.GONE);
					layout_verification.setVisibility(View.VISIBLE);
					setVerificationDevice(device);
				}
			}
		}else{
			layout_no_wifi.setVisibility(View.VISIBLE);
			layout_disconnect.setVisibility(View.GONE);
			layout_connected.setVisibility(View.GONE);
			layout_scan.setVisibility(View.GONE);
			layout_verification.setVisibility(View.GONE);
		}
	}
	
	private void noteConnect(){
		Intent intent = new Intent("com.velnomex.bucphone.BROADCAST_CONNECTED_DEVICE");
		sendBroadcast(intent);
	}
	
	private void noteDisconnect(){
		Intent intent = new Intent("com.velnomex.bucphone.BROADCAST_DISCONNECTED_DEVICE");
		sendBroadcast(intent);
	}
	
	private void setVerificationDevice(Device device){
		verification_device_name.setText(device.getDeviceName());
	}
	
	@Override
	public void onBackPressed() {
		setResult(Activity.RESULT_OK);
		finish();
	}

	@Override
	public void onClick(View v) {
		if(v == btn_back){
			setResult(Activity.RESULT_OK);
			finish();
		}else if(v == btn_confirm){
			// On a match the success message is posted; the worker sends it with the same code and
			// with the device field as it is when the message is handled.
			if(et_verification.getText().toString().equals(verificationValue)){
				mThreadHandler.sendEmptyMessage(MSG_VERIFI_OK);
				MainActivity.setDevice(device);
				noteConnect();
				InputMethodManager imm = (InputMethodManager) et_verification.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}else{
				Toast.makeText(getApplicationContext(), "验证码错误", Toast.LENGTH_SHORT).show();
			}
			// The field is cleared on both outcomes, so a wrong attempt must be typed again.
			et_verification.setText("");
		}else if(v == btn_again){
			// Resends the existing code without generating a new one, so a code the user already
			// saw stays valid.
			mThreadHandler.sendEmptyMessage(MSG_SEND_CODE);
		}else if(v == btn_change_device){
			// All three buttons reset the same way: they clear the current device, broadcast the
			// disconnect, and re-run updateView in the unconnected state, which can pick the
			// remembered device again if it still passes the 24-hour check.
			MainActivity.setDevice(null);
			noteDisconnect();
			MainActivity.device_state = DeviceStatus.STATUS_NO_CONNECTED;
			updateView();			
		}else if(v == btn_disconnct_device){
			MainActivity.setDevice(null);
			noteDisconnect();
			MainActivity.device_state = DeviceStatus.STATUS_NO_CONNECTED;
			updateView();	
		}else if(v == btn_rescanning){
			MainActivity.setDevice(null);
			noteDisconnect();
			MainActivity.device_state = DeviceStatus.STATUS_NO_CONNECTED;
			updateView();	
		}else if(v == btn_set_wifi){
			startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
		}else if(v == verification_device){
			setDeviceListPop();
		}
	}
	
	
	private void setDeviceListPop(){
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		apPopupView = inflater.inflate(R.layout.activity_wlan_ssid, null);
		mApPopListView = (ListView)apPopupView.findViewById(R.id.mListView);
		// Snapshot of the shared list, so click positions map to the entries the adapter shows
		// even if MainActivity.listDevices changes while the popup is open.
		final List<Device> listDatas = new ArrayList<Device>();
		listDatas.addAll(MainActivity.listDevices);
		mApPopListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// The device is set before sendVerification so the new code goes to the newly
				// chosen device.
				device = listDatas.get(position);
				setVerificationDevice(device);
				apPop.dismiss();
				sendVerification();
			}
		});
		scanListAdapter = new ScanListAdapter(this, listDatas);
		mApPopListView.setAdapter(scanListAdapter);

		// The popup is as wide as the device row it drops under.
		apPop = new PopupWindow(apPopupView, verification_device.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
		apPop.setFocusable(true);
		apPop.update();
		apPop.setOutsideTouchable(true);
		// A background drawable lets outside touches dismiss the popup on older platform versions.
		apPop.setBackgroundDrawable(new BitmapDrawable());
		apPop.showAsDropDown(verification_device);
	}
	
	private PopupWindow apPop;
	private View apPopupView;
	private ListView mApPopListView;
	private ScanListAdapter scanListAdapter;
	
	private void sendVerification(){
		// The new code is stored before posting, so the worker reads the fresh value when it
		// sends.
		verificationValue = MathUtil.getVerification();
		mThreadHandler.sendEmptyMessage(MSG_SEND_CODE);
	}
 
	private void registerBroadcast(){
		IntentFilter filter = new IntentFilter();
		filter.addAction(BROADCAST_UPDATE_SCAN);
		filter.addAction(BROADCAST_UPDATE_LISTDATE);
		registerReceiver(broadcastReceiver, filter);
	}
	
	public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) { 
			// Only the scan action leads to a refresh.
			if (BROADCAST_UPDATE_SCAN.equals(intent.getAction())) {
				isBroadcastUpdate = true;
				updateView();
				// Cleared whichever view updateView chose, so only this refresh skips the code.
				isBroadcastUpdate = false;
			}
		}
	};
	
	/**
	 * Created in onCreate and bound to the worker looper, so the ActionHelper calls run off the
	 * main thread.
	 */
	public Handler mThreadHandler = null;
	private HandlerThread mHandlerThread;
	protected void initThreadHandler(){
        mHandlerThread = new HandlerThread("HandlerThread");  //启动一个工作者线程，这个线程与主线程不是同一个线程
        mHandlerThread.start();  
        mThreadHandler = new Handler(mHandlerThread.getLooper()) {  //这里得到了一个handler,在handleMessage方法中处理该handler发过来的消息，但是这里的handler被绑定到一个不同的线程中了，这就是实现重点
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_SEND_CODE:
					// The first argument is 1 for a code send and 2 for a confirmed match; both
					// read verificationValue and device from the activity's fields at handling
					// time.
					ActionHelper.sendVerification(1, Build.PRODUCT, verificationValue, device);
					break;
				case MSG_VERIFI_OK:
					ActionHelper.sendVerification(2, Build.PRODUCT, verificationValue, device);
					break;
				default:
					break;
				}
			}
		};  
    }
	
	/**
	 * Message codes that mThreadHandler switches on.
	 */
	private final int MSG_SEND_CODE = 0;			//发送验证码
	private final int MSG_VERIFI_OK = 1;			//验证成功

}
