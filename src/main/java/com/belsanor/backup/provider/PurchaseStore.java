/*
 * Records purchase orders in the history table and keeps the per-product quantity in the purchased
 * table in step with them. recordPurchase writes one order and then recounts its product, and
 * getPurchasedItems reads the resulting counts.
 */
package com.belsanor.backup.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belsanor.backup.data.PurchasedItem;

import java.util.HashSet;
import java.util.Set;

public final class PurchaseStore {

	private PurchaseDbHelper dbHelper;
	private SQLiteDatabase database;

	public PurchaseStore(Context context) {
		this.dbHelper = new PurchaseDbHelper(context);
		this.database = dbHelper.getWritableDatabase();
	}

	public final void close() {
		dbHelper.close();
	}

	/**
	 * Synchronized so that another call cannot interleave with a product's write and recount;
	 * returns the product's new quantity.
	 */
	public final synchronized int recordPurchase(String orderId, String productId, PurchaseState purchaseState, long purchaseTime, String developerPayload) {
		int quantity = 0;

		ContentValues values = new ContentValues();
		values.put("_id", orderId);
		values.put("product_id", productId);
		// Stored as the ordinal, which fromIndex maps back, so the enum's order defines the stored
		// values.
		values.put("state", purchaseState.ordinal());
		values.put("purchase_time", purchaseTime);
		values.put("developer_payload", developerPayload);
		// replace keys on _id, so recording the same orderId again overwrites its earlier state.
		database.replace("history", null, values);

		String selection = "product_id" + "=?";
		String[] selectionArgs = new String[] {productId};

		Cursor cursor = database.query("history", HistoryTable.COLUMNS, selection, selectionArgs, null, null, null, null);
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					PurchaseState state = PurchaseState.fromIndex(cursor.getInt(cursor.getColumnIndexOrThrow("state")));
					// CANCELED rows are not counted; three orders, one each PURCHASED, REFUNDED
					// and CANCELED, give quantity 2.
					if ((state == PurchaseState.PURCHASED) || (state == PurchaseState.REFUNDED)) {
						quantity += 1;
					}
				}

				if (quantity == 0) {
					selection = "product_id" + "=?";
					selectionArgs = new String[]{productId};
					database.delete("purchased", selection, selectionArgs);

				} else {
					values = new ContentValues();
					values.put("product_id", productId);
					values.put("quantity", quantity);
					database.replace("purchased", null, values);
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}

		return quantity;
	}

	public final PurchasedItem[] getPurchasedItems() {
		PurchasedItem[] purchasedItems = null;

		Cursor cursor = database.query("purchased", PurchasedTable.COLUMNS, null, null, null, null, null);
		if (cursor != null) {
			// The set drops items that are equal under PurchasedItem's equality, and the array
			// does not follow the query order.
			Set<PurchasedItem> itemSet = new HashSet<PurchasedItem>();

			try {
				while (cursor.moveToNext()) {
					itemSet.add(new PurchasedItem(cursor));
				}
			} finally {
				cursor.close();
			}

			purchasedItems = itemSet.toArray(new PurchasedItem[itemSet.size()]);
		}

		if (purchasedItems == null) {
			purchasedItems = new PurchasedItem[0];
		}

		return purchasedItems;
	}

}
