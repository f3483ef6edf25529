/*
 * Sends the box's state to a phone as one datagram per call, through ActionSender to the phone's
 * SYNC_PORT. Each call passes the kind first and then the fields in exactly the order
 * SyncPlayClient.dispatch reads them, so the argument order here and the read order there must
 * change together.
 */
package com.velnomex.wipico.sync;

import com.velnomex.wipico.client.ActionSender;
import com.velnomex.wipico.util.WipicoConstant;

/**
 * The box's side of the state sync: one datagram to a phone's SyncPlayClient on SYNC_PORT, its
 * kind first (SyncPlayClient.PROGRESS, DEVICE or GAME).
 */
public class SyncPlayer {

    public static void sendProgress(int flag, int progress, int duration, int state, boolean silent,
            int volume, int volumeMax, String phoneIp) {
        ActionSender.sendTo(phoneIp, WipicoConstant.SYNC_PORT, SyncPlayClient.PROGRESS, flag, progress,
                duration, state, silent, volume, volumeMax);
    }

    // 未知的 SSID 以空串发送
    public static void sendDeviceSync(int applicationFlag, String ssid, String version, String phoneIp) {
        ActionSender.sendTo(phoneIp, WipicoConstant.SYNC_PORT, SyncPlayClient.DEVICE, applicationFlag,
                ssid == null ? "" : ssid, version);
    }

    public static void sendGameSync(String phoneIp) {
        ActionSender.sendTo(phoneIp, WipicoConstant.SYNC_PORT, SyncPlayClient.GAME);
    }
}
