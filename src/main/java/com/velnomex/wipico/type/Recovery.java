/*
 * Holds the broadcast action named for the recovery receiver.
 */
package com.velnomex.wipico.type;

public class Recovery {
	public final static String BROADCAST_ACTION_RECOVERY = "android.intent.action.myRecoveryReceiver";

}
