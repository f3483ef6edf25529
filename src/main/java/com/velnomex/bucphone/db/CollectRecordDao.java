/*
 * Keeps favourited videos in the collect_records table: add writes one row, the deletes remove
 * rows by videoId or all of them, and both fetch methods share one query that returns records
 * newest first.
 */
package com.velnomex.bucphone.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.velnomex.bucphone.bean.CollectRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏记录数据库
 */
public class CollectRecordDao extends DBDao {
	/**
	 * The column order here fixes the cursor indices read in fetch: 0 videoId, 1 titleImg, 2
	 * title, 3 starring.
	 */
	private final String[] QUERY = {"videoId", "titleImg", "title", "starring"};

	/**
	 * Inserts without checking for an existing row, so favouriting one video twice gives two rows;
	 * deleteByVideoId removes them all.
	 */
	public void add(CollectRecord bean) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("videoId", bean.getVideoId());
		initialValues.put("titleImg", bean.getTitleImg());
		initialValues.put("title", bean.getTitle());
		initialValues.put("starring", bean.getStarring());
		mSQLiteDatabase.insert("collect_records", null, initialValues);
	}

	public void deleteByVideoId(int videoId) {
		mSQLiteDatabase.delete("collect_records", "videoId=?", new String[] {String.valueOf(videoId)});
	}

	public void deleteAll() {
		mSQLiteDatabase.delete("collect_records", null, null);
	}

	public List<CollectRecord> fetchAll() {
		return fetch(null, null);
	}

	// 未收藏时返回 null
	public CollectRecord fetchById(int videoId) {
		List<CollectRecord> list = fetch("videoId=?", new String[] {String.valueOf(videoId)});
		return list.isEmpty() ? null : list.get(0);
	}

	private List<CollectRecord> fetch(String selection, String[] args) {
		List<CollectRecord> listDatas = new ArrayList<CollectRecord>();
		// Ordering by rowid desc puts the latest insert first, which is also the row fetchById
		// returns when duplicates exist.
		Cursor cursor = mSQLiteDatabase.query("collect_records", QUERY, selection, args, null, null, "rowid desc");
		while (cursor.moveToNext()) {
			listDatas.add(new CollectRecord(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getString(3)));
		}
		cursor.close();
		return listDatas;
	}
}
