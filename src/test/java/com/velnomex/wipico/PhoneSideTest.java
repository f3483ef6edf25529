/*
 * Each test starts a fresh BoxStandIn inside this JVM on loopback, with its files under a
 * temporary folder, and drives one phone-side client against it. Client callbacks become text
 * lines in the heard queue. hear then waits for the next line with a given prefix while letting
 * the main looper run, so each test reads as the ordered events it expects. Several checks depend
 * on what BoxStandIn does in reply, such as the flags it broadcasts and its FTP home being its
 * root folder.
 */
package com.velnomex.wipico;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.velnomex.stubs.host.Phone;
import com.velnomex.stubs.box.BoxStandIn;
import com.velnomex.wipico.bean.Device;
import com.velnomex.wipico.client.MediaServer;
import com.velnomex.wipico.client.PulseHelper;
import com.velnomex.wipico.client.ScanListener;
import com.velnomex.wipico.file.WipicoFileClient;
import com.velnomex.wipico.sync.SyncPlayClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The phone side of wipico against the box stand-in: discovery, sync, files, media, Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
public class PhoneSideTest {
    /**
     * Each test gets its own directories, deleted after it, so box files never carry over from one
     * test to the next.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The box as the clients address it: BoxStandIn.NAME at loopback, because the box runs inside
     * this test process.
     */
    private final Device box = new Device(BoxStandIn.NAME, "127.0.0.1");
    /**
     * Listener callbacks may arrive on any thread. The queue hands their lines to the test thread,
     * which drains it through hear.
     */
    private final BlockingQueue<String> heard = new LinkedBlockingQueue<String>();
    private Context context;
    private BoxStandIn boxStandIn;

    @Before
    public void setUp() throws Exception {
        // Phone.setUp runs before the application context is taken and before the box starts.
        Phone.setUp();
        context = RuntimeEnvironment.getApplication();
        // start binds fixed UDP ports, so every test must stop the box in tearDown, or the next
        // test's start cannot bind them.
        boxStandIn = new BoxStandIn(context, folder.newFolder("box"));
        boxStandIn.start();
    }

    @After
    public void tearDown() {
        // stop returns at once when the discovery socket is already closed, so a test that stopped
        // the box itself, as the discovery test does, does not stop it twice.
        boxStandIn.stop();
    }

    /**
     * Returns the next heard line that starts with prefix and discards every other line it reads
     * on the way. An empty poll runs the main looper for about 20 ms of real time, so after 400
     * tries a missing line fails in roughly 8 s. Lines that don't match also use up tries.
     */
    private String hear(String prefix) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            String line = heard.poll();
            if (line == null) {
                BoxStandIn.runMainLooper(20);
            } else if (line.startsWith(prefix)) {
                return line;
            }
        }
        throw new AssertionError("heard no " + prefix);
    }

    @Test
    public void discoveryFindsTheBoxAndSeesItGo() throws Exception {
        WipicoClient client = new WipicoClient(context);
        // Each callback the test checks adds one line. connecting, disconnecting and disconnected
        // add nothing.
        client.setOnScanListener(new ScanListener() {
            public void onResult(List<Device> list) { heard.add("result " + list); }
            public void connecting() { }
            public void connected() { heard.add("connected"); }
            public void disconnecting() { }
            public void disconnected() { }
            public void scanException() { heard.add("exception"); }
            public void isNetworkAvailable(boolean available) { heard.add("network " + available); }
            public void deviceStatus(int status) { heard.add("status " + status); }
            public void deviceType(int type) { heard.add("type " + type); }
            // Only the first hotspot's capabilities are appended, so the expected line ends with
            // the box hotspot's [ESS].
            public void onWifiResult(List<Device> list) { heard.add("hotspots " + list + " " + list.get(0).getCapabilities()); }
        });
        android.net.wifi.ScanResult hotspot = new android.net.wifi.ScanResult();
        hotspot.SSID = BoxStandIn.NAME;
        hotspot.BSSID = "02:00:00:00:00:01";
        hotspot.capabilities = "[ESS]";
        android.net.wifi.ScanResult home = new android.net.wifi.ScanResult();
        home.SSID = "Home-WiFi";
        home.BSSID = "02:00:00:00:00:02";
        home.capabilities = "[WPA2-PSK-CCMP][ESS]";
        // Home-WiFi is listed before the box's hotspot. The hotspots assertion expects only the
        // entry whose SSID is BoxStandIn.NAME, with its BSSID where a found box shows its address.
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setScanResults(java.util.Arrays.asList(home, hotspot));
        client.startWipico(false, 2);
        assertEquals("network true", hear("network"));
        assertEquals("type 1", hear("type"));
        assertEquals("result [Wipico-Box@127.0.0.1]", hear("result"));
        assertEquals("hotspots [Wipico-Box@02:00:00:00:00:01] [ESS]", hear("hotspots"));
        // After the box is chosen the client must report status 1. Once the box's sockets and
        // server are closed, it must report status 2.
        client.setDevice(box);
        assertEquals("status 1", hear("status"));
        // Stopping here leaves nothing for tearDown, whose stop then returns early.
        boxStandIn.stop();
        assertEquals("status 2", hear("status"));

        // Started again, it still hears the Wi-Fi state.
        client.startWipico(false, 2);
        // This second startWipico runs without a stopWipico before it. The expected network and
        // connected lines show that the Wi-Fi state is still heard.
        assertEquals("network true", hear("network"));
        // A network state broadcast carrying a connected TYPE_WIFI NetworkInfo, which must produce
        // the connected callback.
        context.sendBroadcast(new android.content.Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                        android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED)));
        assertEquals("connected", hear("connected"));
        client.stopWipico();
    }

    @Test
    public void heartbeatBringsTheBoxSyncs() throws Exception {
        SyncPlayClient sync = new SyncPlayClient();
        sync.setDeviceAsyncListener(new SyncPlayClient.DeviceSyncListener() {
            public void deviceSync(int type, String ssid, String version) { heard.add("device " + type + " " + ssid + " " + version); }
            public void gameSync() { heard.add("game"); }
        });
        // The lambda prints its last two arguments as a/b. The expected 8/15 matches the
        // play_volume and play_volume_max that BoxStandIn broadcasts on every tick.
        sync.setOnAudioSyncListener((position, duration, state, rate, progress, total) ->
                heard.add("audio " + state + " " + duration + " " + progress + "/" + total));
        sync.setOnVideoAsyncListener((position, duration, state, rate, progress, total) -> heard.add("video " + state));
        sync.startSync();
        // The test expects the heartbeat to lead to device 0 with ssid Home-WiFi, the values that
        // BoxStandIn's updateDevice broadcasts through runs(0).
        PulseHelper pulse = new PulseHelper(box, "phone");
        pulse.startPulse();
        assertEquals("device 0 Home-WiFi 1.0", hear("device"));
        // BoxStandIn's openAudio starts its player timer and then broadcasts flag 2, hence device
        // 2 next.
        com.velnomex.wipico.client.AudioHelper.getInstance(context).openAudio("/sdcard/a.mp3", box);
        assertEquals("device 2 Home-WiFi 1.0", hear("device"));
        // The player timer fires at once and then every second, with state 1 (PLAYING) and
        // duration 180000. If an audio line was discarded while hear waited for device, the next
        // tick a second later still supplies one.
        assertEquals("audio 1 180000 8/15", hear("audio"));
        // The box's player keeps ticking after this, until tearDown's stop cancels it.
        pulse.stopPulse();
        sync.stopSync();
    }

    @Test
    public void filesGoUpAndComeDown() throws Exception {
        // Upload source: 1000 bytes in a.doc plus 234 bytes in sub/b.pdf, so a full upload counts
        // 1234 bytes.
        File local = folder.newFolder("Office");
        Files.write(new File(local, "a.doc").toPath(), new byte[1000]);
        new File(local, "sub").mkdir();
        Files.write(new File(local, "sub/b.pdf").toPath(), new byte[234]);
        // Overwrites the game list that the box wrote at start with a short known text, so the
        // download can be compared exactly.
        Files.write(new File(boxStandIn.root, "sdcard/download/game.data").toPath(), "{\"game\":[]}".getBytes());

        WipicoFileClient files = new WipicoFileClient(box);
        assertTrue(files.connect());
        // currentSize is static. It is zeroed here so that only this upload is counted: 1000 + 234
        // = 1234.
        WipicoFileClient.currentSize = 0;
        assertTrue(files.upFolder("/sdcard/Share", local));
        assertEquals(1234, WipicoFileClient.currentSize);
        // Box paths resolve under BoxStandIn.root, which start writes into the FTP users file as
        // the home directory. The folder arrives under its own name, Office.
        assertEquals(234, new File(boxStandIn.root, "sdcard/Share/Office/sub/b.pdf").length());
        assertTrue(files.isExistFile("/sdcard/Share/Office/a.doc"));
        assertFalse(files.isExistFile("/sdcard/Share/c.doc"));

        File cache = folder.newFolder("cache");
        // The remote file lands in the cache folder under its own name, game.data.
        assertTrue(files.downFolder(cache.getPath(), new File("/sdcard/download/game.data")));
        assertEquals("{\"game\":[]}", new String(Files.readAllBytes(new File(cache, "game.data").toPath())));
        files.disconnect();
    }

    @Test
    public void mediaServerAnswersRanges() throws Exception {
        File root = folder.newFolder("www");
        Files.write(new File(root, "clip.mp4").toPath(), "0123456789".getBytes(StandardCharsets.US_ASCII));
        // Serves root on the fixed port 32299, with root also given in the list argument.
        MediaServer server = new MediaServer(32299, root, java.util.Arrays.asList(root));
        try {
            HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:32299/clip.mp4").openConnection();
            // An inclusive byte range: offsets 3 to 6 of 0123456789 are 3456, four bytes, answered
            // as 206 Partial Content.
            http.setRequestProperty("Range", "bytes=3-6");
            assertEquals(206, http.getResponseCode());
            try (InputStream in = http.getInputStream()) {
                assertArrayEquals("3456".getBytes(StandardCharsets.US_ASCII), in.readAllBytes());
            }
        } finally {
            // Stopped in finally, so the port is freed even when an assertion fails.
            server.stop();
        }
    }

    @Test
    public void connectSsidAddsAndEnablesTheNetwork() throws Exception {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // connectSSID gets a WPA2 network's capability string and its password. The main looper
        // then runs for 50 ms before the configuration is read.
        new WipicoClient(context).connectSSID("Office", "[WPA2-PSK-CCMP][ESS]", "secret99");
        BoxStandIn.runMainLooper(50);
        WifiConfiguration config = wifi.getConfiguredNetworks().get(0);
        // WifiConfiguration keeps an ASCII SSID and a WPA passphrase in double quotes, so both are
        // compared with their quotes.
        assertEquals("\"Office\"", config.SSID);
        assertEquals("\"secret99\"", config.preSharedKey);
        // The shadowed WifiManager must show the new network enabled and its configuration saved.
        assertTrue(shadowOf(wifi).isNetworkEnabled(config.networkId));
        assertTrue(shadowOf(wifi).wasConfigurationSaved());
    }
}
