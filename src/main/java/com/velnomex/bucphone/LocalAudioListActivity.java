/*
 * Lists the device's audio files sorted alphabetically with a side index bar, and plays a tapped
 * file on the connected device. The list is kept in BucApplication.listMusics and is shared across
 * instances. A tap stores the tapped index, posts the file path to a background HandlerThread that
 * calls AudioHelper.openAudio, and opens MediaControlActivity. Without a connected device or with
 * a missing file, the tap shows a toast instead.
 */
package com.velnomex.bucphone;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velnomex.bucphone.adapter.MusicAdapter;
import com.velnomex.bucphone.util.AlphComparator;
import com.velnomex.bucphone.util.FileUtil;
import com.velnomex.bucphone.util.MultimediaUtil;
import com.velnomex.bucphone.view.SideBar;
import com.velnomex.wipico.client.AudioHelper;

import java.util.Collections;

public class LocalAudioListActivity extends MyActivity implements AdapterView.OnItemClickListener {

	private ListView mListView;
	private TextView mDialogText;
	private SideBar indexBar;

	private LinearLayout emptyView;
	private TextView emptyValue;
	private String audio_path = "";

	public Handler mThreadHandler = null;
	private HandlerThread mThread;
	/**
	 * Message code that the worker handler treats as "open this path on the device", with the path
	 * in obj.
	 */
	private final int SEND_AUDIO = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local_audio);

		this.initThreadHandler();
		this.initValue();
		this.initView();
	}

	private void initValue() {
	}

	private void initView() {
		this.emptyView = (LinearLayout) this.findViewById(R.id.musicEmptyView);
		this.emptyValue = (TextView) this.findViewById(R.id.musicEmptyValue);

		this.mListView = (ListView) this.findViewById(R.id.mListView);
		mListView.setOnItemClickListener(this);

		this.indexBar = (SideBar) this.findViewById(R.id.sideBar);
		this.mDialogText = (TextView) this.findViewById(R.id.sideBarDialog);
		mDialogText.setVisibility(View.INVISIBLE);
		indexBar.setTextView(mDialogText);
		// The music list lives in BucApplication. The scan runs only while that list is empty, and
		// later instances reuse the result.
		if (BucApplication.listMusics.isEmpty()) {
			MultimediaUtil multimediaUtil = new MultimediaUtil(this);
			BucApplication.listMusics = multimediaUtil.getMusic();
			Collections.sort(BucApplication.listMusics, new AlphComparator());
		}

		// With at least one track the adapter and index bar are shown. Otherwise the empty view
		// explains whether storage is missing or simply holds no audio.
		if (BucApplication.listMusics.size() > 0) {
			this.emptyView.setVisibility(View.GONE);
			this.indexBar.setVisibility(View.VISIBLE);
			MusicAdapter adapter = new MusicAdapter(this, BucApplication.listMusics);
			mListView.setAdapter(adapter);
			this.indexBar.setListView(mListView, adapter);
		} else {
			this.emptyView.setVisibility(View.VISIBLE);
			if (!FileUtil.isExternalStorageAvailable()) {
				emptyValue.setText(R.string.msg_no_sdcard);
			} else {
				emptyValue.setText(R.string.msg_no_audio);
			}
			this.indexBar.setVisibility(View.GONE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Taps do nothing except show a toast unless MainActivity.mDevice is set.
		if (MainActivity.mDevice != null) {
			// The message carries the path, so a second tap before it is handled cannot change it.
			audio_path = BucApplication.listMusics.get(position).getPath();
			if (FileUtil.isFileExist(audio_path)) {
				// The tapped index is kept in BucApplication next to the shared list it indexes.
				BucApplication.musicPosition = position;
				// openAudio runs on the worker thread, so the UI thread continues straight on to
				// start the control screen.
				mThreadHandler.obtainMessage(SEND_AUDIO, audio_path).sendToTarget();
				// The control screen receives the same path with type 1.
				Intent intent = new Intent(this, MediaControlActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("url", audio_path);
				bundle.putInt("type", 1);
				intent.putExtras(bundle);
				startActivity(intent);
			} else {
				myToast("文件不存在");
			}
		} else {
			myToast("未连接设备");
		}
	}

	protected void initThreadHandler() {
		// initThreadHandler runs first in onCreate, so mThreadHandler exists before any tap can
		// post to it.
		mThread = new HandlerThread("HandlerThread");
		mThread.start();
		mThreadHandler = new Handler(mThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case SEND_AUDIO:
					// The device is checked again on the worker, because it may have been cleared
					// between posting and handling.
					if (MainActivity.mDevice != null) {
						AudioHelper.getInstance(getApplicationContext()).openAudio((String) msg.obj, MainActivity.mDevice);
					}
					break;
				default:
					break;
				}
			}
		};
	}

	private void myToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onBackPressed() {
		// Back is forwarded to the hosting parent activity instead of finishing this one.
		getParent().onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// quitSafely lets messages already due be handled, then stops the worker's looper.
		mThread.quitSafely();
		super.onDestroy();
	}
}
