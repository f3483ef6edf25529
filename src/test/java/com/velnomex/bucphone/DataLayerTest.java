/*
 * Exercises the app's data layer without its screens. It covers the DAOs against the app database,
 * DataStore's cache, the Net helper and its shared async client, the pager loaders and the Gson
 * deserializers, all fetching from a PortalStandIn that is started before each test and stopped
 * after it. Asynchronous callbacks append to one shared results list, and awaitResults pumps the
 * main looper until the list reaches an expected size, so each test reads its results by index in
 * the order it started the jobs. The last test fills a fake media store through insert, which
 * LocalJobsTest reuses.
 */
package com.velnomex.bucphone;

import android.content.ContentResolver;
import android.provider.MediaStore;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.velnomex.MediaStoreFake;
import com.velnomex.bucphone.bean.Channel;
import com.velnomex.bucphone.bean.ChannelList;
import com.velnomex.bucphone.bean.CollectRecord;
import com.velnomex.bucphone.bean.FileInfo;
import com.velnomex.bucphone.bean.HistorySerach;
import com.velnomex.bucphone.bean.Live;
import com.velnomex.bucphone.bean.LiveList;
import com.velnomex.bucphone.bean.PlayRecord;
import com.velnomex.bucphone.bean.RecommendList;
import com.velnomex.bucphone.bean.ResultMod;
import com.velnomex.bucphone.bean.Video;
import com.velnomex.bucphone.config.Config;
import com.velnomex.bucphone.db.CollectRecordDao;
import com.velnomex.bucphone.db.GameDao;
import com.velnomex.bucphone.db.HistorySearchDao;
import com.velnomex.bucphone.db.MusicLocalDao;
import com.velnomex.bucphone.db.OfficeLocalDao;
import com.velnomex.bucphone.db.PlayRecordDao;
import com.velnomex.bucphone.util.DataStore;
import com.velnomex.bucphone.util.MultimediaUtil;
import com.velnomex.bucphone.util.Net;
import com.velnomex.bucphone.util.gson.VideoDetailJsonDeserializer;
import com.velnomex.bucphone.util.gson.VideoInfoJsonDeserializer;
import com.velnomex.bucphone.widget.pagerloader.ChannelContentsLoader;
import com.velnomex.bucphone.widget.pagerloader.ChannelListLoader;
import com.velnomex.bucphone.widget.pagerloader.LiveListDataLoader;
import com.velnomex.stubs.box.BoxStandIn;
import com.velnomex.stubs.content.PortalStandIn;
import com.velnomex.wipico.util.DesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Beans, database, cache, HTTP and parsing against the portal stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    /**
     * A fresh portal is started on its fixed port for each test. Stopping it mid-test is how the
     * loader test makes a fetch fail.
     */
    private PortalStandIn portal;
    /**
     * Written only by callbacks run on the main looper and read by index. One list serves all the
     * loaders of a test, so the indices continue across them.
     */
    private final List<Object> results = new ArrayList<Object>();

    @Before
    public void setUp() throws Exception {
        portal = new PortalStandIn(PortalStandIn.PORT).start();
    }

    @After
    public void tearDown() {
        portal.stop();
    }

    /**
     * Runs the main looper for up to 300 rounds while fewer than count results exist, then
     * requires exactly count, so both a missing and an extra callback fail the test.
     */
    private void awaitResults(int count) throws InterruptedException {
        for (int i = 0; i < 300 && results.size() < count; i++) {
            BoxStandIn.runMainLooper(20);
        }
        assertEquals(count, results.size());
    }

    private static FileInfo file(String name, String path, long size) {
        FileInfo info = new FileInfo();
        info.setName(name);
        info.setPath(path);
        info.setSize(size);
        return info;
    }

    @Test
    public void daosStoreFindAndDeleteTheirRows() {
        CollectRecordDao collects = new CollectRecordDao();
        // fetchById looks up rows by the first constructor argument, the video id, and
        // deleteByVideoId removes only that row.
        collects.add(new CollectRecord(101, "http://p/101.png", "长江七号", "演员甲"));
        collects.add(new CollectRecord(102, "http://p/102.png", "大话西游", "演员乙"));
        assertEquals("大话西游", collects.fetchById(102).getTitle());
        collects.deleteByVideoId(102);
        assertNull(collects.fetchById(102));
        assertEquals(1, collects.fetchAll().size());
        collects.deleteAll();
        assertTrue(collects.fetchAll().isEmpty());

        HistorySearchDao history = new HistorySearchDao();
        history.add(new HistorySerach("英雄"));
        // A name containing quotes is stored and returned unchanged, and the newest search comes
        // first in fetchAll.
        history.add(new HistorySerach("功夫' OR '1'='1"));
        assertEquals("功夫' OR '1'='1", history.fetchAll().get(0).getName());
        // Lookup by name is exact, so a prefix of a stored name finds nothing.
        assertNull(history.fetchByName("英"));
        // Deleting goes by name, so a new object with an existing name removes the stored row.
        history.delete(new HistorySerach("英雄"));
        assertEquals(1, history.fetchAll().size());
        history.deleteAll();
        assertTrue(history.fetchAll().isEmpty());

        OfficeLocalDao office = new OfficeLocalDao();
        // Files are sorted by extension regardless of case: a.DOC and e.docx are both Word, b.xlsx
        // is Excel, c.pps is PowerPoint with size 3, and d.pdf is PDF. fetchWord returns a plain
        // ArrayList.
        office.addAll(Arrays.asList(file("a.DOC", "/s/a.DOC", 1), file("b.xlsx", "/s/b.xlsx", 2),
                file("c.pps", "/s/c.pps", 3), file("d.pdf", "/s/d.pdf", 4), file("e.docx", "/s/e.docx", 5)));
        assertEquals(ArrayList.class, office.fetchWord().getClass());
        assertEquals(2, office.fetchWord().size());
        assertEquals("/s/b.xlsx", office.fetchExcel().get(0).getPath());
        assertEquals(3, office.fetchPPT().get(0).getSize());
        assertEquals(1, office.fetchPDF().size());
        office.deleteAll();
        assertTrue(office.fetchPDF().isEmpty());

        GameDao games = new GameDao();
        // The games table is already filled: its first row's package is found, and an unknown
        // package is not.
        assertTrue(games.fetchByPackage(games.fetchAll().get(0).getGamePackage()));
        assertFalse(games.fetchByPackage("com.velnomex.game.racing"));

        MusicLocalDao music = new MusicLocalDao();
        // Rows are added as B then A, but fetchMusic returns them ordered by letter, so a.mp3
        // comes first.
        FileInfo b = file("b.mp3", "/m/b.mp3", 9);
        b.setLetter("B");
        FileInfo a = file("a.mp3", "/m/a.mp3", 8);
        a.setLetter("A");
        music.addAll(Arrays.asList(b, a));
        assertEquals("a.mp3", music.fetchMusic().get(0).getName());
        music.delete(music.fetchMusic().get(0));
        assertEquals(1, music.fetchMusic().size());
        music.deleteAll();
        assertTrue(music.fetchMusic().isEmpty());
    }

    @Test
    public void playRecordIsFoundByItsPathThroughDes() throws Exception {
        PlayRecordDao records = new PlayRecordDao();
        records.add(new PlayRecord("/sdcard/Movies/a.mp4", 42000, "a.mp4", 0, 0, 0));
        // The second record is found by its video id, 121, and keeps its chapter tag of 2.
        records.add(new PlayRecord("http", 1000, "琅琊榜", 0, 121, 2));
        assertEquals(42000, records.fetchByUrl("/sdcard/Movies/a.mp4").getPlayTime());
        assertNull(records.fetchByUrl("/sdcard/Movies/b.mp4"));
        assertEquals(2, records.fetchByVideoId(121).getChapterTag());
        // The path column holds DesUtils' cipher text of the first path rather than the path
        // itself, so fetchByUrl must encrypt the path it is given in order to match it.
        android.database.Cursor raw = BucApplication.getDB().rawQuery("SELECT path FROM play_records", null);
        raw.moveToFirst();
        assertEquals(DesUtils.getInstance().encrypt("/sdcard/Movies/a.mp4"), raw.getString(0));
        raw.close();
        records.deleteAll();
        assertTrue(records.fetchAll().isEmpty());
    }

    @Test
    public void dataStoreReloadsItsListsAfterItsMemoryIsGone() throws Exception {
        // The constructor is private. A second instance made the same way has nothing in memory,
        // so its loads must come from what save persisted.
        Constructor<DataStore> constructor = DataStore.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        DataStore store = constructor.newInstance();
        Video video = new Video();
        video.setVideoID(101);
        Channel<Video> channel = new Channel<Video>();
        channel.setCID(1);
        channel.setContents(new ArrayList<Video>(Arrays.asList(video)));
        RecommendList recommend = new RecommendList();
        recommend.recommends = new ArrayList<Channel<Video>>(Arrays.asList(channel));
        recommend.recommendtopPics = new ArrayList<Video>(Arrays.asList(video));
        assertTrue(store.save(recommend));
        ChannelList channels = new ChannelList();
        channels.channels = new ArrayList<Channel<Video>>(Arrays.asList(channel));
        assertTrue(store.save(channels));
        LiveList lives = new LiveList();
        lives.lives = new ArrayList<Live>();
        lives.cacheTime = 77;
        assertTrue(store.save(lives));

        DataStore fresh = constructor.newInstance();
        RecommendList loaded = fresh.loadRecommendList();
        assertEquals(101, loaded.recommends.get(0).getContents().get(0).getVideoID());
        // The reloaded recommend list reports the saved list's cacheTime as its update time.
        assertEquals(recommend.cacheTime, fresh.getRecommendListLastUpdateTime());
        // Clearing a loaded list does not affect the next load, which again holds one video.
        loaded.recommends.get(0).getContents().clear();
        assertEquals(1, fresh.loadRecommendList().recommends.get(0).getContents().size());
        assertEquals(1, fresh.loadChannelList().get(0).getCID());
        // The live list's update time is its cacheTime field, 77, exactly as saved.
        assertEquals(77, fresh.getLiveListLastUpdateTime());
        assertTrue(fresh.loadLiveList().lives.isEmpty());
    }

    @Test
    public void netAndTheSharedAsyncClientFetchFromThePortal() throws Exception {
        // A blocking fetch of the top list, parsed with the deserializer registered for the exact
        // ResultMod<Video> type. The portal serves 5 rows, and the first row's image path ends in
        // /img/v101.png.
        String json = Net.getInstance().get(Config.TOPHT);
        Type type = new TypeToken<ResultMod<Video>>() {}.getType();
        Gson gson = new GsonBuilder().registerTypeAdapter(type, new VideoInfoJsonDeserializer().getRsJsonDeserializer()).create();
        ResultMod<Video> top = gson.fromJson(json, type);
        assertEquals(5, top.total);
        assertEquals("长江七号", top.rows.get(0).getTitle());
        assertTrue(top.rows.get(0).getTitleImg().endsWith("/img/v101.png"));

        RequestParams params = new RequestParams();
        params.add("key", "西游");
        // The shared async client calls onSuccess on the main looper, which awaitResults runs. The
        // search for 西游 returns video 102 first.
        Net.getInstance().getClient().get(Config.SEARCH, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                results.add(gson.fromJson(content, type));
            }
        });
        awaitResults(1);
        assertEquals(102, ((ResultMod<Video>) results.get(0)).rows.get(0).getVideoID());
    }

    @Test
    public void loadersParseChannelsContentsAndLives() throws Exception {
        // Each loader reports through its listener. Success and failure both add to results, so a
        // failure shows up as a message at the expected index instead of being lost.
        ChannelListLoader channels = new ChannelListLoader();
        channels.setOnCompletedListener(new ChannelListLoader.OnChannelCompletedListener() {
            public void onChannelCompletedFailed(String message) { results.add(message); }
            public void onChannelCompletedSucceed(int total, List<Channel<Video>> result) { results.add(result); }
            public void startChannelLoading() { }
        });
        channels.startLoading();
        awaitResults(1);
        List<Channel<Video>> list = (List<Channel<Video>>) results.get(0);
        // The fifth channel, at index 4, has CID 5 and its image under /img/c5.png.
        assertEquals("纪录片", list.get(4).getTitle());
        assertEquals(5, list.get(4).getCID());
        assertTrue(list.get(4).getTitleImage().endsWith("/img/c5.png"));

        ChannelContentsLoader contents = new ChannelContentsLoader();
        contents.setOnCompletedListener(new ChannelContentsLoader.OnChannelContentsCompletedListener() {
            public void onChannelContentsCompletedFailed(String message) { results.add(message); }
            public void onChannelContentsCompletedSucceed(int total, int page, int channelId, List<Video> result) {
                results.add(total + " " + page + " " + channelId + " " + result.size() + " " + result.get(0).getTitle());
            }
            public void startContentLoading(int channelId) { }
        });
        // Loads 18 per page, page 2, channel 1. The portal holds 20 items, so page 2 has 20 - 18 =
        // 2, reported as total, page, channel, count and first title.
        contents.startLoading(18, 2, 1);
        awaitResults(2);
        assertEquals("20 2 1 2 非诚勿扰", results.get(1));

        LiveListDataLoader lives = new LiveListDataLoader();
        lives.setOnCompletedListener(new LiveListDataLoader.OnCompletedListener() {
            public void onCompletedFailed(String message) { results.add(message); }
            public void onCompletedSucceed(int total, int page, List<Live> result) { results.add(result); }
        });
        // Page 1 at 18 per page gives 18 rows. The first row's current and next programmes are
        // parsed, and the next programme's date formats as 19:30.
        lives.startLoading(1, 18);
        awaitResults(3);
        Live first = ((List<Live>) results.get(2)).get(0);
        assertEquals(18, ((List<Live>) results.get(2)).size());
        assertEquals("新闻联播", first.getNowLive().getLiveContent());
        assertEquals("19:30", new SimpleDateFormat("HH:mm").format(first.getNextLive().getLiveDate()));

        // With the portal stopped, the same loader reports its failure message instead of
        // throwing.
        portal.stop();
        contents.startLoading(18, 1, 1);
        awaitResults(4);
        assertEquals("数据获取失败", results.get(3));
    }

    @Test
    public void detailsParseIntoTheVideoAndTheLive() throws Exception {
        Video video = new Video();
        video.setVideoID(121);
        // The deserializer fills the Video passed to it, so the parsed element is that same
        // object, now holding its genre, three items and a URL per item and quality.
        Gson gson = new GsonBuilder().registerTypeAdapter(Video.class, new VideoDetailJsonDeserializer(video)).create();
        List<Video> parsed = gson.fromJson(Net.getInstance().get(Config.VIDEOINFO + "?VideoID=121"),
                new TypeToken<List<Video>>() {}.getType());
        assertEquals(video, parsed.get(0));
        assertEquals("电视剧", video.getGenre());
        assertEquals(3, video.getItemList().size());
        assertTrue(video.getVideoUrl(1, 2).endsWith("/media/v121_2_1080.mp4"));
        // A URL for a combination the parsed video lacks comes back as null rather than throwing.
        assertNull(video.getVideoUrl(3, 0));
        assertNotEquals(video.getItemList(), ((Video) video.clone()).getItemList().subList(0, 1));

        // Live details parse with plain Gson; LiveID 3 yields the CCTV-3 title and its 480 stream.
        List<Live> lives = new Gson().fromJson(Net.getInstance().get(Config.LIVEINFO + "?LiveID=3"),
                new TypeToken<List<Live>>() {}.getType());
        assertEquals("CCTV-3 综艺", lives.get(0).getTitle());
        assertTrue(lives.get(0).getLivetv480().endsWith("/media/live3_480.m3u8"));
    }

    /**
     * Writes one media row using the store's column names. album_id is put only when album > 0, so
     * rows given 0 or -1 have no album. LocalJobsTest calls this method as well.
     */
    static void insert(ContentResolver resolver, android.net.Uri uri, String name, String path, long size, int duration, long album) {
        android.content.ContentValues values = new android.content.ContentValues();
        values.put("_display_name", name);
        values.put("_data", path);
        values.put("_size", size);
        values.put("duration", duration);
        if (album > 0) {
            values.put("album_id", album);
        }
        resolver.insert(uri, values);
    }

    @Test
    public void multimediaListsMusicAndVideoWithPinyinLetters() {
        // Installs the fake provider before any insert, so the rows land where MultimediaUtil
        // queries.
        MediaStoreFake.install();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        insert(resolver, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "稻香.mp3", "/sdcard/Music/稻香.mp3", 3000, 223000, 7);
        insert(resolver, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Yesterday.mp3", "/sdcard/Music/Yesterday.mp3", 2000, 125000, 8);
        // tone.mid is left out of getMusic, leaving two songs. Each song gets the first letter of
        // its pinyin or Latin name, D for 稻香 and Y for Yesterday, in that order.
        insert(resolver, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "tone.mid", "/sdcard/Music/tone.mid", 1000, 5000, 9);
        insert(resolver, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "a.mp4", "/sdcard/Movies/a.mp4", 9000, 60000, 0);
        // getMovie lists the single video row by its path.
        MultimediaUtil media = new MultimediaUtil(RuntimeEnvironment.getApplication());
        List<FileInfo> songs = media.getMusic();
        assertEquals(2, songs.size());
        assertEquals("D", songs.get(0).getLetter());
        assertEquals(223000, songs.get(0).getDuration());
        assertEquals("Y", songs.get(1).getLetter());
        assertEquals("/sdcard/Movies/a.mp4", media.getMovie().get(0).getPath());
    }
}
