/*
 * Uploads a batch of files and folders to a remote work path through a shared WipicoFileClient,
 * while a progress dialog shows the current name, icon, speed and amount sent. onPreExecute builds
 * the dialog and sums the batch size. doInBackground uploads each entry in turn, while a side
 * thread polls the client's static byte counter every 500 ms and publishes progress. onPostExecute
 * stops the poller, reports the error text (null on success) and resets the counter, and a Handler
 * message keeps the dialog's icon and name on the entry being sent.
 */
package com.velnomex.bucphone.async;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.velnomex.bucphone.R;
import com.velnomex.bucphone.bean.FileInfo;
import com.velnomex.bucphone.dialog.UpDownProgressDialog;
import com.velnomex.bucphone.util.MathUtil;
import com.velnomex.wipico.file.WipicoFileClient;

import java.io.File;
import java.io.IOException;
import java.util.List;

/** 
 * <p>上传文件的异步任务，并在进度对话框中显示进度</p>
 */

public class FileUploadAsyncTask extends AsyncTask<Void,Void,Void> implements UpDownProgressDialog.CancelAsyncTask {

	// 共享回调接口
	private AsyncCallBack.UploadCallBack callBack ;
	private Context context ;
	// 当前路径
	private String workPath;
	private List<FileInfo> listDatas ;
	private FileInfo currentBean ;
	
	// 会话客户端
	private WipicoFileClient   mWipicoFileClient ;
	
	private UpDownProgressDialog progressDialog ;
	
	/**
	 * Read by the polling thread and cleared on the UI thread in onPostExecute; volatile makes
	 * that write visible so the poll loop ends.
	 */
	private volatile boolean threadStart = true ;
	// 上传失败的原因，成功时为null
	private String error ;
	/**
	 * Sum of every entry's size, used as the 100% mark; uploadSize is the client's running count,
	 * copied in by the poller.
	 */
	private long totalSize = 0 ;
	private long uploadSize = 0 ;
	private long startTime ;
	private double time ;
	
	private final int UPDATE_DIALOG = 1 ;
	
	public FileUploadAsyncTask(Context context,AsyncCallBack.UploadCallBack callBack,String workPath,List<FileInfo> listDatas,WipicoFileClient wipicoFileClient
			) {
		this.callBack = callBack ;
		this.context = context ;
		this.listDatas = listDatas ;
		this.workPath = workPath;
		this.mWipicoFileClient = wipicoFileClient ;
	}

	@Override
	protected void onPreExecute() {
		callBack.preUploadView();
		progressDialog = new UpDownProgressDialog(context,this);
		progressDialog.setTitle("传输文件");
		progressDialog.setCancelable(false);
		// The first entry names the dialog and picks its icon, so the list must hold at least one
		// item. Extension checks are case-sensitive, so "clip.MP4" gets the generic icon.
		String fileName = listDatas.get(0).getName() ;
		if (listDatas.get(0).isDirectory()) {
			progressDialog.setIcon(R.drawable.file_file);
		}else if (fileName.endsWith(".apk")) {
			progressDialog.setIcon(R.drawable.file_apk);
		}else if (fileName.endsWith(".mp4") || fileName.endsWith(".avi") || fileName.endsWith(".3gp") || fileName.endsWith(".rmvb")) {
			progressDialog.setIcon(R.drawable.file_movie);
		}else if (fileName.endsWith(".mp3") || fileName.endsWith(".mid") || fileName.endsWith(".wav")) {
			progressDialog.setIcon(R.drawable.file_music);
		}else if (fileName.endsWith(".jpg") || fileName.endsWith(".gif") || fileName.endsWith(".png") || fileName.endsWith(".jpeg") || fileName.endsWith(".bmp")) {
			progressDialog.setIcon(R.drawable.file_photo);
		}else if (fileName.endsWith(".txt")) {
			progressDialog.setIcon(R.drawable.file_txt);
		}else if (fileName.endsWith(".ppt")) {
			progressDialog.setIcon(R.drawable.file_ppt);
		}else if (fileName.endsWith(".doc")) {
			progressDialog.setIcon(R.drawable.file_doc);
		}else if (fileName.endsWith(".pdf")) {
			progressDialog.setIcon(R.drawable.file_pdf);
		}else {
			
			progressDialog.setIcon(R.drawable.file_normal);
		}
		progressDialog.setName(fileName);
		
		for(FileInfo bean:listDatas){
			totalSize += bean.getSize();
		}
		progressDialog.setSpeed("0kb/s");
		progressDialog.setProgress(0);
		progressDialog.show();
		startTime = System.currentTimeMillis() ;
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... param) {
		try {
			// 定时读取已上传的大小并刷新进度
			new Thread(new Runnable() {
				public void run() {
					try {
						while(threadStart){
							// currentSize is a static field on WipicoFileClient, so the poller
							// samples it rather than receiving callbacks from the upload.
							uploadSize = WipicoFileClient.currentSize ;
							publishProgress();
							Thread.sleep(500);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}).start();
			for(FileInfo bean:listDatas){
				currentBean = bean ;
				// Dialog changes go through mHandler, which is bound to the looper of the thread
				// that built this task, instead of being made on the background thread.
				mHandler.sendEmptyMessage(UPDATE_DIALOG);
				Log.i("上传", "上传的文件>>>" + bean.getPath() + " | " + bean.isDirectory());
				// Files and folders both go through upFolder into workPath, one after another. The
				// first one that fails ends the task.
				if (!mWipicoFileClient.upFolder(workPath, new File(bean.getPath()))) {
					throw new IOException("上传失败>>>" + bean.getPath());
				}
			}
			// Reached only when every entry uploaded; this callback runs on the background thread,
			// not the UI thread.
			callBack.startUploadData();
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			// The exception text becomes the failure reason handed to completeUploadView, and
			// entries after the failing one are not attempted.
			error = e.toString();
		}
		return null;
	}
	
	private Handler mHandler = new Handler(){
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case UPDATE_DIALOG:
				if (currentBean.isDirectory()) {
					progressDialog.setIcon(R.drawable.file_file);
				}else if (currentBean.getName().endsWith(".apk")) {
					progressDialog.setIcon(R.drawable.file_apk);
				}else if (currentBean.getName().endsWith(".mp4") || currentBean.getName().endsWith(".avi") || currentBean.getName().endsWith(".3gp") || currentBean.getName().endsWith(".rmvb")) {
					progressDialog.setIcon(R.drawable.file_movie);
				}else if (currentBean.getName().endsWith(".mp3") || currentBean.getName().endsWith(".mid") || currentBean.getName().endsWith(".wav")) {
					progressDialog.setIcon(R.drawable.file_music);
				}else if (currentBean.getName().endsWith(".jpg") || currentBean.getName().endsWith(".gif") || currentBean.getName().endsWith(".png") || currentBean.getName().endsWith(".jpeg") || currentBean.getName().endsWith(".bmp")) {
					progressDialog.setIcon(R.drawable.file_photo);
				}else if (currentBean.getName().endsWith(".txt")) {
					progressDialog.setIcon(R.drawable.file_txt);
				}else if (currentBean.getName().endsWith(".ppt")) {
					progressDialog.setIcon(R.drawable.file_ppt);
				}else if (currentBean.getName().endsWith(".doc")) {
					progressDialog.setIcon(R.drawable.file_doc);
				}else if (currentBean.getName().endsWith(".pdf")) {
					progressDialog.setIcon(R.drawable.file_pdf);
				}else {
					progressDialog.setIcon(R.drawable.file_normal);
				}
				progressDialog.setName(currentBean.getName());
				break;
			default:
				break;
			}
		}
	};


	
	@Override
	protected void onProgressUpdate(Void... values) {
		// Speed is the average since onPreExecute, not an instantaneous rate: 1048576 bytes after
		// 2 s gives 1048576/1024/2 = 512 kb/s.
		time = (System.currentTimeMillis()-startTime) * 1.0 / 1000.0 ;
		progressDialog.setSpeed(MathUtil.keep1decimal(uploadSize*1.0/1024.0/time) + "kb/s");
		String upload = MathUtil.keep1decimal(uploadSize*1.0/(1024.0*1024.0)) ;
		String total = MathUtil.keep1decimal(totalSize*1.0/(1024.0*1024.0)) ;
		progressDialog.setSchedule(upload + "M/" + total +"M");
		// Percent sent, truncated toward zero: 5 MB of 20 MB gives 25.
		progressDialog.setProgress((int) (uploadSize*1.0/totalSize*100));
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPostExecute(Void result) {
		threadStart = false ;
		callBack.completeUploadView(error);
		progressDialog.dismiss();
		// The counter is static and shared, so it is zeroed here once this batch is done.
		WipicoFileClient.currentSize = 0 ;
	}

	@Override
	public void cancelAsync() {
		
	}

}
