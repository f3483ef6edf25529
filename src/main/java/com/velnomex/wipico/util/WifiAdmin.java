/*
 * Wraps the phone's WifiManager behind one lazily created instance. It checks whether Wi-Fi is on,
 * scans, builds a WifiConfiguration for a network, and adds and enables it. A caller builds a
 * configuration with createWifiConfiguration, passes it to connectWifi and may then call
 * saveConfiguration to keep it.
 */
package com.velnomex.wipico.util;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * The phone's WifiManager calls in one place.
 */
public class WifiAdmin {
    private static WifiAdmin instance;
    private final WifiManager mWifiManager;

    private WifiAdmin(Context context) {
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static synchronized WifiAdmin getInstance(Context context) {
        if (instance == null) {
            instance = new WifiAdmin(context);
        }
        return instance;
    }

    public boolean isWifiEnable() {
        return mWifiManager.isWifiEnabled();
    }

    public void startScan() {
        // Only requests a scan; the results arrive later, and getScanResults returns whatever the
        // last finished scan found.
        mWifiManager.startScan();
    }

    public List<ScanResult> getScanResults() {
        return mWifiManager.getScanResults();
    }

    public WifiInfo getConnectionInfo() {
        return mWifiManager.getConnectionInfo();
    }

    /**
     * type 1 is an open network, 2 WEP, 3 WPA; mode "wifi" is a network to join, whose SSID and
     * keys WifiManager wants in quotes.
     */
    public WifiConfiguration createWifiConfiguration(String ssid, String password, int type, String mode) {
        // Any mode other than wifi leaves the SSID and keys without quotes.
        String quote = "wifi".equals(mode) ? "\"" : "";
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = quote + ssid + quote;
        // Any type other than 1, 2 or 3 leaves key management unset and sets no key.
        if (type == 1) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else if (type == 2) {
            // The WEP key goes in slot 0, which is also made the transmit key.
            config.wepKeys[0] = quote + password + quote;
            config.wepTxKeyIndex = 0;
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            // WEP is expressed as no key management together with shared-key authentication.
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
        } else if (type == 3) {
            config.preSharedKey = quote + password + quote;
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        }
        return config;
    }

    public boolean connectWifi(WifiConfiguration config, boolean disableOthers) {
        // addNetwork returns -1 when the configuration is rejected; enableNetwork is then skipped
        // and false is returned. disableOthers true disables the other saved networks so this one
        // is chosen.
        int networkId = mWifiManager.addNetwork(config);
        return networkId != -1 && mWifiManager.enableNetwork(networkId, disableOthers);
    }

    public void saveConfiguration() {
        mWifiManager.saveConfiguration();
    }
}
