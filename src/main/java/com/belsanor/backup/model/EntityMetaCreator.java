package com.belsanor.backup.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds an EntityMeta through its Parcel constructor. newArray lets Parcel build typed arrays.
 */
final class EntityMetaCreator implements Parcelable.Creator
{
    @Override
    public final Object createFromParcel(final Parcel source)
    {
        return new EntityMeta(source);
    }

    @Override
    public final Object[] newArray(final int size)
    {
        return new EntityMeta[size];
    }
}
