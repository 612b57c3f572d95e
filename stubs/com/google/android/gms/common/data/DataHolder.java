/*
 * Stand-in for the Play Games client API (Play services is a host program, not rebuilt): only the
 * members that com.google.android.gms.games.internal.impl and its example call, under the names
 * that code uses.
 */
package com.google.android.gms.common.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Rows of named values that a buffer reads, with the status of the call that made them. */
public final class DataHolder {

	private final List<Map<String, Object>> rows;

	public DataHolder(int statusCode, List<Map<String, Object>> rows) {
		this.rows = rows == null ? new ArrayList<Map<String, Object>>() : rows;
	}

	/** An empty holder with the given status. */
	public static DataHolder empty(int statusCode) {
		return new DataHolder(statusCode, Collections.<Map<String, Object>>emptyList());
	}

	public int getCount() {
		return rows.size();
	}

	public Object get(int row, String column) {
		return rows.get(row).get(column);
	}
}
