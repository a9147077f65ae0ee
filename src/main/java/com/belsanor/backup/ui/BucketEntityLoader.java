/*
 * Loads the contents of one backup on a background thread and fills the entity list activity with
 * them. The background step enters the backup's directory on the activity's storage and loads its
 * BackupInfo. If the backup holds applications, it also reads their entries from the applications
 * subdirectory. A BucketEntityResult carries both back to onPostExecute. That step lists the
 * entities, sets the audio alarm entity aside and replaces the activity's application list.
 */
package com.belsanor.backup.ui;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import com.belsanor.backup.R;
import com.belsanor.backup.contacts.AppInfo;
import com.belsanor.backup.contacts.ApplicationEntity;
import com.belsanor.backup.contacts.BackupEntry;
import com.belsanor.backup.contacts.BackupEntity;
import com.belsanor.backup.contacts.BackupInfo;
import com.belsanor.backup.contacts.EntityType;
import com.belsanor.backup.model.RestoreAction;

import java.io.IOException;
import java.util.ArrayList;

final class BucketEntityLoader extends AsyncTask {

    @Override
    protected final Object doInBackground(Object... params) {
        return ((BucketEntityResult) loadBucket((RestoreAction[]) params));
    }

    private BucketEntityResult loadBucket(RestoreAction... params) {
        final RestoreAction action = params[0];
        try {
            activity.storage.connect();
            activity.storage.ensureLogin();

            // The bucket path is optional. When it is empty, the bucket directory is entered
            // relative to the current directory.
            if (!TextUtils.isEmpty(action.getBucketPath())) {
                activity.storage.changeDirectory(action.getBucketPath());
            }
            activity.storage.changeDirectory(action.getBucketFilename());

        } catch (IOException ex) {
            // A connection or navigation failure returns null, which onPostExecute treats as
            // nothing to show.
            return null;
        }
        BackupInfo backup = new BackupInfo();
        try {
            // load reads from the storage's current directory, so it depends on the
            // changeDirectory calls above.
            backup.load(activity.storage);
        } catch (Exception ex) {
            Log.e("com.belsanor.backup", ex.getMessage(), ex);
            return null;
        }
        backup.setDir(action.getBucketFilename());
        BucketEntityResult result = new BucketEntityResult(this);
        result.bucket = backup;
        boolean applications = backup.hasEntityOfType(EntityType.APPLICATIONS);
        if (applications) {
            BackupEntity applicationEntity = backup
                    .findEntity(EntityType.APPLICATIONS);
            ArrayList<BackupEntry> entries = null;
            try {
                String bucketName = applicationEntity.getName();
                activity.storage.changeDirectory(bucketName);
                // Entries are read with the backup's compression flag and the password carried by
                // the action.
                entries = ApplicationEntity.readEntries(activity.storage,
                        backup.isCompressed(), action.getPassword());
                activity.storage.toParentDirectory();
            } catch (Exception ex) {
                Log.e("com.belsanor.backup", ex.getMessage(), ex);
            }

            // If reading the entries failed, items stays null and the backup is still returned
            // without application details.
            if (entries != null) {
                result.items = new ArrayList<AppInfo>();
                for (BackupEntry entry : entries) {
                    result.items.add(entry.getInfo());
                }
            }
        }

        return result;
    }

    @Override
    protected final void onPostExecute(Object result1) {
        BucketEntityResult result = (BucketEntityResult) result1;
        ((TextView) activity.getListView().getEmptyView())
                .setText(R.string.bucket_entity_list_empty);
        // The empty-view text has already switched from the wait message, so a failed load shows
        // the empty-list text.
        if (result == null || result.bucket == null) {
            return;
        }
        activity.createdOnOtherDevice = result.bucket.hasCustomPaths();
        activity.alarmEntity = null;
        for (BackupEntity entity : (ArrayList<BackupEntity>) result.bucket.getEntities()) {
            // The audio alarm entity goes to alarmEntity and is not listed. If several exist, the
            // last one wins.
            if (entity.getType() == EntityType.AUDIO_ALARM) {
                activity.alarmEntity = entity;
            } else {
                activity.adapter.add(entity);
            }

            if (entity.getType() == EntityType.APPLICATIONS) {
                // Cleared before filling, so a second load does not duplicate application entries.
                activity.applicationInfos.clear();
                if (result.items != null) {
                    for (AppInfo info : (ArrayList<AppInfo>) result.items) {
                        activity.applicationInfos.add(info);
                    }
                }
            }
        }
        activity.updateControls();
    }

    @Override
    protected final void onPreExecute() {
        ((TextView) activity.getListView().getEmptyView())
                .setText(R.string.txt_wait);
        // The adapter is emptied up front so entities from an earlier load are not mixed in.
        activity.adapter.clear();
    }

    private final BucketEntityListActivity activity;

    BucketEntityLoader(BucketEntityListActivity activity) {
        this.activity = activity;
    }
}
