/*
 * Every DAO reads BucApplication.getDB() once, as it is constructed, and keeps that reference for
 * its life.
 */
package com.velnomex.bucphone.db;

import android.database.sqlite.SQLiteDatabase;

import com.velnomex.bucphone.BucApplication;

/**
 * Base of the DAOs: the app's open database.
 */
public class DBDao {
	protected SQLiteDatabase mSQLiteDatabase = BucApplication.getDB();
}
