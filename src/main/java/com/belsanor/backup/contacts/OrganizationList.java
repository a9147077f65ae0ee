/*
 * Collects a contact's organization entries and adds an insert for each one to a batch, in list
 * order.
 */
package com.belsanor.backup.contacts;

import java.util.ArrayList;
import java.util.Iterator;

final class OrganizationList
{
    final ArrayList<OrganizationEntry> entries = new ArrayList<OrganizationEntry>();
    
    final void addInsertOperations(ArrayList ops, int rawContactId)
    {
        for (Iterator iter = entries.iterator(); iter.hasNext();)
        {
            // Every organization points at the same raw contact back-reference.
            OrganizationEntry organization = (OrganizationEntry)iter.next();
            organization.addInsertOperations(ops, rawContactId);
        }
    }
}
