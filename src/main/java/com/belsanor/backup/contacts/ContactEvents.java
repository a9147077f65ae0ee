/*
 * Groups a contact's events and appends one insert per non-empty event, in list order, all
 * pointing at the same raw-contact insert.
 */
package com.belsanor.backup.contacts;

import android.content.ContentProviderOperation;

import java.util.ArrayList;
import java.util.Iterator;

final class ContactEvents {
	public final void addInsertOperations(
			ArrayList<ContentProviderOperation> operations, int rawContactIndex) {
		Iterator iterator = this.entries.iterator();
		while (iterator.hasNext())
			((ContactEvent) iterator.next()).addInsertOperations(
					operations, rawContactIndex);
	}

	final ArrayList<ContactEvent> entries = new ArrayList();
}
