package com.belsanor.backup.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a RestoreAction through its Parcel constructor. newArray lets Parcel build typed
 * arrays.
 */
final class RestoreActionCreator implements Parcelable.Creator
{
    @Override
    public final Object createFromParcel(final Parcel source)
    {
        return new RestoreAction(source);
    }

    @Override
    public final Object[] newArray(final int size)
    {
        return new RestoreAction[size];
    }
}
