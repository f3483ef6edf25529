/*
 * Downloads the channel list from a fixed URL on a background AsyncTask and reports it to a
 * listener on the UI thread. The task notifies the listener before it starts, parses the JSON with
 * Gson through a custom deserializer for the ResultMod wrapper, and returns either the channel
 * list or null. The response's total is kept in a field between the background step and
 * onPostExecute, which passes it to the success callback. A null result becomes the failure
 * callback with a fixed message.
 */
package com.velnomex.bucphone.widget.pagerloader;

import android.os.AsyncTask;

import com.velnomex.bucphone.bean.Channel;
import com.velnomex.bucphone.bean.ResultMod;
import com.velnomex.bucphone.bean.Video;
import com.velnomex.bucphone.config.Config;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 频道列表加载器
 */
public class ChannelListLoader {
    /**
     * Written in doInBackground and read in onPostExecute, where it is handed to the success
     * callback.
     */
    private int total;
    private OnChannelCompletedListener mOnCompleteListener;

    // 设置加载完成接口
    public void setOnCompletedListener(OnChannelCompletedListener onCompletedListener) {
        mOnCompleteListener = onCompletedListener;
    }

    // 开始加载
    public void startLoading() {
        // 请求链接
        final String url = Config.CATEGORY;

        // 进行网络请求获取数据
        LoadTask task = new LoadTask();
        task.execute(url);
    }

    /**
     * 类别（栏目）加载进程
     */
    private class LoadTask extends AsyncTask<String, Void, List<Channel<Video>>> {
        @Override
        protected void onPreExecute() {
            mOnCompleteListener.startChannelLoading();
            super.onPreExecute();
        }

        @SuppressWarnings("unchecked")
        @Override
        protected List<Channel<Video>> doInBackground(String... params) {
            List<Channel<Video>> listDatas = new ArrayList<Channel<Video>>();
            // 获取链接
            String url = params[0];
            HttpGet httpGet = new HttpGet(url);
            try {
                HttpResponse httpResponse = new DefaultHttpClient().execute(httpGet);
                if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    String result = EntityUtils.toString(httpResponse.getEntity());
                    // 解析JSON字符串
                    Type type = new TypeToken<ResultMod<Channel<Video>>>() {
                    }.getType();
                    GsonBuilder gBuilder = new GsonBuilder();
                    gBuilder.registerTypeAdapter(type, new JsonDeserializer<ResultMod<Channel<Video>>>() {
                        @Override
                        public ResultMod<Channel<Video>> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                            ResultMod<Channel<Video>> rs = new ResultMod<Channel<Video>>();
                            try {
                                JsonObject o = json.getAsJsonObject();
                                // A missing status or total makes get return null and the call
                                // after it throw; the catch rethrows this as JsonParseException,
                                // which the outer catch turns into null.
                                rs.status = o.get("status").getAsInt();
                                rs.total = o.get("total").getAsInt();
                                // rows is deserialized only when status is 1 and total is above 0,
                                // so a response with status 1 and total 0 leaves rows unset.
                                if (rs.status == 1 && rs.total > 0)
                                    rs.rows = context.deserialize(o.get("rows"), new TypeToken<List<Channel<Video>>>() {
                                    }.getType());
                                return rs;
                            } catch (Exception e) {
                                throw new JsonParseException(e.getMessage());
                            }
                        }
                    });
                    Gson g = gBuilder.create();
                    ResultMod<Channel<Video>> rs = new ResultMod<Channel<Video>>();
                    try {
                        rs = g.fromJson(result, type);
                        // Repeats the deserializer's test, so a total of 0 or a status other than
                        // 1 is reported as a failure, not as an empty list.
                        if (rs.status == 1 && rs.total > 0) {
                            listDatas = rs.rows;
                            total = rs.total;
                        } else {
                            listDatas = null;
                        }
                    } catch (Exception ex) {
                        listDatas = null;
                    }
                } else {
                    listDatas = null;
                }
            } catch (ClientProtocolException e) {
                listDatas = null;
            } catch (IOException e) {
                listDatas = null;
            }
            return listDatas;
        }

        @Override
        protected void onPostExecute(List<Channel<Video>> results) {
            // 处理并将结果交还在UI进行的加载线程
            if (results == null) {
                mOnCompleteListener.onChannelCompletedFailed("数据获取失败");
            } else {
                mOnCompleteListener.onChannelCompletedSucceed(total, results);
            }
        }
    }

    /**
     * 频道列表加载完成接口
     */
    public interface OnChannelCompletedListener {
        public void onChannelCompletedFailed(String message);

        public void onChannelCompletedSucceed(int total, List<Channel<Video>> result);

        public void startChannelLoading();
    }
}
