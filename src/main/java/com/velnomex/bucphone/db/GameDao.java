/*
 * Reads the built-in games seeded by DBHelper: fetchAll turns each row into a GameBean, and
 * fetchByPackage tells whether a package is one of them.
 */
package com.velnomex.bucphone.db;

import android.database.Cursor;

import com.velnomex.bucphone.bean.GameBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 盒子自带的游戏：已安装，不可卸载
 */
public class GameDao extends DBDao {

	public List<GameBean> fetchAll() {
		List<GameBean> listDatas = new ArrayList<GameBean>();
		Cursor cursor = mSQLiteDatabase.query("game_local", new String[] {"id", "name", "package"}, null, null, null, null, null);
		while (cursor.moveToNext()) {
			GameBean bean = new GameBean();
			bean.setId(cursor.getInt(0));
			bean.setName(cursor.getString(1));
			bean.setGamePackage(cursor.getString(2));
			// Every row is a preinstalled game, so the state is set to INSTALL rather than read
			// from the table.
			bean.setGameState(GameBean.GameState.INSTALL);
			listDatas.add(bean);
		}
		cursor.close();
		return listDatas;
	}

	// 是否为自带游戏
	public boolean fetchByPackage(String gamePackage) {
		Cursor cursor = mSQLiteDatabase.query("game_local", new String[] {"id"}, "package=?", new String[] {gamePackage}, null, null, null);
		// moveToFirst is true when at least one row matched, so the result says whether the
		// package exists rather than returning a record.
		boolean exists = cursor.moveToFirst();
		cursor.close();
		return exists;
	}
}
