package com.velnomex.wipico.bean;

/**
 * A box found on the network: its name (also its hotspot SSID) and its address. Two devices are
 * the same box when their addresses match, so a rescan finds the one picked before.
 */
public class Device {
    private String deviceName;
    private String deviceIp;

    public Device(String deviceName, String deviceIp) {
        this.deviceName = deviceName;
        this.deviceIp = deviceIp;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceIp() {
        return deviceIp;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Device && String.valueOf(deviceIp).equals(String.valueOf(((Device) o).deviceIp));
    }

    @Override
    public int hashCode() {
        return String.valueOf(deviceIp).hashCode();
    }

    @Override
    public String toString() {
        return deviceName + "@" + deviceIp;
    }
}
