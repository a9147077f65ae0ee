/*
 * Reads the app's version code through PackageInfoUtils on a background thread and stores it under
 * the pref_key_installed_version preference; execute takes no arguments and yields no result.
 */
package com.belsanor.backup.util;

import android.content.Context;
import android.os.AsyncTask;

import com.belsanor.backup.R;

final class VersionRecordTask extends AsyncTask<Void, Void, Void> {

    private final Context context;
    
    VersionRecordTask(Context context){
    	this.context = context;
    }

    @Override
    protected final Void doInBackground(Void... nothing) {
        int versionCode = PackageInfoUtils.getVersionCode(context);
		
        // Record this version code as the installed version
        PrefsUtils.putIntRes(context, R.string.pref_key_installed_version, versionCode);
		return null;
    }
}
