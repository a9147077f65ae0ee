/*
 * Holds a contact's postal addresses and adds an insert for each non-empty one, in list order, all
 * tied to the same raw-contact index.
 */
package com.belsanor.backup.contacts;

import android.content.ContentProviderOperation;

import java.util.ArrayList;
import java.util.Iterator;

final class PostalAddresses {
	final void addInsertOperations(
			ArrayList<ContentProviderOperation> operations, int rawContactIndex) {
		Iterator iterator = this.entries.iterator();
		while (iterator.hasNext())
			((PostalAddress) iterator.next()).addInsertOperations(
					operations, rawContactIndex);
	}

	final ArrayList<PostalAddress> entries = new ArrayList();
}
