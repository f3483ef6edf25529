/*
 * Shows the saved play history and reopens a record where playback stopped. Records come from
 * PlayRecordDao and are reloaded into listDatas on every resume, and the list or the empty view is
 * shown depending on whether any exist. A tap sends web records to the video detail screen and
 * file records to the local player, each with the stored play time. The clear button asks for
 * confirmation before deleting every record.
 */
package com.velnomex.bucphone;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.velnomex.bucphone.adapter.HistoryAdapter;
import com.velnomex.bucphone.bean.PlayRecord;
import com.velnomex.bucphone.bean.Video;
import com.velnomex.bucphone.db.PlayRecordDao;

import java.util.ArrayList;
import java.util.List;

public class HistoryActivity extends MyActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
	private Button btnBack;
	private View btnClean;

	private ListView mListView;
	private View layoutEmpty;
	private HistoryAdapter historyAdapter;
	private List<PlayRecord> listDatas;
	private PlayRecordDao playRecordDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history);

		TextView actionbar_title = (TextView) this.findViewById(R.id.actionbar_title);
		actionbar_title.setText(R.string.actionbar_title_history);

		this.initView();
	}

	@Override
	protected void onResume() {
		// Reloading here, not in onCreate, means the list is rebuilt each time the screen comes
		// back to the front, for example after returning from a player started by a tap.
		setView();

		super.onResume();
	}

	private void initView() {
		playRecordDao = new PlayRecordDao();
		listDatas = new ArrayList<PlayRecord>();

		this.btnBack = (Button) this.findViewById(R.id.actionbar_back);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v == btnBack) {
					finish();
				}
			}
		});

		this.mListView = (ListView) this.findViewById(R.id.mListView);
		layoutEmpty = this.findViewById(R.id.layoutEmptyView);
		// setView refills this same list object with clear and addAll instead of assigning a new
		// list, then notifies the adapter so the rows redraw.
		historyAdapter = new HistoryAdapter(this, this.listDatas);
		mListView.setAdapter(historyAdapter);
		mListView.setOnItemClickListener(this);

		btnClean = this.findViewById(R.id.actionbar_clear);
		btnClean.setOnClickListener(this);
	}

	private void setView() {
		this.listDatas.clear();
		this.listDatas.addAll(playRecordDao.fetchAll());
		historyAdapter.notifyDataSetChanged();
		// With zero records the ListView is hidden and the empty layout takes its place; any
		// record reverses that.
		if (listDatas.size() > 0) {
			mListView.setVisibility(View.VISIBLE);
			layoutEmpty.setVisibility(View.GONE);
		} else {
			mListView.setVisibility(View.GONE);
			layoutEmpty.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (listDatas.get(position).getPath().startsWith("http")) {
			// The Video carries only its ID. The chapter and the stored play time, sent as SeekTo,
			// travel as separate extras.
			Video video = new Video();
			video.setVideoID(this.listDatas.get(position).getVideoId());

			Intent intent = new Intent(this, VideoDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("Video", video);
			bundle.putInt("ChapterTag", this.listDatas.get(position).getChapterTag());
			bundle.putLong("SeekTo", this.listDatas.get(position).getPlayTime());
			intent.putExtras(bundle);
			startActivity(intent);
		} else {
			Intent intent = new Intent();
			intent.setClass(this, LocalVideoPlayerActivity.class);
			Bundle bundle = new Bundle();
			// Type 2 and history_position tell the local player what kind of source this is and
			// where to resume.
			bundle.putInt("type", 2);
			bundle.putString("url", listDatas.get(position).getPath());
			bundle.putLong("history_position", this.listDatas.get(position).getPlayTime());
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_clear:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// The positive slot only dismisses the dialog. Deletion is wired to the negative
			// button.
			builder.setTitle("警告").setMessage("清空所有播放记录？").setCancelable(true)
					.setPositiveButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					}).setNegativeButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// After deleteAll the views are switched to the empty state directly
							// rather than reloaded through setView.
							playRecordDao.deleteAll();
							((HistoryAdapter) mListView.getAdapter()).notifyDataSetChanged();
							mListView.setVisibility(View.GONE);
							layoutEmpty.setVisibility(View.VISIBLE);
							dialog.cancel();
						}
					}).show();
			break;
		}
	}
}
