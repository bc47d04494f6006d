/*
 * Opens lami.db at version 1 and creates the reading-history and store-upload tables the first
 * time it is opened. Small helpers wrap the readable and writable databases. Queries come back as
 * Gson-decoded objects, as a single copied row, or as a list of ContentValues. Each query closes
 * its cursor in a finally block, so a failed read or decode still releases it. queryJSONObject
 * decodes through the instance given to setGson, so setGson must be called first. Inserts, updates
 * and deletes go straight to SQLiteDatabase and return its row id or affected-row count.
 */
package com.jalledor.lami.components.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's SQLite database: reading history (m_reading_history) and store upload drafts
 * (m_store_uploads).
 */
public class LAMIDatabase extends SQLiteOpenHelper {

	private static final String DB_NAME = "lami.db";
	private static final int DB_VERSION = 1;

	private Gson _gson;

	public LAMIDatabase(Context cxt) {
		super(cxt, DB_NAME, null, DB_VERSION);
	}

	public void setGson(Gson gson) {
		_gson = gson;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// id is an AUTOINCREMENT key, so SQLite never reuses the id of a deleted row.
		db.execSQL("CREATE TABLE m_reading_history (id INTEGER PRIMARY KEY AUTOINCREMENT, content_id TEXT, "
				+ "content_type INTEGER, user_id TEXT, json TEXT)");
		db.execSQL("CREATE TABLE m_store_uploads (id INTEGER PRIMARY KEY AUTOINCREMENT, upload_id TEXT, "
				+ "user_id TEXT, address TEXT, main_photo TEXT, status INTEGER, status_message TEXT, json TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Reads the first column of each row as JSON of the given class.
	 */
	public <T> List<T> queryJSONObject(Class<T> cls, String sql, Object... args) {
		List<T> list = new ArrayList<>();
		// Every argument becomes a string through String.valueOf, so a null argument is bound as
		// the text "null" rather than SQL NULL.
		Cursor c = getReadableDatabase().rawQuery(sql, toStrings(args));
		try {
			while (c.moveToNext()) {
				list.add(_gson.fromJson(c.getString(0), cls));
			}
		} finally {
			c.close();
		}
		return list;
	}

	public int delete(String table, String column, String value) {
		// Matches rows whose column equals value, bound as a parameter rather than spliced into
		// the SQL; returns the number of rows deleted.
		return delete(table, column + " = ?", new String[]{value});
	}

	public int delete(String table, String where, String[] args) {
		return getWritableDatabase().delete(table, where, args);
	}

	public long insert(String table, ContentValues values) {
		// Returns the new row id, or -1 when SQLite reports an error, because insert does not
		// throw the way insertOrThrow does.
		return getWritableDatabase().insert(table, null, values);
	}

	public int update(String table, ContentValues values, String column, String value) {
		return getWritableDatabase().update(table, values, column + " = ?", new String[]{value});
	}

	/**
	 * The first row of the result, or null when there is none.
	 */
	public ArrayValues queryArrayValues(String sql, String[] args) {
		Cursor c = getReadableDatabase().rawQuery(sql, args);
		try {
			// Only the first row is copied and any later rows are ignored; the copy is needed
			// because the cursor closes right after.
			return c.moveToFirst() ? new ArrayValues(c) : null;
		} finally {
			c.close();
		}
	}

	public List<ContentValues> queryContentValues(String sql, String[] args) {
		List<ContentValues> list = new ArrayList<>();
		Cursor c = getReadableDatabase().rawQuery(sql, args);
		try {
			while (c.moveToNext()) {
				ContentValues cv = new ContentValues();
				DatabaseUtils.cursorRowToContentValues(c, cv);
				list.add(cv);
			}
		} finally {
			c.close();
		}
		return list;
	}

	public void printTable(String table) {
		Cursor c = getReadableDatabase().query(table, null, null, null, null, null, null);
		try {
			Log.d("LAMI", "Table " + table + ":\n" + DatabaseUtils.dumpCursorToString(c));
		} finally {
			c.close();
		}
	}

	private static String[] toStrings(Object[] args) {
		String[] s = new String[args.length];
		for (int i = 0; i < args.length; i ++) {
			s[i] = String.valueOf(args[i]);
		}
		return s;
	}
}
