/*
 * Holds the intent actions that start the audio player and broadcast commands to it, and the
 * numeric codes of the server-to-client audio commands.
 */
package com.velnomex.wipico.type;

public class Audio {
	public final static String START_ACTION_AUDIO  = "com.stream.musicplayer";

	public final static String BROADCAST_ACTION_AUDIO  = "com.stream.cmdmusicplayer";

	////////server to client
	/*进度条的移动*/
	public final static int SERVER_CMD_MUSIC_ITME_SEEKBAR = 0x1101;
	/*打开指定音频*/
	public final static int SERVER_CMD_MUSIC_ITME_OPEN    = 0x1102;
	/*关闭音频*/
	public final static int SERVER_CMD_MUSIC_ITME_STOP    = 0x1103;
	/*暂停音频*/
	public final static int SERVER_CMD_MUSIC_ITME_PAUSE    = 0x1104;
	/*音频继续*/
	public final static int SERVER_CMD_MUSIC_ITME_PLAY    = 0x1105;



	/*静音*/
	public final static int SERVER_CMD_MUSIC_ITME_MUTE    = 0x1112;
	/*修改音量*/
	public final static int SERVER_CMD_MUSIC_ITME_VOICE    = 0x1113;
	/**
	 * Audio codes run 0x1101–0x1105 and 0x1112–0x1115, interleaved with the video and image codes
	 * in one range up to 0x1119, so a new code must be checked against all three classes.
	 */
	public final static int SERVER_CMD_MUSIC_ITME_VOICE_ADD    = 0x1114;
	public final static int SERVER_CMD_MUSIC_ITME_VOICE_DESC    = 0x1115;
}
