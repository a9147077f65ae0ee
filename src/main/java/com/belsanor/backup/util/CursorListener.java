package com.belsanor.backup.util;

import android.database.Cursor;

/**
 * To be used in conjunction with a ContentQueryHandler
 * Instead of keeping a single query owner, this abstracts the notion of a cursor owner at large
 * Nothing to do with the notion of a query, which is not significant after completion  
 *
 */
public interface CursorListener {
    /**
     * The callback for a populated cursor
     * Should take care of the cursor to avoid memory leaks
     * 
     * @param cursor The populated cursor accessible to the caller
     */
    public void onCursorLoaded(Cursor cursor);
}
