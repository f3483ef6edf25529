/*
 * Builds every portal address once, at class load, from SERVER, so setting bucphone.server later
 * has no effect. channels pairs RECOMMEND_CIDS with RECOMMEND_TITLES by index and gives each
 * channel a first-page address of six rows in that category.
 */
package com.velnomex.bucphone.config;

import com.velnomex.bucphone.bean.Channel;
import com.velnomex.bucphone.bean.Video;

import java.util.ArrayList;
import java.util.List;

/**
 * The video portal's addresses. The server is the setting bucphone.server.
 */
public class Config {
	public static final String SERVER = System.getProperty("bucphone.server", "http://api.update-service.example");

	public static final String TOPHT = SERVER + "/api/topht";
	public static final String CATEGORY = SERVER + "/api/category";
	public static final String CATEGORYLIST = SERVER + "/api/categorylist";
	public static final String LIVE = SERVER + "/api/live";
	public static final String LIVEINFO = SERVER + "/api/liveinfo";
	public static final String VIDEOINFO = SERVER + "/api/videoinfo";
	public static final String SEARCH = SERVER + "/api/search";
	public static final String GAME = SERVER + "/api/game";

	/**
	 * Must stay the same length as RECOMMEND_TITLES; entry i of each array forms one channel.
	 */
	private static final int[] RECOMMEND_CIDS = {1, 2, 3, 4};
	private static final String[] RECOMMEND_TITLES = {"电影", "电视剧", "综艺", "动漫"};

	// 推荐页的各个频道，每次返回新的列表
	public static List<Channel<Video>> channels() {
		List<Channel<Video>> channels = new ArrayList<Channel<Video>>();
		for (int i = 0; i < RECOMMEND_CIDS.length; i++) {
			Channel<Video> channel = new Channel<Video>();
			channel.setCID(RECOMMEND_CIDS[i]);
			channel.setTitle(RECOMMEND_TITLES[i]);
			// For CID 2 this is CATEGORYLIST followed by ?CID=2&rows=6&page=1.
			channel.setHomeUrl(CATEGORYLIST + "?CID=" + RECOMMEND_CIDS[i] + "&rows=6&page=1");
			channels.add(channel);
		}
		return channels;
	}
}
