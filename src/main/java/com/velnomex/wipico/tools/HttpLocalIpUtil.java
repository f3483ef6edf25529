/*
 * Reads the phone's current Wi-Fi address from WifiManager's DHCP info and formats it as dotted
 * text, through one lazily created shared instance.
 */
package com.velnomex.wipico.tools;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * The phone's own Wi-Fi address, as the box reaches it.
 */
public class HttpLocalIpUtil {
    private static HttpLocalIpUtil instance;
    private final WifiManager mWifiManager;

    private HttpLocalIpUtil(Context context) {
        // Uses the application context so the shared instance keeps no Activity alive.
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static synchronized HttpLocalIpUtil getInstance(Context context) {
        if (instance == null) {
            instance = new HttpLocalIpUtil(context);
        }
        return instance;
    }

    public String getLocalIpAddress() {
        return intToIp(mWifiManager.getDhcpInfo().ipAddress);
    }

    // DhcpInfo holds addresses with the first octet in the low byte.
    public static String intToIp(int ip) {
        // Example: 0x0A01A8C0 gives 192.168.1.10. The unsigned shift on the top byte keeps that
        // octet from coming out negative.
        return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >>> 24);
    }
}
