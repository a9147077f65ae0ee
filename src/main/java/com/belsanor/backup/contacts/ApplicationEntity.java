/*
 * Backs up user-installed applications and restores them for reinstallation. Installed packages
 * are loaded once into a cached list of BackupEntry objects, and countItems, calculateSize and
 * backup all share that list; selectPackages can replace it with a chosen subset. Backup uploads
 * each package file first, then a count-prefixed list of the entries under the name data, which
 * readEntries parses back in the same order. Restore downloads remote files into a temporary
 * directory and narrows them by the optional restore filter and by installed version. It hands the
 * remaining files to ApkInstaller with the Activity from setActivity, so setActivity must be
 * called before restore.
 */
package com.belsanor.backup.contacts;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import com.belsanor.backup.R;
import com.belsanor.backup.boxnet.RemoteFile;
import com.belsanor.backup.boxnet.StorageBackend;
import com.belsanor.backup.config.TransportType;
import com.belsanor.backup.util.FileUtils;
import com.belsanor.backup.util.PackageInfoUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;

public final class ApplicationEntity extends BaseEntity
{
    /*
     * Total size of all applications.
     */
    private long totalSize = -1;
    
    /*
     * List of installed application packages.
     */
    private ArrayList applications = null;
    
    /*
     * List of application to be restored from archive.
     */
    private ArrayList restoreFilter = null;
    
    /*
     * Activity for application installation.
     */
    private Activity activity;
    
    /**
     * Create entity for Application backups, using give context.
     * @param context is context of backup Activity
     */
    protected ApplicationEntity(Context context)
    {
        super(context, EntityType.APPLICATIONS);
    }

    /* (non-Javadoc)
     * @see com.belsanor.backup.contacts.BaseEntity#hasItems()
     */
    @Override
    public boolean hasItems(TransportType transportType)
    {
        // Applications are reported as present for every transport type.
        return true;
    }
    
    /* (non-Javadoc)
     * @see com.belsanor.backup.contacts.BaseEntity#countItems()
     */
    @Override
    public int countItems()
    {
        // Counts the cached list, so after selectPackages this is the number of selected packages,
        // not of all installed ones.
        return loadInstalledApplications().size();
    }

    /* (non-Javadoc)
     * @see com.belsanor.backup.contacts.BaseEntity#calculateSize()
     */
    @Override
    public long calculateSize(TaskProgress prog)
    {
        // Computed once; later calls return the cached total without touching the package list.
        if (totalSize == -1)
        {
            totalSize = 0;
            
            ArrayList entries = loadInstalledApplications();
            for (Iterator iter = entries.iterator(); iter.hasNext();)
            {        
                // Break operation if cancelled by user
                if (prog != null && prog.isCancelled())
                    break;
                    
                BackupEntry entry = (BackupEntry)iter.next();
                // The total is a plain sum of the sizes BackupEntry reports, e.g. entries of 2000
                // and 3500 give 5500.
                totalSize += entry.getSize();
            }
        }
        return totalSize;
    }
    
    @Override
    public void backup(StorageBackend storage, boolean compress, String encryptionPassword, TaskProgress prog)
    {
        // Reported to prog in the outer finally, so it stays false if listing is cancelled or
        // anything throws.
        boolean success = false;
        try
        {
            DataOutputStream out = null;
            File file = null;
            OutputStream fileout = null;
            try
            {
                ArrayList entries = loadInstalledApplications();
                // Filter all backup entries and backup all packages
                for (Iterator iter = entries.iterator(); iter.hasNext();)
                {        
                    // Break operation if cancelled by user
                    if (prog != null && prog.isCancelled())
                        break;
                        
                    // If any package upload throws, the catch below logs it, and the entry list is
                    // never written or uploaded.
                    BackupEntry entry = (BackupEntry)iter.next();
                    // Backup every APK file
                    entry.backupPackage(storage, compress, encryptionPassword, prog);
                }
                
                try
                {
                    // Create temporary output file and stream
                    file = FileUtils.createCacheFile(null);
                    fileout = new FileOutputStream(file);
                    out = new DataOutputStream(fileout);
                    
                    // Save entries info into temporary file
                    out.writeInt(entries.size());
                    // The layout is an int count followed by one writeTo record per entry, which
                    // readEntries reads back with the BackupEntry stream constructor; both sides
                    // must change together.
                    for (Iterator iter = entries.iterator(); iter.hasNext();)
                    {
                        // Stop without uploading a partial list if cancelled by user
                        if (prog != null && prog.isCancelled())
                            return;                    
                        
                        BackupEntry entry = (BackupEntry)iter.next();
                        entry.writeTo(out);
                    }
                    // Uploaded under the fixed name data, the same name readEntries opens, with
                    // the same compression and password as the packages.
                    storage.copyTo(file.getAbsolutePath(), "data", compress, encryptionPassword, prog);
                }
                finally
                {
                    // Close and delete temporary stream
                    if (out != null)
                    {
                        // Closing the DataOutputStream also closes the FileOutputStream beneath
                        // it, so fileout is closed directly only when the wrapper was never
                        // created.
                        out.close();
                    }
                    else if (fileout != null)
                    {
                        fileout.close();
                    }
                    // The file is removed after an upload or a failure alike; a failed delete is
                    // only logged.
                    if (file != null && file.exists() && !file.delete())
                    {
                        Log.e("com.belsanor.backup", "can't delete file " + file);
                    }
                }
                success = true;
            }
            catch (Exception ex)
            {
                // Any failure is logged and swallowed; the caller learns of it only through
                // prog.setSuccess(false).
                Log.e("com.belsanor.backup", ex.getMessage(), ex);
                return;
            }
        }
        finally
        {
            if (prog != null)
                prog.setSuccess(success);
        }
    }

    @Override
    public void restore(StorageBackend storage, boolean compress, String encryptionPassword, TaskProgress prog, BackupInfo backupInfo) throws IOException
    {
        // Downloaded files go to a restored_apks directory on external storage, created on demand;
        // if it can't be created the restore stops with an IOException.
        File tempDir = new File(Environment.getExternalStorageDirectory(), "restored_apks");
        if (!tempDir.exists() && !tempDir.mkdirs())
            throw new IOException(getContext().getString(R.string.applicationentity_failed_to_create_a_temporary_directory));

        ArrayList backups = new ArrayList();
        // List all remote files and restore selected packages
        ArrayList items = storage.listFiles();
        for (Iterator iter = items.iterator(); iter.hasNext();)
        {        
            // Break operation if cancelled by user
            if (prog != null && prog.isCancelled())
                break;
                
            RemoteFile rf = (RemoteFile)iter.next();
            if (rf.isDirectory() || rf.isHidden())
                continue;
            
            // Check if filter exists and APK should be selected
            if (restoreFilter != null)
            {
                boolean found = false;
                for (Iterator filter = restoreFilter.iterator(); filter.hasNext();)
                {
                    String name = (String)filter.next();
                    // A filter name matches when it ends with the remote file name, e.g. a filter
                    // entry x/app.apk accepts the remote app.apk.
                    if (name.endsWith(rf.getName()))
                    {
                        found = true;
                    }
                }
                // Skip all packages that are not belongs to restore filter
                if (!found)
                {
                    continue;
                }
            }
            File apkFile = new File(tempDir, rf.getName());
            // Skip remote names that resolve outside of the temporary directory
            if (!isInsideDirectory(tempDir, apkFile))
            {
                continue;
            }
            BackupEntry entry = new BackupEntry(apkFile);
            // A remote file without the .apk suffix is still downloaded here, and
            // removeInvalidApks deletes it afterwards.
            entry.restoreFile(storage, compress, encryptionPassword, prog);
            // Delete files on exit
            apkFile.deleteOnExit();
            backups.add(apkFile.getPath());
        }
        // deleteOnExit requests run in reverse order of registration, so the directory, registered
        // last, is deleted after the files it holds.
        if (tempDir.exists())
            tempDir.deleteOnExit();
        // Remove all APK that can not be installed
        backups = removeInvalidApks(backups);
        
        // The installer starts only when at least one APK passed validation.
        if (backups.size() > 0)
        {
            // Install all packages from backup
            new ApkInstaller(activity, backups).showInstallDialog();
        }
        if (prog != null)
            prog.setSuccess(true);
    }
    
    public void setActivity(Activity aActivity)
    {
        this.activity = aActivity;
    }
    
    /*
     * Check that file resolves to a location inside of the given directory.
     */
    private static boolean isInsideDirectory(File dir, File file) throws IOException
    {
        // Both paths are canonicalized, which resolves .. segments and symbolic links, so the
        // comparison is on real locations.
        String base = dir.getCanonicalPath();
        String path = file.getCanonicalPath();
        // The separator is appended before comparing, so /d/restored_apks2/x does not count as
        // inside /d/restored_apks. The directory itself also fails, because its canonical path
        // lacks the trailing separator.
        return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }
    
    /*
     * Remove all not updated applications.
     */
    private ArrayList removeInvalidApks(ArrayList apks)
    {
        // Keeps valid paths in their original order; rejected files are deleted from disk, and any
        // delete failure is ignored.
        ArrayList updates = new ArrayList();
        for (int i = 0, count = apks.size(); i < count; i++)
        {
            String apk = (String)apks.get(i);
            if (isValidApk(apk))
            {
                updates.add(apk);
            }
            else
            {
                // Try to delete file
                try
                {
                    new File(apk).delete();
                }
                catch (Exception e)
                {
                }
            }
        }
        return updates;
    }
    
    private boolean isValidApk(String apk)
    {
        // The suffix test ignores case, so APP.APK passes while data or app.zip are rejected
        // without consulting PackageManager.
        if (apk.toLowerCase().endsWith(".apk"))
        {
            // Check if package is newer than installed
            try
            {
                final PackageManager packageManager = getContext().getPackageManager();
                PackageInfo localPkgInfo;
                PackageInfo remotePkgInfo = packageManager.getPackageArchiveInfo(apk, 0); 
                if (remotePkgInfo == null)
                {
                    throw new Exception(getContext().getString(R.string.restoreactivity_file) + apk + getContext().getString(R.string.restoreactivity_corrupted_or_is_not_an_application));
                }
                // getPackageInfo throws NameNotFoundException when the package is not installed,
                // and the catch below turns that into true.
                localPkgInfo = packageManager.getPackageInfo(remotePkgInfo.packageName, 0);
                int remoteVersion = remotePkgInfo.versionCode;
                int localVersion = localPkgInfo.versionCode;
                // Only strictly newer versions pass: remote 13 over local 12 is kept, while 12
                // over 12 or 11 over 12 is dropped and its file deleted.
                if (remoteVersion > localVersion)
                {
                    return true;
                }
                else
                {
                    // Skip APKs that are not newer than installed
                    return false;
                }                
            }
            catch (Exception e)
            {
                // Keep packages that can't be compared, e.g. not installed yet
                return true;
            }
        }
        else
            return false;
    }
    
    /**
     * Read all application entries from specified backup file.
     * @param storage is a backup storage interface.
     * @param compress is <CODE>true</CODE> if DEFLATE compression is used in backup archive, or <CODE>false</CODE> if compression is not used.
     * @param encryptionPassword is password for file decryption.
     * @return List of backup item entries.
     * @throws IOException
     */
    public static ArrayList readEntries(StorageBackend storage, boolean compress, String encryptionPassword) throws IOException
    {
        ArrayList entries = new ArrayList();
        InputStream in = null;
        DataInputStream data = null;
        try
        {
            in = storage.openInput(compress, encryptionPassword, "data");
            data = new DataInputStream(in);
            
            // Reads the int count that backup wrote, then that many records; a count of 0 gives an
            // empty list, and a stream that ends early throws EOFException.
            int count = data.readInt(); 
            for (int i = 0; i < count; i++)
            {
                BackupEntry entry = new BackupEntry(data);
                entries.add(entry);
            }
        }
        finally
        {
            if (data != null)
                data.close();
            if (in != null)
                in.close();
        }
        return entries;
    }
    
    /**
     * Load list of applications installed by user.
     * @return List of <CODE>BackupEntry</CODE> object
     */
    private ArrayList loadInstalledApplications()
    {
        // Built only once; backup, countItems and calculateSize all reuse this list until
        // selectPackages replaces it.
        if (applications == null)
        {
            applications = new ArrayList();
            
            final PackageManager packageManager = getContext().getPackageManager();
            // Only the packages PackageInfoUtils returns as user-installed are included, each
            // paired with its display label.
            ArrayList packages = PackageInfoUtils.getUserInstalledPackages(getContext());
            for (Iterator iter = packages.iterator(); iter.hasNext();)
            {
                PackageInfo info = (PackageInfo)iter.next();
                CharSequence label = packageManager.getApplicationLabel(info.applicationInfo);
                applications.add(new BackupEntry(info, label));
            }
        }
        return applications;
    }

    /**
     * Rebuilds the cached list from the installed user packages whose package name appears in
     * names. Names that are not installed are ignored, and the order follows the installed list
     * rather than names.
     */
    public void selectPackages(ArrayList names)
    {
        // Reset old application
        applications = new ArrayList();
        
        final PackageManager packageManager = getContext().getPackageManager();
        ArrayList packages = PackageInfoUtils.getUserInstalledPackages(getContext());
        for (Iterator iter = packages.iterator(); iter.hasNext();)
        {
            PackageInfo info = (PackageInfo)iter.next();
            // Matches exact package names; a name repeated in names adds nothing, since the loop
            // runs over installed packages.
            if (names.contains(info.packageName))
            {
                CharSequence label = packageManager.getApplicationLabel(info.applicationInfo);
                applications.add(new BackupEntry(info, label));
            }
        }
    }
    
    /**
     * Set list of application names to be restored from archive.
     * @param filter is application names from selected archive.
     */
    public void setRestoreFilter(ArrayList filter)
    {
        // Application names to be restored.
        this.restoreFilter = filter;
    }
}
