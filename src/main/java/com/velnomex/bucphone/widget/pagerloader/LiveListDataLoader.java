/*
 * Loads one page of live entries over HTTP on a background AsyncTask and hands the result to a
 * listener on the UI thread. startLoading builds the URL from page and rows, records the page and
 * starts a LoadTask. The task parses the JSON with Gson through two adapters: one for the
 * ResultMod<Live> wrapper, and one that builds a Date from a 13-digit millisecond number inside a
 * string. A successful parse yields a list and the total, any failure yields null, and
 * onPostExecute picks the callback. Unlike the channel loaders, no callback fires before loading
 * starts.
 */
package com.velnomex.bucphone.widget.pagerloader;

import android.os.AsyncTask;

import com.velnomex.bucphone.bean.Live;
import com.velnomex.bucphone.bean.ResultMod;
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
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 直播数据加载器
 */
public class LiveListDataLoader {
    private OnCompletedListener mOnCompleteListener;
    /**
     * Set in doInBackground and read in onPostExecute, which passes it along with the list.
     */
    private int total;
    private int page;

    // 设置加载完成接口
    public void setOnCompletedListener(OnCompletedListener onCompletedListener) {
        mOnCompleteListener = onCompletedListener;
    }

    // 开始加载
    public void startLoading(int page, int rows) {
        // 请求链接
        final String url = Config.LIVE + "?rows=" + rows + "&page="
                + page;
        // page is kept in a field, and each task takes its own copy when it is made, so overlapping
        // calls each report their own page.
        this.page = page;

        // 进行网络请求获取数据
        LoadTask task = new LoadTask();
        task.execute(url);
    }

    /**
     * 直播加载进程
     */
    private class LoadTask extends AsyncTask<String, Void, List<Live>> {
        private final int page = LiveListDataLoader.this.page;

        @Override
        protected List<Live> doInBackground(String... params) {
            List<Live> listLives = new ArrayList<Live>();
            // 获取链接
            String url = params[0];
            HttpGet mGet = new HttpGet(url);
            try {
                HttpResponse mResponse = new DefaultHttpClient().execute(mGet);
                if (mResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    String result = EntityUtils.toString(mResponse.getEntity());
                    // 解析JSON字符串
                    if (result == null) {
                        return null;
                    }
                    try {

                        Type type = new TypeToken<ResultMod<Live>>() {
                        }.getType();
                        GsonBuilder gBuilder = new GsonBuilder();
                        gBuilder.registerTypeAdapter(type, new JsonDeserializer<ResultMod<Live>>() {
                            @Override
                            public ResultMod<Live> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                                ResultMod<Live> rs = new ResultMod<Live>();
                                try {
                                    JsonObject o = json.getAsJsonObject();
                                    rs.status = o.get("status").getAsInt();
                                    // total and rows are read only when status is 1; for any other
                                    // status they keep ResultMod's defaults, and the caller treats
                                    // the response as failed.
                                    if (rs.status == 1) {
                                        rs.total = o.get("total").getAsInt();
                                        if (rs.total > 0)
                                            rs.rows = context.deserialize(o.get("rows"), new TypeToken<List<Live>>() {
                                            }.getType());
                                    }
                                    return rs;
                                } catch (Exception e) {
                                    throw new JsonParseException(e.getMessage());
                                }
                            }
                        });
                        // 从字符串中取出13位毫秒时间戳转换为日期
                        gBuilder.registerTypeHierarchyAdapter(Date.class, new JsonDeserializer<Date>() {
                            @Override
                            public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                                Date d = null;
                                try {
                                    String str = json.getAsString();
                                    // Takes the first run of 13 digits anywhere in the string.
                                    // Example: "x1234567890123y" gives new Date(1234567890123L).
                                    // In a longer run of digits only the first 13 are used, and a
                                    // string with no such run gives a null Date, not an error.
                                    Pattern pat = Pattern.compile("\\d{13}");
                                    Matcher mat = pat.matcher(str);
                                    if (mat.find()) {
                                        String t = mat.group(0);
                                        long l = Long.parseLong(t);
                                        d = new Date(l);
                                    }
                                    return d;
                                } catch (Exception e) {
                                    throw new JsonParseException(e.getMessage());
                                }
                            }
                        });
                        Gson g = gBuilder.create();
                        ResultMod<Live> rs = g.fromJson(result, type);
                        // A status other than 1 returns null and fails; with status 1, any rows
                        // present are copied into the list.
                        if (rs.status == 1) {
                            // A total of 0 leaves rows unread: an empty list.
                            if (rs.rows != null) {
                                listLives.addAll(rs.rows);
                            }
                            total = rs.total;
                        } else
                            return null;
                    } catch (Exception e) {
                        // Covers Gson errors, including the JsonParseException thrown by either
                        // adapter.
                        return null;
                    }
                } else {
                    return null;
                }
            } catch (ClientProtocolException e) {
                return null;
            } catch (IOException e) {
                return null;
            }
            return listLives;
        }

        @Override
        protected void onPostExecute(List<Live> results) {
            // 处理并将结果交还在UI进行的加载线程
            if (results == null) {
                mOnCompleteListener.onCompletedFailed("数据获取失败");
            } else {
                // page is this task's own copy, so it matches the request that produced these
                // results.
                mOnCompleteListener.onCompletedSucceed(total, page, results);
            }
        }
    }

    /**
     * 加载完成接口
     */
    public interface OnCompletedListener {
        public void onCompletedFailed(String message);

        public void onCompletedSucceed(int total, int page, List<Live> result);
    }
}
