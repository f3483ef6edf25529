/*
 * Lists the favorite records read from CollectRecordDao, shows an empty-state view when there are
 * none, opens a video's detail screen when a record is tapped, and can delete all records after a
 * confirmation dialog. onCreate reads the records in initData before initView gives them to the
 * adapter, and setView then picks whether the list or the empty view is visible.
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

import com.velnomex.bucphone.adapter.CollectAdapter;
import com.velnomex.bucphone.bean.CollectRecord;
import com.velnomex.bucphone.bean.Video;
import com.velnomex.bucphone.db.CollectRecordDao;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏记录界面
 */
public class CollectActivity extends MyActivity implements AdapterView.OnItemClickListener,  View.OnClickListener {

    private Button btnBack;
    private View btnClean;
    private CollectRecordDao collectRecordDao;
    private ListView mListView;
    private List<CollectRecord> listDatas;

    private View layoutEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_collect);

        ((TextView) this.findViewById(R.id.actionbar_title))
                .setText(R.string.actionbar_title_collect);
        initData();
        initView();
        setView();
    }

    private void initView() {
        btnBack = (Button) this.findViewById(R.id.actionbar_back);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mListView = (ListView) this.findViewById(R.id.mListView);
        layoutEmpty = this.findViewById(R.id.layoutEmptyView);
        mListView.setAdapter(new CollectAdapter(this, listDatas));
        mListView.setOnItemClickListener(this);

        btnClean = this.findViewById(R.id.actionbar_clear);
        btnClean.setOnClickListener(this);
    }

    /**
     * listDatas ends up as the list returned by fetchAll; both the adapter and onItemClick read it
     * by position.
     */
    private void initData() {
        listDatas = new ArrayList<CollectRecord>();
        collectRecordDao = new CollectRecordDao();
        listDatas = collectRecordDao.fetchAll();
    }

    /**
     * The choice is made from the count read at creation; after clearing, onClick switches the two
     * views itself.
     */
    private void setView() {
        if (listDatas.size() > 0) {
            mListView.setVisibility(View.VISIBLE);
            layoutEmpty.setVisibility(View.GONE);
        } else {
            mListView.setVisibility(View.GONE);
            layoutEmpty.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Only the record's video id is carried into a new Video, cast to int, and that Video is
        // passed to VideoDetailActivity under the key Video.
        CollectRecord bean = listDatas.get(position);
        Video video = new Video();
        video.setVideoID((int) bean.getVideoId());
        Intent intent = new Intent(this, VideoDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("Video", video);

        intent.putExtras(bundle);
        startActivity(intent);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_clear:// 清空收藏记录

                // The dialog's positive button only cancels; deletion runs from the negative
                // button, and both close the dialog.
                new AlertDialog.Builder(this).setTitle("警告")
                        .setMessage("清空所有收藏记录？").setCancelable(true)
                        .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })
                        .setNegativeButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // After all records are deleted, the views are switched to the
                                // empty state directly instead of re-reading the records.
                                collectRecordDao.deleteAll();
                                ((CollectAdapter) mListView.getAdapter()).notifyDataSetChanged();

                                mListView.setVisibility(View.GONE);
                                layoutEmpty.setVisibility(View.VISIBLE);
                                dialog.cancel();
                            }
                        }).show();
                break;

            default:
                break;
        }
    }
}
