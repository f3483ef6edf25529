/*
 * Touch-pad screen. Key and mouse buttons go out through the base class's bind. Every MotionEvent
 * on the pad is scaled from the pad's pixel size to a 1920x1080 box screen and sent as one touch
 * packet. Each packet carries an action code, a counter packed with the pointer count, and one row
 * per pointer. The packet is built on the UI thread, so the worker only sends fixed data.
 */
package com.velnomex.bucphone;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.velnomex.wipico.client.ControlHelper;
import com.velnomex.wipico.type.Control;
import com.velnomex.wipico.type.Mouse;

/**
 * A touch pad for the box, mapped onto its 1920x1080 screen, with mouse buttons and keys.
 */
public class ControlTouchActivity extends ControlActivity {
	/**
	 * The box screen size that pad coordinates are scaled to, whatever the pad's size in pixels.
	 */
	private static final int BOX_WIDTH = 1920, BOX_HEIGHT = 1080;
	/**
	 * Packet counter, changed only on the UI thread; sendTouch shifts it left by 8 to make room
	 * for the pointer count.
	 */
	private int seqid;

	@Override
	protected int getLayout() {
		return R.layout.activity_control_touch;
	}

	@Override
	protected int getTitleId() {
		return R.string.actionbar_title_touch_control;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bindKey(R.id.key_back, KeyEvent.KEYCODE_BACK);
		bindKey(R.id.key_home, KeyEvent.KEYCODE_HOME);
		bindKey(R.id.key_menu, KeyEvent.KEYCODE_MENU);
		bindMouse(R.id.mouse_left, Mouse.MOUSE_LEFT);
		bindMouse(R.id.mouse_right, Mouse.MOUSE_RIGHT);
		findViewById(R.id.touch_pad).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View pad, MotionEvent event) {
				sendTouch(pad, event);
				// Returning true keeps the pad receiving the rest of the gesture, so the moves and
				// ups arrive too.
				return true;
			}
		});
	}

	private void bindMouse(int viewId, final int mouseEvent) {
		bind(viewId, new Runnable() {
			@Override
			public void run() {
				// Mouse buttons carry zero coordinates; only the button code matters here.
				ControlHelper.sendMouse(mouseEvent, 0, 0, MainActivity.mDevice);
			}
		});
	}

	// 每个触点为 id、x、y、压力 (×100)
	private void sendTouch(View pad, MotionEvent event) {
		int action = event.getActionMasked();
		// Down and pointer-down share TOUCH_DOWN. Every action other than down, move and
		// pointer-up, including ACTION_CANCEL, falls through to TOUCH_UP.
		final int act = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN ? Control.TOUCH_DOWN
				: action == MotionEvent.ACTION_MOVE ? Control.TOUCH_MOVE
				: action == MotionEvent.ACTION_POINTER_UP ? Control.TOUCH_POINTUP : Control.TOUCH_UP;
		final int[][] points = new int[event.getPointerCount()][];
		for (int i = 0; i < points.length; i++) {
			// Example: x 540 on a 1080-pixel-wide pad gives 540*1920/1080 = 960, and pressure 0.5
			// gives 50.
			points[i] = new int[] {event.getPointerId(i), (int) (event.getX(i) * BOX_WIDTH / pad.getWidth()),
					(int) (event.getY(i) * BOX_HEIGHT / pad.getHeight()), (int) (event.getPressure(i) * 100)};
		}
		// The low 8 bits hold the pointer count and the higher bits hold the counter. For example,
		// the third packet with two fingers gives (3<<8)|2 = 770.
		final int pointsseqid = (++seqid << 8) | points.length;
		send(new Runnable() {
			@Override
			public void run() {
				ControlHelper.sendTouch(act, pointsseqid, points, MainActivity.mDevice);
			}
		});
	}
}
