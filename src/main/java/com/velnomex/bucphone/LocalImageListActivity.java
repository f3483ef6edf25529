/*
 * Scans external storage for pictures in the background, shows them in a grid, and sends a tapped
 * image to the connected device. An AsyncTask walks every SD path, makes a stored smaller copy of
 * large pictures, and publishes each image to the UI thread, where it is added to both listDatas
 * and BucApplication.listImages in the same order. A tap posts IMAGE_OPEN with that image's URL to
 * a HandlerThread that calls ImageHelper, then opens ImageControlActivity. Every command on that
 * thread is dropped while no device is connected.
 */
package com.velnomex.bucphone;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnomex.bucphone.adapter.ImageAdapter;
import com.velnomex.bucphone.image.FileHashKey;
import com.velnomex.bucphone.image.FileUtils;
import com.velnomex.bucphone.image.ImageDecoder;
import com.velnomex.bucphone.image.WipicoImage;
import com.velnomex.bucphone.util.FileUtil;
import com.velnomex.wipico.bean.ImageTransform;
import com.velnomex.wipico.client.ImageHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalImageListActivity extends MyActivity implements AdapterView.OnItemClickListener {

	private List<WipicoImage> listDatas = new ArrayList<WipicoImage>();
	private GridView mGridView;
	private ImageAdapter adapter;

	/**
	 * Maps a source picture path to its stored copy, built from the external storage directory,
	 * "/Wipico/image/" and ".jpg".
	 */
	private FileHashKey fileHashKey = new FileHashKey(Environment.getExternalStorageDirectory(),
			"/Wipico/image/", ".jpg");
	private LinearLayout emptyView;
	private TextView emptyValue;

	/**
	 * The storage roots to scan are read once, when the activity object is constructed.
	 */
	private List<String> sdPaths = FileUtil.getSDCardPath();

	public static final String KEY_PATH = "path";
	/**
	 * Command codes that handleMessage switches on. Only IMAGE_OPEN is sent from this class.
	 */
	public static final int IMAGE_OPEN = 0x0001;
	public static final int IMAGE_TURN_LEFT = 0x0002;
	public static final int IMAGE_TURN_RIGHT = 0x0003;
	public static final int IMAGE_STOP = 0x0004;
	public static final int IMAGE_TRANSFORM = 0x0005;

	public Handler mThreadHandler = null;
	private HandlerThread mThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local_image);
		this.initSendHandler();
		this.initView();
	}

	private void initView() {
		this.emptyView = (LinearLayout) this.findViewById(R.id.imageEmptyView);
		this.emptyValue = (TextView) this.findViewById(R.id.imageEmptyValue);
		listDatas = new ArrayList<WipicoImage>();
		mGridView = (GridView) this.findViewById(R.id.mGridView);
		mGridView.setOnItemClickListener(this);
		adapter = new ImageAdapter(getApplicationContext(), listDatas);
		mGridView.setAdapter(adapter);
		// The thread pool executor lets this scan run alongside other AsyncTasks instead of
		// queueing behind them.
		new ScanImageTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Message msg = new Message();
		msg.what = IMAGE_OPEN;
		Bundle bundle = new Bundle();
		// Positions line up because both lists are appended together in onProgressUpdate. The URL
		// may point to the stored copy rather than the original file.
		bundle.putString(KEY_PATH, BucApplication.listImages.get(position).getUrl());
		msg.setData(bundle);
		this.mThreadHandler.sendMessage(msg);
		BucApplication.imagePosition = position;

		Intent intent = new Intent(this, ImageControlActivity.class);
		startActivity(intent);
	}

	public void initSendHandler() {
		mThread = new HandlerThread("HandlerThread");
		mThread.start();
		mThreadHandler = new Handler(mThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// All commands, including IMAGE_OPEN, are ignored when the client has no device.
				if (MainActivity.mWipicoClient.getDevice() != null) {
					switch (msg.what) {
					case IMAGE_OPEN:
						ImageHelper.getInstance(getApplicationContext()).openImage(msg.getData()
								.getString(KEY_PATH), MainActivity.mWipicoClient.getDevice());
						break;
					case IMAGE_TURN_LEFT:
						ImageHelper.getInstance(getApplicationContext()).turnLeft(MainActivity.mWipicoClient.getDevice());
						break;
					case IMAGE_TURN_RIGHT:
						ImageHelper.getInstance(getApplicationContext()).turnRight(MainActivity.mWipicoClient.getDevice());
						break;
					case IMAGE_STOP:
						ImageHelper.getInstance(getApplicationContext()).stop(MainActivity.mWipicoClient.getDevice());
						break;
					case IMAGE_TRANSFORM:
						// IMAGE_TRANSFORM expects an ImageTransform in msg.obj; the other codes
						// read either the path bundle or nothing.
						ImageHelper.getInstance(getApplicationContext()).transform(MainActivity.mWipicoClient.getDevice(),
								(ImageTransform) msg.obj);
						break;
					}
				}
			}
		};
	}

	@Override
	public void onBackPressed() {
		getParent().onBackPressed();
	}

	@Override
	protected void onDestroy() {
		mThread.quitSafely();
		super.onDestroy();
	}

	private class ScanImageTask extends AsyncTask<Void, WipicoImage, Void> {
		@Override
		protected void onPreExecute() {
			// Both lists are emptied on the UI thread before scanning, so a new scan does not
			// append to the old results.
			listDatas.clear();
			BucApplication.listImages.clear();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (!FileUtil.isExternalStorageAvailable()) {
				// Without external storage the shared list is replaced by a new empty one and
				// nothing is scanned.
				BucApplication.listImages = new ArrayList<WipicoImage>();
			} else {
				for (String path : sdPaths) {
					eachAllMedias(new File(path));
				}
			}
			return null;
		}

		/**
		 * 循环查询读取所有图片
		 * 
		 * @param dir
		 */
		public void eachAllMedias(File dir) {
			// A null, missing or non-directory argument ends the recursion, as does a directory
			// whose listFiles returns null.
			if (dir == null || !dir.exists() || !dir.isDirectory()) {
				return;
			}
			File[] files = dir.listFiles();
			if (files == null) {
				return;
			}
			for (File file : files) {
				// Hidden folders and folders named Android, tencent or Wipico (in any letter case)
				// are not entered. The stored copies live under a Wipico folder.
				if (file.isDirectory() && !file.getName().startsWith(".")
						&& !file.getName().equalsIgnoreCase("Android")
						&& !file.getName().equalsIgnoreCase("tencent")
						&& !file.getName().equalsIgnoreCase("Wipico")) {
					eachAllMedias(file);
				} else {
					if (file.exists() && file.canRead()) {
						if (FileUtils.isPicture(file)) {
							WipicoImage bean = new WipicoImage();
							bean.setPath(file.getPath());
							bean.setName(file.getName());
							// Only files longer than 314572.8 bytes get a stored copy; smaller
							// pictures are sent by their own path.
							if (file.length() > 314572.8) {
								if (!FileUtils.isFileExist(fileHashKey.getFile(file.getPath()))) {
									// If the stored copy is missing, the picture is decoded and
									// saved. If decoding yields null, the original path is used
									// instead.
									if (ImageDecoder.decodeFile(file) != null) {
										FileUtils.saveFile(ImageDecoder.decodeFile(file),
												fileHashKey.getFile(file.getPath()));
										bean.setUrl(fileHashKey.getFile(file.getPath()).getPath());
									} else {
										bean.setUrl(file.getPath());
									}
								} else {
									// An existing stored copy is reused without decoding the
									// picture again.
									bean.setUrl(fileHashKey.getFile(file.getPath()).getPath());
								}
							} else {
								bean.setUrl(file.getPath());
							}
							// The grid's lists are filled on the UI thread, in onProgressUpdate.
							publishProgress(bean);
						}
					}
				}
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			// Missing storage hides the grid and shows the no-SD-card text. With storage but no
			// images, the no-image text is shown while the grid stays visible.
			if (!FileUtil.isExternalStorageAvailable()) {
				emptyView.setVisibility(View.VISIBLE);
				emptyValue.setText(R.string.msg_no_sdcard);
				mGridView.setVisibility(View.GONE);
			} else {
				if (listDatas.size() > 0) {
					emptyView.setVisibility(View.GONE);
					mGridView.setVisibility(View.VISIBLE);
				} else {
					emptyView.setVisibility(View.VISIBLE);
					emptyValue.setText(R.string.msg_no_image);
					mGridView.setVisibility(View.VISIBLE);
				}
			}
			adapter.notifyDataSetChanged();
			super.onPostExecute(result);
		}

		@Override
		protected void onProgressUpdate(WipicoImage... values) {
			// Runs on the UI thread, so the adapter's list and the shared list grow together and
			// the grid refreshes as each image is found.
			listDatas.add(values[0]);
			BucApplication.listImages.add(values[0]);
			adapter.notifyDataSetChanged();
		}
	}
}
