/*
 * Declares the operations a remote-control handler must provide: credential checks, device list
 * updates, switching input sources and opening settings, and installing, uninstalling and
 * launching apps. It also covers per-device video, audio and image control, Wi-Fi changes,
 * soft-keyboard input, device mute and DLNA start and stop. It holds no state, and implementers
 * decide how each call is carried out.
 */
package com.velnomex.wipico.server;

import com.velnomex.wipico.bean.Device;
import com.velnomex.wipico.bean.ImageTransform;
import com.velnomex.wipico.bean.PhoneDevice;

import java.util.List;

/**
 * 功能描述：操作接口
 *
 */

public interface OperateListener {

    public void verification(int type, String username, String password);

    public void updateDevice(List<PhoneDevice> deviceList);

    public void openOffice(String officeType);

    public void openLocal();

    public void openHDMI();

    public void openTF();

    public void openUDisk();

    public void openAV();

    public void openSetting();

    public void installGame(String packageName, String uri);

    public void uninstallGame(String packageName);

    /**
     * The video methods, from openVideo to decreaseVideoVolume, take the same arguments as
     * OperateVideo's open, play, pause, stop, mute, disMute, setSeek, addVolume and
     * decreaseVolume.
     */
    public void openVideo(Device device, String uri);

    public void playVideo(Device device);

    public void pauseVideo(Device device);

    public void stopVideo(Device device);

    public void muteVideo(Device device);

    public void disMuteVideo(Device device);

    public void setVideoSeek(Device device, int progress);

    public void addVideoVolume(Device device);

    public void decreaseVideoVolume(Device device);

    public void openAudio(Device device, String uri);

    public void playAudio(Device device);

    public void pauseAudio(Device device);

    public void stopAudio(Device device);

    public void muteAudio(Device device);

    public void disMuteAudio(Device device);

    public void setAudioSeek(Device device, int progress);

    public void addAudioVolume(Device device);

    public void decreaseAudioVolume(Device device);

    public void openImage(Device device, String uri);

    public void stopImage(Device device);

    public void turnLeftImage(Device device);

    public void turnRightImage(Device device);

    public void zoomInImage(Device device);

    public void zoomOutImage(Device device);

    public void transformImage(Device device, ImageTransform imageTransform);

    public void changeWifi(String ssid, String password, String security);

    public void forgetWifi(String ssid);

    /**
     * keyboardWrite and keyboardDelete take the same arguments as OperateKeyBroad's write and
     * delete.
     */
    public void keyboardWrite(String text);

    public void keyboardDelete();

    public void deviceMute();

    public void deviceDisMute();

    public void openFile(String fileName);

    public void openGame(String packageName);

    public void openAppByAction(String action);

    /**
     * Unlike openAppByAction, which names only an action, this identifies the component by package
     * and class and adds an int flag.
     */
    public void openAppByClass(String packageName, String className, int flag);

    public void startDlna();

    public void stopDlna();
}
