package com.belsanor.backup.billing;

import android.content.Context;

import com.belsanor.backup.provider.PurchaseState;
import com.belsanor.backup.provider.PurchaseStore;

/**
 * AsyncQueryTask for database.
 */
final class AsyncQueryTask implements Runnable
{
    private final Context context;
    private final String bucketFilename;
    private final String bucketPath;
    private final PurchaseState item;
    private final long time;
    private final String payload;

    AsyncQueryTask(final Context context, final String bucketFilename,
            final String bucketPath, final PurchaseState item,
            final long time, final String payload)
    {
        this.context = context;
        this.bucketFilename = bucketFilename;
        this.bucketPath = bucketPath;
        this.item = item;
        this.time = time;
        this.payload = payload;
    }

    @Override
    public void run()
    {
        // The store is closed before the callback, so the listener never sees an open store.
        final PurchaseStore store = new PurchaseStore(context);
        final int responseCode = store.recordPurchase(bucketFilename, bucketPath, item, time, payload);
        store.close();
        // Holds the lock that setListener and clearListener use, so the listener cannot be swapped
        // between the null check and the call.
        synchronized (UiBridge.class)
        {
            if (UiBridge.listener != null)
            {
                // bucketPath carries the product id from startQuery. The callback is posted, not
                // run on this thread.
                UiBridge.listener.postCallback(item, bucketPath, responseCode, time, payload);
            }
        }
    }
}
