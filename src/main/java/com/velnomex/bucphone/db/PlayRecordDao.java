/*
 * Persists playback records in the play_records table and keeps each record's path encrypted in
 * storage. initContentValues encrypts the path when building rows for inserts and updates, and
 * initBean decrypts it while rebuilding a PlayRecord from a cursor laid out by QUERYPLAY. Rows are
 * addressed either by SQLite rowid, which is returned as _id and carried in the bean's id, or by
 * videoId. fetchByUrl encrypts its argument first so it can be compared against the stored
 * encrypted paths.
 */
package com.velnomex.bucphone.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.velnomex.bucphone.bean.PlayRecord;
import com.velnomex.wipico.util.DesUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 播放记录数据库
 */

public class PlayRecordDao extends DBDao {
	/**
	 * Projection shared by every query; initBean reads cursor columns by these positions, so
	 * reordering it breaks the mapping.
	 */
	private final String[] QUERYPLAY = {"rowid as _id", "path", "playtime", "title", "state", "videoId","chapterTag"};

	public PlayRecord initBean(Cursor cursor) {
		PlayRecord bean = new PlayRecord();
		bean.setId(cursor.getLong(0));
		try {
			// If decryption throws, the exception is dropped and the bean's path stays unset while
			// the remaining fields are still filled.
			bean.setPath(DesUtils.getInstance().decrypt(cursor.getString(1)));
		} catch (Exception e1) {
		}
		bean.setPlayTime(cursor.getLong(2));
		bean.setTitle(cursor.getString(3));
		bean.setState(cursor.getInt(4));
		bean.setVideoId(cursor.getInt(5));
		bean.setChapterTag(cursor.getInt(6));
		return bean;
	}

	public ContentValues initContentValues(PlayRecord bean) {
		ContentValues initialValues = new ContentValues();
		String mUrl = bean.getPath();
		try {
			// If encryption throws, the unencrypted path is stored instead.
			mUrl = DesUtils.getInstance().encrypt(mUrl);
		} catch (Exception e) {
		}
		initialValues.put("path", mUrl);
		initialValues.put("playtime", bean.getPlayTime());
		initialValues.put("title", bean.getTitle());
		initialValues.put("state", bean.getState());
		initialValues.put("videoId", bean.getVideoId());
		initialValues.put("chapterTag", bean.getChapterTag());
		return initialValues;
	}

	public void add(PlayRecord bean) {
		ContentValues initialValues = initContentValues(bean);
		mSQLiteDatabase.insert("play_records", null, initialValues);
	}

	public void addAll(List<PlayRecord> listDatas) {
		for (PlayRecord bean : listDatas) {
			ContentValues initialValues = initContentValues(bean);
			mSQLiteDatabase.insert("play_records", null, initialValues);
		}
	}

	public void update(PlayRecord bean) {
		ContentValues initialValues = initContentValues(bean);
		mSQLiteDatabase.update("play_records", initialValues, "rowid=" + bean.getId(), null);
	}

	public void updateByVideoId(PlayRecord bean) {
		ContentValues initialValues = initContentValues(bean);
		// Updates every row that shares the bean's videoId, not just one.
		mSQLiteDatabase.update("play_records", initialValues, "videoId=" + bean.getVideoId(), null);
	}

	public void delete(PlayRecord bean) {
		mSQLiteDatabase.delete("play_records", "rowid=" + bean.getId(), null);
	}

	public void deleteByVideoId(PlayRecord bean) {
		mSQLiteDatabase.delete("play_records", "videoId=" + bean.getVideoId(), null);
	}

	public void deleteAll() {
		mSQLiteDatabase.delete("play_records", null, null);
	}

	public List<PlayRecord> fetchAll() {
		List<PlayRecord> listDatas = new ArrayList<PlayRecord>();
		Cursor cursor = mSQLiteDatabase.query(false, "play_records", QUERYPLAY, null, null, null, null, null, null);
		if (cursor.moveToFirst()) {
			do {
				PlayRecord bean = initBean(cursor);
				listDatas.add(bean);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return listDatas;
	}

	public PlayRecord fetchByVideoId(int videoId) {
		// Only the first matching row is used; null is returned when no row has this videoId.
		Cursor cursor = mSQLiteDatabase.query(false, "play_records", QUERYPLAY, "videoId=" + videoId, null, null, null, null, null);
		PlayRecord bean = null;
		if (cursor.moveToFirst()) {
			bean = initBean(cursor);
		}
		cursor.close();
		return bean;
	}

	public PlayRecord fetchByUrl(String url) {
		String mUrl = url;
		try {
			// The path column holds encrypted text, so the argument is encrypted the same way
			// before matching; if that throws, the plain url is searched instead.
			mUrl = DesUtils.getInstance().encrypt(url);
		} catch (Exception e) {
		}
		Cursor cursor = mSQLiteDatabase.query(false, "play_records", QUERYPLAY, "path=?", new String[] {String.valueOf(mUrl)}, null, null, null, null);
		PlayRecord bean = null;
		if (cursor.moveToFirst()) {
			bean = initBean(cursor);
		}
		cursor.close();
		return bean;
	}
}
