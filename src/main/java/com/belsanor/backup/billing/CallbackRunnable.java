package com.belsanor.backup.billing;

import com.belsanor.backup.provider.PurchaseState;

/**
 * Carries one purchase result to the launcher. Only the purchase state and product id reach the
 * listener.
 */
final class CallbackRunnable implements Runnable
{
    final IntentSenderLauncher owner;
    private final PurchaseState purchase;
    private final String productId;
    private final int responseCode;
    private final long requestTime;
    private final String payload;

    CallbackRunnable(final IntentSenderLauncher owner, final PurchaseState purchase, final String productId,
            final int responseCode, final long requestTime, final String payload)
    {
        super();
        this.owner = owner;
        this.purchase = purchase;
        this.productId = productId;
        this.responseCode = responseCode;
        this.requestTime = requestTime;
        this.payload = payload;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void run()
    {
        // Runs on the thread of the Handler that was given to the owner.
        owner.onPurchaseFinished(purchase, productId);
    }
}
