/*
 * Value type for a discovered box whose identity is its address alone; the name and the hotspot
 * capabilities take no part in equality.
 */
package com.velnomex.wipico.bean;

/**
 * A box found on the network: its name (also its hotspot SSID) and its address. Two devices are
 * the same box when their addresses match, so a rescan finds the one picked before.
 */
public class Device {
    private String deviceName;
    private String deviceIp;
    // 设备热点的加密方式，局域网中找到的设备为 null
    private String capabilities;

    public Device(String deviceName, String deviceIp) {
        this.deviceName = deviceName;
        this.deviceIp = deviceIp;
    }

    public Device(String deviceName, String deviceIp, String capabilities) {
        this(deviceName, deviceIp);
        this.capabilities = capabilities;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceIp() {
        return deviceIp;
    }

    public String getCapabilities() {
        return capabilities;
    }

    @Override
    public boolean equals(Object o) {
        // String.valueOf makes a null address compare as "null", so two devices without an address
        // are equal and the comparison never throws; their names may differ.
        return o instanceof Device && String.valueOf(deviceIp).equals(String.valueOf(((Device) o).deviceIp));
    }

    @Override
    public int hashCode() {
        // Hashes the same string that equals compares, so devices that are equal by address also
        // hash alike.
        return String.valueOf(deviceIp).hashCode();
    }

    @Override
    public String toString() {
        return deviceName + "@" + deviceIp;
    }
}
