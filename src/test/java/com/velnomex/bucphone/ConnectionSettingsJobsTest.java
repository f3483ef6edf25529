package com.velnomex.bucphone;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velnomex.bucphone.service.UpdateAppService;
import com.velnomex.bucphone.util.PreferenceUtil;
import com.velnomex.stubs.box.BoxStandIn;
import com.velnomex.wipico.client.ActionHelper;
import com.velnomex.wipico.client.DeviceStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Connection, settings and app jobs, from the app's start, with the box and portal stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionSettingsJobsTest extends AppTestBase {

    /**
     * Opens the settings tab and its scan entry, and returns the ScanActivity that the click
     * started from the settings screen.
     */
    private ScanActivity scanScreen() throws InterruptedException {
        Activity setting = tab(R.id.nav_setting);
        click(setting, R.id.setting_scan);
        return opened(setting, ScanActivity.class);
    }

    /**
     * Walks every broadcast the application has sent and keeps the last one whose action matches,
     * so repeated sends of one action yield the newest intent. It returns null when none was sent,
     * which the waiting conditions below rely on.
     */
    private Intent lastBroadcast(String action) {
        Intent last = null;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            last = action.equals(intent.getAction()) ? intent : last;
        }
        return last;
    }

    /**
     * Builds a scan result by hand. The BSSID ends with the SSID's length, so "Office" gets
     * 00:11:22:33:44:6 and "Cafe" gets 00:11:22:33:44:4, which keeps the three networks used below
     * distinct. All of them share a level of -50.
     */
    private static ScanResult network(String ssid, String capabilities) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = "00:11:22:33:44:" + ssid.length();
        result.capabilities = capabilities;
        result.level = -50;
        return result;
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() throws Exception {
        // The first back press on a tab only shows the press-again toast and leaves the activity
        // running.
        tab(R.id.nav_setting);
        back(main);
        assertEquals("再按一次退出应用", toast());
        assertFalse(main.isFinishing());
        // The app leaves by calling System.exit. This manager turns that call into a
        // SecurityException carrying the status, so the exit can be observed without stopping the
        // test JVM.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            // Allows every other permission check, including the one the finally block needs to
            // put the previous manager back.
            @Override
            public void checkPermission(java.security.Permission permission) {
            }
        });
        try {
            // Switching tab between the presses still counts as the second press. A back press
            // that does not exit reaches the AssertionError, which the catch clause does not
            // swallow.
            tab(R.id.nav_local);
            back(main);
            throw new AssertionError("the app stayed");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
        assertTrue(main.isFinishing());
    }

    @Test
    public void pairingWithTheBoxByItsCode() throws Exception {
        // Waits for discovery to list the box, so that the scan screen opens on the verification
        // view for it.
        until("the box found", () -> !MainActivity.listDevices.isEmpty());
        ScanActivity scan = scanScreen();
        assertTrue(shown(scan, R.id.layout_verification));
        assertEquals(BoxStandIn.NAME, text(scan, R.id.verification_device_name));
        // The box logs the code it displays as the last word of its verification line, and cutting
        // after the last space extracts it.
        String shownOnBox = box.await("verification 1 " + Build.PRODUCT, 3000);
        String code = shownOnBox.substring(shownOnBox.lastIndexOf(' ') + 1);

        ((EditText) scan.findViewById(R.id.et_verification)).setText("x" + code);
        // The code was typed with a leading x, so it is wrong: the toast reports the error and the
        // device state stays not connected.
        click(scan, R.id.btn_confirm);
        assertEquals("验证码错误", toast());
        assertEquals(DeviceStatus.STATUS_NO_CONNECTED, MainActivity.device_state);

        // The retry goes through taps on the same input and button rather than a plain setText and
        // click.
        EditText input = (EditText) scan.findViewById(R.id.et_verification);
        tap(input);
        input.setText(code);
        tap(scan.findViewById(R.id.btn_confirm));
        // The box must receive the phone's product name and the exact code, and then an
        // updateDevice line listing the phone, before the screen switches.
        assertEquals("verification 2 " + Build.PRODUCT + " " + code, box.await("verification 2", 3000));
        box.await("updateDevice [" + Build.PRODUCT, 3000);
        // The connected view alone is not enough: the test also waits until the file client exists
        // and can see /sdcard/Wipico on the box.
        until("the connected view and the file connection", () -> shown(scan, R.id.layout_connected)
                && MainActivity.mWipicoFileClient != null && MainActivity.mWipicoFileClient.isExistFile("/sdcard/Wipico"));
        assertEquals("已成功连接 Wipico-Box 手机伴侣！", text(scan, R.id.tv_connected));

        // Disconnecting clears the device at once, and within 9000 ms the box also reports an
        // empty device list.
        click(scan, R.id.btn_disconnct_device);
        assertEquals(null, MainActivity.getDevice());
        // The screen heard the scan's news while connected; disconnected, it sends a new code.
        assertTrue(shown(scan, R.id.layout_verification));
        box.await("verification 1 " + Build.PRODUCT, 3000);
        assertEquals("updateDevice []", box.await("updateDevice", 9000));
    }

    @Test
    public void aBoxPairedTodayReconnectsAndAGoneBoxShowsDisconnected() throws Exception {
        // Stores the box as the paired device with a pairing time 23 hours back. The app must
        // still treat this as a recent pairing and reconnect without asking for a code.
        PreferenceUtil.getInstance(main).setDevice(BoxStandIn.NAME);
        PreferenceUtil.getInstance(main).setSysTime(System.currentTimeMillis() - 23 * 3600 * 1000);
        box.await("updateDevice [", 5000);
        until("the reconnection",
                () -> MainActivity.device_state == DeviceStatus.STATUS_CONNECTED && MainActivity.getDevice() != null);
        ScanActivity scan = scanScreen();
        assertTrue(shown(scan, R.id.layout_connected));

        box.stop();
        until("the box gone",
                () -> MainActivity.device_state == DeviceStatus.STATUS_DISCONNECTED && shown(scan, R.id.layout_disconnect));
        assertEquals("手机伴侣 Wipico-Box 已断开连接！", text(scan, R.id.tv_disconnect));
        click(scan, R.id.btn_rescanning);
        assertEquals(DeviceStatus.STATUS_NO_CONNECTED, MainActivity.device_state);
        assertTrue(shown(scan, R.id.layout_scan));
    }

    @Test
    public void boxWifiMovesForgetsAndRefusesShortPasswords() throws Exception {
        connectBox();
        // Three scan results go into the shadow Wi-Fi manager. The popup lists only two of them,
        // and its first row is Office.
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(Arrays.asList(network("Office", "[WPA2-PSK-CCMP][ESS]"),
                network("Wipico-Box", "[ESS]"), network("Cafe", "[ESS]")));
        Activity setting = tab(R.id.nav_setting);
        // Records the threads alive before the Wi-Fi screen opens; once the screen is closed, no
        // thread it started may remain.
        java.util.Set<Thread> before = handlerThreads();
        click(setting, R.id.setting_wlan_box);
        WlanActivity wlan = opened(setting, WlanActivity.class);
        assertTrue(shown(wlan, R.id.layout_ssid));
        click(wlan, R.id.ssid);
        PopupWindow networks = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) networks.getContentView().findViewById(R.id.mListView);
        assertEquals(2, list.getAdapter().getCount());
        itemClick(list, 0);
        assertEquals("Office", text(wlan, R.id.mSSID));

        ((EditText) wlan.findViewById(R.id.password)).setText("short");
        // Passwords shorter than 8 characters are refused locally with a toast and never sent.
        // Forget works without a password and names the chosen SSID.
        click(wlan, R.id.btn_confirm);
        assertEquals("密码不能少于8位", toast());
        click(wlan, R.id.btn_forget);
        assertEquals("forgetWifi Office", box.await("forgetWifi", 3000));
        ((EditText) wlan.findViewById(R.id.password)).setText("secret99");
        // The change line carries the SSID, the password and the capabilities string of the picked
        // scan result, and sending it finishes the screen.
        click(wlan, R.id.btn_confirm);
        assertEquals("changeWifi Office secret99 [WPA2-PSK-CCMP][ESS]", box.await("changeWifi", 3000));
        assertTrue(wlan.isFinishing());
        close(wlan);
        noThreadLeftBy(before);
    }

    @Test
    public void settingsKeepChoicesAndReachTheBox() throws Exception {
        Activity setting = tab(R.id.nav_setting);
        // Each choice is written to PreferenceUtil at once: hd stores definition 1, and the 3G
        // switch turns to false.
        click(setting, R.id.hd);
        assertEquals(1, PreferenceUtil.getInstance(main).getDefinition());
        click(setting, R.id.setting_3g);
        assertFalse(PreferenceUtil.getInstance(main).get3G());
        // Without a connected box, the screen command is refused with a toast.
        click(setting, R.id.setting_set_screen_upper);
        assertEquals("未连接手机伴侣，请连接！", toast());

        connectBox();
        // Both screen commands are broadcast, and the wait holds until the newest one carries
        // screen_type 0.
        click(setting, R.id.setting_set_screen_upper);
        click(setting, R.id.setting_set_screen_lower);
        until("the screen broadcasts", () -> lastBroadcast("android.intent.action.myScreenReceiver") != null
                && lastBroadcast("android.intent.action.myScreenReceiver").getIntExtra("screen_type", -1) == 0);
        // Picks row 2 of the resolution dialog and confirms it; the broadcast's resolution_type is
        // that row's index, 2.
        click(setting, R.id.setting_set_resolution);
        ListView resolutions = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogList);
        shadowOf(resolutions).performItemClick(2);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        until("the resolution", () -> lastBroadcast("android.intent.action.myResolutionReceiver") != null);
        assertEquals(2, lastBroadcast("android.intent.action.myResolutionReceiver").getIntExtra("resolution_type", -1));
        // Factory reset also goes out as a broadcast once its confirm dialog is accepted.
        click(setting, R.id.setting_init_box);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        until("the factory reset", () -> lastBroadcast("android.intent.action.myRecoveryReceiver") != null);

        // Recreating the settings screen and closing it must end any handler threads it started.
        java.util.Set<Thread> before = handlerThreads();
        close(reopen(SettingActivity.class));
        noThreadLeftBy(before);

        // Pictures shown earlier fill the image loader's disk cache. Clearing empties that
        // directory and removes every key from the memory cache.
        File cached = ImageLoader.getInstance().getDiskCache().getDirectory();
        until("pictures in the cache", () -> cached.list() != null && cached.list().length > 0);
        click(setting, R.id.setting_clear_cache);
        assertEquals("清除完成", toast());
        assertEquals(0, cached.list().length);
        assertTrue(ImageLoader.getInstance().getMemoryCache().keys().isEmpty());
    }

    @Test
    public void updateDownloadsTheNewerVersionAndOffersItOrSaysNone() throws Exception {
        // The portal offers a newer version, and confirming the offer starts UpdateAppService with
        // its update action.
        Activity setting = tab(R.id.nav_setting);
        click(setting, R.id.setting_update);
        until("the offer", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("com.velnomex.bucphone.UPDATE_APP_SERVICE", start.getAction());
        // called directly, so the looper cannot run the download's end (which cancels the notice) before it is read;
        // killed, the service gets its download back
        assertEquals(android.app.Service.START_REDELIVER_INTENT,
                Robolectric.buildService(UpdateAppService.class, start).create().get().onStartCommand(start, 0, 1));
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The download's notice is posted under id 1234 with the update ticker text.
        Notification shown = shadowOf(notifications).getNotification(1234);
        assertEquals("手机伴侣更新", shown.tickerText.toString());
        // Once the download finishes, the service starts an install activity for the apk type. The
        // saved file is 64 * 1024 = 65536 bytes and lies under Wipico/bucphone-2.0.apk.
        until("the install offer", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(64 * 1024, new File(install.getData().getPath()).length());
        assertTrue(install.getData().getPath().endsWith("/Wipico/bucphone-2.0.apk"));

        // An apk the server no longer has is not offered for install.
        Intent gone = new Intent(start).putExtra("path", "http://127.0.0.1:32230/old/bucphone-1.5.apk");
        UpdateAppService service = Robolectric.buildService(UpdateAppService.class, gone).create().get();
        service.onStartCommand(gone, 0, 2);
        // The failed download stops the service itself, starts no install and leaves no file
        // behind.
        until("the failed download", () -> shadowOf(service).isStoppedBySelf());
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(new File(android.os.Environment.getExternalStorageDirectory(), "Wipico/bucphone-1.5.apk").exists());

        // With the portal's versionCode lowered to 1, the check finds nothing newer and only
        // toasts.
        portal.data.getAsJsonObject("update").addProperty("versionCode", 1);
        click(setting, R.id.setting_update);
        until("no new version", () -> "未检测到新版本".equals(toast()));
    }

    @Test
    public void controlOpensTheRemoteForWhatTheBoxRunsAndAboutShowsItsVersion() throws Exception {
        connectBox();
        Activity setting = tab(R.id.nav_setting);
        // Opening music on the box sets its run type to 2. This makes the control entry open
        // MediaControlActivity with type 1 and the music title.
        ActionHelper.sendKeyboardWrite("x", MainActivity.mDevice);
        com.velnomex.wipico.client.AudioHelper.getInstance(main).openAudio("/sdcard/a.mp3", MainActivity.mDevice);
        until("the box playing music", () -> MainActivity.getDeviceRunType() == 2);
        click(setting, R.id.setting_control);
        MediaControlActivity music = opened(setting, MediaControlActivity.class);
        assertEquals(1, music.getIntent().getIntExtra("type", 0));
        assertEquals("我的音乐", text(music, R.id.media_title));
        // The phone's music list is empty: the box's track ends with no next one to send.
        drag((android.widget.SeekBar) music.findViewById(R.id.media_progress), 179000);
        until("no next track", () -> "无下一首歌曲".equals(toast()));
        // Video on the box gives run type 3, and the same screen opens titled for video.
        com.velnomex.wipico.client.VideoHelper.getInstance(main).openVideo("/sdcard/a.mp4", MainActivity.mDevice);
        until("the box playing video", () -> MainActivity.getDeviceRunType() == 3);
        click(setting, R.id.setting_control);
        assertEquals("我的视频", text(opened(setting, MediaControlActivity.class), R.id.media_title));

        // The About screen shows the Android line and the app line, with the version text
        // separated by blank lines.
        click(setting, R.id.setting_app_info);
        AboutActivity about = opened(setting, AboutActivity.class);
        assertEquals("Android  1.0\n\n手机伴侣  1.0", text(about, R.id.version));
    }
}
