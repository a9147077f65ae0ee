/*
 * Dismisses the dialog when the user cancels it, without acting on the owner's APK list.
 */
package com.belsanor.backup.contacts;

import android.content.DialogInterface;

final class CancelDismissListener implements DialogInterface.OnCancelListener
{
  final ApkInstaller owner;

  CancelDismissListener(ApkInstaller owner)
  {
    this.owner = owner;
  }

  @Override
  public final void onCancel(DialogInterface dialog)
  {
    dialog.dismiss();
  }
}
