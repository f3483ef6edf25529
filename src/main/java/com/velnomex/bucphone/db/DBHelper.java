/*
 * Opens the app's one SQLite file through a single shared helper and creates all six tables on
 * first use. getInstance is synchronized and keeps only the application context, so concurrent
 * first calls still make one helper and no Activity is held.
 */
package com.velnomex.bucphone.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database: every table the DAOs use.
 */
public class DBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "bucphone.db";
	private static final int DB_VERSION = 1;
	private static DBHelper instance;

	private DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	public static synchronized DBHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DBHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the file has no database yet; the tables have no primary keys, so the
		// DAOs order rows by rowid.
		db.execSQL("CREATE TABLE play_records (path TEXT, playtime INTEGER, title TEXT, state INTEGER, videoId INTEGER, chapterTag INTEGER)");
		db.execSQL("CREATE TABLE music_office (name TEXT, path TEXT, size INTEGER, duration INTEGER, albumId INTEGER, letter TEXT)");
		db.execSQL("CREATE TABLE office_local (name TEXT, path TEXT, size INTEGER, suffix TEXT)");
		db.execSQL("CREATE TABLE collect_records (videoId INTEGER, titleImg TEXT, title TEXT, starring TEXT)");
		db.execSQL("CREATE TABLE search_history (name TEXT)");
		db.execSQL("CREATE TABLE game_local (id INTEGER, name TEXT, package TEXT)");
		// 盒子自带、不可卸载的游戏
		db.execSQL("INSERT INTO game_local VALUES (?, ?, ?)", new Object[] {1, "俄罗斯方块", "com.velnomex.game.tetris"});
	}

	/**
	 * Empty, so existing installs keep the tables as onCreate first made them whatever DB_VERSION
	 * becomes.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
