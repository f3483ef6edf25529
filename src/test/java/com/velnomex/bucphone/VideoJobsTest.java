/*
 * Runs the online video screens end to end against the portal, and against the box where a test
 * connects it. It covers the recommend page, the channel and live lists with paging and refresh,
 * and the detail player with chapters, definitions, favourites and play records. It also covers
 * the box's media remote, search with its history, and the play-history and favourite lists. Tests
 * count portal requests by path prefix to prove that a refresh or a page load happened, and they
 * read player state through playing, prepared and position. The portal is stopped in two tests to
 * check the cached recommend page and a detail that has no chapters.
 */
package com.velnomex.bucphone;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velnomex.bucphone.bean.Live;
import com.velnomex.bucphone.bean.Video;
import com.velnomex.bucphone.widget.ptr.PullToRefreshGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Online video jobs, from the app's start, against the portal and the box stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class VideoJobsTest extends AppTestBase {

    /**
     * The video tab is the current one at start, and four section rows mean the recommend data has
     * been drawn.
     */
    private VideoActivity videoTab() throws InterruptedException {
        VideoActivity video = (VideoActivity) main.getLocalActivityManager().getCurrentActivity();
        LinearLayout sections = (LinearLayout) video.findViewById(R.id.video_channel_list);
        until("recommend sections", () -> sections.getChildCount() == 4);
        return video;
    }

    /**
     * Counts recorded portal requests that begin with path; tests take a count before an action
     * and then wait for one more.
     */
    private int requests(String path) {
        int count = 0;
        for (String request : portal.requests) {
            count += request.startsWith(path) ? 1 : 0;
        }
        return count;
    }

    /**
     * Collects texts depth-first: the view's own text first when it is a TextView, then each
     * child's in order. It lets a test search a screen for text without knowing which view holds
     * it.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    @Test
    public void recommendPageComesFromThePortalRefreshesAndOutlivesIt() throws Exception {
        VideoActivity video = videoTab();
        LinearLayout sections = (LinearLayout) video.findViewById(R.id.video_channel_list);
        // Section 0 is titled 电影 and section 3 carries the 更多 link. The gallery holds five
        // banners, the first named in gallery_value, and a last-update label appears somewhere in
        // the scroll view.
        assertEquals("电影", ((TextView) sections.getChildAt(0).findViewById(R.id.channel_title)).getText().toString());
        assertEquals("更多", ((TextView) sections.getChildAt(3).findViewById(R.id.more)).getText().toString());
        assertEquals(5, ((Gallery) video.findViewById(R.id.mGallery)).getAdapter().getCount());
        assertEquals("长江七号", text(video, R.id.gallery_value));
        assertTrue(texts(video.findViewById(R.id.video_scrollview)).stream().anyMatch(t -> t.startsWith("上次更新:")));

        int before = requests("/api/topht");
        // Pulling the scroll view fetches /api/topht exactly once more.
        pull(video.findViewById(R.id.video_scrollview));
        until("a refresh", () -> requests("/api/topht") == before + 1);

        // With the portal stopped, a fresh VideoActivity built outside the main screen must still
        // show all four sections, so they come from what the earlier load kept; the last section
        // is 动漫.
        portal.stop();
        VideoActivity offline = Robolectric.buildActivity(VideoActivity.class).setup().get();
        LinearLayout cached = (LinearLayout) offline.findViewById(R.id.video_channel_list);
        until("the cached page", () -> cached.getChildCount() == 4);
        assertEquals("动漫", ((TextView) cached.getChildAt(3).findViewById(R.id.channel_title)).getText().toString());
    }

    @Test
    public void bannerAndTilesOpenTheirVideoAndMoreOpensTheChannel() throws Exception {
        VideoActivity video = videoTab();
        // Banner 1 opens the detail with its video passed as the Video extra.
        itemClick((Gallery) video.findViewById(R.id.mGallery), 1);
        VideoDetailActivity detail = opened(video, VideoDetailActivity.class);
        assertEquals("琅琊榜", ((Video) detail.getIntent().getSerializableExtra("Video")).getTitle());

        // This is the second tile of the first section, where item_video_clickable inside it takes
        // the click.
        ViewGroup movies = (ViewGroup) ((ViewGroup) video.findViewById(R.id.video_channel_list)).getChildAt(0);
        movies.findViewById(R.id.video_recommend_row_item2).findViewById(R.id.item_video_clickable).performClick();
        detail = opened(video, VideoDetailActivity.class);
        assertEquals("大话西游", ((Video) detail.getIntent().getSerializableExtra("Video")).getTitle());

        ViewGroup series = (ViewGroup) ((ViewGroup) video.findViewById(R.id.video_channel_list)).getChildAt(1);
        // The series section's more link opens its channel, titled 电视剧, which must fill with eight
        // videos.
        series.findViewById(R.id.more).performClick();
        ChannelListActivity channel = opened(video, ChannelListActivity.class);
        assertEquals("电视剧", text(channel, R.id.actionbar_title));
        GridView grid = ((PullToRefreshGridView) channel.findViewById(R.id.mChannelGridView)).getRefreshableView();
        until("the channel's videos", () -> grid.getAdapter().getCount() == 8);
    }

    @Test
    public void channelPagesRefreshesAndSwitches() throws Exception {
        VideoActivity video = videoTab();
        click(video, R.id.video_nav_channel);
        ChannelListActivity channel = opened(video, ChannelListActivity.class);
        PullToRefreshGridView ptr = (PullToRefreshGridView) channel.findViewById(R.id.mChannelGridView);
        GridView grid = ptr.getRefreshableView();
        // The 19 rows are the 18 videos of a page, matching rows=18 in the request, plus the
        // footer.
        until("the first page and its footer", () -> grid.getAdapter().getCount() == 19);
        assertEquals("电影", text(channel, R.id.actionbar_title));
        assertEquals("长江七号", ((Video) grid.getAdapter().getItem(0)).getTitle());

        // Scrolling to the end asks for page 2; the count grows to 20 and position 19 now holds
        // the video 太极.
        AbsListViewScroll.toEnd(grid);
        until("the second page", () -> grid.getAdapter().getCount() == 20);
        assertEquals("太极", ((Video) grid.getAdapter().getItem(19)).getTitle());

        AbsListViewScroll.toTop(grid);
        // Refresh reloads page 1 once the grid is back at the top.
        int before = requests("/api/categorylist?CID=1&rows=18&page=1");
        pull(ptr);
        until("a refresh of page one", () -> requests("/api/categorylist?CID=1&rows=18&page=1") == before + 1);

        // The title opens a channel popup, and its item 4 switches to 纪录片, whose three entries
        // replace the grid.
        click(channel, R.id.actionbar_title);
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        itemClick((AdapterView<?>) pop.getContentView().findViewById(R.id.channel_gridview), 4);
        assertEquals("纪录片", text(channel, R.id.actionbar_title));
        until("the other channel", () -> grid.getAdapter().getCount() == 3
                && "舌尖上的中国".equals(((Video) grid.getAdapter().getItem(0)).getTitle()));

        // Back from the complete channel to the refreshed one, whose next page is still to load.
        click(channel, R.id.actionbar_title);
        pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Back on item 0 the grid shows 19 rows at once, with no wait, so the first channel's
        // loaded page is kept while another channel is shown.
        itemClick((AdapterView<?>) pop.getContentView().findViewById(R.id.channel_gridview), 0);
        assertEquals(19, grid.getAdapter().getCount());
        // The scroll requests page 2 of the first channel, and the switch to item 4 follows before
        // the answer arrives; a raw performItemClick is used so no waiting runs in between.
        int second = requests("/api/categorylist?CID=1&rows=18&page=2");
        AbsListViewScroll.toEnd(grid);
        // Before that page comes, the user turns to the complete channel again: the page is not its.
        channel.findViewById(R.id.actionbar_title).performClick();
        pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((AdapterView<?>) pop.getContentView().findViewById(R.id.channel_gridview)).performItemClick(null, 4, 4);
        // Once page 2 was requested and run(300) let its answer arrive, the documentary grid still
        // has three rows, so the late page did not go to it.
        until("the late page", () -> requests("/api/categorylist?CID=1&rows=18&page=2") == second + 1);
        run(300);
        assertEquals(3, grid.getAdapter().getCount());
        click(channel, R.id.actionbar_title);
        pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        itemClick((AdapterView<?>) pop.getContentView().findViewById(R.id.channel_gridview), 0);
        // Turning back shows 20 rows, so the page that came late was added to the channel that
        // asked for it.
        assertEquals("its second page", 20, grid.getAdapter().getCount());
    }

    /** The first series tile's detail, as soon as it opens. */
    private VideoDetailActivity openSeries() throws InterruptedException {
        // Clicks the first tile of the series section; the detail may still be loading its
        // chapters when it is returned.
        VideoActivity video = videoTab();
        ViewGroup series = (ViewGroup) ((ViewGroup) video.findViewById(R.id.video_channel_list)).getChildAt(1);
        series.findViewById(R.id.video_recommend_row_item1).findViewById(R.id.item_video_clickable).performClick();
        return opened(video, VideoDetailActivity.class);
    }

    /**
     * Waits for a playing URL, which appears once the chapters have arrived, so callers can click
     * chapters and definitions.
     */
    private VideoDetailActivity detailOfSeries() throws InterruptedException {
        VideoDetailActivity detail = openSeries();
        until("the chapters", () -> playing(detail) != null);
        return detail;
    }




    @Test
    public void liveChannelPlaysOnThePhoneAndGoesToTheBox() throws Exception {
        // Opened with no channel, the live screen just closes.
        org.robolectric.android.controller.ActivityController<LiveDetailActivity> none = Robolectric.buildActivity(LiveDetailActivity.class).create();
        // Built without an intent extra, the live screen finishes during create; destroy then
        // releases the controller before the real flow.
        assertTrue(none.get().isFinishing());
        none.destroy();

        connectBox();
        VideoActivity video = videoTab();
        click(video, R.id.video_nav_live);
        LiveListActivity lives = opened(video, LiveListActivity.class);
        GridView grid = ((PullToRefreshGridView) lives.findViewById(R.id.mLiveGridView)).getRefreshableView();
        // There are 19 rows, as on a channel page: 18 lives of a page plus the footer.
        until("the lives", () -> grid.getAdapter().getCount() == 19);
        // Threads are recorded before the live screen opens, so noThreadLeftBy can tell whether
        // the live screen or its remote leaves any running after closing.
        java.util.Set<Thread> before = handlerThreads();
        itemClick(grid, 2);
        LiveDetailActivity live = opened(lives, LiveDetailActivity.class);
        until("the stream", () -> playing(live) != null);
        assertTrue(playing(live).endsWith("/media/live3_480.m3u8"));
        assertEquals("CCTV-3 综艺", text(live, R.id.mFileName));

        // Buffering pauses the stream and then plays it on, but not once the user has paused it.
        android.widget.VideoView player = (android.widget.VideoView) live.findViewById(R.id.mVideoView);
        View playPause = live.getWindow().getDecorView().findViewWithTag("play_pause");
        // The first press starts playback, which a buffering start and end keep going; the second
        // press pauses it, and the end of buffering leaves it paused.
        playPause.performClick();
        buffering(player);
        assertTrue(player.isPlaying());
        playPause.performClick();
        buffering(player);
        assertTrue(!player.isPlaying());

        // The mini remote sends the box the URL playing on the phone and opens the media remote
        // with the same title.
        click(live, R.id.player_mini_remote);
        assertEquals("openVideo 127.0.0.1 " + playing(live), box.await("openVideo", 3000));
        MediaControlActivity control = opened(live, MediaControlActivity.class);
        assertEquals("CCTV-3 综艺", text(control, R.id.media_title));
        close(control);
        close(live);
        // Both screens are closed before the thread check.
        noThreadLeftBy(before);
    }

    private static void buffering(android.widget.VideoView player) {
        // Reads the VideoView's private info listener, the one the screen installed, and feeds it
        // a buffering start then end. The MediaPlayer argument is null, so the listener must not
        // use it.
        android.media.MediaPlayer.OnInfoListener info = org.robolectric.util.ReflectionHelpers.getField(player, "mOnInfoListener");
        info.onInfo(null, android.media.MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        info.onInfo(null, android.media.MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
    }

    @Test
    public void detailShowsPlaysChaptersAndDefinitionsCollectsAndRemembers() throws Exception {
        VideoDetailActivity detail = detailOfSeries();
        // Chapter 1 at 480 plays first, and the pager shows the type, cast and summary.
        assertTrue(playing(detail).endsWith("/media/v121_1_480.mp4"));
        assertEquals("琅琊榜", text(detail, R.id.mFileName));
        List<String> details = texts(detail.findViewById(R.id.pager));
        assertTrue(details.toString(), details.containsAll(java.util.Arrays.asList("类型：电视剧", "主演：演员甲 演员乙", "琅琊榜的简介。")));
        // The chapter grid is found by class inside the pager. Position 1 plays chapter file 2, so
        // file numbers are positions plus one.
        AdapterView<?> chapters = find(detail.findViewById(R.id.pager), com.velnomex.bucphone.widget.VideoChapterGridView.class);
        assertEquals(3, chapters.getAdapter().getCount());
        itemClick(chapters, 1);
        assertTrue(playing(detail).endsWith("/media/v121_2_480.mp4"));

        click(detail, R.id.btn_definition);
        PopupWindow definitions = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The super definition swaps the URL to 1080 and relabels the button 超清.
        definitions.getContentView().findViewById(R.id.definition_super).performClick();
        assertTrue(playing(detail).endsWith("/media/v121_2_1080.mp4"));
        assertEquals("超清", text(detail, R.id.btn_definition));
        // Another definition keeps the place; another chapter starts at its beginning.
        prepared(detail);
        click(detail, R.id.player_forward);
        click(detail, R.id.btn_definition);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.definition_high).performClick();
        prepared(detail);
        assertEquals(15000, position(detail));
        itemClick(chapters, 2);
        prepared(detail);
        assertEquals(0, position(detail));
        itemClick(chapters, 1);

        // Both collect buttons share one state: the mini one adds video 121 to the collect table,
        // and the other removes it.
        click(detail, R.id.player_mini_collect);
        assertEquals("收藏成功", toast());
        assertEquals("琅琊榜", new com.velnomex.bucphone.db.CollectRecordDao().fetchById(121).getTitle());
        click(detail, R.id.player_collect);
        assertEquals("取消收藏", toast());
        assertEquals(null, new com.velnomex.bucphone.db.CollectRecordDao().fetchById(121));

        prepared(detail);
        click(detail, R.id.player_forward);
        // run(6000) lets time pass during playback. Leaving then saves a record with position
        // 15000, chapter tag 1 from the chapter chosen last, and the title.
        run(6000);
        leave(detail);
        com.velnomex.bucphone.bean.PlayRecord record = new com.velnomex.bucphone.db.PlayRecordDao().fetchByVideoId(121);
        assertEquals(15000, record.getPlayTime());
        assertEquals(1, record.getChapterTag());
        assertEquals("琅琊榜", record.getTitle());

        // Without the portal a detail has no chapters: its definition button offers none.
        portal.stop();
        VideoDetailActivity offline = openSeries();
        click(offline, R.id.btn_definition);
        assertEquals(null, playing(offline));
    }


    @Test
    public void videoGoesToTheBoxWhoseRemoteControlsItAndFollowsIt() throws Exception {
        connectBox();
        VideoDetailActivity detail = detailOfSeries();
        // Threads are recorded after the detail has loaded, so only those the remote starts are
        // checked.
        java.util.Set<Thread> before = handlerThreads();
        click(detail, R.id.player_mini_remote);
        assertTrue(box.await("openVideo", 3000).endsWith("/media/v121_1_480.mp4"));
        MediaControlActivity control = opened(detail, MediaControlActivity.class);
        assertEquals("琅琊榜", text(control, R.id.media_title));
        // The remote shows the box's progress: a total of 03:00 and a current time past 00:00.
        until("the box's progress", () -> text(control, R.id.media_total_time).equals("03:00")
                && !text(control, R.id.media_current_time).equals("00:00"));

        // The same button pauses and then plays again.
        click(control, R.id.media_controller_player);
        box.await("pauseVideo 127.0.0.1", 3000);
        click(control, R.id.media_controller_player);
        box.await("playVideo 127.0.0.1", 3000);
        click(control, R.id.media_volum_up);
        box.await("addVideoVolume 127.0.0.1", 3000);
        click(control, R.id.media_volum_down);
        box.await("decreaseVideoVolume 127.0.0.1", 3000);
        // Dragging the bar to 60000 seeks the box there, and the current time then reads 01:0x.
        drag((android.widget.SeekBar) control.findViewById(R.id.media_progress), 60000);
        assertEquals("setVideoSeek 127.0.0.1 60000", box.await("setVideoSeek", 3000));
        until("the box at the new place", () -> text(control, R.id.media_current_time).startsWith("01:0"));
        click(control, R.id.media_forward);
        // Forward and backward seek from the box's current place. The bounds of 70000 to 75000,
        // and 60000 to 66000, leave room for playback that went on after the 60000 seek.
        int forward = Integer.parseInt(box.await("setVideoSeek", 3000).split(" ")[2]);
        assertTrue(String.valueOf(forward), forward >= 70000 && forward < 75000);
        until("the box further on", () -> text(control, R.id.media_current_time).startsWith("01:1"));
        click(control, R.id.media_backward);
        int back = Integer.parseInt(box.await("setVideoSeek", 3000).split(" ")[2]);
        assertTrue(String.valueOf(back), back >= 60000 && back < 66000);

        // Stop tells the box to stop and sends the same control as the back key. The remote then
        // finishes with the box's position in its result.
        click(control, R.id.btn_stop);
        box.await("stopVideo 127.0.0.1", 3000);
        assertEquals("control [34952, 18568, 4]", box.await("control", 3000));
        assertTrue(control.isFinishing());
        close(control);
        noThreadLeftBy(before);
        long position = shadowOf(control).getResultIntent().getLongExtra("position", -1);
        assertTrue(String.valueOf(position), position >= 60000);
        // The result is handed to the detail as the answer for the activity it started for result,
        // and its player resumes at that position.
        shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, shadowOf(control).getResultIntent());
        prepared(detail);
        assertEquals(position, position(detail));
    }

    @Test
    public void searchListsMatchesOrSaysNoneAndKeepsItsHistory() throws Exception {
        VideoActivity video = videoTab();
        click(video, R.id.imgbtnSearch);
        SearchActivity search = opened(video, SearchActivity.class);
        // Here box is the search field, which hides the box field inside this test.
        android.widget.EditText box = (android.widget.EditText) search.findViewById(R.id.txtSearch);
        android.widget.ListView results = (android.widget.ListView) search.findViewById(R.id.mSearchListView);
        tap(box);
        box.setText("西游");
        // The search IME action and the search button both run a search.
        box.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        until("the match", () -> results.getAdapter().getCount() == 1 && shown(search, R.id.mSearchListView));
        assertEquals("大话西游", ((Video) results.getAdapter().getItem(0)).getTitle());

        box.setText("没有这部");
        click(search, R.id.btnSearch);
        until("the empty message", () -> shown(search, R.id.searchEmptyView));
        assertEquals("未找到相关的搜索记录", text(search, R.id.videoEmptyValue));

        android.widget.ListView history = (android.widget.ListView) search.findViewById(R.id.mHistoryListView);
        // History lists newest first: 没有这部 at 0, 西游 at 1, and a third row. Deleting row 0 leaves 2
        // rows, and clicking row 1 then empties the stored history and leaves 1 row, so that last
        // row clears everything.
        assertEquals(3, history.getAdapter().getCount());
        assertEquals("西游", ((com.velnomex.bucphone.bean.HistorySerach) history.getAdapter().getItem(1)).getName());
        // Clicking a history entry searches its text again, counted by its request path.
        int before = requests("/api/search?key=%E8%A5%BF%E6%B8%B8");
        itemClick(history, 1);
        until("the search again", () -> requests("/api/search?key=%E8%A5%BF%E6%B8%B8") == before + 1
                && shown(search, R.id.mSearchListView));

        box.setText("");
        // search_add copies the entry into the field, and search_delete removes it from history.
        history.getAdapter().getView(0, null, history).findViewById(R.id.search_add).performClick();
        assertEquals("没有这部", box.getText().toString());
        history.getAdapter().getView(0, null, history).findViewById(R.id.search_delete).performClick();
        assertEquals(2, history.getAdapter().getCount());
        itemClick(history, 1);
        assertEquals(1, history.getAdapter().getCount());
        assertTrue(new com.velnomex.bucphone.db.HistorySearchDao().fetchAll().isEmpty());
    }

    @Test
    public void historyReopensOnlineAndLocalRecordsAndClears() throws Exception {
        com.velnomex.bucphone.db.PlayRecordDao records = new com.velnomex.bucphone.db.PlayRecordDao();
        records.deleteAll();
        // There are two records: an online one for video 121 at 42000 with chapter tag 2, and a
        // local file at 7000.
        records.add(new com.velnomex.bucphone.bean.PlayRecord("http", 42000, "琅琊榜", 0, 121, 2));
        records.add(new com.velnomex.bucphone.bean.PlayRecord("/sdcard/Movies/a.mp4", 7000, "a.mp4", 0, 0, 0));
        Activity setting = tab(R.id.nav_setting);
        click(setting, R.id.setting_history);
        HistoryActivity history = opened(setting, HistoryActivity.class);
        android.widget.ListView list = (android.widget.ListView) history.findViewById(R.id.mListView);
        assertEquals(2, list.getAdapter().getCount());

        // The online record opens the detail on the third chapter's file, tag 2 being position 2,
        // and resumes at 42000; the local one opens the local player at its path and resumes at
        // 7000.
        itemClick(list, 0);
        VideoDetailActivity detail = opened(history, VideoDetailActivity.class);
        until("the chapter", () -> playing(detail) != null);
        assertTrue(playing(detail).endsWith("/media/v121_3_480.mp4"));
        prepared(detail);
        assertEquals(42000, position(detail));

        itemClick(list, 1);
        LocalVideoPlayerActivity player = opened(history, LocalVideoPlayerActivity.class);
        assertEquals("/sdcard/Movies/a.mp4", playing(player));
        prepared(player);
        assertEquals(7000, position(player));

        // Clearing is confirmed with the dialog's negative button, and run(100) lets it finish
        // before the table and the empty view are checked.
        click(history, R.id.actionbar_clear);
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        run(100);
        assertTrue(records.fetchAll().isEmpty());
        assertTrue(shown(history, R.id.layoutEmptyView));
    }

    @Test
    public void favouritesListOpenAndClear() throws Exception {
        com.velnomex.bucphone.db.CollectRecordDao collects = new com.velnomex.bucphone.db.CollectRecordDao();
        collects.deleteAll();
        // One favourite is stored for video 103; its row shows the title and opens the detail
        // playing 103's first chapter at 480.
        collects.add(new com.velnomex.bucphone.bean.CollectRecord(103, "http://127.0.0.1:32230/img/v103.png", "英雄", "演员甲"));
        Activity setting = tab(R.id.nav_setting);
        click(setting, R.id.setting_collect);
        CollectActivity collect = opened(setting, CollectActivity.class);
        android.widget.ListView list = (android.widget.ListView) collect.findViewById(R.id.mListView);
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(texts(list.getAdapter().getView(0, null, list)).contains("英雄"));

        itemClick(list, 0);
        VideoDetailActivity detail = opened(collect, VideoDetailActivity.class);
        until("the video", () -> playing(detail) != null);
        assertTrue(playing(detail).endsWith("/media/v103_1_480.mp4"));

        // As in history, the negative button confirms clearing the table.
        click(collect, R.id.actionbar_clear);
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        run(100);
        assertTrue(collects.fetchAll().isEmpty());
        assertTrue(shown(collect, R.id.layoutEmptyView));
    }

    /**
     * Searches depth-first and pre-order, the view itself first, and returns the first match or
     * null.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void liveChannelsShowNowAndNextLoadMoreAndRefresh() throws Exception {
        VideoActivity video = videoTab();
        click(video, R.id.video_nav_live);
        LiveListActivity lives = opened(video, LiveListActivity.class);
        PullToRefreshGridView ptr = (PullToRefreshGridView) lives.findViewById(R.id.mLiveGridView);
        GridView grid = ptr.getRefreshableView();
        // A live tile shows its title, the programme on now, and the next one with its start time.
        until("the first page", () -> grid.getAdapter().getCount() == 19);
        View first = grid.getAdapter().getView(0, null, grid);
        assertEquals("CCTV-1 综合", ((TextView) first.findViewById(R.id.live_video_title_textview)).getText().toString());
        assertEquals("新闻联播", ((TextView) first.findViewById(R.id.live_video_nowlive_textview)).getText().toString());
        assertEquals("19:30　焦点访谈", ((TextView) first.findViewById(R.id.live_video_nextlive_textview)).getText().toString());

        // Paging and refresh work as on the channel page: the end loads page 2, and a pull at the
        // top fetches page 1 again.
        AbsListViewScroll.toEnd(grid);
        until("the second page", () -> grid.getAdapter().getCount() == 20);
        assertEquals("江苏卫视", ((Live) grid.getAdapter().getItem(19)).getTitle());

        AbsListViewScroll.toTop(grid);
        int before = requests("/api/live?rows=18&page=1");
        pull(ptr);
        until("a refresh of page one", () -> requests("/api/live?rows=18&page=1") == before + 1);
    }
}
