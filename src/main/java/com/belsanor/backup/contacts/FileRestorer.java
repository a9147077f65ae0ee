/*
 * Restores one remote entry, and recursively a directory's contents, into external storage at the
 * same path relative to a base entry. Directories are recreated locally while the storage
 * backend's current directory follows the walk down and back up; files are streamed from the
 * backend into a local file, with progress reported per chunk. Every destination passes through
 * resolveInExternalStorage before it is used.
 */
package com.belsanor.backup.contacts;

import android.os.Environment;
import android.util.Log;

import com.belsanor.backup.BackupApplication;
import com.belsanor.backup.R;
import com.belsanor.backup.boxnet.RemoteFile;
import com.belsanor.backup.boxnet.StorageBackend;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

final class FileRestorer {
    /**
     * Root of the backup tree; its path is stripped from each entry's path to get the local
     * relative path.
     */
    private final RemoteFile baseEntry;
    private final RemoteFile entry;

    FileRestorer(RemoteFile baseEntry, RemoteFile entry) {
        this.baseEntry = baseEntry;
        this.entry = entry;
    }

    final void restore(StorageBackend storage, boolean compress, String pwd, TaskProgress progress) throws IOException {
        if (!entry.isDirectory()) {
            restoreFile(storage, compress, pwd, progress);
        } else {
            // Assumes the entry path starts with the base path; for example /backup/sdcard/DCIM
            // under base /backup/sdcard gives /DCIM.
            String relpath = entry.getPath().substring(baseEntry.getPath().length());
            File rootDir = resolveInExternalStorage(relpath);

            // mkdir creates only the last level, so the parent must already exist; the walk runs
            // top down from the base, creating each parent first.
            if (!rootDir.exists() && !rootDir.mkdir()) {
                throw new IOException(BackupApplication.getResourceString(R.string.sdcardfileentity_unable_to_create) + rootDir);
            }

            try {
                storage.changeDirectory(entry.getName());
                ArrayList nodeChildren = storage.listFiles();
                for (Iterator it = nodeChildren.iterator(); it.hasNext();) {
                    RemoteFile child = (RemoteFile) it.next();

                    // The link to the parent directory (isHidden) is skipped; restore itself sends
                    // non-directories to restoreFile.
                    if (!child.isHidden()){
                        if (progress.isCancelled()) {
                            break;
                        }
                        new FileRestorer(baseEntry, child).restore(storage, compress, pwd, progress);
                    }
                }
            } finally {
                // In a finally so the backend returns to the parent directory even when a child
                // fails or the loop breaks for a cancel.
                storage.toParentDirectory();
            }
        }
    }

    private void restoreFile(StorageBackend storage, boolean compress, String pwd, TaskProgress progress) throws IOException {
        String relpath = entry.getPath().substring(baseEntry.getPath().length());


        InputStream inputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        FileOutputStream fileOutputStream = null;

        try
        {
            File file = resolveInExternalStorage(relpath);
            // A null stream writes nothing and creates no local file.
            inputStream = storage.openInput(compress, pwd, entry.getName());
            if (inputStream != null)
            {
                String destPath = file.getPath();
                byte[] outBuf = new byte[4096];
                fileOutputStream = new FileOutputStream(destPath);
                bufferedOutputStream = new BufferedOutputStream(fileOutputStream);


                for (;;)
                {
                    int inBufLength = inputStream.read(outBuf);

                    // read returns -1 at the end of the stream, ending the copy.
                    if (inBufLength <= 0)
                    {
                        break;
                    }

                    bufferedOutputStream.write(outBuf, 0, inBufLength);
                    if (progress != null)
                    {
                        // Progress advances by bytes written; a cancel stops mid-file and leaves
                        // the bytes copied so far.
                        progress.addProgress(inBufLength);
                        if (progress.isCancelled())
                        {
                            break;
                        }
                    }
                }
            }
        }
        catch (IOException e)
        {
            // I/O errors (a wrong password among them) may leave a partial file; the restore fails.
            Log.e("com.belsanor.backup", "restore", e);
            throw e;
        }
        finally
        {
            try
            {
                // The buffered stream is closed first so its pending bytes are flushed into the
                // file stream; close errors are ignored.
                if (bufferedOutputStream != null)
                {
                    bufferedOutputStream.close();
                }
                if (fileOutputStream != null)
                {
                    fileOutputStream.close();
                }
                if (inputStream != null)
                {
                    inputStream.close();
                }
            }
            catch (Exception ignore)
            {
            }
        }

    }

    // Resolves a relative path inside external storage, rejecting paths that lead outside of it
    private static File resolveInExternalStorage(String relpath) throws IOException {
        File base = Environment.getExternalStorageDirectory();
        File target = new File(base, relpath);
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        // Adding the separator keeps a sibling such as /sd0other from passing as inside /sd0;
        // canonical paths resolve .. and links before the comparison.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
            throw new IOException("Path outside of external storage: " + relpath);
        }
        return target;
    }

}
