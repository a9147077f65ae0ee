/*
 * Public entry that starts a new VersionRecordTask and returns before the version code is stored;
 * readRawResource comes along from RawResourceReader.
 */
package com.belsanor.backup.util;

import android.content.Context;

/**
 * Utility class for recording application versioning.
 */
public final class InstalledVersionRecorder extends RawResourceReader {

    /**
     * Record the currently-installed application version (version code)
     * to preferences in a background task.
     */
    public static void record(Context context) {
        new VersionRecordTask(context).execute();
    }
}
