/*
 * Shows a grid of games that merges a paged catalogue fetched over HTTP with the list of games
 * already on a connected device, read from a JSON file copied off that device. A pull-to-refresh,
 * a broadcast or activity start posts LOADING_SERVER_GAME to mHandler on the UI thread. That
 * message runs GetGameDataTask, which fetches both sources in the background and then merges them
 * with compoundLists on the UI thread. Taps and long presses open, install or uninstall a game by
 * posting messages to mThreadHandler, whose HandlerThread sends the device commands off the UI
 * thread. The shared state is listDatas, the one list the adapter renders.
 */
package com.velnomex.bucphone;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.velnomex.bucphone.adapter.GameAdapter;
import com.velnomex.bucphone.async.AsyncCallBack;
import com.velnomex.bucphone.async.GetDeviceDataTask;
import com.velnomex.bucphone.bean.GameBean;
import com.velnomex.bucphone.config.Config;
import com.velnomex.bucphone.db.GameDao;
import com.velnomex.bucphone.dialog.ConfirmDialog;
import com.velnomex.bucphone.dialog.LoadingDialog;
import com.velnomex.bucphone.util.BitmapUtil;
import com.velnomex.bucphone.widget.ptr.ILoadingLayout;
import com.velnomex.bucphone.widget.ptr.PullToRefreshBase;
import com.velnomex.bucphone.widget.ptr.PullToRefreshGridView;
import com.velnomex.wipico.client.ActionHelper;
import com.velnomex.wipico.client.ControlHelper;
import com.velnomex.wipico.client.DeviceStatus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own grid click and long-click listener, and as the callback target handed to
 * GetDeviceDataTask.
 */
public class GameActivity extends Activity implements
		android.widget.AdapterView.OnItemClickListener,
		android.widget.AdapterView.OnItemLongClickListener,
		AsyncCallBack.DownloadGameCallBack {
	private String TAG = "GameActivity";
	/**
	 * When false, every Log call in this class is skipped.
	 */
	private boolean isDebug = false;

	private PullToRefreshGridView mGridView;
	private ILoadingLayout mLoadingLayout;

	private GameAdapter mGameAdapter;

	private GameDao gameDao;

	/**
	 * Page size, sent as the rows parameter and used to work out the page count from total.
	 */
	private final int ROW_COUNT = 48;

	/**
	 * Path of the game list on the device; downFolder copies it into the cache directory, where
	 * readGames opens it under game_file.
	 */
	private String game_config_file = "/sdcard/download/game.data";

	private String game_file = "game.data";

	/**
	 * Next page to request; stays at 1 until total is known.
	 */
	private int mPage = 1;

	/**
	 * Item count last reported by the server; -1 means not yet known, so the next load restarts at
	 * page 1.
	 */
	private int total = -1;

	/**
	 * The adapter holds this instance, so merges refill it in place with clear and addAll and
	 * never reassign it.
	 */
	private List<GameBean> listDatas = new ArrayList<GameBean>();
	private List<GameBean> listDeviceDatas = new ArrayList<GameBean>();
	/**
	 * Holds only the most recently fetched server page, not an accumulation of pages.
	 */
	private List<GameBean> listWebs = new ArrayList<GameBean>();
	private LoadingDialog loadingDialog;

	public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Refreshes the device list, and retries the server fetch when no catalogue rows have
			// arrived yet.
			if (intent.getAction().equals("com.velnomex.bucphone.BROADCAST_UPDATE_GAME")) {
				if (isDebug)
					Log.e(TAG, "广播>>>设备列表更新");
				getDeviceGameLists();

				if (listWebs.size() == 0) {
					mHandler.obtainMessage(LOADING_SERVER_GAME).sendToTarget();
				}
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_game);

		TextView mTitle = (TextView) findViewById(R.id.actionbar_title);
		mTitle.setText(R.string.actionbar_title_game);

		// The background handler must exist before any tap can post to it, and initData must run
		// before initView because initView binds the adapter initData creates.
		initSendHandler();
		registerReceiver();
		initData();
		initView();

		mHandler.obtainMessage(LOADING_SERVER_GAME).sendToTarget();
	}

	private void registerReceiver() {
		IntentFilter it = new IntentFilter();
		it.addAction("com.velnomex.bucphone.BROADCAST_UPDATE_GAME");

		registerReceiver(broadcastReceiver, it);
	}

	private void initData() {
		gameDao = new GameDao();

		listDatas = new ArrayList<GameBean>();
		listWebs = new ArrayList<GameBean>();
		listDeviceDatas = new ArrayList<GameBean>();

		mGameAdapter = new GameAdapter(GameActivity.this, listDatas);
	}

	private void initView() {
		mGridView = (PullToRefreshGridView) findViewById(R.id.mGridView);

		mGridView.setAdapter(mGameAdapter);
		mGridView.setOnItemClickListener(this);
		mGridView.setOnItemLongClickListener(this);

		mGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				mHandler.obtainMessage(LOADING_SERVER_GAME).sendToTarget();
			}
		});

		mLoadingLayout = mGridView.getLoadingLayoutProxy();
	}

	/**
	 * Formats with the default locale's date-time style.
	 */
	private void setLastUpdatedLabel() {
		String str = DateFormat.getDateTimeInstance().format(
				System.currentTimeMillis());
		mLoadingLayout.setLastUpdatedLabel("上次更新:" + str);
	}

	private void getServerData() {
		// First load: restart paging and empty the shown list before requesting page 1.
		if (total == -1) {
			mPage = 1;
			listDatas.clear();
			new GetGameDataTask().execute(mPage);
		} else if (total == 0) {
			// Nothing to fetch: the pull that asked ends here.
			mGridView.onRefreshComplete();
			return;
		} else {
			// Page count is total/ROW_COUNT, plus one when there is a remainder. For total=100
			// that is 3 pages: mPage=1 fetches page 1 and moves to 2, then page 2 moves to 3, and
			// at mPage=3 page 3 is fetched again without advancing. Since mPage starts at 1 even
			// after page 1 was loaded on the first pass, page 1 is requested twice.
			if (((total % ROW_COUNT) == 0 && (total / ROW_COUNT) > mPage)
					|| ((total % ROW_COUNT) != 0 && (total / ROW_COUNT) + 1 > mPage)) {
				new GetGameDataTask().execute(mPage);
				mPage++;
			} else if (((total % ROW_COUNT) == 0 && (total / ROW_COUNT) == mPage)
					|| ((total % ROW_COUNT) != 0 && (total / ROW_COUNT) + 1 == mPage)) {
				new GetGameDataTask().execute(mPage);
			}
		}
	}

	private class GetGameDataTask extends
			AsyncTask<Integer, Void, Boolean> {
		/**
		 * Filled off the UI thread and copied into the shared lists only in onPostExecute, so the
		 * background never touches what the adapter shows.
		 */
		private List<GameBean> listTempWebs;
		private List<GameBean> listTempDevices;

		@Override
		protected void onPreExecute() {
			// The full-screen dialog appears only when the grid is empty; otherwise the pull
			// indicator alone shows progress.
			if (listDatas.size() <= 0) {
				showLoadingDialog();
			}
			// While true, onItemClick refuses taps with a toast.
			isLoading = true;
			mGridView.setRefreshing();
			listTempWebs = new ArrayList<GameBean>();
			listTempDevices = new ArrayList<GameBean>();
			super.onPreExecute();
		}

		// 这里不需要把获取的数据直接显示在页面上因为这个方法不是在UI线程中执行的
		@Override
		protected Boolean doInBackground(Integer... params) {
			// Without a file client, listTempDevices stays empty, and onPostExecute then clears
			// the device entries.
			if (MainActivity.mWipicoFileClient != null) {
				if (MainActivity.mWipicoFileClient.isExistFile(game_config_file)) {
					if (isDebug)
						Log.i(TAG, "是否存在游戏配置文件>>>>存在>>");
					File file = new File(game_config_file);
					if (MainActivity.mWipicoFileClient.downFolder(
							getCacheDir().getPath(), file)) {
						listTempDevices.addAll(getJsonFromString(readGames()));
						if (isDebug)
							Log.i(TAG, "下载成功>>"
									+ listDeviceDatas.size());
					} else {
						listTempDevices.clear();
						if (isDebug)
							Log.e(TAG, "下载失败>>");
					}

				} else {
					if (isDebug)
						Log.e(TAG, "是否存在游戏配置文件>>>>不存在>>");
					listTempDevices.clear();
				}
			}

			// The page number comes from execute(mPage), fixed at the time of the call.
			HttpGet mHttpRequestDownLoadAll = new HttpGet(Config.GAME + "?rows="
					+ ROW_COUNT + "&page=" + params[0]);

			try {
				HttpResponse mHttpResponseDownLoadAll = new DefaultHttpClient()
						.execute(mHttpRequestDownLoadAll);

				if (mHttpResponseDownLoadAll.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String strResult = EntityUtils
							.toString(mHttpResponseDownLoadAll.getEntity());
					JSONObject jsObject = new JSONObject(strResult);
					// total is stored before rows are parsed, so the page count updates even if a
					// later row fails to parse and the task returns false.
					total = jsObject.getInt("total");
					if (isDebug)
						Log.i(TAG, "游戏Json>>>>> " + strResult);
					JSONArray js = new JSONArray(jsObject.getString("rows"));
					for (int i = 0; i < js.length(); i++) {
						JSONObject mJsonObject = (JSONObject) js.get(i);
						GameBean mAppBean = new GameBean();
						mAppBean.setId(mJsonObject.getInt("ID"));
						mAppBean.setName(mJsonObject.getString("Name"));
						mAppBean.setPicUrl(mJsonObject.getString("imageUrl"));
						mAppBean.setDownUrl(mJsonObject.getString("downUrl"));
						mAppBean.setGamePackage(mJsonObject
								.getString("gamePackage"));
						listTempWebs.add(mAppBean);
					}
					// True only for HTTP 200 with every row parsed; any other status or a caught
					// exception falls through to false.
					return true;
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// A failed or empty fetch keeps the previous catalogue, but the device list is always
			// replaced.
			if (result && listTempWebs.size() > 0) {
				listWebs.clear();
				listWebs.addAll(listTempWebs);
			}
			listDeviceDatas.clear();
			listDeviceDatas.addAll(listTempDevices);
			// Merging must finish before updateView so the adapter sees the new contents;
			// isLoading is cleared only after that merge.
			compoundLists();
			mGridView.onRefreshComplete();
			isLoading = false;
			setLastUpdatedLabel();
			updateView();
			hideLoadingDialog();
			super.onPostExecute(result);
		}
	}

	private void updateView() {
		mGameAdapter.notifyDataSetChanged();
	}

	private final int LOADING_SERVER_GAME = 4;
	private final int LOADING_DEVICE_GAME = 5;
	/**
	 * Created during construction on the UI thread, so it runs its messages there; the background
	 * handler uses it to start GameControlActivity.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOADING_SERVER_GAME:
				getServerData();
				break;
			case LOADING_DEVICE_GAME:
				new GetDeviceDataTask(GameActivity.this, GameActivity.this)
						.execute();
				break;
			case START_ACTIVITY:
				Intent intent = new Intent();
				intent.setClass(GameActivity.this, GameControlActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		}

	};

	private void getDeviceGameLists() {
		// Without a file client the device list is emptied and the grid redrawn, but compoundLists
		// is not run, so listDatas keeps its earlier merge.
		if (MainActivity.mWipicoFileClient == null) {
			listDeviceDatas.clear();
			updateView();
			return;
		}
		mHandler.obtainMessage(LOADING_DEVICE_GAME).sendToTarget();
	}

	/**
	 * Rebuilds listDatas from the catalogue, then overlays device games matched by GameBean's
	 * equals. A match replaces the catalogue entry at the same index; an unmatched device game is
	 * appended. With catalogue [A,B,C] and device [B,D], the result is [A,B(device),C,D]. The
	 * catalogue copy of a matched game is set to UNINSTALL and stays in listWebs, so a later merge
	 * where the device no longer lists it shows it with that state.
	 */
	private void compoundLists() {
		listDatas.clear();
		listDatas.addAll(listWebs);

		// With no catalogue and no device games, the locally stored games from gameDao are shown
		// instead.
		if (listWebs.size() == 0 && listDeviceDatas.size() == 0) {
			listDatas.addAll(gameDao.fetchAll());
			return;
		}
		for (GameBean device : listDeviceDatas) {
			int index = listDatas.indexOf(device);
			if (index >= 0) {
				listDatas.remove(index);
				listDatas.add(index, device);
			} else {
				listDatas.add(device);
			}
			if (listWebs.indexOf(device) >= 0) {
				listWebs.get(listWebs.indexOf(device)).setGameState(
						GameBean.GameState.UNINSTALL);
			}
		}

		/**  清除列表中残留的"卸载中"状态  */
		for (GameBean game : listDatas) {
			if (game.getGameState() == GameBean.GameState.UNINSTALLING) {
				game.setGameState(GameBean.GameState.UNINSTALL);
			}
		}
	}

	/**
	 * Lines are joined without separators. A missing or unreadable file yields "", which
	 * getJsonFromString turns into an empty list through its JSONException path.
	 */
	private String readGames() {
		String jsonData = "";
		try (BufferedReader reader = new BufferedReader(new FileReader(
					getCacheDir() + File.separator + game_file))) {
			String line = null;
			while ((line = reader.readLine()) != null) {
				jsonData += line;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return jsonData;
	}

	/**
	 * Expects an object with a "game" array of id, name, packname and icon fields. Each entry is
	 * marked INSTALL. A JSONException stops parsing and returns the entries built so far.
	 */
	private List<GameBean> getJsonFromString(String jsonString) {
		List<GameBean> listGameBeans = new ArrayList<GameBean>();
		try {
			JSONObject apps = new JSONObject(jsonString);
			JSONArray appArray = apps.getJSONArray("game");
			for (int i = 0; i < appArray.length(); i++) {
				JSONObject appObj = appArray.getJSONObject(i);
				int id = appObj.getInt("id");
				String mName = appObj.getString("name");
				String mPackage = appObj.getString("packname");
				String icon = appObj.getString("icon");
				// The icon arrives as a bracketed list of signed byte values, e.g. "[12, -3, 7]"
				// becomes {12, -3, 7}, and "[]" no bytes. Each value must lie in -128..127, because
				// Byte.valueOf throws NumberFormatException otherwise, and that exception is not
				// caught here.
				icon = icon.substring(1, icon.length() - 1);
				String[] result = icon.isEmpty() ? new String[0] : icon.split(", ");
				byte[] iconImage = new byte[result.length];
				int j = 0;
				for (String string : result) {
					iconImage[j] = Byte.valueOf(string);
					j++;
				}

				GameBean gameBean = new GameBean();
				gameBean.setId(id);
				gameBean.setGameState(GameBean.GameState.INSTALL);
				gameBean.setName(mName);
				gameBean.setGamePackage(mPackage);
				gameBean.setIconBitmap(BitmapUtil.byte2bitmap(iconImage));
				listGameBeans.add(gameBean);
			}
			return listGameBeans;
		} catch (JSONException e) {
			return listGameBeans;
		}
	}

	/**
	 * Set and cleared on the UI thread by GetGameDataTask; it blocks taps only while a server load
	 * is running.
	 */
	private boolean isLoading = false;

	@Override
	public void onItemClick(AdapterView<?> parent, final View view,
			final int position, long id) {
		// Nothing is sent unless a device exists and reports STATUS_CONNECTED; each failed check
		// shows its own toast.
		if (MainActivity.getDevice() != null) {
			if (MainActivity.device_state == DeviceStatus.STATUS_CONNECTED) {
				if (isLoading || MainActivity.mWipicoFileClient == null) {
					Toast.makeText(GameActivity.this, "正在同步游戏列表，请稍后",
							Toast.LENGTH_SHORT).show();
					return;
				}
				// An installed game is opened; a game marked UNINSTALL asks to be installed; any
				// other state ignores the tap.
				if (listDatas.get(position).getGameState() == GameBean.GameState.INSTALL) {
					Message message = new Message();
					message.what = START;
					gamePackage = listDatas.get(position).getGamePackage();
					// HOME goes first and START follows one second later on the same looper. START
					// reads gamePackage when it runs, not when it is sent.
					mThreadHandler.obtainMessage(HOME).sendToTarget();
					mThreadHandler.sendMessageDelayed(message, 1000);
				} else if (listDatas.get(position).getGameState() == GameBean.GameState.UNINSTALL) {
					ConfirmDialog confirmDialog = new ConfirmDialog(
							GameActivity.this);
					confirmDialog.setTitle("提示");
					confirmDialog.setMessage("是否安装 "
							+ listDatas.get(position).getName() + " ？");
					confirmDialog
							.setClickListener(new ConfirmDialog.DialogClickListener() {

								@Override
								public void onConfirmClickListener() {
									// The state is set to INSTALLING and redrawn at once, before
									// the command is sent; the next merge replaces it from fresh
									// data.
									listDatas.get(position).setGameState(
											GameBean.GameState.INSTALLING);
									mGameAdapter.notifyDataSetChanged();

									Message mMessage = new Message();
									// START_ACTIVITY shares INSTALL's value but goes to mHandler,
									// so the two cannot collide.
									mMessage.what = INSTALL;
									Bundle bundle = new Bundle();
									bundle.putString("url",
											listDatas.get(position)
													.getDownUrl());
									bundle.putString("packname", listDatas.get(
											position).getGamePackage());
									mMessage.setData(bundle);
									mThreadHandler.sendMessage(mMessage);

								}

								@Override
								public void onCancelClickListener() {
								}
							});
					confirmDialog.show();
				}
			} else {
				Toast.makeText(GameActivity.this, "设备连接异常，请检查连接状态",
						Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(GameActivity.this, "未连接设备", Toast.LENGTH_SHORT)
					.show();
		}
	}

	private final int START = 0;
	private final int HOME = 1;
	private final int INSTALL = 2;
	private final int UNINSTALL = 3;
	private final int START_ACTIVITY = 2;
	/**
	 * Bound to mHandlerThread's looper, so each device command runs off the UI thread, one at a
	 * time, in the order posted.
	 */
	public Handler mThreadHandler = null;
	private HandlerThread mHandlerThread;
	private String gamePackage = "";

	public void initSendHandler() {
		mHandlerThread = new HandlerThread("HandlerThread");
		mHandlerThread.start();
		mThreadHandler = new Handler(mHandlerThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {

				// 仅在设备已连接时处理
				if (MainActivity.getDevice() != null) {
					switch (msg.what) {
					case START:
						// After the open command is sent, the UI thread is asked to show
						// GameControlActivity.
						ActionHelper.openGame(gamePackage, MainActivity.getDevice());
						mHandler.obtainMessage(START_ACTIVITY).sendToTarget();
						break;
					case HOME:
						// Only ACTION_DOWN is built for the home key; no ACTION_UP follows here.
						KeyEvent key = new KeyEvent(KeyEvent.ACTION_DOWN,
								KeyEvent.KEYCODE_HOME);
						ControlHelper.sendControl(key, MainActivity.getDevice());
						break;
					case INSTALL:
						ActionHelper.installGame(msg.getData().getString(
								"packname"), msg.getData().getString("url"),
								MainActivity.getDevice());
						break;
					case UNINSTALL:
						ActionHelper.uninstallGame(msg.getData().getString(
								"packname"), MainActivity.getDevice());
						break;
					default:
						break;
					}
				}
			}
		};
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		if (MainActivity.getDevice() != null) {
			if (MainActivity.device_state == DeviceStatus.STATUS_CONNECTED) {
				// Only installed games offer uninstall; gameDao.fetchByPackage returning true
				// blocks it with a toast.
				if (listDatas.get(position).getGameState() == GameBean.GameState.INSTALL) {
					if (!gameDao.fetchByPackage(listDatas.get(position)
							.getGamePackage())) {
						ConfirmDialog confirmDialog = new ConfirmDialog(
								GameActivity.this);
						confirmDialog.setTitle("提示");
						confirmDialog.setMessage("是否卸载 "
								+ listDatas.get(position).getName() + " ？");
						confirmDialog
								.setClickListener(new ConfirmDialog.DialogClickListener() {

									@Override
									public void onConfirmClickListener() {
										// UNINSTALLING is shown until the next merge, which turns
										// any leftover UNINSTALLING entry into UNINSTALL.
										listDatas
												.get(position)
												.setGameState(
														GameBean.GameState.UNINSTALLING);
										mGameAdapter.notifyDataSetChanged();

										Message mMessage = new Message();
										mMessage.what = UNINSTALL;
										Bundle bundle = new Bundle();
										bundle.putString("packname",
												listDatas.get(position)
														.getGamePackage());
										mMessage.setData(bundle);
										mThreadHandler.sendMessage(mMessage);

									}

									@Override
									public void onCancelClickListener() {
									}
								});
						confirmDialog.show();
					} else {
						Toast.makeText(GameActivity.this, "此应用无法卸载",
								Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				Toast.makeText(GameActivity.this, "设备连接异常，请检查连接状态",
						Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(GameActivity.this, "未连接设备", Toast.LENGTH_SHORT)
					.show();
		}
		// Returning true consumes the long press in every case, so no item click follows it.
		return true;
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(broadcastReceiver);
		// quitSafely lets messages already due finish but drops delayed ones, such as a pending
		// START.
		mHandlerThread.quitSafely();
		super.onDestroy();
	}

	@Override
	public void onPreGameDownload() {

	}

	@Override
	public void onPostGameDownload(List<GameBean> listGames) {
		// Replaces the device list with the task's result and rebuilds the merged grid; the
		// catalogue is left as it is.
		listDeviceDatas.clear();
		listDeviceDatas.addAll(listGames);
		compoundLists();
		updateView();
	}

	@Override
	public void onBackPressed() {
		// Hands Back to the hosting parent activity instead of finishing this one.
		getParent().onBackPressed();
	}

	private void showLoadingDialog() {
		// A single dialog is created on first use and reused afterwards.
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(GameActivity.this);
			loadingDialog.show();
		} else {
			loadingDialog.show();
		}
	}

	private void hideLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

}
