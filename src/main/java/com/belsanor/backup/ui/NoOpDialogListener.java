/*
 * Dialog click listener with an empty onClick; the ImportDataTask it holds is never read.
 */
package com.belsanor.backup.ui;

import android.content.DialogInterface;

final class NoOpDialogListener implements DialogInterface.OnClickListener {
    final ImportDataTask owner;

    NoOpDialogListener(ImportDataTask owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
