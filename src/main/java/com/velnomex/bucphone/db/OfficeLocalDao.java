/*
 * Caches scanned document files in office_local with a lowercase suffix column, then answers each
 * document type with one IN query over its suffixes, sorted by name.
 */
package com.velnomex.bucphone.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.velnomex.bucphone.bean.FileInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地文档数据库，按后缀分为 Word、Excel、PPT、PDF
 */
public class OfficeLocalDao extends DBDao {

	public void addAll(List<FileInfo> listDatas) {
		for (FileInfo bean : listDatas) {
			ContentValues initialValues = new ContentValues();
			initialValues.put("name", bean.getName());
			initialValues.put("path", bean.getPath());
			initialValues.put("size", bean.getSize());
			// Takes the text after the last dot, lowercased, so fetch can match lowercase
			// literals: "Plan.DOCX" gives "docx"; a name with no dot gives lastIndexOf -1, so the
			// whole lowercased name is stored.
			initialValues.put("suffix", bean.getName().substring(bean.getName().lastIndexOf('.') + 1).toLowerCase());
			mSQLiteDatabase.insert("office_local", null, initialValues);
		}
	}

	public void deleteAll() {
		mSQLiteDatabase.delete("office_local", null, null);
	}

	public List<FileInfo> fetchWord() {
		return fetch("doc", "docx");
	}

	public List<FileInfo> fetchExcel() {
		return fetch("xls", "xlsx");
	}

	public List<FileInfo> fetchPPT() {
		return fetch("ppt", "pptx", "pps");
	}

	public List<FileInfo> fetchPDF() {
		return fetch("pdf");
	}

	private List<FileInfo> fetch(String... suffixes) {
		// Builds one placeholder per suffix, so three suffixes give "suffix IN (?,?,?)", and the
		// suffixes array is bound to them in order.
		StringBuilder selection = new StringBuilder("suffix IN (?");
		for (int i = 1; i < suffixes.length; i++) {
			selection.append(",?");
		}
		ArrayList<FileInfo> listDatas = new ArrayList<FileInfo>();
		Cursor cursor = mSQLiteDatabase.query("office_local", new String[] {"name", "path", "size"},
				selection.append(')').toString(), suffixes, null, null, "name asc");
		while (cursor.moveToNext()) {
			FileInfo bean = new FileInfo();
			bean.setName(cursor.getString(0));
			bean.setPath(cursor.getString(1));
			bean.setSize(cursor.getLong(2));
			listDatas.add(bean);
		}
		cursor.close();
		return listDatas;
	}
}
