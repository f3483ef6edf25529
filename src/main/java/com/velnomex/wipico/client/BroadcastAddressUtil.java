/*
 * Derives the subnet broadcast address from the Wi-Fi DHCP information that WifiManager holds.
 */
package com.velnomex.wipico.client;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.velnomex.wipico.tools.HttpLocalIpUtil;

import java.io.IOException;

/**
 * The broadcast address of the Wi-Fi network the phone is on, from its DHCP lease.
 */
public class BroadcastAddressUtil {
    private final WifiManager mWifiManager;

    public BroadcastAddressUtil(Context context) {
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Throws when the phone has no Wi-Fi address yet; there is no fallback address.
     */
    public String getBroadcastAddress() throws IOException {
        DhcpInfo dhcp = mWifiManager.getDhcpInfo();
        // A zero address or mask means there is no lease, and would otherwise give a meaningless
        // result.
        if (dhcp == null || dhcp.ipAddress == 0 || dhcp.netmask == 0) {
            throw new IOException("no Wi-Fi address");
        }
        return HttpLocalIpUtil.intToIp((dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask);
    }
}
