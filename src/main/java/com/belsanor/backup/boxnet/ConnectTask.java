/*
 * Runs a storage connection check in the background and reports it to a ConnectListener.
 * runInBackground passes the first profile to connect, which builds a backend through
 * StorageFactory and round-trips a temporary directory. Each caught exception type becomes a
 * ConnectResult code. onResult maps that code to a message string and calls onConnected or onError
 * on whichever listener the latest attach installed.
 */
package com.belsanor.backup.boxnet;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.belsanor.backup.R;
import com.belsanor.backup.error.AuthErrorException;
import com.belsanor.backup.error.ServerException;
import com.belsanor.backup.error.SessionException;
import com.belsanor.backup.error.DirectoryExistsException;
import com.belsanor.backup.config.AbstractConfig;
import com.belsanor.backup.util.DialogConfig;
import com.belsanor.backup.util.ProgressTask;

import java.util.UUID;

public class ConnectTask extends ProgressTask {
    private static final String TAG = ConnectTask.class.getSimpleName();
    /**
     * May be null, in which case onResult does only the base-class work; attach replaces it when
     * the new target is a ConnectListener.
     */
    private ConnectListener listener;

    /**
     * The first argument is the Context and the rest are profiles; only the first profile is
     * checked. Callers pass one config or an AbstractConfig[], so params is not cast as a whole.
     */
    @Override
    protected final Object runInBackground(Object context, Object... params) {
        return connect((Context) context, (AbstractConfig) params[0]);
    }

    @Override
    protected final void onResult(Context ctx, Object result) {
        ConnectResult connectResult = (ConnectResult) result;
        super.onResult(ctx, connectResult);
        if (listener != null) {
            if (connectResult.resultCode == 1) {
                listener.onConnected(connectResult.profile);
            } else {
                // Codes 3, 5 and 4 use fixed strings and ignore the stored message. Any other
                // failure code, such as 2, shows the exception message, or the generic
                // connect-failed string when that message is null or empty.
                String message = "";
                if (connectResult.resultCode == 3) {
                    message = ctx.getString(R.string.error_auth_failed);

                } else if (connectResult.resultCode == 5) {
                    message = ctx.getString(R.string.error_directory_create_unable);
                } else if (connectResult.resultCode == 4) {
                    message = ctx.getString(R.string.error_unknown_host);
                } else if (TextUtils.isEmpty(connectResult.message)) {
                    message = ctx.getString(R.string.error_connect_failed);
                } else {
                    message = connectResult.message;
                }
                listener.onError(connectResult.resultCode, message);
            }
        }
    }

    /** Hands the progress dialog and the result to the screen created again after a rotation. */
    public final void setListener(ConnectListener listener) {
        attach(listener);
    }

    /** Re-links the dialog's context and, when the new target listens (the settings screens do), the listener. */
    @Override
    public final void attach(Object target) {
        super.attach(target);
        if (target instanceof ConnectListener) {
            listener = (ConnectListener) target;
        }
    }

    /**
     * The listener may be null here; setListener or attach can supply one later.
     */
    public ConnectTask(Context context, ConnectListener listener, DialogConfig dlgConfig) {
        super(context, dlgConfig);
        this.listener = listener;
    }

    // Checks the storage by creating, entering and deleting a temporary directory.
    private ConnectResult connect(Context ctx, AbstractConfig... profiles) {
        AbstractConfig profile = profiles[0];
        String directory = profile.getDirectory();
        StorageBackend transport = StorageFactory.create(profile);
        // A random UUID name keeps the test directory from clashing with existing entries.
        String uniqueID = UUID.randomUUID().toString();
        try {
            transport.connect();
            transport.ensureLogin();
            // With no configured directory, the test runs in whatever directory the backend starts
            // in.
            if (directory != null) {
                transport.changeDirectory(directory);
            }
            transport.makeDirectory(uniqueID);
            transport.changeDirectory(uniqueID);
            // Going back to the parent puts the current directory where the relative name uniqueID
            // can be deleted.
            transport.toParentDirectory();
            transport.deleteDirectory(uniqueID);
            transport.disconnect();
            if (isCancelled()) {
                return null;
            }
        } catch (ServerException ex) {
            return new ConnectResult(4, ex.getMessage());
        } catch (AuthErrorException ex) {
            return new ConnectResult(3, ex.localize(ctx));
        } catch (DirectoryExistsException ex) {
            // A clashing test directory and a session failure both return code 5, which onResult
            // reports as being unable to create a directory.
            return new ConnectResult();
        } catch (SessionException ex) {
            return new ConnectResult();
        } catch (Exception ex) {
            Log.e("com.example.backup", ex.getMessage(), ex);
            // Code 2 covers every other failure.
            return new ConnectResult(2, ex.getMessage());
        }
        return new ConnectResult(profile);
    }
}
