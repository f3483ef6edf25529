/*
 * Holds shared constants: device folder paths for downloaded and office files, broadcast action
 * strings for game updates and device connect or disconnect events, and integer flags that choose
 * push, play or both.
 */
package com.velnomex.bucphone.util;

public class Constant {
	
	public static final String DEVICE_DOWNLOAD_FILE = "/sdcard/Download";
	/**
	 * The office folder appears twice, once under the /mnt prefix here and once in the FTP variant
	 * below.
	 */
	public static final String DEVICE_REMOTE_OFFICE_FILE = "/mnt/sdcard/Office";
	public static final String DEVICE_FTP_REMOTE_OFFICE_FILE = "/sdcard/Office";
	
	// ---------------------------------------------------------
	// Broadcast Action
	// ---------------------------------------------------------
	public static final String BROADCAST_UPDATE_GAME = "com.velnomex.bucphone.BROADCAST_UPDATE_GAME";
	public static final String BROADCAST_CONNECTED_DEVICE = "com.velnomex.bucphone.BROADCAST_CONNECTED_DEVICE";
	public static final String BROADCAST_DISCONNECTED_DEVICE = "com.velnomex.bucphone.BROADCAST_DISCONNECTED_DEVICE";

	// ----------------------------------------------------
	// flag
	// ----------------------------------------------------
	/**
	 * 推送和播放
	 */
	public static final int OFFICE_FLAG_PLAY_PUSH = 0;
	/**
	 * 推送
	 */
	public static final int OFFICE_FLAG_PUSH = 1;
	/**
	 * 播放
	 */
	public static final int OFFICE_FLAG_PLAY = 2;
	

}
