/*
 * Stores local music file records in the music_office table and reads them back as FileInfo lists
 * sorted by letter, using the mSQLiteDatabase handle inherited from DBDao. add and addAll insert
 * one row per bean with the same six columns. update and delete match on the SQLite rowid taken
 * from the bean's id. fetchMusic returns that rowid as _id so it can be set back on each bean.
 */
package com.velnomex.bucphone.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.velnomex.bucphone.bean.FileInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地音乐数据库
 */

public class MusicLocalDao extends DBDao {
	public void add(FileInfo bean) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("name", bean.getName());
		initialValues.put("path", bean.getPath());
		initialValues.put("size", bean.getSize());
		initialValues.put("duration", bean.getDuration());
		initialValues.put("albumId", bean.getAlbumId());
		initialValues.put("letter", bean.getLetter());
		mSQLiteDatabase.insert("music_office", null, initialValues);
	}

	/**
	 * Inserts one row per bean, building the same columns as add; an empty list writes nothing.
	 */
	public void addAll(List<FileInfo> listDatas) {
		for (FileInfo bean : listDatas) {
			ContentValues initialValues = new ContentValues();
			initialValues.put("name", bean.getName());
			initialValues.put("path", bean.getPath());
			initialValues.put("size", bean.getSize());
			initialValues.put("duration", bean.getDuration());
			initialValues.put("albumId", bean.getAlbumId());
			initialValues.put("letter", bean.getLetter());
			mSQLiteDatabase.insert("music_office", null, initialValues);
		}
	}

	public void update(FileInfo bean) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("name", bean.getName());
		initialValues.put("path", bean.getPath());
		initialValues.put("size", bean.getSize());
		initialValues.put("duration", bean.getDuration());
		initialValues.put("albumId", bean.getAlbumId());
		initialValues.put("letter", bean.getLetter());
		// Rewrites all six columns of the row whose rowid equals the bean's id, so the id must be
		// one read back by fetchMusic; an id that matches no row changes nothing.
		mSQLiteDatabase.update("music_office", initialValues, "rowid=" + bean.getId(), null);
	}

	public void delete(FileInfo bean) {
		mSQLiteDatabase.delete("music_office", "rowid=" + bean.getId(), null);
	}

	public void deleteAll() {
		// A null where clause removes every row in the table.
		mSQLiteDatabase.delete("music_office", null, null);
	}

	public List<FileInfo> fetchMusic() {
		List<FileInfo> listDatas = new ArrayList<FileInfo>();
		// Column order here fixes the cursor indexes read below: index 0 is rowid under the alias
		// _id, and index 6 is letter.
		String[] query = {"rowid as _id", "name", "path", "size", "duration", "albumId", "letter"};
		Cursor cursor = mSQLiteDatabase.query(false, "music_office", query, null, null, null, null, " letter asc ",null);
		// moveToFirst returns false for an empty table, so an empty list is returned.
		if (cursor.moveToFirst()) {
			do {
				FileInfo bean = new FileInfo();
				bean.setId(cursor.getLong(0));
				bean.setName(cursor.getString(1));
				bean.setPath(cursor.getString(2));
				bean.setSize(cursor.getLong(3));
				bean.setDuration(cursor.getInt(4));
				bean.setAlbumId(cursor.getLong(5));
				bean.setLetter(cursor.getString(6));
				listDatas.add(bean);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return listDatas;
	}

}
