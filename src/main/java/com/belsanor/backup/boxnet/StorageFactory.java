/*
 * Picks the StorageBackend class for a profile's TransportType and builds it from that profile.
 * The profile must be the config subclass that matches its type, or the cast throws
 * ClassCastException. The result is null when Dropbox setup throws UnsupportedEncodingException or
 * JSONException, or when the type matches no case here.
 */
package com.belsanor.backup.boxnet;

import android.util.Log;

import com.belsanor.backup.config.AbstractConfig;
import com.belsanor.backup.config.BoxNetConfig;
import com.belsanor.backup.config.DropboxConfig;
import com.belsanor.backup.config.FtpConfig;
import com.belsanor.backup.config.SdcardConfig;
import com.belsanor.backup.config.SmbConfig;
import com.belsanor.backup.config.TransportType;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

public final class StorageFactory {

    public static StorageBackend create(AbstractConfig profile) {
        TransportType type = profile.getType();
        StorageBackend transport = null;
        switch (type) {
            case BOXNET:
                transport = new BoxNetFileSystem((BoxNetConfig) profile);
                break;
            case SMB:
                transport = new SmbStorage((SmbConfig) profile);
                break;
            case SDCARD:
                transport = new SdCardStorage((SdcardConfig) profile);
                break;
            case DROPBOX:
                try {
                    transport = new DropboxTransport((DropboxConfig) profile);
                } catch (UnsupportedEncodingException e) {
                    Log.e("com.example.backup", e.getMessage(), e);
                    // Construction failures are logged and turned into a null result rather than
                    // thrown.
                    transport = null;
                } catch (JSONException e) {
                    Log.e("com.example.backup", e.getMessage(), e);
                    transport = null;
                }
                break;
            case FTP:
                transport = new FtpTransport((FtpConfig) profile);
                break;
        }
        return transport;
    }
}
