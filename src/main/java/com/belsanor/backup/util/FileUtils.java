/*
 * Converts between absolute paths and pairs of a storage kind, "external" or "root", plus a path
 * relative to that root. storageKind and toRelativePath split an absolute path, and
 * resolveStoragePath joins the pair back. Both roots are read once at class load and matched as
 * plain string prefixes, external first.
 */
package com.belsanor.backup.util;

import android.os.Environment;
import android.text.TextUtils;

import com.belsanor.backup.BackupApplication;
import com.belsanor.backup.R;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

/**
 * Path helpers for the external storage and the system root directory.
 */
public final class FileUtils {

    private static final String externalRoot = Environment.getExternalStorageDirectory()
            .getAbsolutePath();
    private static final String rootDir = Environment.getRootDirectory()
            .getAbsolutePath();

    public static String joinPath(String part1, String part2) {

    	// A slash is added only when neither side supplies one, so "a" and "b" give "a/b" while
    	// "a/" and "/b" give "a//b".
    	return part1 + ((part1.endsWith("/") || part2.startsWith("/")) ? "" : "/") + part2; 
    }

    public static String uniqueFileName(String sourceName) {
        String extension = null;
        if (!TextUtils.isEmpty( sourceName)) {
            // The last dot wins, so "backup.tar.gz" keeps "gz"; a trailing dot yields an empty
            // extension that is dropped below.
            int dot = sourceName.lastIndexOf('.');
            if (dot >= 0) {
                extension = sourceName.substring(dot + 1);
            }            
        }
        StringBuilder filename = new StringBuilder(UUID.randomUUID().toString());
        if (!TextUtils.isEmpty(extension)) {
            filename.append('.').append(extension);
        }
        return filename.toString();
    }
    
    public static String storageKind(String absolutePath) {
        String root = "";
        if (absolutePath.startsWith(externalRoot)) {
            root = "external";
        } else if (absolutePath.startsWith(rootDir)) {
            root = "root";
        }   
        return root;
    }

	public static String toRelativePath(String absolutePath) {
        String root = new File(absolutePath).getAbsolutePath();
        // A path equal to a root is left unchanged, since skipping one more character for the
        // separator would run past its end; paths under neither root come back in absolute form.
        if (root.startsWith(externalRoot)  && (root.length() > externalRoot.length())) {
            root = absolutePath.substring(externalRoot.length() + 1);
        } else if (root.startsWith(rootDir)  && (root.length() > rootDir.length())) {
            root = absolutePath.substring(rootDir.length() + 1);
        }
        return root;
    }
	
    public static String replaceRoot(String path, String baseRoot, String arrivalRoot) {
        if (path.startsWith(baseRoot)) {
            // Only the prefix is swapped: with baseRoot "/old", "/old/a/b" becomes the external
            // storage directory followed by "/a/b".
            return Environment.getExternalStorageDirectory() + path.substring(baseRoot.length());
        } else if (path.startsWith(arrivalRoot)) {
            return Environment.getRootDirectory() + path.substring(arrivalRoot.length());
        } else {
            return path;
        }
    }
    
    /**
     * Any kind other than the two that storageKind produces, including its empty result, gives
     * null.
     */
    public static String resolveStoragePath(String root, String path) {
        String result = null;    
        if ("external".equals(root)) {
            result = new File(externalRoot, path).getAbsolutePath();
        } else if ("root".equals(root)) {
            result = new File(rootDir, path).getAbsolutePath();
        }

        return result;
    }
    
    public static String normalizeDirPath(String path) {
        // For example "/data/x" becomes "data/x/", "dir" becomes "dir/", and null, empty or "/"
        // all end as the empty string.
        String result = TextUtils.isEmpty(path) ? "/" : path.replace(File.separatorChar, '/');
        if (result.charAt(result.length() - 1) != '/') {
            result = new StringBuilder(result).append("/").toString();
        }
        
        if (result.startsWith("/")) {
            result = result.length() > 1 ? result.substring(1) : "";
        }
        return result;
    }
    
    public static File createCacheFile(String name) throws IOException {
        File tmpDir = new File(Environment.getExternalStorageDirectory(),
                "/Android/data/com.belsanor.backup/cache");
        if (!tmpDir.exists()) {
            if (!tmpDir.mkdirs()) {
                throw new IOException(BackupApplication.getResourceString(R.string.err_create_temp_diretory));
            }
        }
        String filename = FileUtils.uniqueFileName(name);
        // Only a path is returned and the file is not created here; the random UUID name keeps
        // separate calls from colliding.
        return new File(tmpDir, filename);
    }
}
