/*
 * Wraps one app for backup or restore. Built from an installed package, it keeps the APK file, if
 * readable, and an AppInfo; from a stream, only the AppInfo; from a File, only the local target of
 * a restore. backupPackage uploads the APK through a StorageBackend, and restoreFile downloads
 * into the data file.
 */
package com.belsanor.backup.contacts;

import android.content.pm.PackageInfo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;

import com.belsanor.backup.boxnet.StorageBackend;

public final class BackupEntry
{
  private File apkFile = null;
  private File dataFile = null;
  private AppInfo info = null;

  public BackupEntry(PackageInfo packageInfo, CharSequence label)
  {
    File sourceDir = new File(packageInfo.applicationInfo.publicSourceDir);
    // If the APK cannot be read, apkFile stays null.
    if (sourceDir.canRead())
    {
      apkFile = sourceDir;
    }
    info = new AppInfo(packageInfo, label);
  }

  public BackupEntry(DataInputStream in) throws IOException
  {
    info = new AppInfo(in);
  }

  public BackupEntry(File dataFile)
  {
    this.dataFile = dataFile;
  }

  // ---------------------------------------------------------------------------
  public final long getSize()
  {
    // Bytes of the APK plus the character count of the AppInfo strings.
    long length = apkFile.length();
    length += info.getTotalLength();
    return length;
  }

  // ---------------------------------------------------------------------------
  public final void backupPackage(StorageBackend backend, boolean compress, String password,
    TaskProgress progress) throws IOException
  {
    String name = apkFile.getName();
    // Cuts the last eight characters, the "pkg.apk" suffix plus the one before it, and adds
    // ".apk", so "foo-pkg.apk" is uploaded as "foo.apk"; only the remote name changes, the local
    // path is unchanged.
    if (name.endsWith("pkg.apk"))
    {
      String absolutePath = apkFile.getAbsolutePath();
      absolutePath = absolutePath.substring(0, absolutePath.length() - 8) + ".apk";
      name = new File(absolutePath).getName();
    }
    backend.copyTo(apkFile.getAbsolutePath(), name, compress, password, progress);
  }

  // ---------------------------------------------------------------------------
  public final void restoreFile(StorageBackend backend, boolean compress, String password,
    TaskProgress progress) throws IOException
  {
    // The remote copy is looked up by the local file's name and written to its full path.
    backend.download(dataFile.getName(), dataFile.getAbsolutePath(), compress, password, progress);
  }

  // ---------------------------------------------------------------------------
  public final AppInfo getInfo()
  {
    return info;
  }

  // ---------------------------------------------------------------------------
  public final void writeTo(DataOutputStream dataOut) throws IOException
  {
    info.writeTo(dataOut);
  }
}
