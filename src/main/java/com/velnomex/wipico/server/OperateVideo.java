/*
 * Drives a video player by broadcasting commands. Each method builds an Intent with action
 * com.stream.cmdvideoplayer and a Bundle holding the device IP as phone_ip, a command code as
 * item_key, and any argument such as media_progress or media_url. openVideo also decrypts non-http
 * paths, pauses half a second, and launches the player activity through MediaInitiator before it
 * broadcasts the open command. One shared instance, held in a static field, keeps the first
 * Context it was given.
 */
package com.velnomex.wipico.server;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.velnomex.wipico.bean.Device;
import com.velnomex.wipico.tools.MediaInitiator;
import com.velnomex.wipico.type.Video;
import com.velnomex.wipico.util.DesUtils;

/**
 * 功能描述：视频操作类
 *
 */

public class OperateVideo {

    /**
     * Set on the first getInstance call; later calls return it unchanged, so their context is
     * ignored.
     */
    private static OperateVideo instance;

    private Context mContext;

    public OperateVideo(Context context) {
        this.mContext = context;
    }

    public static OperateVideo getInstance(Context context) {
        if (instance == null) {
            instance = new OperateVideo(context);
        }
        return instance;
    }

    /**
     * The progress value goes out as given in media_progress, with no range check here, and a null
     * device throws before anything is sent.
     */
    public void setSeek(Device device, int progress) {
        Intent intent = new Intent("com.stream.cmdvideoplayer");
        Bundle bundle = new Bundle();
        bundle.putString("phone_ip", device.getDeviceIp());
        bundle.putInt("item_key", Video.SERVER_CMD_MOVIE_ITEM_SEEKBAR);
        bundle.putInt("media_progress", progress);
        intent.putExtras(bundle);
        this.mContext.sendBroadcast(intent);
    }

    /**
     * A path that does not begin with http is treated as encrypted; http and https URLs both pass
     * through untouched. If decrypt throws, the exception is swallowed and the original string is
     * used, since the assignment never happens.
     */
    public void openVideo(Device device, String filePath) {
        // 非 http 地址为加密的本地路径，需先解密
        if (!filePath.startsWith("http")) {
            try {
                filePath = DesUtils.getInstance().decrypt(filePath);
            } catch (Exception e) {
            }
        }
        Intent intent = new Intent("com.stream.cmdvideoplayer");
        Bundle bundle = new Bundle();
        bundle.putString("phone_ip", device.getDeviceIp());
        bundle.putInt("item_key", Video.SERVER_CMD_MOVIE_ITEM_OPEN);
        bundle.putString("media_url", filePath);
        intent.putExtras(bundle);

        try {
            // Blocks the calling thread for 500 ms; an interrupt is only printed and the method
            // carries on.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // If no activity handles the launch intent, the error is printed and the open broadcast
        // below is still sent.
        try {
            this.mContext.startActivity(
                    MediaInitiator.startApp(147, "com.stream.videoplayer", filePath, device.getDeviceIp()));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        this.mContext.sendBroadcast(intent);
    }

    public void play(Device device) {
        Intent intent = new Intent("com.stream.cmdvideoplayer");
        Bundle bundle = new Bundle();
        // play and pause leave phone_ip out when the IP is null or empty, whereas the other
        // commands always put it, null included.
        if (device.getDeviceIp() != null && !"".equals(device.getDeviceIp())) {
            bundle.putString("phone_ip", device.getDeviceIp());
        }
        bundle.putInt("item_key", Video.SERVER_CMD_MOVIE_ITEM_PLAY);
        intent.putExtras(bundle);
        this.mContext.sendBroadcast(intent);
    }

    public void pause(Device device) {
        Intent intent = new Intent("com.stream.cmdvideoplayer");
        Bundle bundle = new Bundle();
        if (device.getDeviceIp() != null && !"".equals(device.getDeviceIp())) {
            bundle.putString("phone_ip", device.getDeviceIp());
        }
        bundle.putInt("item_key", Video.SERVER_CMD_MOVIE_ITEM_PAUSE);
        intent.putExtras(bundle);
        this.mContext.sendBroadcast(intent);
    }

    public void stop(Device device) {
        Intent intent = new Intent("com.stream.cmdvideoplayer");
        Bundle bundle = new Bundle();
        bundle.putString("phone_ip", device.getDeviceIp());
        bundle.putInt("item_key", Video.SERVER_CMD_MOVIE_ITEM_STOP);
        intent.putExtras(bundle);
        this.mContext.sendBroadcast(intent);
    }

    public void mute(Device device) {
        Intent intent = new Intent("com.stream.cmdvideoplayer");
        Bundle bundle = new Bundle();
        bundle.putString("phone_ip", device.getDeviceIp());
        bundle.putInt("item_key", Video.SERVER_CMD_MOVIE__ITME_MUTE);
        intent.putExtras(bundle);
        this.mContext.sendBroadcast(intent);
    }

    public void disMute(Device device) {
        Intent intent = new Intent("com.stream.cmdvideoplayer");
        Bundle bundle = new Bundle();
        bundle.putString("phone_ip", device.getDeviceIp());
        // Uses a numeric command code directly rather than a Video constant.
        bundle.putInt("item_key", 0x1117);
        intent.putExtras(bundle);
        this.mContext.sendBroadcast(intent);
    }

    public void addVolume(Device device) {
        Intent intent = new Intent("com.stream.cmdvideoplayer");
        Bundle bundle = new Bundle();
        bundle.putString("phone_ip", device.getDeviceIp());
        bundle.putInt("item_key", Video.SERVER_CMD_MOVIE_ITME_VOICE_ADD);
        intent.putExtras(bundle);
        this.mContext.sendBroadcast(intent);
    }

    public void decreaseVolume(Device device) {
        Intent intent = new Intent("com.stream.cmdvideoplayer");
        Bundle bundle = new Bundle();
        bundle.putString("phone_ip", device.getDeviceIp());
        bundle.putInt("item_key", Video.SERVER_CMD_MOVIE_ITME_VOICE_DESC);
        intent.putExtras(bundle);
        this.mContext.sendBroadcast(intent);
    }
}
