/*
 * Game-pad screen. The D-pad and the A/B buttons use the base class's bindKey. While the screen is
 * resumed, the accelerometer feeds onSensorChanged, which sends at most one tilt reading per
 * TILT_PERIOD milliseconds as integers scaled by 100.
 */
package com.velnomex.bucphone;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.KeyEvent;

import com.velnomex.wipico.client.ControlHelper;

/**
 * A game pad for the box: direction and action keys, and the phone's tilt.
 */
public class GameControlActivity extends ControlActivity implements SensorEventListener {
	// 重力数据的发送间隔
	private static final long TILT_PERIOD = 100;
	private SensorManager mSensorManager;
	/**
	 * Time of the last sent reading in milliseconds, taken from the event's nanosecond timestamp;
	 * it starts at 0, so the first reading passes.
	 */
	private long lastTilt;

	@Override
	protected int getLayout() {
		return R.layout.activity_control_game;
	}

	@Override
	protected int getTitleId() {
		return R.string.actionbar_title_game_control;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bindDpad();
		bindKey(R.id.key_a, KeyEvent.KEYCODE_BUTTON_A);
		bindKey(R.id.key_b, KeyEvent.KEYCODE_BUTTON_B);
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered here and removed in onPause, so the sensor only reports while the screen is
		// in front.
		mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_GAME);
	}

	@Override
	protected void onPause() {
		mSensorManager.unregisterListener(this);
		super.onPause();
	}

	// 加速度 (m/s²) 乘以 100 后发送
	@Override
	public void onSensorChanged(SensorEvent event) {
		// Readings under 100 ms after the last sent one are dropped, and so are readings with no
		// device connected. Checking the device here also keeps send from showing its toast at
		// sensor rate.
		if (event.timestamp / 1000000 - lastTilt < TILT_PERIOD || MainActivity.mDevice == null) {
			return;
		}
		lastTilt = event.timestamp / 1000000;
		// Example: 9.81 m/s² becomes 981. The cast truncates toward zero, so -0.456 becomes -45.
		final int x = (int) (event.values[0] * 100), y = (int) (event.values[1] * 100), z = (int) (event.values[2] * 100);
		send(new Runnable() {
			@Override
			public void run() {
				ControlHelper.sendGravity(x, y, z, MainActivity.mDevice);
			}
		});
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
