/*
 * Registers a connectivity receiver whose every broadcast triggers checkNet. checkNet reads the
 * active network and calls the listener only when the connected state differs from the last one
 * seen. startCheckNet and closeCheckNet may be called repeatedly, because the registered flag
 * keeps registration and unregistration of the receiver balanced.
 */
package com.velnomex.wipico.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Watches connectivity and reports only changes: the first check, then each switch between a
 * connected and an unconnected network.
 */
public class NetworkManage {

    public interface NetworkManageListener {
        void netUnavailable();

        void netAvailable();
    }

    private final Context mContext;
    private NetworkManageListener mListener;
    /**
     * Null means nothing has been reported yet, so the next check always calls the listener.
     */
    private Boolean available;
    private boolean registered;

    public NetworkManage(Context context) {
        this.mContext = context;
    }

    public void setOnNetworkManageListener(NetworkManageListener listener) {
        this.mListener = listener;
    }

    public void startCheckNet() {
        if (!registered) {
            registered = true;
            mContext.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        // The state is checked at once so the listener hears it without waiting for a broadcast; a
        // later broadcast of the same state is ignored.
        checkNet();
    }

    public void closeCheckNet() {
        if (registered) {
            registered = false;
            mContext.unregisterReceiver(receiver);
        }
        // Forgetting the state makes the next startCheckNet report again, even if nothing has
        // changed.
        available = null;
    }

    private void checkNet() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        boolean now = info != null && info.isConnected();
        if (available != null && available == now) {
            return;
        }
        available = now;
        if (mListener != null) {
            if (now) {
                mListener.netAvailable();
            } else {
                mListener.netUnavailable();
            }
        }
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkNet();
        }
    };
}
