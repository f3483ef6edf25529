/*
 * Sends video commands as 4096 plus a subcommand and a value, and owns mediaUrl, which AudioHelper
 * also uses. Opening a video sends its URL as a string; the other calls send an int value, which
 * is 0 except for the progress sent by setSeek.
 */
package com.velnomex.wipico.client;

import android.content.Context;

import com.velnomex.wipico.bean.Device;
import com.velnomex.wipico.tools.HttpLocalIpUtil;
import com.velnomex.wipico.type.Video;
import com.velnomex.wipico.util.DesUtils;
import com.velnomex.wipico.util.WipicoConstant;

/**
 * Video on the box (4096), shaped like ImageHelper.
 */
public class VideoHelper {

    private static VideoHelper instance;
    private static Context mContext;

    public VideoHelper(Context context) {
        mContext = context;
    }

    public static synchronized VideoHelper getInstance(Context context) {
        if (instance == null) {
            instance = new VideoHelper(context);
        }
        return instance;
    }

    public void openVideo(String path, Device device) {
        // The URL string goes out with writeUTF, unlike the int values of the other commands.
        ActionSender.sendMediaOperate(4096, Video.SERVER_CMD_MOVIE_ITEM_OPEN, mediaUrl(mContext, path),
                device.getDeviceIp());
    }

    /**
     * A local path becomes the phone's HTTP URL, encrypted (plain if encryption fails); an http URL
     * goes as it is.
     */
    static String mediaUrl(Context context, String path) {
        // Anything starting with http, https included, is passed through untouched and never
        // encrypted.
        if (path.startsWith("http")) {
            return path;
        }
        if (path.startsWith("/")) {
            path = "http://" + HttpLocalIpUtil.getInstance(context).getLocalIpAddress() + ":" + WipicoConstant.HTTP_PORT + path;
        }
        // A path that is neither an http URL nor absolute reaches this step unchanged and is
        // encrypted as it is.
        try {
            return DesUtils.getInstance().encrypt(path);
        } catch (Exception e) {
            // 加密失败时发送未加密的路径
            return path;
        }
    }

    public void stop(Device device) {
        ActionSender.sendMediaOperate(4096, Video.SERVER_CMD_MOVIE_ITEM_STOP, 0, device.getDeviceIp());
    }

    public void pause(Device device) {
        ActionSender.sendMediaOperate(4096, Video.SERVER_CMD_MOVIE_ITEM_PAUSE, 0, device.getDeviceIp());
    }

    public void play(Device device) {
        ActionSender.sendMediaOperate(4096, Video.SERVER_CMD_MOVIE_ITEM_PLAY, 0, device.getDeviceIp());
    }

    public void setSeek(int progress, Device device) {
        // progress is sent as a plain int with no conversion.
        ActionSender.sendMediaOperate(4096, Video.SERVER_CMD_MOVIE_ITEM_SEEKBAR, progress, device.getDeviceIp());
    }

    public void addVolume(Device device) {
        ActionSender.sendMediaOperate(4096, Video.SERVER_CMD_MOVIE_ITME_VOICE_ADD, 0, device.getDeviceIp());
    }

    public void decreaseVolume(Device device) {
        ActionSender.sendMediaOperate(4096, Video.SERVER_CMD_MOVIE_ITME_VOICE_DESC, 0, device.getDeviceIp());
    }
}
