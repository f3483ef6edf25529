/*
 * Mouse event codes 0x4889–0x488d and 0x4892, interleaved with Control's key and touch event
 * codes.
 */
package com.velnomex.wipico.type;

public class Mouse {
	public static   int MOUSE_MOVE = 0x4889;
	public final static int MOUSE_LEFT = 0x488a;
	public final static int MOUSE_RIGHT= 0x488b;
	public final static int MOUSE_WHEEL= 0x488c;
	public final static int MOUSE_MIDKEY= 0x488d;
	public final static int MOUSE_LEFTLONG = 0x4892;
	
	/**
	 * Click kinds are plain values 0 to 2, a separate set from the event codes above.
	 */
	public final static int MOUSE_LEFT_CLICK = 0;
	public final static int MOUSE_LEFT_LONG_CLICK = 1;
	public final static int MOUSE_LEFT_DOUBLE_CLICK = 2;
}
