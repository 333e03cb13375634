/*
 * Creates the SQLite file holding the list table on first open and keeps it at schema version 1.
 */
package com.ixnevio.gamecenter.DB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the database behind DatabaseManager. The "list" table holds one row per file: an
 * autoincrement id, then file, hash and size, in the order SQL_INSERT fills them.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	// database
	private static final String DB_NAME = "ixnevio.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade, which is empty, so an existing table
	 * would keep its old columns.
	 */
	private static final int DB_VERSION = 1;

	private static final String SQL_CREATE_TABLE = "create table list ("
			+ "id integer primary key autoincrement, file text, hash text, size text)";

	public DatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file does not exist yet.
		db.execSQL(SQL_CREATE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only version 1 exists, so there is nothing to migrate.
	}
}
