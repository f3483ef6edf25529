/*
 * Keeps the app's user settings and device data in the default SharedPreferences, with one typed
 * getter and setter per key. Every setter opens an editor and commits at once, so each call has
 * written its value before returning. Getters fall back to fixed defaults when a key was never
 * stored.
 */
package com.velnomex.bucphone.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Preference设置存储类
 *
 */
public class PreferenceUtil {
	private static PreferenceUtil instance;
	public SharedPreferences preference;
	
	//设置3G网络播放开关
	private final String SETTING_3G = "setting_3g";
	//播放清晰度
	private final String SETTING_DEFINITION = "setting_definition";
	//存储位置
	private final String SETTING_STORAGE = "setting_storage";
	//系统时间
	private final String PREFERENCE_DEVICE_TIME = "prference_device_time";
	
	//绑定设备
	private final String PREFERENCE_DEVICE = "prference_device";
	
	public PreferenceUtil(Context context) {
		preference = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * Keeps the context of the first call and ignores any context passed later; the constructor
	 * stays public, so other instances can also be built.
	 */
	public static PreferenceUtil getInstance(Context context) {
		if (null == instance) {
			instance = new PreferenceUtil(context);
		}
		return instance;
	}
	
	public void set3G(boolean b){
		SharedPreferences.Editor editor = preference.edit();
		// The switch is stored as an int through boolean2int, 1 for on and 0 for off.
		editor.putInt(SETTING_3G, boolean2int(b));
		editor.commit();
	}
	
	public boolean get3G(){
		// A missing key reads as 1, so the mobile-data toast in Net stays enabled until
		// set3G(false) is stored.
		return int2boolean(preference.getInt(SETTING_3G, 1));
	}	
	
	public void setDefinition(int definition){
		SharedPreferences.Editor editor = preference.edit();
		editor.putInt(SETTING_DEFINITION, definition);
		editor.commit();
	}
	
	public int getDefinition(){
		return preference.getInt(SETTING_DEFINITION, 0);
	}
	
	public void setStorage(int storage){
		SharedPreferences.Editor editor = preference.edit();
		editor.putInt(SETTING_STORAGE, storage);
		editor.commit();
	}
	
	public int getStorage(){
		return preference.getInt(SETTING_STORAGE, 1);
	}
	
	public void setSysTime(long time){
		SharedPreferences.Editor editor = preference.edit();
		editor.putLong(PREFERENCE_DEVICE_TIME, time);
		editor.commit();
	}
	
	public long getSysTime(){
		return preference.getLong(PREFERENCE_DEVICE_TIME, 0);
	}
	
	
	public void setDevice(String s){
		SharedPreferences.Editor editor = preference.edit();
		editor.putString(PREFERENCE_DEVICE, s);
		editor.commit();
	}
	
	public String getDevice(){
		return preference.getString(PREFERENCE_DEVICE, "");
	}
	
	
	
	private boolean int2boolean(int i){
		return i != 0;
	}
	
	private int boolean2int(boolean b){
		return b ? 1 : 0;
	}
}
