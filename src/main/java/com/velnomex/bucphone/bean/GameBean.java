/*
 * Game entry with mutable fields and a state that starts as UNINSTALL. Equality and hash use only
 * the package name, so a catalogue entry and an installed game with the same package match in
 * lists and sets.
 */
package com.velnomex.bucphone.bean;

import android.graphics.Bitmap;

/**
 * A game of the portal's catalogue or of the box; the same game when the package is.
 */
public class GameBean {
	/**
	 * GameAdapter indexes its labels by ordinal, so the order of these constants must stay as it
	 * is.
	 */
	public enum GameState {
		// 已安装
		INSTALL,
		// 未安装
		UNINSTALL,
		// 安装中
		INSTALLING,
		// 卸载中
		UNINSTALLING
	}

	private int id;
	private String name;
	private String picUrl;
	private String downUrl;
	private String gamePackage;
	private Bitmap iconBitmap;
	private GameState gameState = GameState.UNINSTALL;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getDownUrl() {
		return downUrl;
	}

	public void setDownUrl(String downUrl) {
		this.downUrl = downUrl;
	}

	public String getGamePackage() {
		return gamePackage;
	}

	public void setGamePackage(String gamePackage) {
		this.gamePackage = gamePackage;
	}

	public Bitmap getIconBitmap() {
		return iconBitmap;
	}

	public void setIconBitmap(Bitmap iconBitmap) {
		this.iconBitmap = iconBitmap;
	}

	public GameState getGameState() {
		return gameState;
	}

	public void setGameState(GameState gameState) {
		this.gameState = gameState;
	}

	@Override
	public boolean equals(Object o) {
		// String.valueOf turns a null package into the same text on both sides, so two games
		// without a package count as equal.
		return o instanceof GameBean && String.valueOf(gamePackage).equals(String.valueOf(((GameBean) o).gamePackage));
	}

	@Override
	public int hashCode() {
		// Uses the same String.valueOf form as equals, so equal games share a hash.
		return String.valueOf(gamePackage).hashCode();
	}
}
