package com.belsanor.backup.ui;

/**
 * Interface for elements in the restore list.
 */
interface ListRow {

    /**
     * Binds the row to the view.
     *
     * @param holder the view
     */
    void bindView(BucketViewHolder holder);

    /**
     * Opens the row's content.
     */
    void open();

    /**
     * Compares two rows.
     *
     * @param other other row
     * @return -1 if less, 0 if equal, 1 if greater than
     */
    int compareWith(ListRow other);

}
