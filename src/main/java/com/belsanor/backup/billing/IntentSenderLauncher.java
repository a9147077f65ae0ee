package com.belsanor.backup.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;
import android.util.Log;

import com.belsanor.backup.provider.BillingResult;
import com.belsanor.backup.provider.PurchaseState;
import com.belsanor.backup.service.RequestPurchaseRequest;

import java.lang.reflect.Method;

/**
 * This class encapsulates the Activity startIntentSender() method. If this method is not
 * available, we just use the PendingIntent.send() method.
 */
public abstract class IntentSenderLauncher
{
    private static final String tag = IntentSenderLauncher.class.getSimpleName();

    /**
     * Parameters of Activity.startIntentSender: IntentSender, fill-in Intent, flagsMask,
     * flagsValues and extraFlags.
     */
    private static final Class[] startArgTypes =
    { IntentSender.class, Intent.class, int.class, int.class, int.class };

    private final Activity activity;
    private final Handler handler;
    private Method startMethod;
    /**
     * Shared by every launch call, so calls to launch must not overlap.
     */
    private Object[] startArgs = new Object[5];

    public IntentSenderLauncher(final Activity activity, final Handler handler)
    {
        this.activity = activity;
        this.handler = handler;
        try
        {
            // If the method is absent or access is refused, startMethod stays null and launch
            // falls back to PendingIntent.send.
            startMethod = this.activity.getClass().getMethod("startIntentSender", startArgTypes);
        } catch (final SecurityException e)
        {
            startMethod = null;
        } catch (final NoSuchMethodException e)
        {
            startMethod = null;
        }
    }

    /** Called with the purchase state and the product id. */
    public abstract void onPurchaseFinished(PurchaseState purchaseState, String productId);

    /**
     * Called with the billing support status.
     * 
     * @param supported true if billing is supported
     */
    public abstract void onStatusChanged(boolean supported);

    public abstract void onError(BillingResult result);

    public abstract void onServiceResult(RequestPurchaseRequest request, BillingResult result);

    /**
     * Starts the intent on the activity. Failures on either path are logged and never rethrown.
     */
    final void launch(final PendingIntent pendingIntent, final Intent intent)
    {
        if (startMethod != null)
        {
            try
            {
                startArgs[0] = pendingIntent.getIntentSender();
                startArgs[1] = intent;
                // Zero mask, values and extra flags leave the intent's flags unchanged.
                startArgs[2] = Integer.valueOf(0);
                startArgs[3] = Integer.valueOf(0);
                startArgs[4] = Integer.valueOf(0);
                startMethod.invoke(activity, startArgs);
            } catch (final Exception e)
            {
                Log.e("com.belsanor.backup", tag + ": error starting activity", e);
            }
        } else
        {
            try
            {
                pendingIntent.send(activity, 0/* code */, intent);
            } catch (final PendingIntent.CanceledException e)
            {
                Log.e("com.belsanor.backup", tag + ": error starting activity", e);
            }
        }
    }

    /**
     * Posting makes onPurchaseFinished run on the handler's thread rather than the caller's, for
     * example the AsyncQueryTask thread.
     */
    final void postCallback(final PurchaseState purchaseState, final String productId, final int responseCode,
            final long requestNonce, final String orderId)
    {
        handler.post(new CallbackRunnable(this, purchaseState, productId, responseCode, requestNonce, orderId));
    }
}
