/*
 * Broadcast action, extra key and two values, 0 narrow and 1 enlarge, for screen sizing.
 */
package com.velnomex.wipico.type;

public class Screen {
	public final static String SCREEN_TYPE = "screen_type";
	public static final String BROADCAST_ACTION_SCREEN = "android.intent.action.myScreenReceiver";
	public static final int    SCREEN_NARROW = 0;
	public static final int    SCREEN_ENLARGE = 1;
}
