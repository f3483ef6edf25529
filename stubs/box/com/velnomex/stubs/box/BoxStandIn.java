/*
 * Stand-in for the TV box (not part of the app). It runs the project's own box side, WipicoServer
 * with its FTP file server, as a box app would. Its OperateListener stands for the box's players
 * and launcher: it prints each call, hands video commands to OperateVideo and keyboard ones to
 * OperateKeyBroad, and while something plays it sends the media broadcast that WipicoServer relays
 * to the phones through SyncPlayer. It also answers the phone's Discovery probe with its name and
 * prints the input packets that reach UDP 34342.
 */
package com.velnomex.stubs.box;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.velnomex.wipico.R;
import com.velnomex.wipico.WipicoServer;
import com.velnomex.wipico.bean.Device;
import com.velnomex.wipico.bean.ImageTransform;
import com.velnomex.wipico.bean.PhoneDevice;
import com.velnomex.wipico.client.ActionSender;
import com.velnomex.wipico.client.Discovery;
import com.velnomex.wipico.server.OperateKeyBroad;
import com.velnomex.wipico.server.OperateListener;
import com.velnomex.wipico.server.OperateVideo;
import com.velnomex.wipico.sync.SyncPlayClient;
import com.velnomex.wipico.type.Video;
import com.velnomex.wipico.util.FileUtil;
import com.velnomex.wipico.util.WipicoConstant;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.imageio.ImageIO;

import static org.robolectric.Shadows.shadowOf;

public class BoxStandIn implements OperateListener {
    public static final String NAME = "Wipico-Box";
    // The box's own path for its FTP users (WipicoFileServer.USER_FILE_CONFIG).
    private static final String USER_FILE = "/mnt/sdcard/users.properties";
    private static final int CONTROL_PORT = 34342;
    // Player states in the media broadcast: -1 is a track that ended.
    public static final int PLAYING = 1, PAUSED = 2, ENDED = -1;
    public static final int DURATION = 180000;

    /** Every line printed, for whoever waits on the box. */
    public final BlockingQueue<String> printed = new LinkedBlockingQueue<String>();
    public final File root;
    private final Context context;
    private final WipicoServer server;
    private DatagramSocket discovery, control;
    private Timer player;
    private int playFlag, playState, progress;
    private String ssid = "Home-WiFi";
    // Installed games: the built-in one and one more, kept in sdcard/download/game.data.
    private final List<String> games = new ArrayList<String>(Arrays.asList("com.velnomex.game.tetris", "com.velnomex.game.chess"));

    public BoxStandIn(Context context, File root) {
        this.context = context;
        this.root = root;
        this.server = new WipicoServer(context);
    }

    public void start() throws IOException, InterruptedException {
        new File(root, "sdcard/download").mkdirs();
        writeGames();
        // The FTP root is kept under the build folder: the users file names it as home.
        FileUtil.getInstance(context).copyResourceFile(R.raw.users, USER_FILE);
        try (Writer out = new FileWriter(USER_FILE, true)) {
            out.write("ftpserver.user.wipico.homedirectory=" + root.getAbsolutePath() + "\n");
        }
        server.setOnOperateListener(this);
        server.startWipico(true);
        awaitBound(ActionSender.PORT);
        context.registerReceiver(playerReceiver, new IntentFilter("com.stream.cmdvideoplayer"));
        discovery = new DatagramSocket(WipicoConstant.DISCOVERY_PORT);
        control = new DatagramSocket(CONTROL_PORT);
        thread("discovery", new Runnable() {
            public void run() {
                answerDiscovery();
            }
        });
        thread("control", new Runnable() {
            public void run() {
                printControl();
            }
        });
        print("started " + NAME);
    }

    /** WipicoServer binds its command socket on its own thread: a command sent before that is lost. */
    private static void awaitBound(int port) throws IOException, InterruptedException {
        String local = String.format(":%04X", port);
        for (int i = 0; i < 300; i++) {
            for (String table : new String[] {"/proc/net/udp", "/proc/net/udp6"}) {
                File file = new File(table);
                for (String line : file.exists() ? java.nio.file.Files.readAllLines(file.toPath()) : new ArrayList<String>()) {
                    if (line.trim().split("\\s+")[1].endsWith(local)) {
                        return;
                    }
                }
            }
            Thread.sleep(10);
        }
    }

    public synchronized void stop() {
        if (discovery.isClosed()) {
            return;
        }
        stopPlaying();
        discovery.close();
        control.close();
        context.unregisterReceiver(playerReceiver);
        server.stopWipico();
    }

    /**
     * Waits for a printed line that starts with prefix, running the main looper meanwhile with its
     * clock following the real one.
     */
    public String await(String prefix, long timeoutMs) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < deadline) {
            String line = printed.poll();
            if (line == null) {
                runMainLooper(20);
            } else if (line.startsWith(prefix)) {
                return line;
            }
        }
        throw new AssertionError("the box printed no \"" + prefix + "\"");
    }

    /** Runs the main looper for ms of real time, its clock advancing with it. */
    public static void runMainLooper(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        for (long now = System.currentTimeMillis(); now < end; ) {
            Thread.sleep(Math.min(10, end - now));
            long next = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(next - now));
            now = next;
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void print(String line) {
        System.out.println("box: " + line);
        printed.add(line);
    }

    private static void thread(String name, Runnable body) {
        Thread thread = new Thread(body, "box-" + name);
        thread.setDaemon(true);
        thread.start();
    }

    private void answerDiscovery() {
        byte[] buf = new byte[512];
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bos);
            out.writeUTF(Discovery.REPLY);
            out.writeUTF(NAME);
            byte[] reply = bos.toByteArray();
            while (true) {
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                discovery.receive(packet);
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(buf, 0, packet.getLength()));
                if (Discovery.PROBE.equals(in.readUTF())) {
                    discovery.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
                }
            }
        } catch (IOException e) {
            // closed
        }
    }

    private void printControl() {
        byte[] buf = new byte[1024];
        try {
            while (true) {
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                control.receive(packet);
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(buf, 0, packet.getLength()));
                int[] values = new int[packet.getLength() / 4];
                for (int i = 0; i < values.length; i++) {
                    values[i] = in.readInt();
                }
                print("control " + Arrays.toString(values));
            }
        } catch (IOException e) {
            // closed
        }
    }

    /** game.data: {"game":[{"id","name","packname","icon":"[b, b, ...]"}]}, the icon a PNG. */
    private synchronized void writeGames() throws IOException {
        BufferedImage icon = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(icon, "png", png);
        StringBuilder json = new StringBuilder("{\"game\":[");
        for (int i = 0; i < games.size(); i++) {
            json.append(i > 0 ? "," : "").append("{\"id\":").append(i + 1).append(",\"name\":\"").append(games.get(i))
                    .append("\",\"packname\":\"").append(games.get(i)).append("\",\"icon\":\"")
                    .append(Arrays.toString(png.toByteArray())).append("\"}");
        }
        try (Writer out = new FileWriter(new File(root, "sdcard/download/game.data"))) {
            out.write(json.append("]}").toString());
        }
    }

    // An installed or removed game: the list changes and the phones are told.
    private void gamesChanged(String packageName, boolean installed) {
        games.remove(packageName);
        if (installed) {
            games.add(packageName);
        }
        try {
            writeGames();
        } catch (IOException e) {
            e.printStackTrace();
        }
        context.sendBroadcast(new Intent("com.velnomex.wipico.BROADCAST_WIPICO_SYNC_GAME"));
    }

    // The box's launcher tells the phones what runs now (0 touch, 1 image, 2 music, 3 video, 4 office, 5 game).
    private void runs(int applicationFlag) {
        context.sendBroadcast(new Intent("com.velnomex.wipico.BROADCAST_WIPICO_SYNC_DEVICE")
                .putExtra("start_application_flag", applicationFlag).putExtra("wifi_ssid", ssid));
    }

    private synchronized void play(int flag) {
        stopPlaying();
        playFlag = flag;
        playState = PLAYING;
        progress = 0;
        player = new Timer("box-player", true);
        player.schedule(new TimerTask() {
            @Override
            public void run() {
                tick();
            }
        }, 0, 1000);
    }

    private synchronized void tick() {
        if (playState == PLAYING) {
            progress = Math.min(progress + 1000, DURATION);
            if (progress == DURATION) {
                playState = ENDED;
            }
        }
        context.sendBroadcast(new Intent("com.chinasvcbox.wirelessbox.BROADCAST_UPDATE_MEDIA")
                .putExtra("play_flag", playFlag).putExtra("play_state", playState)
                .putExtra("play_duration", DURATION).putExtra("play_progress", progress)
                .putExtra("play_volume", 8).putExtra("play_volume_max", 15).putExtra("play_silent", false));
        if (playState == ENDED) {
            stopPlaying();
        }
    }

    private synchronized void setState(int state) {
        playState = state;
    }

    private synchronized void seek(int position) {
        progress = position;
    }

    private synchronized void stopPlaying() {
        if (player != null) {
            player.cancel();
            player = null;
        }
    }

    // The box's video player: OperateVideo's commands arrive here.
    private final BroadcastReceiver playerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int key = intent.getIntExtra("item_key", 0);
            print("player " + Integer.toHexString(key) + " " + (intent.hasExtra("media_url")
                    ? intent.getStringExtra("media_url") : intent.getIntExtra("media_progress", 0)));
            switch (key) {
                case Video.SERVER_CMD_MOVIE_ITEM_OPEN:
                    play(SyncPlayClient.FLAG_VIDEO);
                    break;
                case Video.SERVER_CMD_MOVIE_ITEM_STOP:
                    stopPlaying();
                    break;
                case Video.SERVER_CMD_MOVIE_ITEM_PAUSE:
                    setState(PAUSED);
                    break;
                case Video.SERVER_CMD_MOVIE_ITEM_PLAY:
                    setState(PLAYING);
                    break;
                case Video.SERVER_CMD_MOVIE_ITEM_SEEKBAR:
                    seek(intent.getIntExtra("media_progress", 0));
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void verification(int type, String username, String password) {
        print("verification " + type + " " + username + " " + password);
    }

    @Override
    public void updateDevice(List<PhoneDevice> deviceList) {
        print("updateDevice " + deviceList);
        runs(0);
    }

    @Override
    public void openOffice(String officeType) {
        print("openOffice " + officeType + " " + new File(root, officeType.replaceFirst("^/mnt/", "")).exists());
        runs(4);
    }

    @Override
    public void openLocal() {
        print("openLocal");
    }

    @Override
    public void openHDMI() {
        print("openHDMI");
    }

    @Override
    public void openTF() {
        print("openTF");
    }

    @Override
    public void openUDisk() {
        print("openUDisk");
    }

    @Override
    public void openAV() {
        print("openAV");
    }

    @Override
    public void openSetting() {
        print("openSetting");
    }

    @Override
    public void installGame(String packageName, String uri) {
        print("installGame " + packageName + " " + uri);
        gamesChanged(packageName, true);
    }

    @Override
    public void uninstallGame(String packageName) {
        print("uninstallGame " + packageName);
        gamesChanged(packageName, false);
    }

    @Override
    public void openVideo(Device device, String uri) {
        print("openVideo " + device.getDeviceIp() + " " + uri);
        OperateVideo.getInstance(context).openVideo(device, uri);
        runs(3);
    }

    @Override
    public void playVideo(Device device) {
        print("playVideo " + device.getDeviceIp());
        OperateVideo.getInstance(context).play(device);
    }

    @Override
    public void pauseVideo(Device device) {
        print("pauseVideo " + device.getDeviceIp());
        OperateVideo.getInstance(context).pause(device);
    }

    @Override
    public void stopVideo(Device device) {
        print("stopVideo " + device.getDeviceIp());
        OperateVideo.getInstance(context).stop(device);
        runs(0);
    }

    @Override
    public void muteVideo(Device device) {
        print("muteVideo " + device.getDeviceIp());
        OperateVideo.getInstance(context).mute(device);
    }

    @Override
    public void disMuteVideo(Device device) {
        print("disMuteVideo " + device.getDeviceIp());
        OperateVideo.getInstance(context).disMute(device);
    }

    @Override
    public void setVideoSeek(Device device, int progress) {
        print("setVideoSeek " + device.getDeviceIp() + " " + progress);
        OperateVideo.getInstance(context).setSeek(device, progress);
    }

    @Override
    public void addVideoVolume(Device device) {
        print("addVideoVolume " + device.getDeviceIp());
        OperateVideo.getInstance(context).addVolume(device);
    }

    @Override
    public void decreaseVideoVolume(Device device) {
        print("decreaseVideoVolume " + device.getDeviceIp());
        OperateVideo.getInstance(context).decreaseVolume(device);
    }

    // The box's music player has no operate class: the stand-in plays it itself.
    @Override
    public void openAudio(Device device, String uri) {
        print("openAudio " + device.getDeviceIp() + " " + uri);
        play(SyncPlayClient.FLAG_AUDIO);
        runs(2);
    }

    @Override
    public void playAudio(Device device) {
        print("playAudio " + device.getDeviceIp());
        setState(PLAYING);
    }

    @Override
    public void pauseAudio(Device device) {
        print("pauseAudio " + device.getDeviceIp());
        setState(PAUSED);
    }

    @Override
    public void stopAudio(Device device) {
        print("stopAudio " + device.getDeviceIp());
        stopPlaying();
        runs(0);
    }

    @Override
    public void muteAudio(Device device) {
        print("muteAudio " + device.getDeviceIp());
    }

    @Override
    public void disMuteAudio(Device device) {
        print("disMuteAudio " + device.getDeviceIp());
    }

    @Override
    public void setAudioSeek(Device device, int progress) {
        print("setAudioSeek " + device.getDeviceIp() + " " + progress);
        seek(progress);
    }

    @Override
    public void addAudioVolume(Device device) {
        print("addAudioVolume " + device.getDeviceIp());
    }

    @Override
    public void decreaseAudioVolume(Device device) {
        print("decreaseAudioVolume " + device.getDeviceIp());
    }

    @Override
    public void openImage(Device device, String uri) {
        print("openImage " + device.getDeviceIp() + " " + uri);
        runs(1);
    }

    @Override
    public void stopImage(Device device) {
        print("stopImage " + device.getDeviceIp());
        runs(0);
    }

    @Override
    public void turnLeftImage(Device device) {
        print("turnLeftImage " + device.getDeviceIp());
    }

    @Override
    public void turnRightImage(Device device) {
        print("turnRightImage " + device.getDeviceIp());
    }

    @Override
    public void zoomInImage(Device device) {
        print("zoomInImage " + device.getDeviceIp());
    }

    @Override
    public void zoomOutImage(Device device) {
        print("zoomOutImage " + device.getDeviceIp());
    }

    @Override
    public void transformImage(Device device, ImageTransform t) {
        print("transformImage " + device.getDeviceIp() + " " + t.getAction() + " " + t.getCenterX() + " " + t.getCenterY()
                + " " + t.getDegree() + " " + t.getCx() + " " + t.getCy() + " " + t.getPreviousPointX() + " " + t.getPreviousPointY());
    }

    @Override
    public void changeWifi(String ssid, String password, String security) {
        print("changeWifi " + ssid + " " + password + " " + security);
        this.ssid = ssid;
    }

    @Override
    public void forgetWifi(String ssid) {
        print("forgetWifi " + ssid);
    }

    @Override
    public void keyboardWrite(String text) {
        print("keyboardWrite " + text);
        OperateKeyBroad.getInstance(context).write(text);
    }

    @Override
    public void keyboardDelete() {
        print("keyboardDelete");
        OperateKeyBroad.getInstance(context).delete();
    }

    @Override
    public void deviceMute() {
        print("deviceMute");
    }

    @Override
    public void deviceDisMute() {
        print("deviceDisMute");
    }

    @Override
    public void openFile(String fileName) {
        print("openFile " + fileName);
    }

    @Override
    public void openGame(String packageName) {
        print("openGame " + packageName);
        runs(5);
    }

    @Override
    public void openAppByAction(String action) {
        print("openAppByAction " + action);
    }

    @Override
    public void openAppByClass(String packageName, String className, int flag) {
        print("openAppByClass " + packageName + " " + className + " " + flag);
    }

    @Override
    public void startDlna() {
        print("startDlna");
    }

    @Override
    public void stopDlna() {
        print("stopDlna");
    }
}
