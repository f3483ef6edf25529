/*
 * Runs a Wi-Fi device session on Android. startWipico builds fresh network and broadcast helpers,
 * may start an HTTP media server, and watches network availability, so that discovery starts when
 * the network comes up and stops when it goes down. While discovery runs, Wi-Fi state broadcasts
 * are relayed to the single ScanListener. connectSSID hands a connect request to a handler that
 * waits for Wi-Fi to be enabled. The listener, version, device and pending credentials are mutable
 * fields shared by these callbacks.
 */
package com.velnomex.wipico;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Environment;
import android.os.Message;

import com.velnomex.wipico.bean.Device;
import com.velnomex.wipico.client.BroadcastAddressUtil;
import com.velnomex.wipico.client.DeviceStatus;
import com.velnomex.wipico.client.Discovery;
import com.velnomex.wipico.client.MediaServer;
import com.velnomex.wipico.client.NetworkManage;
import com.velnomex.wipico.client.ScanListener;
import com.velnomex.wipico.util.DeviceUtil;
import com.velnomex.wipico.util.WifiAdmin;
import com.velnomex.wipico.util.WipicoConstant;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class WipicoClient {

    private String TAG = "WipicoClient";

    private boolean isDebug = false;
    private int VERSION_1 = 1;
    private int VERSION_2 = 2;
    /**
     * Stays at VERSION_1 until startWipico overwrites it. It is passed to each Discovery, and only
     * values of VERSION_2 or more turn on the SSID check in netAvailable.
     */
    private int wipico_version = VERSION_1;

    private BroadcastAddressUtil mBroadcastAddressUtil;
    private Discovery discovery;
    private NetworkManage mNetworkManage;
    private String broadcastAddress;
    private MediaServer mMediaServer;
    private ScanListener mScanListener;

    private Context mContext;
    private Device mDevice;
    /**
     * Holds the pending connect request, written by connectSSID and read when the handler
     * processes CONNECT_WIFI; a second call before then overwrites the first.
     */
    private String ssid;
    private String capabilities;
    private String password;

    private final int CONNECT_WIFI = 0;
    /**
     * Built with the no-argument constructor, so messages run on the looper of the thread that
     * constructs this client.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CONNECT_WIFI:
                    if (WifiAdmin.getInstance(mContext).isWifiEnable()) {
                        boolean isSuccess;

                        // Picks the configuration type in this order: no password gives 1,
                        // capabilities containing wpa give 3, and containing wep give 2. For
                        // example, capabilities [WPA2-PSK-CCMP][ESS] with a password give 3, and a
                        // string listing both wpa and wep is treated as wpa. Any other
                        // capabilities leave the request unhandled.
                        if (null == password || "".equals(password)) {
                            WifiConfiguration wifiConfiguration = WifiAdmin.getInstance(mContext).createWifiConfiguration(ssid, password, 1, "wifi");
                            isSuccess = WifiAdmin.getInstance(mContext).connectWifi(wifiConfiguration, true);
                            if (isSuccess) {
                                // The configuration is saved only after connectWifi reports
                                // success.
                                WifiAdmin.getInstance(mContext).saveConfiguration();
                            }
                        } else if (capabilities.toLowerCase().indexOf("wpa") != -1) {
                            WifiConfiguration wifiConfiguration = WifiAdmin.getInstance(mContext).createWifiConfiguration(ssid, password, 3, "wifi");
                            isSuccess = WifiAdmin.getInstance(mContext).connectWifi(wifiConfiguration, true);
                            if (isSuccess) {
                                WifiAdmin.getInstance(mContext).saveConfiguration();
                            }
                        } else if (capabilities.toLowerCase().indexOf("wep") != -1) {
                            WifiConfiguration wifiConfiguration = WifiAdmin.getInstance(mContext).createWifiConfiguration(ssid, password, 2, "wifi");
                            isSuccess = WifiAdmin.getInstance(mContext).connectWifi(wifiConfiguration, true);
                            if (isSuccess) {
                                WifiAdmin.getInstance(mContext).saveConfiguration();
                            }
                        }
                    } else {
                        // Wi-Fi is not enabled yet, retry shortly
                        mHandler.sendEmptyMessageDelayed(CONNECT_WIFI, 500);
                    }
                    break;
            }
        }
    };

    public WipicoClient(Context context) {
        this.mContext = context;
    }

    /**
     * Only the old checker is closed here; startDiscovery and startMediaServer stop their own
     * earlier instances.
     */
    private void initialize() {
        if (null != mNetworkManage) {
            mNetworkManage.closeCheckNet();
        }
        mBroadcastAddressUtil = new BroadcastAddressUtil(mContext);
        mNetworkManage = new NetworkManage(mContext);
    }

    public void startWipico(boolean useMedia, int version) {
        // Each call creates new broadcast and network helpers, replacing and closing any from an
        // earlier call.
        initialize();
        // Set before the checker starts, so that netAvailable and the Discovery it creates see the
        // new version.
        wipico_version = version;

        if (useMedia) {
            // The URL root is the process working directory, the filesystem's root on the phone;
            // only the storage volumes under it are shared.
            startMediaServer(".");
        }

        // These callbacks are the only path into startDiscovery: netAvailable restarts discovery,
        // and netUnavailable stops it together with the Wi-Fi broadcast receiver.
        mNetworkManage.setOnNetworkManageListener(new NetworkManage.NetworkManageListener() {
            @Override
            public void netUnavailable() {
                if (null != mScanListener) {
                    mScanListener.isNetworkAvailable(false);
                }
                stopDiscovery();
            }

            @Override
            public void netAvailable() {
                if (null != mScanListener) {
                    mScanListener.isNetworkAvailable(true);
                }

                startDiscovery();

                // For version 2 and above, the SSID is normalised by DeviceUtil.ssidCorrect;
                // deviceType 0 is reported when it matches DeviceUtil.isMatchSSID and 1 otherwise.
                if (wipico_version >= VERSION_2) {
                    WifiInfo info = WifiAdmin.getInstance(mContext).getConnectionInfo();
                    String ssid = DeviceUtil.ssidCorrect(info.getSSID());

                    if (DeviceUtil.isMatchSSID(ssid)) {
                        if (null != mScanListener) {
                            mScanListener.deviceType(0);
                        }
                    } else {
                        if (null != mScanListener) {
                            mScanListener.deviceType(1);
                        }
                    }
                }
            }
        });
        // Started last, after the listener is set, so the first availability result has a callback
        // to reach.
        mNetworkManage.startCheckNet();

    }

    /**
     * Undoes startWipico; the NetworkManage object itself is kept, and the next initialize closes
     * its check again before replacing it.
     */
    public void stopWipico() {
        stopDiscovery();
        if (null != mNetworkManage) {
            mNetworkManage.closeCheckNet();
        }
        stopMediaServer();
    }

    /**
     * Only records the request and posts CONNECT_WIFI; the attempt happens later on the handler's
     * thread, and no result comes back to the caller.
     */
    public void connectSSID(String ssid, String capabilities, String password) {
        this.ssid = ssid;
        this.capabilities = capabilities;
        this.password = password;

        mHandler.sendEmptyMessage(CONNECT_WIFI);
    }

    private void startDiscovery() {
        // An earlier discovery is stopped before the receiver is registered, so that stopping it
        // cannot unregister the new receiver.
        if (discovery != null) {
            stopDiscovery();
        }
        registerBroadcast();
        try {
            // If the lookup throws, broadcastAddress keeps the value from the last successful
            // lookup, or null before any, and discovery still starts with it.
            broadcastAddress = mBroadcastAddressUtil.getBroadcastAddress();
        } catch (IOException e) {
            e.printStackTrace();
        }
        discovery = new Discovery(broadcastAddress, mContext, this, wipico_version);
        discovery.setOnScanListener(mScanListener);
        discovery.startScan();
    }

    private void stopDiscovery() {
        // Each step is skipped when there is nothing to stop, so netUnavailable and stopWipico can
        // both call this after discovery has already ended.
        unregisterBroadcast();
        if (discovery != null) {
            discovery.closeScan();
            discovery.setOnScanListener(null);
            discovery = null;
        }
    }

    private void startMediaServer(String rootPath) {
        if (mMediaServer != null) {
            mMediaServer.stop();
            mMediaServer = null;
        }
        try {
            File wwwroot = new File(rootPath).getAbsoluteFile();
            // The primary storage and each removable volume, whose root lies above its Android
            // folder.
            List<File> volumes = new ArrayList<File>();
            volumes.add(Environment.getExternalStorageDirectory());
            for (File dir : mContext.getExternalFilesDirs(null)) {
                // getExternalFilesDirs can return null for a volume that is not mounted. Each
                // app-specific path is cut at its /Android/ segment, so
                // /storage/ABCD-1234/Android/data/app/files becomes /storage/ABCD-1234.
                if (dir != null && dir.getPath().contains("/Android/")) {
                    volumes.add(new File(dir.getPath().substring(0, dir.getPath().indexOf("/Android/"))));
                }
            }
            mMediaServer = new MediaServer(WipicoConstant.HTTP_PORT, wwwroot, volumes);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void stopMediaServer() {
        if (mMediaServer != null) {
            mMediaServer.stop();
            mMediaServer = null;
        }
    }

    public void setDevice(Device device) {
        this.mDevice = device;
        // STATUS_CONNECTED is reported on every call, including when the device is null.
        if (null != mScanListener) {
            mScanListener.deviceStatus(DeviceStatus.STATUS_CONNECTED);
        }
    }

    public Device getDevice() {
        return mDevice;
    }

    /**
     * Takes effect at once for the network and Wi-Fi state callbacks here, but a running Discovery
     * keeps the listener it was given until discovery restarts.
     */
    public void setOnScanListener(ScanListener scanListener) {
        this.mScanListener = scanListener;
    }

    /**
     * Tracks whether broadcastReceiver is registered, because unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered.
     */
    private boolean isRegister = false;

    /**
     * Called only from startDiscovery; the filter admits only Wi-Fi network state changes.
     */
    private void registerBroadcast() {
        isRegister = true;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        mContext.registerReceiver(broadcastReceiver, intentFilter);
    }

    private void unregisterBroadcast() {
        if (isRegister) {
            isRegister = false;
            mContext.unregisterReceiver(broadcastReceiver);
        }
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Maps each NetworkInfo state to one listener callback; a missing extra and other
            // states such as SUSPENDED or UNKNOWN are ignored.
            String intentAction = intent.getAction();
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intentAction)) {
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (networkInfo != null) {
                    switch (networkInfo.getState()) {
                        case CONNECTED:
                            if (null != mScanListener) {
                                mScanListener.connected();
                            }
                            break;
                        case CONNECTING:
                            if (null != mScanListener) {
                                mScanListener.connecting();
                            }
                            break;
                        case DISCONNECTED:
                            if (null != mScanListener) {
                                mScanListener.disconnected();
                            }
                            break;
                        case DISCONNECTING:
                            if (null != mScanListener) {
                                mScanListener.disconnecting();
                            }
                            break;
                    }
                }
            }
        }
    };
}
