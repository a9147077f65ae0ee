/*
 * Public entry that hands the consent value to a new AcraConsentTask on each call and returns at
 * once, before the preference is written.
 */
package com.belsanor.backup.util;

import android.content.Context;

/**
 * Utility class for updating acra control accept status
 */
public final class AcraConsentWriter {

    /**
     * Update acra-consent preferences in a background thread, to avoid killing the UI.
     */
    public static void writeAccepted(Context context, boolean accept) {
        new AcraConsentTask(context).execute(accept);
    }
}
