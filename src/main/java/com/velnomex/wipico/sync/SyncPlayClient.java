/*
 * Receives state updates that the box sends as UDP datagrams and hands each one to a listener on
 * the main thread. startSync() runs a receive loop on its own thread, bound to SYNC_PORT.
 * dispatch() reads the message kind as the first int, then that kind's fields in the order
 * SyncPlayer writes them, and posts a Runnable to the main looper. The listeners are volatile and
 * read only when the Runnable runs, so a listener changed between receipt and delivery is the one
 * called. stopSync() blocks until the loop sees the flag, which can take up to one 500 ms timeout.
 */
package com.velnomex.wipico.sync;

import android.os.Handler;
import android.os.Looper;

import com.velnomex.wipico.util.WipicoConstant;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketTimeoutException;

/**
 * The phone's side of the state sync: receives SyncPlayer's datagrams on SYNC_PORT and calls the
 * listeners on the main thread. A progress sync goes to the audio listener for play flag 1 and to
 * the video listener for 2.
 */
public class SyncPlayClient {
    /**
     * These are the message kinds carried as each datagram's first int, and their values must
     * match what SyncPlayer sends.
     */
    static final int PROGRESS = 1;
    static final int DEVICE = 2;
    static final int GAME = 3;

    public static final int FLAG_AUDIO = 1;
    public static final int FLAG_VIDEO = 2;

    public interface DeviceSyncListener {
        void deviceSync(int type, String ssid, String version);

        void gameSync();
    }

    public interface VideoSyncListener {
        void syncPlay(int position, int duration, int state, boolean rate, int progress, int total);
    }

    public interface AudioSyncListener {
        void syncPlay(int position, int duration, int state, boolean rate, int progress, int total);
    }

    /**
     * Every callback is delivered on the main looper, so listeners may touch views.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private volatile DeviceSyncListener mDeviceSyncListener;
    private volatile VideoSyncListener mVideoSyncListener;
    private volatile AudioSyncListener mAudioSyncListener;
    private volatile boolean isRunning;
    private Thread mThread;

    public void setDeviceAsyncListener(DeviceSyncListener listener) {
        this.mDeviceSyncListener = listener;
    }

    public void setOnVideoAsyncListener(VideoSyncListener listener) {
        this.mVideoSyncListener = listener;
    }

    public void setOnAudioSyncListener(AudioSyncListener listener) {
        this.mAudioSyncListener = listener;
    }

    public synchronized void startSync() {
        // Stops and joins any earlier loop first, so only one thread at a time binds SYNC_PORT; a
        // second bind to the port would fail.
        stopSync();
        isRunning = true;
        mThread = new Thread("SyncPlayClient") {
            @Override
            public void run() {
                receive();
            }
        };
        mThread.start();
    }

    public synchronized void stopSync() {
        // The loop checks this flag only between receives, so join() waits up to the 500 ms socket
        // timeout.
        isRunning = false;
        if (mThread != null) {
            try {
                mThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mThread = null;
        }
    }

    private void receive() {
        // One buffer is reused for every datagram, and a datagram longer than 1024 bytes is cut to
        // fit.
        byte[] buf = new byte[1024];
        DatagramPacket packet = new DatagramPacket(buf, buf.length);
        try (DatagramSocket socket = new DatagramSocket(WipicoConstant.SYNC_PORT)) {
            // The timeout wakes the loop every 500 ms so it can see isRunning turn false.
            socket.setSoTimeout(500);
            while (isRunning) {
                try {
                    socket.receive(packet);
                    // getLength() limits the stream to this datagram's bytes, so leftover bytes
                    // from a longer earlier datagram are never read. Parsing finishes before the
                    // next receive overwrites buf.
                    dispatch(new DataInputStream(new ByteArrayInputStream(buf, 0, packet.getLength())));
                } catch (SocketTimeoutException e) {
                    // 继续等待
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void dispatch(DataInputStream in) throws IOException {
        switch (in.readInt()) {
            case PROGRESS: {
                // Fields are read in the order SyncPlayer.sendProgress passes them: flag,
                // progress, duration, state, silent, volume, volumeMax.
                final int flag = in.readInt();
                final int position = in.readInt();
                final int duration = in.readInt();
                final int state = in.readInt();
                final boolean silent = in.readBoolean();
                final int volume = in.readInt();
                final int volumeMax = in.readInt();
                // The values are copied into finals before posting because buf is reused by the
                // next receive. The listener's rate, progress and total parameters receive silent,
                // volume and volumeMax.
                mHandler.post(new Runnable() {
                    public void run() {
                        // Flag 1 goes only to the audio listener and flag 2 only to the video
                        // listener; any other flag, or a missing listener, drops the update.
                        if (flag == FLAG_AUDIO && mAudioSyncListener != null) {
                            mAudioSyncListener.syncPlay(position, duration, state, silent, volume, volumeMax);
                        } else if (flag == FLAG_VIDEO && mVideoSyncListener != null) {
                            mVideoSyncListener.syncPlay(position, duration, state, silent, volume, volumeMax);
                        }
                    }
                });
                break;
            }
            case DEVICE: {
                final int type = in.readInt();
                // readUTF reads a two-byte length and then that many bytes of modified UTF-8.
                final String ssid = in.readUTF();
                final String version = in.readUTF();
                mHandler.post(new Runnable() {
                    public void run() {
                        if (mDeviceSyncListener != null) {
                            mDeviceSyncListener.deviceSync(type, ssid, version);
                        }
                    }
                });
                break;
            }
            // A game sync carries nothing beyond its kind and is delivered to the device
            // listener's gameSync().
            case GAME:
                mHandler.post(new Runnable() {
                    public void run() {
                        if (mDeviceSyncListener != null) {
                            mDeviceSyncListener.gameSync();
                        }
                    }
                });
                break;
            // Unknown kinds are ignored, and the loop goes on receiving.
            default:
                break;
        }
    }
}
