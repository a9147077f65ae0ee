/*
 * Backs up and restores files on external storage. The roots to copy are either the paths given to
 * setRoots or, by default, the filtered top-level entries of the external storage directory, each
 * wrapped in a FileNode that does the sizing and copying; restore instead walks the backend's
 * listing and hands each entry to FileRestorer. Each node captures the size filter when it is
 * created, so setFilter has to come before setRoots or the first listing.
 */
package com.belsanor.backup.contacts;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.belsanor.backup.BackupApplication;
import com.belsanor.backup.R;
import com.belsanor.backup.boxnet.RemoteFile;
import com.belsanor.backup.boxnet.StorageBackend;
import com.belsanor.backup.config.TransportType;
import com.belsanor.backup.util.ConnectivityHelper;
import com.belsanor.backup.util.FileSizeFilter;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Iterator;

public final class SdcardEntity extends BaseEntity {

    /**
     * null means no roots are chosen yet; listRoots then fills it from external storage.
     */
    private ArrayList roots = null;
    /**
     * -1 until calculateSize first runs.
     */
    private long cachedSize = -1;
    private FileFilter filter = new FileSizeFilter(0L);

    protected SdcardEntity(Context context) {
        super(context, EntityType.SDCARD);
    }

    @Override
    public final boolean hasItems(TransportType transport) {
        // Offered only when storage is mounted and the backup does not itself go to the sdcard
        // transport.
        return ((transport != TransportType.SDCARD) && ConnectivityHelper.isStorageMounted());
    }

    @Override
    public final int countItems() {
        // Returns -1 instead of an item count.
        return -1;
    }

    @Override
    public final long calculateSize(TaskProgress progress) {
        // Cached after the first call; a cancel leaves a partial total.
        if (cachedSize == -1) {
            cachedSize = 0;
            ArrayList roots = listRoots(progress);
            for (Iterator it = roots.iterator(); it.hasNext();) {
                FileNode node = (FileNode) it.next();
                if ((progress != null) && progress.isCancelled()) {
                    break;
                }
                cachedSize += node.calculateSize(progress);
            }
        }

        return cachedSize;
    }

    @Override
    public final void backup(StorageBackend storage, boolean compress, String pwd, TaskProgress progress) {
        boolean result = false;
        try {
            if (!ConnectivityHelper.isStorageMounted()) {
                throw new Exception(BackupApplication.getResourceString(R.string.sdcardentity_sdcard_is_not_available));
            }

            ArrayList roots = listRoots(progress);
            for (Iterator it = roots.iterator(); it.hasNext();) {
                FileNode node = (FileNode) it.next();

                if ((progress != null) && progress.isCancelled()) {
                    break;
                }

                node.backup(storage, compress, pwd, progress);
            }

            // Also reached after a cancel; only an exception, such as unmounted storage, reports
            // failure, and it is logged rather than thrown.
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
    public final void restore(StorageBackend storage, boolean compress, String pwd, TaskProgress progress, BackupInfo backupInfo) {
        try {
            if (!ConnectivityHelper.isStorageMounted()) {
                throw new Exception(BackupApplication.getResourceString(R.string.sdcardentity_sdcard_is_not_available));
            }

            ArrayList storageFileList = storage.listFiles();
            for (Iterator it = storageFileList.iterator(); it.hasNext();) {
                RemoteFile rfile = (RemoteFile) it.next();

                if ((progress != null) && progress.isCancelled()) {
                    break;
                }
                if (!rfile.isHidden()) {
                    // The backend's root entry is the base, so each entry lands at its path
                    // relative to the backup root.
                    new FileRestorer(storage.getRootEntry(), rfile).restore(storage, compress, pwd, progress);
                }
            }
            if (progress != null) {
                progress.setSuccess(true);
            }
        } catch (Throwable t) {
            // Any failure, including a checked IOException from FileRestorer, propagates as the
            // same throwable, and setSuccess is then not called.
            throw sneakyThrow(t);
        }
    }

    public final void setFilter(long size) {
        filter = new FileSizeFilter(size);
    }

    public final void setRoots(ArrayList paths) {
        // An empty list clears the roots, so the next listRoots falls back to external storage.
        if (paths.size() > 0) {
            roots = new ArrayList();

            // Unchecked cast: paths must hold only Strings.
            ArrayList<String> rootpaths = (ArrayList<String>) paths;

            for (Iterator<String> it = rootpaths.iterator(); it.hasNext();) {
                String path = it.next();
                File rootDir = new File(path);
                FileNode rootNode = new FileNode(rootDir, filter);
                roots.add(rootNode);
            }
        } else {
            roots = null;
        }
    }

    private ArrayList listRoots(TaskProgress progress) {
        if (roots == null) {
            roots = new ArrayList();
            // If storage is unmounted, an empty list is cached and later calls do not retry.
            if (ConnectivityHelper.isStorageMounted()) {
                File rootDir = Environment.getExternalStorageDirectory();
                FileNode node = new FileNode(rootDir, filter);
                ArrayList nodeChildren = node.listChildren(progress);
                for (Iterator it = nodeChildren.iterator(); it.hasNext();) {
                    FileNode child = (FileNode) it.next();
                    if ((progress != null) && progress.isCancelled()) {
                        break;
                    }
                    roots.add(child);
                }
            }
        }

        return roots;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
