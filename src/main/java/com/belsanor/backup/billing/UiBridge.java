package com.belsanor.backup.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.belsanor.backup.provider.BillingResult;
import com.belsanor.backup.provider.PurchaseState;
import com.belsanor.backup.service.RequestPurchaseRequest;

/**
 * Bridge between the billing code and the UI listener. Results are passed to the listener if it
 * is present.
 */
public final class UiBridge
{
    private static final String tag = UiBridge.class.getSimpleName();

    /**
     * Package-private so AsyncQueryTask can read it under the UiBridge.class monitor, the same
     * lock setListener and clearListener hold.
     */
    static IntentSenderLauncher listener;

    private UiBridge()
    {
        super();
    }

    public static synchronized void setListener(final IntentSenderLauncher launcher)
    {
        listener = launcher;
    }

    public static synchronized void clearListener()
    {
        listener = null;
    }

    /**
     * With no listener registered, the status is dropped.
     */
    public static void dispatchSupported(final boolean supported)
    {
        if (listener != null)
        {
            listener.onStatusChanged(supported);
        }
    }

    /**
     * Starts a pending intent.
     * 
     * @param pendingIntent the pending intent
     * @param intent the intent
     */
    public static void startIntent(final PendingIntent pendingIntent, final Intent intent)
    {
        // With no listener, the pending intent is not started at all.
        if (listener == null)
        {
            final String message = tag + ": UI is not running";
        } else
        {
            listener.launch(pendingIntent, intent);
        }
    }

    /**
     * Records the purchase state in the background and posts the result to the listener.
     * 
     * @param context the context
     * @param purchaseState the purchase state
     * @param productId the product id
     * @param developerPayload called developer payload if any
     */
    public static void startQuery(final Context context, final PurchaseState purchaseState, final String productId,
            final String developerPayload, final long requestTime, final String orderId)
    {
        // Arguments are positional. developerPayload fills the task's bucketFilename slot,
        // productId fills bucketPath, and orderId fills payload. The store write runs on a new
        // thread per call.
        final Thread thread = new Thread(new AsyncQueryTask(context, developerPayload, productId, purchaseState,
                requestTime, orderId));
        thread.start();
    }

    /**
     * Passes a service request result to the listener, if any.
     * 
     * @param request the purchase request
     * @param code the service result code if any
     */
    public static void dispatchServiceResult(final RequestPurchaseRequest request, final BillingResult code)
    {
        if (listener != null)
        {
            listener.onServiceResult(request, code);
        }
    }

    /**
     * Passes a result code to the listener, if any.
     * 
     * @param code the result code if any
     */
    public static void dispatchResult(final BillingResult code)
    {
        if (listener != null)
        {
            listener.onError(code);
        }
    }
}
