package com.velnomex.wipico;

import android.content.Context;
import android.content.Intent;

import com.velnomex.stubs.host.Phone;
import com.velnomex.stubs.box.BoxStandIn;
import com.velnomex.wipico.bean.Device;
import com.velnomex.wipico.bean.ImageTransform;
import com.velnomex.wipico.client.ActionHelper;
import com.velnomex.wipico.client.AudioHelper;
import com.velnomex.wipico.client.ImageHelper;
import com.velnomex.wipico.client.PulseHelper;
import com.velnomex.wipico.client.VideoHelper;
import com.velnomex.wipico.util.DesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The phone's commands, sent by the helpers, as the box's WipicoServer hands them on. */
@RunWith(RobolectricTestRunner.class)
public class CommandPathTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Device box = new Device(BoxStandIn.NAME, "127.0.0.1");
    private Context context;
    private BoxStandIn boxStandIn;

    @Before
    public void setUp() throws Exception {
        Phone.setUp();
        context = RuntimeEnvironment.getApplication();
        // Each test gets a new box that stores files in the temporary folder, so no state carries
        // over between tests.
        boxStandIn = new BoxStandIn(context, folder.getRoot());
        boxStandIn.start();
    }

    @After
    public void tearDown() {
        boxStandIn.stop();
    }

    /**
     * The first space-separated word of the expected line is the command name to wait for, for up
     * to 3000 ms; for example "forgetWifi Office" waits for a forgetWifi line and must then equal
     * it exactly.
     */
    private void expect(String line) throws InterruptedException {
        assertEquals(line, boxStandIn.await(line.split(" ")[0], 3000));
    }

    @Test
    public void appsAndGamesOpenOnTheBox() throws Exception {
        ActionHelper.openFile("/sdcard/a.txt", box);
        expect("openFile /sdcard/a.txt");
        ActionHelper.openApk("com.example", "com.example.Main", 3, box);
        expect("openAppByClass com.example com.example.Main 3");
        ActionHelper.openGame("com.game", box);
        expect("openGame com.game");
        ActionHelper.installGame("com.game", "http://127.0.0.1/g.apk", box);
        expect("installGame com.game http://127.0.0.1/g.apk");
        ActionHelper.uninstallGame("com.game", box);
        expect("uninstallGame com.game");
        ActionHelper.openOffice("/mnt/sdcard/Office/a.doc", box);
        // The office command adds a trailing false after the path, which the expected line has to
        // match.
        expect("openOffice /mnt/sdcard/Office/a.doc false");
    }

    @Test
    public void keyboardWritesAndDeletes() throws Exception {
        ActionHelper.sendKeyboardWrite("你好", box);
        expect("keyboardWrite 你好");
        ActionHelper.sendKeyboardDelete(box);
        expect("keyboardDelete");
        // Besides reaching the box, the keyboard-delete path sends a local broadcast with the
        // KEYBOARD_DELETE action, which the test looks for among the application's sent
        // broadcasts.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertTrue(sent.stream().anyMatch(i -> "com.keyboard.KEYBOARD_DELETE".equals(i.getAction())));
    }

    @Test
    public void dlnaStartsAndStops() throws Exception {
        ActionHelper.startDlnaService(box);
        expect("startDlna");
        ActionHelper.stopDlnaService(box);
        expect("stopDlna");
    }

    @Test
    public void pairingAndWifiReachTheBox() throws Exception {
        ActionHelper.sendVerification(1, "phone", "0427", box);
        expect("verification 1 phone 0427");
        ActionHelper.changeWifi("Office", "secret99", "[WPA2-PSK-CCMP]", box);
        expect("changeWifi Office secret99 [WPA2-PSK-CCMP]");
        ActionHelper.forgetWifi("Office", box);
        expect("forgetWifi Office");
    }

    @Test
    public void screenResolutionAndRecoveryAreBroadcastOnTheBox() throws Exception {
        ActionHelper.sendAdjustScreen(1, box);
        ActionHelper.sendResolution(3, box);
        ActionHelper.sendRecovery(box);
        Intent screen = null, resolution = null, recovery = null;
        // These three commands end up as broadcasts on the box, which only go out while the main
        // looper runs. So the test runs the looper in steps of 30 and rescans all broadcasts, for
        // at most 100 rounds, stopping as soon as the recovery intent (from the last call) has
        // been seen.
        for (int i = 0; i < 100 && recovery == null; i++) {
            BoxStandIn.runMainLooper(30);
            for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
                switch (intent.getAction()) {
                    case "android.intent.action.myScreenReceiver": screen = intent; break;
                    case "android.intent.action.myResolutionReceiver": resolution = intent; break;
                    case "android.intent.action.myRecoveryReceiver": recovery = intent; break;
                    default: break;
                }
            }
        }
        // The screen and resolution values passed to the helpers come through unchanged as int
        // extras.
        assertEquals(1, screen.getIntExtra("screen_type", -1));
        assertEquals(3, resolution.getIntExtra("resolution_type", -1));
        assertTrue(recovery != null);
    }

    @Test
    public void imageCommandsReachTheBox() throws Exception {
        ImageHelper images = ImageHelper.getInstance(context);
        images.openImage("/sdcard/DCIM/a.jpg", box);
        String open = boxStandIn.await("openImage", 3000);
        assertEquals("http://127.0.0.1:32222/sdcard/DCIM/a.jpg",
                DesUtils.getInstance().decrypt(open.substring(open.lastIndexOf(' ') + 1)));
        images.turnLeft(box);
        expect("turnLeftImage 127.0.0.1");
        images.turnRight(box);
        expect("turnRightImage 127.0.0.1");
        images.zoomIn(box);
        expect("zoomInImage 127.0.0.1");
        images.zoomOut(box);
        expect("zoomOutImage 127.0.0.1");
        images.transform(box, new ImageTransform(2, 1.5f, 2.5f, 90f, 3f, 4f, 5f, 6f));
        // Float arguments are written with Java's float-to-string form, so 90f appears as 90.0 and
        // 1.5f as 1.5.
        expect("transformImage 127.0.0.1 2 1.5 2.5 90.0 3.0 4.0 5.0 6.0");
        images.stop(box);
        expect("stopImage 127.0.0.1");
    }

    @Test
    public void audioCommandsReachTheBox() throws Exception {
        AudioHelper audio = AudioHelper.getInstance(context);
        audio.openAudio("/sdcard/Music/a.mp3", box);
        String open = boxStandIn.await("openAudio", 3000);
        assertEquals("http://127.0.0.1:32222/sdcard/Music/a.mp3",
                DesUtils.getInstance().decrypt(open.substring(open.lastIndexOf(' ') + 1)));
        audio.pause(box);
        expect("pauseAudio 127.0.0.1");
        audio.play(box);
        expect("playAudio 127.0.0.1");
        // The seek position is passed through as given, 61000 here.
        audio.setSeek(61000, box);
        expect("setAudioSeek 127.0.0.1 61000");
        audio.addVolume(box);
        expect("addAudioVolume 127.0.0.1");
        audio.decreaseVolume(box);
        expect("decreaseAudioVolume 127.0.0.1");
        audio.stop(box);
        expect("stopAudio 127.0.0.1");
    }

    @Test
    public void videoCommandsReachTheBoxPlayerDecrypted() throws Exception {
        VideoHelper video = VideoHelper.getInstance(context);
        video.openVideo("/sdcard/Movies/a.mp4", box);
        // For a local file, the open line itself is only waited for, not compared; the box's next
        // player line then carries the decrypted HTTP URL after the fixed code 1107.
        boxStandIn.await("openVideo", 3000);
        expect("player 1107 http://127.0.0.1:32222/sdcard/Movies/a.mp4");
        // A URL that is already remote is sent in the open line as plain text.
        video.openVideo("http://127.0.0.1/live.m3u8", box);
        expect("openVideo 127.0.0.1 http://127.0.0.1/live.m3u8");
        video.pause(box);
        expect("pauseVideo 127.0.0.1");
        video.play(box);
        expect("playVideo 127.0.0.1");
        video.setSeek(42000, box);
        expect("setVideoSeek 127.0.0.1 42000");
        video.addVolume(box);
        expect("addVideoVolume 127.0.0.1");
        video.decreaseVolume(box);
        expect("decreaseVideoVolume 127.0.0.1");
        video.stop(box);
        expect("stopVideo 127.0.0.1");
    }

    @Test
    public void eachPhoneExpiresOnItsOwn() throws Exception {
        // Each pulse helper announces its own name, and the box lists each live phone as name@ip
        // in its updateDevice lines.
        PulseHelper first = new PulseHelper(box, "phoneA");
        PulseHelper second = new PulseHelper(box, "phoneB");
        first.startPulse();
        expect("updateDevice [phoneA@127.0.0.1]");
        second.startPulse();
        expect("updateDevice [phoneA@127.0.0.1, phoneB@127.0.0.1]");
        second.stopPulse();
        // After a pulse stops, the box drops only that phone from the list, and only after it
        // expires, so the test waits up to 9000 ms instead of the usual 3000.
        assertEquals("updateDevice [phoneA@127.0.0.1]", boxStandIn.await("updateDevice", 9000));
        first.stopPulse();
        assertEquals("updateDevice []", boxStandIn.await("updateDevice", 9000));
    }
}
