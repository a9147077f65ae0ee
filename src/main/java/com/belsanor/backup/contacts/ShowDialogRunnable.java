/*
 * When run, it creates the dialog from the stored builder, saves it in the owner's dialog field
 * and shows it.
 */
package com.belsanor.backup.contacts;

import android.app.AlertDialog;

final class ShowDialogRunnable implements Runnable
{
  final ApkInstaller owner;
  private final AlertDialog.Builder builder;

  ShowDialogRunnable(ApkInstaller owner, AlertDialog.Builder builder)
  {
    this.owner = owner;
    this.builder = builder;
  }

  @Override
  public final void run()
  {
    owner.dialog = builder.create();
    owner.dialog.show();
  }
}
