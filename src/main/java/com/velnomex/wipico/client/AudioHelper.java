/*
 * Sends music commands to a box as command 4097 with a subcommand and a value. Opening a file
 * sends its URL from VideoHelper.mediaUrl as a string; every other call sends an int value.
 * getInstance hands out one shared helper, and the context it keeps is used only to build URLs.
 */
package com.velnomex.wipico.client;

import android.content.Context;

import com.velnomex.wipico.bean.Device;
import com.velnomex.wipico.type.Audio;

/**
 * Music on the box (4097), shaped like ImageHelper.
 */
public class AudioHelper {

    private static AudioHelper instance;
    private static Context mContext;

    public AudioHelper(Context context) {
        mContext = context;
    }

    public static synchronized AudioHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AudioHelper(context);
        }
        return instance;
    }

    public void openAudio(String path, Device device) {
        // The path may be a local path or an http URL; mediaUrl decides how it becomes the value.
        ActionSender.sendMediaOperate(4097, Audio.SERVER_CMD_MUSIC_ITME_OPEN, VideoHelper.mediaUrl(mContext, path),
                device.getDeviceIp());
    }

    public void stop(Device device) {
        // The value slot is filled with int 0 here; only setSeek puts a real number in it.
        ActionSender.sendMediaOperate(4097, Audio.SERVER_CMD_MUSIC_ITME_STOP, 0, device.getDeviceIp());
    }

    public void pause(Device device) {
        ActionSender.sendMediaOperate(4097, Audio.SERVER_CMD_MUSIC_ITME_PAUSE, 0, device.getDeviceIp());
    }

    public void play(Device device) {
        ActionSender.sendMediaOperate(4097, Audio.SERVER_CMD_MUSIC_ITME_PLAY, 0, device.getDeviceIp());
    }

    public void setSeek(int progress, Device device) {
        ActionSender.sendMediaOperate(4097, Audio.SERVER_CMD_MUSIC_ITME_SEEKBAR, progress, device.getDeviceIp());
    }

    public void addVolume(Device device) {
        ActionSender.sendMediaOperate(4097, Audio.SERVER_CMD_MUSIC_ITME_VOICE_ADD, 0, device.getDeviceIp());
    }

    public void decreaseVolume(Device device) {
        ActionSender.sendMediaOperate(4097, Audio.SERVER_CMD_MUSIC_ITME_VOICE_DESC, 0, device.getDeviceIp());
    }
}
