/*
 * Sends input events (keys, mouse, sensor triples, multi-touch) to a device as single UDP
 * datagrams. Each public-facing method packs big-endian 32-bit ints with DataOutputStream: first a
 * type code from Control, then the event fields. It then hands the bytes to sendData, which
 * resolves the IP and sends one packet to a fixed port. Sending is fire-and-forget: nothing is
 * read back, and failures are swallowed or only printed.
 */
package com.velnomex.wipico.client;

import com.velnomex.wipico.type.Control;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class ControlSender {

    /**
     * Every packet goes to this single port, whatever the event type.
     */
    private static int destPort = 34342;

    protected static void sendData(byte[] buf, String ip) {
        InetAddress destIPAddress = null;
        try {
            // A name that cannot be resolved is printed and the event is dropped, and no socket is
            // opened.
            destIPAddress = InetAddress.getByName(ip);
        } catch (UnknownHostException e) {
            e.printStackTrace();
            return;
        }
        DatagramPacket sendPacket = new DatagramPacket(buf, buf.length, destIPAddress, destPort);
        DatagramSocket sendSocket = null;
        try {
            // A fresh socket is opened for every packet and closed afterwards, so calls share no
            // socket state. The timeout only affects receives, and none are made.
            sendSocket = new DatagramSocket();
            sendSocket.setSoTimeout(2000);
            sendSocket.send(sendPacket);
        } catch (SocketException | SocketTimeoutException se) {
            // do nothing.
        } catch (IOException e) {
            // do nothing.
        }
        // The socket is null only when its constructor threw. In that case there is nothing to
        // close.
        if (sendSocket != null) {
            sendSocket.close();
        }
    }

    protected static void sendKey(int mkeycode, String ip) {
        // A null IP sends nothing. sendData itself does not check for null, so each of these
        // builders does.
        if (ip != null) {
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream(64);
                DataOutputStream oos = new DataOutputStream(bos);
                oos.writeInt(Control.CONTROL_KEY);
                oos.writeInt(Control.ANDKEY_DOWN);
                // The packet is 12 bytes: type, a fixed key-down action, then the key code. No
                // key-up is sent here.
                oos.writeInt(mkeycode);
                oos.flush();
                sendData(bos.toByteArray(), ip);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected static void sendMouse(int event, int x, int y, String ip) {
        if (ip != null) {
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream(64);
                DataOutputStream oos = new DataOutputStream(bos);
                oos.writeInt(Control.CONTROL_MOUSE);
                // The packet is 16 bytes: type, event, x, y. The coordinates go as given, with no
                // scaling.
                oos.writeInt(event);
                oos.writeInt(x);
                oos.writeInt(y);
                oos.flush();
                sendData(bos.toByteArray(), ip);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected static void sendGravity(int x0, int x1, int x2, String ip) {
        if (ip != null) {
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream(64);
                DataOutputStream oos = new DataOutputStream(bos);
                // This packet has no separate action field. The sensor code is followed directly
                // by the three axis values, 16 bytes in all.
                oos.writeInt(Control.EVENT_SENSOR0);
                oos.writeInt(x0);
                oos.writeInt(x1);
                oos.writeInt(x2);
                oos.flush();
                sendData(bos.toByteArray(), ip);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The packet is a 16-byte header followed by 16 bytes per point, each point taking
     * data[i][0..3]. data needs at least `points` rows of 4 ints each. Otherwise the index
     * exception is caught and printed, and nothing is sent.
     */
    protected static void sendTouch(int act, int pointsseqid, int[][] data, String ip) {
        int points = pointsseqid & 0xff;  // 低8位是points，其余高位是seqid.
        if (ip != null) {
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream(256);
                DataOutputStream oos = new DataOutputStream(bos);
                oos.writeInt(Control.CONTROL_TOUCH);
                oos.writeInt(act);
                // An arithmetic shift yields the seqid, so a negative pointsseqid gives a negative
                // seqid. For example 0x0502 sends seqid 5 and 2 points, a 48-byte packet.
                oos.writeInt(pointsseqid >> 8);
                oos.writeInt(points);
                for (int i = 0; i < points; i++) {
                    oos.writeInt(data[i][0]);
                    oos.writeInt(data[i][1]);
                    oos.writeInt(data[i][2]);
                    oos.writeInt(data[i][3]);
                }
                oos.flush();
                sendData(bos.toByteArray(), ip);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
