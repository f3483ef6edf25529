/*
 * A daemon Timer sends the heartbeat with a fixed delay between beats, starting as soon as
 * startPulse is called; the device and the name are fixed at construction.
 */
package com.velnomex.wipico.client;

import com.velnomex.wipico.bean.Device;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The phone's heartbeat: 16384 with the phone's name to the box every two seconds, well inside
 * the five seconds after which WipicoServer drops a silent phone.
 */
public class PulseHelper {
    public static final long PERIOD = 2000;

    private final Device mDevice;
    private final String mName;
    private Timer mTimer;

    public PulseHelper(Device device, String name) {
        this.mDevice = device;
        this.mName = name;
    }

    public synchronized void startPulse() {
        // Any running timer is cancelled first, so repeated starts never leave two heartbeats
        // going.
        stopPulse();
        mTimer = new Timer("PulseHelper", true);
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer thread; a failed send is only printed, and the next beat still
                // follows.
                ActionSender.send(mDevice.getDeviceIp(), 16384, mName);
            }
        }, 0, PERIOD);
    }

    public synchronized void stopPulse() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }
}
