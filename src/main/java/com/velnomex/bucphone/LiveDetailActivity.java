/*
 * Plays a live stream from the Live passed in the starting intent, using a Vitamio VideoView
 * driven by one MediaController. onCreate wires the views, lays out the player for the current
 * orientation and calls loadData, which fetches fresh stream info over HTTP. RefreshDataTask
 * parses that reply off the main thread, swaps mLive and then calls setData, which starts the 480
 * stream, asking first on 3G when that preference is set. onConfigurationChanged switches between
 * the portrait and full-screen control sets. One OnClick class handles every button by view
 * identity: definition switches, lock, mute and casting, which posts SEND_VIDEO to a background
 * HandlerThread and opens MediaControlActivity, or opens ScanActivity when no device is set.
 */
package com.velnomex.bucphone;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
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

import com.velnomex.bucphone.bean.Live;
import com.velnomex.bucphone.bean.PlayRecord;
import com.velnomex.bucphone.config.Config;
import com.velnomex.bucphone.db.CollectRecordDao;
import com.velnomex.bucphone.db.PlayRecordDao;
import com.velnomex.bucphone.util.DensityUtil;
import com.velnomex.bucphone.util.Net;
import com.velnomex.bucphone.util.PreferenceUtil;
import com.velnomex.bucphone.widget.VideoChapterGridView;
import com.velnomex.wipico.client.DeviceStatus;
import com.velnomex.wipico.client.VideoHelper;
import com.google.gson.Gson;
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
import java.util.List;

/**
 * Acts as its own listener for the VideoView's prepared, info and completion events, and for list
 * item clicks.
 */
public class LiveDetailActivity extends Activity implements OnCompletionListener,
        OnInfoListener, OnItemClickListener, OnPreparedListener {
    private final String TAG = LiveDetailActivity.class.getSimpleName();
    private Context mContext;

    private MediaController mMediaController;
    private RelativeLayout videoDetail, layout_video;
    private PlayRecordDao playRecordDao;
    private CollectRecordDao collectRecordDao;
    private VideoView mVideoView;

    private ProgressBar infoLoadingBar;
    private LinearLayout networkErr;
    View detailsView;

    private AudioManager mAudioManager;

    private int mMaxVolume;
    private int mCurrentVolume;
    private ListView mAboutListView;
    private TextView player_about, btn_definition;
    private View layout_player_about, player_mini_remote, player_mini_collect;
    private PlayRecord playRecord;
    /**
     * isLock follows the full-screen lock button. needResume records that buffering paused a
     * playing video, so that BUFFERING_END starts it again.
     */
    private boolean isLock = false, needResume;
    /**
     * RefreshDataTask replaces this with the server's copy. Every stream URL, the title and the
     * LiveID sent by loadData are read from it.
     */
    private Live mLive;
    private String currentChapter = null;
    private String historyChapter = null;
    /**
     * historyChapter and historyPosition come from the intent extras ChapterTag and SeekTo. A
     * definition switch overwrites historyPosition with the current playback position.
     */
    private long historyPosition = 0;
    /**
     * Holds the URL picked in the definition popup. setData plays the 480 URL directly and does
     * not set this.
     */
    private String playPath = "";
    private ImageButton player_back, player_forward, btnVolume;
    private View playerTitle, playerBottom, playerFullscreenTitle,
            playerFullscreenBottom, layout_video_loading, player_live_remote;
    /**
     * isPause is true from onPause until onResume, so onPrepared can hold back playback while the
     * screen is in the background. isMute mirrors the volume button icon.
     */
    private boolean isPause = false, isMute = false, isCompletion = false;
    private ImageView btnFullScreen, playerLock, btnMini;
    private View btn_collect, btn_remote, player_more;
    private TextView mFileName;
    private SeekBar seekbarVolume;
    private ImageView btn_back;
    VideoChapterGridView videoChapterGridView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the mLive check, so the HandlerThread exists even when the screen finishes
        // at once, and onDestroy always has a thread to quit.
        initThreadHandler();
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // Intent extras: Live is the serialized stream entry. ChapterTag and SeekTo fall back to
        // null and 0 when they are absent.
        mLive = (Live) getIntent().getSerializableExtra("Live");
        historyChapter = getIntent().getStringExtra("ChapterTag");
        historyPosition = getIntent().getLongExtra("SeekTo", 0);

        // Setup runs when a Live extra was passed and the Vitamio check passes. Everything below,
        // and loadData() in particular, reads mLive; without one the screen closes at once.
        if (mLive != null
                && LibsChecker.checkVitamioLibs(LiveDetailActivity.this)) {
            setContentView(R.layout.video_detail_activity);
            collectRecordDao = new CollectRecordDao();
            playRecordDao = new PlayRecordDao();
            mContext = this;
            infoLoadingBar = (ProgressBar) findViewById(R.id.video_detail_LoadingBar);
            networkErr = (LinearLayout) findViewById(R.id.network_error_linearlayout);
            isLock = false;
            initView();
            // Lays out the controls for the orientation the screen starts in. Later changes arrive
            // through onConfigurationChanged.
            initPlayerView(checkOrientation());
            updateCollectView();
            loadData();
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        // Only clears the flag. The video paused in onPause is not started again here.
        if (isPause) {
            isPause = false;
        }

        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Landscape uses the scale video layout and portrait the zoom layout, and each then swaps
        // in its control set. Any other orientation value changes nothing here.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (mVideoView != null)
                mVideoView.setVideoLayout(VideoView.VIDEO_LAYOUT_SCALE, 0);
            initPlayerView(Configuration.ORIENTATION_LANDSCAPE);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (mVideoView != null)
                mVideoView.setVideoLayout(VideoView.VIDEO_LAYOUT_ZOOM, 0);
            initPlayerView(Configuration.ORIENTATION_PORTRAIT);
        }

        super.onConfigurationChanged(newConfig);
    }

    /**
     * Must run after setContentView. It looks up every player view, builds the definition popup
     * and attaches the controller and listeners to the VideoView, then hides what a live stream
     * does not use.
     */
    private void initView() {
        mVideoView = (VideoView) findViewById(R.id.mVideoView);
        mVideoView.setFocusableInTouchMode(true);

        mMediaController = (MediaController) findViewById(R.id.mMediaController);
        layout_player_about = findViewById(R.id.layout_player_about);

        btnMini = (ImageView) findViewById(R.id.btn_mini);
        // Each clickable view gets its own OnClick instance. All of them share one dispatch method
        // that compares the clicked view with these fields.
        btnMini.setOnClickListener(new OnClick());
        playerTitle = findViewById(R.id.player_title);
        playerBottom = findViewById(R.id.player_bottom);
        btn_back = (ImageView) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new OnClick());
        player_live_remote = findViewById(R.id.player_live_remote);
        player_live_remote.setOnClickListener(new OnClick());
        layout_video_loading = findViewById(R.id.layout_video_loading);
        layout_video_loading.setVisibility(View.VISIBLE);
        btnFullScreen = (ImageView) findViewById(R.id.btn_fullscreen);
        btnFullScreen.setOnClickListener(new OnClick());
        playerFullscreenTitle = findViewById(R.id.player_fullscreen_title);
        playerFullscreenBottom = findViewById(R.id.player_fullscreen_bottom);
        playerLock = (ImageView) findViewById(R.id.player_lock);
        playerLock.setOnClickListener(new OnClick());
        player_more = findViewById(R.id.player_more);
        btnVolume = (ImageButton) findViewById(R.id.btn_volume);
        btnVolume.setOnClickListener(new OnClick());
        seekbarVolume = (SeekBar) findViewById(R.id.seekbar_volume);
        mFileName = (TextView) findViewById(R.id.mFileName);
        mFileName.setOnClickListener(new OnClick());
        player_about = (TextView) findViewById(R.id.player_about);
        player_about.setOnClickListener(new OnClick());
        btn_collect = findViewById(R.id.player_collect);
        btn_collect.setOnClickListener(new OnClick());
        btn_remote = findViewById(R.id.player_remote);
        btn_remote.setOnClickListener(new OnClick());
        player_mini_collect = findViewById(R.id.player_mini_collect);
        player_mini_collect.setOnClickListener(new OnClick());
        player_mini_remote = findViewById(R.id.player_mini_remote);
        player_mini_remote.setOnClickListener(new OnClick());
        btn_definition = (TextView) findViewById(R.id.btn_definition);
        btn_definition.setOnClickListener(new OnClick());
        // The popup layout is inflated with no parent, so its three definition rows sit outside
        // the activity's view tree and are found through popupView.
        popupView = ((LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.player_definition, null);
        definition_super = popupView.findViewById(R.id.definition_super);
        definition_super.setOnClickListener(new OnClick());
        definition_high = popupView.findViewById(R.id.definition_high);
        definition_high.setOnClickListener(new OnClick());
        definition_normal = popupView.findViewById(R.id.definition_normal);
        definition_normal.setOnClickListener(new OnClick());
        // The popup is 38 by 90 dp. The same 90 dp is used later to raise the popup above the
        // definition button.
        definitionPop = new PopupWindow(popupView,
                DensityUtil.dip2px(this, 38), DensityUtil.dip2px(this, 90));
        definitionPop.setFocusable(true);
        definitionPop.update();
        definitionPop.setOutsideTouchable(true);
        definitionPop.setBackgroundDrawable(new BitmapDrawable());
        mMediaController.setDefinitionView(definitionPop);
        player_forward = (ImageButton) findViewById(R.id.player_forward);
        player_back = (ImageButton) findViewById(R.id.player_back);
        mMediaController.setBtnForward(player_forward);
        mMediaController.setBtnBack(player_back);
        // initVolume calls setProgress before the listener below is attached, so that first
        // progress value is not written back to the audio stream.
        initVolume();
        seekbarVolume.setOnSeekBarChangeListener(new VolumeChange());
        videoDetail = (RelativeLayout) findViewById(R.id.video_detail);
        layout_video = (RelativeLayout) findViewById(R.id.layout_video);
        mVideoView.setMediaController(mMediaController);
        mVideoView.setOnPreparedListener(this);
        mVideoView.setOnCompletionListener(this);
        mVideoView.setOnInfoListener(this);
        hideLiveControl();
    }

    /**
     * Live streams have no seek bar, chapter controls, about panel or collect button, so these
     * views are hidden and the live cast button is shown in their place.
     */
    private void hideLiveControl() {
        btn_definition.setVisibility(View.GONE);
        layout_player_about.setVisibility(View.GONE);
        player_mini_collect.setVisibility(View.GONE);
        player_forward.setVisibility(View.GONE);
        player_back.setVisibility(View.GONE);
        player_about.setVisibility(View.GONE);
        findViewById(R.id.miniProgress).setVisibility(View.GONE);
        findViewById(R.id.layout_full_progress).setVisibility(View.GONE);
        findViewById(R.id.about_line).setVisibility(View.GONE);
        player_more.setVisibility(View.GONE);
        player_live_remote.setVisibility(View.VISIBLE);

    }

    /**
     * Reads the range and the current level of the music stream from AudioManager. The seek bar
     * max equals the stream max, so progress maps one to one onto volume steps: with a max of 15,
     * progress 7 is volume index 7. A starting level of 0 begins in the muted state with the mute
     * icon.
     */
    private void initVolume() {
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        mCurrentVolume = mAudioManager
                .getStreamVolume(AudioManager.STREAM_MUSIC);
        seekbarVolume.setMax(mMaxVolume);
        seekbarVolume.setProgress(mCurrentVolume);
        if (mCurrentVolume == 0) {
            isMute = true;
            btnVolume.setImageResource(R.drawable.ic_player_mute_selector);
        } else {
            isMute = false;
            btnVolume.setImageResource(R.drawable.ic_player_volume_selector);
        }
    }

    /**
     * Switches between the portrait layout, with video details and small bars, and the full-screen
     * landscape layout, with the large title and bottom bars and the lock button. Any other value
     * leaves the views as they are.
     */
    private void initPlayerView(int orientation) {
        if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
            videoDetail.setVisibility(View.GONE);
            playerTitle.setVisibility(View.GONE);
            playerBottom.setVisibility(View.GONE);
            // In landscape the video box takes the whole parent and the window is set to full
            // screen.
            layout_video.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            // Each touch on the video shows the controller for 3000 ms. Returning false leaves the
            // touch unconsumed, so the view's own touch handling still runs.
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
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else if (Configuration.ORIENTATION_PORTRAIT == orientation) {
            // The portrait height is 0.56 of the screen width, close to 16:9. A 1080 px wide
            // screen gives 1080 * 0.56 = 604.8, which the cast cuts to 604 px.
            layout_video.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    (int) (BucApplication.widthPixels * 0.56)));
            videoDetail.setVisibility(View.VISIBLE);
            playerTitle.setVisibility(View.VISIBLE);
            playerFullscreenTitle.setVisibility(View.GONE);
            playerBottom.setVisibility(View.VISIBLE);
            playerFullscreenBottom.setVisibility(View.GONE);
            playerLock.setVisibility(View.GONE);
            // The flags value is masked by FLAG_FULLSCREEN, and ~FLAG_FULLSCREEN has that bit
            // clear. The result clears full screen and leaves the window's other flags untouched.
            getWindow().setFlags(
                    ~WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Anything other than landscape, such as square or undefined, is reported as portrait, so
     * initPlayerView always gets one of the two values it handles.
     */
    private int checkOrientation() {
        int orientation = Configuration.ORIENTATION_PORTRAIT;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientation = Configuration.ORIENTATION_LANDSCAPE;
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            orientation = Configuration.ORIENTATION_PORTRAIT;
        }
        return orientation;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Buffering start pauses a playing video and notes this in needResume. Buffering end
        // starts playback again only in that case, so a video that was already paused stays
        // paused. The loading view follows both events, and download rate changes are ignored.
        switch (what) {
        case MediaPlayer.MEDIA_INFO_BUFFERING_START:
            if (mVideoView.isPlaying()) {
                mVideoView.pause();
                needResume = true;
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
        case MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED:
            break;
        }
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        isCompletion = false;
    }

    @Override
    public void onBackPressed() {
        // In landscape, Back rotates the screen to portrait instead of leaving it. Only a Back
        // press in portrait closes the screen.
        if ((getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else
            super.onBackPressed();
    }

    /**
     * Needs a non-null mLive for its LiveID. With no network, the error view is shown and no
     * request is made. A null body or a failed request leaves the current data untouched; a failed
     * request shows the error view as well.
     */
    private void loadData() {
        // The loading bar is cleared on no network, on a failed request, or by RefreshDataTask
        // once parsing ends.
        infoLoadingBar.setVisibility(View.VISIBLE);
        if (!Net.getInstance().isNetworkAvailable()) {
            networkErr.setVisibility(View.VISIBLE);
            infoLoadingBar.setVisibility(View.GONE);
        } else {
            networkErr.setVisibility(View.GONE);
            AsyncHttpClient client = Net.getInstance().getClient();
            RequestParams params = new RequestParams();
            // The only query parameter is the current LiveID, sent as a string.
            params.add("LiveID", "" + mLive.getLiveID());
            client.get(Config.LIVEINFO, params,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(String content) {
                            if (content != null) {
                                // Parsing runs in RefreshDataTask, so the Gson work stays off the
                                // main thread. The callback itself only starts the task.
                                new RefreshDataTask(content).execute();
                            }
                        }

                        @Override
                        public void onFailure(Throwable error) {
                            infoLoadingBar.setVisibility(View.GONE);
                            networkErr.setVisibility(View.VISIBLE);
                        }
                    });
        }
    }

    private void updateCollectView() {

    }

    /**
     * Starts the 480 stream from mLive and sets the controller title. With the 3G preference on
     * and a mobile connection, playback waits on the dialog: continue sets the path, and cancel
     * plays nothing. With the preference on but no 3G link, it plays only if some network is
     * available. With the preference off, it plays at once.
     */
    public void setData() {
        if (PreferenceUtil.getInstance(this).get3G() == true) {
            if (Net.getInstance().is3GConnected()) {
                new AlertDialog.Builder(this)
                        .setTitle("注意")
                        .setMessage(
                                getResources().getString(R.string.msg_3gsuggest))
                        .setCancelable(true)
                        .setPositiveButton("继续播放",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        mVideoView.setVideoPath(mLive.getLivetv480());
                                    }
                                })
                        .setNegativeButton("取消播放",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                    }
                                }).show();
            } else if (Net.getInstance().isNetworkAvailable()) {
                mVideoView.setVideoPath(mLive.getLivetv480());
            }
        } else {
            mVideoView.setVideoPath(mLive.getLivetv480());
        }
        // Runs straight away, before any dialog choice, so the title is set even when playback is
        // cancelled.
        mMediaController.setTitle(mLive.getTitle());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {

    }

    /**
     * Dispatches by comparing v with the stored views, so a view missing from this chain does
     * nothing when clicked. Most branches first show the controller for 3000 ms.
     */
    private class OnClick implements OnClickListener {
        @Override
        public void onClick(View v) {
            if (v == btnFullScreen) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else if (v == btnMini) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (v == playerLock) {
                mMediaController.show(3000);
                // The branch depends on isLock before it is flipped. True becomes false and hides
                // the full-screen bars. False becomes true and shows them again.
                if (isLock) {
                    isLock = !isLock;
                    playerFullscreenTitle.setVisibility(View.INVISIBLE);
                    playerFullscreenBottom.setVisibility(View.INVISIBLE);
                    playerLock
                            .setImageResource(R.drawable.ic_player_lock_selector);
                } else {
                    isLock = !isLock;
                    playerFullscreenTitle.setVisibility(View.VISIBLE);
                    playerFullscreenBottom.setVisibility(View.VISIBLE);
                    playerLock
                            .setImageResource(R.drawable.ic_player_unlock_selector);
                }
            } else if (v == btnVolume) {
                mMediaController.show(3000);
                // A stored level of 0 leaves nothing to restore, so only the mute icon is set.
                // Otherwise the button toggles: muting writes 0 to the stream but keeps
                // mCurrentVolume, and unmuting writes that value back. At level 6, mute sets 0 and
                // unmute sets 6 again. Neither change moves the seek bar.
                if (mCurrentVolume == 0) {
                    btnVolume
                            .setImageResource(R.drawable.ic_player_mute_selector);
                } else {
                    if (isMute) {
                        isMute = !isMute;
                        btnVolume
                                .setImageResource(R.drawable.ic_player_volume_selector);
                        mAudioManager.setStreamVolume(
                                AudioManager.STREAM_MUSIC, mCurrentVolume, 0);
                    } else {
                        isMute = !isMute;
                        mAudioManager.setStreamVolume(
                                AudioManager.STREAM_MUSIC, 0, 0);
                        btnVolume
                                .setImageResource(R.drawable.ic_player_mute_selector);
                    }
                }
            } else if (v == btn_definition) {
                mMediaController.show(3000);
                int[] location = new int[2];
                // The button's screen position anchors the popup. Each quality row is shown only
                // when that quality has a non-null, non-empty URL.
                btn_definition.getLocationOnScreen(location);
                if (mLive.getLivetv1080() != null
                        && !mLive.getLivetv1080().equals(""))
                    definition_super.setVisibility(View.VISIBLE);
                else
                    definition_super.setVisibility(View.GONE);

                if (mLive.getLivetv720() != null
                        && !mLive.getLivetv720().equals(""))
                    definition_high.setVisibility(View.VISIBLE);
                else
                    definition_high.setVisibility(View.GONE);

                if (mLive.getLivetv480() != null
                        && !mLive.getLivetv480().equals(""))
                    definition_normal.setVisibility(View.VISIBLE);
                else
                    definition_normal.setVisibility(View.GONE);
                // The popup's top edge is placed 90 dp, the popup's own height, above the button's
                // top. If 90 dp converts to 180 px, a button at y 800 puts the popup at y 620.
                definitionPop.showAtLocation(layout_video, Gravity.NO_GRAVITY,
                        location[0], location[1]
                                - DensityUtil.dip2px(LiveDetailActivity.this,
                                        90));
            } else if (v == definition_super) {// 定义超清
                // Each quality choice stores the current position in historyPosition, switches the
                // VideoView to that URL and closes the popup. The other two branches repeat the
                // same steps.
                historyPosition = mVideoView.getCurrentPosition();
                playPath = mLive.getLivetv1080();
                mVideoView.setVideoPath(playPath);
                definitionPop.dismiss();
            } else if (v == definition_high) {// 定义高清
                historyPosition = mVideoView.getCurrentPosition();
                playPath = mLive.getLivetv720();
                mVideoView.setVideoPath(playPath);
                definitionPop.dismiss();
            } else if (v == definition_normal) {// 定义标清
                historyPosition = mVideoView.getCurrentPosition();
                playPath = mLive.getLivetv480();
                mVideoView.setVideoPath(playPath);
                definitionPop.dismiss();
            } else if (v == player_live_remote || v == player_mini_remote) {
                mMediaController.show(3000);
                // A device that is already set means casting can be tried. With no device,
                // ScanActivity opens, and its result is handled in onActivityResult.
                if(MainActivity.getDevice() != null) {
                    mMediaController.show(3000);
                    // Casts only when the device is connected and a 480 URL exists. The two
                    // toasts tell apart a lost connection from missing stream data.
                    if (MainActivity.device_state == DeviceStatus.STATUS_CONNECTED
                            && mLive.getLivetv480() != null
                            && !mLive.getLivetv480().equals("")) {
                        // The open request runs on the background handler thread.
                        // MediaControlActivity starts with the 480 URL, the title and type 2 as
                        // extras.
                        mThreadHandler.sendEmptyMessage(SEND_VIDEO);
                        Intent intent = new Intent();
                        intent.setClass(getApplicationContext(),
                                MediaControlActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("url", mLive.getLivetv480());
                        bundle.putString("title", mLive.getTitle());
                        bundle.putInt("type", 2);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else if (mLive.getLivetv480() != null
                            && !mLive.getLivetv480().equals("")) {
                        Toast.makeText(getApplicationContext(), "设备连接中断，请检查设备的连通性！",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), "暂时无法获取服务器数据",
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Intent intent = new Intent(getApplicationContext(),
                            ScanActivity.class);
                    startActivityForResult(intent, REQUEST_SCAN);
                }
            } else if (v == mFileName) {
                mMediaController.show(3000);
            } else if (v == player_about) {
                mMediaController.show(3000);
            } else if (v == btn_back) {
                finish();
            }
        }
    }

    /**
     * Writes every seek bar change straight to the music stream and keeps mCurrentVolume in step,
     * so the mute button restores the last slider level.
     */
    private class VolumeChange implements OnSeekBarChangeListener {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                boolean fromUser) {
            mMediaController.show(3000);
            mCurrentVolume = progress;
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress,
                    0);
            if (mCurrentVolume == 0) {
                btnVolume.setImageResource(R.drawable.ic_player_mute_selector);
            } else {
                btnVolume
                        .setImageResource(R.drawable.ic_player_volume_selector);
            }
        }
    }

    /**
     * Turns the LIVEINFO response into a new mLive off the main thread. On success it starts
     * playback through setData from onPostExecute, and the loading bar is hidden in either case.
     */
    private class RefreshDataTask extends AsyncTask<Void, Void, Boolean> {
        String dataStr;
        /**
         * Starts as a copy of mLive made when the task is built. It is replaced only when the
         * response holds at least one entry.
         */
        Live nLive = (Live) mLive.clone();

        public RefreshDataTask(String result) {
            this.dataStr = result;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Type listType = new TypeToken<List<Live>>() {
            }.getType();
            Gson gson = new Gson();
            boolean backValue = false;
            try {
                // The response must be a JSON array of Live objects, and only the first one is
                // used. A null or empty list, or any parse error, returns false and leaves mLive
                // as it was.
                List<Live> newList = gson.fromJson(dataStr, listType);
                if (newList != null && newList.size() > 0) {
                    nLive = newList.get(0);
                    // The requested LiveID is kept on the new object, so later loadData calls ask
                    // for the same stream whatever the response held.
                    nLive.setLiveID(mLive.getLiveID());
                    // mLive is reassigned here on the worker thread, before onPostExecute reads it
                    // through setData.
                    mLive = nLive;
                    backValue = true;
                }
            } catch (Exception e) {
                backValue = false;
            }
            return backValue;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                setData();
            }
            infoLoadingBar.setVisibility(View.GONE);
        }
    }

    /**
     * Bound to mHandlerThread's looper, so its messages are handled off the main thread.
     */
    public Handler mThreadHandler = null;
    private HandlerThread mHandlerThread;
    /**
     * The only message code. The cast button sends it.
     */
    private static final int SEND_VIDEO = 0;

    /**
     * Starts a named HandlerThread and a Handler on its looper. It must run before any SEND_VIDEO
     * is posted, and onDestroy quits the thread.
     */
    @SuppressLint("HandlerLeak")
    protected void initThreadHandler() {
        // 新建HandlerThread
        mHandlerThread = new HandlerThread("HandlerThread");

        mHandlerThread.start();
        mThreadHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case SEND_VIDEO:
                    // Opens the 480 stream of the current mLive on MainActivity.mDevice through
                    // VideoHelper. With no device set, the message does nothing.
                    if(MainActivity.mDevice != null)
                        VideoHelper.getInstance(getApplicationContext()).openVideo(mLive.getLivetv480(),MainActivity.mDevice);
                    break;
                }
            }
        };

    }

    @Override
    protected void onDestroy() {
        // quitSafely lets messages that are already due finish before the looper stops, so a
        // SEND_VIDEO posted just before leaving still runs.
        mHandlerThread.quitSafely();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // isPause is set before the video is paused, so onPrepared can hold back a stream that
        // finishes preparing while the screen is in the background.
        isPause = true;
        mVideoView.pause();
        super.onPause();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mVideoView.setCanPause(true); // 设置是否可以暂停
        // A stream that finishes preparing while isPause is set is paused at once, so it is not
        // playing when the screen comes back.
        if (isPause) {
            mVideoView.pause(); // 暂停
        }
    }

    /**
     * Request code for ScanActivity, matched in onActivityResult.
     */
    private final int REQUEST_SCAN = 50;
    private PopupWindow definitionPop;
    /**
     * Rows of the definition popup. They belong to popupView, not to the activity layout.
     */
    private View popupView, definition_high, definition_super,
            definition_normal;

    /**
     * Only RESULT_OK is handled. After a scan for REQUEST_SCAN, data is fetched again only when
     * mLive has no 480 URL, the URL that both playback and casting use.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
        case RESULT_OK:
            if (requestCode == REQUEST_SCAN) {
                if (mLive.getLivetv480() == null
                        || mLive.getLivetv480().equals(""))
                    loadData();
            }
            break;
        }
    }
}
