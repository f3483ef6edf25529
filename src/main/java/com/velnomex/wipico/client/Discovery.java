/*
 * Runs discovery on one background thread: startScan spawns it, and scan loops through
 * probe-then-collect rounds until closeScan clears isRunning and closes the socket. Every listener
 * callback goes through post to the main thread. Each round also checks the client's current
 * device against the found list to report it lost or back, and for version 2 and above it scans
 * Wi-Fi for matching hotspots. The listener may be replaced or cleared at any time, because
 * callbacks read it only when they run.
 */
package com.velnomex.wipico.client;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.os.Handler;
import android.os.Looper;

import com.velnomex.wipico.WipicoClient;
import com.velnomex.wipico.bean.Device;
import com.velnomex.wipico.util.DeviceUtil;
import com.velnomex.wipico.util.WifiAdmin;
import com.velnomex.wipico.util.WipicoConstant;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds boxes: every round it sends PROBE to the broadcast address on DISCOVERY_PORT and collects
 * the REPLY datagrams (REPLY, then the box's name). Results, the connected box's loss and return,
 * and with version 2 the box hotspots nearby, reach the ScanListener on the main thread.
 */
public class Discovery {
    public static final String PROBE = "WIPICO_DISCOVERY";
    public static final String REPLY = "WIPICO_DEVICE";
    // 每轮等待应答的时间
    private static final int ROUND = 1500;

    private final String mBroadcastAddress;
    private final Context mContext;
    private final WipicoClient mClient;
    private final int mVersion;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private volatile ScanListener mScanListener;
    private volatile boolean isRunning;
    /**
     * Created on the scan thread under the same lock that closeScan takes, so a close either sees
     * the socket or comes before it exists; in the second case isRunning is already false and the
     * loop never starts.
     */
    private DatagramSocket mSocket;

    public Discovery(String broadcastAddress, Context context, WipicoClient client, int version) {
        this.mBroadcastAddress = broadcastAddress;
        this.mContext = context;
        this.mClient = client;
        this.mVersion = version;
    }

    public void setOnScanListener(ScanListener scanListener) {
        this.mScanListener = scanListener;
    }

    public synchronized void startScan() {
        if (mBroadcastAddress == null) {
            // With no address to probe, the failure is reported asynchronously like a failed scan,
            // and no thread starts.
            post(new Runnable() {
                public void run() {
                    mScanListener.scanException();
                }
            });
            return;
        }
        isRunning = true;
        new Thread("Discovery") {
            @Override
            public void run() {
                scan();
            }
        }.start();
    }

    public synchronized void closeScan() {
        isRunning = false;
        if (mSocket != null) {
            mSocket.close();
        }
    }

    private void scan() {
        List<Device> last = null;
        boolean lost = false;
        try {
            synchronized (this) {
                mSocket = new DatagramSocket();
            }
            mSocket.setBroadcast(true);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            new DataOutputStream(bos).writeUTF(PROBE);
            byte[] probe = bos.toByteArray();
            InetAddress address = InetAddress.getByName(mBroadcastAddress);
            while (isRunning) {
                mSocket.send(new DatagramPacket(probe, probe.length, address, WipicoConstant.DISCOVERY_PORT));
                final List<Device> found = receive(System.currentTimeMillis() + ROUND);
                // List equality is ordered and compares by address, so the same boxes replying in
                // a different order count as a change and are reported again.
                if (!found.equals(last)) {
                    last = found;
                    post(new Runnable() {
                        public void run() {
                            mScanListener.onResult(found);
                        }
                    });
                }
                Device device = mClient.getDevice();
                // lost flips only when it disagrees with the scan: a present device (lost false)
                // missing from this round becomes lost and STATUS_DISCONNECTED is posted; once it
                // replies again, STATUS_CONNECTED is posted.
                if (device != null && lost == found.contains(device)) {
                    lost = !lost;
                    final int status = lost ? DeviceStatus.STATUS_DISCONNECTED : DeviceStatus.STATUS_CONNECTED;
                    post(new Runnable() {
                        public void run() {
                            mScanListener.deviceStatus(status);
                        }
                    });
                } else if (device == null) {
                    // With no device chosen, the state restarts as present, so a newly chosen
                    // device that is missing from a round is reported lost.
                    lost = false;
                }
                if (mVersion >= 2) {
                    scanWifi();
                }
            }
        } catch (IOException e) {
            // closeScan closing the socket makes send or receive throw; with isRunning already
            // false, that exit stays silent.
            if (isRunning) {
                post(new Runnable() {
                    public void run() {
                        mScanListener.scanException();
                    }
                });
            }
        } finally {
            if (mSocket != null) {
                mSocket.close();
            }
        }
    }

    private List<Device> receive(long deadline) throws IOException {
        List<Device> found = new ArrayList<Device>();
        byte[] buf = new byte[512];
        DatagramPacket packet = new DatagramPacket(buf, buf.length);
        // The loop runs only while time is left, so setSoTimeout never gets 0, which would mean
        // waiting forever.
        for (long left; (left = deadline - System.currentTimeMillis()) > 0; ) {
            mSocket.setSoTimeout((int) left);
            try {
                mSocket.receive(packet);
            } catch (SocketTimeoutException e) {
                // A timeout ends the round with whatever has replied so far.
                break;
            }
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(buf, 0, packet.getLength()));
            try {
                // A datagram that does not start with REPLY, or is too short to read, is dropped;
                // a box that replies twice is kept once, because equality is by address.
                if (REPLY.equals(in.readUTF())) {
                    Device device = new Device(in.readUTF(), packet.getAddress().getHostAddress());
                    if (!found.contains(device)) {
                        found.add(device);
                    }
                }
            } catch (IOException e) {
                // 不是设备的应答
            }
        }
        return found;
    }

    private void scanWifi() {
        WifiAdmin wifiAdmin = WifiAdmin.getInstance(mContext);
        wifiAdmin.startScan();
        final List<Device> hotspots = new ArrayList<Device>();
        for (ScanResult result : wifiAdmin.getScanResults()) {
            if (DeviceUtil.isMatchSSID(result.SSID)) {
                // Hotspots carry their BSSID in the address slot, so they compare with each other
                // by BSSID.
                hotspots.add(new Device(result.SSID, result.BSSID, result.capabilities));
            }
        }
        post(new Runnable() {
            public void run() {
                mScanListener.onWifiResult(hotspots);
            }
        });
    }

    // The listener is read when the callback runs, so a closed scan reports nothing.
    private void post(final Runnable callback) {
        mHandler.post(new Runnable() {
            public void run() {
                if (mScanListener != null) {
                    callback.run();
                }
            }
        });
    }
}
