/*
 * Rebuilds AppInfo objects from a Parcel for AppInfo.CREATOR and makes typed AppInfo arrays.
 */
package com.belsanor.backup.contacts;

import android.os.Parcel;
import android.os.Parcelable;

final class AppInfoCreator implements Parcelable.Creator
{
  @Override
  public final Object createFromParcel(Parcel in)
  {
    return new AppInfo(in);
  }

  @Override
  public final Object[] newArray(int size)
  {
    return new AppInfo[size];
  }
}
