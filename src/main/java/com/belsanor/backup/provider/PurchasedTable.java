/*
 * Holds the purchased table's column names and its creation SQL, produced only when oldVersion is
 * 0.
 */
package com.belsanor.backup.provider;

public final class PurchasedTable {

	public static final String[] COLUMNS = new String[]{
		"_id",
		"product_id",
		"quantity"
	};

	public static String getCreateSql(int oldVersion) {
		return (oldVersion == 0) ? ("") +
				"CREATE TABLE purchased (" +
				"_id" + " TEXT PRIMARY KEY," +
				"product_id" + " TEXT," +
				"quantity" + " TEXT" +
				")" : null;
	}
}
