/*
 * Shows the video home screen inside a pull-to-refresh scroll view: a gallery of top pictures with
 * a caption and a row of dots, and a column of per-channel recommendation layouts below it. On
 * create, LoadData reads the cached RecommendList from DataStore off the main thread, and if no
 * cache time exists it starts RefreshData instead. RefreshData downloads every configured channel
 * and the top pictures, then saves the result. Both tasks set mRecommendList and post REFRESH to
 * the handler, which refills the gallery list, rebuilds the dots and adds or updates channel
 * views. The time of the last update is kept in updatedTime and shown on the refresh header.
 */
package com.velnomex.bucphone;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.velnomex.bucphone.adapter.GalleryAdapter;
import com.velnomex.bucphone.bean.Channel;
import com.velnomex.bucphone.bean.RecommendList;
import com.velnomex.bucphone.bean.ResultMod;
import com.velnomex.bucphone.bean.Video;
import com.velnomex.bucphone.config.Config;
import com.velnomex.bucphone.util.DataStore;
import com.velnomex.bucphone.util.DensityUtil;
import com.velnomex.bucphone.util.Net;
import com.velnomex.bucphone.util.gson.VideoInfoJsonDeserializer;
import com.velnomex.bucphone.view.VideoRecommendChannelLayout;
import com.velnomex.bucphone.widget.ptr.ILoadingLayout;
import com.velnomex.bucphone.widget.ptr.PullToRefreshBase;
import com.velnomex.bucphone.widget.ptr.PullToRefreshScrollView;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpException;

public class VideoActivity extends MyActivity implements View.OnClickListener {
	private final String TAG = "VideoActivity";
	
	public static final int REFRESH = 0x1;
	private TextView gallery_value;
	private List<Video> listGallerys = new ArrayList<Video>();
	private int preSelImgIndex = 0;
	// ==================>> gallery
	private Gallery mGallery;
	private LinearLayout layout_gallery_buttom_point;
	private GalleryAdapter mGalleryAdapter;
	// <<==================

	private PullToRefreshScrollView mPtr;
	private ILoadingLayout mLoadingLayout;
	private long updatedTime;

	private LinearLayout channelList;

	private RelativeLayout layout_gallery;
	private View layout_gallery_buttom;
	
	private ImageView imgbtnSearch, imgbtnHistory, imgbtnOTT;
	private TextView navRecommend, navChannel, navLive;

	private RecommendList mRecommendList;
	private BucApplication mApplication;

	
	/**
	 * Created in a field initializer, so it is bound to the main looper and all view updates run
	 * there. REFRESH must only be sent after mRecommendList has been set.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH:
				
				// The list is refilled in place because the adapter was built on this same list
				// object, and replacing the reference would leave the adapter showing old data.
				listGallerys.clear();
				listGallerys.addAll(mRecommendList.recommendtopPics);
				// Dots are rebuilt before the selection callback below runs, so findViewById on
				// the new indices finds them.
				initFocusIndicatorContainer();
				mGalleryAdapter.notifyDataSetChanged();
				// A selection that stays put is not reported again, so its caption and dot are
				// set here for the new data.
				if (mGallery.getSelectedItemPosition() >= 0) {
					mGallery.getOnItemSelectedListener().onItemSelected(mGallery, null, mGallery.getSelectedItemPosition(), 0);
				}
				
				refreshChannels();
				
				break;

			default:
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video);

		mApplication = (BucApplication) getApplicationContext();

		initView();

		loadData();
	}

	@SuppressLint("NewApi")
	public void initView() {
		gallery_value = (TextView) findViewById(R.id.gallery_value);

		mPtr = (PullToRefreshScrollView) findViewById(R.id.video_scrollview);
		mPtr.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Runs on the thread pool, so a pull refresh does not wait behind LoadData on the
				// serial executor.
				new RefreshData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});
		mLoadingLayout = mPtr.getLoadingLayoutProxy();
		
		channelList = (LinearLayout) findViewById(R.id.video_channel_list);
		
		layout_gallery = (RelativeLayout) findViewById(R.id.layout_gallery);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				DensityUtil.getScreenWidth(this) * 306 / 720);
		layout_gallery.setLayoutParams(params);
		
		initGallery();
		
		imgbtnSearch = (ImageView) findViewById(R.id.imgbtnSearch);
		imgbtnHistory = (ImageView) findViewById(R.id.imgbtnHistory);
		imgbtnOTT = (ImageView) findViewById(R.id.imgbtnOTT);
		
		navRecommend = (TextView) findViewById(R.id.video_nav_recommend);
		navChannel = (TextView) findViewById(R.id.video_nav_channel);
		navLive = (TextView) findViewById(R.id.video_nav_live);
		
		imgbtnSearch.setOnClickListener(this);
		imgbtnHistory.setOnClickListener(this);
		imgbtnOTT.setOnClickListener(this);
		
		navRecommend.setOnClickListener(this);
		navChannel.setOnClickListener(this);
		navLive.setOnClickListener(this);
		
		// The recommend tab is marked selected from the start, and onClick has no case for it.
		navRecommend.setSelected(true);
	}

	private void initGallery() {
		layout_gallery_buttom_point = (LinearLayout) findViewById(R.id.layout_gallery_buttom_point);
		mGallery = (Gallery) findViewById(R.id.mGallery);
		// The adapter shares listGallerys with the handler and the listeners, so all three always
		// see the same items.
		mGalleryAdapter = new GalleryAdapter(this, listGallerys);

		mGallery.setUnselectedAlpha(100);
		mGallery.setAdapter(mGalleryAdapter);
		mGallery.setFocusable(true);
		mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {

				// The position is folded into the list range, so positions past the end wrap
				// around. With 5 items, position 7 maps to item 2.
				Video video = listGallerys.get(pos % listGallerys.size());

				// Items whose video id is -1 do not open a detail screen.
				if(video.getVideoID() != -1){
					Intent intent = new Intent(VideoActivity.this, VideoDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("Video", video);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});

		mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int selIndex, long arg3) {
				// Guards the modulo below against division by zero while the list is empty.
				if (listGallerys.size() > 0) {
					int i = selIndex % listGallerys.size();
					gallery_value.setText(listGallerys.get(i).getTitle());
					// 点
					ImageView preSelImg = (ImageView) layout_gallery_buttom_point.findViewById(preSelImgIndex);
					if (preSelImg != null) {
						preSelImg.setImageDrawable(VideoActivity.this.getResources().getDrawable(R.drawable.gallery_point_normal));
					}
					
					ImageView curSelImg = (ImageView) layout_gallery_buttom_point.findViewById(i);
					curSelImg.setImageDrawable(VideoActivity.this.getResources().getDrawable(R.drawable.gallery_point_focus));

					// Remembered so the next selection can reset this dot to normal.
					preSelImgIndex = i;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

	}

	
	
	private void initFocusIndicatorContainer() {
		// Old dots are removed first, so the count always matches the current list size.
		layout_gallery_buttom_point.removeAllViews();
		for (int i = 0; i < listGallerys.size(); i++) {
			ImageView point = new ImageView(this);
			// The id equals the list index, which lets the selection listener find the dot with
			// findViewById(i).
			point.setId(i);
			point.setScaleType(ImageView.ScaleType.FIT_XY);
			point.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

			// Padding is given in raw pixels, not dp.
			point.setPadding(6, 7, 6, 7);

			point.setImageResource(R.drawable.gallery_point_normal);
			layout_gallery_buttom_point.addView(point);
		}
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgbtnSearch:
			goToSearch();
			break;
		case R.id.imgbtnHistory:
			Intent intent = new Intent(VideoActivity.this, HistoryActivity.class);
			startActivity(intent);
			break;
		case R.id.imgbtnOTT:
			goToOTT();
			break;
		case R.id.video_nav_channel:
			goToChannel();
			break;
		case R.id.video_nav_live:
			goToLive();
			break;
		}
	}
	
	private void goToSearch() {
		Intent intent = new Intent(VideoActivity.this, SearchActivity.class);
		startActivity(intent);
	}
	
	private void goToOTT() {
		Intent intent = new Intent(VideoActivity.this, ScanActivity.class);
		startActivity(intent);
	}
	
	private void goToChannel() {
		Intent intent = new Intent(VideoActivity.this, ChannelListActivity.class);
		startActivity(intent);
	}
	
	private void goToLive() {
		Intent intent = new Intent(VideoActivity.this, LiveListActivity.class);
		startActivity(intent);
	}

	private void loadData() {
		new LoadData().execute();
	}

	private class LoadData extends AsyncTask<Void, Long, Boolean> {
	    /**
	     * Set in onPreExecute and read later on the worker thread by readCache.
	     */
	    boolean isCached;

		@Override
		protected void onPreExecute() {
			long cachedTime = DataStore.getInstance().getRecommendListLastUpdateTime();
			// A stored time of -1 means nothing has been cached yet.
			isCached = cachedTime != -1L;
			setLastUpdatedLabel(cachedTime);
			
			if (!isCached) {
				// 未拉取，立即拉取
				new RefreshData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				// Cancelling means onPostExecute will not run, so this task does not start a
				// second refresh.
				cancel(true);
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return readCache();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Cached data is shown first, before any network refresh replaces it.
			if (result) {
				handler.sendEmptyMessage(REFRESH);
			}
			// updatedTime holds the cache time set in onPreExecute. Whenever the current time is
			// past it, a network refresh follows.
			if (System.currentTimeMillis() - updatedTime > 0) {
				// 数据未更新，更新数据
				new RefreshData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}

		/**
		 * Returns false when no cache time exists or loadRecommendList gives null. Only a true
		 * result sets mRecommendList.
		 */
		boolean readCache() {
			if (!isCached) {
				return false;
			}
			
			RecommendList cachedRecommendList = DataStore.getInstance().loadRecommendList();
			if (cachedRecommendList != null) {
				mRecommendList = cachedRecommendList;
				return true;
			}
			return false;
		}
		
	}

	
	@SuppressLint("UseSparseArrays")
	private Map<Integer, VideoRecommendChannelLayout> channelViewHolder = new HashMap<Integer, VideoRecommendChannelLayout>();
	private void refreshChannels() {
		for (int i = 0; i < mRecommendList.recommends.size(); i++) {
			Channel<Video> channel = mRecommendList.recommends.get(i);
			if (channelViewHolder.get(channel.getCID()) == null) {
				VideoRecommendChannelLayout layout = new VideoRecommendChannelLayout(VideoActivity.this, channel);
				channelViewHolder.put(channel.getCID(), layout);
				
				channelList.addView(layout);
			} else {
				channelViewHolder.get(channel.getCID()).setData(channel);
			}
		}
	}
	
	
	/**
	 * Fetches every channel and the top pictures, then saves them. The result is true only when
	 * DataStore.save succeeds. nRecommendList is handed to the UI in onPostExecute.
	 */
	private class RefreshData extends AsyncTask<Void, Void, Boolean> {
		RecommendList nRecommendList;
		String updateText = "";
		
		@Override
		public void onPreExecute() {
			mPtr.setRefreshing();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Boolean mResult = false;
			// The channel objects from Config are filled in place by setTotal and setContents
			// below.
			List<Channel<Video>> nRecommends = Config.channels();
			if (!Net.getInstance().isNetworkAvailable()) {
				updateText = getResources().getString(R.string.update_fail);
				mResult = false;
			} else {

				try {
					String dataStr;
					for (int i = 0; i < nRecommends.size(); i++) {
						Channel<Video> nChannel = nRecommends.get(i);
						dataStr = Net.getInstance().get(nChannel.getHomeUrl());
						// A single failing channel aborts the whole refresh. The generic catch
						// below swallows the error with no toast, since updateText stays empty.
						if (dataStr == null) {
							throw new Exception("Data is Empty");
						}
						
						GsonBuilder gBuilder = new GsonBuilder();
						// The type token lets the custom deserializer be registered for the
						// generic ResultMod<Video> type.
						Type rsModType = new TypeToken<ResultMod<Video>>(){}.getType();
						gBuilder.registerTypeAdapter(rsModType, new VideoInfoJsonDeserializer().getRsJsonDeserializer());
						ResultMod<Video> rs = gBuilder.create().fromJson(dataStr, rsModType);

						// The server reply must have status 1 and a positive total, or the refresh
						// fails.
						if (rs.status != 1 || rs.total <= 0) {
							throw new Exception("Server return err");
						}

						nChannel.setTotal(rs.total);
						nChannel.setContents(rs.rows);
					}


					dataStr = Net.getInstance().get(Config.TOPHT);
					List<Video> nTopPics = new ArrayList<Video>();
					// Top pictures are optional. A null or empty reply leaves an empty list and
					// the refresh can still succeed.
					if (dataStr != null && dataStr.length() > 0) {
						Type type = new TypeToken<ResultMod<Video>>() {}.getType();
						GsonBuilder gBuilder = new GsonBuilder();
						gBuilder.registerTypeAdapter(type, new VideoInfoJsonDeserializer().getRsJsonDeserializer());
						ResultMod<Video> rs = gBuilder.create().fromJson(dataStr, type);
						nTopPics = rs.rows;
					}
					
					if (nRecommends != null && nTopPics != null) {
						nRecommendList = new RecommendList();
						nRecommendList.recommends = nRecommends;
						nRecommendList.recommendtopPics = nTopPics;
					}

					if (nRecommendList != null) {
						mResult = DataStore.getInstance().save(nRecommendList);
					} else {
						mResult = false;
					}
				} catch (HttpException e) {
					updateText = getResources().getString(R.string.update_fail);
					mResult = false;
				} catch (Exception e) {
					mResult = false;
				}
				
			}
			return mResult;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				// Fresh data is published only on the main thread, after the worker has finished.
				mRecommendList = nRecommendList;
				handler.sendEmptyMessage(REFRESH);
				// Passing 0 stamps the label with the current time.
				setLastUpdatedLabel(0);
			} else if (!updateText.equals("")) {
				Toast.makeText(getApplicationContext(), updateText, Toast.LENGTH_SHORT).show();
			}
			// Ends the pull indicator on both success and failure.
			mPtr.onRefreshComplete();
		}
	}

	/**
	 * The parameter shadows the field. 0 means now, negative values such as the -1 "no cache" time
	 * are ignored, and any other value is stored and formatted with the default locale's date-time
	 * format.
	 */
	private void setLastUpdatedLabel(long updatedTime) {
		if (updatedTime == 0) {
			updatedTime = System.currentTimeMillis();
		} else if (updatedTime < 0) {
			// 值无效
			return;
		}
		
		this.updatedTime = updatedTime;
		// Update the LastUpdatedLabel
		String update = DateFormat.getDateTimeInstance().format(updatedTime);
		mLoadingLayout.setLastUpdatedLabel("上次更新:" + update);
	}

	@Override
	public void onBackPressed() {
		// Back is handed to the parent activity instead of finishing this one.
		getParent().onBackPressed();
	}
}
