/*
 * Password callback that records the password on BucketListRestoreActivity and then asks the
 * activity for dialog 5.
 */
package com.belsanor.backup.ui;

import com.belsanor.backup.widget.PasswordListener;

final class RenamePasswordListener implements PasswordListener {
  @Override
  public final void onPasswordEntered(final String password) {
    // The password must be stored on the activity before dialog 5 is requested.
    activity.password = password;
    activity.showDialog(5);
  }
  
  final BucketListRestoreActivity activity;
  
  RenamePasswordListener(final BucketListRestoreActivity activity) {
    this.activity = activity;
  }
}
