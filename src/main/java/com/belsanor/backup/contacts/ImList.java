/*
 * Groups a contact's IM entries and emits their Data inserts in list order, all pointing at the
 * same raw contact operation; an empty list adds nothing.
 */
package com.belsanor.backup.contacts;

import java.util.ArrayList;
import java.util.Iterator;

final class ImList {
    final ArrayList<ImEntry> entries = new ArrayList<ImEntry>();

    final void addInsertOperations(ArrayList operations, int rawContactIndex) {
        Iterator iterator = this.entries.iterator();
        while (iterator.hasNext()) {
            ((ImEntry)iterator.next()).addInsertOperations(operations, rawContactIndex);
        }
    }
}
