/*
 * Base class for storage backends. Subclasses supply connection, login, directory navigation,
 * listing and raw streams, while the final helpers here layer ZIP packing and AES encryption over
 * those streams for uploads and downloads. Navigation methods take names rather than full paths,
 * so makeDirectory, changeDirectory and deleteDirectory act relative to the directory reached by
 * earlier calls. ConnectTask calls connect and then ensureLogin before any directory work, while
 * createDirectory and enterDirectory call ensureLogin themselves.
 */
package com.belsanor.backup.boxnet;

import android.text.TextUtils;
import android.util.Log;

import com.belsanor.backup.error.AuthErrorException;
import com.belsanor.backup.error.ServerException;
import com.belsanor.backup.contacts.TaskProgress;
import com.belsanor.backup.util.AesCipher;
import com.belsanor.backup.util.DataStreams;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;

import jcifs.smb.SmbException;

public abstract class StorageBackend {
    private static final String TAG = StorageBackend.class.getSimpleName();
    protected String host;
    protected String user;
    /**
     * This is the account password, distinct from the per-call password parameters below, which
     * key the AES cipher.
     */
    protected String password;

    public StorageBackend(String host, String user,
                          String password) {
        this.host = host;
        this.user = user;
        this.password = password;
    }

    public abstract void changeDirectory(String directory) throws IOException;

    public abstract void connect() throws IOException;

    public abstract StorageType getType();

    public abstract void changeDirectory(RemoteFile entry)
            throws IOException;

    public abstract void disconnect() throws IOException;

    public abstract boolean ensureLogin() throws IOException;


    public abstract InputStream openStream(String filePath)
            throws IOException;

    /**
     * Opens filePath for reading and undoes what copyToInternal applied: it unzips first, then
     * decrypts, mirroring the write order in which encryption sits inside the ZIP. A null or empty
     * password skips decryption.
     */
    public final InputStream openInput(boolean archive, String password, String filePath)
            throws IOException {
        InputStream inputStream = openStream(filePath);
        if (archive) {
            ZipInputStream zipInputStream = new ZipInputStream(inputStream);
            inputStream = zipInputStream;
            // Positions the stream at the first entry, so only that entry's data is read. An
            // archive with no entry fails with IOException.
            ZipEntry zipEntry = zipInputStream.getNextEntry();
            if (zipEntry == null) {
                throw new IOException();
            }
        }
        if (!TextUtils.isEmpty(password)) {
            Cipher cipher = AesCipher.createCipher(password, false);
            CipherInputStream cipherInputStream = new CipherInputStream(inputStream, cipher);
            inputStream = cipherInputStream;
        }
        return inputStream;
    }

    protected abstract OutputStream openOutput(String fileName)
            throws IOException;


    /**
     * Leaves the new directory as the current one.
     */
    public final void createDirectory(String directory) throws IOException {
        ensureLogin();
        makeDirectory(directory);
        changeDirectory(directory);
    }


    public final void enterDirectory(String directory) throws IOException {
        ensureLogin();
        changeDirectory(directory);
    }

    /**
     * Passes staged as false, so when progress is given the copy uses copyWithProgress.
     */
    public void copyTo(String inFilepath, String outFilename, boolean archive,
                        String password, TaskProgress progress) throws IOException {
        copyToInternal(inFilepath, outFilename, archive,
                password, progress, false);
    }

    /**
     * Uploads the local file at inFilepath under outFilename. Without progress the copy is plain;
     * otherwise staged (a cache file that the backend uploads afterwards, counting the progress then)
     * picks copyUntilCancelled over copyWithProgress.
     */
    protected final void copyToInternal(String inFilepath, String outFilename, boolean archive,
                                        String password, TaskProgress progress, boolean staged) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            outputStream = openOutput(outFilename);
            if (archive) {
                ZipOutputStream zipOutputStream = new ZipOutputStream(outputStream);
                outputStream = zipOutputStream;
                // The single archive entry takes outFilename as its name.
                zipOutputStream.putNextEntry(new ZipEntry(outFilename));
            }
            if (!TextUtils.isEmpty(password)) {
                // The cipher wraps the ZIP stream, so bytes are encrypted first and the encrypted
                // data is what gets zipped; openInput reverses this order.
                Cipher cipher = AesCipher.createCipher(password, true);
                CipherOutputStream cipherOutputStream = new CipherOutputStream(outputStream, cipher);
                outputStream = cipherOutputStream;
            }
            inputStream = new FileInputStream(inFilepath);
            if (progress == null) {
                DataStreams.copyStream(inputStream, outputStream);
            } else if (staged) {
                DataStreams.copyUntilCancelled(inputStream, outputStream, progress);
            } else {
                DataStreams.copyWithProgress(inputStream, outputStream, progress);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            // Every failure is logged with its cause, and callers see only an IOException carrying
            // the original message.
            throw new IOException(e.getMessage());
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
            if (outputStream != null) {
                // outputStream holds the outermost wrapper, so closing it finishes the cipher and
                // the ZIP entry before the backend stream closes.
                outputStream.close();
            }
        }
    }


    public abstract boolean exists(String inFilepath) throws IOException;

    public abstract boolean rename(String oldPath, String newPath) throws IOException;

    public abstract boolean toParentDirectory() throws IOException;

    public abstract String getDisplayName();

    public abstract ArrayList listFiles()
            throws IOException;

    public abstract void makeDirectory(String directory)
            throws IOException;

    public abstract boolean deleteDirectory(String path)
            throws IOException;

    public abstract boolean deleteFile(String path)
            throws AuthErrorException, ServerException,
            FileNotFoundException, MalformedURLException, SmbException, UnknownHostException;

    public abstract RemoteFile getRootEntry() throws IOException;


    /**
     * Downloads remoteFilePath to localPath through openInput, so archive and password must match
     * how the file was uploaded. Any existing local file is deleted first, and missing parent
     * directories are created. progress goes straight to copyWithProgress, and failures are logged
     * and rethrown as IOException.
     */
    public final void download(String remoteFilePath, String localPath,
                               boolean archive, String password, TaskProgress progress)
            throws IOException {
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        File localFile = new File(localPath);
        if (localFile.exists()) {
            localFile.delete();
        }
        File parentDir = localFile.getParentFile();
        if (!parentDir.exists()) {
            parentDir.mkdirs();
        }
        // mkdirs reports failure only through its return value, so existence is checked again
        // before copying.
        if (!parentDir.exists()) {
            throw new IOException();
        }
        try {
            inputStream = openInput(archive, password, remoteFilePath);
            outputStream = new FileOutputStream(localPath);
            DataStreams.copyWithProgress(inputStream, outputStream, progress);
            return;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            throw new IOException(e.getMessage());
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
            if (outputStream != null) {
                outputStream.close();
            }
        }
    }

}
