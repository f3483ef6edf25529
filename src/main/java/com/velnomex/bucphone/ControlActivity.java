/*
 * Base for the remote-control screens. onCreate inflates the subclass's layout and title from
 * getLayout and getTitleId, wires the back arrow to finish, and starts one HandlerThread whose
 * Handler runs every command. send is the single gate: it checks MainActivity.mDevice and then
 * posts. bind attaches send to a view's click, and bindKey and bindDpad build key commands on top
 * of bind. Commands run one at a time in post order, off the UI thread, so subclasses must call
 * super.onCreate before any bind or send.
 */
package com.velnomex.bucphone;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.velnomex.wipico.client.ControlHelper;

/**
 * Base of the remote screens: each command goes to the connected box from a worker thread, and
 * key buttons send their key through ControlHelper.
 */
public abstract class ControlActivity extends MyActivity {
	/**
	 * Started in onCreate and quit in onDestroy; its looper backs mThreadHandler, so all posted
	 * commands run serially on this one thread.
	 */
	private HandlerThread mHandlerThread;
	private Handler mThreadHandler;

	protected abstract int getLayout();

	protected abstract int getTitleId();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayout());
		((TextView) findViewById(R.id.actionbar_title)).setText(getTitleId());
		findViewById(R.id.actionbar_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mHandlerThread = new HandlerThread("ControlThread");
		mHandlerThread.start();
		mThreadHandler = new Handler(mHandlerThread.getLooper());
	}

	@Override
	protected void onDestroy() {
		// quit stops the looper without running messages still in the queue, so commands posted
		// just before leaving may not run.
		mHandlerThread.quit();
		super.onDestroy();
	}

	// 未连接设备时提示，否则在工作线程中发送
	protected boolean send(Runnable command) {
		// Checked on the UI thread at post time only; the Runnable reads MainActivity.mDevice
		// again when it finally runs.
		if (MainActivity.mDevice == null) {
			Toast.makeText(getApplicationContext(), "未连接设备", Toast.LENGTH_SHORT).show();
			return false;
		}
		// A true result means the command was queued, not that it was delivered;
		// ImageControlActivity relies on it to decide whether to move its position.
		mThreadHandler.post(command);
		return true;
	}

	// 点击时发送该命令
	protected void bind(int viewId, final Runnable command) {
		findViewById(viewId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send(command);
			}
		});
	}

	protected void bindKey(int viewId, final int keyCode) {
		bind(viewId, new Runnable() {
			@Override
			public void run() {
				// Only ACTION_DOWN is built and sent for a key; no matching up event is sent here.
				ControlHelper.sendControl(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode), MainActivity.mDevice);
			}
		});
	}

	// 方向键和确定键
	protected void bindDpad() {
		bindKey(R.id.key_up, KeyEvent.KEYCODE_DPAD_UP);
		bindKey(R.id.key_down, KeyEvent.KEYCODE_DPAD_DOWN);
		bindKey(R.id.key_left, KeyEvent.KEYCODE_DPAD_LEFT);
		bindKey(R.id.key_right, KeyEvent.KEYCODE_DPAD_RIGHT);
		bindKey(R.id.key_ok, KeyEvent.KEYCODE_DPAD_CENTER);
		bindKey(R.id.key_back, KeyEvent.KEYCODE_BACK);
	}
}
