/*
 * Backs up and restores the content-provider tables of one entity type, such as the calendar.
 * getItems builds, once per instance, a TableBackup for each of the type's tables whose provider
 * is installed, and counting, sizing, backup and restore all walk that cached list in the same
 * order. Each operation checks the progress for cancellation between tables and reports its
 * outcome through setSuccess.
 */
package com.belsanor.backup.contacts;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.util.Log;

import com.belsanor.backup.boxnet.StorageBackend;
import com.belsanor.backup.config.TransportType;
import com.belsanor.backup.contacts.tables.Table;
import com.belsanor.backup.db.TableBackup;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public final class ContentProviderEntity extends BaseEntity {

    /**
     * -1 means the size has not been computed yet; any other value is returned as is by
     * calculateSize.
     */
    private long totalSize = -1;

    /**
     * Cached TableBackup list; null until getItems first runs.
     */
    private ArrayList items;

    protected ContentProviderEntity(Context context, EntityType type) {
        super(context, type);
    }

    @Override
    public final boolean hasItems(TransportType transport) {
        return getItems().size() > 0;
    }

    @Override
    public final int countItems() {
        int count = 0;
        ArrayList items = getItems();
        for (Iterator it = items.iterator(); it.hasNext();)
        {
            TableBackup tb = (TableBackup) it.next();
            // Sum of each table's own row count; zero when no table qualified.
            count += tb.getRowCount();
        }
        return count;
    }

    @Override
    public final long calculateSize(TaskProgress progress) {
        // Computed once; a cancel partway leaves the partial sum cached for later calls.
        if (totalSize == -1) {
            totalSize = 0;
            ArrayList items = getItems();
            for (Iterator it = items.iterator(); it.hasNext();) {
                TableBackup tb = (TableBackup) it.next();
                if ((progress != null) && progress.isCancelled()) {
                    break;
                }
                totalSize += tb.getLength(progress);
            }
        }
        return totalSize;
    }

    @Override
    public final void backup(StorageBackend storage, boolean compress, String pwd, TaskProgress progress) {
        boolean result = false;
        try {
            ArrayList items = getItems();
            for (Iterator it = items.iterator(); it.hasNext();) {
                TableBackup tb = (TableBackup) it.next();
                if ((progress != null) && progress.isCancelled()) {
                    break;
                }
                tb.backup(storage, compress, pwd, progress);
            }
            // Reached even when the loop stopped for a cancel, so only an exception reports
            // failure.
            result = true;
        } catch (Exception e) {
            Log.e("com.belsanor.backup", e.getMessage(), e);
        } finally {
            if (progress != null) {
                progress.setSuccess(result);
            }
        }
    }

    @Override
    public final void restore(StorageBackend storage, boolean compress, String pwd, TaskProgress progress, BackupInfo backupInfo) throws IOException {
        boolean result = true;
        try {
            ArrayList items = getItems();
            for (Iterator it = items.iterator(); it.hasNext();)
            {
                TableBackup tb = (TableBackup) it.next();
                if ((progress != null) && progress.isCancelled()) {
                    break;
                }
                // The non-short-circuit & still runs deleteAndRestore for every remaining table
                // after one fails; for example results true, false, true give false. An exception
                // skips the rest, and the finally reports the value so far before it propagates.
                result = result & tb.deleteAndRestore(storage, compress, pwd, progress, backupInfo);
            }
        } finally {
            if (progress != null) {
                progress.setSuccess(result);
            }
        }
    }

    private ArrayList getItems() {
        if (items == null) {
            Context context = getContext();
            ArrayList authorities = new ArrayList();
            PackageManager pm = context.getPackageManager();
            List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.GET_PROVIDERS);
            for (Iterator it = packages.iterator(); it.hasNext();)
            {
                PackageInfo pi = (PackageInfo) it.next();
                ProviderInfo[] providers = pi.providers;
                if (providers != null) {
                    for (int i = 0; i < providers.length; i++) {
                        // one provider may serve several authorities, written "a;b"
                        if (providers[i].authority != null) {
                            // For example an authority of a;b adds both a and b to the list.
                            authorities.addAll(Arrays.asList(providers[i].authority.split(";")));
                        }
                    }
                }
            }

            ContentResolver resolver = getContext().getContentResolver();
            Table[] tables = getType().getTables();
            items = new ArrayList(tables.length);

            // Collect table info
            for (int i = 0; i < tables.length; i++) {
                Table table = tables[i];

                // don't add table if provider absent
                if (authorities.contains(table.getAuthority())) {
                    String mime = null;
                    try {
                        mime = resolver.getType(table.getUri());
                    } catch (Exception ignore) {
                    }
                    // A table needs a MIME type from its provider, except for CALENDAR, which is
                    // kept even when getType returns null or throws.
                    if ((mime != null) || (getType() == EntityType.CALENDAR)) {
                        TableBackup ti = new TableBackup(resolver, table);
                        // getItems returns the field directly here because items was assigned
                        // above, so the call adds to the same list without rebuilding it.
                        getItems().add(ti);
                    }
                }
            }
        }

        return items;
    }

}
