/*
 * Gives the storage backend for the device's external storage, where every name is resolved
 * against a mutable working directory, currentDir. The constructor fixes initialDir from the
 * config, and ensureLogin puts currentDir back there before each session. connect only checks the
 * mount state and opens nothing, and disconnect has nothing to release. The changeDirectory
 * overloads and toParentDirectory move currentDir, and the file operations, streams and listFiles
 * then work inside it. listFiles puts a parent link first unless the working directory is the
 * storage root.
 */
package com.belsanor.backup.boxnet;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.belsanor.backup.BackupApplication;
import com.belsanor.backup.R;
import com.belsanor.backup.error.SessionException;
import com.belsanor.backup.error.DirectoryExistsException;
import com.belsanor.backup.config.SdcardConfig;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

@SuppressWarnings("unchecked")
public class SdCardStorage extends StorageBackend {

    private static final String TAG = SdCardStorage.class.getSimpleName();

    /**
     * Working directory that every relative name in the other methods is resolved against.
     */
    private File currentDir;

    /**
     * Fixed at construction, either the configured directory or the storage root, and used by
     * ensureLogin to reset the session.
     */
    private final File initialDir;

    private static final File storageRoot;
    static {
        // Read once at class load and shared by all instances; listFiles compares against it to
        // decide whether to offer a parent link.
        storageRoot = Environment.getExternalStorageDirectory();
    }

    @Override
    public void connect() throws IOException {
        String status = Environment.getExternalStorageState();
        // The read-only state is checked first so it gets its own message, because a read-only
        // card does not report MEDIA_MOUNTED; any other state other than MEDIA_MOUNTED counts as
        // not mounted.
        if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(status)) {
            throw new IOException(BackupApplication.getResourceString(R.string.sdcardtransport_sdcard_is_read_only));
        } else {
            if (!Environment.MEDIA_MOUNTED.equals(status)) {
                throw new IOException(BackupApplication.getResourceString(R.string.sdcardtransport_sdcard_is_not_mounted));
            }
        }
    }

    @Override
    public void disconnect() {
    }

    @Override
    public boolean ensureLogin() {
        // Builds a new File from the absolute path, so later navigation never changes initialDir
        // itself; it always reports success.
        currentDir = new File(this.initialDir.getAbsolutePath());
        if (BackupApplication.DEBUG) {
            Log.d(TAG, TAG + ".resetDir: " + this.currentDir);
        }
        return true;
    }

    @Override
    public boolean exists(String path) {
        File nextDir = new File(currentDir, path);
        return nextDir.exists();
    }

    @Override
    public void changeDirectory(String path) throws IOException {
        if (path.equals("..")) {
            // Moves up without checking that a parent exists.
            currentDir = currentDir.getParentFile();
        } else {
            File dir;
            if (path.startsWith("/")) {
                // absolute path
                dir = new File(path);
            } else {
                // relative path
                dir = new File(currentDir, path);
            }
            // currentDir is only assigned after both checks pass, so a missing path or a plain
            // file leaves the working directory unchanged and throws an IOException with no
            // message.
            if (!dir.exists()) {
                throw new IOException();
            }
            if (!dir.isDirectory()) {
                throw new IOException();
            }
            currentDir = dir;
        }
        if (BackupApplication.DEBUG) {
            Log.d(TAG, TAG + ".changeDir: " + this.currentDir);
        }
    }

    @Override
    public boolean deleteDirectory(String pathToDelete) {
        File nextDir = new File(currentDir, pathToDelete);
        if (BackupApplication.DEBUG) {
            Log.d(TAG, TAG + ".deleteDir: " + nextDir);
        }
        boolean result = true;
        // A missing directory counts as deleted and returns true; if any nested delete fails the
        // result is false, and entries removed before the failure stay removed.
        if (nextDir.exists()) {
            try {
                deleteRecursive(nextDir);
            } catch (IOException e) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Deletes the given file or directory with all of its contents.
     *
     * @throws IOException if an entry could not be deleted
     */
    private void deleteRecursive(File theRoot) throws IOException {
        // Children are deleted first because File.delete fails on a non-empty directory; a null
        // listing is treated as having no children, and the delete of theRoot below then reports
        // the problem.
        if (theRoot.isDirectory()) {
            File[] files = theRoot.listFiles();
            if (files != null) {
                for (File file : files) {
                    deleteRecursive(file);
                }
            }
        }

        if (BackupApplication.DEBUG) {
            Log.d(TAG, TAG + ".doDelete: " + theRoot);
        }
        if (!theRoot.delete()) {
            throw new IOException(BackupApplication.getResourceString(R.string.sdcardtransport_could_not_delete)
                    + theRoot);
        }
    }

    @Override
    public boolean rename(String currDirName, String newDirName) throws IOException {
        File nextDir = new File(currentDir, currDirName);
        if (BackupApplication.DEBUG) {
            Log.d(TAG, TAG + ".renameDir: " + nextDir);
        }
        boolean result;
        // A missing source throws, while a failed renameTo or a SecurityException only yields
        // false; the new name is also resolved inside currentDir.
        if (!nextDir.exists()) {
            throw new IOException(BackupApplication.getResourceString(R.string.sdcardtransport_directory) + currDirName
                    + BackupApplication.getResourceString(R.string.sdcardtransport_does_not_exist));
        } else {
            try {
                result = nextDir.renameTo(new File(currentDir, newDirName));
            } catch (SecurityException ex) {
                result = false;
            }
        }
        return result;
    }

    @Override
    public void makeDirectory(String newDirName) throws SessionException, DirectoryExistsException {
        File nextDir = new File(currentDir, newDirName);

        // Any existing entry, file or directory, raises DirectoryExistsException; mkdir creates
        // only the last path element, so a missing parent makes it fail with SessionException.
        if (nextDir.exists()) {
            throw new DirectoryExistsException();
        }

        if (BackupApplication.DEBUG) {
            Log.d(TAG, TAG + ".makeDir: " + nextDir);
        }
        if (!nextDir.mkdir()) {
            throw new SessionException();
        }
    }

    @Override
    public RemoteFile getRootEntry() {
        // Describes the current working directory, not the storage root.
        return new FileEntry(currentDir);
    }

    @Override
    public void changeDirectory(RemoteFile file) throws IOException {
        // The entry's path is used as it stands, so it needs to be absolute; on failure currentDir
        // is kept.
        File dir = new File(file.getPath());
        if (!dir.exists()) {
            throw new IOException();
        }
        if (!dir.isDirectory()) {
            throw new IOException();
        }
        currentDir = dir;
        if (BackupApplication.DEBUG) {
            Log.d(TAG, TAG + ".changeDir: " + this.currentDir);
        }
    }

    @Override
    protected OutputStream openOutput(String filePath) throws FileNotFoundException {
        File file = new File(currentDir, filePath);
        // Creates or truncates the file; the 4096-byte buffer is only written out when the caller
        // flushes or closes the stream.
        FileOutputStream fos = new FileOutputStream(file);
        return new BufferedOutputStream(fos, 4096);
    }

    @Override
    public InputStream openStream(String filePath) throws IOException {
        // A path that already starts with the working directory is used directly, otherwise it is
        // taken as relative; with currentDir /sdcard/backup, both "/sdcard/backup/a.zip" and
        // "a.zip" open /sdcard/backup/a.zip.
        File file = filePath.startsWith(currentDir.getPath()) ? new File(filePath) : new File(currentDir, filePath);
        if (!file.exists()) {
            throw new IOException(BackupApplication.getResourceString(R.string.error_file_not_found));
        }
        // A directory of that name is reported the same way as a missing file.
        if (!file.isFile()) {
            throw new IOException(BackupApplication.getResourceString(R.string.error_file_not_found));
        }

        return new BufferedInputStream(
                new FileInputStream(file), 4096);
    }

    @Override
    public String getDisplayName() {
        return this.currentDir.getPath();
    }

    @Override
    @SuppressWarnings("unchecked")
    public ArrayList listFiles() throws IOException {
        File[] files = this.currentDir.listFiles();
        // File.listFiles returns null when the directory cannot be read or is not a directory.
        if (files == null) {
            throw new IOException();
        }
        ArrayList entries = new ArrayList();
        // compareTo is 0 only for the same path, so no parent link is offered at the storage root;
        // the link is added before the real entries so it comes first.
        if (storageRoot.compareTo(currentDir) != 0) {
            File parentFile = currentDir.getParentFile();
            if (parentFile != null) {
                entries.add(new FileEntry(parentFile, true));
            }
        }
        for (File file : files) {
            entries.add(new FileEntry(file));
        }
        return entries;
    }

    @Override
    public boolean deleteFile(String pathToDelete) {
        File fileToDelete = new File(currentDir, pathToDelete);
        boolean result = true;
        if (BackupApplication.DEBUG) {
            Log.d(TAG, TAG + ".deleteFile: " + fileToDelete);
        }
        // A missing file counts as deleted; otherwise the result is whatever File.delete returns.
        if (fileToDelete.exists()) {
            result = fileToDelete.delete();
        }
        return result;
    }

    @Override
    public boolean toParentDirectory() {
        currentDir = currentDir.getParentFile();
        return true;
    }

    @Override
    public StorageType getType() {
        return StorageType.SDCARD;
    }

    public SdCardStorage(SdcardConfig config) {
        // A local card has no host, user or password to hand to the base class.
        super("", "", "");

        // TextUtils.isEmpty covers both null and "", so either falls back to the storage root.
        if (TextUtils.isEmpty(config.getDirectory())) {
            currentDir = storageRoot;
        } else {
            currentDir = new File(config.getDirectory());
        }
        initialDir = currentDir;
    }
}
