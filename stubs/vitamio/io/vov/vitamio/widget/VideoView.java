/*
 * Stand-in for the Vitamio player library (not part of the app): only the members the app calls,
 * handing on to android.widget.VideoView.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import io.vov.vitamio.MediaPlayer;

public class VideoView extends android.widget.VideoView {
    public static final int VIDEO_LAYOUT_SCALE = 1;
    public static final int VIDEO_LAYOUT_ZOOM = 3;

    private MediaController mController;
    private boolean mCanPause = true;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMediaController(MediaController controller) {
        mController = controller;
        controller.setPlayer(this);
    }

    public void setOnPreparedListener(final MediaPlayer.OnPreparedListener listener) {
        super.setOnPreparedListener(mp -> listener.onPrepared(new MediaPlayer(mp)));
    }

    public void setOnCompletionListener(final MediaPlayer.OnCompletionListener listener) {
        super.setOnCompletionListener(mp -> listener.onCompletion(new MediaPlayer(mp)));
    }

    public void setOnInfoListener(final MediaPlayer.OnInfoListener listener) {
        super.setOnInfoListener((mp, what, extra) -> listener.onInfo(new MediaPlayer(mp), what, extra));
    }

    public void seekTo(long position) {
        super.seekTo((int) position);
    }

    /** The platform view keeps the picture's aspect inside its bounds in every layout. */
    public void setVideoLayout(int layout, float aspectRatio) {
        // Layout mode and aspect ratio are ignored here, whereas Vitamio resizes the picture by
        // them, for example cropping it to fill the view in zoom mode.
        requestLayout();
    }

    public void setCanPause(boolean canPause) {
        mCanPause = canPause;
    }

    public boolean canPause() {
        return mCanPause;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && mController != null) {
            mController.show(3000);
        }
        return true;
    }
}
