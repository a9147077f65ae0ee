/*
 * Collects a contact's website entries and adds one insert per entry to a batch, all sharing one
 * raw contact back-reference.
 */
package com.belsanor.backup.contacts;

import java.util.ArrayList;
import java.util.Iterator;

final class WebsiteList
{
    final ArrayList<WebsiteEntry> entries = new ArrayList<WebsiteEntry>();

    public void addInsertOperations(ArrayList ops, int rawContactId)
    {
        for (Iterator iter = entries.iterator(); iter.hasNext();)
        {
            WebsiteEntry website = (WebsiteEntry)iter.next();
            website.addInsertOperations(ops, rawContactId);
        }
    }
}
