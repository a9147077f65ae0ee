package com.belsanor.backup.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.belsanor.backup.config.AbstractConfig;
import com.belsanor.backup.contacts.EntityType;

import java.util.ArrayList;

/**
 * Restore request passed between components as a Parcelable. The read order in the Parcel
 * constructor must match the write order in writeToParcel field for field.
 */
public final class RestoreAction implements Parcelable
{
    private final AbstractConfig settings;

    private String bucketPath;
    private String bucketFilename;
    private String password;
    private ArrayList packageNames;
    private ArrayList directories;
    /**
     * Final and created in both constructors, so it is never null and hasEntityOfType can loop
     * without a check.
     */
    private final ArrayList entityMetas;

    public RestoreAction(final AbstractConfig settings)
    {
        super();
        entityMetas = new ArrayList();
        this.settings = settings;
    }

    /**
     * Each nullable string or list is preceded by an int flag, 0 for null and 1 for present.
     * entityMetas has no flag because it is never null.
     */
    public RestoreAction(final Parcel in)
    {
        super();
        bucketPath = (in.readInt() == 0) ? null : in.readString();
        bucketFilename = (in.readInt() == 0) ? null : in.readString();
        password = (in.readInt() == 0) ? null : in.readString();
        entityMetas = in.createTypedArrayList(EntityMeta.CREATOR);
        if (in.readInt() == 1) {
            packageNames = in.createStringArrayList();
        }
        if (in.readInt() == 1) {
            directories = in.createStringArrayList();
        }
        // Uses this class's loader so the concrete AbstractConfig subclass can be resolved. It
        // must stay the last read, matching writeToParcel.
        settings = in.readParcelable(getClass().getClassLoader());
    }

    public final String getBucketPath()
    {
        return bucketPath;
    }

    public final void setBucketPath(final String bucketPath)
    {
        this.bucketPath = bucketPath;
    }

    public final String getBucketFilename()
    {
        return bucketFilename;
    }

    public final void setBucketFilename(final String bucketFilename)
    {
        this.bucketFilename = bucketFilename;
    }

    public final String getPassword()
    {
        return password;
    }

    public final void setPassword(final String password)
    {
        this.password = password;
    }

    public final void clearEntityMetas()
    {
        entityMetas.clear();
    }

    public final void addEntityMeta(final EntityMeta entityMeta)
    {
        entityMetas.add(entityMeta);
    }

    /**
     * Returns the live list, so changes made by the caller change this action.
     */
    public final ArrayList getEntityMetas()
    {
        return entityMetas;
    }

    /**
     * Compares enum constants by identity. Returns false when the list is empty.
     */
    public final boolean hasEntityOfType(final EntityType entityType)
    {
        for (final EntityMeta entry : (ArrayList<EntityMeta>) entityMetas)
        {
            if (entry.entityType == entityType)
            {
                return true;
            }
        }
        return false;
    }

    public final ArrayList getPackageNames()
    {
        return packageNames;
    }

    public final void setPackageNames(final ArrayList packageNames)
    {
        this.packageNames = packageNames;
    }

    public final AbstractConfig getSettings()
    {
        return settings;
    }

    @Override
    public final int describeContents()
    {
        return 0;
    }

    @Override
    public final void writeToParcel(final Parcel dest, final int parcelableFlags)
    {
        if (bucketPath == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
            dest.writeString(bucketPath);
        }
        if (bucketFilename == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
            dest.writeString(bucketFilename);
        }
        if (password == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
            dest.writeString(password);
        }
        dest.writeTypedList(entityMetas);
        if (packageNames == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
            dest.writeStringList(packageNames);
        }
        if (directories == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
            dest.writeStringList(directories);
        }
        // Written last. Anything added must go at the same position in the Parcel constructor.
        dest.writeParcelable(settings, parcelableFlags);
    }

    @Override
    public final String toString()
    {
        return "RestoreAction [bucketPath=" + bucketPath + ", bucketFilename=" + bucketFilename + ", password=" + password + ", entityMetas=" + entityMetas
                + ", packageNames=" + packageNames + ", directories=" + directories + ", " + settings + "]";
    }

    public static final Parcelable.Creator CREATOR = new RestoreActionCreator();
}
