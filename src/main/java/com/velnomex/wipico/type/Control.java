/*
 * Numeric codes for remote input channels at 0x8888–0x888a and for key and touch events, whose
 * codes share one range with Mouse's 0x4889–0x4892.
 */
package com.velnomex.wipico.type;

public class Control {
	public static   int CONTROL_KEY  = 0x8888;
	public static   int CONTROL_MOUSE= 0x8889;
	public static   int CONTROL_TOUCH= 0x888a;

	public static    int ANDKEY_DOWN = 0x4888;

	public static   int TOUCH_MOVE = 0x488e;
	public static   int TOUCH_DOWN = 0x488f;
	public static   int TOUCH_UP = 0x4890;
	public static  int TOUCH_POINTUP= 0x4891;
	
	public static   int EVENT_SENSOR0 = 0x8886;
	public static   int EVENT_SENSOR1 = 0x8887;
	
}
