/*
 * Holds one purchase row, meaning its id, product id and quantity, and prints them in toString.
 */
package com.belsanor.backup.data;

import android.database.Cursor;

public final class PurchasedItem {

    public String id;
	public String productId;
	public int quantity;

	/**
	 * Throws if any of the three columns is absent.
	 */
	public PurchasedItem(Cursor cursor) {
				
		this.id 			= cursor.getString(cursor.getColumnIndexOrThrow("_id")); 
		this.productId 		= cursor.getString(cursor.getColumnIndexOrThrow("product_id"));
		this.quantity 		= cursor.getInt(cursor.getColumnIndexOrThrow("quantity"));
	}	

	@Override
	public final String toString() {
		return "PurchasedItem [id=" + id + ", productId=" + productId + ", quantity=" + quantity + "]";
	}	
}
