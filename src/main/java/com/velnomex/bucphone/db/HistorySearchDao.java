/*
 * Stores search terms one per row in search_history; add and the deletes change rows, and both
 * fetch paths share one query ordered by rowid desc.
 */
package com.velnomex.bucphone.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.velnomex.bucphone.bean.HistorySerach;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索历史数据库，最近的在前
 */
public class HistorySearchDao extends DBDao {

	/**
	 * Does not look for the name first, so repeating a search adds another row unless the caller
	 * removes the old one.
	 */
	public void add(HistorySerach bean) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("name", bean.getName());
		mSQLiteDatabase.insert("search_history", null, initialValues);
	}

	public void delete(HistorySerach bean) {
		// Removes every row with this exact name, duplicates included.
		mSQLiteDatabase.delete("search_history", "name=?", new String[] {bean.getName()});
	}

	public void deleteAll() {
		mSQLiteDatabase.delete("search_history", null, null);
	}

	public List<HistorySerach> fetchAll() {
		return fetch(null, null);
	}

	// 没有时返回 null
	public HistorySerach fetchByName(String name) {
		// With duplicates, the newest row comes back because of the rowid desc order.
		List<HistorySerach> list = fetch("name=?", new String[] {name});
		return list.isEmpty() ? null : list.get(0);
	}

	private List<HistorySerach> fetch(String selection, String[] args) {
		List<HistorySerach> listDatas = new ArrayList<HistorySerach>();
		Cursor cursor = mSQLiteDatabase.query("search_history", new String[] {"name"}, selection, args, null, null, "rowid desc");
		while (cursor.moveToNext()) {
			listDatas.add(new HistorySerach(cursor.getString(0)));
		}
		cursor.close();
		return listDatas;
	}
}
