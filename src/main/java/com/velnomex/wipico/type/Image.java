/*
 * Defines the image player's intent actions, Bundle keys, gesture flag values and server-to-client
 * command codes. The command codes fill 0x110B–0x1111, between the video codes ending at 0x110a
 * and the audio codes resuming at 0x1112.
 */
package com.velnomex.wipico.type;

public class Image {
	//开启imageplayer的action
	public final static String START_ACTION_IMAGE  = "com.stream.imageplayer";
	//image播放指令广播action
	public final static String BROADCAST_ACTION_IMAGE  = "com.stream.cmdimageplayer";

	/**
	 * MediaInitiator.startApp stores its url argument under this key whatever action it is given,
	 * so renaming it changes the key in every Intent startApp builds.
	 */
	public final static String BUNDLE_MEDIA_URL_KEY           = "media_url";
	public final static String BUNDLE_MEDIA_SEEKBAR_PROGRESS_KEY  = "media_progress";
	public final static String BUNDLE_SERVER_ITEM_KEY   = "item_key";
	public final static String BUNDLE_OPEN_FILE_PATH    = "file_path";

	public static String BUNDLE_IMAGE_ACTION_FLAG   = "image_flag";
	public static String BUNDLE_IMAGE_DISTANCE_X    = "distanceX";
	public static String BUNDLE_IMAGE_DISTANCE_Y    = "distanceY";
	public static String BUNDLE_IMAGE_CURRENT_MIDDLEX  = "currentMiddleX";
	public static String BUNDLE_IMAGE_CURRENT_MIDDLEY    = "currentMiddleY";
	public static String BUNDLE_IMAGE_EVENT_X    = "motionEventX";
	public static String BUNDLE_IMAGE_EVENT_Y    = "motionEventY";
	public static String BUNDLE_IMAGE_CURRENT_SCALE   = "currentScale";  
	
	/**
	 * server to client
	 * image操作
	 */
	public final static int IMAGE_FLAG_ONSCALE      = 0x2;
	/**
	 * Flag values are not in declaration order: ONSCALEEND is 0x1 and ONSCALE 0x2, so the six
	 * flags cover 1 through 6 with no gaps.
	 */
	public final static int IMAGE_FLAG_ONSCALEEND   = 0x1;
	public final static int IMAGE_FLAG_ONSCROLL     = 0x3;
	public final static int IMAGE_FLAG_ONDOUBLETAP  = 0x4;
	public final static int IMAGE_FLAG_ENLARGE      = 0x5;
	public final static int IMAGE_FLAG_NARROW       = 0x6;
			

	////////server to client
	/*切换上一张或者下一张*/
	public final static int SERVER_CMD_IMAGE_ITEM_CHANGE    = 0x1111;
	/*打开指定图片*/
	public final static int SERVER_CMD_IMAGE_ITEM_OPEN      = 0x110B;
	/*关闭图片*/
	public final static int SERVER_CMD_IMAGE_ITEM_STOP      = 0x110C;
	/*向左旋转*/
	public final static int SERVER_CMD_IMAGE_ITEM_TURN_LEFT = 0x110D;	
	/*向右旋转*/
	public final static int SERVER_CMD_IMAGE_ITEM_TURN_RIGHT= 0x110E;
	/*放大*/
	public final static int SERVER_CMD_IMAGE_ITEM_ZOOM_IN   = 0x110F;
	/*缩小*/
	public final static int SERVER_CMD_IMAGE_ITEM_ZOOM_OUT  = 0x1110;
}
