/*
 * Runs a UDP command listener for the app: a background thread receives datagrams on
 * ActionSender.PORT, reads a big-endian int command followed by command-specific fields, and hands
 * each command to the registered OperateListener or re-sends it as a system broadcast. Heartbeat
 * packets keep a list of connected phones, and each entry expires five seconds after its last
 * heartbeat; every change to that list is reported through OperateListener.updateDevice. Media,
 * device and game sync broadcasts that the app receives are copied into fields and sent to every
 * listed phone through SyncPlayer on a dedicated HandlerThread. stopWipico relies on the receiver
 * and handler thread that startWipico sets up.
 */
package com.velnomex.wipico;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.velnomex.wipico.bean.Device;
import com.velnomex.wipico.bean.ImageTransform;
import com.velnomex.wipico.bean.PhoneDevice;
import com.velnomex.wipico.client.ActionSender;
import com.velnomex.wipico.file.WipicoFileServer;
import com.velnomex.wipico.server.OperateListener;
import com.velnomex.wipico.sync.SyncPlayer;
import com.velnomex.wipico.type.Audio;
import com.velnomex.wipico.type.Image;
import com.velnomex.wipico.type.Keyboard;
import com.velnomex.wipico.type.Resolution;
import com.velnomex.wipico.type.Screen;
import com.velnomex.wipico.type.ShortCut;
import com.velnomex.wipico.type.Video;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WipicoServer {
	private boolean isDebug = false;
	private String TAG = "WipicoServer";
	
	private Context mContext;

	// 默认端口，默认超时时间，默认缓冲区长度
	private final int DEFAULT_PORT = ActionSender.PORT;
	/**
	 * The receive socket binds this port, so the server and ActionSender share one port number.
	 */
	private int wipicoPort = DEFAULT_PORT;
	private final int DEFAULT_TIMEOUT = 2000;
	/**
	 * Receive timeout in milliseconds; it bounds how long the receive loop can block before it
	 * rechecks its running flag.
	 */
	private int wipicoTimeout = DEFAULT_TIMEOUT;
	private final int DEFAULT_DATA_LENGTH = 1024;
	/**
	 * Size of the single receive buffer; bytes of a larger datagram beyond 1024 are cut off by the
	 * socket, so a command must fit in this many bytes.
	 */
	private int wipico_data_length = DEFAULT_DATA_LENGTH;

	private WipicoThread mWipicoThread = null;
	private OperateListener mOperateListener = null;
	
	/**
	 * Device-sync values that the receiver fills in on the main thread and the handler thread
	 * reads when it sends ASYNC_DEVICE messages.
	 */
	private int application_flag = 0;
	private String wifi_ssid = "";
	private String version = "";

	private Handler mThreadHandler = null;
	
	// 异步
	private final int ASYNC = 0;
	// 异步设备(应用版本)
	private final int ASYNC_DEVICE = 1;
	// 异步游戏
	private final int ASYNC_GAME = 2;

	public WipicoServer(Context context) {
		this.mContext = context;
		version = getVersionName();
	}
	
	private WipicoFileServer wipicoFileServer;
	
	/**
	 * Stops any file server that is already running, then takes the shared WipicoFileServer
	 * instance, initializes it and starts it, so that calling this twice leaves one server
	 * running.
	 */
	private void startFileServer(){
		stopFileServer();
		wipicoFileServer = WipicoFileServer.getInstance(mContext);
		wipicoFileServer.initialize();
		wipicoFileServer.startFileServer();
	}

	/**
	 * Does nothing if the file server was never started; the reference is kept, so a later start
	 * reuses the same getInstance path.
	 */
	private void stopFileServer() {
		if (wipicoFileServer != null) {
			wipicoFileServer.stopFileServer();
		}
	}
	
	protected WipicoFileServer getWipicoFileServer(){
		return wipicoFileServer;
	}

	/**
	 * Any running receive thread is stopped and joined before a new one is created, because the
	 * new thread binds the same port and would fail with a SocketException if the old socket were
	 * still open.
	 */
	public void startWipico(boolean useFile) {
		if (mWipicoThread != null) {
			mWipicoThread.stopWipico();
			mWipicoThread = null;
		}
		mWipicoThread = new WipicoThread();
		mWipicoThread.startWipico();
		
		if(useFile){
			startFileServer();
		}
		
		// Registration comes last and also creates the handler thread, which the receiver needs
		// before its first broadcast arrives.
		registerReceiver();
	}
	
	/**
	 * initThreadHandler must run before registerReceiver, because onReceive posts to
	 * mThreadHandler straight away.
	 */
	private void registerReceiver(){
		initThreadHandler();
		IntentFilter myIntentFilter = new IntentFilter(); 
		myIntentFilter.addAction("com.chinasvcbox.wirelessbox.BROADCAST_UPDATE_MEDIA");
		myIntentFilter.addAction("com.velnomex.wipico.BROADCAST_WIPICO_SYNC_DEVICE");
		myIntentFilter.addAction("com.velnomex.wipico.BROADCAST_WIPICO_SYNC_GAME");
		mContext.registerReceiver(broadcastReceiver, myIntentFilter);
	}
	
	private void unregisterReceiver(){
		mContext.unregisterReceiver(broadcastReceiver);
	}
	
	/**
	 * Returns this app's versionName, or an empty string if the package lookup fails; the result
	 * is sent to phones in device sync messages.
	 */
	private String getVersionName() {
        // 获取packagemanager的实例  
        PackageManager packageManager = mContext.getPackageManager();  
        String packName = "";
		try {
			// getPackageName()是你当前类的包名，0代表是获取版本信息  
			PackageInfo packInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);  
			packName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {  
		}
        return packName;  
    }
	
	/**
	 * Starts a new looper thread, and every SyncPlayer send runs on it, so the network calls stay
	 * off the main thread that delivers the broadcasts.
	 */
	protected void initThreadHandler() {
		HandlerThread mHandlerThread = new HandlerThread("HandlerThread");
		mHandlerThread.start();
		mThreadHandler = new Handler(mHandlerThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Each case sends the latest copied field values to every phone in the list; the
				// copy-on-write list lets this loop run while the receive thread adds phones and
				// the main thread removes them.
				switch (msg.what) {
				case ASYNC:
					for(PhoneDevice bean : listEquipments) {
						SyncPlayer.sendProgress(playFlag,
								playProgress, playDuration, playState, isSilent,
								playVolume, playVolumeMax,bean.getDeviceIp());
					}
					break;
				case ASYNC_DEVICE:
					for(PhoneDevice bean : listEquipments) {
						SyncPlayer.sendDeviceSync(application_flag, wifi_ssid,version, bean.getDeviceIp());
					}
					break;
				case ASYNC_GAME:
					for(PhoneDevice bean : listEquipments) {
						SyncPlayer.sendGameSync(bean.getDeviceIp());
					}
					break;
				default:
					break;
				}
			}
		};
	}
	
	/**
	 * Order matters: joining the receive thread can block for up to wipicoTimeout (about 2000 ms)
	 * while it waits out the current receive, and only after that are the file server, the
	 * receiver and the handler thread shut down.
	 */
	public void stopWipico() {
		if (mWipicoThread != null) {
			mWipicoThread.stopWipico();
			mWipicoThread = null;
		}
		stopFileServer();
		unregisterReceiver();
		// 已排队的同步发完后结束HandlerThread
		mThreadHandler.getLooper().quitSafely();
	}
	
	public void setOnOperateListener(OperateListener operateListener){
		this.mOperateListener = operateListener;
	}
	
	/**
	 * Last media state from the media-update broadcast, written on the main thread and sent to
	 * phones by the ASYNC case.
	 */
	private int playFlag = 0;
	private int playState = 0;
	private int playDuration = 0;
	private int playProgress = 0;
	private int playVolume = 0;
	private int playVolumeMax = 0;
	private boolean isSilent = false;
	
	/**
	 * Runs on the main thread: it copies each broadcast's extras into fields, then queues a
	 * message so that the matching SyncPlayer send runs on the handler thread.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			// Extras that are missing fall back to 0 or false, so a partial broadcast still sends
			// a full progress message.
			if(intent.getAction().equals("com.chinasvcbox.wirelessbox.BROADCAST_UPDATE_MEDIA")){
				  playFlag = intent.getIntExtra("play_flag", 0);
				  playState = intent.getIntExtra("play_state", 0);
				  playDuration = intent.getIntExtra("play_duration", 0);
				  playProgress = intent.getIntExtra("play_progress", 0);
				  playVolume = intent.getIntExtra("play_volume", 0);
				  playVolumeMax = intent.getIntExtra("play_volume_max", 0);
				  isSilent = intent.getBooleanExtra("play_silent", false);
				  mThreadHandler.sendEmptyMessage(ASYNC);
			}else if(intent.getAction().equals("com.velnomex.wipico.BROADCAST_WIPICO_SYNC_DEVICE")){
				application_flag = intent.getIntExtra("start_application_flag", 0);
				// getStringExtra returns null when the extra is absent, so wifi_ssid can be null
				// when it is passed to sendDeviceSync.
				wifi_ssid = intent.getStringExtra("wifi_ssid");
				mThreadHandler.sendEmptyMessage(ASYNC_DEVICE);
			}else if(intent.getAction().equals("com.velnomex.wipico.BROADCAST_WIPICO_SYNC_GAME")){
				mThreadHandler.sendEmptyMessage(ASYNC_GAME);
			}
		}
	};

	/**
	 * Owns the UDP socket for its whole life: it opens the socket in run, loops while isRunning,
	 * and closes the socket only after the loop ends.
	 */
	private class WipicoThread extends Thread {
		private volatile boolean isRunning = false;

		/**
		 * Clears the volatile flag, then blocks until run returns; the socket timeout is what lets
		 * run notice the flag within about two seconds.
		 */
		protected void stopWipico() {
			this.isRunning = false;
			try {
				join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		protected void startWipico() {
			this.isRunning = true;
			start();
		}

		@Override
		public void run() {
			// One buffer and one packet object serve every receive, so procEvent must finish
			// reading the data before the next receive overwrites it.
			byte[] message = new byte[wipico_data_length];
			try {
				final DatagramSocket datagramSocket = new DatagramSocket(
						wipicoPort);
				// Without this timeout, receive would block until a datagram arrived and
				// stopWipico's join could hang forever on a silent network.
				datagramSocket.setSoTimeout(wipicoTimeout);
				DatagramPacket datagramPacket = new DatagramPacket(message,
						message.length);
				while (isRunning) {
					try {
						// procEvent runs on this receive thread, so a slow listener callback
						// delays the next datagram.
						datagramSocket.receive(datagramPacket);
						procEvent(datagramPacket.getData(), datagramPacket
								.getAddress().getHostAddress());
					} catch (SocketTimeoutException e) {
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				datagramSocket.close();
			} catch (SocketException e) {
				e.printStackTrace();
			}
		}
	}

	// 脉搏停止
	private final int PULSE_STOP = 0;

	// 接收线程添加、主线程删除、HandlerThread遍历，所以用写时复制的列表
	private List<PhoneDevice> listEquipments = new CopyOnWriteArrayList<PhoneDevice>();

	// 脉搏停止
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.obj is the same PhoneDevice instance that the receive thread scheduled, which is
			// why indexOf and remove find it.
			PhoneDevice device = (PhoneDevice) msg.obj;
			switch (msg.what) {
			case PULSE_STOP:
				// Removing a phone that is already gone sends no update, so the listener only
				// hears about real changes.
				if (listEquipments.indexOf(device) >= 0) {
					listEquipments.remove(device);
					//元素发生变化
					if(mOperateListener != null){
						mOperateListener.updateDevice(listEquipments);
					}
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Decodes the command from data with DataInputStream: ints are 4-byte big-endian, floats are
	 * 4-byte IEEE, and strings use readUTF (a 2-byte length followed by modified UTF-8). If the
	 * packet ends early, an EOFException goes to the outer catch, and the callback of the command
	 * being read is not called.
	 */
	private void procEvent(byte[] data, String ip) {

		int servCmd = 0;
		int type = 0;

		DataInputStream is = new DataInputStream(new ByteArrayInputStream(data));
		try {
			servCmd = is.readInt();

			if (isDebug) {
				// 服务命令
				Log.i(TAG, "Wipico>>CMD>>" + servCmd);
			}

			switch (servCmd) {
			case 16384://脉搏
				// Heartbeat: the payload is one UTF string; together with the sender's IP it forms
				// the PhoneDevice that indexOf compares against the list.
				PhoneDevice phoneDevice = new PhoneDevice(is.readUTF(), ip);
				int index = listEquipments.indexOf(phoneDevice);
				if (index < 0) {
					listEquipments.add(phoneDevice);
					//元素发生变化
					if(mOperateListener != null){
						mOperateListener.updateDevice(listEquipments);
					}
				} else {
					// 复用列表中的对象，只取消这台手机的超时
					phoneDevice = listEquipments.get(index);
				}
				
				// removeMessages matches msg.obj by reference, so the list's own instance must be
				// used here. Example: heartbeats at 0 s, 2 s and 4 s each cancel the pending
				// timeout and schedule a new one, so the phone is removed at 9 s if no further
				// heartbeat comes.
				mHandler.removeMessages(PULSE_STOP, phoneDevice);
				Message msg = new Message();
				msg.what = PULSE_STOP;
				msg.obj = phoneDevice;
				// 5000毫秒之内心跳没有更新,则删除对象
				mHandler.sendMessageDelayed(msg, 5000);
				break;
			case 514://设备上下线
				// Layout after the command: an int type followed by two UTF strings, all passed to
				// verification unchanged.
				type = is.readInt();
				String verification_device = is.readUTF();
				String verification = is.readUTF();
				
				if(mOperateListener != null){
					mOperateListener.verification(type, verification_device, verification);
				}
				
				break;
			case 20480://切换WiFi
				String wifi_ssid = is.readUTF();
				String wifi_pwd = is.readUTF();
				String capabilities = is.readUTF();
				if(mOperateListener != null){
					mOperateListener.changeWifi(wifi_ssid, wifi_pwd, capabilities);
				}
				break;
			case 20481://忘记WiFi
				if(mOperateListener != null){
					String forget_ssid = is.readUTF();
					mOperateListener.forgetWifi(forget_ssid);
				}
				break;
			case 4099://文件
				String filePath = is.readUTF();
				if (isDebug) {
					Log.i(TAG, "SERVER_CMD_OPEN_FILE>>打开文件>>" + filePath);
				}
				if(mOperateListener != null){
					mOperateListener.openFile(filePath);
				}
				break;
			case 4100://应用
				String action = is.readUTF();
				if(mOperateListener != null){
					mOperateListener.openAppByAction(action);
				}
				break;
			case 4101://应用
				String packageName = is.readUTF();
				String className = is.readUTF();
				int runType = is.readInt();
				if(mOperateListener != null){
					mOperateListener.openAppByClass(packageName, className, runType);
				}
				break;
			case 4102://游戏
				if(mOperateListener != null){
					String game_package_name = is.readUTF();
					mOperateListener.openGame(game_package_name);
				}
				break;
			case 4103://安装游戏
				if(mOperateListener != null){
					String game_name = is.readUTF();
					String game_url = is.readUTF();
					mOperateListener.installGame(game_name, game_url);
				}
				break;
			case 4104://卸载游戏
				if(mOperateListener != null){
					String default_game_package_name = is.readUTF();
					mOperateListener.uninstallGame(default_game_package_name);
				}
				break;
			case 4096://视频命令
				
				// Media commands carry a second int sub-command; unknown sub-commands are read and
				// ignored. The Device for each callback has an empty name and the sender's IP, so
				// the listener can tell which phone sent it.
				int serv_video_cmd = is.readInt();
				
				switch (serv_video_cmd) {
				case Video.SERVER_CMD_MOVIE_ITEM_OPEN:
					String videoPath = is.readUTF();
					if(mOperateListener != null){
						Device device = new Device("", ip);
						mOperateListener.openVideo(device, videoPath);
					}
					break;
				case Video.SERVER_CMD_MOVIE_ITEM_PAUSE:
					if(mOperateListener != null){
						Device device = new Device("", ip);
						mOperateListener.pauseVideo(device);
					}
					break;
				case Video.SERVER_CMD_MOVIE_ITEM_PLAY:
					if(mOperateListener != null){
						Device device = new Device("", ip);
						mOperateListener.playVideo(device);
					}
					break;
				case Video.SERVER_CMD_MOVIE_ITEM_STOP:
					if(mOperateListener != null){
						Device device = new Device("", ip);
						mOperateListener.stopVideo(device);
					}
					break;
				case Video.SERVER_CMD_MOVIE_ITEM_SEEKBAR:
					int videoProgress = is.readInt();
					if(mOperateListener != null){
						Device device = new Device("", ip);
						mOperateListener.setVideoSeek(device, videoProgress);
					}
					break;
				case Video.SERVER_CMD_MOVIE__ITME_MUTE:
					if(mOperateListener != null){
						Device device = new Device("", ip);
						mOperateListener.muteVideo(device);
					}
					break;
				// This sub-command carries no payload and maps to disMuteVideo; the audio case
				// 4371 does the same with disMuteAudio.
				case 4375:
					if(mOperateListener != null){
						Device device = new Device("", ip);
						mOperateListener.disMuteVideo(device);
					}
					break;
				case Video.SERVER_CMD_MOVIE_ITME_VOICE_ADD:
					if(mOperateListener != null){
						Device device = new Device("", ip);
						mOperateListener.addVideoVolume(device);
					}
					break;
				case Video.SERVER_CMD_MOVIE_ITME_VOICE_DESC:
					if(mOperateListener != null){
						Device device = new Device("", ip);
						mOperateListener.decreaseVideoVolume(device);
					}
					break;
				default:
					break;
				}
				break;
			case 4097://音频命令
				
				int serv_audio_cmd = is.readInt();
				
				switch (serv_audio_cmd) {
				case Audio.SERVER_CMD_MUSIC_ITME_OPEN:
					String audioPath = is.readUTF();
					if(mOperateListener != null){
						Device device = new Device("", ip);
						mOperateListener.openAudio(device, audioPath);
					}
					break;
				case Audio.SERVER_CMD_MUSIC_ITME_PAUSE:
					if(mOperateListener != null){
						Device device = new Device("", ip);
						mOperateListener.pauseAudio(device);
					}
					break;
				case Audio.SERVER_CMD_MUSIC_ITME_PLAY:
					if(mOperateListener != null){
						Device device = new Device("", ip);
						mOperateListener.playAudio(device);
					}
					break;
				case Audio.SERVER_CMD_MUSIC_ITME_STOP:
					if(mOperateListener != null){
						Device device = new Device("", ip);
						mOperateListener.stopAudio(device);
					}
					break;
				case Audio.SERVER_CMD_MUSIC_ITME_SEEKBAR:
					int audioProgress = is.readInt();
					if(mOperateListener != null){
						Device device = new Device("", ip);
						mOperateListener.setAudioSeek(device, audioProgress);
					}
					break;
				case Audio.SERVER_CMD_MUSIC_ITME_MUTE:
					if(mOperateListener != null){
						Device device = new Device("", ip);
						mOperateListener.muteAudio(device);
					}
					break;
				case 4371:
					if(mOperateListener != null){
						Device device = new Device("", ip);
						mOperateListener.disMuteAudio(device);
					}
					break;
				case Audio.SERVER_CMD_MUSIC_ITME_VOICE_ADD:
					if(mOperateListener != null){
						Device device = new Device("", ip);
						mOperateListener.addAudioVolume(device);
					}
					break;
				case Audio.SERVER_CMD_MUSIC_ITME_VOICE_DESC:
					if(mOperateListener != null){
						Device device = new Device("", ip);
						mOperateListener.decreaseAudioVolume(device);
					}
					break;
				default:
					break;
				}
				break;
			case 4098://图片命令
				
				int serv_img_cmd = is.readInt();
				
				switch (serv_img_cmd) {
				case Image.SERVER_CMD_IMAGE_ITEM_OPEN:
					String imagePath = is.readUTF();
					if(mOperateListener != null){
						Device device = new Device("", ip);
						mOperateListener.openImage(device, imagePath);
					}
					break;
				case Image.SERVER_CMD_IMAGE_ITEM_STOP:
					if(mOperateListener != null){
						Device device = new Device("", ip);
						mOperateListener.stopImage(device);
					}
					break;
				case Image.SERVER_CMD_IMAGE_ITEM_TURN_LEFT:
					if(mOperateListener != null){
						Device device = new Device("", ip);
						mOperateListener.turnLeftImage(device);
					}
					break;
				case Image.SERVER_CMD_IMAGE_ITEM_TURN_RIGHT:
					if(mOperateListener != null){
						Device device = new Device("", ip);
						mOperateListener.turnRightImage(device);
					}
					break;
				case Image.SERVER_CMD_IMAGE_ITEM_ZOOM_IN:
					if(mOperateListener != null){
						Device device = new Device("", ip);
						mOperateListener.zoomInImage(device);
					}
					break;
				case Image.SERVER_CMD_IMAGE_ITEM_ZOOM_OUT:
					if(mOperateListener != null){
						Device device = new Device("", ip);
						mOperateListener.zoomOutImage(device);
					}
					break;
				case 4369:
					// Unlike the other image cases, the fields are read before the listener check;
					// after the two command ints come an int and seven floats, 4 + 7 × 4 = 32
					// bytes, so the packet is 40 bytes in all.
					Device device = new Device("", ip);
					int action_onTouchEvent = is.readInt();
					float centerX = is.readFloat();
					float centerY = is.readFloat();
					float degree = is.readFloat();
					float cx = is.readFloat();
					float cy = is.readFloat();
					float mPreviousPointX = is.readFloat();
					float mPreviousPointY = is.readFloat();
					// The values are passed to ImageTransform in the order they were read, so the
					// sender must write them in that order.
					ImageTransform transform = new ImageTransform(action_onTouchEvent, centerX, centerY, degree, cx, cy, mPreviousPointX, mPreviousPointY);
					if(mOperateListener != null){
						mOperateListener.transformImage(device, transform);
					}
					break;
				default:
					break;
				}
				break;
			case ShortCut.SHORTCUT_HDMI://打开
				if(mOperateListener != null){
					mOperateListener.openHDMI();
				}
				break;
			case ShortCut.SHORTCUT_AV:
				if(mOperateListener != null){
					mOperateListener.openAV();
				}
				break;
			case ShortCut.SHORTCUT_LOCAL:
				if(mOperateListener != null){
					mOperateListener.openLocal();
				}
				break;
			case ShortCut.SHORTCUT_UDISK:
				if(mOperateListener != null){
					mOperateListener.openUDisk();
				}
				break;
			case ShortCut.SHORTCUT_TFCARD:
				if(mOperateListener != null){
					mOperateListener.openTF();
				}
				break;
			case ShortCut.SHORTCUT_SETTING:
				if(mOperateListener != null){
					mOperateListener.openSetting();
				}
				break;
			case 87387:
				if(mOperateListener != null){
					String filepath = is.readUTF();
					mOperateListener.openOffice(filepath);
				}
				break;
			case 152914://启动DLNA
				if(mOperateListener != null){
					mOperateListener.startDlna();
				}
				break;
			case 152913://停止DLNA
				if(mOperateListener != null){
					mOperateListener.stopDlna();
				}
				break;
			case 87402:
				if(mOperateListener != null){
					mOperateListener.deviceMute();
				}
				break;
			case 87403:
				if(mOperateListener != null){
					mOperateListener.deviceDisMute();
				}
				break;
				
			case 34955:
				// 键盘指令
				int serv_cmd_kb_type = is.readInt();
				switch (serv_cmd_kb_type) {
				case Keyboard.KEYBOARD_SUBMIT:
					String string = is.readUTF();
					if(mOperateListener != null){
						mOperateListener.keyboardWrite(string);
					}
					break;
				case Keyboard.KEYBOARD_DELETE:
					if(mOperateListener != null){
						mOperateListener.keyboardDelete();
					}
					break;

				default:
					break;
				}
				
				break;
				
			case 34956: {
				// 屏幕指令
				int lvalue = is.readInt();
				// The screen, resolution and recovery commands skip the listener and are re-sent
				// as system broadcasts; a value that matches no case sends nothing.
				Intent broadcast = new Intent(
						"android.intent.action.myScreenReceiver");
				switch (lvalue) {
				case Screen.SCREEN_NARROW:
					broadcast.putExtra("screen_type", Screen.SCREEN_NARROW);
					mContext.sendBroadcast(broadcast);
					break;
				case Screen.SCREEN_ENLARGE:
					broadcast.putExtra("screen_type", Screen.SCREEN_ENLARGE);
					mContext.sendBroadcast(broadcast);
					break;
				default:
					break;
				}
			}
				break;
			case 34957: {
				// 分辨率指令
				int lvalue = is.readInt();
				Intent broadcast = new Intent(
						"android.intent.action.myResolutionReceiver");
				switch (lvalue) {
				case Resolution.RESOLUTION_1280_720_50HZ:
					broadcast.putExtra("resolution_type", Resolution.RESOLUTION_1280_720_50HZ);
					mContext.sendBroadcast(broadcast);
					break;
				case Resolution.RESOLUTION_1280_720_60HZ:
					broadcast.putExtra("resolution_type", Resolution.RESOLUTION_1280_720_60HZ);
					mContext.sendBroadcast(broadcast);
					break;
				case Resolution.RESOLUTION_1920_1080_50HZ:
					broadcast.putExtra("resolution_type", Resolution.RESOLUTION_1920_1080_50HZ);
					mContext.sendBroadcast(broadcast);
					break;
				case Resolution.RESOLUTION_1920_1080_60HZ:
					broadcast.putExtra("resolution_type", Resolution.RESOLUTION_1920_1080_60HZ);
					mContext.sendBroadcast(broadcast);
					break;
				default:
					break;
				}
			}
				break;
			case 34958: {
				// 恢复指令
				Intent broadcast = new Intent(
						"android.intent.action.myRecoveryReceiver");
				mContext.sendBroadcast(broadcast);
			}
				break;
			default:
				break;
			}
		} catch (IOException e) {
			// A malformed or short packet is only logged, and the receive loop goes on with the
			// next datagram.
			e.printStackTrace();
		}
	}
}
