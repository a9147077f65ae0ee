/*
 * Stores the password entered in a dialog on the activity, so it is set before openEntityList
 * runs.
 */
package com.belsanor.backup.ui;

import com.belsanor.backup.widget.PasswordListener;

final class BucketListActionListener implements PasswordListener {

    final BucketListActivity activity;

    BucketListActionListener(BucketListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPasswordEntered(String password) {
        activity.password = password;
        activity.openEntityList();
    }
}
