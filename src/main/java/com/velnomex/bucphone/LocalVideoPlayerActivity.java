/*
 * Plays a local video in a Vitamio VideoView with its MediaController, and adds volume, lock and
 * remote-send controls. The playback position is saved per url. onCreate starts a background
 * HandlerThread, then, if the Vitamio libs check passes, reads url and type from the extras and
 * sets the video path. onPrepared seeks to historyPosition. onPause pauses playback and, for types
 * 0 and 2, writes the current position through PlayRecordDao. The remote button sends the url to
 * VideoHelper on the HandlerThread and opens MediaControlActivity. Completion finishes the
 * activity after 100 through the main-thread handler.
 */
package com.velnomex.bucphone;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.velnomex.bucphone.bean.PlayRecord;
import com.velnomex.bucphone.db.PlayRecordDao;
import com.velnomex.wipico.client.DeviceStatus;
import com.velnomex.wipico.client.VideoHelper;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

public class LocalVideoPlayerActivity extends MyActivity implements
		MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {

	// 日志标记
	private final String TAG = "VideoDetailActivity";

	private MediaController mMediaController;
	private VideoView mVideoView;

	private View playerFullscreenTitle;
	private View playerFullscreenBottom;
	private ImageView btn_remote;
	private ImageView playerLock;
	private ImageButton btnVolume;
	private SeekBar seekbarVolume;
	private ImageButton player_back;
	private ImageButton player_forward;

	private AudioManager mAudioManager;// 控制媒体音量的管理器
	private int mMaxVolume;// 最大音量
	private int mCurrentVolume;// 当前音量

	// 是否锁屏
	private boolean isLock = false;
	// 是否静音
	private boolean isMute;

	private String videoPath = "";
	private String videoTitle = "";
	/**
	 * The value comes from the extras. Type 0 starts at 0, while types 1 and 2 start from
	 * history_position, and only types 0 and 2 save history on pause.
	 */
	private int type = 0;
	/**
	 * Passed to seekTo once the video is prepared. It is also overwritten by the position returned
	 * from MediaControlActivity.
	 */
	private long historyPosition = 0;
	/**
	 * Set by onCompletion. It is stored only when updateHistory creates a new record.
	 */
	private boolean isCompletion = false;

	// 数据
	private PlayRecordDao playRecordDao;
	private PlayRecord playRecord;

	private int videoId = 0;

	/**
	 * Bound to mHandlerThread's looper, so VideoHelper.openVideo runs off the UI thread.
	 */
	public Handler mThreadHandler = null;
	private HandlerThread mHandlerThread;
	private final int SEND_VIDEO = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local_video_player);

		// The thread starts before the libs check, so it exists even if onCreate returns early.
		initThreadHandler();

		if (!LibsChecker.checkVitamioLibs(this))
			return;
		videoPath = getIntent().getExtras().getString("url");
		type = getIntent().getExtras().getInt("type");
		if (type == 0) {
			// 直接播放
			historyPosition = 0;
		}else if(type == 1){
			historyPosition = getIntent().getExtras().getLong("history_position");
			videoId = getIntent().getExtras().getInt("videoId");
			videoTitle = getIntent().getExtras().getString("videoTitle");
		}
		else if(type == 2){
			// 远程控制
			historyPosition = getIntent().getExtras().getLong("history_position");
		}

		initData();

		initView();
		// This has to follow initView, which assigns mVideoView.
		mVideoView.setVideoPath(videoPath);
		if(type == 1){
			mMediaController.setFileName(videoTitle);
		}
	}

	protected void initThreadHandler() {
		mHandlerThread = new HandlerThread("HandlerThread");
		mHandlerThread.start();
		mThreadHandler = new Handler(mHandlerThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case SEND_VIDEO:
					// The device is read when the message is handled. If it is null by then,
					// nothing is sent.
					if (MainActivity.mDevice != null) {
						VideoHelper.getInstance(getApplicationContext())
								.openVideo(videoPath, MainActivity.mDevice);
					}
					break;
				}
			}

		};
	}

	private void initData() {
		playRecordDao = new PlayRecordDao();
		isLock = false;

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// quitSafely lets messages already due, such as a queued SEND_VIDEO, be handled before the
		// looper stops.
		mHandlerThread.quitSafely();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Pausing first fixes the position that updateHistory then reads.
		mVideoView.pause();
		updateHistory();
		super.onPause();
	}

	/**
	 * Looks up the record by url. An existing record only has its play time updated. A new record
	 * takes its title from the text after the last "/": "/sdcard/Movies/a.mp4" gives "a.mp4", and
	 * with no "/" the index is -1 + 1 = 0, so the whole path is used.
	 */
	private void updateHistory() {
		if (type == 0 || type == 2) {
			// 直接播放或者远程控制
			playRecord = playRecordDao.fetchByUrl(videoPath);
			if (playRecord != null) {
				playRecord.setPlayTime(mVideoView.getCurrentPosition());
				playRecordDao.update(this.playRecord);
			} else {
				playRecord = new PlayRecord(videoPath,
						mVideoView.getCurrentPosition(),
						videoPath.substring(videoPath.lastIndexOf("/") + 1),
						boolean2int(isCompletion), 0, 0);
				playRecordDao.add(playRecord);
			}
		}
	}

	/**
	 * Converts the completion flag to 1 or 0 for the PlayRecord constructor.
	 */
	private int boolean2int(boolean b) {
		return b ? 1 : 0;
	}

	private void initView() {
		mVideoView = (VideoView) findViewById(R.id.mVideoView);
		mMediaController = (MediaController) findViewById(R.id.mMediaController);

		playerFullscreenTitle = findViewById(R.id.player_fullscreen_title);// 顶部的工具栏
		playerFullscreenBottom = findViewById(R.id.player_fullscreen_bottom);// 底部的工具栏
		playerLock = (ImageView) findViewById(R.id.player_lock);
		playerLock.setOnClickListener(new OnClick());
		btnVolume = (ImageButton) findViewById(R.id.btn_volume);
		btnVolume.setOnClickListener(new OnClick());
		seekbarVolume = (SeekBar) findViewById(R.id.seekbar_volume);
		btn_remote = (ImageView) findViewById(R.id.btn_remote);
		btn_remote.setOnClickListener(new OnClick());

		// 快进和后退
		player_forward = (ImageButton) findViewById(R.id.player_forward);
		player_back = (ImageButton) findViewById(R.id.player_back);
		// The controller drives these skip buttons itself.
		mMediaController.setBtnForward(player_forward);
		mMediaController.setBtnBack(player_back);

		// This needs seekbarVolume and btnVolume, which are found above.
		initVolume();
		mVideoView.setMediaController(mMediaController);
		// 监听视频播放结束
		mVideoView.setOnCompletionListener(this);
		mVideoView.setOnPreparedListener(this);
	}

	/**
	 * 初始化音频设备
	 */
	private void initVolume() {
		mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

		// 最大的音量
		mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// 获取当前音量
		mCurrentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// The seek bar runs from 0 to the stream maximum, so its progress is the music stream
		// volume index itself.
		seekbarVolume.setMax(mMaxVolume);// SeekBar的最大数值设置为最大音量
		seekbarVolume.setProgress(mCurrentVolume);// 设置滑柄的位置为当前音量

		if (mCurrentVolume == 0) {
			isMute = true;
			btnVolume.setImageResource(R.drawable.ic_player_mute_selector);
		} else {
			isMute = false;
			btnVolume.setImageResource(R.drawable.ic_player_volume_selector);
		}

		seekbarVolume.setOnSeekBarChangeListener(new VolumeChange());// 音量监听
	}

	// 音量滑条监听
	private class VolumeChange implements SeekBar.OnSeekBarChangeListener {
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			mMediaController.show(3000);
			// Remembering the slider value lets the volume button restore it after a mute.
			// Dragging to 0 shows the mute icon but leaves isMute unchanged.
			mCurrentVolume = progress;
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);// 监听后调整音量
			// 根据滑动的大小来调整提示图标
			if (mCurrentVolume == 0) {
				btnVolume.setImageResource(R.drawable.ic_player_mute_selector);
			} else {
				btnVolume
						.setImageResource(R.drawable.ic_player_volume_selector);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	}

	// 设置基本点击事件
	private class OnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// 锁屏
			if (v == playerLock) {
				mMediaController.show(3000);
				// Each click flips isLock and alternately hides or shows the title and bottom
				// bars.
				if (isLock) {
					isLock = !isLock;
					// 隐藏
					playerFullscreenTitle.setVisibility(View.INVISIBLE);
					playerFullscreenBottom.setVisibility(View.INVISIBLE);
					playerLock.setImageResource(R.drawable.ic_player_lock_selector);
				} else {
					isLock = !isLock;
					// 显示
					playerFullscreenTitle.setVisibility(View.VISIBLE);
					playerFullscreenBottom.setVisibility(View.VISIBLE);
					playerLock
							.setImageResource(R.drawable.ic_player_unlock_selector);
				}

			} else if (v == btnVolume) {
				mMediaController.show(3000);
				// If the remembered volume is 0, only the mute icon is shown. Otherwise each click
				// toggles between mute and the remembered level. For example, at volume 7, one
				// click sets the stream to 0 with isMute true, and the next click sets it back to
				// 7. The seek bar is not moved.
				if (mCurrentVolume == 0) {
					// 自带静音
					btnVolume
							.setImageResource(R.drawable.ic_player_mute_selector);
				} else if (isMute) {
					// 静音转非静音
					isMute = !isMute;
					btnVolume
							.setImageResource(R.drawable.ic_player_volume_selector);
					mAudioManager.setStreamVolume(
							AudioManager.STREAM_MUSIC,
							mCurrentVolume,
							0);
				} else {
					isMute = !isMute;
					mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
					btnVolume
							.setImageResource(R.drawable.ic_player_mute_selector);
				}

			} else if (v == btn_remote) {

				mMediaController.show(3000);

				// With no device, ScanActivity opens. With it connected, the video is sent and
				// MediaControlActivity opens as type 2 under request 400. Any other state shows a
				// toast.
				if (MainActivity.getDevice() != null) {
					if(MainActivity.device_state == DeviceStatus.STATUS_CONNECTED){
						// The send is queued before MediaControlActivity starts, so openVideo runs
						// on the handler thread while that activity opens.
						mThreadHandler.sendEmptyMessage(SEND_VIDEO);
						Intent intent = new Intent();
						intent.setClass(getApplicationContext(),
								MediaControlActivity.class);

						Bundle mBundle = new Bundle();
						mBundle.putString("url", videoPath);
						mBundle.putString("title", "");
						mBundle.putInt("type", 2);
						intent.putExtras(mBundle);

						// 设备蓝牙，wifi显示远程控制
						startActivityForResult(intent, 400);
					}else{
						Toast.makeText(getApplicationContext(), "设备连接中断，请检查设备的连通性！", Toast.LENGTH_SHORT).show();
					}
					
				} else {
					Intent intent = new Intent(getApplicationContext(),
							ScanActivity.class);
					startActivity(intent);
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			// Both requestCode and resultCode are ignored; any returned intent replaces
			// historyPosition, with 0 when "position" is missing. seekTo reads it only in
			// onPrepared.
			historyPosition = data.getLongExtra("position", 0);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// isCompletion is set before finishing, so the onPause that finish triggers can store it
		// in a new record.
		isCompletion = true;
		mHandler.sendEmptyMessageDelayed(0, 100);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// For type 0 this seeks to 0.
		mVideoView.seekTo(historyPosition);
	}

	/**
	 * Created when the activity is constructed, so it runs on the main looper; message 0 finishes
	 * the activity.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				finish();
				break;

			default:
				break;
			}
		};
	};

}
