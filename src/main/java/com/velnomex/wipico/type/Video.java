/*
 * Holds the intent actions that start the video player and broadcast commands to it, and the
 * numeric codes of the server-to-client video commands.
 */
package com.velnomex.wipico.type;

public class Video {
	////player
	public final static String START_ACTION_VIDEO  = "com.stream.videoplayer";

	public final static String BROADCAST_ACTION_VIDEO  = "com.stream.cmdvideoplayer";


	////////server to client
	/*进度条的移动*/
	public final static int SERVER_CMD_MOVIE_ITEM_SEEKBAR = 0x1106;
	/*打开指定视频*/
	public final static int SERVER_CMD_MOVIE_ITEM_OPEN    = 0x1107;
	/*关闭视频*/
	public final static int SERVER_CMD_MOVIE_ITEM_STOP    = 0x1108;
	/*暂停视频*/
	public final static int SERVER_CMD_MOVIE_ITEM_PAUSE    = 0x1109;
	/*视频继续*/
	public final static int SERVER_CMD_MOVIE_ITEM_PLAY    = 0x110a;



	/*静音*/
	public final static int SERVER_CMD_MOVIE__ITME_MUTE    = 0x1116;
	/*修改音量*/
	public final static int SERVER_CMD_MOVIE__ITME_VOICE    = 0x1117;
	/**
	 * Video codes run 0x1106–0x110a and 0x1116–0x1119, each block directly after the matching
	 * audio block, so audio and video command codes alternate in pairs of blocks.
	 */
	public final static int SERVER_CMD_MOVIE_ITME_VOICE_ADD    = 0x1118;
	public final static int SERVER_CMD_MOVIE_ITME_VOICE_DESC    = 0x1119;
}
