/*
 * Lists purchase states, stored by ordinal; fromIndex maps out-of-range values such as -1 or 3 to
 * CANCELED.
 */
package com.belsanor.backup.provider;

public enum PurchaseState {

    PURCHASED,
    CANCELED,
    REFUNDED;

    public static PurchaseState fromIndex(int ordinal) {
        PurchaseState[] values = PurchaseState.values();
        return (ordinal < 0 || ordinal >= values.length) ? PurchaseState.CANCELED : values[ordinal];
    }

}
