package com.velnomex.bucphone;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.velnomex.MediaStoreFake;
import com.velnomex.bucphone.bean.FileInfo;
import com.velnomex.bucphone.image.WipicoImage;
import com.velnomex.wipico.util.DesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Local media jobs, from the app's start, with files on the phone's storage and the box stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LocalJobsTest extends AppTestBase {

    private LocalTabActivity localTab() throws InterruptedException {
        return (LocalTabActivity) tab(R.id.nav_local);
    }

    /**
     * The local tab hosts its lists as child activities, and this returns the one currently on
     * display.
     */
    private static Activity shown(LocalTabActivity local) {
        return local.getLocalActivityManager().getCurrentActivity();
    }

    private static File file(String path, int size) throws Exception {
        // Creates the parent folders and fills the file with the bytes 0, 1, 2 and so on, wrapping
        // at 256, so files of different sizes differ in both length and content.
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            bytes[i] = (byte) i;
        }
        Files.write(file.toPath(), bytes);
        return file;
    }

    /** What the box was sent as an encrypted local path, decrypted as the box does. */
    private static String sentUrl(String line) throws Exception {
        return DesUtils.getInstance().decrypt(line.substring(line.lastIndexOf(' ') + 1));
    }

    /** The box fetches the phone's URL from its media server. */
    private static void servesFile(String url, File file) throws Exception {
        // The URL must be exactly the server's origin followed by the file's absolute path, and
        // the body must match the file byte for byte.
        assertEquals("http://127.0.0.1:32222" + file.getPath(), url);
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(Files.readAllBytes(file.toPath()), in.readAllBytes());
        }
    }

    /** The media server shares the phone's storage only: the app's own data stays on the phone. */
    private void sharesNoPrivateFile() throws Exception {
        // The database file exists on disk, yet asking the media server for its path gives 403.
        String database = main.getDatabasePath("bucphone.db").getPath();
        assertTrue(new File(database).exists());
        assertEquals(403, ((java.net.HttpURLConnection) new URL("http://127.0.0.1:32222" + database).openConnection()).getResponseCode());
    }





    @Test
    public void localTabsSwitchAndMarkTheChosenOne() throws Exception {
        LocalTabActivity local = localTab();
        // The image list is shown first with its button marked. Each click swaps the child
        // activity and moves the selection.
        assertEquals(LocalImageListActivity.class, shown(local).getClass());
        assertTrue(local.findViewById(R.id.ab_image).isSelected());
        click(local, R.id.ab_audio);
        assertEquals(LocalAudioListActivity.class, shown(local).getClass());
        assertTrue(local.findViewById(R.id.ab_audio).isSelected());
        assertFalse(local.findViewById(R.id.ab_image).isSelected());
        click(local, R.id.ab_video);
        assertEquals(LocalVideoListActivity.class, shown(local).getClass());
        assertTrue(local.findViewById(R.id.ab_video).isSelected());
    }

    /** A real picture of about 1 MB: noise, which PNG cannot shrink. */
    private static File picture(String path) throws Exception {
        // Fills 600 × 500 = 300000 pixels with seeded noise, with the alpha forced to opaque. Seed
        // 1 gives the same picture on every run.
        int[] pixels = new int[600 * 500];
        Random random = new Random(1);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = 0xff000000 | random.nextInt();
        }
        // Size 0 only creates the empty file and its folders before the PNG is written over it.
        File file = file(path, 0);
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(pixels, 600, 500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void picturesAreListedWithLargeOnesReducedOrSayNone() throws Exception {
        // With no pictures present yet, the scan ends on the empty view and its message.
        Activity none = shown(localTab());
        until("the scan", () -> shown(none, R.id.imageEmptyView));
        assertEquals("没有找到图片", text(none, R.id.imageEmptyValue));

        // Of the three files, the small and the large picture are listed and the one under
        // Android/data is not, so the grid holds 2.
        file("DCIM/small.png", 2000);
        File big = picture("DCIM/Camera/big.png");
        file("Android/data/hidden.png", 2000);
        LocalImageListActivity images = reopen(LocalImageListActivity.class);
        GridView grid = (GridView) images.findViewById(R.id.mGridView);
        until("the pictures", () -> grid.getAdapter().getCount() == 2 && !shown(images, R.id.imageEmptyView));
        // Only the large picture gets a URL under /Wipico/image/, pointing to a reduced copy,
        // while the small one keeps a URL elsewhere. Every URL must name an existing file.
        for (WipicoImage image : BucApplication.listImages) {
            boolean reduced = image.getPath().equals(big.getPath());
            assertEquals(image.getUrl(), reduced, image.getUrl().contains("/Wipico/image/"));
            assertTrue(new File(image.getUrl()).exists());
        }
    }

    @Test
    public void pictureGoesToTheBoxWhereItsRemoteControlsIt() throws Exception {
        File first = file("DCIM/a.png", 3000);
        File second = file("DCIM/b.png", 4000);
        connectBox();
        Activity images = shown(localTab());
        GridView grid = (GridView) images.findViewById(R.id.mGridView);
        until("the pictures", () -> grid.getAdapter().getCount() == 2);
        // The test does not fix the list's order, so it picks the index by path.
        int tapped = BucApplication.listImages.get(0).getPath().equals(first.getPath()) ? 0 : 1;
        itemClick(grid, tapped);
        servesFile(sentUrl(box.await("openImage 127.0.0.1", 3000)), first);
        sharesNoPrivateFile();
        ImageControlActivity control = opened(images, ImageControlActivity.class);
        // Next sends the second picture and prev sends the first again. Rotate, zoom and stop each
        // send their own line to the box.
        click(control, R.id.image_next);
        servesFile(sentUrl(box.await("openImage 127.0.0.1", 3000)), second);
        click(control, R.id.image_prev);
        servesFile(sentUrl(box.await("openImage 127.0.0.1", 3000)), first);
        click(control, R.id.image_right);
        box.await("turnRightImage 127.0.0.1", 3000);
        click(control, R.id.image_zoom_out);
        box.await("zoomOutImage 127.0.0.1", 3000);
        click(control, R.id.image_stop);
        box.await("stopImage 127.0.0.1", 3000);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void musicByLetterPlaysOnTheBoxWithItsRemote() throws Exception {
        // Album 7's art is a file registered with the fake store. Only Angel.mp3, at i == 1, gets
        // album 7; the others get -1 and so have no album.
        MediaStoreFake store = MediaStoreFake.install();
        store.art.put(7L, file("Music/.art/7.png", 100));
        String[] names = {"稻香.mp3", "Angel.mp3", "大海.mp3"};
        File[] tracks = new File[names.length];
        for (int i = 0; i < names.length; i++) {
            tracks[i] = file("Music/" + names[i], 1000 + i);
            DataLayerTest.insert(RuntimeEnvironment.getApplication().getContentResolver(),
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, names[i], tracks[i].getPath(), 1000 + i, 180000, i == 1 ? 7 : -1);
        }
        LocalTabActivity local = localTab();
        click(local, R.id.ab_audio);
        Activity music = shown(local);
        ListView list = (ListView) music.findViewById(R.id.mListView);
        assertEquals(3, list.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            // Rows come in letter order: Angel first, then 稻香 and 大海, mapped from the names array
            // by {1, 0, 2}.
            assertEquals(names[new int[] {1, 0, 2}[i]], ((FileInfo) list.getAdapter().getItem(i)).getName());
        }
        com.velnomex.bucphone.view.SideBar sideBar = (com.velnomex.bucphone.view.SideBar) music.findViewById(R.id.sideBar);
        // Touching at height × 4.5 / LETTERS.length hits the middle of the fifth letter slot,
        // which the dialog shows as D. Section 4 starts at row 1, and section 1 starts at row 0,
        // where Angel is.
        sideBar.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 5,
                sideBar.getHeight() * 4.5f / com.velnomex.bucphone.view.SideBar.LETTERS.length, 0));
        assertEquals("D", text(music, R.id.sideBarDialog));
        assertEquals(1, ((android.widget.SectionIndexer) list.getAdapter()).getPositionForSection(4));
        assertEquals(0, ((android.widget.SectionIndexer) list.getAdapter()).getPositionForSection(1));
        // A row's album art is read and its file let go, however often the row is drawn.
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 20; i++) {
            list.getAdapter().getView(0, null, list);
        }
        assertTrue(new File("/proc/self/fd").list().length < open + 10);

        // Without a box, the tap only toasts; after connecting, row 0 sends Angel.mp3.
        itemClick(list, 0);
        assertEquals("未连接设备", toast());
        connectBox();
        itemClick(list, 0);
        servesFile(sentUrl(box.await("openAudio 127.0.0.1", 3000)), tracks[1]);
        MediaControlActivity control = opened(music, MediaControlActivity.class);
        assertEquals("Angel.mp3", text(control, R.id.media_title));
        until("the box's progress", () -> text(control, R.id.media_total_time).equals("03:00"));
        click(control, R.id.media_controller_player);
        box.await("pauseAudio 127.0.0.1", 3000);
        click(control, R.id.media_controller_player);
        box.await("playAudio 127.0.0.1", 3000);
        click(control, R.id.media_volum_up);
        box.await("addAudioVolume 127.0.0.1", 3000);
        // Forward sends the next row, 稻香, and backward sends Angel again.
        click(control, R.id.media_forward);
        servesFile(sentUrl(box.await("openAudio 127.0.0.1", 3000)), tracks[0]);
        click(control, R.id.media_backward);
        servesFile(sentUrl(box.await("openAudio 127.0.0.1", 3000)), tracks[1]);

        // Seeking to 178000 of the inserted 180000 ms sends setAudioSeek. When the track then
        // ends, the next row, 稻香, is sent and musicPosition becomes 1.
        drag((SeekBar) control.findViewById(R.id.media_progress), 178000);
        assertEquals("setAudioSeek 127.0.0.1 178000", box.await("setAudioSeek", 3000));
        servesFile(sentUrl(box.await("openAudio 127.0.0.1", 5000)), tracks[0]);
        assertEquals(1, BucApplication.musicPosition);
        // Stop sends stopAudio, followed by a control line with fixed values.
        click(control, R.id.btn_stop);
        box.await("stopAudio 127.0.0.1", 3000);
        assertEquals("control [34952, 18568, 4]", box.await("control", 3000));
    }

    @Test
    public void videosAreListedPlayOnThePhoneResumeAndGoToTheBox() throws Exception {
        // Creates a 5000-byte clip whose 95000 ms duration is set in ShadowMediaPlayer, plus a
        // text file that must not be listed.
        File clip = file("Movies/clip.mp4", 5000);
        file("Movies/notes.txt", 10);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getPath()), new ShadowMediaPlayer.MediaInfo(95000, 0));
        LocalTabActivity local = localTab();
        click(local, R.id.ab_video);
        Activity videos = shown(local);
        ListView list = (ListView) videos.findViewById(R.id.mListView);
        until("the videos", () -> list.getAdapter().getCount() == 1);
        // The row's subtitle is built from 5000 / 1024 = 4.88 KB and 95000 ms = 01:35.
        assertEquals("4.88KB  01:35", ((android.widget.TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.row_subtitle)).getText().toString());

        itemClick(list, 0);
        LocalVideoPlayerActivity player = opened(videos, LocalVideoPlayerActivity.class);
        assertEquals(clip.getPath(), playing(player));
        prepared(player);
        // From position 0, one forward tap reaches 15000 ms, which leaving the player saves as a
        // play record under the clip's path.
        click(player, R.id.player_forward);
        leave(player);
        assertEquals(15000, new com.velnomex.bucphone.db.PlayRecordDao().fetchByUrl(clip.getPath()).getPlayTime());

        connectBox();
        Activity setting = tab(R.id.nav_setting);
        // The first row of the history screen reopens the clip, and the player resumes at the
        // saved 15000.
        click(setting, R.id.setting_history);
        HistoryActivity history = opened(setting, HistoryActivity.class);
        itemClick((ListView) history.findViewById(R.id.mListView), 0);
        LocalVideoPlayerActivity resumed = opened(history, LocalVideoPlayerActivity.class);
        prepared(resumed);
        assertEquals(15000, position(resumed));

        // The remote button sends openVideo and then a player 1107 line whose remainder is the
        // clip's URL on the media server.
        click(resumed, R.id.btn_remote);
        box.await("openVideo 127.0.0.1", 3000);
        servesFile(box.await("player 1107", 3000).substring("player 1107 ".length()), clip);
        MediaControlActivity control = opened(resumed, MediaControlActivity.class);
        until("the box's progress", () -> text(control, R.id.media_total_time).equals("03:00")
                && !text(control, R.id.media_current_time).equals("00:00"));
        // Stopping the box control returns the box's position in its result. Fed back to the
        // player, that result makes it resume at the same position.
        click(control, R.id.btn_stop);
        long position = shadowOf(control).getResultIntent().getLongExtra("position", -1);
        shadowOf(resumed).receiveResult(shadowOf(resumed).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, shadowOf(control).getResultIntent());
        prepared(resumed);
        assertEquals(position, position(resumed));
    }
}
