/*
 * Stand-in for the Vitamio player library (not part of the app): only the members the app calls.
 * The controls are the layout's children, found by tag: each "play_pause", "seekbar",
 * "time_current", "time_total" and "file_name" there.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import io.vov.vitamio.utils.StringUtils;

public class MediaController extends FrameLayout {
    private static final int SEEK_STEP = 15000;

    public interface OnHiddenListener {
        void onHidden();
    }

    private VideoView mPlayer;
    private OnHiddenListener mHiddenListener;
    private PopupWindow mDefinitionView;

    private final Runnable mHide = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    private final Runnable mProgress = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (getVisibility() == VISIBLE) {
                postDelayed(this, 1000);
            }
        }
    };

    public MediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void setPlayer(VideoView player) {
        mPlayer = player;
        for (View playPause : tagged(this, "play_pause")) {
            playPause.setOnClickListener(v -> {
                if (mPlayer.isPlaying() && mPlayer.canPause()) {
                    mPlayer.pause();
                } else {
                    mPlayer.start();
                }
                show(3000);
            });
        }
        for (View view : tagged(this, "seekbar")) {
            SeekBar seekBar = (SeekBar) view;
            seekBar.setMax(1000);
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                    if (fromUser) {
                        mPlayer.seekTo((long) mPlayer.getDuration() * progress / 1000);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar bar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar bar) {
                    show(3000);
                }
            });
        }
    }

    private static List<View> tagged(View view, String tag) {
        List<View> found = new ArrayList<View>();
        if (tag.equals(view.getTag())) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(tagged(((ViewGroup) view).getChildAt(i), tag));
            }
        }
        return found;
    }

    public void show(int timeout) {
        setVisibility(VISIBLE);
        removeCallbacks(mHide);
        removeCallbacks(mProgress);
        post(mProgress);
        if (timeout > 0) {
            postDelayed(mHide, timeout);
        }
    }

    public void hide() {
        setVisibility(GONE);
        if (mDefinitionView != null && mDefinitionView.isShowing()) {
            mDefinitionView.dismiss();
        }
        if (mHiddenListener != null) {
            mHiddenListener.onHidden();
        }
    }

    public void setOnHiddenListener(OnHiddenListener listener) {
        mHiddenListener = listener;
    }

    public void setFileName(String name) {
        for (View fileName : tagged(this, "file_name")) {
            ((TextView) fileName).setText(name);
        }
    }

    public void setTitle(String title) {
        setFileName(title);
    }

    public void setDefinitionView(PopupWindow definitionView) {
        mDefinitionView = definitionView;
    }

    public void setBtnForward(ImageButton button) {
        button.setOnClickListener(v -> seekBy(SEEK_STEP));
    }

    public void setBtnBack(ImageButton button) {
        button.setOnClickListener(v -> seekBy(-SEEK_STEP));
    }

    private void seekBy(int step) {
        if (mPlayer != null) {
            mPlayer.seekTo(Math.max(0, mPlayer.getCurrentPosition() + step));
            show(3000);
        }
    }

    private void updateProgress() {
        if (mPlayer == null) {
            return;
        }
        int position = mPlayer.getCurrentPosition();
        int duration = mPlayer.getDuration();
        for (View seekBar : tagged(this, "seekbar")) {
            if (duration > 0) {
                ((SeekBar) seekBar).setProgress((int) (1000L * position / duration));
            }
        }
        for (View current : tagged(this, "time_current")) {
            ((TextView) current).setText(StringUtils.generateTime(position));
        }
        for (View total : tagged(this, "time_total")) {
            ((TextView) total).setText(StringUtils.generateTime(Math.max(0, duration)));
        }
        for (View playPause : tagged(this, "play_pause")) {
            playPause.setSelected(mPlayer.isPlaying());
        }
    }
}
