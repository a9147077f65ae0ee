/*
 * Public entry that starts a new EulaAcceptTask and returns before the preference is written;
 * readRawResource comes along from RawResourceReader.
 */
package com.belsanor.backup.util;

import android.content.Context;

/**
 * Utility class for updating accept status of eula.
 */
public final class EulaAcceptor extends RawResourceReader {

    /**
     * Update eula preferences in a background thread, to avoid killing the UI.
     */
    public static void acceptEula(Context context) {
    	new EulaAcceptTask(context).execute();
    }
}
