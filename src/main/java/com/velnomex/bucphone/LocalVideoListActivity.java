/*
 * Lists video files found on storage and opens the chosen file in LocalVideoPlayerActivity.
 * onCreate reads the storage roots from FileUtil.getSDCardPath before initView starts
 * ScanVideoTask, so the background walk has its roots. The task collects matches in its own list,
 * and onPostExecute appends them to the adapter's list on the UI thread before refreshing. Each
 * match is also merged by path into the app-wide BucApplication.listMovies, and setView uses that
 * list to decide whether the empty view shows.
 */
package com.velnomex.bucphone;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velnomex.bucphone.adapter.VideoListAdapter;
import com.velnomex.bucphone.bean.FileInfo;
import com.velnomex.bucphone.util.FileUtil;
import com.velnomex.bucphone.util.FileUtils;
import com.velnomex.bucphone.util.MultimediaUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocalVideoListActivity extends MyActivity implements AdapterView.OnItemClickListener {
    private VideoListAdapter adapter;
    private List<FileInfo> listDatas;
    private View layoutLoading;
    private ListView mListView;
    private TextView emptyValue;
    private LinearLayout  emptyView;
    private ImageView videoEmptyImage;
    private List<String> sdPaths;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The roots are read here, before initView, because initView starts the scan that iterates
        // sdPaths.
        this.sdPaths = FileUtil.getSDCardPath();
        setContentView(R.layout.activity_local_video);
        initView();
    }

    private void initView() {

        emptyView = (LinearLayout )findViewById(R.id.videoEmptyView);
        emptyValue = (TextView)findViewById(R.id.videoEmptyValue);
        videoEmptyImage = (ImageView)findViewById(R.id.videoEmptyImage);
        layoutLoading = findViewById(R.id.layoutLoading);
        mListView = (ListView)findViewById(R.id.mListView);
        mListView.setOnItemClickListener(this);

        // The shared list is built once per process through MultimediaUtil. Every scan also
        // appends each video it finds to it that it does not hold yet.
        if (BucApplication.listMovies == null) {
            MultimediaUtil multimediaUtil = new MultimediaUtil(getApplicationContext());
            BucApplication.listMovies = multimediaUtil.getMovie();
        }

        // The adapter's list starts empty and is filled only when the scan finishes in
        // onPostExecute.
        listDatas = new ArrayList<FileInfo>();

        adapter = new VideoListAdapter(getApplicationContext(), listDatas, mListView);
        mListView.setAdapter(adapter);

        // A new scan starts each time this activity is created, and it appends into the fresh
        // listDatas.
        new ScanVideoTask().execute();
    }


    /**
     * Emptiness is judged from the shared list, not from listDatas. So entries already in
     * BucApplication.listMovies, such as those loaded by getMovie, keep the empty view hidden even
     * when this scan found nothing. When the list is empty, the message tells a missing storage
     * case apart from a storage with no videos.
     */
    private void setView() {

        adapter.notifyDataSetChanged();

        if (BucApplication.listMovies.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            if (!FileUtil.isExternalStorageAvailable()) {
                emptyValue.setText(R.string.msg_no_sdcard);
            } else {
                emptyValue.setText(R.string.msg_no_video);
            }
        }
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
        long id) {
        // The position indexes listDatas, the same list the adapter displays.
        FileInfo bean = listDatas.get(position);
        Intent intent = new Intent(this, LocalVideoPlayerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", bean.getPath());
        // Type 0 makes the player start from the beginning and save the playback position by url
        // when it pauses.
        bundle.putInt("type", 0);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public void onBackPressed() {
        getParent().onBackPressed();
    }

    /**
     * Shows the loading view on the UI thread first, then walks storage in doInBackground. Finally
     * it hides the loading view and hands the results over in onPostExecute.
     */
    private class ScanVideoTask extends AsyncTask<Void, Void, Void> {
        // Found off the UI thread; the adapter's list takes them in onPostExecute.
        private List<FileInfo> found = new ArrayList<FileInfo>();

        @Override
        protected void onPreExecute() {

            layoutLoading.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {

            layoutLoading.setVisibility(View.GONE);
            // Results reach the adapter's list only here on the UI thread. notifyDataSetChanged in
            // setView then redraws it.
            listDatas.addAll(found);
            setView();
            super.onPostExecute(result);
        }

        @Override
        protected Void doInBackground(Void... params) {

            // With no external storage, no root is walked, so found stays empty.
            if (!FileUtil.isExternalStorageAvailable()) {
                listDatas.clear();
            } else {

                for (String sd : sdPaths) {
                    eachAllMedias(new File(sd));
                }
            }
            return null;
        }

        /**
         * Walks the tree depth first. A null path, a missing path or a non-directory f does
         * nothing, and a directory whose listFiles returns null is skipped. Each readable,
         * existing entry that passes FileUtils.isVideo becomes a FileInfo with its path, size and
         * name.
         */
        public void eachAllMedias(File f) {

            if (f != null && f.exists() && f.isDirectory()) {

                File[] files = f.listFiles();
                if (null != files) {
                    for (File file : files) {

                        // Recursion skips hidden folders whose name starts with ".", the Wipico
                        // folder directly under primary external storage, and any folder named
                        // Android in any letter case. These skipped folders are not dropped
                        // outright: they fall to the else branch and are tested like files.
                        if (file.isDirectory()
                            && !file.getName().startsWith(".")
                            && !file.getPath().equals(
                                Environment.getExternalStorageDirectory()
                                    .getPath() + "/Wipico")
                            && !file.getName().equalsIgnoreCase("Android")) {

                            eachAllMedias(file);

                        } else {

                            if (file.exists() && file.canRead()) {

                                if (FileUtils.isVideo(file)) {

                                    FileInfo bean = new FileInfo();
                                    bean.setPath(file.getPath());
                                    bean.setSize(file.length());
                                    bean.setName(file.getName());
                                    // A MediaPlayer is prepared synchronously only to read the
                                    // duration. If preparing throws one of the caught exceptions,
                                    // the trace is printed and the duration stays unset, but the
                                    // file is still listed. The finally block releases the player
                                    // on every path.
                                    MediaPlayer mMediaPlayer = new MediaPlayer();
                                    try {
                                        mMediaPlayer.setDataSource(file
                                            .getPath());

                                        mMediaPlayer.prepare();

                                        bean.setDuration(mMediaPlayer
                                            .getDuration());

                                    } catch (IllegalArgumentException e) {
                                        e.printStackTrace();
                                    } catch (SecurityException e) {
                                        e.printStackTrace();
                                    } catch (IllegalStateException e) {
                                        e.printStackTrace();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    } finally {
                                        mMediaPlayer.release();
                                    }


                                    // Each match goes into both the adapter's list and the
                                    // app-wide list, which keeps one entry per path.
                                    found.add(bean);
                                    // Compares the path against every shared entry without
                                    // stopping early. For example, if "/sdcard/a.mp4" is already
                                    // present, known becomes true and no second copy is added.
                                    boolean known = false;
                                    for (FileInfo movie : BucApplication.listMovies) {
                                        known |= bean.getPath().equals(movie.getPath());
                                    }
                                    if (!known) {
                                        BucApplication.listMovies.add(bean);
                                    }
                                }

                            }
                        }
                    }
                }
            }
        }
    }
}
