/*
 * Holds a contact's emails and adds each one's insert to the batch in list order, all linked to
 * one raw-contact index; an empty list adds nothing.
 */
package com.belsanor.backup.contacts;

import android.content.ContentProviderOperation;

import java.util.ArrayList;
import java.util.Iterator;

final class Emails {
	final void addInsertOperations(
			ArrayList<ContentProviderOperation> operations, int rawContactIndex) {
		Iterator iterator = this.entries.iterator();
		while (iterator.hasNext())
			((Email) iterator.next()).addInsertOperations(operations,
					rawContactIndex);
	}

	final ArrayList<Email> entries = new ArrayList();
}
