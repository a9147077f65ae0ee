package com.belsanor.backup.ui;

import android.content.DialogInterface;

/**
 * Finishes the activity after the user clicks the dialog button.
 */
final class AboutFinishListener implements DialogInterface.OnClickListener {
    final AboutActivity activity;

    AboutFinishListener(AboutActivity activity) {
        this.activity = activity;
    }

    /**
     * which is not checked, so any button closes the about activity.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
