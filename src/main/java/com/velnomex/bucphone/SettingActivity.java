/*
 * Settings screen that stores a playback definition and a mobile-data flag in preferences, opens
 * related screens, and sends screen-size, output-resolution and factory-reset commands to the
 * connected device, besides checking a server for a newer app version. onCreate starts a
 * background HandlerThread before building the views, and the shared OnClick listener posts
 * message codes to mThreadHandler, so device calls and the HTTP update check run off the UI
 * thread. Device commands are queued only after checking that MainActivity.mDevice is non-null and
 * device_state equals STATUS_CONNECTED, and the handler checks the client's device again before
 * acting. onDestroy stops the thread.
 */
package com.velnomex.bucphone;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.velnomex.bucphone.bean.AppInfo;
import com.velnomex.bucphone.dialog.ConfirmDialog;
import com.velnomex.bucphone.dialog.SingleSelectionDialog;
import com.velnomex.bucphone.service.UpdateConstants;
import com.velnomex.bucphone.util.PreferenceUtil;
import com.velnomex.bucphone.widget.SlipButton;
import com.velnomex.wipico.client.ActionHelper;
import com.velnomex.wipico.client.DeviceStatus;
import com.velnomex.wipico.type.Screen;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends MyActivity {
	
	/**
	 * Its checked button mirrors the stored definition value 0, 1 or 2, and every change is
	 * written straight back to preferences.
	 */
	private RadioGroup resolution;
	
	private SlipButton	setting_3g;
	
	private LinearLayout settingScan;
	private LinearLayout settingBoxWlan;
	private LinearLayout settingSetResolution;
	private LinearLayout settingCollect;
	private LinearLayout settingHistory;
	private LinearLayout settingClearCache;
	private LinearLayout settingUpdate;
	private LinearLayout settingInit;
	private LinearLayout settingPay;
	private LinearLayout settingMessage;
	private LinearLayout settingAppInfo;
	private LinearLayout settingControl;
	/**
	 * Held in a field because the confirm and cancel listeners are built before the dialog exists
	 * and must dismiss it later.
	 */
	private SingleSelectionDialog mResolutionDialog;
	
	private ImageView setting_set_screen_lower;
	private ImageView setting_set_screen_upper;
	
	/**
	 * Index picked in the resolution dialog. It is never reset and the dialog opens with no
	 * preselection (-1), so confirming without picking sends the previous choice, or 0 on first
	 * use.
	 */
	private int resolutionPos = 0;
	
	/**
	 * Message codes read from msg.what by mThreadHandler; SCREEN and RESOLUTION also carry a value
	 * in arg1.
	 */
	public static final int SCREEN = 1;
	public static final int RESOLUTION = 2;
	public static final int RECOVERY =3;
	private final int CHECK_UPDATE = 4;
	
	/**
	 * Bound to mHandlerThread's looper and null until initSendHandler runs; every post from the
	 * click listeners depends on it.
	 */
	public Handler mThreadHandler = null;
	private HandlerThread mHandlerThread;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before initView so mThreadHandler exists before any click listener can post to it.
        initSendHandler();
        setContentView(R.layout.activity_setting);
        TextView title = (TextView)findViewById(R.id.actionbar_title);
        title.setText(R.string.actionbar_title_setting);
        initView();
    }
	
	private void initView()
	{
		resolution = (RadioGroup)findViewById(R.id.resolution);
		// Stored value maps 0 to smooth, 1 to hd and 2 to super hd; any other value leaves no
		// button checked.
		int definition = PreferenceUtil.getInstance(getApplicationContext()).getDefinition();
		switch (definition) {
		case 0:
			resolution.check(R.id.smoot);
			break;
		case 1:
			resolution.check(R.id.hd);
			break;
		case 2:
			resolution.check(R.id.super_hd);
			break;
		}
		// Registered after the initial check, so restoring the saved state does not trigger a
		// write back to preferences.
		resolution.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.smoot:
					PreferenceUtil.getInstance(getApplicationContext()).setDefinition(0);
					break;
				case R.id.hd:
					PreferenceUtil.getInstance(getApplicationContext()).setDefinition(1);
					break;
				case R.id.super_hd:
					PreferenceUtil.getInstance(getApplicationContext()).setDefinition(2);
					break;
				}
			}
		});
		
		setting_3g = (SlipButton)findViewById(R.id.setting_3g);
		// The switch is set from the saved flag before its listener is attached, so only user
		// changes are persisted.
		setting_3g.setCheck(PreferenceUtil.getInstance(getApplicationContext()).get3G());
		setting_3g.setOnChangedListener(new SlipButton.OnChangedListener() {
			public void OnChanged(boolean checkState, View v) {
				PreferenceUtil.getInstance(getApplicationContext()).set3G(checkState);
			}
		});
		
		settingScan = (LinearLayout)findViewById(R.id.setting_scan);
		// Every view gets its own OnClick instance; the listener keeps no state and tells views
		// apart by comparing against these fields, so each field must be assigned before its view
		// can be clicked.
		settingScan.setOnClickListener(new OnClick());
		
		setting_set_screen_lower = (ImageView)findViewById(R.id.setting_set_screen_lower);
		setting_set_screen_lower.setOnClickListener(new OnClick());
		
		setting_set_screen_upper = (ImageView)findViewById(R.id.setting_set_screen_upper);
		setting_set_screen_upper.setOnClickListener(new OnClick());
		
		settingBoxWlan = (LinearLayout)findViewById(R.id.setting_wlan_box);
		settingBoxWlan.setOnClickListener(new OnClick());
		
		settingSetResolution = (LinearLayout)findViewById(R.id.setting_set_resolution);
		settingSetResolution.setOnClickListener(new OnClick());
		
		settingCollect = (LinearLayout)findViewById(R.id.setting_collect);
		settingCollect.setOnClickListener(new OnClick());
		
		settingHistory = (LinearLayout)findViewById(R.id.setting_history);
		settingHistory.setOnClickListener(new OnClick());
		
		settingClearCache = (LinearLayout)findViewById(R.id.setting_clear_cache);
		settingClearCache.setOnClickListener(new OnClick());
		
		settingUpdate = (LinearLayout)findViewById(R.id.setting_update);
		settingUpdate.setOnClickListener(new OnClick());
		
		settingInit = (LinearLayout)findViewById(R.id.setting_init_box);
		settingInit.setOnClickListener(new OnClick());
		
		settingPay = (LinearLayout)findViewById(R.id.setting_pay);
		settingPay.setOnClickListener(new OnClick());
		
		settingMessage = (LinearLayout)findViewById(R.id.setting_message);
		settingMessage.setOnClickListener(new OnClick());
		
		settingAppInfo =(LinearLayout)findViewById(R.id.setting_app_info);
		settingAppInfo.setOnClickListener(new OnClick());
		
		settingControl =(LinearLayout)findViewById(R.id.setting_control);
		settingControl.setOnClickListener(new OnClick());
	}
    
	/**
	 * One listener for all setting rows, dispatching by reference equality on the clicked view; a
	 * view matching none of the branches does nothing.
	 */
	private class OnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if(v == settingUpdate){
				// Reads the static network flag kept by MainActivity; the update check is queued
				// only when it is true, otherwise a toast is shown.
				if (MainActivity.isNetworkAvailable == true) {
					mThreadHandler.sendEmptyMessage(CHECK_UPDATE);
				}else
				{
					Toast.makeText(getApplicationContext(), "无可用的网络！", Toast.LENGTH_SHORT).show();
				}
			}
			else if(v == settingInit)
			{
				// Two-stage guard used by every device command: no device shows one toast, a
				// device that is not connected shows another, and only the connected case
				// proceeds.
				if(MainActivity.mDevice!=null)
				{
					if(MainActivity.device_state==DeviceStatus.STATUS_CONNECTED)
					{
						// The reset is not sent immediately; only the dialog's confirm button
						// posts RECOVERY to the background handler, and cancel does nothing.
						ConfirmDialog confirmDialog = new ConfirmDialog(SettingActivity.this);
						confirmDialog.setTitle("提示");
						confirmDialog.setMessage("是否恢复手机伴侣出厂设置？");
						confirmDialog.setClickListener(new ConfirmDialog.DialogClickListener(){
							@Override
							public void onConfirmClickListener() {
								// 恢复手机伴侣出厂
								mThreadHandler.sendEmptyMessage(RECOVERY);
							}
							
							@Override
							public void onCancelClickListener() {
								
							}});
						confirmDialog.show();
					}else
					{
						Toast.makeText(getApplicationContext(),  "设备连接中断，请检查设备的连通性！", Toast.LENGTH_SHORT).show();
					}
				}else
				{
					Toast.makeText(getApplicationContext(), "未连接手机伴侣，请连接！", Toast.LENGTH_SHORT).show();
				}
			}
			else if(v == settingPay)
			{
				Toast.makeText(getApplicationContext(), "计费系统( ⊙o⊙）", Toast.LENGTH_SHORT).show();
			}
			else if(v == settingMessage)
			{
				Toast.makeText(getApplicationContext(), "意见反馈( ⊙o⊙）", Toast.LENGTH_SHORT).show();
			}
			else if(v == settingAppInfo)
			{
				Intent intent = new Intent(getApplicationContext(),AboutActivity.class);
				startActivity(intent);
			}
			else if(v==settingClearCache)
			{
				// Empties both the disk and memory caches of the shared ImageLoader on the UI
				// thread, then confirms with a toast.
				ImageLoader.getInstance().clearDiscCache();
		        ImageLoader.getInstance().clearMemoryCache();
		        Toast.makeText(getApplicationContext(), "清除完成", Toast.LENGTH_SHORT).show();
			}
			else if(v==settingSetResolution)
			{
				SingleSelectionDialog.Builder builder = new SingleSelectionDialog.Builder(SettingActivity.this);
				// The four entries have indices 0 to 3; the selection listener only records the
				// index, and the value is sent later by the positive button.
				mResolutionDialog = builder.setTitle("选择分辨率")
						.setSingleChoiceItems(new String[]{"720P　50Hz　　1280×720","720P　60Hz　　1280×720","1280P　50Hz　　1920×1080","1280P　60Hz　　1920×1080"}, -1, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								resolutionPos = which;
							}
						})
						.setPositiveButton("确定", new View.OnClickListener() {
							public void onClick(View v) {
								// The connection is checked when confirm is pressed, not when the
								// dialog opened, and the dialog is dismissed on every branch.
								if(MainActivity.mDevice!=null)
								{
									if(MainActivity.device_state==DeviceStatus.STATUS_CONNECTED)
									{
										// 发送设置分辨率
										Message msg = new Message();
										msg.what=RESOLUTION;
										// Choosing the third entry, for example, sends a
										// RESOLUTION message with arg1 = 2 to
										// ActionHelper.sendResolution.
										msg.arg1=resolutionPos;
										mThreadHandler.sendMessage(msg);
									}else
									{
										Toast.makeText(getApplicationContext(), "设备连接中断，请检查设备的连通性！", Toast.LENGTH_SHORT).show();
									}
								}else
								{
									Toast.makeText(getApplicationContext(), "未连接手机伴侣，请连接！", Toast.LENGTH_SHORT).show();
								}
								mResolutionDialog.dismiss();
							}
						}).setNegativeButton("取消", new View.OnClickListener() {
							public void onClick(View v) {
								mResolutionDialog.dismiss();
							}
						}).create();
						mResolutionDialog.show();
			}
			else if(v==settingScan)
			{
				Intent intent = new Intent(getApplicationContext(),ScanActivity.class);
				startActivity(intent);
			}
			else if(v==settingBoxWlan)
			{
				Intent intent = new Intent(getApplicationContext(),WlanActivity.class);
				startActivity(intent);
			}
			else if(v==settingCollect)
			{
				Intent intent = new Intent(getApplicationContext(),CollectActivity.class);
				startActivity(intent);
			}
			else if(v==settingHistory)
			{
				Intent intent = new Intent(getApplicationContext(),HistoryActivity.class);
				startActivity(intent);
			}
			else if(v==setting_set_screen_lower)
			{
				if(MainActivity.mDevice!=null)
				{
					if(MainActivity.device_state==DeviceStatus.STATUS_CONNECTED)
					{
						Message msg = new Message();
						msg.what=SCREEN;
						// arg1 carries a Screen constant that the handler forwards unchanged to
						// ActionHelper.sendAdjustScreen; the upper button does the same with
						// SCREEN_ENLARGE.
						msg.arg1=Screen.SCREEN_NARROW;
						mThreadHandler.sendMessage(msg);
					}else
					{
						Toast.makeText(getApplicationContext(), "设备连接中断，请检查设备的连通性！", Toast.LENGTH_SHORT).show();
					}
				}else
				{
					Toast.makeText(getApplicationContext(), "未连接手机伴侣，请连接！", Toast.LENGTH_SHORT).show();
				}
			}
			else if(v==setting_set_screen_upper)
			{
				if(MainActivity.mDevice!=null)
				{
					if(MainActivity.device_state==DeviceStatus.STATUS_CONNECTED)
					{
						Message msg = new Message();
						msg.what=SCREEN;
						msg.arg1=Screen.SCREEN_ENLARGE;
						mThreadHandler.sendMessage(msg);
					}else
					{
						Toast.makeText(getApplicationContext(), "设备连接中断，请检查设备的连通性！", Toast.LENGTH_SHORT).show();
					}
				}else
				{
					Toast.makeText(getApplicationContext(), "未连接手机伴侣，请连接！", Toast.LENGTH_SHORT).show();
				}
			}
			else if(v==settingControl)
			{
				if(MainActivity.mDevice!=null)
				{
					if(MainActivity.device_state==DeviceStatus.STATUS_CONNECTED)
					{
						Intent intent = new Intent();
						Bundle bundle;
						// The device's run type picks the control screen: 0 touch, 1 image, 2
						// media with type 1, 3 media with type 2 and a title, 4 office, 5 game;
						// any other value falls back to the touch screen.
						switch (MainActivity.getDeviceRunType()) {
						case 0:
							intent.setClass(SettingActivity.this, ControlTouchActivity.class);
							startActivity(intent);
							break;
						case 1:
							intent.setClass(SettingActivity.this, ImageControlActivity.class);
							startActivity(intent);
							break;
						case 2:
							intent.setClass(SettingActivity.this, MediaControlActivity.class);
							bundle = new Bundle();
							bundle.putString("url", "我的音乐");
							bundle.putInt("type", 1);
							intent.putExtras(bundle);
							startActivity(intent);
							break;
						case 3:
							intent.setClass(SettingActivity.this, MediaControlActivity.class);
							bundle = new Bundle();
							bundle.putString("url", "我的视频");
							bundle.putString("title", "我的视频");
							bundle.putInt("type", 2);
							intent.putExtras(bundle);
							startActivity(intent);
							break;
						case 4:
							intent.setClass(SettingActivity.this, OfficeControlActivity.class);
							startActivity(intent);
							break;
						case 5:
							intent.setClass(SettingActivity.this, GameControlActivity.class);
							startActivity(intent);
							break;
						default:
							intent.setClass(SettingActivity.this, ControlTouchActivity.class);
							startActivity(intent);
							break;
						}
					}else
					{
						Toast.makeText(getApplicationContext(), "设备连接中断，请检查设备的连通性！", Toast.LENGTH_SHORT).show();
					}
				}else
				{
					Toast.makeText(getApplicationContext(), "未连接手机伴侣，请连接！", Toast.LENGTH_SHORT).show();
				}
			}
		}
		
	}
	
	@SuppressLint("HandlerLeak")
	public void initSendHandler(){
		// The thread is started before getLooper is called, since a HandlerThread only has a
		// looper once it is running.
		mHandlerThread = new HandlerThread("HandlerThread");
		mHandlerThread.start();
		// Messages are handled one at a time in the order posted, on the background thread, so a
		// slow HTTP check delays any device command queued after it.
		mThreadHandler = new Handler(mHandlerThread.getLooper()){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case SCREEN:
					// The device is read again from mWipicoClient because the connection can
					// change between posting and handling; with no device the message is dropped
					// silently.
					if(MainActivity.mWipicoClient.getDevice()!=null)
					{
						ActionHelper.sendAdjustScreen(msg.arg1, MainActivity.mWipicoClient.getDevice());
					}
					break;
				case RESOLUTION:
					if(MainActivity.mWipicoClient.getDevice()!=null)
					{
						ActionHelper.sendResolution(msg.arg1, MainActivity.mWipicoClient.getDevice());
					}
					break;
				case RECOVERY:
					if(MainActivity.mWipicoClient.getDevice()!=null)
					{
						ActionHelper.sendRecovery(MainActivity.mWipicoClient.getDevice());
					}
					break;
				case CHECK_UPDATE:
					try {
						// A local versionCode greater than or equal to the server's reports no new
						// version; only a lower local code leads to the update prompt.
						int currentVersion = getVersionInfo();
						final AppInfo appInfo = getServerVer(UpdateConstants.UPDATE_APP_URL);
						if (currentVersion >= appInfo.getVersionCode()) {
							updateApp(false, null);
						} else { // update apk
							updateApp(true, appInfo);
						}
					} catch (Exception e) {
						// Any exception raised while comparing versions is treated as no update
						// available.
						e.printStackTrace();
						updateApp(false, null);
					}
					break;
				}
			}
		};
	}
	
	/**
	 * With update true, appInfo must be non-null because its DownUrl is passed as the "path" extra
	 * to the update service; with update false appInfo is ignored.
	 */
	private void updateApp(boolean update, final AppInfo appInfo) {
		if (update) {
			ConfirmDialog confirmDialog = new ConfirmDialog(SettingActivity.this);
			confirmDialog.setTitle("提示");
			confirmDialog.setMessage("检测到新版本，是否更新？");
			confirmDialog.setClickListener(new ConfirmDialog.DialogClickListener() {
				@Override
				public void onConfirmClickListener() {
					Intent intent = new Intent();
					intent.setAction(UpdateConstants.UPDATE_APP_SERVICE);
					// Limits the action-based intent to this app's own package so only its own
					// update service can receive it.
					intent.setPackage(getPackageName());
					intent.putExtra("path", appInfo.getDownUrl());
					startService(intent);
				}
				
				@Override
				public void onCancelClickListener() {
					
				}});
			confirmDialog.show();
		} else { 
			Toast.makeText(getApplicationContext(), "未检测到新版本", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Reads the installed versionCode of this app's own package; a failed lookup propagates to the
	 * caller's catch.
	 */
	private int getVersionInfo() throws Exception {
		int versionCode = 0;
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
		versionCode = packInfo.versionCode;
		return versionCode;
	}
	
	
	/**
	 * Blocking HTTP GET, so it must run on the background thread. Fields are filled only on status
	 * 200 from the JSON keys ID, versionCode, versionName and DownUrl; network and JSON errors are
	 * logged and swallowed, and the AppInfo is returned with whatever values its constructor set.
	 */
	public AppInfo getServerVer(String path) {
		AppInfo appInfo = new AppInfo();
		HttpGet httpGet = new HttpGet(path);
		HttpResponse httpResponse = null;
		try {
			httpResponse = new DefaultHttpClient().execute(httpGet);

			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String result = EntityUtils.toString(httpResponse.getEntity());
				JSONObject jsObject = new JSONObject(result);
				// If a later key is missing, getters throw after earlier setters ran, so a partly
				// filled AppInfo is returned.
				appInfo.setId(jsObject.getLong("ID"));
				appInfo.setVersionCode(jsObject.getInt("versionCode"));
				appInfo.setVersionName(jsObject.getString("versionName"));
				appInfo.setDownUrl(jsObject.getString("DownUrl"));
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return appInfo;
	}
	
	 @Override
	 public void onBackPressed() 
	 {
		 // Back presses are forwarded to the parent activity, so the hosting container decides
		 // what back does.
		 getParent().onBackPressed();
	 }

	@Override
	protected void onDestroy() {
		// quitSafely lets messages already due finish before the looper stops; messages posted
		// afterwards are not delivered.
		mHandlerThread.quitSafely();
		super.onDestroy();
	}

    
    
}
