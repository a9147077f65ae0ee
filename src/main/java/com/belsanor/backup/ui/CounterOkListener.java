/*
 * Click handler for a counter dialog's OK button: it refreshes the counter view on the builder's
 * activity and then closes the builder's dialog.
 */
package com.belsanor.backup.ui;

import android.view.View;

final class CounterOkListener implements View.OnClickListener
{
    CounterOkListener(CounterDialogBuilder builder)
    {
        owner = builder;
    }

    /**
     * Forwards the click to the builder's activity first, then to the builder itself.
     */
    @Override
    public final void onClick(View view)
    {
        owner.activity.updateCounterView();
        owner.closeDialog();
    }

    final CounterDialogBuilder owner;
}
