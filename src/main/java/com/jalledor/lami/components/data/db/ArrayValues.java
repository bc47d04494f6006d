/*
 * Copies every column of the cursor's current row into strings, so the values stay readable after
 * the cursor is closed.
 */
package com.jalledor.lami.components.data.db;

import android.database.Cursor;

/**
 * One result row, its columns read by index.
 */
public class ArrayValues {

	private final String[] _values;

	public ArrayValues(Cursor c) {
		_values = new String[c.getColumnCount()];
		for (int i = 0; i < _values.length; i ++) {
			_values[i] = c.getString(i);
		}
	}

	public String getString(int i) {
		return _values[i];
	}

	public int getInt(int i) {
		// Throws NumberFormatException when the column held null or non-numeric text.
		return Integer.parseInt(_values[i]);
	}
}
