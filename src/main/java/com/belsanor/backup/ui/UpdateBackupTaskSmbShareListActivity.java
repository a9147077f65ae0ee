/*
 * Lists the shares reachable with the SMB config passed in the intent, so the user can pick one as
 * the backup directory. SmbShareLoadTask fills the adapter each time the screen resumes, and on a
 * refresh click. Picking a share sets the config's directory and opens BucketListBackupActivity;
 * an OK result from it is passed back to this screen's caller under the same config extra. Only
 * the config is retained across configuration changes, and an unfinished load is cancelled when
 * the screen is destroyed.
 */
package com.belsanor.backup.ui;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belsanor.backup.R;
import com.belsanor.backup.config.AbstractConfig;
import com.belsanor.backup.config.SmbConfig;
import com.belsanor.backup.util.UiUtils;
import com.belsanor.backup.widget.AuthDialog;

import java.util.ArrayList;

public class UpdateBackupTaskSmbShareListActivity extends ListActivity {

    SmbConfig config;

    private SmbProfileHolder state;

    private SmbShareLoadTask loadTask;

    SmbBrowseAdapter adapter;

    /**
     * The config must be Parcelable, since it travels as an intent extra; onCreate cancels the
     * screen if it is missing.
     */
    public static Intent createIntent(Context context, AbstractConfig config) {
        final Intent intent = new Intent(context, UpdateBackupTaskSmbShareListActivity.class);
        intent.putExtra("com.belsanor.backup.CONFIG", (Parcelable) config);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        setContentView(R.layout.activity_settings_smb_shares);

        state = (SmbProfileHolder) getLastNonConfigurationInstance();
        if (state != null) {
            config = state.config;
        } else {
            state = new SmbProfileHolder();
            config = intent.getParcelableExtra("com.belsanor.backup.CONFIG");
            if (config == null) {
                setResult(RESULT_CANCELED);
                finish();
                return;
            }
        }

        // The list starts empty on every creation, including after a configuration change, and is
        // filled again by the load started in onResume.
        this.adapter = new SmbBrowseAdapter(this, new ArrayList<SmbShareItem>());
        setListAdapter(this.adapter);
        getListView().setOnCreateContextMenuListener(this);

        final TextView title = (TextView) findViewById(R.id.title_smb_shares);
        // The title joins the backup label and the config's summary with " - ".
        title.setText(getString(R.string.btn_backup) + " - " + config.getSummary());
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        getWindow().setFormat(PixelFormat.RGBA_8888);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from BucketListBackupActivity, so the share
        // list is reloaded each time.
        startLoadTask();
    }

    @Override
    protected void onDestroy() {
        // The load task is not kept in the holder, so an unfinished load is cancelled here rather
        // than passed to the next instance.
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        state.config = config;
        return state;
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        final SmbShareItem item = (SmbShareItem) adapter.getItem(position);
        String share = item.file.getShare();
        String path = item.file.getPath();
        // Searched from the end, where the share is, so a host name holding it is not matched.
        int index = path.lastIndexOf(share);
        String shortpath = path.substring(index);
        if (!shortpath.startsWith("/")) {
            shortpath = "/" + shortpath;
        }
        if (!shortpath.endsWith("/")) {
            shortpath = shortpath + "/";
        }

        // The directory is set on the same config that is passed on and that onActivityResult
        // clears again if the bucket list returns anything but OK.
        config.setDirectory(shortpath);

        Intent intent = BucketListBackupActivity.createBackupIntent(this, config);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            // Any result other than OK, for any request, resets the directory that onListItemClick
            // set, so the config is back at share level.
            config.setDirectory("");
            return;
        }

        if (requestCode == 1) {
            // The returned config replaces this screen's config and is passed back under the same
            // extra key that the settings screen reads.
            config = data.getParcelableExtra("com.belsanor.backup.CONFIG");

            Intent result = new Intent();
            result.putExtra("com.belsanor.backup.CONFIG", (Parcelable) config);
            setResult(RESULT_OK, result);
            finish();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 1:
                return new AuthDialog(this, new SmbShareSaveListener(this));
        }
        return super.onCreateDialog(id);
    }

    public void onHomeClick(View v) {
        UiUtils.startMainActivity(this);
    }

    public void onRefreshClick(View v) {
        startLoadTask();
    }

    final void startLoadTask() {
        // Only one load runs at a time; a finished AsyncTask cannot run again, so a new one is
        // made.
        if (loadTask == null || loadTask.getStatus() == AsyncTask.Status.FINISHED) {
            loadTask = new SmbShareLoadTask(this);
            loadTask.execute(new SmbConfig[] {
                config
            });
        }
    }

    /** Swaps the title's refresh button for a progress indicator while loading. */
    final void showProgress(boolean inProgress) {
        // The refresh button and the progress view always get opposite visibilities.
        findViewById(R.id.btn_title_refresh).setVisibility(inProgress ? View.GONE : View.VISIBLE);
        findViewById(R.id.title_refresh_progress).setVisibility(!inProgress ? View.GONE : View.VISIBLE);
    }
}
