/*
 * Keeps one shared pair of SQLite handles for a table named list that holds file and hash columns.
 * getIntence builds the single instance on its first call, opening a writer and a reader from a
 * DatabaseHelper into static fields. Later calls return the cached instance. Writes go through the
 * writer and queries go through the reader. close releases both handles.
 */
package com.ixnevio.gamecenter.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseManager {
	// table name
	private static final String TABLE_NAME = "list";

	// SQL
	private static final String SQL_DROP_TABLE = "drop table if exists "
			+ TABLE_NAME;
	private static final String SQL_INSERT = "insert into " + TABLE_NAME
			+ " values (NULL, ?, ?, ?)";
	private static final String SQL_QUERY = "select * from " + TABLE_NAME;

	// TAG
	private static final String TAG = "ixnevio";

	// instance;
	private static SQLiteDatabase databaseWriter;
	private static SQLiteDatabase databaseReader;
	private static DatabaseManager instance;
	private Context context;

	private DatabaseManager(Context context) {
		DatabaseHelper helper = new DatabaseHelper(context);
		databaseWriter = helper.getWritableDatabase();
		databaseReader = helper.getReadableDatabase();

		this.context = context;
	}

	// 单例模式
	public static DatabaseManager getIntence(Context context) {

		// Only the first call's context is used; every later call ignores its argument and returns
		// the existing object.
		if (instance == null) {
			instance = new DatabaseManager(context);
		}

		return instance;
	}

	// close db
	public void close() {
		databaseWriter.close();
		databaseReader.close();
		// The next getIntence opens the database again.
		instance = null;
	}

	// drop table
	public void dropTable() {
		// If execSQL throws, setTransactionSuccessful is skipped and endTransaction rolls the drop
		// back; the exception is swallowed, so callers see no error.
		databaseWriter.beginTransaction();
		try {
			// drop table
			databaseWriter.execSQL(SQL_DROP_TABLE);
			databaseWriter.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			// end
			databaseWriter.endTransaction();
		}
	}

	// insert
	public boolean insert(ContentValues values) {
		// SQL insert; -1 marks a failed insert
		return databaseWriter.insert(TABLE_NAME, null, values) != -1;
	}

	// insert
	public boolean insert2(ContentValues values) {
		return databaseWriter.insert(TABLE_NAME, null, values) != -1;
	}

	// delete
	public boolean delete(String name) {
		try {
			// Removes every row whose file column equals name; an exception is only printed, and
			// true is returned either way, also when no row matched.
			databaseWriter.delete(TABLE_NAME, "file = ?", new String[] { name });
		} catch (Exception e) {
			System.out.println(e + "");
		}

		return true;
	}

	// delete
	public boolean deleteAll() {
		Log.d("xzns", "del db");
		String sql = "DELETE FROM " + TABLE_NAME;
		databaseWriter.execSQL(sql);
		return true;
	}

	/**
	 * Appending LIMIT 1 to the selection text caps the query at one row; with no match the cursor
	 * is empty and null is returned.
	 */
	public String SelectHash(String fileName) {
		// SQL select
		Cursor cursor = databaseReader.query(TABLE_NAME, null, "file=? LIMIT 1",
				new String[] { String.valueOf(fileName) }, null, null, null);
		String hash=null;
		if (cursor.moveToNext()) {
			
			hash = cursor.getString(cursor.getColumnIndex("hash"));
		}
		cursor.close();

		return hash;
	}
	
	public JSONObject SelectAll(){
		JSONObject filelist = new JSONObject();
		Cursor cursor = databaseReader.query(TABLE_NAME, null, null,null, null, null, null);
		// Rows become keys of one JSON object, so if two rows share a file name the later row's
		// hash replaces the earlier one.
		while (cursor.moveToNext()) {
			String fileName = cursor.getString(cursor.getColumnIndex("file"));
			String hash = cursor.getString(cursor.getColumnIndex("hash"));
			try {
				filelist.put(fileName, hash);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		cursor.close();
		return filelist;
		
	}
	
	
}
