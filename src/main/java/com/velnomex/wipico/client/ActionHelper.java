/*
 * Static wrappers that turn a high-level request into a call on ActionSender. Each one takes the
 * target address from the Device and, for most requests, adds a fixed numeric command code. The
 * only state involved is the Device passed in, which must not be null because every method reads
 * its IP.
 */
package com.velnomex.wipico.client;

import com.velnomex.wipico.bean.Device;
import com.velnomex.wipico.type.Keyboard;

public class ActionHelper {
    // 打开手机图片，audio,video,apk,Document
    public static void openFile(String path, Device device) {
        // The same command code is used for photos, audio, video, apk and documents, so the
        // receiving side must tell them apart from the path alone.
        ActionSender.sendFile(4099, path, device.getDeviceIp());
    }

    // 打开Pad APP
    public static void openApk(String mPackage, String mClass, int flag, Device device) {
        // The caller passes the flag through unchanged, next to the package and class names that
        // identify the app to start.
        ActionSender.openApk(4101, mPackage, mClass, flag, device.getDeviceIp());
    }

    public static void openGame(String mPackage, Device device) {
        // The game methods use consecutive command codes for open, install and uninstall, and each
        // sends the package name. Only install also carries a download URL.
        ActionSender.openGame(4102, mPackage, device.getDeviceIp());
    }

    public static void installGame(String mPackage, String url, Device device) {
        ActionSender.installGame(4103, mPackage, url, device.getDeviceIp());
    }

    public static void uninstallGame(String mPackage, Device device) {
        ActionSender.uninstallGame(4104, mPackage, device.getDeviceIp());
    }

    // 启动DLNA
    public static void startDlnaService(Device device) {
        // Start and stop send only a command code with no payload. The two codes differ only in
        // their last digit, so a mistyped code would flip the action.
        ActionSender.sendCmd(152914, device.getDeviceIp());
    }

    // 停止DLNA
    public static void stopDlnaService(Device device) {
        ActionSender.sendCmd(152913, device.getDeviceIp());
    }

    // 发送键盘内容
    public static void sendKeyboardWrite(String value, Device device) {
        // The text goes as a submit, so the whole string is sent at once rather than keystroke by
        // keystroke.
        ActionSender.sendKeyBoard(Keyboard.KEYBOARD_SUBMIT, value, device.getDeviceIp());
    }

    public static void sendKeyboardDelete(Device device) {
        // Delete is the keyboard command's KEYBOARD_DELETE, with no text.
        ActionSender.sendKeyBoard(Keyboard.KEYBOARD_DELETE, "", device.getDeviceIp());
    }

    // 调整屏幕大小
    public static void sendAdjustScreen(int actionType, Device device) {
        // Screen size, resolution and factory reset pass no command code here; sendScreen,
        // sendResolution and sendRecovery each pick their own. The actionType integer is forwarded
        // as is.
        ActionSender.sendScreen(actionType, device.getDeviceIp());
    }

    // 调整屏幕分辨率
    public static void sendResolution(int actionType, Device device) {
        ActionSender.sendResolution(actionType, device.getDeviceIp());
    }

    // 还原出厂设置
    public static void sendRecovery(Device device) {
        ActionSender.sendRecovery(device.getDeviceIp());
    }

    // 打开Office文档
    public static void openOffice(String path, Device device) {
        ActionSender.sendOffice(87387, path, device.getDeviceIp());
    }

    // 发送验证码
    public static void sendVerification(int flag, String deviceName, String verification, Device device) {
        // The flag, the device name and the code are sent together in one request. The device name
        // is a separate argument and is not taken from the Device object.
        ActionSender.sendVerification(514, flag, deviceName, verification, device.getDeviceIp());
    }

    // 更换Wifi
    public static void changeWifi(String ssid, String password, String capabilities, Device device) {
        // Capabilities is forwarded with the SSID and password so the receiver knows how to join
        // that network.
        ActionSender.sendSSID(20480, ssid, password, capabilities, device.getDeviceIp());
    }

    // 删除Wifi
    public static void forgetWifi(String ssid, Device device) {
        ActionSender.sendForgetSSID(20481, ssid, device.getDeviceIp());
    }
}
