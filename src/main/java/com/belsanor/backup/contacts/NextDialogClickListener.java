/*
 * Skip button handler: it drops the first APK path from the owner's queue without installing it,
 * and opens a new ApkInstaller dialog if any paths remain.
 */
package com.belsanor.backup.contacts;

import android.content.DialogInterface;

final class NextDialogClickListener implements DialogInterface.OnClickListener
{
  final ApkInstaller owner;

  NextDialogClickListener(ApkInstaller owner)
  {
    this.owner = owner;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
    if(owner.apkFiles.size() > 0)
    {
      owner.apkFiles.remove(0);
      if(owner.apkFiles.size() > 0)
      {
        ApkInstaller apkInstaller = new ApkInstaller(owner.activity, owner.apkFiles);
        apkInstaller.showInstallDialog();
      }
    }
  }
}
