/*
 * An immutable value object. Every field is public and final, and each is set once from the
 * constructor argument in the same position. There are no checks or conversions, so null strings
 * and any long value are kept exactly as given.
 */
package com.belsanor.backup.billing;

import com.belsanor.backup.provider.PurchaseState;

/**
 * One verified order of a purchase-state notification: its state (source), product id (title),
 * order id (message), purchase time (timestamp) and developer payload (extra).
 */
public final class PurchaseData {
    public final PurchaseState source;
    public final String notificationId;
    public final String title;
    public final String message;
    public final long timestamp;
    public final String extra;

    public PurchaseData(PurchaseState purchaseState, String notificationId, String productId,
            String orderId, long purchaseTime, String developerPayload) {
        this.source = purchaseState;
        this.notificationId = notificationId;
        this.title = productId;
        this.message = orderId;
        this.timestamp = purchaseTime;
        this.extra = developerPayload;
    }
}
