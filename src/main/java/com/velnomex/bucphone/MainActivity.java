/*
 * Hosts five tab screens behind a custom bottom bar and owns the app-wide link to a Wipico device,
 * kept in static fields that other screens read. onCreate starts a worker HandlerThread, builds
 * the tab intents and views, then starts the Wipico scanner with a Scan listener and a
 * SyncPlayClient for device-sync events. Scan results fill listDevices and may auto-select the
 * last used device. setDevice stores the choice, restarts the heartbeat and queues file-server
 * disconnect and connect messages, which the worker thread handles in order. State changes reach
 * other screens as broadcasts, and onDestroy stops sync, scanning and the worker thread.
 */
package com.velnomex.bucphone;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.velnomex.bucphone.util.Net;
import com.velnomex.bucphone.util.PreferenceUtil;
import com.velnomex.wipico.WipicoClient;
import com.velnomex.wipico.bean.Device;
import com.velnomex.wipico.client.DeviceStatus;
import com.velnomex.wipico.client.PulseHelper;
import com.velnomex.wipico.client.ScanListener;
import com.velnomex.wipico.file.WipicoFileClient;
import com.velnomex.wipico.sync.SyncPlayClient;

import java.util.ArrayList;
import java.util.List;

/**
 * The static members below are shared across the app. setDevice needs this activity's onCreate to
 * have set preferenceUtil, mWipicoClient and mThreadHandler first.
 */
public class MainActivity extends MyTabActivity implements View.OnClickListener {

	private TabHost mHost;
	private TextView navVideo, navGame, navOffice, navLocal, navSetting;
	private Intent mVideoIntent, mGameIntent, mBusinessIntent, mLocalIntent,
			mSettingIntent;
	/**
	 * Time in ms of the last back press that showed the exit toast; it starts at 0.
	 */
	private long exitTime;
	//网络是否可用
    public static boolean isNetworkAvailable = false;
    // wipico client
    public static WipicoClient mWipicoClient;
    //连接文件服务器
    public static WipicoFileClient mWipicoFileClient;
    //搜索设备列表
    public static List<Device> listDevices = null;
    // 选中连接的设备
    public static Device mDevice = null;
    //同步客户端
    public static SyncPlayClient syncPlayClient;
    // 发送心跳包
    public static PulseHelper mPulseHelper;
    // 当前服务器状态
    public static int device_state = DeviceStatus.STATUS_NO_CONNECTED;

    // 设备的运行状态
    private static int deviceRunType = 0;

    // 设备ssid
    private static String deviceSSID = "";

    // 设备版本
    private static String deviceVersion = "";

    // 记录服务器连接需要的参数
    private static PreferenceUtil preferenceUtil;
    
    /**
     * Static so the static setDevice can post to it. It runs every file-server connect and
     * disconnect on mHandlerThread, off the main thread, one message at a time.
     */
    private static Handler mThreadHandler = null;
    private HandlerThread mHandlerThread;
    //连接设备
    private static final int CONNECT_FILE = 0;
    //断开设备
    private static final int DISCONNECT_FILE = 1;

    private boolean isDebug = false;
	private final String TAG = getClass().getSimpleName();
	
	boolean isDisconnect = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initThreadHandler();
		// A missing network only shows an error; startup still continues.
		if(!Net.getInstance().isNetworkAvailable()) {
			Net.getInstance().showNetWorkError(this);
		}
		//初始化参数SharedPreference
		preferenceUtil = PreferenceUtil.getInstance(this);
		
		mVideoIntent = new Intent(this, VideoActivity.class);
		mGameIntent = new Intent(this, GameActivity.class);
		mBusinessIntent = new Intent(this, BusinessActivity.class);
		mLocalIntent = new Intent(this, LocalTabActivity.class);
		mSettingIntent = new Intent(this, SettingActivity.class);

		// Order matters. initView binds the nav views that gotoVideo marks, setupIntent must add
		// the "Video" tab before gotoVideo selects it by tag, and startWipico creates the
		// mWipicoClient that setDevice needs.
		initView();
		setupIntent();
		startWipico();
		gotoVideo();
	}

	public void initView() {
		navVideo = (TextView) findViewById(R.id.nav_video);
		navGame = (TextView) findViewById(R.id.nav_game);
		navOffice = (TextView) findViewById(R.id.nav_office);
		navLocal = (TextView) findViewById(R.id.nav_local);
		navSetting = (TextView) findViewById(R.id.nav_setting);

		navVideo.setOnClickListener(this);
		navGame.setOnClickListener(this);
		navOffice.setOnClickListener(this);
		navLocal.setOnClickListener(this);
		navSetting.setOnClickListener(this);
	}

	private void setupIntent() {
		this.mHost = this.getTabHost();

		mHost.addTab(buildTabSpec("Video", R.string.nav_video,
				R.drawable.ic_nav_video_selector, mVideoIntent));
		mHost.addTab(buildTabSpec("Game", R.string.nav_game,
				R.drawable.ic_nav_game_selector, mGameIntent));
		mHost.addTab(buildTabSpec("Business", R.string.nav_business,
				R.drawable.ic_nav_office_selector, mBusinessIntent));
		mHost.addTab(buildTabSpec("Local", R.string.nav_local,
				R.drawable.ic_nav_local_selector, mLocalIntent));
		mHost.addTab(buildTabSpec("Setting", R.string.nav_setting,
				R.drawable.ic_nav_setting_selector, mSettingIntent));
	}

	@Override
	public void onBackPressed() {
		// Two presses within 2000 ms exit. Example: a first press at 10,000 ms gives a gap over
		// 2000, so the toast shows and exitTime becomes 10,000; a press at 11,500 gives 1,500,
		// which takes the else branch.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			Toast.makeText(getApplicationContext(), "再按一次退出应用", Toast.LENGTH_SHORT)
					.show();
			exitTime = System.currentTimeMillis();
		} else {
			finish();
			// System.exit ends the whole process, including the worker thread and the static
			// fields.
			System.exit(0); // 杀进程
		}
	}

    /**
     * Selects or clears the current device. A null clears the saved name and stops the heartbeat.
     * A device saves its name and the current time, which the 24-hour auto-connect in onResult
     * reads, stores a copy holding only name and IP, and replaces any running heartbeat with a new
     * one.
     */
    public static void setDevice(Device device) {
        if(device == null) {
            mDevice = null;
            preferenceUtil.setDevice("");
            mWipicoClient.setDevice(null);
            if(mPulseHelper != null){
                mPulseHelper.stopPulse();
                mPulseHelper = null;
            }
        } else {
            preferenceUtil.setSysTime(System.currentTimeMillis());
            preferenceUtil.setDevice(device.getDeviceName());
            mDevice = new Device(device.getDeviceName(), device.getDeviceIp());
            mWipicoClient.setDevice(mDevice);
            // Stops the old heartbeat first, so two never run at once when switching devices.
            if(mPulseHelper != null){
                mPulseHelper.stopPulse();
                mPulseHelper = null;
            }
            //启动心跳包
            mPulseHelper = new PulseHelper(mDevice, Build.PRODUCT);
            mPulseHelper.startPulse();

        }
        //断开WIPICO文件连接，有设备时重新连接
        if(device != null) {
        	// The worker's Looper handles messages in order, so the old file client is
        	// disconnected and nulled before CONNECT_FILE builds a new one for the passed device,
        	// not for the copy in mDevice.
        	mThreadHandler.obtainMessage(DISCONNECT_FILE).sendToTarget();
        	mThreadHandler.obtainMessage(CONNECT_FILE, device).sendToTarget();
        } else {
        	mThreadHandler.obtainMessage(DISCONNECT_FILE).sendToTarget();
        }
    }


    /**
     * init and start wipico
     */
    public void startWipico(){
        // Created before scanning starts, so onResult can clear and fill it.
        listDevices = new ArrayList<Device>();
        mWipicoClient = new WipicoClient(getApplicationContext());
        mWipicoClient.setOnScanListener(new Scan());
        mWipicoClient.startWipico(true, 1);
        // 启动异步数据连接
        startMediaAsync();
    }

    private void setDeviceSSID(String deviceSSID) {
        MainActivity.deviceSSID = deviceSSID;

    }

    private void setDeviceVersion(String version) {
        MainActivity.deviceVersion = version;
    }

    public void setDeviceRunType(int type) {
        MainActivity.deviceRunType = type;
    }

    public static String getDeviceSSID() {
        return deviceSSID;
    }

    public static String getDeviceVersion() {
        return deviceVersion;
    }

    public static int getDeviceRunType() {
        return deviceRunType;
    }
    /**
     * Keeps the cached SSID, version and run type current as the device reports them, and turns
     * game updates into a broadcast that other screens listen for.
     */
    public void startMediaAsync() {
        syncPlayClient = new SyncPlayClient();
        syncPlayClient.startSync();
        syncPlayClient.setDeviceAsyncListener(new SyncPlayClient.DeviceSyncListener() {
            @Override
            public void deviceSync(int type, String ssid, String version) {

                // A null argument leaves the cached value unchanged. The caches start non-null and
                // are only set to non-null values, so their own null checks always pass.
                if (deviceSSID != null && ssid != null && !deviceSSID.equals(ssid)) {
                    setDeviceSSID(ssid);
                }

                if (deviceVersion != null && version != null && !deviceVersion.equals(version)) {
                    setDeviceVersion(version);
                }

                if (deviceRunType != type) {
                    setDeviceRunType(type);
                }
            }

            @Override
            public void gameSync() {
               
                if (isDebug) {
                    Log.i(TAG,"游戏更新>>>>>>");
                }

                Intent intent = new Intent("com.velnomex.bucphone.BROADCAST_UPDATE_GAME");
                sendBroadcast(intent);
            }
        });
    }

    /**
     * 创建分享目录
     */
    private void checkShareFile() {
        // Runs only after a successful connect. It creates the share directory through the file
        // client if it does not exist and logs creatFile's result.
        if(mWipicoFileClient != null && !mWipicoFileClient.isExistFile("/sdcard/Wipico")){
           Log.i(TAG,"创建分享目录>>>>>>"+mWipicoFileClient.creatFile("/sdcard/Wipico"));
        }

    }
    
    /**
     * Must run before setDevice can be called, since setDevice posts to mThreadHandler.
     */
    private void initThreadHandler() {
    	mHandlerThread = new HandlerThread("HandlerThread");
    	mHandlerThread.start();
    	mThreadHandler = new Handler(mHandlerThread.getLooper()) {
    		
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case CONNECT_FILE: {
					// Each CONNECT_FILE replaces mWipicoFileClient, which is why setDevice queues
					// DISCONNECT_FILE first.
					mWipicoFileClient = new WipicoFileClient((Device)msg.obj);
		        	if(mWipicoFileClient.connect()){
		        	    if (isDebug) {
		        	        Log.i("FileClient","连接成功>>>>>>>");
		        	    }
		        		//连接成功
		        		Intent intent = new Intent("com.velnomex.bucphone.BROADCAST_UPDATE_GAME");
		        		// Same action as gameSync, so listeners refresh once the file server is
		        		// reachable.
		        		sendBroadcast(intent);

		                checkShareFile();
		        	}
		        	// The listener is attached whether or not connect() succeeded.
		        	mWipicoFileClient.setFileExceptionListener(new WipicoFileClient.FileExceptionListener() {
						
						@Override
						public void refused() {
							if (isDebug) {
							    Log.e("FileClient","服务器拒绝连接>>>>>>>");
							}
						}
						
						@Override
						public void exception() {
						    //仅在设备已连接时重连
						    if (MainActivity.getDevice() != null && device_state == DeviceStatus.STATUS_CONNECTED) {
						        if(isDebug){
						            Log.e("FileClient","服务器连接异常>>>>>>>");
						        }
						        // Drops the failed client, then queues a new CONNECT_FILE on this
						        // same thread, so the retry runs after the current message
						        // returns. No retry happens when no device is selected or the
						        // status is not connected.
						        if(mWipicoFileClient != null) {
						        	mWipicoFileClient.disconnect();
						        	mWipicoFileClient = null;
						        }
			                	mThreadHandler.obtainMessage(CONNECT_FILE, MainActivity.getDevice()).sendToTarget();
						    }
						}
					});
					break;
				}
				case DISCONNECT_FILE: 
					// A null client means nothing is connected, so repeated or early disconnect
					// messages do nothing.
					if(mWipicoFileClient != null) {
		            	mWipicoFileClient.disconnect();
		            	mWipicoFileClient = null;
		            }
					break;
				default:
					break;
				}
			}
		};
    }

    /**
     * Queues the disconnect rather than doing it here, so file-client teardown stays on the worker
     * thread.
     */
    public void stopWipico(){
        mThreadHandler.obtainMessage(DISCONNECT_FILE).sendToTarget();
        mWipicoClient.stopWipico();
    }

	@Override
	protected void onDestroy() {
        syncPlayClient.stopSync();
        stopWipico();
        // The file disconnect queued by stopWipico still runs before the thread ends.
        mHandlerThread.quitSafely();
		super.onDestroy();
	}

    //当前连接的设备
	public static Device getDevice(){
		return mDevice;
	}
    //导航栏切换监听
	@Override
	public void onClick(View v) {

		// One handler serves all five nav buttons; each case selects its tab.
		switch (v.getId()) {
		case R.id.nav_video:
			gotoVideo();
			break;
		case R.id.nav_game:
			gotoGame();
			break;
		case R.id.nav_office:
			gotoOffice();
			break;
		case R.id.nav_local:
			gotoLocal();
			break;
		case R.id.nav_setting:
			gotoSetting();
			break;
		}

	}

	/**
	 * Exactly one nav view is marked selected; the tag must match one given in setupIntent.
	 */
	public void gotoVideo() {
		navVideo.setSelected(true);
		navGame.setSelected(false);
		navOffice.setSelected(false);
		navLocal.setSelected(false);
		navSetting.setSelected(false);
		mHost.setCurrentTabByTag("Video");
	}

	public void gotoGame() {
		navVideo.setSelected(false);
		navGame.setSelected(true);
		navOffice.setSelected(false);
		navLocal.setSelected(false);
		navSetting.setSelected(false);
		mHost.setCurrentTabByTag("Game");
	}

	public void gotoOffice() {
		navVideo.setSelected(false);
		navGame.setSelected(false);
		navOffice.setSelected(true);
		navLocal.setSelected(false);
		navSetting.setSelected(false);
		mHost.setCurrentTabByTag("Business");
	}

	public void gotoLocal() {
		navVideo.setSelected(false);
		navGame.setSelected(false);
		navOffice.setSelected(false);
		navLocal.setSelected(true);
		navSetting.setSelected(false);
		mHost.setCurrentTabByTag("Local");
	}

	public void gotoSetting() {
		navVideo.setSelected(false);
		navGame.setSelected(false);
		navOffice.setSelected(false);
		navLocal.setSelected(false);
		navSetting.setSelected(true);
		mHost.setCurrentTabByTag("Setting");
	}

	/**
	 * The tag is what the goto methods pass to setCurrentTabByTag; each tab's content is an
	 * activity started from its intent.
	 */
	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
			final Intent content) {
		return this.mHost.newTabSpec(tag)
				.setIndicator(getString(resLabel), getResources().getDrawable(resIcon))
				.setContent(content);
	}
	
	/**
	 * Receives scanner events, keeps isNetworkAvailable and device_state current and broadcasts
	 * UPDATE_SCAN so the scan screen can refresh; the empty callbacks ignore their events.
	 */
	private class Scan implements ScanListener {
	    @Override
	    public void isNetworkAvailable(boolean isAVA) {
	    	
	    	isNetworkAvailable = isAVA;
	        //通知搜索页面更新网络状态
	        Intent intent = new Intent("com.velnomex.bucphone.UPDATE_SCAN");
	        sendBroadcast(intent);
	    }

        @Override
        public void scanException() {

        }

	    @Override
	    public void connected() {
	    	isNetworkAvailable = true;
	    	//通知搜索页面更新网络状态
	        Intent intent = new Intent("com.velnomex.bucphone.UPDATE_SCAN");
	        sendBroadcast(intent);
	    }

	    @Override
	    public void connecting() {

	    }

	    @Override
	    public void disconnected() {
	    	isNetworkAvailable = false;
	    	//通知搜索页面更新网络状态
	        Intent intent = new Intent("com.velnomex.bucphone.UPDATE_SCAN");
	        sendBroadcast(intent);
	    }

	    @Override
	    public void disconnecting() {
	        
	    }
	    /**
	     * 服务器状态
	     */
	    @Override
	    public void deviceStatus(int status) {
            if (isDebug) {
                Log.i(TAG, "deviceStatus>>>>>"+status);
            }
	        // device_state gates both the auto-connect in onResult and the file-client retry in
	        // exception().
	        device_state = status;
	        //通知搜索页面更新网络状态
            Intent intent = new Intent("com.velnomex.bucphone.UPDATE_SCAN");
            sendBroadcast(intent);

	    }
	    /**
	     * 服务器连接类型
	     */
	    @Override
	    public void deviceType(int type) {

	    }

	    @Override
	    public void onResult(final List<Device> listDatas) {
	    	// Replaces the shared list's contents in place rather than assigning a new list, so
	    	// anything holding listDevices sees the new results.
	    	listDevices.clear();
			listDevices.addAll(listDatas);
            if (isDebug) {
                Log.i(TAG, "onResult 广播扫描结果>>>>>"+listDatas);
            }
			
			//获取上次登陆的设备并自动连接，如果在24小时内
			if(device_state == DeviceStatus.STATUS_NO_CONNECTED && isNetworkAvailable) {
				// Auto-connects only while nothing is connected and the network is up, the saved
				// name is non-empty, the list is non-empty and the saved time is under 86,400,000
				// ms (24 h) old. Example: a save 23 h ago gives 82,800,000, which passes; 25 h
				// gives 90,000,000, which fails.
				Device device = null;
				if(!PreferenceUtil.getInstance(getApplicationContext()).getDevice().equals("") 
						&& listDevices.size() > 0
						&& System.currentTimeMillis() - PreferenceUtil.getInstance(getApplicationContext()).getSysTime() < 24 * 60 * 60 * 1000) {
					// The loop does not break, so if several devices share the saved name, the
					// last one wins.
					for(Device bean : listDevices){
						if(bean.getDeviceName().equals(PreferenceUtil.getInstance(getApplicationContext()).getDevice())){
							device = bean;
						}
	        		}
				}
				if(device != null) {
					// setDevice also rewrites the saved time, so each auto-connect starts a new
					// 24-hour window.
					setDevice(device);
					Intent intent = new Intent("com.velnomex.bucphone.BROADCAST_CONNECTED_DEVICE");
					sendBroadcast(intent);
				}
			}
			
  			//通知搜索页面更新网络状态
            Intent intent = new Intent("com.velnomex.bucphone.UPDATE_SCAN");
            // Sent on every result, whether or not an auto-connect happened.
            sendBroadcast(intent);
	    }

        @Override
        public void onWifiResult(List<Device> list) {

        }
    }
}
