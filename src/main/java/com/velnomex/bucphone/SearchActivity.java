/*
 * Searches videos by keyword and keeps a local history of the terms entered. A search starts from
 * the keyboard's search action, the search button or a history row. It saves the term through
 * HistorySearchDao, hides the soft keyboard and sends a GET to Config.SEARCH. RefreshDataTask
 * parses the reply off the UI thread, then replaces mListData and shows either the results or an
 * empty message. The keyboard listener posts messages through mHandler to show or hide the history
 * panel. Every reload of mHistorySearchLists ends with a "clear history" entry added by
 * addClearAllView, and the history click handler relies on that entry being last.
 */
package com.velnomex.bucphone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velnomex.bucphone.adapter.SearchAdapter;
import com.velnomex.bucphone.adapter.SearchHistoryAdapter;
import com.velnomex.bucphone.bean.HistorySerach;
import com.velnomex.bucphone.bean.ResultMod;
import com.velnomex.bucphone.bean.Video;
import com.velnomex.bucphone.config.Config;
import com.velnomex.bucphone.db.HistorySearchDao;
import com.velnomex.bucphone.util.Net;
import com.velnomex.bucphone.util.gson.VideoInfoJsonDeserializer;
import com.velnomex.bucphone.view.KeyBoardLayout;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 视频搜索
 */
public class SearchActivity extends Activity implements View.OnClickListener {

    private String TAG = getClass().getSimpleName();

    private ImageView btn_back;
    private EditText txtSearch; // 输入框
    private ImageButton btnDelete; // 输入框删除
    private ListView mSearchListView; // 搜索列表
    private List<Video> mListData; // 搜索列表数据

    private ListView mHistoryListView; // 历史记录列表
    private Button btnSearch;
    private View historyLayout;
    private SearchAdapter searchAdapter;
    private SearchHistoryAdapter searchHistoryAdapter;

    private HistorySearchDao mHistorySearchDao;
    private List<HistorySerach> mHistorySearchLists;

    private View emptyView;
    private TextView videoEmptyValue;

    private KeyBoardLayout mainLayout;

    //keyboard listener
    private final int SHOW_HISTORY_VIEW = 0;
    private final int HIDE_HISTORY_VIEW = 1;
    /**
     * Created with the activity on the main thread, so handleMessage runs there and can touch
     * views; unknown codes are ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case SHOW_HISTORY_VIEW:
                    showHistoryView();
                    break;
                case HIDE_HISTORY_VIEW:
                    hideHistoryView();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        TextView txtTitle = (TextView) findViewById(R.id.actionbar_title);
        txtTitle.setText(R.string.actionbar_title_search);
        initData();
        initValue();

    }

    private void initData() {
        mListData = new ArrayList<Video>();
        mHistorySearchDao = new HistorySearchDao();
        // This list object is handed to SearchHistoryAdapter, so later reloads must mutate it in
        // place, never reassign it.
        mHistorySearchLists = mHistorySearchDao.fetchAll(); // History ArrayList
        addClearAllView();
    }

    private void initValue() {
        emptyView = findViewById(R.id.searchEmptyView);
        videoEmptyValue = (TextView) findViewById(R.id.videoEmptyValue);

        //键盘监听
        mainLayout = (KeyBoardLayout) findViewById(R.id.main_layout);
        mainLayout.setOnKeyBoardStateListener(new KeyBoardLayout.KeyBoardStateListener() {
            @Override
            public void keyboardShow() {
                // On keyboard show the panel appears only if there is real history; see
                // showHistoryView.
                mHandler.obtainMessage(SHOW_HISTORY_VIEW).sendToTarget();
            }

            @Override
            public void keyboardHide() {
                mHandler.obtainMessage(HIDE_HISTORY_VIEW).sendToTarget();
            }
        });

        txtSearch = (EditText) findViewById(R.id.txtSearch);
        txtSearch.setOnClickListener(this);

        btnDelete = (ImageButton) findViewById(R.id.btnDelete);
        btnDelete.setOnClickListener(this);

        txtSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The delete button is visible only while the field holds text; clearing the
                // field, including via btnDelete, hides it again.
                if (s.length() > 0) {
                    btnDelete.setVisibility(View.VISIBLE);
                } else {
                    btnDelete.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });

        txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Only the search action is consumed; with empty text it still returns true but
                // does nothing.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (txtSearch.getText().length() > 0) {
                        // The term is saved before the request, and getHistoryData reloads the
                        // list afterwards so the new term shows up in the panel.
                        addHistory(txtSearch.getText().toString());
                        ((InputMethodManager) txtSearch.getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                                getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                        search(txtSearch.getText().toString());
                        getHistoryData();
                    }
                    return true;
                }
                return false;
            }
        });

        // The same views are looked up again; this block's real effect is that the delete button
        // starts hidden.
        txtSearch = (EditText) findViewById(R.id.txtSearch);
        btnDelete = (ImageButton) findViewById(R.id.btnDelete);
        btnDelete.setVisibility(View.GONE);

        btn_back = (ImageView) findViewById(R.id.actionbar_back);
        btn_back.setOnClickListener(this);

        btnSearch = (Button) findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(this);

        historyLayout = findViewById(R.id.layout_history);
        mSearchListView = (ListView) findViewById(R.id.mSearchListView);

        mSearchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // position indexes mListData directly, because SearchAdapter was built on this
                // same list.
                Video video = mListData.get(position);
                Intent intent = new Intent(SearchActivity.this, VideoDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("Video", video);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        mHistoryListView = (ListView) findViewById(R.id.mHistoryListView);

        mHistoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The last row is the sentinel from addClearAllView. For example, two saved terms
                // give size 3, so position 2 clears. After deleteAll, only the sentinel remains
                // (size 1), so showHistoryView hides the panel.
                if (position == mHistorySearchLists.size() - 1) {
                    //清空搜索历史
                    mHistorySearchDao.deleteAll();
                    getHistoryData();
                    showHistoryView();
                } else {
                    //填充历史搜索值
                    String text = mHistorySearchLists.get(position).getName();
                    txtSearch.setText(text);
                    if (txtSearch.getText().length() > 0) {
                        ((InputMethodManager) txtSearch.getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                                getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                        search(txtSearch.getText().toString());
                    }
                }
            }
        });

        searchAdapter = new SearchAdapter(this, mListData);
        mSearchListView.setAdapter(searchAdapter);
        searchHistoryAdapter = new SearchHistoryAdapter(this, mHistorySearchLists);
        mHistoryListView.setAdapter(searchHistoryAdapter);

        searchHistoryAdapter.setOnSearchHistoryListener(new SearchHistoryAdapter.SearchHistoryListener() {
            @Override
            public void onHistoryToSearch(String value) {
                // Only fills the field; no search starts from this callback.
                txtSearch.setText(value);
            }

            @Override
            public void onHistoryDelete(HistorySerach bean) {
                mHistorySearchDao.delete(bean);
                // Same in-place reload as getHistoryData, keeping the adapter's list instance and
                // appending the sentinel again.
                mHistorySearchLists.clear();
                mHistorySearchLists.addAll(mHistorySearchDao.fetchAll());
                addClearAllView();
                searchHistoryAdapter.notifyDataSetChanged();
            }
        });
        btnSearch.requestFocus();
        // Starts with only the empty view and the prompt text, hiding history and results.
        showInitEmptyView();
    }

    /**
     * 添加历史记录
     *
     * @param value 搜索记录
     */
    private void addHistory(String value) {
        // Add History
        if (value != null && !value.equals("")) {
            // A term already stored is not added twice. Null or empty values are skipped entirely.
            if (mHistorySearchDao.fetchByName(value) == null) {
                HistorySerach bean = new HistorySerach(value);
                mHistorySearchDao.add(bean);
            }
        }
    }

    /**
     * 读取历史记录
     */
    private void getHistoryData() {
        // Clearing and refilling keeps the list instance the adapter holds; the sentinel must be
        // appended after the fetched rows so it stays last.
        mHistorySearchLists.clear();
        mHistorySearchLists.addAll(mHistorySearchDao.fetchAll());
        addClearAllView();
        searchHistoryAdapter.notifyDataSetChanged();
    }

    /**
     * 显示空列表数据
     * 初始化
     */
    private void showInitEmptyView() {
        historyLayout.setVisibility(View.GONE);
        mSearchListView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        videoEmptyValue.setText("请输入您要搜索的关键字");
    }

    /**
     * 显示搜索时输入的历史记录列表
     */
    private void showHistoryView() {
        // The threshold is more than one because the sentinel always counts as one entry.
        if (mHistorySearchLists != null && mHistorySearchLists.size() > 1) {
            //列表中数据超过一条
            historyLayout.setVisibility(View.VISIBLE);
        } else {
            //没有历史记录，或者只有清空记录
            historyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 隐藏搜索历史
     */
    private void hideHistoryView() {
        // Hides only the history panel; results and the empty view keep their state.
        historyLayout.setVisibility(View.GONE);
    }

    /**
     * 显示空列表数据
     * 搜索数据为空时显示
     */
    private void showEmptyView() {
        // Same layout as the initial state but with the no-results message; called for both failed
        // and empty searches.
        historyLayout.setVisibility(View.GONE);
        mSearchListView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        videoEmptyValue.setText("未找到相关的搜索记录");
    }

    /**
     * 显示搜索结果列表
     */
    private void showSearchView() {
        // The results list must be made visible here, because the initial and empty states set it
        // to GONE.
        mSearchListView.setVisibility(View.VISIBLE);
        historyLayout.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        searchAdapter.notifyDataSetChanged();
    }

    /**
     * 清空列表item
     */
    private void addClearAllView() {
        // A placeholder row whose name is the label shown; it has no DAO record and is not saved.
        mHistorySearchLists.add(new HistorySerach("清空搜索历史"));
    }

    @Override
    protected void onPause() {
        ((InputMethodManager) txtSearch.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view identity; clicks on txtSearch match no branch and do nothing.
        if (v == btn_back) {
            finish();
        } else if (v == btnDelete) {
            // Setting empty text fires the TextWatcher, which hides this delete button.
            txtSearch.setText("");
        } else if (v == btnSearch) {
            // The button path reloads history before searching, while the keyboard path reloads
            // after; either way the list shows the new term.
            if (txtSearch.getText().length() > 0) {
                addHistory(txtSearch.getText().toString());
                getHistoryData();
                ((InputMethodManager) txtSearch.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                        getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                search(txtSearch.getText().toString());
            }

        }
    }

    /**
     * 搜索
     *
     * @param value 输入的查询参数
     */
    private void search(String value) {
        // 搜索...
        if (Net.getInstance().isNetworkAvailable()) {
            // Always asks for the first page of 20 rows; there is no paging beyond that.
            RequestParams params = new RequestParams();
            params.add("key", value);
            params.add("page", "1");
            params.add("rows", "20");

            AsyncHttpClient client = Net.getInstance().getClient();
            client.get(Config.SEARCH, params, new AsyncHttpResponseHandler() {

                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onSuccess(String content) {
                    // The raw body goes to a new task, so JSON parsing stays off the UI thread.
                    new RefreshDataTask(content).execute();
                }

                @Override
                public void onFailure(Throwable error) {
                    // A failed request only logs and shows a toast; mListData and the visible
                    // views stay unchanged.
                    Log.i("SearchActivity", "" + error);
                    Toast.makeText(getApplicationContext(), "网络连接失败，请检查您的网络设置", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }

            });
        }
    }


    /**
     * 刷新列表异步任务
     */
    private class RefreshDataTask extends AsyncTask<Void, Void, Boolean> {

        private String dataStr;
        // Parsed off the UI thread; the adapter's list takes them in onPostExecute.
        private List<Video> rows = new ArrayList<Video>();

        public RefreshDataTask(String dataStr) {
            this.dataStr = dataStr;
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            boolean isOk = false;
            // The TypeToken keeps the generic ResultMod<Video> type, so the deserializer
            // registered for it is the one Gson uses.
            Type rsModType = new TypeToken<ResultMod<Video>>() {}.getType();

            GsonBuilder gBuilder = new GsonBuilder();
            gBuilder.registerTypeAdapter(rsModType, new VideoInfoJsonDeserializer().getRsJsonDeserializer());

            try {
                ResultMod<Video> rs = gBuilder.create().fromJson(dataStr, rsModType);
                // Success requires status 1, a positive total and non-null rows. Otherwise the
                // thrown exception is caught and isOk stays false. A null result from fromJson
                // fails on the field access and is caught the same way.
                if (rs.status == 1 && rs.total > 0 && rs.rows != null) {
                    rows.addAll(rs.rows);
                    isOk = true;
                } else {
                    throw new Exception("Server return err");
                }
            } catch (Exception e) {

            }

            return isOk;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The old results are replaced, so a failed or empty response leaves an empty list,
            // not the previous results.
            mListData.clear();
            // On failure rows is still empty, so the list ends up empty.
            mListData.addAll(rows);
            searchAdapter.notifyDataSetChanged();
            // A successful parse can still bring an empty rows list even when total is greater
            // than 0. For example, total 5 with rows [] falls to showEmptyView.
            if (result) {
                if (mListData != null && mListData.size() > 0) {
                    showSearchView();
                } else {
                    showEmptyView();
                }
            } else {
                showEmptyView();
            }
        }
    }
}
