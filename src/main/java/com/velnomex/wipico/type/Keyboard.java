/*
 * Keyboard channel code 0x888b, following Control's 0x8888–0x888a, plus submit and delete actions
 * with matching codes and the key_value Bundle key.
 */
package com.velnomex.wipico.type;

public class Keyboard {
	public static   int CONTROL_KEYBOARD  = 0x888b;
	public final static String ACTION_KEYBOARD_SUBMIT = "com.keyboard.KEYBOARD_SUBMIT";
	public final static int KEYBOARD_SUBMIT = 0x2001;
	public final static String ACTION_KEYBOARD_DELETE = "com.keyboard.KEYBOARD_DELETE";
	public static final int KEYBOARD_DELETE = 0x2002;
	public final static String  KEY_PARAM  = "key_value";
}
