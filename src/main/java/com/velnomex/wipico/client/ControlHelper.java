/*
 * Thin static wrappers that take the box's address from a Device and pass input events to
 * ControlSender unchanged.
 */
package com.velnomex.wipico.client;

import android.view.KeyEvent;

import com.velnomex.wipico.bean.Device;

/**
 * Public entry to ControlSender's raw input packets (UDP 34342) for the phone's screens.
 */
public class ControlHelper {

    public static void sendControl(KeyEvent event, Device device) {
        // Only the key code is passed on; the event's action, repeat count and meta state are not
        // sent.
        ControlSender.sendKey(event.getKeyCode(), device.getDeviceIp());
    }

    public static void sendMouse(int event, int x, int y, Device device) {
        ControlSender.sendMouse(event, x, y, device.getDeviceIp());
    }

    public static void sendTouch(int act, int pointsseqid, int[][] data, Device device) {
        ControlSender.sendTouch(act, pointsseqid, data, device.getDeviceIp());
    }

    public static void sendGravity(int x0, int x1, int x2, Device device) {
        ControlSender.sendGravity(x0, x1, x2, device.getDeviceIp());
    }
}
