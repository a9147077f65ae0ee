/*
 * Collects a contact's phone entries and adds one insert per entry to a batch, all tied to the
 * same raw contact back-reference.
 */
package com.belsanor.backup.contacts;

import java.util.ArrayList;
import java.util.Iterator;

final class PhoneList
{
    final ArrayList<PhoneEntry> entries = new ArrayList<PhoneEntry>();
    
    final void addInsertOperations(ArrayList ops, int rawContactId)
    {
        for (Iterator iter = entries.iterator(); iter.hasNext();)
        {
            PhoneEntry phone = (PhoneEntry)iter.next();
            phone.addInsertOperations(ops, rawContactId);
        }
    }
}
