package com.belsanor.backup.contacts;

import java.util.ArrayList;
import java.util.Iterator;

final class ImList {
    final ArrayList<ImEntry> items = new ArrayList<ImEntry>();

    /**
     * Every entry links to the same raw contact. All-null entries add nothing.
     */
    final void addOperations(ArrayList operations, int rawContactIndex) {
        Iterator iterator = this.items.iterator();
        while (iterator.hasNext()) {
            ((ImEntry)iterator.next()).addOperations(operations, rawContactIndex);
        }
    }
}
