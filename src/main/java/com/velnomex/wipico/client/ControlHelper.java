package com.velnomex.wipico.client;

import android.view.KeyEvent;

import com.velnomex.wipico.bean.Device;

/**
 * Public entry to ControlSender's raw input packets (UDP 34342) for the phone's screens.
 */
public class ControlHelper {

    public static void sendControl(KeyEvent event, Device device) {
        ControlSender.sendKey(event.getKeyCode(), device.getDeviceIp());
    }
}
