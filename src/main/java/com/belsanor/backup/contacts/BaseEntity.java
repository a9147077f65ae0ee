/*
 * Abstract base for one category of backed-up data: each subclass counts, sizes, backs up and
 * restores its items through a StorageBackend while reporting to a TaskProgress; the static
 * helpers map a type or a name to its EntityType.
 */
package com.belsanor.backup.contacts;

import android.content.Context;

import com.belsanor.backup.boxnet.StorageBackend;
import com.belsanor.backup.config.TransportType;

import java.io.IOException;

public abstract class BaseEntity {

    private final EntityType type;
    private final Context context;

    public static BaseEntity create(Context context, EntityType type) {
        return type.createEntity(context);
    }

    /**
     * Case-insensitive match against every alias of every type, in declaration order; the first
     * match wins, and null means no type knows the name.
     */
    public static EntityType fromName(String name) {
        for (EntityType et : EntityType.values()) {
            for (String n : et.getNames()) {
                if (n.equalsIgnoreCase(name)) {
                    return et;
                }
            }
        }
        return null;
    }

    public BaseEntity(Context context, EntityType type) {
        this.context = context;
        this.type = type;
    }

    protected final Context getContext() {
        return context;
    }

    public final EntityType getType() {
        return type;
    }

    public abstract boolean hasItems(TransportType transport);

    public abstract int countItems();

    public abstract long calculateSize(TaskProgress progress);

    public abstract void backup(StorageBackend storage, boolean compress, String pwd, TaskProgress progress);

    public abstract void restore(StorageBackend storage, boolean compress, String pwd, TaskProgress progress, BackupInfo backupInfo) throws IOException;

}
