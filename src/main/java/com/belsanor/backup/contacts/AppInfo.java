/*
 * Holds a package name, its public source path and a display label, and carries them two ways: as
 * three UTF strings through writeTo and the DataInputStream constructor, or through a Parcel via
 * writeToParcel and the Parcel constructor that AppInfoCreator calls. Each reader must keep its
 * writer's field order: packageName, then sourceDir, then label.
 */
package com.belsanor.backup.contacts;

import android.content.pm.PackageInfo;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class AppInfo implements Parcelable
{
  private final String packageName;
  private final String sourceDir;
  /**
   * Not final because it stays null when the PackageInfo constructor gets a null label.
   */
  private String label;

  public final static Parcelable.Creator CREATOR = new AppInfoCreator();

  public AppInfo(PackageInfo packageInfo, CharSequence label)
  {
    this.packageName = packageInfo.packageName;
    this.sourceDir = packageInfo.applicationInfo.publicSourceDir;
    if (label != null)
    {
      this.label = label.toString();
    }
  }

  /**
   * Reads back exactly what writeTo wrote, in the same order; readUTF throws EOFException if the
   * stream ends early.
   */
  public AppInfo(DataInputStream dataInput) throws IOException
  {
    packageName = dataInput.readUTF();
    sourceDir = dataInput.readUTF();
    label = dataInput.readUTF();
  }

  /**
   * Each field is preceded by an int flag matching writeToParcel, 0 for null, so null fields come
   * back as null.
   */
  public AppInfo(Parcel in)
  {
    packageName = in.readInt() == 0 ? null : in.readString();
    sourceDir = in.readInt() == 0 ? null : in.readString();
    label = in.readInt() == 0 ? null : in.readString();
  }

  // ---------------------------------------------------------------------------
  public final String getSourceDir()
  {
    return sourceDir;
  }

  // ---------------------------------------------------------------------------
  public final String getLabel()
  {
    return label;
  }

  // ---------------------------------------------------------------------------
  public final int getTotalLength()
  {
    // Counts characters, not encoded bytes: a 3-character package name, a 10-character path and a
    // 4-character label give 17.
    return packageName.length() + sourceDir.length() + label.length();
  }

  // ---------------------------------------------------------------------------
  public final void writeTo(DataOutputStream dataOut) throws IOException
  {
    dataOut.writeUTF(packageName);
    dataOut.writeUTF(sourceDir);
    dataOut.writeUTF(label);
  }

  @Override
  public final int describeContents()
  {
    return 0;
  }

  @Override
  public final void writeToParcel(Parcel dest, int flags)
  {
    // The flag written before each string lets the reader tell a null field from a present one.
    if (packageName == null)
    {
      dest.writeInt(0);
    }
    else
    {
      dest.writeInt(1);
      dest.writeString(packageName);
    }

    if (sourceDir == null)
    {
      dest.writeInt(0);
    }
    else
    {
      dest.writeInt(1);
      dest.writeString(sourceDir);
    }

    if (label == null)
    {
      dest.writeInt(0);
    }
    else
    {
      dest.writeInt(1);
      dest.writeString(label);
    }
  }
}
