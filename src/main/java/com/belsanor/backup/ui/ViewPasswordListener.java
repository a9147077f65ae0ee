/*
 * Password prompt callback for the restore bucket list. openBucketEntities takes no argument, so
 * any password it uses must come from state on the activity.
 */
package com.belsanor.backup.ui;

import com.belsanor.backup.widget.PasswordListener;

final class ViewPasswordListener implements PasswordListener {
  @Override
  public final void onPasswordEntered(final String password) {
    // Stores the password on the activity, then opens the bucket entities directly.
    activity.password = password;
    activity.openBucketEntities();
  }
  
  final BucketListRestoreActivity activity;
  
  ViewPasswordListener(final BucketListRestoreActivity activity) {
    this.activity = activity;
  }
}
