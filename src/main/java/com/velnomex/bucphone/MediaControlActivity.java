/*
 * Remote-controls playback of one audio or video item on MainActivity.mDevice and mirrors its
 * progress on screen. onCreate reads the url, type and title extras, starts a background
 * HandlerThread and registers two listeners on MainActivity.syncPlayClient; these store position
 * and duration and post to mHandler, which refreshes the seek bar and time labels. Button and
 * seek-bar events only post message codes to mThreadHandler, whose handler calls VideoHelper,
 * AudioHelper or ControlHelper on that background thread, so path and mSeekProgress are written on
 * the UI thread and read there later. Audio previous/next goes through mAudioHandler, which moves
 * BucApplication.musicPosition around BucApplication.listMusics and reopens the chosen track.
 */
package com.velnomex.bucphone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velnomex.bucphone.util.FileUtil;
import com.velnomex.wipico.client.AudioHelper;
import com.velnomex.wipico.client.ControlHelper;
import com.velnomex.wipico.client.VideoHelper;
import com.velnomex.wipico.sync.SyncPlayClient;

import io.vov.vitamio.utils.StringUtils;

/**
 * 音视频播放控制页面
 */
public class MediaControlActivity extends MyActivity {

	/**
	 * Replaced by the chosen track's path when switching audio; the background thread reads it
	 * only when it handles SEND_AUDIO, so whatever path holds at that moment is what gets opened.
	 */
	private String path = "";
	private int type = 0; // 1:音频 2:视频
	private String title = "";
	/**
	 * 播放标示
	 */
	private boolean isPlay = true;
	public Handler mThreadHandler = null;
	private HandlerThread mHandlerThread;
	/**
	 * Codes understood only by mThreadHandler, each selecting one helper call on the background
	 * thread; PREV_MUSIC and NEXT_MUSIC reuse the values 0 and 1 without clashing because they go
	 * to mAudioHandler instead.
	 */
	private final int SEND_VIDEO = 0X0000;// 启动一段视频
	private final int STOP_VIDEO = 0X0001;// 停止视频播放
	private final int PLAY_VIDEO = 0X0002;// 从暂停中恢复播放
	private final int PAUSE_VIDEO = 0X0003;// 暂停视频播放
	private final int UP_VIDEO = 0X0004;// 视频音量加
	private final int DOWN_VIDEO = 0X0005;// 视频音量减
	private final int SEEKBAR_VIDEO = 0X0006;// 视频快进快退

	private final int SEND_AUDIO = 0X000A;// 启动音频播放
	private final int STOP_AUDIO = 0X000B;// 停止音频播放
	private final int PLAY_AUDIO = 0X000C;// 从暂停中恢复播放
	private final int PAUSE_AUDIO = 0X000D;// 暂停音频播放
	private final int UP_AUDIO = 0X000E;// 音频音量加
	private final int DOWN_AUDIO = 0X000F;// 音频音量减
	private final int SEEKBAR_AUDIO = 0X0010;// 音频快进快退

	private final int STOP = 0X0014;// 向设备发送返回键

	private TextView mMediaTitle;
	// 定义进度条相关变量
	private SeekBar mSeekBar;
	// UI Widget
	private View btn_back;
	private View btn_stop;
	private ImageView media_backward;
	private ImageView media_controller_player;
	private ImageView media_forward;
	private ImageView media_volum_down;
	private ImageView media_volum_up;
	private TextView media_current_time;
	private TextView media_total_time;
	/**
	 * Both are written by the sync listeners and read by mHandler for display and by goBack for
	 * the returned position.
	 */
	private int mDuration; // 总时长
	private int mProgress; // 当前进度
	/**
	 * Target position for the next SEEKBAR_VIDEO or SEEKBAR_AUDIO message; it is read when the
	 * background thread handles the message, not when it is sent.
	 */
	private int mSeekProgress; // 快进快退调整进度
	/**
	 * While true, mHandler skips its refresh so incoming progress does not overwrite the position
	 * being dragged.
	 */
	private boolean isTouchSeekBar; // 手动拖动进度

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_media_control);
		// Must run before any click or seek posts to mThreadHandler, which is null until this
		// call.
		initThreadHandler();
		// The starting intent must carry extras; getExtras returns null otherwise.
		path = getIntent().getExtras().getString("url");
		type = getIntent().getExtras().getInt("type");
		title = getIntent().getExtras().getString("title");
		MainActivity.syncPlayClient.setOnVideoAsyncListener(new VideoAsync());
		MainActivity.syncPlayClient.setOnAudioSyncListener(new AudioAsync());
		initView();
	}

	private void initView() {
		// 初始化媒体标题
		mMediaTitle = (TextView) findViewById(R.id.media_title);
		if (title != null && !title.equals("")) {
			mMediaTitle.setText(title);
		} else {
			// Falls back to the last path segment, e.g. "/sdcard/Music/a.mp3" gives "a.mp3"; a
			// path without "/" gives lastIndexOf -1, so substring(0) shows the whole path.
			mMediaTitle.setText(path.substring(path.lastIndexOf("/") + 1));
		}
		// 初始化进度条
		mSeekBar = (SeekBar) findViewById(R.id.media_progress);
		mSeekBar.setOnSeekBarChangeListener(new OnSeekBarChange());
		// 初始化返回按钮
		btn_back = findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new OnClick());
		// 初始化停止按钮
		btn_stop = findViewById(R.id.btn_stop);
		btn_stop.setOnClickListener(new OnClick());
		// 后退
		media_backward = (ImageView) findViewById(R.id.media_backward);
		media_backward.setOnClickListener(new OnClick());
		// 快进
		media_forward = (ImageView) findViewById(R.id.media_forward);
		media_forward.setOnClickListener(new OnClick());
		// 降低音量
		media_volum_down = (ImageView) findViewById(R.id.media_volum_down);
		media_volum_down.setOnClickListener(new OnClick());
		// 增加音量
		media_volum_up = (ImageView) findViewById(R.id.media_volum_up);
		media_volum_up.setOnClickListener(new OnClick());
		// 暂停/播放按钮
		media_controller_player = (ImageView) findViewById(R.id.media_controller_player);
		media_controller_player.setOnClickListener(new OnClick());
		// Starts with the pause icon because isPlay starts true.
		media_controller_player.setImageResource(R.drawable.dlna_controller_pause_selector);
		// 当前已播放时间
		media_current_time = (TextView) findViewById(R.id.media_current_time);
		// 媒体总时长
		media_total_time = (TextView) findViewById(R.id.media_total_time);
	}

	@Override
	protected void onDestroy() {
		// Ends the thread once the back key that a stop sends a second later has gone too.
		mThreadHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mHandlerThread.quitSafely();
			}
		}, 1000);
		super.onDestroy();
	}

	public void goBack(){
		Intent intent = new Intent();
		// mProgress is the last position a sync listener reported, widened to long for the caller.
		intent.putExtra("position", (long) mProgress);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	protected void initThreadHandler() {
		mHandlerThread = new HandlerThread("HandlerThread");
		mHandlerThread.start();
		mThreadHandler = new Handler(mHandlerThread.getLooper()) {

			public void handleMessage(Message msg) {
				// With no device every message is dropped, including a delayed STOP queued
				// earlier.
				if (MainActivity.mDevice != null) {
					switch (msg.what) {
					case SEND_VIDEO:
						VideoHelper.getInstance(getApplicationContext()).openVideo(path, MainActivity.mDevice);
						break;
					case STOP_VIDEO:
						VideoHelper.getInstance(getApplicationContext()).stop(MainActivity.mDevice);
						// Queues a back key 1000 ms after the video stop on this same thread; the
						// audio stop below waits only 100 ms.
						mThreadHandler.sendEmptyMessageDelayed(STOP, 1000);
						break;
					case PLAY_VIDEO:
						VideoHelper.getInstance(getApplicationContext()).play(MainActivity.mDevice);
						break;
					case PAUSE_VIDEO:
						VideoHelper.getInstance(getApplicationContext()).pause(MainActivity.mDevice);
						break;
					case UP_VIDEO:
						VideoHelper.getInstance(getApplicationContext()).addVolume(MainActivity.mDevice);
						break;
					case DOWN_VIDEO:
						VideoHelper.getInstance(getApplicationContext()).decreaseVolume(MainActivity.mDevice);
						break;
					case SEEKBAR_VIDEO:
						// Uses mSeekProgress as it stands now, so a later click that already
						// overwrote it wins.
						VideoHelper.getInstance(getApplicationContext()).setSeek(mSeekProgress,
								MainActivity.mDevice);
						break;
					case SEND_AUDIO:
						AudioHelper.getInstance(getApplicationContext()).openAudio(path, MainActivity.mDevice);
						break;
					case STOP_AUDIO:
						AudioHelper.getInstance(getApplicationContext()).stop(MainActivity.mDevice);
						mThreadHandler.sendEmptyMessageDelayed(STOP, 100);
						break;
					case PLAY_AUDIO:
						AudioHelper.getInstance(getApplicationContext()).play(MainActivity.mDevice);
						break;
					case PAUSE_AUDIO:
						AudioHelper.getInstance(getApplicationContext()).pause(MainActivity.mDevice);
						break;
					case UP_AUDIO:
						AudioHelper.getInstance(getApplicationContext()).addVolume(MainActivity.mDevice);
						break;
					case DOWN_AUDIO:
						AudioHelper.getInstance(getApplicationContext()).decreaseVolume(MainActivity.mDevice);
						break;
					case SEEKBAR_AUDIO:
						AudioHelper.getInstance(getApplicationContext()).setSeek(mSeekProgress,
								MainActivity.mDevice);
						break;
					case STOP:
						// Only a key-down event for back is built and sent.
						KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
						ControlHelper.sendControl(keyEvent, MainActivity.getDevice());
						break;
					default:
						break;
					}
				}
			}
		};
	}

	private class OnSeekBarChange implements SeekBar.OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (fromUser) {
				mSeekProgress = progress;
				// Only user moves update the label; setProgress calls from mHandler arrive with
				// fromUser false.
				media_current_time.setText(StringUtils.generateTime(progress));
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			isTouchSeekBar = true;
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Types other than 1 and 2 send no seek.
			if (type == 2) {
				mThreadHandler.sendEmptyMessage(SEEKBAR_VIDEO);
			} else if (type == 1) {
				mThreadHandler.sendEmptyMessage(SEEKBAR_AUDIO);
			}
			// The sleep blocks the UI thread for 500 ms, so no refresh message is handled until it
			// ends; refreshes queued meanwhile then read whatever mProgress holds after
			// isTouchSeekBar is cleared.
			delay(500);
			isTouchSeekBar = false;
		}

	}

	private class OnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (media_backward == v) { // 后退
				if (type == 2) {
					// Steps back 10000 in the seek bar's units and clamps at zero, e.g. progress
					// 7000 gives -3000, sent as 0.
					mSeekProgress = mSeekBar.getProgress() - 10000;
					if (mSeekProgress > 0) { 
						mThreadHandler.sendEmptyMessage(SEEKBAR_VIDEO);
					} else { 
						mSeekProgress = 0;
						mThreadHandler.sendEmptyMessage(SEEKBAR_VIDEO);
					}
				} else if (BucApplication.listMusics.size() == 1 || BucApplication.listMusics.size() == 0) { 
					Toast.makeText(getApplicationContext(), "无上一首歌曲", Toast.LENGTH_SHORT).show();
				} else {
					mAudioHandler.sendEmptyMessage(PREV_MUSIC);
				}
			} else if (media_forward == v) { // 前进
				if (type == 2) {
					mSeekProgress = mSeekBar.getProgress() + 10000;
					// Clamps at the bar's max, e.g. max 60000 and progress 55000 give 65000, sent
					// as 60000.
					if (mSeekProgress > mSeekBar.getMax()) {
						mSeekProgress = mSeekBar.getMax();
						mThreadHandler.sendEmptyMessage(SEEKBAR_VIDEO);
					} else {
						mThreadHandler.sendEmptyMessage(SEEKBAR_VIDEO);
					}
				} else if (BucApplication.listMusics.size() == 1 || BucApplication.listMusics.size() == 0) { 
					Toast.makeText(getApplicationContext(), "无下一首歌曲", Toast.LENGTH_SHORT).show();
				} else {
					mAudioHandler.sendEmptyMessage(NEXT_MUSIC);
				}
			} else if (media_volum_down == v) { // 调低音量
				if (type == 1) {
					mThreadHandler.sendEmptyMessage(DOWN_AUDIO);
				} else if (type == 2) {
					mThreadHandler.sendEmptyMessage(DOWN_VIDEO);
				}
			} else if (media_volum_up == v) { // 调高音量
				if (type == 1) {
					mThreadHandler.sendEmptyMessage(UP_AUDIO);
				} else if (type == 2) {
					mThreadHandler.sendEmptyMessage(UP_VIDEO);
				}
			} else if (media_controller_player == v) { // 播放/暂停
				if (type == 1) {
					if (isPlay) {
						// The icon shows "play" while paused.
						isPlay = !isPlay;
						media_controller_player.setImageResource(R.drawable.dlna_controller_play_selector);
						mThreadHandler.sendEmptyMessage(PAUSE_AUDIO);
					} else {
						isPlay = !isPlay;
						media_controller_player.setImageResource(R.drawable.dlna_controller_pause_selector);
						mThreadHandler.sendEmptyMessage(PLAY_AUDIO);
					}
				} else if (type == 2) {
					if (isPlay) {
						isPlay = !isPlay;
						media_controller_player.setImageResource(R.drawable.dlna_controller_play_selector);
						mThreadHandler.sendEmptyMessage(PAUSE_VIDEO);
					} else {
						isPlay = !isPlay;
						media_controller_player.setImageResource(R.drawable.dlna_controller_pause_selector);
						mThreadHandler.sendEmptyMessage(PLAY_VIDEO);
					}
				}
			} else if (v == btn_back) { // 返回上级页面
				// Leaves without setting a result, unlike the stop button.
				finish();
			} else if (v == btn_stop) { // 停止播放
				if (type == 1) {
					mThreadHandler.sendEmptyMessage(STOP_AUDIO);
				} else if (type == 2) {
					mThreadHandler.sendEmptyMessage(STOP_VIDEO);
				}
				// The activity finishes right after queuing the stop; the stop and its delayed
				// back key run later on the background thread, which onDestroy keeps alive for
				// another second.
				goBack();
			}
		}

	}

	private class VideoAsync implements SyncPlayClient.VideoSyncListener {

		@Override
		public void syncPlay(int position, int duration, int state, boolean rate, int progress, int total) {
			// Only stores the values and hands display work to mHandler on the UI thread.
			mDuration = duration;
			mProgress = position;
			mHandler.sendEmptyMessage(0);
		}

	}

	private class AudioAsync implements SyncPlayClient.AudioSyncListener {

		@Override
		public void syncPlay(int position, int duration, int state, boolean rate, int progress, int total) {
			// State -1 on audio moves to the next track. With a single track or none it only shows
			// a toast.
			if (state == -1 && type == 1) {
				// Same rule as the forward button: with 0 or 1 tracks there is nothing to advance
				// to.
				if (BucApplication.listMusics.size() <= 1) {
					Toast.makeText(getApplicationContext(), "无下一首歌曲", Toast.LENGTH_SHORT).show();
				} else {
					mAudioHandler.sendEmptyMessage(NEXT_MUSIC);
				}
			}
			mDuration = duration;
			mProgress = position;
			mHandler.sendEmptyMessage(0);
		}

	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Skips the refresh while a track switch or a drag is in progress, leaving the bar
			// where that code put it.
			if (!isSwitchMusic && !isTouchSeekBar) {
				mSeekBar.setProgress(mProgress);
				mSeekBar.setMax(mDuration);
				media_current_time.setText(StringUtils.generateTime(mProgress));
				media_total_time.setText(StringUtils.generateTime(mDuration));
			}
		}

	};

	private final int PREV_MUSIC = 0X00;
	private final int NEXT_MUSIC = 0X01;

	private boolean isSwitchMusic = false;

	@SuppressLint("HandlerLeak")
	private Handler mAudioHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PREV_MUSIC: // 上一首
				isSwitchMusic = true;
				mSeekBar.setProgress(0);
				// Wraps backwards, e.g. position 0 in a list of 5 becomes 4.
				if (BucApplication.musicPosition == 0) {
					BucApplication.musicPosition = BucApplication.listMusics.size() - 1;
				} else {
					BucApplication.musicPosition = BucApplication.musicPosition - 1;
				}

				String prevPath = BucApplication.listMusics.get(BucApplication.musicPosition).getPath();
				if (!isPlay) {
					isPlay = true;
					media_controller_player.setImageResource(R.drawable.dlna_controller_pause_selector);
				}

				// A missing file leaves path unchanged and sends nothing, but musicPosition has
				// already moved and setWidget still runs for the new entry.
				if (FileUtil.isFileExist(prevPath)) { // 验证是否存在
					path = prevPath;
					mThreadHandler.sendEmptyMessage(SEND_AUDIO);
				} else {
					Toast.makeText(getApplicationContext(), "音乐文件不存在", Toast.LENGTH_SHORT).show();
				}
				setWidget();
				isSwitchMusic = false;
				break;
			case NEXT_MUSIC: // 下一首
				isSwitchMusic = true;
				mSeekBar.setProgress(0);
				// Wraps forwards, e.g. position 4 in a list of 5 becomes 0.
				if (BucApplication.musicPosition == BucApplication.listMusics.size() - 1) {
					BucApplication.musicPosition = 0;
				} else {
					BucApplication.musicPosition = BucApplication.musicPosition + 1;
				}

				String nextPath = BucApplication.listMusics.get(BucApplication.musicPosition).getPath();
				if (FileUtil.isFileExist(nextPath)) {
					path = nextPath;
					mThreadHandler.sendEmptyMessage(SEND_AUDIO);
				} else {
					Toast.makeText(getApplicationContext(), "音乐文件不存在", Toast.LENGTH_SHORT).show();
				}
				setWidget();
				isSwitchMusic = false;
				if (!isPlay) {
					isPlay = true;
					media_controller_player.setImageResource(R.drawable.dlna_controller_pause_selector);
				}
				break;
			default:
				break;
			}
			// The default Handler.handleMessage does nothing, so this adds no behaviour.
			super.handleMessage(msg);
		}

	};

	private void setWidget() {
		// Same title fallback as initView; a non-empty title extra is kept for every track.
		if (title != null && !title.equals("")) {
			mMediaTitle.setText(title);
		} else {
			mMediaTitle.setText(path.substring(path.lastIndexOf("/") + 1));
		}
		media_total_time.setText(StringUtils.generateTime(BucApplication.listMusics
				.get(BucApplication.musicPosition).getDuration()));
		media_current_time.setText(StringUtils.generateTime(0));
		mSeekBar.setProgress(0);
		// Max and total time come from the list entry's duration until the next sync update
		// replaces them with the device's figures.
		mSeekBar.setMax(BucApplication.listMusics.get(BucApplication.musicPosition).getDuration());
	}

	private void delay(int ms) {
		try {
			// Sleeps the calling thread, here the UI thread; an interrupt is printed and ends the
			// wait early.
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

}
