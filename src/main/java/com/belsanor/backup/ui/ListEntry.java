/*
 * ListEntryAdapter binds rows through this contract, and ListEntryComparator falls back on it for
 * ordering.
 */
package com.belsanor.backup.ui;

/**
 * A list row: how it orders against another row, what a tap does, and how it fills a view holder.
 */
interface ListEntry {

    int compareWith(ListEntry other);
    void open();
    void bindView(BucketItemHolder holder);
}
