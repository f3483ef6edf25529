package com.velnomex.wipico.client;

import com.velnomex.wipico.bean.Device;

import java.util.List;

/**
 * Callbacks for device scanning and connection progress. They report found devices, each
 * connection phase, network availability, and device status and type as integer codes.
 */
public interface ScanListener {

    void onResult(List<Device> deviceList);

    void connecting();

    void connected();

    void disconnecting();

    void disconnected();

    void scanException();

    void isNetworkAvailable(boolean networkAvailable);

    void deviceStatus(int status);

    void deviceType(int type);

    // 扫描出设备Wi-Fi回调
    void onWifiResult(List<Device> deviceList);
}
