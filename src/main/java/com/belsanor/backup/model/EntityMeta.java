package com.belsanor.backup.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.belsanor.backup.contacts.EntityType;

/**
 * Every new meta starts in PENDING. Only state can change after construction.
 */
public final class EntityMeta implements Parcelable
{
    /** Stored size of the entity in bytes, -1 when not known. */
    public final long length;
    /** Type of entity. */
    public final EntityType entityType;
    public EntityState state;

    public EntityMeta(final long length, final EntityType entityType)
    {
        super();
        this.length = length;
        this.entityType = entityType;
        state = EntityState.PENDING;
    }

    public EntityMeta(final Parcel in)
    {
        super();
        length = in.readLong();
        // Enums travel by name, so valueOf throws IllegalArgumentException for a name no longer
        // declared.
        entityType = EntityType.valueOf(in.readString());
        state = EntityState.valueOf(in.readString());
    }

    @Override
    public final int describeContents()
    {
        return 0;
    }

    @Override
    public final void writeToParcel(final Parcel dest, final int flags)
    {
        dest.writeLong(length);
        dest.writeString(entityType.name());
        // state must be non-null when parceled, or name() throws.
        dest.writeString(state.name());
    }

    public static final Parcelable.Creator CREATOR = new EntityMetaCreator();
}
