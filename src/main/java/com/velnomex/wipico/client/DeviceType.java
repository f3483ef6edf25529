/*
 * Integer codes telling a router-scanned Wi-Fi device from one reached through its own Wi-Fi.
 */
package com.velnomex.wipico.client;

public class DeviceType {
    public static final int DEVICE_COMMON = 0; // 普通Wi-Fi,就是路由器扫描出来的Wi-Fi
    public static final int DEVICE_WIFI = 1; // 设备自身的Wi-Fi，直接扫描的WCM设备
}
