/*
 * Lists local office documents by type (Word, Excel, PPT, PDF) from OfficeLocalDao and sends a
 * tapped one to the connected device. A tab tap refetches that type from the DAO, while
 * pull-to-refresh rescans every SD path on a background task, rewrites the DAO and refetches the
 * selected tab. A tapped item sends a HOME key event on a worker HandlerThread, then starts
 * FileUploadAsyncTask through the UI handler; completeUploadView asks the worker to have the
 * device open the file and starts OfficeControlActivity. After initView, fileLists is only cleared
 * and refilled, never replaced, because the adapter holds that same list.
 */
package com.velnomex.bucphone;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velnomex.bucphone.adapter.OfficeListAdapter;
import com.velnomex.bucphone.async.AsyncCallBack;
import com.velnomex.bucphone.async.FileUploadAsyncTask;
import com.velnomex.bucphone.bean.FileInfo;
import com.velnomex.bucphone.db.OfficeLocalDao;
import com.velnomex.bucphone.util.FileUtil;
import com.velnomex.bucphone.widget.ptr.PullToRefreshBase;
import com.velnomex.bucphone.widget.ptr.PullToRefreshListView;
import com.velnomex.wipico.client.ActionHelper;
import com.velnomex.wipico.client.ControlHelper;
import com.velnomex.wipico.client.DeviceStatus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BusinessActivity extends MyActivity implements View.OnClickListener, AsyncCallBack.UploadCallBack {
	/**
	 * Tab ids; flag holds the selected one and decides which DAO fetch a refresh uses.
	 */
	private final int WORD = 0;
	private final int EXCEL = 1;
	private final int PPT = 2;
	private final int PDF = 3;
	private int flag;

	private Button btnWord, btnExcel, btnPPT, btnPDF;
	private TextView emptyValue;
	private LinearLayout emptyView;

	private PullToRefreshListView mFileListView;
	private OfficeListAdapter fileListAdapter;
	private List<FileInfo> fileLists = new ArrayList<FileInfo>();
	private List<FileInfo> tempLists = new ArrayList<FileInfo>();

	private OfficeLocalDao localDao = new OfficeLocalDao();
	/**
	 * Storage roots are read once when the activity is constructed; each refresh scans all of
	 * them.
	 */
	private List<String> sdPaths = FileUtil.getSDCardPath();
	private FileInfo uploadFile;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_office);
		initThreadHandler();
		initData();
		initView();
	}

	private void initData() {
		// Initial content is the Word list, matching the WORD tab selected in initView; this list
		// object becomes the adapter's backing list.
		fileLists = (ArrayList<FileInfo>) localDao.fetchWord();
	}

	/**
	 * Marks exactly one tab button as selected; an unknown value still changes flag but leaves the
	 * buttons untouched.
	 */
	private void setNav(int flag) {
		this.flag = flag;
		switch (this.flag) {
		case WORD:
			btnWord.setSelected(true);
			btnExcel.setSelected(false);
			btnPPT.setSelected(false);
			btnPDF.setSelected(false);
			break;
		case EXCEL:
			btnWord.setSelected(false);
			btnExcel.setSelected(true);
			btnPPT.setSelected(false);
			btnPDF.setSelected(false);
			break;
		case PPT:
			btnWord.setSelected(false);
			btnExcel.setSelected(false);
			btnPPT.setSelected(true);
			btnPDF.setSelected(false);
			break;
		case PDF:
			btnWord.setSelected(false);
			btnExcel.setSelected(false);
			btnPPT.setSelected(false);
			btnPDF.setSelected(true);
			break;

		default:
			break;
		}
	}

	private void initView() {
		btnWord = (Button) findViewById(R.id.ab_word);
		btnExcel = (Button) findViewById(R.id.ab_excel);
		btnPPT = (Button) findViewById(R.id.ab_ppt);
		btnPDF = (Button) findViewById(R.id.ab_pdf);
		btnWord.setOnClickListener(this);
		btnExcel.setOnClickListener(this);
		btnPPT.setOnClickListener(this);
		btnPDF.setOnClickListener(this);
		setNav(WORD);

		emptyView = (LinearLayout) findViewById(R.id.officeEmptyView);
		emptyValue = (TextView) findViewById(R.id.officeEmptyValue);

		mFileListView = (PullToRefreshListView) findViewById(R.id.fileListView);
		mFileListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				new GetLocalDataTask().execute();
			}
		});

		mFileListView.setOnItemClickListener(new FileItemClickListener());

		fileListAdapter = new OfficeListAdapter(this, fileLists);
		mFileListView.setAdapter(fileListAdapter);
		setListView();
	}

	private void setListView() {
		// Three states: without external storage the list is hidden behind a message; with items
		// only the list shows; an empty list shows the hint but keeps the list visible, which
		// leaves pull-to-refresh usable.
		if (!FileUtil.isExternalStorageAvailable()) {
			emptyView.setVisibility(View.VISIBLE);
			emptyValue.setText(R.string.msg_no_sdcard);
			mFileListView.setVisibility(View.GONE);
		} else if (fileLists.size() > 0) {
			emptyView.setVisibility(View.GONE);
			mFileListView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.VISIBLE);
			emptyValue.setText("未找到文件，下拉刷新");
			mFileListView.setVisibility(View.VISIBLE);
		}
		// Needed after every change to fileLists, since the adapter reads this same list object.
		fileListAdapter.notifyDataSetChanged();
	}
	
	private void playOffice() {
			Intent intent = new Intent();
			intent.setClass(this, OfficeControlActivity.class);
			startActivity(intent);
	}
	
	/**
	 * Message codes for the worker thread; UPLOAD goes to the UI handler instead.
	 */
	private final int PLAY_OFFICE = 1;
	private final int HOME = 2;
	private Handler mThreadHandler = null;
	private HandlerThread mHandlerThread;
	/**
	 * Device calls run on this background looper, off the UI thread; onDestroy stops it.
	 */
	private void initThreadHandler() {
		mHandlerThread = new HandlerThread("HandlerThread");
		mHandlerThread.start();
		mThreadHandler = new Handler(mHandlerThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case PLAY_OFFICE:
						//此处是针对客户端操作手机
						File file = new File(((FileInfo) msg.obj).getPath());
						// Built from a fixed folder and the local file's name only, so the local
						// subfolder is dropped: a local .../docs/a.docx is opened as
						// /mnt/sdcard/Office/a.docx.
						String playPath = "/mnt/sdcard/Office" + File.separator + file.getName();
						ActionHelper.openOffice(playPath, MainActivity.getDevice());
						// The control screen is started from the worker thread, after the open
						// request has been sent.
						playOffice();
						break;
					case HOME:
						//此处是针对客户端操作手机
						KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN,
								KeyEvent.KEYCODE_HOME);
						ControlHelper.sendControl(down, MainActivity
								.getDevice());
						break;
					default:
						break;
				}
			}
		};
	}
	
	@Override
	public void onClick(View view) {
		// Each tab replaces the contents of fileLists with the DAO rows for its type rather than
		// swapping out the list the adapter holds.
		if (view == btnWord) {
			setNav(WORD);
			tempLists = (ArrayList<FileInfo>) localDao.fetchWord();
			fileLists.clear();
			fileLists.addAll(tempLists);
			setListView();
		} else if (view == btnExcel) {
			setNav(EXCEL);
			tempLists = (ArrayList<FileInfo>) localDao.fetchExcel();
			fileLists.clear();
			fileLists.addAll(tempLists);
			setListView();
		} else if (view == btnPPT) {
			setNav(PPT);
			tempLists = (ArrayList<FileInfo>) localDao.fetchPPT();
			fileLists.clear();
			fileLists.addAll(tempLists);
			setListView();
		} else if (view == btnPDF) {
			setNav(PDF);
			tempLists = (ArrayList<FileInfo>) localDao.fetchPDF();
			fileLists.clear();
			fileLists.addAll(tempLists);
			setListView();
		}
	}

	private final int UPLOAD = 6;

	/**
	 * Built with the looper of the thread that constructs the activity, so the upload task is
	 * started on the main thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPLOAD:
				List<FileInfo> listDatas = new ArrayList<FileInfo>();
				// arg1 is already a fileLists index, not a list-view position.
				listDatas.add(fileLists.get(msg.arg1));
				// Remembers which file is uploading so completeUploadView can open it, whatever the
				// list shows by then. A second upload started before completion overwrites this.
				uploadFile = listDatas.get(0);
				// The activity is passed both as the context and as the upload callback; one file
				// goes to the remote /sdcard/Office folder.
				new FileUploadAsyncTask(BusinessActivity.this,
						BusinessActivity.this, "/sdcard/Office", listDatas,
						MainActivity.mWipicoFileClient).execute((Void[]) null);
				break;
			}
			super.handleMessage(msg);
		}
	};

	private class FileItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, final View view,
				final int position, long id) {
			// Checks run in order: a device is present, it is connected, the file client exists,
			// and the file is still on disk. Only then does the upload start.
			if (MainActivity.getDevice() == null) {
				myToast("无可用的设备");
			} else {
				if (MainActivity.device_state == DeviceStatus.STATUS_CONNECTED) {
					// HOME is queued before the client and file checks, so it is sent even if the
					// upload is then refused.
					mThreadHandler.obtainMessage(HOME).sendToTarget(); 
					if (MainActivity.mWipicoFileClient != null) {
						// Item positions are one ahead of fileLists indices. The shifted index
						// travels as arg1 to UPLOAD, which keeps that file for PLAY_OFFICE.
						boolean exists = FileUtil.isFileExist(fileLists.get(position - 1).getPath());
						if (exists) {
							Message message = new Message();
							message.what = UPLOAD;
							message.arg1 = position - 1;
							mHandler.sendMessage(message);
						} else {
							myToast("文件不存在,请刷新");
						}
					} else {
						myToast("设备异常，请重新连接");
					}
				} else {
					// Uses the application context, unlike myToast, which uses the activity.
					Toast.makeText(getApplicationContext(), "设备连接中断，请检查设备的连通性",
							Toast.LENGTH_SHORT).show();
				}
			}
		}

	}

	private class GetLocalDataTask extends AsyncTask<Void, Void, Void> {
		// The task's own list, so a tab tap on the UI thread meanwhile cannot change it.
		private List<FileInfo> tempLists = new ArrayList<FileInfo>();

		@Override
		protected Void doInBackground(Void... params) {
			tempLists.clear();

			if (FileUtil.isExternalStorageAvailable()) {

				// All stored rows are dropped before rescanning; each root's finds are written to
				// the DAO and then cleared, so the next root starts with an empty list.
				localDao.deleteAll();
				for (String path : sdPaths) {
					File dir = new File(path);
					scanSDOffice(dir, tempLists);
					localDao.addAll(tempLists);
					tempLists.clear();
				}

				// Reads back only the rows of the tab that is selected at this point.
				switch (flag) {
				case WORD:
					tempLists = (ArrayList<FileInfo>) localDao.fetchWord();
					break;
				case EXCEL:
					tempLists = (ArrayList<FileInfo>) localDao.fetchExcel();
					break;
				case PPT:
					tempLists = (ArrayList<FileInfo>) localDao.fetchPPT();
					break;
				case PDF:
					tempLists = (ArrayList<FileInfo>) localDao.fetchPDF();
					break;

				default:
					break;
				}
			} else {
				// Without storage the list ends up empty, and setListView then shows the
				// no-SD-card message.
				tempLists = new ArrayList<FileInfo>();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			fileLists.clear();
			fileLists.addAll(tempLists);
			setListView();

			// The pull-to-refresh spinner stops only after the list has been updated.
			mFileListView.onRefreshComplete();

			super.onPostExecute(result);
		}

	}

	/**
	 * Walks dir recursively, adding each file whose suffix after the last dot is accepted by
	 * FileUtil.isOfficeFile; a dir argument that is itself a file is tested the same way.
	 */
	public static void scanSDOffice(File dir, List<FileInfo> found) {

		if (dir.isDirectory()) {
			File[] fileDir = dir.listFiles();
			// listFiles returns null when the folder cannot be read, and that folder is then
			// skipped.
			if (fileDir == null) {
				return;
			}
			for (int i = 0; i < fileDir.length; i++) {
				File temp = fileDir[i];
				if (temp.isFile()) {// 文件
					// The name is the bare file name; the full path is set from getAbsolutePath().
					String name = temp.getName();
					long size = temp.length();

					// Names without a dot are skipped; "report.final.docx" gives the suffix
					// "docx", while "notes." gives an empty suffix.
					if (name.indexOf(".") < 0) {
						continue;
					}

					String suffix = name.substring(name.lastIndexOf(".") + 1);
					if (FileUtil.isOfficeFile(suffix)) {
						FileInfo info = new FileInfo();
						info.setName(name);
						info.setPath(temp.getAbsolutePath());
						info.setSize(size);
						found.add(info);
					}
				} else {// 文件夹
					// Any entry that is not a regular file is recursed into; on an entry that is
					// neither a directory nor a file the call adds nothing.
					scanSDOffice(temp, found);
				}
			}
		} else if (dir.isFile()) {
			String name = dir.getName();

			if (name.indexOf(".") < 0) {            
				return;
			}

			String suffix = name.substring(name.lastIndexOf(".") + 1);
			if (FileUtil.isOfficeFile(suffix)) {
				FileInfo info = new FileInfo();
				info.setName(name);
				info.setPath(dir.getAbsolutePath());
				info.setSize(dir.length());
				found.add(info);
			}
		}
	}

	/**
	 * Nothing is shown while the upload is starting or running.
	 */
	@Override
	public void preUploadView() {

	}

	@Override
	public void startUploadData() {

	}

	@Override
	public void completeUploadView(String result) {

		// When the upload finishes, the device is told to open the file and the control screen is
		// launched. A failed upload is only reported.
		if (result != null) {
			myToast("文件上传失败");
			return;
		}
		Message message = new Message();
		message.what = PLAY_OFFICE;
		message.obj = uploadFile;
		mThreadHandler.sendMessage(message);
	}
	
	@Override
	protected void onDestroy() {
		// Lets messages already due on the worker thread, such as PLAY_OFFICE, run before its
		// looper stops.
		mHandlerThread.quitSafely();
		super.onDestroy();
	}

	private void myToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onBackPressed() {
		// Back is passed to the activity that hosts this one, so this screen does not close
		// itself.
		this.getParent().onBackPressed();
	}
}
