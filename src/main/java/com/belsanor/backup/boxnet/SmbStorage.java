/*
 * Gives the storage backend for a Windows/Samba share, built on jcifs SmbFile URLs. connect sets
 * the global jcifs configuration, builds the starting SmbFile from the share URL or from host and
 * domain, checks that it can be read, moves to the configured start path and only then records it
 * as rootFile. ensureLogin connects lazily and resets currentFile to rootFile, and every other
 * operation resolves names against currentFile. When a user name is set, entries are rebuilt with
 * NTLM credentials before they are used. Authentication failures become AuthErrorException through
 * toAuthError, and an unreachable host becomes ServerException.
 */
package com.belsanor.backup.boxnet;

import android.text.TextUtils;
import android.util.Log;

import com.belsanor.backup.BackupApplication;
import com.belsanor.backup.R;
import com.belsanor.backup.error.AuthErrorException;
import com.belsanor.backup.error.ServerException;
import com.belsanor.backup.error.DirectoryExistsException;
import com.belsanor.backup.config.SmbConfig;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import jcifs.Config;
import jcifs.smb.NtStatus;
import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbAuthException;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.util.LogStream;

public class SmbStorage extends StorageBackend {

    private static final String TAG = SmbStorage.class.getSimpleName();

    /**
     * Workgroup or domain from the config; it is used both for resolving the host and for the NTLM
     * credentials.
     */
    private String domain = ""; // Windows Domain

    /**
     * Share URL from the config; when set, it is used in place of host and domain.
     */
    private String url = ""; // URL to Samba Share

    /**
     * Path relative to the share that connect moves to before recording rootFile.
     */
    private String initialPath = ""; // Start Path

    /**
     * Stays null until connect has fully succeeded, so ensureLogin tries to connect again after a
     * failed attempt.
     */
    private SmbFile rootFile;

    /**
     * Working location that all relative names are resolved against; several methods replace it
     * with a credential-bearing copy.
     */
    private SmbFile currentFile;

    @Override
    public void connect() throws IOException {
        // These are process-wide jcifs settings, set before this method builds any SmbFile, so
        // they affect every SMB connection in the app.
        Config.setProperty("jcifs.encoding", "Cp1252");
        Config.setProperty("jcifs.smb.lmCompatibility", "0");
        Config.setProperty("jcifs.netbios.hostname", "AndroidPhone");
        Config.registerSmbURLHandler();

        LogStream.setLevel(3);

        // The starting point is chosen in order: the share URL if given, else the bare host, else
        // the host resolved inside the domain; a domain that cannot be resolved is reported as a
        // ServerException carrying the domain.
        if (TextUtils.isEmpty(url)) {
            if (TextUtils.isEmpty(domain)) {
                currentFile = new SmbFile(host);
            } else {
                try {
                    currentFile = new SmbFile(new SmbFile(domain), host);
                } catch (UnknownHostException uhe) {
                    throw new ServerException(domain);
                }
            }
        } else {
            currentFile = new SmbFile(url);
        }
        // A URL with no server part, for example an empty host, cannot be connected, so it is
        // rejected before any network access.
        if (TextUtils.isEmpty(currentFile.getServer())) {
            throw new ServerException("");
        }

        if (!TextUtils.isEmpty(user)) {
            NtlmPasswordAuthentication auth = new NtlmPasswordAuthentication(domain, user, password);
            currentFile = new SmbFile(currentFile.getCanonicalPath(), auth);
        }

        // canRead is the first call that really contacts the server, so it is where bad
        // credentials and unknown hosts come out.
        try {
            if (!currentFile.canRead()) {
                throw new IOException(BackupApplication.getResourceString(R.string.smbtransport_path_not_allowed));
            }
        } catch (SmbAuthException smbae) {
            throw toAuthError(smbae);
        } catch (SmbException smbe) {
            // An unknown host is only visible as the root cause of the SmbException, so it is
            // unwrapped into a ServerException; other SMB errors propagate unchanged.
            if (smbe.getRootCause() != null) {
                if (smbe.getRootCause() instanceof UnknownHostException) {
                    throw new ServerException(smbe.getMessage());
                }
            }
            throw smbe;
        }

        // The start path is entered relative to the share, and only the resulting location becomes
        // rootFile.
        if (!TextUtils.isEmpty(initialPath)) {
            changeDirectory(initialPath);
        }
        rootFile = currentFile;
    }

    @Override
    public void disconnect() throws IOException {
    }

    @Override
    public boolean ensureLogin() throws IOException {
        // Connects only on first use; after that each call just returns to rootFile without
        // contacting the server.
        if (rootFile == null) {
            connect();
        }
        currentFile = rootFile;

        if (BackupApplication.DEBUG) {
            Log.d(TAG, TAG + ".resetDir: " + currentFile);
        }
        return true;
    }

    @Override
    public boolean deleteDirectory(String pathToDelete) throws AuthErrorException, ServerException, MalformedURLException,
            SmbException, UnknownHostException {

        boolean result = true;
        // The trailing slash marks the URL as a directory, so for example "old" becomes "old/" and
        // resolves to currentFile's path plus old/.
        if (!pathToDelete.endsWith("/")) {
            pathToDelete = pathToDelete + "/";
        }

        SmbFile nextFile = new SmbFile(currentFile, pathToDelete);

        if (!TextUtils.isEmpty(user)) {
            NtlmPasswordAuthentication auth = new NtlmPasswordAuthentication(domain, user, password);
            nextFile = new SmbFile(nextFile.getCanonicalPath(), auth);
        }

        try {
            nextFile.delete();
        } catch (SmbAuthException smbae) {
            throw toAuthError(smbae);
        } catch (SmbException smbe) {
            Log.e(TAG, smbe.getMessage());
            if (smbe.getRootCause() != null) {
                if (smbe.getRootCause() instanceof UnknownHostException) {
                    throw new ServerException(smbe.getMessage());
                }
            }
            throw smbe;
        }
        if (BackupApplication.DEBUG) {
            Log.d(TAG, TAG + ".deleteDir: " + nextFile);
        }
        // Success is judged by checking the server afterwards: true only if the directory is gone.
        result = !nextFile.exists();
        return result;
    }

    @Override
    public ArrayList listFiles() throws AuthErrorException, ServerException {
        ArrayList<FileEntry> entries = new ArrayList<FileEntry>();
        SmbFile[] files = null;
        try {
            if (BackupApplication.DEBUG) {
                Log.d(TAG, "listFiles: " + currentFile.getPath());
            }

            // The SmbAuthException catch must come before the SmbException catch because it is a
            // subclass; Java would otherwise reject the second catch as unreachable.
            files = currentFile.listFiles();

        } catch (SmbAuthException smbae) {
            // Without a configured user there is nothing to retry with, so the failure is reported
            // at once.
            if (TextUtils.isEmpty(user)) {
                throw toAuthError(smbae);
            }

            // Retries once with NTLM credentials bound to the current path; the credentialed copy
            // stays as currentFile for later calls.
            NtlmPasswordAuthentication auth = new NtlmPasswordAuthentication(domain, user, password);
            try {
                currentFile = new SmbFile(currentFile.getCanonicalPath(), auth);
            } catch (MalformedURLException mue) {
                Log.e("com.belsanor.backup", smbae.getMessage(), smbae);
                // A failed rebuild or a non-auth error in the retry returns null instead of a
                // list, so callers need to handle null.
                return null;
            }
            try {
                files = currentFile.listFiles();
            } catch (SmbAuthException smbae1) {
                throw toAuthError(smbae1);
            } catch (SmbException smbe1) {
                Log.e("com.belsanor.backup", smbae.getMessage(), smbae);
                return null;
            }

        } catch (SmbException se) {
            Log.e("com.belsanor.backup", se.getMessage(), se);
            if (se.getRootCause() != null) {
                if (se.getRootCause() instanceof UnknownHostException) {
                    throw new ServerException(se.getMessage());
                }
            }

            // still offer a link back to the parent directory
            try {
                if (!(currentFile.getParent().endsWith("smb://"))) {
                    SmbFile parentFile = new SmbFile(currentFile.getParent());
                    entries.add(new FileEntry(parentFile, true));
                }
            } catch (Exception e) {
                Log.e("com.belsanor.backup", se.getMessage(), se);
            }
            return entries;
        }
        // The parent link is added before the real entries, so it is always first, as
        // RemoteFile.isHidden expects.
        if (files != null) {
            // add the parent directory
            try {
                if (!(currentFile.getParent().endsWith("smb://"))) {
                    SmbFile parentFile = new SmbFile(currentFile.getParent());
                    entries.add(new FileEntry(parentFile.getName(), 0L, parentFile.getPath(), true, true, 0L));
                }
            } catch (Exception e) {
                Log.e("com.belsanor.backup", e.getMessage(), e);
            }

            for (int i = 0; i < files.length; i++) {
                SmbFile file = files[i];
                try {
                    switch (file.getType()) {
                        // printer shares are not listed
                        case SmbFile.TYPE_PRINTER:
                            // Printer shares and hidden entries are left out; an entry whose type
                            // or attributes cannot be read is skipped and only logged in debug
                            // builds.
                            continue;
                        default:
                            if (file.isHidden()) {
                                continue;
                            }
                            entries.add(new FileEntry(file));
                    }
                } catch (SmbException e) {
                    if (BackupApplication.DEBUG) {
                        Log.d(TAG, e.getMessage());
                    }
                }
            }
            return entries;
        }
        // add the parent directory as a back link
        try {
            if (!(currentFile.getParent().endsWith("smb://"))) {
                SmbFile parentFile = new SmbFile(currentFile.getParent());
                entries.add(new FileEntry(parentFile.getName(), 0L, parentFile.getPath(), true, true, 0L));
            }
        } catch (Exception e) {
            Log.e("com.belsanor.backup", e.getMessage(), e);
        }
        return entries;
    }

    @Override
    public RemoteFile getRootEntry() throws SmbException {
        // Describes the current location, which after ensureLogin is the connection's root.
        return new FileEntry(currentFile);
    }

    @Override
    public void changeDirectory(RemoteFile file) throws IOException {
        // The entry's full path is taken as an absolute SMB URL instead of being resolved against
        // the current location.
        currentFile = new SmbFile(file.getPath());

        if (!TextUtils.isEmpty(user)) {
            NtlmPasswordAuthentication auth = new NtlmPasswordAuthentication(domain, user, password);
            currentFile = new SmbFile(currentFile.getCanonicalPath(), auth);
        }

        boolean canRead;
        try {
            // A non-auth SMB error counts as unreadable unless its root cause is an unknown host,
            // so it ends in the generic path-not-allowed IOException.
            canRead = currentFile.canRead();
        } catch (SmbAuthException smbae) {
            throw toAuthError(smbae);
        } catch (SmbException smbe) {
            canRead = false;
            if (smbe.getRootCause() != null) {
                if (smbe.getRootCause() instanceof UnknownHostException) {
                    throw new ServerException(smbe.getMessage());
                }
            }
        }
        if (!canRead) {
            throw new IOException(BackupApplication.getResourceString(R.string.smbtransport_path_not_allowed));
        }
    }

    @Override
    public void changeDirectory(String path) throws IOException {

        if (!path.endsWith("/")) {
            path += "/";
        }

        currentFile = new SmbFile(currentFile, path);

        if (!TextUtils.isEmpty(user)) {
            NtlmPasswordAuthentication auth = new NtlmPasswordAuthentication(domain, user, password);
            currentFile = new SmbFile(currentFile.getCanonicalPath(), auth);
        }

        boolean canRead;
        try {
            canRead = currentFile.canRead();
        } catch (SmbAuthException smbae) {
            throw toAuthError(smbae);
        } catch (SmbException smbe) {
            canRead = false;
            if (smbe.getRootCause() != null) {
                if (smbe.getRootCause() instanceof UnknownHostException) {
                    throw new ServerException(smbe.getMessage());
                }
            }
        }
        if (!canRead) {
            throw new IOException(BackupApplication.getResourceString(R.string.smbtransport_path_not_allowed));
        }
    }

    @Override
    protected OutputStream openOutput(String filePath) throws IOException {

        OutputStream os;
        // filePath is resolved against the current location, so a name with a slash can reach into
        // subdirectories.
        SmbFile currentDirEntry = new SmbFile(currentFile, filePath);
        if (BackupApplication.DEBUG) {
            Log.d(TAG, "getOutputStream(" + filePath + "): " + currentDirEntry);
        }
        try {
            // The file is created explicitly before the stream is opened; the 4096-byte buffer
            // only reaches the server when the caller flushes or closes it.
            currentDirEntry.createNewFile();
            os = currentDirEntry.getOutputStream();
            return new BufferedOutputStream(os, 4096);
        } catch (SmbException smbe) {
            if (BackupApplication.DEBUG) {
                Log.e(TAG, smbe.getMessage());
            }
            if (smbe.getRootCause() != null) {
                if (smbe.getRootCause() instanceof UnknownHostException) {
                    throw new ServerException(smbe.getMessage());
                }
            }
            throw smbe;
        }
    }

    @Override
    public InputStream openStream(String filePath) throws IOException {
        InputStream bs;
        SmbFile currentDirEntry = new SmbFile(currentFile, filePath);
        try {
            bs = currentDirEntry.getInputStream();
            // Wraps the stream in a buffer when one was returned; a null stream is reported as an
            // empty input stream error.
            if (bs != null) {
                bs = new BufferedInputStream(bs, 4096);
            }
            if (bs == null) {
                throw new IOException(BackupApplication.getResourceString(R.string.error_empty_input_stream));
            }
            return bs;
        } catch (SmbException smbe) {
            if (BackupApplication.DEBUG) {
                Log.e(TAG, smbe.getMessage());
            }
            if (smbe.getRootCause() != null) {
                if (smbe.getRootCause() instanceof UnknownHostException) {
                    throw new ServerException(smbe.getMessage());
                }
            }
            throw smbe;
        }
    }

    @Override
    public String getDisplayName() {
        return this.currentFile.getPath();
    }

    @Override
    public boolean rename(String currDirName, String newDirName) throws MalformedURLException, SmbException, UnknownHostException {

        // Both names get a trailing slash, so this method treats them as directories.
        if (!currDirName.endsWith("/")) {
            currDirName += "/";
        }

        if (!newDirName.endsWith("/")) {
            newDirName += "/";
        }

        SmbFile nextDir = new SmbFile(currentFile, currDirName);
        nextDir.renameTo(new SmbFile(currentFile, newDirName));

        if (BackupApplication.DEBUG) {
            Log.d(TAG, TAG + ".renameDir: " + nextDir);
        }
        // Success is judged by the old name no longer existing; a failed renameTo throws
        // SmbException before this point.
        boolean result = !nextDir.exists();
        return result;
    }

    @Override
    public void makeDirectory(String newDirName) {
        // The whole body is wrapped so that the checked exceptions raised here leave through
        // sneakyThrow, although the method declares none.
        try {
            if (!newDirName.endsWith("/")) {
                newDirName += "/";
            }

            if (!TextUtils.isEmpty(user)) {
                NtlmPasswordAuthentication auth = new NtlmPasswordAuthentication(domain, user, password);
                // This also replaces currentFile with its credentialed copy, so later calls keep
                // the credentials.
                currentFile = new SmbFile(currentFile.getCanonicalPath(), auth);
            }
            SmbFile newDir = new SmbFile(currentFile, newDirName);

            try {
                if (newDir.exists()) {
                    throw new DirectoryExistsException();
                }

                newDir.mkdir();
            } catch (SmbAuthException smbae) {
                throw toAuthError(smbae);
            } catch (SmbException e) {
                if (e.getRootCause() != null) {
                    if (e.getRootCause() instanceof UnknownHostException) {
                        throw new ServerException(e.getMessage());
                    }
                }
                // Any SMB error that is neither an auth failure nor an unknown host is reported as
                // a path-not-allowed IOException.
                throw new IOException(BackupApplication.getResourceString(R.string.smbtransport_path_not_allowed));
            } catch (DirectoryExistsException e) {
                throw e;
            }

            if (BackupApplication.DEBUG) {
                Log.d(TAG, TAG + ".makeDir: " + newDir);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public boolean exists(String path) throws ServerException, MalformedURLException, SmbException, UnknownHostException {
        // No credentials are added here, so the check uses whatever currentFile carries.
        SmbFile nextFile = new SmbFile(currentFile, path);
        try {
            return nextFile.exists();
        } catch (SmbException smbe) {
            if (smbe.getRootCause() != null) {
                if (smbe.getRootCause() instanceof UnknownHostException) {
                    throw new ServerException(smbe.getMessage());
                }
            }
            throw smbe;
        }
    }

    @Override
    public boolean deleteFile(String pathToDelete) throws AuthErrorException, ServerException,
            MalformedURLException, SmbException, UnknownHostException {
        SmbFile nextFile = new SmbFile(currentFile, pathToDelete);

        if (!TextUtils.isEmpty(user)) {
            NtlmPasswordAuthentication auth = new NtlmPasswordAuthentication(domain, user, password);
            nextFile = new SmbFile(nextFile.getCanonicalPath(), auth);
        }

        boolean result = true;
        // A missing file counts as deleted and returns true without trying to delete it.
        if (!nextFile.exists()) {
            return result;
        }

        try {
            nextFile.delete();
        } catch (SmbAuthException smbae) {
            throw toAuthError(smbae);
        } catch (SmbException smbe) {
            if (BackupApplication.DEBUG) {
                Log.e(TAG, smbe.getMessage());
            }
            if (smbe.getRootCause() != null) {
                if (smbe.getRootCause() instanceof UnknownHostException) {
                    throw new ServerException(smbe.getMessage());
                }
            }
            throw smbe;
        }
        if (BackupApplication.DEBUG) {
            Log.d(TAG, TAG + ".deleteFile: " + nextFile);
        }
        // true only if the server no longer shows the file after the delete.
        result = !nextFile.exists();

        return result;
    }

    @Override
    public boolean toParentDirectory() throws MalformedURLException, UnknownHostException {
        currentFile = new SmbFile(currentFile, "../");
        if (BackupApplication.DEBUG) {
            Log.d(TAG, TAG + ".upDir(): " + currentFile);
        }

        return true;
    }

    @Override
    public StorageType getType() {
        return StorageType.SMB;
    }

    public SmbStorage(SmbConfig config) {
        // The share URL, workgroup and start path are kept here; nothing is contacted until
        // connect runs.
        super(config.getHost(), config.getUsername(), config.getPassword());
        this.domain = config.getWorkgroup();
        this.url = config.getShare();
        this.initialPath = config.getDirectory();

        if (BackupApplication.DEBUG) {
            Log.d(TAG, TAG + ".init: " + config.toDetailString());
        }
    }

    // maps the NT status of a failed authentication to an error code
    private static AuthErrorException toAuthError(SmbException se) {
        final int type;
        // Each recognised NT status gets its own code, and every other status, including ones not
        // listed, falls back to 101.
        switch (se.getNtStatus()) {
        case NtStatus.NT_STATUS_WRONG_PASSWORD:
            type = 102;
            break;
        case NtStatus.NT_STATUS_LOGON_FAILURE:
            type = 103;
            break;
        case NtStatus.NT_STATUS_ACCOUNT_RESTRICTION:
            type = 104;
            break;
        case NtStatus.NT_STATUS_INVALID_LOGON_HOURS:
            type = 105;
            break;
        case NtStatus.NT_STATUS_INVALID_WORKSTATION:
            type = 106;
            break;
        case NtStatus.NT_STATUS_PASSWORD_EXPIRED:
            type = 107;
            break;
        case NtStatus.NT_STATUS_ACCOUNT_DISABLED:
            type = 108;
            break;
        case NtStatus.NT_STATUS_TRUSTED_DOMAIN_FAILURE:
            type = 110;
            break;
        case NtStatus.NT_STATUS_ACCOUNT_LOCKED_OUT:
            type = 109;
            break;
        default:
            type = 101;
            break;
        }
        return new AuthErrorException(type);
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased and unchecked, and T is inferred as RuntimeException at the call
        // site, so any Throwable, checked ones included, leaves the caller undeclared.
        throw (T) thrown;
    }
}
