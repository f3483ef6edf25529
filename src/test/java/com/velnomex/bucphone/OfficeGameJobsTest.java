/*
 * Drives the Office and Game tabs of the running app end to end. Files are written into external
 * storage and scanned into the Office list, documents are uploaded to the box and opened there,
 * and the game grid is checked as it merges the portal's list with what the box reports. Each test
 * starts from the main screen that AppTestBase gives and selects a tab. It then waits on the box's
 * recorded messages or on adapter counts, because scans, uploads and syncs finish off the main
 * thread. The helpers keep view lookups out of the tests, and confirm must only be called while
 * the confirm dialog is the latest dialog shown.
 */
package com.velnomex.bucphone;

import android.app.Activity;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ListView;

import com.velnomex.bucphone.bean.FileInfo;
import com.velnomex.bucphone.bean.GameBean;
import com.velnomex.bucphone.dialog.ConfirmDialog;
import com.velnomex.bucphone.widget.ptr.PullToRefreshGridView;
import com.velnomex.bucphone.widget.ptr.PullToRefreshListView;
import com.velnomex.wipico.client.ActionHelper;
import com.velnomex.wipico.client.DeviceStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Office and game jobs, from the app's start, with the box and portal stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class OfficeGameJobsTest extends AppTestBase {

    /**
     * Writes size zero bytes under external storage, creating any missing folders first, so a
     * nested path such as Documents/a.doc can be scanned; an existing file is overwritten.
     */
    private static void file(String path, int size) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[size]);
    }

    /**
     * Returns the list inside the pull-to-refresh view; its adapter holds one row ahead of the
     * documents, so the first document is at position 1 and an empty tab has a count of 1.
     */
    private static ListView documents(Activity office) {
        return ((PullToRefreshListView) office.findViewById(R.id.fileListView)).getRefreshableView();
    }

    /** The documents of the chosen tab, after a pull down scanned the storage. */
    private Activity scanned(int count) throws Exception {
        Activity office = tab(R.id.nav_office);
        pull(office.findViewById(R.id.fileListView));
        // The count + 1 allows for that leading row, so scanned(1) waits for an adapter count of 2
        // and scanned(0) for a count of 1.
        until("the scan", () -> documents(office).getAdapter().getCount() == count + 1);
        return office;
    }

    /**
     * Searches the grid linearly by package name and returns null when the game is absent, so a
     * caller that reads its state must already know the game is listed.
     */
    private static GameBean game(GridView grid, String gamePackage) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (gamePackage.equals(((GameBean) grid.getAdapter().getItem(i)).getGamePackage())) {
                return (GameBean) grid.getAdapter().getItem(i);
            }
        }
        return null;
    }

    /**
     * Uses the same search as game but gives the adapter position for clicks; -1 when the package
     * is absent.
     */
    private static int position(GridView grid, String gamePackage) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (gamePackage.equals(((GameBean) grid.getAdapter().getItem(i)).getGamePackage())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Presses the confirm button of the latest dialog, so it must follow the click that showed the
     * confirm dialog; run(100) then lets the work the button started go ahead before the next
     * check.
     */
    private static void confirm() throws InterruptedException {
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        run(100);
    }

    @Test
    public void businessScansOfficeFilesIntoItsTabsOrSaysNone() throws Exception {
        // With no files written the scan finds nothing, and the empty view shows with its
        // pull-down hint.
        Activity office = scanned(0);
        assertTrue(shown(office, R.id.officeEmptyView));
        assertEquals("未找到文件，下拉刷新", text(office, R.id.officeEmptyValue));

        // Six files sit across the root and two subfolders. The Word tab, selected first, must
        // count both a.doc and b.DOCX, so the extension match ignores case and the scan enters
        // subfolders.
        for (String name : new String[] {"Documents/a.doc", "Documents/b.DOCX", "c.xlsx", "Slides/d.ppt", "e.pdf", "f.txt"}) {
            file(name, 100);
        }
        pull(office.findViewById(R.id.fileListView));
        // The count of 3 is the two Word files plus the leading row, which also shows f.txt is not
        // among them.
        until("the Word files", () -> documents(office).getAdapter().getCount() == 3);
        // Each tab button refilters the same scan without another pull, and the chosen button is
        // marked selected.
        click(office, R.id.ab_excel);
        assertEquals("c.xlsx", ((FileInfo) documents(office).getAdapter().getItem(1)).getName());
        assertTrue(office.findViewById(R.id.ab_excel).isSelected());
        click(office, R.id.ab_ppt);
        // The PPT tab's count of 2 is d.ppt plus the leading row.
        assertEquals(2, documents(office).getAdapter().getCount());
        click(office, R.id.ab_pdf);
        assertEquals("e.pdf", ((FileInfo) documents(office).getAdapter().getItem(1)).getName());
        assertTrue(!shown(office, R.id.officeEmptyView));
    }

    @Test
    public void documentUploadsOpensOnTheBoxWithItsRemote() throws Exception {
        // The 300000-byte document takes long enough to upload for the tab switch below, and its
        // size can be compared on the box afterwards.
        file("Documents/report.doc", 300000);
        file("e.pdf", 100);
        // The count is 1 because only report.doc is a Word file; e.pdf belongs to the PDF tab.
        Activity office = scanned(1);
        // Before connectBox no device is known, so the click only raises a toast.
        itemClick(documents(office), 1);
        assertEquals("无可用的设备", toast());

        connectBox();
        // The document click needs this file client, and waiting for it keeps the click from
        // finding it null.
        until("the file connection", () -> MainActivity.mWipicoFileClient != null);
        // The item is clicked directly and the main looper idled once, rather than through
        // itemClick, so the tab switch lands while the upload is still going.
        documents(office).performItemClick(null, 1, 1);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // The user turns to the PDF tab while the document goes up: the document still opens.
        office.findViewById(R.id.ab_pdf).performClick();
        // Opening a document first sends the same control message as the touch pad's home key,
        // then shows the transfer dialog.
        assertEquals("control [34952, 18568, 3]", box.await("control", 3000));
        assertEquals("传输文件", ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogTitle)).getText().toString());
        // The box is asked to open the file under its Office folder, and the copy there must be
        // the full 300000 bytes.
        assertEquals("openOffice /mnt/sdcard/Office/report.doc true", box.await("openOffice", 10000));
        assertEquals(300000, new File(box.root, "sdcard/Office/report.doc").length());
        // The Office remote opens after the document, and its page-up key goes to the box as a
        // control message.
        OfficeControlActivity remote = opened(office, OfficeControlActivity.class);
        click(remote, R.id.key_page_up);
        assertEquals("control [34952, 18568, 92]", box.await("control", 3000));

        // With the device state set to disconnected, the click is refused with a toast.
        MainActivity.device_state = DeviceStatus.STATUS_DISCONNECTED;
        itemClick(documents(office), 1);
        assertEquals("设备连接中断，请检查设备的连通性", toast());

        // The box has a file where its Office folder was: the upload fails, and says so.
        MainActivity.device_state = DeviceStatus.STATUS_CONNECTED;
        // The Office folder is emptied and then deleted, since File.delete fails on a non-empty
        // folder. A file of the same name then takes its place, so the upload has nowhere to store
        // the document.
        File share = new File(box.root, "sdcard/Office");
        for (File old : share.listFiles()) {
            old.delete();
        }
        share.delete();
        Files.write(share.toPath(), new byte[0]);
        itemClick(documents(office), 1);
        // The failure is reported asynchronously, hence the wait on the toast rather than a direct
        // assert.
        until("the failure told", () -> "文件上传失败".equals(toast()));
    }

    @Test
    public void gamesMergeThePortalsWithTheBoxsAndFollowTheBox() throws Exception {
        connectBox();
        Activity games = tab(R.id.nav_game);
        GridView grid = ((PullToRefreshGridView) games.findViewById(R.id.mGridView)).getRefreshableView();
        // The count check runs first in the &&, so game is only called once all five games are
        // listed and chess is found.
        until("the merged games", () -> grid.getAdapter().getCount() == 5
                && game(grid, "com.velnomex.game.chess").getGameState() == GameBean.GameState.INSTALL);
        // On the box tetris and chess are installed and birds is not, and an installed tile shows
        // the 已安装 label.
        assertEquals(GameBean.GameState.INSTALL, game(grid, "com.velnomex.game.tetris").getGameState());
        assertEquals(GameBean.GameState.UNINSTALL, game(grid, "com.velnomex.game.birds").getGameState());
        assertEquals("已安装", ((android.widget.TextView) grid.getAdapter().getView(position(grid, "com.velnomex.game.chess"),
                null, grid).findViewById(R.id.game_state)).getText().toString());

        // The box's launcher lists a new game without icon bytes and tells the phones.
        Files.write(new File(box.root, "sdcard/download/game.data").toPath(), ("{\"game\":[{\"id\":1,\"name\":\"tetris\","
                + "\"packname\":\"com.velnomex.game.tetris\",\"icon\":\"[]\"},{\"id\":2,\"name\":\"go\","
                + "\"packname\":\"com.velnomex.game.go\",\"icon\":\"[]\"}]}").getBytes(java.nio.charset.StandardCharsets.UTF_8));
        // The written game.data lists tetris and a new game, go, both with an empty icon array;
        // after the broadcast, go must appear in the grid even without icon bytes.
        RuntimeEnvironment.getApplication().sendBroadcast(new android.content.Intent("com.velnomex.wipico.BROADCAST_WIPICO_SYNC_GAME"));
        until("the box's new game", () -> game(grid, "com.velnomex.game.go") != null);

        // Requests are counted from before, so only a /api/game request made by this pull
        // satisfies the wait.
        int before = portal.requests.size();
        pull(games.findViewById(R.id.mGridView));
        until("a refresh", () -> portal.requests.stream().skip(before).anyMatch(r -> r.startsWith("/api/game")));

        // Installing through ActionHelper rather than the grid checks that the grid follows a
        // change made on the box, turning birds to INSTALL.
        ActionHelper.installGame("com.velnomex.game.birds", "http://127.0.0.1:32230/download/birds.apk", MainActivity.mDevice);
        until("the box's game sync", () -> game(grid, "com.velnomex.game.birds").getGameState() == GameBean.GameState.INSTALL);
    }

    @Test
    public void gamesInstallOpenAndUninstallOnTheBox() throws Exception {
        connectBox();
        Activity games = tab(R.id.nav_game);
        GridView grid = ((PullToRefreshGridView) games.findViewById(R.id.mGridView)).getRefreshableView();
        until("the merged games", () -> grid.getAdapter().getCount() == 5
                && game(grid, "com.velnomex.game.chess").getGameState() == GameBean.GameState.INSTALL);

        // Racing is not installed, so its click asks for confirmation first. The box then gets an
        // installGame whose URL is the portal's download path with the package name and .apk
        // appended.
        itemClick(grid, position(grid, "com.velnomex.game.racing"));
        confirm();
        assertEquals("installGame com.velnomex.game.racing http://127.0.0.1:32230/download/com.velnomex.game.racing.apk",
                box.await("installGame", 3000));
        until("installed", () -> game(grid, "com.velnomex.game.racing").getGameState() == GameBean.GameState.INSTALL);

        // An installed game opens: the home-key control goes out first, then openGame, and after
        // run(300) the game pad opens, whose B key is checked.
        itemClick(grid, position(grid, "com.velnomex.game.chess"));
        assertEquals("control [34952, 18568, 3]", box.await("control", 3000));
        box.await("openGame com.velnomex.game.chess", 3000);
        run(300);
        GameControlActivity pad = opened(games, GameControlActivity.class);
        click(pad, R.id.key_b);
        assertEquals("control [34952, 18568, 97]", box.await("control", 3000));

        // Long clicks call the listener directly. Tetris, though installed, refuses to uninstall
        // with a toast. Chess asks for confirmation, is uninstalled on the box and turns
        // UNINSTALL.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, position(grid, "com.velnomex.game.tetris"), 0);
        assertEquals("此应用无法卸载", toast());
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, position(grid, "com.velnomex.game.chess"), 0);
        confirm();
        box.await("uninstallGame com.velnomex.game.chess", 3000);
        until("uninstalled", () -> game(grid, "com.velnomex.game.chess").getGameState() == GameBean.GameState.UNINSTALL);
    }
}
