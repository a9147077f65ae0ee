/*
 * Lists billing outcomes; fromIndex maps an ordinal back, and any out-of-range value, such as -1
 * or 7, to RESULT_ERROR.
 */
package com.belsanor.backup.provider;

public enum BillingResult {

    RESULT_OK,
    RESULT_USER_CANCELED,
    RESULT_SERVICE_UNAVAILABLE,
    RESULT_BILLING_UNAVAILABLE,
    RESULT_ITEM_UNAVAILABLE,
    RESULT_DEVELOPER_ERROR,
    RESULT_ERROR;

    public static BillingResult fromIndex(int ordinal) {
        BillingResult[] values = BillingResult.values();
        return (ordinal < 0 || ordinal >= values.length) ? BillingResult.RESULT_ERROR : values[ordinal];
    }

}
