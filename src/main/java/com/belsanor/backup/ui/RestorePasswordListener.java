/*
 * Password callback that records the password on BucketListRestoreActivity and then asks it for
 * dialog 3; only the dialog id differs from RenamePasswordListener.
 */
package com.belsanor.backup.ui;

import com.belsanor.backup.widget.PasswordListener;

final class RestorePasswordListener implements PasswordListener {
  @Override
  public final void onPasswordEntered(final String password) {
    // The password must be stored on the activity before dialog 3 is requested.
    activity.password = password;
    activity.showDialog(3);
  }
  
  final BucketListRestoreActivity activity;
  
  RestorePasswordListener(final BucketListRestoreActivity activity) {
    this.activity = activity;
  }
}
