/*
 * Shows the videos of one channel at a time in a pull-to-refresh grid, with a drop-down popup for
 * switching channels. Two loaders report back through the listener methods here. Channel list
 * results replace listChannels and are written to the DataStore cache. Contents results are merged
 * per channel id into mapContents, which serves as the in-memory cache and also holds each
 * channel's next page number and total. listContents backs the grid adapter and is refilled from
 * mapContents for the channel shown, with a trailing null added while more items remain.
 */
package com.velnomex.bucphone;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velnomex.bucphone.adapter.ChannelListAdapter;
import com.velnomex.bucphone.adapter.ChannelPopAdapter;
import com.velnomex.bucphone.bean.Channel;
import com.velnomex.bucphone.bean.ChannelList;
import com.velnomex.bucphone.bean.Video;
import com.velnomex.bucphone.dialog.LoadingDialog;
import com.velnomex.bucphone.util.DataStore;
import com.velnomex.bucphone.widget.pagerloader.ChannelContentsLoader;
import com.velnomex.bucphone.widget.pagerloader.ChannelListLoader;
import com.velnomex.bucphone.widget.ptr.ILoadingLayout;
import com.velnomex.bucphone.widget.ptr.PullToRefreshBase;
import com.velnomex.bucphone.widget.ptr.PullToRefreshGridView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChannelListActivity extends MyActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, ChannelListLoader.OnChannelCompletedListener,
        ChannelContentsLoader.OnChannelContentsCompletedListener {

    private final String TAG = this.getClass().getSimpleName();
    private View btnBack;
    private TextView actionbarTitle;

    private PullToRefreshGridView mGridView;
    private ChannelListAdapter mChannelListAdapter;
    private ChannelListLoader mChannelListLoader;
    private ChannelContentsLoader mChannelContentsLoader;

    private PopupWindow pop;
    private GridView popGridView;
    private View popupView;

    /**
     * -1 means no channel is chosen yet; getGridViewContents and onChannelCompletedSucceed then
     * make the first entry of listChannels the current channel.
     */
    private int channelId = -1;
    /**
     * Page size passed as the first argument to every contents load request.
     */
    private int rows = 18;
    /**
     * Set by loadMoreData and cleared when a contents load succeeds or fails; a pull refresh does
     * nothing while it is set.
     */
    private boolean isLoading = false;
    /**
     * Becomes true once the shown channel holds as many items as its total, which stops the scroll
     * listener from asking for more pages; it is reset whenever the channel changes or a refresh
     * starts.
     */
    private boolean isLoadFinished = false;

    private List<Channel<Video>> listChannels;// 频道列表
    private List<Video> listContents;// 频道详情列表
    /**
     * Keyed by channel id; besides the videos, each entry carries the next page to request and the
     * total count from the last load.
     */
    private Map<Integer, Channel<Video>> mapContents;// 单个频道详情

    private ILoadingLayout mLoadingLayout;

    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_channel);
        // Channel picked by the caller through an intent extra; -1 when the extra is absent.
        channelId = getIntent().getIntExtra("goChannel", -1);
        actionbarTitle = (TextView) findViewById(R.id.actionbar_title);
        actionbarTitle.setOnClickListener(this);
        if (channelId == -1) {
            actionbarTitle.setText("频道");
        } else {
            actionbarTitle.setText(getIntent().getStringExtra("channel"));
        }
        // initData must run first, because initView fills the lists and the map that initData
        // creates.
        initData();
        initView();

        // The channel list is requested even when cached data was shown, so the cache is
        // refreshed; if no channel was given, onChannelCompletedSucceed then loads the first
        // channel's contents.
        mChannelListLoader.startLoading();
        if (channelId != -1) {// 指定了频道时直接加载该频道内容
            mChannelContentsLoader.startLoading(rows, 1, channelId);
        }
    }

    private void initData() {
        listContents = new ArrayList<Video>();
        mChannelListLoader = new ChannelListLoader();
        mChannelContentsLoader = new ChannelContentsLoader();

        mChannelListLoader.setOnCompletedListener(this);
        mChannelContentsLoader.setOnCompletedListener(this);

        listChannels = new ArrayList<Channel<Video>>();
        mapContents = new HashMap<Integer, Channel<Video>>();
    }

    /**
     * Seeds listChannels and mapContents from the DataStore cache. A last update time of -1 means
     * nothing is cached, so only the label step runs, and setLastUpdatedLabel returns at once for
     * a negative time. Channels already in mapContents are kept; a cached channel is only added
     * for an id not yet present.
     */
    private void getChannelCacheDatas() {
        long lastRefreshTime = DataStore.getInstance()
                .getChannelListLastUpdateTime();
        boolean isAvailable = true;
        if (lastRefreshTime == -1) {// 第一次启动，或者第一次加载频道列表，缓存一定为空
            isAvailable = false;
        }

        setLastUpdatedLabel(lastRefreshTime);

        if (isAvailable) {// 有缓存数据
            List<Channel<Video>> list = DataStore.getInstance()
                    .loadChannelList();
            if (list != null) {
                // From here on listChannels is the list object returned by the cache, and later
                // channel loads clear and refill that same object.
                listChannels = list;
                for (Channel<Video> bean : list) {
                    if (!mapContents.containsKey(bean.getCID())) {
                        mapContents.put(bean.getCID(), bean);
                    }
                }
            }
        }
    }

    /**
     * Wraps the channel list in a ChannelList so the DataStore can store it as one object.
     */
    private void saveChannelCacheDatas(List<Channel<Video>> results) {
        ChannelList cl = new ChannelList();
        cl.channels = results;

        DataStore.getInstance().save(cl);// 保存频道列表到缓存
    }

    /**
     * Stamps the save time on a channel's first page before it is stored.
     */
    private void saveChannelContentCache(Channel<Video> datas) {
        datas.cacheTime = System.currentTimeMillis();
        DataStore.getInstance().save(datas);
    }

    /**
     * Returns the cached videos of the current channel, or a new empty list when none are cached.
     * If no channel is chosen yet, it selects the first cached channel and shows its title, so
     * channelId can change here. For example, with channelId -1 and a first cached channel of CID
     * 5, channelId becomes 5 and the videos of mapContents entry 5 are returned.
     */
    private List<Video> getGridViewContents() {
        if (channelId < 0 && listChannels.size() > 0) {
            channelId = listChannels.get(0).getCID();
            actionbarTitle.setText(listChannels.get(0).getTitle());
        }
        Channel<Video> bean = mapContents.get(channelId);
        if (bean == null || bean.getContents() == null) {
            return new ArrayList<Video>();
        }
        return bean.getContents();
    }

    private void initView() {
        btnBack = findViewById(R.id.actionbar_back);
        btnBack.setOnClickListener(this);
        mGridView = (PullToRefreshGridView) findViewById(R.id.mChannelGridView);
        // setLastUpdatedLabel writes through this proxy, so it must be set before
        // getChannelCacheDatas runs.
        mLoadingLayout = mGridView.getLoadingLayoutProxy();
        getChannelCacheDatas();// 获取缓存中的数据，包括频道列表和默认频道缓存内容，放入listChannels，{mapContents}中
        listContents.clear();
        listContents.addAll(getGridViewContents());// 放入默认频道缓存内容到listContents中
        // Later updates clear and refill listContents and then call notifyDataSetChanged instead
        // of creating a new adapter.
        mChannelListAdapter = new ChannelListAdapter(listContents, this);
        mChannelListAdapter.setOnFooterViewClickListener(this);
        mGridView.setAdapter(mChannelListAdapter);
        mGridView.setOnItemClickListener(this);
        mGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                // A pull refresh reloads page 1 of the current channel; on success, page 1 clears
                // that channel's cached items, so the refresh replaces rather than appends.
                if (!isLoading) {
                    isLoadFinished = false;
                    mChannelContentsLoader.startLoading(rows, 1, channelId);
                }
            }
        });
        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fires only when scrolling stops with the last row visible, e.g. a count of 19
                // (18 videos plus the footer) and a last visible position of 18.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && view.getLastVisiblePosition() == view.getCount() - 1) {
                    if (!isLoadFinished
                            && mChannelListAdapter.getFooterView() != null) {
                        int status = mChannelListAdapter.getFooterView()
                                .getStatus();
                        if (status != 2) {// 2: 正在加载
                            loadMoreData();
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * Asks for the page number stored for the current channel, which each successful load sets to
     * page + 1, so the channel must already have an entry in mapContents. Setting the footer to
     * status 2 first keeps the scroll listener from starting a second request.
     */
    private void loadMoreData() {
        isLoading = true;
        if (mChannelContentsLoader != null) {
            if (mChannelListAdapter != null) {
                mChannelListAdapter.setFooterViewStatus(2);
            }
            mChannelContentsLoader.startLoading(rows,
                    mapContents.get(channelId).getPage(), channelId);
        }
    }

    /**
     * Shows the last update time on the pull-to-refresh header.
     *
     * @param time
     *            update time; 0 means now, negative hides nothing and returns.
     */
    private void setLastUpdatedLabel(long time) {
        if (time == 0) {
            time = System.currentTimeMillis();
        } else if (time < 0) {
            return;
        }
        // Formats the millisecond value with the default locale's date and time style.
        String timeStr = DateFormat.getDateTimeInstance().format(time);

        mLoadingLayout.setLastUpdatedLabel("上次更新:"
                + timeStr);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.actionbar_title:
                showChannel(); // 弹出频道列表
                break;
            case R.id.actionbar_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Builds a new popup listing listChannels each time it is opened. Picking a channel shows its
     * cached items at once, or, if it has none, empties the grid and requests page 1.
     */
    private void showChannel() {
        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        popupView = inflater.inflate(R.layout.layout_channel_pop, null);

        popGridView = (GridView) popupView.findViewById(R.id.channel_gridview);
        popGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                channelId = listChannels.get(position).getCID();
                actionbarTitle.setText(listChannels.get(position).getTitle());
                isLoadFinished = false;
                if (mapContents.get(channelId) != null
                        && mapContents.get(channelId).getContents() != null) {// 如果缓存不为空

                    // For example, 36 cached items with a total of 40 adds the trailing null so
                    // more can be loaded, while 40 of 40 marks the channel finished.
                    if ((mapContents.get(channelId).getContents().size() >= mapContents
                                    .get(channelId).getTotal())) {
                        // 已全部加载，不需要显示加载更多
                        isLoadFinished = true;
                        listContents.clear();
                        listContents.addAll(mapContents.get(channelId)
                                .getContents());
                        mChannelListAdapter.notifyDataSetChanged();
                    } else {// 未加载完，末尾追加加载更多项
                        listContents.clear();
                        listContents.addAll(mapContents.get(channelId)
                                .getContents());
                        listContents.add(null);
                        mChannelListAdapter.notifyDataSetChanged();
                    }
                } else {// 初次进入本频道，清空列表并请求第一页
                    listContents.clear();
                    mChannelListAdapter.notifyDataSetChanged();
                    mChannelContentsLoader.startLoading(rows, 1, channelId);
                }
                pop.dismiss();
            }
        });
        popGridView.setAdapter(new ChannelPopAdapter(this, listChannels));

        pop = new PopupWindow(popupView, ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        pop.setFocusable(true);
        pop.update();
        pop.setOutsideTouchable(true); // 点击外部消失
        pop.setAnimationStyle(R.style.PopupAnimation); // 设置动画
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.showAsDropDown(actionbarTitle);
    }

    /**
     * 频道主页界面item点击事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // The tapped Video is passed to VideoDetailActivity as a serializable extra under the key
        // Video.
        Video video = listContents.get(position);
        Intent intent = new Intent(this, VideoDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("Video", video);

        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onChannelCompletedFailed(String msg) {
        hideLoadingDialog();
    }

    @Override
    public void onChannelCompletedSucceed(int count,
            List<Channel<Video>> listDatas) {
        // The new list is cached before it replaces listChannels in memory.
        saveChannelCacheDatas(listDatas); // 保存频道列表到缓存
        this.listChannels.clear();
        this.listChannels.addAll(listDatas);

        // With no channel chosen yet, the first channel becomes current and its page 1 is
        // requested, and the loading dialog stays up until those contents arrive; otherwise the
        // dialog is closed here.
        if (channelId < 0 && listChannels.size() > 0) {
            channelId = listChannels.get(0).getCID();
            actionbarTitle.setText(listChannels.get(0).getTitle());
            mChannelContentsLoader
                    .startLoading(rows, 1, listChannels.get(0).getCID());
        } else {
            hideLoadingDialog();
        }
    }

    /**
     * The result may belong to a channel other than the one shown, since loads for different
     * channels can overlap. mapContents is updated for cid either way, but the grid is only
     * redrawn when cid matches channelId. Page 1 is also written to disk and resets the in-memory
     * list before the new items are added.
     */
    @Override
    public void onChannelContentsCompletedSucceed(int count, int page,
            int cid, List<Video> listDatas) {
        hideLoadingDialog();
        mGridView.onRefreshComplete();
        // 初始化本频道缓存存储容器
        if (mapContents.get(cid) == null) {
            Channel<Video> bean = new Channel<Video>();
            bean.setContents(new ArrayList<Video>());
            mapContents.put(cid, bean);
        }
        if (mapContents.get(cid).getContents() == null) {
            mapContents.get(cid).setContents(new ArrayList<Video>());
        }
        // 第一页缓存需要保存到磁盘中
        if (page == 1) {
            Channel<Video> datas = new Channel<Video>();
            datas.setCID(cid);
            datas.cacheTime = System.currentTimeMillis();
            datas.setTotal(count);
            datas.setContents(listDatas);
            saveChannelContentCache(datas); // 保存单个频道缓存到磁盘

            mapContents.get(cid).getContents().clear();
        }
        /*缓存到内存中*/
        // 存储频道page和count
        mapContents.get(cid).setPage(page + 1);
        mapContents.get(cid).setTotal(count);
        mapContents.get(cid).getContents().addAll(listDatas);

        // 当前显示的频道才更新列表
        if (channelId == cid) {
            listContents.clear();
            listContents.addAll(mapContents.get(cid).getContents());
            // 是否需要加载更多显示
            if (listContents.size() >= count) {
                isLoadFinished = true;
                mChannelListAdapter.notifyDataSetChanged();
            } else {
                listContents.add(null);
                mChannelListAdapter.notifyDataSetChanged();
            }
        }

        isLoading = false;
    }

    @Override
    public void onChannelContentsCompletedFailed(String msg) {
        hideLoadingDialog();
        mGridView.onRefreshComplete();
        // Clears isLoading afterwards so a later scroll or refresh can start another load.
        mChannelListAdapter.setFooterViewStatus(3);
        isLoading = false;
    }

    /**
     * The loading dialog is shown only when this channel id has no cached items, so refreshes and
     * further pages of a filled channel load without it.
     */
    @Override
    public void startContentLoading(int id) {
        if (mapContents.get(id) == null || mapContents.get(id) == null
                || mapContents.get(id).getContents() == null
                || mapContents.get(id).getContents().size() <= 0) {
            showLoadingDialog();
        }
    }

    @Override
    public void startChannelLoading() {
        if (listChannels.size() == 0) {
            showLoadingDialog();
        }
    }

    /**
     * The dialog is created on first use and then reused for later shows.
     */
    private void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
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
