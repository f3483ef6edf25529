/*
 * Small SSID helpers: one strips the quotes Android puts around an SSID, the other tests whether a
 * name starts with the box prefix.
 */
package com.velnomex.wipico.util;

public class DeviceUtil {
    // 设备热点名称前缀，盒子的名称即其热点 SSID
    public static final String DEVICE_SSID_PREFIX = "Wipico";

    // WifiInfo.getSSID() 返回带引号的 SSID
    public static String ssidCorrect(String ssid) {
        // Example: a quoted "Wipico_12" becomes Wipico_12. A lone quote character is returned
        // unchanged because its length is not above 1.
        if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    // 是否为设备自身的热点
    public static boolean isMatchSSID(String ssid) {
        return ssid != null && ssid.startsWith(DEVICE_SSID_PREFIX);
    }
}
