/*
 * Shows one video's detail page with an embedded Vitamio player. onCreate takes the Video from the
 * intent, builds the player controls and a two-page detail pager, then fetches the full detail
 * over HTTP. The reply is parsed off the main thread before setData loads the stream. The player
 * switches between a portrait half-screen layout and a landscape full-screen layout, and one click
 * listener, dispatching by view identity, handles chapter, definition, volume, lock, collect and
 * remote actions. The playback position lives in historyPosition: each newly prepared stream seeks
 * to it, and it is written to the play-record store on pause and on the first buffering stall. A
 * background handler thread, started in onCreate and quit in onDestroy, sends the current stream
 * URL to a connected device before the media-control screen opens.
 */
package com.velnomex.bucphone;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.velnomex.bucphone.adapter.PlayerAboutAdapter;
import com.velnomex.bucphone.adapter.ViewDetailPagerAdapter;
import com.velnomex.bucphone.bean.CollectRecord;
import com.velnomex.bucphone.bean.PlayRecord;
import com.velnomex.bucphone.bean.Video;
import com.velnomex.bucphone.bean.VideoItem;
import com.velnomex.bucphone.config.Config;
import com.velnomex.bucphone.db.CollectRecordDao;
import com.velnomex.bucphone.db.PlayRecordDao;
import com.velnomex.bucphone.util.DensityUtil;
import com.velnomex.bucphone.util.MathUtil;
import com.velnomex.bucphone.util.Net;
import com.velnomex.bucphone.util.PreferenceUtil;
import com.velnomex.bucphone.util.gson.VideoDetailJsonDeserializer;
import com.velnomex.bucphone.widget.ResettableView;
import com.velnomex.bucphone.widget.TabPageIndicator;
import com.velnomex.bucphone.widget.VideoChapterGridView;
import com.velnomex.bucphone.widget.VideoDetailsView;
import com.velnomex.wipico.client.DeviceStatus;
import com.velnomex.wipico.client.VideoHelper;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.MediaPlayer.OnCompletionListener;
import io.vov.vitamio.MediaPlayer.OnInfoListener;
import io.vov.vitamio.MediaPlayer.OnPreparedListener;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class VideoDetailActivity extends MyActivity implements OnCompletionListener, OnInfoListener, OnItemClickListener, OnPreparedListener{
	
	private final String TAG = VideoDetailActivity.class.getSimpleName();
	
	/**
	 * Starts as the Video passed in the intent and is replaced by the parsed detail once
	 * RefreshDataTask succeeds; chapters and URLs are read from whichever object it holds.
	 */
	private Video mVideo;
	private PlayRecord playRecord;
	private boolean isLock = false;
	private int currentChapter = 0;
	/**
	 * Position in milliseconds that onPrepared seeks to. It comes from the intent extra, from
	 * onActivityResult, or from the current position on a definition switch, and is reset to 0 on
	 * a chapter change.
	 */
	private long historyPosition = 0;
	private CollectRecordDao collectRecordDao;
	private PlayRecordDao playRecordDao;
	/**
	 * Set only when a buffering stall paused a playing video, so the end of buffering restarts
	 * only playback that this class itself paused.
	 */
	private boolean needResume;
	private String playPath = "";
	private String playTitle = "";
	//清晰度，默认是流畅
	private int mDefinition = 0;
	/**
	 * True between onPause and onResume; onPrepared reads it so a stream that finishes preparing
	 * while the activity is in the background stays paused.
	 */
	private boolean isPause=false;
	private Context mContext;
	private RelativeLayout videoDetail;
	/**-----------播放器相关控件-------------**/
	private VideoView mVideoView;
	private View layout_video_loading;
	private MediaController mMediaController;
	VideoChapterGridView videoChapterGridView;
	View detailsView;
	private View btn_collect;
	private ImageView btnFullScreen;
	private ImageView btnMini;
	private ImageButton btnVolume;
	private ImageView btn_back;
	private ImageButton player_back;
	private ImageButton player_forward;
	private boolean isMute = false;
	private TextView btn_definition;
	/******播放器所有控件*********/
	private ProgressBar infoLoadingBar;
	private LinearLayout networkErr;
	private RelativeLayout layout_video;
	private View playerTitle;
	private View playerBottom;
	private View playerFullscreenTitle;
	private View playerFullscreenBottom;
	private ImageView playerLock;
	private View player_more;
	private SeekBar seekbarVolume;
	private TextView mFileName;
	private View player_mini_collect;
	private View player_mini_remote;
	private TextView player_about;
	private boolean isCompletion = false;
	/**---voume---**/
	private AudioManager mAudioManager;
	private int mMaxVolume;
	private int mCurrentVolume;
	private View layout_player_about;
	private ListView mAboutListView;
	private View popupView;
	private PopupWindow definitionPop;
	private View definition_super;
	private View definition_high;
	private View definition_normal;
	private View btn_remote;
	public Handler mThreadHandler = null;
	private HandlerThread mHandlerThread;
	/**
	 * Message code handled by mThreadHandler to push the current URL to the remote device.
	 */
	private final int SEND_VIDEO = 0;
	final long openTime = System.currentTimeMillis();//判断退出时播放时间，小于6秒不存播放记录
	/**
	 * Guards updateHistoryOnce so that only the first buffering stall writes a play record.
	 */
	boolean updateHistoryFirst = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The handler thread is started before the Vitamio check below, so onDestroy always has a
		// thread to quit.
		initThreadHandler();// thread handler

		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		mVideo = (Video) getIntent().getSerializableExtra("Video");
		mVideo.setItemList(new ArrayList<VideoItem>());
		mVideo.setTotal(0);
		// A missing extra yields -1, which selects chapter 0; for example, ChapterTag 3 starts at
		// chapter 3.
		int setChapter = getIntent().getIntExtra("ChapterTag",-1);
		if(setChapter!=-1){
			currentChapter = setChapter;
		}else{
			currentChapter = 0;
		}
		historyPosition = getIntent().getLongExtra("SeekTo",0);
		mDefinition = PreferenceUtil.getInstance(getApplicationContext()).getDefinition();
		// Layout, views and data loading are set up only when the Vitamio libraries check passes.
		if(mVideo!=null && LibsChecker.checkVitamioLibs(this)){
			setContentView(R.layout.video_detail_activity);

			collectRecordDao = new CollectRecordDao();
			playRecordDao = new PlayRecordDao();

			mContext = this;

			infoLoadingBar = (ProgressBar) findViewById(R.id.video_detail_LoadingBar);
			networkErr = (LinearLayout) findViewById(R.id.network_error_linearlayout);
			isLock=false;

			// Order matters: initPlayerView uses views found in initView, and initDetailView must
			// create the grid and details views before RefreshData can lead to setData filling
			// them.
			initView();
			initPlayerView(checkOrientation());
			updateCollectView();
			initDetailView();
			RefreshData();
		}
	}
	
	@Override
	protected void onResume() {
		// Clearing the flag lets a later onPrepared start playback normally instead of pausing it.
		if(isPause){
			isPause = false;
		}
		super.onResume();
	}


	/**
	 * When called for an orientation change, it picks the video scaling mode and then rebuilds the
	 * matching half-screen or full-screen layout; any other orientation value changes nothing
	 * here.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) { // landscape
			if (mVideoView != null) {
				mVideoView.setVideoLayout(VideoView.VIDEO_LAYOUT_SCALE, 0);
			}
			initPlayerView(Configuration.ORIENTATION_LANDSCAPE);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (mVideoView != null) {
				mVideoView.setVideoLayout(VideoView.VIDEO_LAYOUT_ZOOM, 0);
			}
			initPlayerView(Configuration.ORIENTATION_PORTRAIT);
		}
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Sets up the in-player chapter overlay, which starts hidden and is toggled by player_about.
	 */
	private void initPlayerAboutView(){
		layout_player_about = findViewById(R.id.layout_player_about);
		mAboutListView = (ListView) findViewById(R.id.mAboutListView);
		mAboutListView.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any scroll in the overlay keeps the controller, and so the overlay, visible for
				// another 3 seconds.
				mMediaController.show(3000);
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});
		layout_player_about.setVisibility(View.GONE);
		// Unlike the chapter grid, this does not compare with currentChapter, so tapping the
		// current chapter restarts it from position 0.
		mAboutListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				currentChapter = position;
				layout_player_about.setVisibility(View.GONE);
				VideoItem bean = mVideo.getItemList().get(position);
				playPath = bean.getDefUrl(mDefinition);
				historyPosition = 0;
				mVideoView.setVideoPath(playPath);
				playTitle = bean.getItem_Title();
				mMediaController.setTitle(bean.getItem_Title());
			}
		});
	}
	
	/**
	 * Finds every player view, gives each clickable view its own OnClick instance, builds the
	 * definition popup and attaches the player listeners.
	 */
	private void initView(){
		mVideoView = (VideoView) findViewById(R.id.mVideoView);
		initPlayerAboutView();
		mMediaController = (MediaController) findViewById(R.id.mMediaController);
		// The overlay is hidden whenever the controller hides, so it never stays on screen without
		// the controls.
		mMediaController.setOnHiddenListener(new MediaController.OnHiddenListener() {
			@Override
			public void onHidden() {
				layout_player_about.setVisibility(View.GONE);
			}
		});
		//全屏--》半屏按钮
		btnMini = (ImageView) findViewById(R.id.btn_mini);
		btnMini.setOnClickListener(new OnClick());
		//半屏标题
		playerTitle = findViewById(R.id.player_title);
		//半屏播放器下边栏
		playerBottom = findViewById(R.id.player_bottom);
		//返回按钮
		btn_back = (ImageView) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new OnClick());
		//播放器加载界面
		layout_video_loading = findViewById(R.id.layout_video_loading);
		layout_video_loading.setVisibility(View.VISIBLE);
		//半屏--》全屏
		btnFullScreen = (ImageView) findViewById(R.id.btn_fullscreen);
		btnFullScreen.setOnClickListener(new OnClick());
		//全屏标题
		playerFullscreenTitle = findViewById(R.id.player_fullscreen_title);
		//全屏模式下边栏
		playerFullscreenBottom = findViewById(R.id.player_fullscreen_bottom);
		//屏幕锁按钮
		playerLock = (ImageView) findViewById(R.id.player_lock);
		playerLock.setOnClickListener(new OnClick());
		//设置按钮
		player_more = findViewById(R.id.player_more);
		//静音按钮
		btnVolume = (ImageButton) findViewById(R.id.btn_volume);
		btnVolume.setOnClickListener(new OnClick());
		//音量seekbar
		seekbarVolume = (SeekBar) findViewById(R.id.seekbar_volume);
		//顶部电影名称
		mFileName = (TextView) findViewById(R.id.mFileName);
		mFileName.setOnClickListener(new OnClick());
		//右上角“更多”
		player_about = (TextView) findViewById(R.id.player_about);
		player_about.setOnClickListener(new OnClick());
		//收藏按钮
		btn_collect = findViewById(R.id.player_collect);
		btn_collect.setOnClickListener(new OnClick());
		//远程按钮
		btn_remote = findViewById(R.id.player_remote);
		btn_remote.setOnClickListener(new OnClick());
		//mini全屏收藏按钮
		player_mini_collect = findViewById(R.id.player_mini_collect);
		player_mini_collect.setOnClickListener(new OnClick());
		//mini全屏远程按钮
		player_mini_remote = findViewById(R.id.player_mini_remote);
		player_mini_remote.setOnClickListener(new OnClick());
		//清晰度textview
		btn_definition = (TextView) findViewById(R.id.btn_definition);
		// Maps the stored definition index to its label: 0, 1 and 2 are the three levels offered
		// in the popup; any other value leaves the layout's text.
		switch(mDefinition){
		case 0:
			btn_definition.setText("流畅");
			break;
		case 1:
			btn_definition.setText("高清");
			break;
		case 2:
			btn_definition.setText("超清");
			break;
		}
		btn_definition.setOnClickListener(new OnClick());
		LayoutInflater mLayoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		popupView =mLayoutInflater.inflate(R.layout.player_definition, null);
		definition_super = popupView.findViewById(R.id.definition_super);
		definition_super.setOnClickListener(new OnClick());
		definition_high = popupView.findViewById(R.id.definition_high);
		definition_high.setOnClickListener(new OnClick());
		definition_normal = popupView.findViewById(R.id.definition_normal);
		definition_normal.setOnClickListener(new OnClick());
		// The popup is 38 dp wide and 90 dp tall; the 90 dp height is what the showAtLocation
		// offset later subtracts.
		definitionPop = new PopupWindow(popupView, DensityUtil.dip2px(VideoDetailActivity.this, 38),DensityUtil.dip2px(VideoDetailActivity.this, 90));
		definitionPop.setFocusable(true);
		definitionPop.update();
		// Outside-touchable together with a background drawable lets a touch outside the popup
		// dismiss it.
		definitionPop.setOutsideTouchable(true);
		definitionPop.setBackgroundDrawable(new BitmapDrawable());
		mMediaController.setDefinitionView(definitionPop);
		player_forward = (ImageButton) findViewById(R.id.player_forward);
		player_back = (ImageButton) findViewById(R.id.player_back);
		mMediaController.setBtnForward(player_forward);
		mMediaController.setBtnBack(player_back);
		// initVolume runs before the seek bar listener is attached, so its setProgress call does
		// not trigger VolumeChange and write the volume back.
		initVolume();
		seekbarVolume.setOnSeekBarChangeListener(new VolumeChange());
		videoDetail = (RelativeLayout) findViewById(R.id.video_detail);
		layout_video =  (RelativeLayout) findViewById(R.id.layout_video);
		mVideoView.setMediaController(mMediaController);
		mVideoView.setOnPreparedListener(this);
		mVideoView.setOnCompletionListener(this);
		mVideoView.setOnInfoListener(this);

	}
	
	/**
	 * Reads the STREAM_MUSIC range into the seek bar, so progress values map one-to-one to system
	 * volume steps; a starting volume of 0 begins in the muted state.
	 */
	private void initVolume(){
		mAudioManager=(AudioManager) getSystemService(Context.AUDIO_SERVICE);
		mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		mCurrentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		seekbarVolume.setMax(mMaxVolume);
		seekbarVolume.setProgress(mCurrentVolume);
		if(mCurrentVolume==0){
			isMute = true;
			btnVolume.setImageResource(R.drawable.ic_player_mute_selector);
		}else{
			isMute = false;
			btnVolume.setImageResource(R.drawable.ic_player_volume_selector);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// MediaControlActivity returns the position reached on the device; the next prepared
		// stream seeks there.
		if(data!=null){
			historyPosition = data.getLongExtra("position",0);
		}
	}
	
	/**
	 * Landscape hides the detail area and half-screen bars, stretches the video to the whole
	 * window and shows the fullscreen controls; portrait does the reverse.
	 */
	@SuppressWarnings("deprecation")
	private void initPlayerView(int orientation){
		//全屏
		if(Configuration.ORIENTATION_LANDSCAPE==orientation ){
			videoDetail.setVisibility(View.GONE);
			playerTitle.setVisibility(View.GONE);
			playerBottom.setVisibility(View.GONE);
			layout_video.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			// Returning false lets the touch continue to the child views after the controller has
			// been shown for 3 seconds.
			layout_video.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					mMediaController.show(3000);
					return false;
				}
			});
			playerFullscreenTitle.setVisibility(View.VISIBLE);
			playerFullscreenBottom.setVisibility(View.VISIBLE);
			playerLock.setVisibility(View.VISIBLE);
			player_more.setVisibility(View.VISIBLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		//半屏
		else if(Configuration.ORIENTATION_PORTRAIT ==orientation){
			// The half-screen video height is 0.56 of the screen width; for example, a 1080-pixel
			// width gives 604.8, truncated to 604 pixels.
			layout_video.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (BucApplication.widthPixels*0.56)));
			videoDetail.setVisibility(View.VISIBLE);
			playerTitle.setVisibility(View.VISIBLE);
			playerFullscreenTitle.setVisibility(View.GONE);
			playerBottom.setVisibility(View.VISIBLE);
			playerFullscreenBottom.setVisibility(View.GONE);
			playerLock.setVisibility(View.GONE);
			player_more.setVisibility(View.GONE);
			layout_player_about.setVisibility(View.GONE);
			// Only the bits in the mask change, so passing the complement of the flag clears
			// fullscreen again.
			getWindow().setFlags(~WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}
	
	private int checkOrientation(){
		// Any other configuration falls back to the portrait layout.
		int orientation = Configuration.ORIENTATION_PORTRAIT;
		if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
			orientation = Configuration.ORIENTATION_LANDSCAPE;
		}else if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){
			orientation = Configuration.ORIENTATION_PORTRAIT;
		}
		return orientation;
	}

	/**
	 * A stall while playing pauses the video, records history once and shows the loading view. The
	 * end of buffering hides that view and restarts playback only if the stall paused it.
	 * Returning true reports the event as handled.
	 */
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		switch (what) {
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			if (mVideoView.isPlaying()) {
				mVideoView.pause();
				needResume = true;
				updateHistoryOnce();
			} 
			layout_video_loading.setVisibility(View.VISIBLE);
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			if (needResume) {
				mVideoView.start();
				needResume = false;
			}
			layout_video_loading.setVisibility(View.GONE);
			break;
		}
		return true;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Read only when updateHistory creates a new record, where it is stored as an int.
		isCompletion = true;
	}
	
	@Override
	public void onBackPressed() {
		// In landscape, Back only requests portrait; a second Back then leaves. Requesting an
		// orientation also fixes it, so the sensor no longer rotates the screen.
		if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}else{
			super.onBackPressed();
		}
	}
	
	/**
	 * Without a network, the error view replaces the loading bar and no request is made. Otherwise
	 * the VideoID is sent to the detail endpoint, and a non-null body is handed to RefreshDataTask
	 * for parsing.
	 */
	private void RefreshData(){
		if(!Net.getInstance().isNetworkAvailable()){
			networkErr.setVisibility(View.VISIBLE);
			infoLoadingBar.setVisibility(View.GONE);
		}else{
			AsyncHttpClient client = Net.getInstance().getClient();
			RequestParams params = new RequestParams();
			params.add("VideoID", mVideo.getVideoID()+"");
			client.get(Config.VIDEOINFO, params, new AsyncHttpResponseHandler(){
				
				@Override
				public void onStart() {
					super.onStart();
					infoLoadingBar.setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onSuccess(String content) {
					if(content!=null){
						RefreshDataTask task = new RefreshDataTask(content);
						task.execute();
					}
				}
				
				@Override
				public void onFailure(Throwable error) {
					// A failed request only hides the loading bar; the video keeps its empty
					// chapter list.
					infoLoadingBar.setVisibility(View.GONE);
				}
				
			});
		}
	}
	
	/**
	 * Both collect buttons reflect whether a collect record exists for this video ID.
	 */
	private void updateCollectView(){
		if(collectRecordDao.fetchById(mVideo.getVideoID())!=null){
			btn_collect.setSelected(true);
			player_mini_collect.setSelected(true);
		}else{
			btn_collect.setSelected(false);
			player_mini_collect.setSelected(false);
		}
	}
	
	/**
	 * The pager holds two pages, details first and the chapter grid second; the grid reports taps
	 * to this activity's onItemClick.
	 */
	private void initDetailView(){
		ViewPager page = (ViewPager) findViewById(R.id.pager);
		TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
		List<View> mDetailList = new ArrayList<View>();
		detailsView = new VideoDetailsView(mContext, mVideo);
		videoChapterGridView = new VideoChapterGridView(mContext, mVideo);
		videoChapterGridView.setOnItemClickListener(this);
		mDetailList.add(detailsView);
		mDetailList.add(videoChapterGridView);
		ViewDetailPagerAdapter adapter = new ViewDetailPagerAdapter(mDetailList);
		page.setAdapter(adapter);
		indicator.setViewPager(page);
	}
	
	@SuppressWarnings("deprecation")
	public void setData() {
		videoChapterGridView.setData(mVideo);
		// The details page is refreshed only if it implements ResettableView; otherwise the cast
		// failure is logged and the rest continues.
		try {
			((ResettableView)detailsView).setData(mVideo);
		}catch(Exception  e){
			Log.i("", "必须继承ResettableView");
		}
		playPath = mVideo.getVideoUrl(currentChapter, mDefinition);

        // With the preference on, a 3G connection asks first: "continue" loads the path and
        // "cancel" loads nothing. On other connections playback starts only if a network is
        // available. With the preference off, playback starts at once.
        boolean is3g_play = PreferenceUtil.getInstance(this).get3G();
        if (is3g_play) {
            //是否是3g网络
            if (Net.getInstance().is3GConnected()) {
                new AlertDialog.Builder(this)
                        .setTitle("注意")
                        .setMessage(getResources().getString(R.string.msg_3gsuggest))
                        .setCancelable(true)
                        .setPositiveButton("继续播放", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mVideoView.setVideoPath(playPath);
                            }
                        })
                        .setNegativeButton("取消播放", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
            } else {
                if (Net.getInstance().isNetworkAvailable()) {
                    //继续播放
                    mVideoView.setVideoPath(playPath);
                }
            }
        } else {
            mVideoView.setVideoPath(playPath);
        }
		// The title shown is the video's own title, while chapter taps later replace it with the
		// chapter title.
		playTitle = mVideo.getTitle();
		mMediaController.setTitle(mVideo.getTitle());
		if(mVideo.getItemList()!=null){
			mAboutListView.setAdapter(new PlayerAboutAdapter(this, mVideo.getItemList()));
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long arg3) {
		if(currentChapter!=position){
			try{
				// An out-of-range position throws here, before any field changes, and the empty
				// catch ignores it; currentChapter is updated last, after the new path is loaded.
				VideoItem item = mVideo.getItemList().get(position);
				playPath = item.getDefUrl(mDefinition);
				// A new chapter starts from its beginning.
				historyPosition = 0;
				mVideoView.setVideoPath(playPath);
				playTitle = mVideo.getItemList().get(position).getItem_Title();
				mMediaController.setTitle(playTitle);
				currentChapter = position;
			}catch(Exception e){
				
			}
		}
	}
	
	@SuppressLint("HandlerLeak")
	protected void initThreadHandler() {
		mHandlerThread = new HandlerThread("HandlerThread");
		mHandlerThread.start();
		mThreadHandler = new Handler(mHandlerThread.getLooper()) {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case SEND_VIDEO:

					// The URL is recomputed from currentChapter and mDefinition at the time the
					// message is handled, not when it was sent.
					if (MainActivity.mDevice != null) {
						playPath = mVideo.getVideoUrl(currentChapter, mDefinition);
						VideoHelper.getInstance(getApplicationContext())
								.openVideo(playPath,
										MainActivity.mDevice);
					}
					break;
				default:
					break;
				}
			}
		};
	}
	
	@Override
	protected void onDestroy() {
		// quitSafely lets messages already due be handled before the looper stops.
		mHandlerThread.quitSafely();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		isPause=true;
		mVideoView.pause();
		if(System.currentTimeMillis() - openTime > 6000){
			historyPosition = mVideoView.getCurrentPosition();
			updateHistory();
		}
		super.onPause();
	}

	private void updateHistoryOnce(){
		if(updateHistoryFirst){
			updateHistory();
			updateHistoryFirst = false;
		}
	}

	/**
	 * One record is kept per video ID: an existing record only gets its play time updated, while a
	 * new one also stores the title, completion flag and current chapter.
	 */
	private void updateHistory(){
		playRecord = playRecordDao.fetchByVideoId(mVideo.getVideoID());
		if(playRecord!=null){
			playRecord.setPlayTime(mVideoView.getCurrentPosition());
			playRecordDao.update(playRecord);
		}else if(currentChapter!=-1){
			playRecord = new PlayRecord("http",mVideoView.getCurrentPosition(),mVideo.getTitle(),
					MathUtil.boolean2int(isCompletion),mVideo.getVideoID(), currentChapter);
			playRecordDao.add(playRecord);
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mVideoView.seekTo(historyPosition);
		if(isPause){
			mVideoView.pause();
		}
	}
	
	/**
	 * Parses the detail JSON on a background thread and replaces mVideo with the result, then
	 * updates the UI on the main thread.
	 */
	private class RefreshDataTask extends AsyncTask<Void, Void, Boolean>{
		Video nVideo;
		String dataStr;
		
		public RefreshDataTask(String content){
			dataStr = content;
			// Built on the main thread from the current Video and given to the deserializer for
			// the parse.
			nVideo = (Video) mVideo.clone();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// An empty list, a null result or any parse exception yields false, leaving mVideo
			// unchanged and setData uncalled.
			Boolean b = false;
			Type type = new TypeToken<List<Video>>(){}.getType();
			GsonBuilder gBuilder = new GsonBuilder();
			gBuilder.registerTypeAdapter(Video.class, new VideoDetailJsonDeserializer(nVideo));
			try {
				List<Video> list = gBuilder.create().fromJson(dataStr, type);
				if(list!=null&&list.size()>0){
					nVideo = list.get(0);
					// The parsed object takes the video ID of the current Video before it replaces
					// mVideo.
					nVideo.setVideoID(mVideo.getVideoID());
					mVideo = nVideo;
					b = true;
				}
			} catch (Exception e) {
				b=false;
			}
			return b;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			if(result){
				setData();
			}
			// The loading bar is hidden whether or not parsing succeeded.
			infoLoadingBar.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Maps seek bar progress straight to the STREAM_MUSIC volume; flag 0 changes it without
	 * showing the system volume UI.
	 */
	private class VolumeChange implements OnSeekBarChangeListener{

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			mMediaController.show(3000);
			// mCurrentVolume tracks the slider, but isMute is not changed here; the icon follows
			// whether the value is zero.
			mCurrentVolume = progress;
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
			if(mCurrentVolume==0){
				btnVolume.setImageResource(R.drawable.ic_player_mute_selector);
			}else{
				btnVolume.setImageResource(R.drawable.ic_player_volume_selector);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			
		}
		
	}
	
	private class OnClick implements OnClickListener{

		@Override
		public void onClick(View v) {
			// Each branch compares the clicked view by identity, so every listener instance shares
			// this single dispatch.
			if(v == btnFullScreen){
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}else if(v == btnMini){
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}else if(v == playerLock){
				mMediaController.show(3000);
				// Each tap flips isLock. Flipping to false hides the fullscreen bars and the more
				// button (INVISIBLE keeps their space); flipping to true shows them again.
				if (isLock) {
					isLock = !isLock;
					playerFullscreenTitle.setVisibility(View.INVISIBLE);
					playerFullscreenBottom.setVisibility(View.INVISIBLE);
					player_more.setVisibility(View.INVISIBLE);
					playerLock.setImageResource(R.drawable.ic_player_lock_selector);
				}else{
					isLock = !isLock;
					playerFullscreenTitle.setVisibility(View.VISIBLE);
					playerFullscreenBottom.setVisibility(View.VISIBLE);
					player_more.setVisibility(View.VISIBLE);
					playerLock.setImageResource(R.drawable.ic_player_unlock_selector);
				}
			}else if(v == btnVolume){
				mMediaController.show(3000);
				// At volume 0 there is nothing to restore, so only the mute icon is shown.
				// Otherwise the button toggles the stream between 0 and mCurrentVolume, which is
				// kept while muted. For example, at 7 one tap sets the stream to 0 and the next
				// tap sets it back to 7; the seek bar does not move.
				if(mCurrentVolume==0){
					btnVolume.setImageResource(R.drawable.ic_player_mute_selector);
				}else if(isMute){
					isMute = !isMute;
					btnVolume.setImageResource(R.drawable.ic_player_volume_selector);
					mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mCurrentVolume, 0);
				}else{
					isMute = !isMute;
					mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
					btnVolume.setImageResource(R.drawable.ic_player_mute_selector);
				}
			}else if(v==btn_definition){
				mMediaController.show(3000);
				int[] location = new int[2];
				btn_definition.getLocationOnScreen(location);
				// Which options are offered depends on the first chapter's URLs only. Before the
				// detail has brought its chapters there is nothing to offer.
				if(mVideo.getItemList().isEmpty()){
					return;
				}
				// Each option is shown only if the first chapter has a non-empty URL for it: the
				// 1080 URL enables the option for index 2, 720 enables index 1 and 480 enables
				// index 0.
				if(mVideo.getItemList().get(0).getItem_3g_1080()!=null&&
						!mVideo.getItemList().get(0).getItem_3g_1080().equals("")){
					definition_super.setVisibility(View.VISIBLE);
				}else{
					definition_super.setVisibility(View.GONE);
				}
				if(mVideo.getItemList().get(0).getItem_3g_720()!=null&&
						!mVideo.getItemList().get(0).getItem_3g_720().equals("")){
					definition_high.setVisibility(View.VISIBLE);
				}else{
					definition_high.setVisibility(View.GONE);
				}
				if(mVideo.getItemList().get(0).getItem_3g_480()!=null&&
						!mVideo.getItemList().get(0).getItem_3g_480().equals("")){
					definition_normal.setVisibility(View.VISIBLE);
				}else{
					definition_normal.setVisibility(View.GONE);
				}
				// The popup's top edge is placed 90 dp above the top of the button, the popup's
				// own height, so it sits directly above the button.
				definitionPop.showAtLocation(layout_video, Gravity.NO_GRAVITY, location[0], location[1]-DensityUtil.dip2px(VideoDetailActivity.this, 90));
			}else if(v==definition_super){
				// Each definition choice sets the index and reloads the current chapter from the
				// current position. For example, switching at 125000 ms resumes there once
				// prepared. The index is not written back to preferences by this class.
				btn_definition.setText("超清");
				mDefinition = 2;
				playPath = mVideo.getVideoUrl(currentChapter, mDefinition);
				historyPosition = mVideoView.getCurrentPosition();
				mVideoView.setVideoPath(playPath);
				definitionPop.dismiss();
			}else if(v==definition_high){
				btn_definition.setText("高清");
				mDefinition = 1;
				playPath = mVideo.getVideoUrl(currentChapter, mDefinition);
				historyPosition = mVideoView.getCurrentPosition();
				mVideoView.setVideoPath(playPath);
				definitionPop.dismiss();
			}else if(v==definition_normal){
				btn_definition.setText("流畅");
				mDefinition = 0;
				playPath = mVideo.getVideoUrl(currentChapter, mDefinition);
				historyPosition = mVideoView.getCurrentPosition();
				mVideoView.setVideoPath(playPath);
				definitionPop.dismiss();
			}else if(v==btn_collect){
				mMediaController.show(3000);
				// Toggles the collect record for this video ID and keeps both collect buttons in
				// the same state; the mini button's branch below does the same.
				if(collectRecordDao.fetchById(mVideo.getVideoID())!=null){
					collectRecordDao.deleteByVideoId(mVideo.getVideoID());
					btn_collect.setSelected(false);
					player_mini_collect.setSelected(false);
					Toast.makeText(VideoDetailActivity.this, "取消收藏", Toast.LENGTH_SHORT).show();
				}else{
					collectRecordDao.add(new CollectRecord(mVideo.getVideoID(),mVideo.getTitleImg(),
							mVideo.getTitle(),mVideo.getStarring()));
					btn_collect.setSelected(true);
					player_mini_collect.setSelected(true);
					Toast.makeText(VideoDetailActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
				}
			}else if(v == btn_remote||v==player_mini_remote){
				// Without a device, the scan screen opens instead. With one, the URL is sent only
				// when the state is connected and the URL is non-empty.
				if (MainActivity.getDevice() != null) {// 若当前设备已经连接
					mMediaController.show(3000);
					// The video is sent only when the device is connected and the current URL is
					// non-empty. A non-empty URL without that state reports a lost connection; an
					// empty URL reports that server data is not available.
					if (MainActivity.device_state == DeviceStatus.STATUS_CONNECTED
							&& mVideo.getVideoUrl(currentChapter, mDefinition) != null
							&& !mVideo.getVideoUrl(currentChapter, mDefinition)
									.equals("")) {
						// The send runs on the handler thread while the control screen opens;
						// request code 100 brings the device position back through
						// onActivityResult.
						mThreadHandler.sendEmptyMessage(SEND_VIDEO);
						Intent intent = new Intent();
						intent.setClass(getApplicationContext(),
								MediaControlActivity.class);
						Bundle bundle = new Bundle();
						playPath = mVideo.getVideoUrl(currentChapter, mDefinition);
						bundle.putString("url", playPath);
						bundle.putString("title",playTitle);
						bundle.putInt("type",2);
						intent.putExtras(bundle);
						startActivityForResult(intent, 100);
					} else if(mVideo.getVideoUrl(currentChapter, mDefinition) != null
							&& !mVideo.getVideoUrl(currentChapter, mDefinition)
							.equals("")){
						Toast.makeText(getApplicationContext(),
								"设备连接中断，请检查设备的连通性！",
								Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(getApplicationContext(),
								"暂时无法获取服务器数据",
								Toast.LENGTH_SHORT).show();
					}
				} else {// 若设备还没连接
					Intent intent = new Intent(getApplicationContext(),
							ScanActivity.class);
					startActivity(intent);
				}
			}else if(v==mFileName){
				mMediaController.show(3000);
			}else if(v==player_about){
				// Shows the controller for 5 seconds, longer than the other buttons, and toggles
				// the chapter overlay.
				mMediaController.show(5000);
				if(layout_player_about.getVisibility()==View.VISIBLE){
					layout_player_about.setVisibility(View.GONE);
				}else{
					layout_player_about.setVisibility(View.VISIBLE);
				}
			}else if(v == player_mini_collect){
				mMediaController.show(3000);
				if(collectRecordDao.fetchById(mVideo.getVideoID())!=null){
					collectRecordDao.deleteByVideoId(mVideo.getVideoID());
					btn_collect.setSelected(false);
					player_mini_collect.setSelected(false);
					Toast.makeText(VideoDetailActivity.this, "取消收藏", Toast.LENGTH_SHORT).show();
				}else{
					collectRecordDao.add(new CollectRecord(mVideo.getVideoID(),mVideo.getTitleImg(),
							mVideo.getTitle(),mVideo.getStarring()));
					btn_collect.setSelected(true);
					player_mini_collect.setSelected(true);
					Toast.makeText(VideoDetailActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
				}
			}else if(v==btn_back){
				finish();
			}
		}
	}
}
