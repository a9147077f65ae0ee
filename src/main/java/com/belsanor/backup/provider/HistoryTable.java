/*
 * Holds the history table's column names and its creation SQL, which is returned only when
 * oldVersion is 0 and is null otherwise.
 */
package com.belsanor.backup.provider;

public final class HistoryTable {

	public static final String[] COLUMNS = new String[] {
		"_id",
		"state",
		"product_id",
		"purchase_time",
		"developer_payload"
	};

	public static String getCreateSql(int oldVersion) {
		return (oldVersion == 0) ? ("") +
				"CREATE TABLE history ("+
				"_id"+" TEXT PRIMARY KEY,"+
				"state"+" INTEGER,"+
				"product_id"+" TEXT,"+
				"purchase_time"+" INTEGER,"+
				"developer_payload"+" TEXT"+
                ")" : null;
	}

}
