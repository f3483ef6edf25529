/*
 * Callbacks for an incoming int control code and for a failed send.
 */
package com.velnomex.wipico.inter;

public interface OnUDPReceiveMessage {
	void onReceive(int controlMsg);
	void sendFailure();
}
