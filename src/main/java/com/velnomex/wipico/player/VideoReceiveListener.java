/*
 * Video player commands: open a file path or URL, mute toggling, playback control, volume steps
 * and seeking.
 */
package com.velnomex.wipico.player;

public interface VideoReceiveListener {
	void openVideo(String pathFileOrUrl);
	
	void mute();
	void disMute();
	
	void play();
	void pause();
	void stop();
	
	void addVolume();
	void decreaseVolume();
	
	void setVideoProgress(int progress);
}
