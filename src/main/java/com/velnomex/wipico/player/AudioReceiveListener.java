/*
 * Audio player commands: open a file path or URL, mute toggling, playback control, volume steps
 * and seeking.
 */
package com.velnomex.wipico.player;

public interface AudioReceiveListener {
	void openAudio(String pathFileOrUrl);
	
	void mute();
	void disMute();
	
	void play();
	void pause();
	void stop();
	
	void addVolume();
	void decreaseVolume();
	
	void setAudioProgress(int progress);
}
