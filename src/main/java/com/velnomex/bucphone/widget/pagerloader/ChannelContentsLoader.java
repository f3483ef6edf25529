/*
 * Fetches one page of a channel's videos over HTTP on a background AsyncTask and reports the
 * outcome to a listener on the UI thread. startLoading builds the query URL from rows, page and
 * channel id and starts a LoadTask. The task tells the listener that loading began, downloads and
 * parses JSON into Video items holding title, picture and id, then calls the success or failure
 * callback. setOnCompletedListener must be called before startLoading, because every callback goes
 * through the stored listener.
 */
package com.velnomex.bucphone.widget.pagerloader;

import android.os.AsyncTask;

import com.velnomex.bucphone.bean.Video;
import com.velnomex.bucphone.config.Config;

import java.io.IOException;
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
 * 频道内容加载器
 */
public class ChannelContentsLoader {
    /**
     * total is written by the background task and read when it reports; page and channelId are
     * stored per call, and each task takes its own copies.
     */
    private int total;
    private int page;
    private int channelId;
    private OnChannelContentsCompletedListener mOnCompleteListener;

    // 设置加载完成接口
    public void setOnCompletedListener(OnChannelContentsCompletedListener onCompletedListener) {
        mOnCompleteListener = onCompletedListener;
    }

    /**
     * A second call before the first reports does not change what the first reports.
     */
    public void startLoading(int rows, int page, int channelId) {
        this.page = page;
        this.channelId = channelId;
        // 请求链接
        final String url = Config.CATEGORYLIST + "?CID=" + channelId + "&rows=" + rows + "&page=" + page;
        // 进行网络请求获取数据
        LoadTask task = new LoadTask();
        task.execute(url);
    }

    /**
     * 类别（栏目）内容列表加载进程
     */
    private class LoadTask extends AsyncTask<String, Void, List<Video>> {
        private final int page = ChannelContentsLoader.this.page;
        private final int channelId = ChannelContentsLoader.this.channelId;

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the download and passes this task's own channel id.
            mOnCompleteListener.startContentLoading(channelId);
            super.onPreExecute();
        }

        @Override
        protected List<Video> doInBackground(String... params) {
            List<Video> listDatas = new ArrayList<Video>();
            // 获取链接
            String url = params[0];
            HttpGet httpGet = new HttpGet(url);
            try {
                HttpResponse httpResponse = new DefaultHttpClient().execute(httpGet);
                // Any status other than 200 yields null, which onPostExecute turns into the
                // failure callback.
                if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    String result = EntityUtils.toString(httpResponse.getEntity());
                    // 解析JSON字符串
                    JSONObject jsObject = new JSONObject(result);
                    // total is stored on the loader rather than returned, and is read back in
                    // onPostExecute; a missing key throws JSONException and the whole page fails.
                    total = jsObject.getInt("total");
                    jsObject.getInt("status");
                    JSONArray js = new JSONArray(jsObject.getString("rows"));
                    for (int i = 0; i < js.length(); i++) {
                        JSONObject obj = (JSONObject) js.get(i);
                        Video bean = new Video();
                        // A row missing Title, Pic or VideoID throws JSONException, so the whole
                        // page fails instead of skipping that row.
                        bean.setTitle(obj.getString("Title"));
                        bean.setTitleImg(obj.getString("Pic"));
                        bean.setVideoID(obj.getInt("VideoID"));
                        listDatas.add(bean);
                    }
                } else {
                    listDatas = null;
                }
            } catch (JSONException e) {
                listDatas = null;
            } catch (ClientProtocolException e) {
                listDatas = null;
            } catch (IOException e) {
                listDatas = null;
            }
            return listDatas;
        }

        @Override
        protected void onPostExecute(List<Video> results) {
            // 处理并将结果交还在UI进行的加载线程
            if (results == null) {
                mOnCompleteListener.onChannelContentsCompletedFailed("数据获取失败");
            } else {
                mOnCompleteListener.onChannelContentsCompletedSucceed(total, page, channelId, results);
            }
        }
    }

    /**
     * 频道类别加载完成接口
     */
    public interface OnChannelContentsCompletedListener {
        public void onChannelContentsCompletedFailed(String message);

        public void onChannelContentsCompletedSucceed(int total, int page, int channelId, List<Video> result);

        public void startContentLoading(int channelId);
    }
}
