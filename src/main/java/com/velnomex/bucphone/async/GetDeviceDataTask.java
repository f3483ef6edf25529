/*
 * Fetches the game list stored on the remote device. It checks that the config file exists there,
 * downloads it into the app cache, reads it back as text and parses its JSON into GameBean objects
 * marked INSTALL. The resulting list goes to onPostGameDownload on the UI thread, and it is empty
 * when the file is missing or the download fails.
 */
package com.velnomex.bucphone.async;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.velnomex.bucphone.MainActivity;
import com.velnomex.bucphone.bean.GameBean;
import com.velnomex.bucphone.util.BitmapUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDeviceDataTask extends AsyncTask<Void, Void, Void> {
	private String TAG = "GetDeviceDataTask";
	private List<GameBean> listDeviceDatas = new ArrayList<GameBean>();
	private Activity mActivity;
	private AsyncCallBack.DownloadGameCallBack mDownloadGameCallBack;
	private String game_config_file = "/sdcard/download/game.data";
	private String game_file = "game.data";

	public GetDeviceDataTask(Activity activity,
			AsyncCallBack.DownloadGameCallBack downloadGameCallBack) {
		mActivity = activity;
		mDownloadGameCallBack = downloadGameCallBack;
	}

	@Override
	protected void onPreExecute() {
		listDeviceDatas.clear();
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... params) {
		if (MainActivity.mWipicoFileClient.isExistFile(game_config_file)) {
			// 存在游戏配置文件
			Log.i(TAG, "是否存在游戏配置文件>>>>存在>>");
			File file = new File(game_config_file);

			// readGames later opens the cache directory plus game_file, so this step relies on the
			// download keeping the name game.data.
			if (MainActivity.mWipicoFileClient.downFolder(mActivity.getCacheDir().getPath(), file)) {
				Log.i(TAG, "下载成功>>");
				listDeviceDatas.addAll(getJsonFromString(readGames()));
				Log.i(TAG, "下载成功>>" + listDeviceDatas.size());
			} else {
				Log.e(TAG, "下载失败>>");
				listDeviceDatas.clear();
			}
		} else {
			// 不存在游戏配置文件
			Log.e(TAG, "是否存在游戏配置文件>>>>不存在>>");
			listDeviceDatas.clear();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {

		mDownloadGameCallBack.onPostGameDownload(listDeviceDatas);
		super.onPostExecute(result);
	}

	// 读解析数据
	private String readGames() {
		// Lines are joined with no separator, which JSON tolerates since it needs no line breaks.
		// On a read error, whatever was read so far is returned, possibly an empty string.
		String result = "";
		try (BufferedReader br = new BufferedReader(new FileReader(
					mActivity.getCacheDir() + File.separator + game_file))) {
			String temp;
			while ((temp = br.readLine()) != null) {
				result = result + temp;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Expects an object whose "game" array holds id, name, packname and icon for each entry. A
	 * JSONException stops parsing and returns the beans built so far, so a bad entry drops itself
	 * and every entry after it.
	 */
	private List<GameBean> getJsonFromString(String str) {
		List<GameBean> listGameBeans = new ArrayList<GameBean>();
		try {
			JSONObject jsonObject = new JSONObject(str);
			int id;
			String mName;
			String mPackage;
			
			
			JSONArray jsonArray = jsonObject.getJSONArray("game");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jo = jsonArray.getJSONObject(i);
				id = jo.getInt("id");
				mName = jo.getString("name");
				mPackage = jo.getString("packname");
				// 图标为字节列表，如 [48, 48, 48]
				String s = jo.getString("icon");
				// 去掉[]
				s = s.substring(1, s.length()-1);
				// 转换成字节，"[]"没有字节
				String r[] = s.isEmpty() ? new String[0] : s.split(", ");
				// Worked example: "[1, -2]" becomes "1, -2", splits on comma-space into "1" and
				// "-2", and yields the bytes {1, -2}.
				byte[] iconImage = new byte[r.length];
					
				int k=0;
				for(String temp:r){
					iconImage[k] = Byte.valueOf(temp);
					k++;
				}
				
				GameBean bean = new GameBean();
				bean.setId(id);
				bean.setGameState(GameBean.GameState.INSTALL);
				bean.setName(mName);
				bean.setGamePackage(mPackage);
				bean.setIconBitmap(BitmapUtil.byte2bitmap(iconImage));
				listGameBeans.add(bean);
			}
			return listGameBeans;
		} catch (JSONException e) {
		}
		return listGameBeans;
	}
}
