/*
 * Broadcast action and extra key for resolution changes, with four indices.
 */
package com.velnomex.wipico.type;

public class Resolution {
	public final static String RESOLUTION_TYPE = "resolution_type";
	public static final String BROADCAST_ACTION_RESOLUTION = "android.intent.action.myResolutionReceiver";
	/**
	 * Even values are 50Hz and odd values 60Hz; 1080p adds 2 to the matching 720p index.
	 */
	public static final int    RESOLUTION_1280_720_50HZ = 0;
	public static final int    RESOLUTION_1280_720_60HZ = 1;
	public static final int    RESOLUTION_1920_1080_50HZ = 2;
	public static final int    RESOLUTION_1920_1080_60HZ = 3;
	
}
