/*
 * Shows a paged grid of live channels with pull-to-refresh and load-more on scroll. On start it
 * shows the cached first page, if one exists, then requests page 1 through LiveListDataLoader,
 * whose results come back through onCompletedSucceed or onCompletedFailed. A null entry at the end
 * of mLiveList.lives stands for the footer row and means more pages remain. Every fresh page 1 is
 * written back to DataStore as the new cache, and the isLoading and isLoadFinished flags keep
 * requests from overlapping.
 */
package com.velnomex.bucphone;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.velnomex.bucphone.adapter.LiveListAdapter;
import com.velnomex.bucphone.bean.Live;
import com.velnomex.bucphone.bean.LiveList;
import com.velnomex.bucphone.util.DataStore;
import com.velnomex.bucphone.widget.pagerloader.LiveListDataLoader;
import com.velnomex.bucphone.widget.ptr.ILoadingLayout;
import com.velnomex.bucphone.widget.ptr.PullToRefreshBase;
import com.velnomex.bucphone.widget.ptr.PullToRefreshGridView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

public class LiveListActivity extends MyActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		LiveListDataLoader.OnCompletedListener {
	private final String TAG = this.getClass().getSimpleName();

	private View btnBack;
	private PullToRefreshGridView mGridView;
	private ILoadingLayout mLoadingLayout;
	private LiveListAdapter mLiveListAdapter;
	private LiveList mLiveList;
	private LiveListDataLoader mListDataLoader;

	/**
	 * page is the next page to request and is advanced after each success. rows is the page size
	 * sent with every request.
	 */
	private int page = 1;
	private int rows = 18;

	private boolean isLoading = false;
	private boolean isLoadFinished;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_live);

		TextView actionbar_title = (TextView) this.findViewById(R.id.actionbar_title);
		actionbar_title.setText(R.string.actionbar_title_live);

		this.initData();
		this.initView();

		// The first request goes out after initView, so the cached list, if any, is already on
		// screen while page 1 loads.
		mListDataLoader.startLoading(page, rows);
	}

	private void initData() {
		mListDataLoader = new LiveListDataLoader();
		mListDataLoader.setOnCompletedListener(this);

		mLiveList = new LiveList();
		mLiveList.lives = new ArrayList<Live>();
	}

	private void getCacheDatas() {
		long lastTime = DataStore.getInstance().getLiveListLastUpdateTime();
		// A stored time of -1 means nothing was cached, so no label is set and the list stays
		// empty.
		boolean hasCache = lastTime != -1;
		this.setLastUpdatedLabel(lastTime);
		if (hasCache) {
			LiveList lists = DataStore.getInstance().loadLiveList();
			if (lists != null && lists.lives != null) {
				mLiveList = lists;
				// The trailing null makes the adapter show the footer row. onCompletedSucceed
				// removes it before appending real items.
				mLiveList.lives.add(null);
			}
		}
	}

	/**
	 * 保存第一页的数据<br>
	 * 包括缓存时间；
	 * 
	 * @param videos
	 */
	private void saveCacheDatas(List<Live> videos) {
		LiveList lists = new LiveList();
		lists.lives = new ArrayList<Live>();
		lists.lives.addAll(videos);
		// Only page 1 is ever cached, stamped with the current time for the last-updated label.
		lists.pageIndex = 1;
		lists.cacheTime = System.currentTimeMillis();

		DataStore.getInstance().save(lists);
	}

	private void initView() {
		btnBack = this.findViewById(R.id.actionbar_back);
		btnBack.setOnClickListener(this);

		mGridView = (PullToRefreshGridView) findViewById(R.id.mLiveGridView);
		// This must be assigned before getCacheDatas, because setLastUpdatedLabel writes to
		// mLoadingLayout.
		mLoadingLayout = mGridView.getLoadingLayoutProxy();
		getCacheDatas();
		mLiveListAdapter = new LiveListAdapter(mLiveList.lives, this);
		mLiveListAdapter.setOnFooterViewClickListener(this);

		mGridView.setAdapter(mLiveListAdapter);
		mGridView.setOnItemClickListener(this);
		mGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				if (!isLoading) {
					// A refresh always asks for page 1 and clears isLoadFinished, so paging can
					// continue after the list is reset.
					isLoading = true;
					isLoadFinished = false;
					mListDataLoader.startLoading(1, rows);
				}
			}
		});

		mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// footer status 2: loading in progress
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1 && !isLoadFinished && !isLoading
						&& mLiveListAdapter.getFooterView() != null
						&& mLiveListAdapter.getFooterView().getStatus() != 2) {
					loadMoreData();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
	}

	private void loadMoreData() {
		// isLoading is raised before the request, so a second scroll event cannot start a parallel
		// load.
		isLoading = true;
		if (mListDataLoader != null) {
			if (mLiveListAdapter != null) {
				mLiveListAdapter.setFooterViewStatus(2);
			}
			mListDataLoader.startLoading(page, rows);
		}
	}

	private void setLastUpdatedLabel(long lastTime) {
		// A time of 0 is shown as the current time, and any negative time leaves the label
		// unchanged.
		if (lastTime == 0) {
			lastTime = System.currentTimeMillis();
		} else if (lastTime < 0) {
			return;
		}
		String label = DateFormat.getDateTimeInstance().format(lastTime);
		mLoadingLayout.setLastUpdatedLabel("上次更新:" + label);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_back:
			finish();
			break;
		case R.id.foot_view_layout:
			// Tapping the footer retries only in status 1 or 3. onCompletedFailed sets 3, so a
			// failed page can be requested again by hand.
			if (mLiveListAdapter != null
					&& (mLiveListAdapter.getFooterView().getStatus() == 1 || mLiveListAdapter
							.getFooterView().getStatus() == 3)) {
				this.loadMoreData();
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Live live = mLiveList.lives.get(position);
		Intent intent = new Intent(this, LiveDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("Live", live);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public void onCompletedSucceed(int total, int curPage, List<Live> list) {
		mGridView.onRefreshComplete();
		// A fresh page 1 replaces the cache and clears the shown list, which drops any cached
		// items and footer before the new ones are added.
		if (curPage == 1) {
			this.saveCacheDatas(list);
			mLiveList.lives.clear();
		}
		// For example, after page 2 arrives, the next load-more asks for page 3.
		page = curPage + 1;

		// Removes the footer placeholder so that counts and appends cover only real items.
		if (mLiveList.lives.size() > 0 && mLiveList.lives.get(mLiveList.lives.size() - 1) == null) {
			mLiveList.lives.remove(mLiveList.lives.get(mLiveList.lives.size() - 1));
		}

		// With rows 18 and a total of 40: page 1 gives 0+18 < 40, so a null footer is added (19
		// entries). Page 2 gives 18+18 < 40 and again ends with a null. Page 3 brings 4 items,
		// 36+4 >= 40, so loading is finished and no footer is added.
		if (mLiveList.lives.size() + list.size() >= total) {
			isLoadFinished = true;
			mLiveList.lives.addAll(list);
			mLiveListAdapter.notifyDataSetChanged();
		} else {
			mLiveList.lives.addAll(list);
			mLiveList.lives.add(null);
			mLiveListAdapter.notifyDataSetChanged();
		}

		isLoading = false;
	}

	@Override
	public void onCompletedFailed(String message) {
		// The refresh spinner stops and footer status 3 lets the user retry by tapping it.
		mGridView.onRefreshComplete();
		mLiveListAdapter.setFooterViewStatus(3);
		isLoading = false;
	}
}
