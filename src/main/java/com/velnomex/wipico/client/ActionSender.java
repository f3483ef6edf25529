/*
 * Stateless static helpers that each build a field list and hand it to send, which targets PORT.
 * sendTo serialises the fields with a DataOutputStream into one buffer and sends it from a new
 * DatagramSocket that is closed after each call. The type of each argument, not the method called,
 * decides its encoding, so an int value and a string value for the same command produce different
 * datagrams.
 */
package com.velnomex.wipico.client;

import com.velnomex.wipico.bean.ImageTransform;
import com.velnomex.wipico.type.Keyboard;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Commands for the box: each call is one UDP datagram to the box's WipicoServer on port 32220,
 * big-endian ints, floats and writeUTF strings in the order WipicoServer.procEvent reads them.
 */
public class ActionSender {

    public static final int PORT = 32220;

    public static void sendFile(int cmd, String path, String ip) {
        send(ip, cmd, path);
    }

    public static void openApk(int cmd, String mPackage, String mClass, int flag, String ip) {
        send(ip, cmd, mPackage, mClass, flag);
    }

    public static void openGame(int cmd, String mPackage, String ip) {
        send(ip, cmd, mPackage);
    }

    public static void installGame(int cmd, String mPackage, String url, String ip) {
        send(ip, cmd, mPackage, url);
    }

    public static void uninstallGame(int cmd, String mPackage, String ip) {
        send(ip, cmd, mPackage);
    }

    public static void sendCmd(int cmd, String ip) {
        send(ip, cmd);
    }

    public static void sendKeyBoard(int type, String value, String ip) {
        send(ip, Keyboard.CONTROL_KEYBOARD, type, value);
    }

    // 屏幕 0x888c
    public static void sendScreen(int type, String ip) {
        send(ip, 34956, type);
    }

    // 分辨率 0x888d
    public static void sendResolution(int type, String ip) {
        send(ip, 34957, type);
    }

    // 恢复出厂 0x888e
    public static void sendRecovery(String ip) {
        send(ip, 34958);
    }

    public static void sendOffice(int cmd, String path, String ip) {
        send(ip, cmd, path);
    }

    public static void sendVerification(int cmd, int flag, String deviceName, String verification, String ip) {
        send(ip, cmd, flag, deviceName, verification);
    }

    public static void sendSSID(int cmd, String ssid, String password, String capabilities, String ip) {
        send(ip, cmd, ssid, password, capabilities);
    }

    public static void sendForgetSSID(int cmd, String ssid, String ip) {
        send(ip, cmd, ssid);
    }

    /**
     * The String overload writes value with writeUTF (a 2-byte length, then the bytes) and the int
     * overload with writeInt; for example 4096, 1, "abc" gives 4+4+2+3 = 13 bytes.
     */
    public static void sendMediaOperate(int cmd, int subCmd, String value, String ip) {
        send(ip, cmd, subCmd, value);
    }

    public static void sendMediaOperate(int cmd, int subCmd, int value, String ip) {
        send(ip, cmd, subCmd, value);
    }

    /**
     * The float getters autobox to Float, so this datagram is three ints and seven floats, 40
     * bytes in all.
     */
    public static void sendImageTransform(int cmd, int subCmd, ImageTransform t, String ip) {
        send(ip, cmd, subCmd, t.getAction(), t.getCenterX(), t.getCenterY(), t.getDegree(),
                t.getCx(), t.getCy(), t.getPreviousPointX(), t.getPreviousPointY());
    }

    static void send(String ip, Object... fields) {
        sendTo(ip, PORT, fields);
    }

    /**
     * Integer fields go as writeInt, Float as writeFloat, Boolean as writeBoolean and strings as
     * writeUTF, a null string as ""; send errors are only printed, as in ControlSender.
     */
    public static void sendTo(String ip, int port, Object... fields) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream(64);
            DataOutputStream out = new DataOutputStream(bos);
            // Fields must be Integer, Float, Boolean, String or null; any other type fails the
            // String cast.
            for (Object field : fields) {
                if (field instanceof Integer) {
                    out.writeInt((Integer) field);
                } else if (field instanceof Float) {
                    out.writeFloat((Float) field);
                } else if (field instanceof Boolean) {
                    out.writeBoolean((Boolean) field);
                } else {
                    // writeUTF rejects a string longer than 65535 encoded bytes with an
                    // IOException, which is only printed, and nothing is sent.
                    out.writeUTF(field == null ? "" : (String) field);
                }
            }
            byte[] buf = bos.toByteArray();
            // A new socket is opened for each datagram, so no socket state is kept between calls.
            DatagramSocket socket = new DatagramSocket();
            try {
                // The host name is resolved here; an unknown host throws UnknownHostException,
                // which is an IOException and so is also only printed.
                socket.send(new DatagramPacket(buf, buf.length, InetAddress.getByName(ip), port));
            } finally {
                socket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
