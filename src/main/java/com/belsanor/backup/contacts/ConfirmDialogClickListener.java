/*
 * Install button handler for the owner's queue of APK paths. It takes the first path off the list
 * and, if more remain, opens a new ApkInstaller dialog for them. It then has the owner install the
 * path it took, so the dialogs follow the list order.
 */
package com.belsanor.backup.contacts;

import android.content.DialogInterface;

final class ConfirmDialogClickListener implements DialogInterface.OnClickListener
{
  final ApkInstaller owner;

  ConfirmDialogClickListener(ApkInstaller owner)
  {
    this.owner = owner;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
    if(owner.apkFiles.size() > 0)
    {
      String apkFile = owner.apkFiles.get(0);
      owner.apkFiles.remove(0);
      if(owner.apkFiles.size() > 0)
      {
        ApkInstaller apkInstaller = new ApkInstaller(owner.activity, owner.apkFiles);
        apkInstaller.showInstallDialog();
      }
      owner.installApk(apkFile);
    }
  }
}
