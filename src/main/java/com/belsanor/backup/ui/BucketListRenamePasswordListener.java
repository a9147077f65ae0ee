/*
 * Receives the password entered for a rename, stores it in BucketListActivity's password field and
 * opens that activity's dialog 5.
 */
package com.belsanor.backup.ui;

import com.belsanor.backup.widget.PasswordListener;

final class BucketListRenamePasswordListener implements PasswordListener {

    /**
     * Set once at construction; this is the activity whose password field is written.
     */
    final BucketListActivity activity;

    BucketListRenamePasswordListener(BucketListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPasswordEntered(String password) {
        // The password is stored on the activity before dialog 5 opens, so it is already set
        // there.
        activity.password = password;
        activity.showDialog(5);
    }
}
