/*
 * Downloads an app update apk from the URL in the start intent and hands it to the system
 * installer. onStartCommand records the URL, prepares a status-bar notification and a Handler on
 * its own thread, then starts a worker thread that streams the response to external storage. The
 * worker posts progress, success or error messages to the Handler, which updates the notification,
 * launches the install on success and stops the service after either outcome. The URL list, target
 * file and percentage are fields both threads use.
 */
package com.velnomex.bucphone.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import com.velnomex.bucphone.BucApplication;
import com.velnomex.bucphone.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class UpdateAppService extends Service {
	private String TAG = "UpdateAppService";
	/**
	 * Set in onStartCommand, then reused, written or deleted by the download thread.
	 */
	private File tempFile = null;
	/** 设置最后更新下载的百分比 */
	private int download_percent = 0;
	
	private NotificationManager notificationManager;// 状态栏通知的管理类
	private int notificationId = 1234;// 标记通知的ID,自己随便写，只要是唯一的就行
	private Notification notification;// 状态栏的通知
	private RemoteViews views;// 下载显示的View
	
	/**
	 * Built on the thread that calls onStartCommand, so notification updates and the install run
	 * there while the download runs on its own thread.
	 */
	private MyHandler myHandler;
	private final int DOWNLOAD_OK = 2;
	private final int DOWNLOAD_UPDATE_PROGRESS = 3;	
	private final int DOWNLOAD_ERROR = 4;
	
	/**
	 * Holds URLs whose download is still running; each entry is removed on success or failure, so
	 * a repeated start for a URL is ignored only until then.
	 */
	private List<String> listDownloads = new ArrayList<String>();
	
	class MyHandler extends Handler {
		private Context context;
		public MyHandler(Looper looper, Context c) {
			super(looper);
			context = c;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg != null) {
				switch (msg.what) {
				// The text and bar show the download_percent field; the message's object is not
				// read.
				case DOWNLOAD_UPDATE_PROGRESS:
					views.setTextViewText(R.id.tvProcess, getString(R.string.notification_download) + download_percent + "%");
					views.setProgressBar(R.id.pbDownload, 100, download_percent, false);
					notification.contentView = views;
					notificationManager.notify(notificationId, notification);
					break;
				case DOWNLOAD_OK:
					// Resetting lets a later download in the same service count from zero.
					download_percent = 0;
					notificationManager.cancel(notificationId);

					File file = (File)msg.obj;
					install(file, context);
					stopSelf();
					break;
				case DOWNLOAD_ERROR:// 下载失败
					views.setTextViewText(R.id.tvProcess, getString(R.string.notification_download_fail));
					views.setProgressBar(R.id.pbDownload, 100, download_percent, false);
					notification.contentView = views;
					notificationManager.notify(notificationId, notification);

					stopSelf();
					break;
				}
			}
		}
	};
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {		
		
		// The path extra is the apk URL; the file is saved in a Wipico folder in external storage,
		// named by the URL's last path segment.
		String apkUrl = intent.getStringExtra("path");
		// A restart after the system killed the service gets its intent again, never null.
		if (listDownloads.contains(apkUrl))
			return START_REDELIVER_INTENT;
		
		listDownloads.add(apkUrl);
		
		// 设定下载的apk文件路径
		tempFile = new File(Environment.getExternalStorageDirectory(), "/Wipico/" + apkUrl.substring(apkUrl.lastIndexOf("/") + 1));
		
		// 申明状态栏通知
		notificationManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		// One notification with a fixed id and a RemoteViews layout is reused for progress and
		// failure, and removed on success.
		notification = new Notification();
		notification.icon = android.R.drawable.stat_sys_download;// 设定状态栏的小图标
		notification.tickerText = getString(R.string.app_name) + getString(R.string.app_update);// 下载滚动消息
		notification.when = System.currentTimeMillis();
		notification.defaults = Notification.DEFAULT_LIGHTS;
		// 设置通知的显示视图
		views = new RemoteViews(getPackageName(), R.layout.service_update);
		notification.contentView = views;
		notificationManager.notify(notificationId, notification);
		
		myHandler = new MyHandler(Looper.myLooper(), this);
		Message message = myHandler.obtainMessage(DOWNLOAD_UPDATE_PROGRESS, 0);// 更新下载百分比
		myHandler.sendMessage(message);
		
		downFile(apkUrl);

		return START_REDELIVER_INTENT;
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * 下载APK
	 * 
	 * @param url
	 */
	private void downFile(final String url) {
		new Thread() {
			@Override
			public void run() {
				try {
					HttpClient client = new DefaultHttpClient();
					HttpGet get = new HttpGet(url);
					HttpResponse response;

					response = client.execute(get);
					// An error page is not an apk.
					if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
						// Throwing here sends a non-200 reply to the IOException handler, which
						// deletes the file and reports failure.
						throw new IOException("HTTP " + response.getStatusLine().getStatusCode());
					}

					HttpEntity entity = response.getEntity();
					long length = entity.getContentLength();
					InputStream is = entity.getContent();
					
					if (is != null) {
						File rootFile = new File(Environment.getExternalStorageDirectory(),"/Wipico");
						if(!rootFile.exists() && !rootFile.isDirectory())
							rootFile.mkdir();
						
						// 文件存在并且文件大小等于需要下载的大小的直接安装不需要下载	
						if(tempFile.exists() && tempFile.length() == length){							
							// 安装
							if(BucApplication.isDebug)
								Log.e(TAG, "文件已经下载不用下载了，直接安装>>>>>>>>>>>>>>>>>>>>>>");
							// 下载成功
							Message message = myHandler.obtainMessage(DOWNLOAD_OK, tempFile);
							// A file whose size matches the response length counts as already
							// downloaded, so the body is never read and the install starts at
							// once.
							myHandler.sendMessage(message);
							// 从下载列表删除
							listDownloads.remove(url);
							
							is.close();							
						}else{
							// 文件存在就删除
							if(tempFile.exists()){
								if(BucApplication.isDebug)
									Log.i(TAG, "文件存在，删除>>>>" + tempFile);
								// A size mismatch means a partial or different file, so it is
								// discarded before writing.
								tempFile.delete();
							}
								
							tempFile.createNewFile();
							
							BufferedInputStream bis = new BufferedInputStream(is);
							FileOutputStream fos = new FileOutputStream(tempFile);
							BufferedOutputStream bos = new BufferedOutputStream(fos);
							
							// 已经下载长度
							long len = 0;
							// 缓冲区大小
							byte[] buffer = new byte[1024];
							
							int length1 = 0;
							while ((length1 = bis.read(buffer)) != -1) {
								bos.write(buffer, 0, length1);
								len += length1;
								
								// 计算下载百分比
								int percent = (int) ((double) len / length * 100);
								// Worked example: with length 2,000,000, after 110,000 bytes
								// percent is 5, and 5 - 0 >= 5 posts an update; the next waits for
								// 10, so the notification refreshes at most about twenty times.
								if (percent - download_percent >= 5) {
									download_percent = percent;

									Message message = myHandler.obtainMessage(DOWNLOAD_UPDATE_PROGRESS, percent);
									myHandler.sendMessage(message);
								}
							}

							// Output is flushed and closed before the success message, so the
							// installer reads the complete file.
							bos.flush();
							bos.close();
							fos.flush();
							fos.close();
							is.close();
							bis.close();
							
							// 下载成功
							Message message = myHandler.obtainMessage(DOWNLOAD_OK, tempFile);
							myHandler.sendMessage(message);
							
							// 从下载列表删除
							listDownloads.remove(url);
						}
						
					}
				} catch (ClientProtocolException e) {
					// Every failure deletes the partial file, shows the failure text and frees the
					// URL so a later start can retry.
					tempFile.delete();
					e.printStackTrace();
					
					Message message = myHandler.obtainMessage(DOWNLOAD_ERROR, getText(R.string.app_update_fail));
					myHandler.sendMessage(message);
					
					// 从下载列表删除
					listDownloads.remove(url);
					
				} catch (IOException e) {
					tempFile.delete();
					e.printStackTrace();
					
					Message message = myHandler.obtainMessage(DOWNLOAD_ERROR, getText(R.string.app_update_fail));
					myHandler.sendMessage(message);
					
					// 从下载列表删除
					listDownloads.remove(url);

				} catch (Exception e) {
					tempFile.delete();
					e.printStackTrace();
					
					Message message = myHandler.obtainMessage(DOWNLOAD_ERROR, getText(R.string.app_update_fail));
					myHandler.sendMessage(message);
					
					// 从下载列表删除
					listDownloads.remove(url);

				}
			}
		}.start();
	}
	
	private void install(File file, Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// A Service has no activity task, so starting an activity from it needs
		// FLAG_ACTIVITY_NEW_TASK.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		// The file URI with the apk MIME type routes the intent to the system package installer.
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		context.startActivity(intent);
		
	}
}
