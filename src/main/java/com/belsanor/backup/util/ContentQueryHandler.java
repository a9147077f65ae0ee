/*
 * Runs content resolver queries and deletes off the calling thread through AsyncQueryHandler. Each
 * finished query's cursor goes to a CursorListener held weakly, so a pending query does not keep
 * its listener alive. Every operation uses token -1 and no cookie, so results are not told apart.
 * idle is cleared when an operation starts and set when any completes.
 */
package com.belsanor.backup.util;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import java.lang.ref.WeakReference;

/**
 * Asynchronous content queries handing their result cursor to a listener
 *
 */
public class ContentQueryHandler extends AsyncQueryHandler {
	
	private static final String TAG = ContentQueryHandler.class.getSimpleName();
	
	/** Utility to know that queries are finished */
	private boolean idle = false;
	/** Pointer to the owner of the cursor */
	private WeakReference<QueryOwner> ownerRef;
    /** Optional observer to "share" the result cursor across the application */
    private WeakReference<CursorListener> callbackRef;
	
    /**
     * Default constructor
     * 
     * @param cr The content resolver to use
     * @param callback The listener receiving the result cursor
     */
    public ContentQueryHandler(ContentResolver cr, CursorListener callback) {
    	super(cr);
        // Weak reference: once the listener has been collected, finished cursors are closed here
        // instead of being delivered.
        callbackRef = new WeakReference<CursorListener>(callback);
    }
    
	/**
	 * A simple all-fields asynchronous query
	 * 
	 * @param uri The URI to run the query on
	 */
	public final void query(Uri uri) {
		idle = false;
		startQuery(-1, null, uri, null, null, null, null);
	}
	
	/**
	 * A filtered asynchronous query
	 *  
	 * @param uri The URI to run the query on
	 * @param columns The list of columns to return
	 * @param filter The filter to apply
	 * @param values The values for the filter, if any
	 * @param order Sorting clause
	 */
	public final void queryFiltered(Uri uri, String[] columns, String filter, String[] values, String order) {
		idle = false;
		startQuery(-1, null, uri, columns, filter, values, order);
	}
	
	/**
	 * A simple media deletion operations
	 * 
	 * @param uri The URI denoting the media to delete
	 */
	public final void delete(Uri uri) {
		idle = false;
		startDelete(-1, null, uri, null, null);
	}
	
	@Override
	protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
		// A live listener takes ownership of the cursor and must close it. When neither owner nor
		// listener remains, the cursor is closed here so it does not leak.
		idle = true;
		QueryOwner owner = (ownerRef == null ? null : ownerRef.get()); 
        CursorListener callback = (callbackRef == null ? null : callbackRef.get()); 
		if (owner != null || callback != null) {
			if (callback!=null) callback.onCursorLoaded(cursor);
		}
		else
			if (cursor != null) cursor.close();
	}

	@Override
	protected void onInsertComplete(int token, Object cookie, Uri uri) {
		// Insert, update and delete results carry nothing needed here; they only mark the handler
		// idle.
		idle = true;
	}

	@Override
	protected void onUpdateComplete(int token, Object cookie, int result) {
		idle = true;
	}

	@Override
	protected void onDeleteComplete(int token, Object cookie, int result) {
		idle = true;
	}

}
