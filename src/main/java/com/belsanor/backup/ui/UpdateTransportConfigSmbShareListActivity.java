/*
 * Lists the shares of the SMB server described by the incoming SmbConfig and returns that config
 * as this activity's result, with its directory set to the tapped share. Shares load through an
 * SmbShareListTask, started on every resume and on each refresh, with at most one load running at
 * a time. A login dialog built on SmbShareListListener is created under its dialog id. The config
 * and a connect task are kept across configuration changes; the connect task is re-attached on
 * recreate and detached on destroy.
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
import com.belsanor.backup.boxnet.ConnectTask;
import com.belsanor.backup.util.UiUtils;
import com.belsanor.backup.widget.AuthDialog;

import java.util.ArrayList;

/**
 * Lists the shares of an SMB server so that one can be picked for a {@link SmbConfig}.
 */
public class UpdateTransportConfigSmbShareListActivity extends ListActivity {

    private static final int DIALOG_LOGIN_ID = 2;

    SmbConfig config;
    private ConnectTask task;
    private SmbShareListTask loadTask;
    BrowseItemAdapter adapter;
    private SmbConnectionHolder state;

    /**
     * The config is cast to Parcelable, so any AbstractConfig passed here must implement it.
     */
    public static Intent createIntent(Context context, AbstractConfig config) {
        Intent intent = new Intent(context, UpdateTransportConfigSmbShareListActivity.class);
        intent.putExtra("com.belsanor.backup.CONFIG", (Parcelable) config);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        Intent intent = getIntent();
        if (intent == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        setContentView(R.layout.activity_settings_smb_shares);

        this.state = (SmbConnectionHolder) getLastNonConfigurationInstance();
        final boolean configRestored = state != null;
        if (configRestored) {
            this.config = state.config;
            this.task = state.connectTask;
            if (task != null) {
                task.attach(this);
            }
        } else {
            this.state = new SmbConnectionHolder();
            config = intent.getParcelableExtra("com.belsanor.backup.CONFIG");
            // Without a config there is nothing to list, so the activity reports cancel.
            if (config == null) {
                setResult(RESULT_CANCELED);
                finish();
                return;
            }
        }

        // The list starts empty; the first load starts in onResume.
        adapter = new BrowseItemAdapter(this, new ArrayList<>());
        setListAdapter(adapter);
        getListView().setOnCreateContextMenuListener(this);

        ((TextView) findViewById(R.id.title_smb_shares)).setText(getString(R.string.btn_restore) + " - " + config.getSummary());
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        getWindow().setFormat(PixelFormat.RGBA_8888);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadShares();
    }

    @Override
    protected void onDestroy() {
        // An unfinished load is cancelled, with interruption allowed, when the activity is
        // destroyed.
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
        }
        if (task != null) {
            task.detach();
        }
        super.onDestroy();
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        state.config = config;
        state.connectTask = task;
        return state;
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        TransportConfigSmbShareItem item = (TransportConfigSmbShareItem) adapter.getItem(position);
        final String shareName = item.file.getShare();
        String path = item.file.getPath();
        // The path is cut to start at the last occurrence of the share name, then given a leading
        // and a trailing slash: a path ending in "docs" with share "docs" becomes "/docs/". The
        // share name is expected to appear in the path.
        String atPath = path.substring(path.lastIndexOf(shareName));
        //set root dir
        if (!atPath.startsWith("/")) {
            atPath = "/" + atPath;
        }
        //directory paths end with '/'
        if (!atPath.endsWith("/")) {
            atPath += "/";
        }

        // The directory is set on the same config that came in the intent, and the caller's
        // onActivityResult saves it.
        config.setDirectory(atPath);
        Intent intent = new Intent();
        intent.putExtra("com.belsanor.backup.CONFIG", (Parcelable) config);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_LOGIN_ID:
                dialog = new AuthDialog(this, new SmbShareListListener(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    public void onHomeClick(View view) {
        UiUtils.startMainActivity(this);
    }

    public void onRefreshClick(View view) {
        loadShares();
    }

    final void loadShares() {
        // Does nothing while a load is still pending or running, so resume and refresh never start
        // overlapping loads.
        if (loadTask == null || loadTask.getStatus() == AsyncTask.Status.FINISHED) {
            loadTask = new SmbShareListTask(this);
            loadTask.execute(new SmbConfig[]{config});
        }
    }

    // Swaps the refresh button for the progress indicator while loading
    static void showRefreshProgress(UpdateTransportConfigSmbShareListActivity activity, boolean refreshing) {
        // Exactly one of the refresh button and the progress indicator is visible at any time.
        activity.findViewById(R.id.btn_title_refresh).setVisibility(refreshing ? View.GONE : View.VISIBLE);
        activity.findViewById(R.id.title_refresh_progress).setVisibility(!refreshing ? View.GONE : View.VISIBLE);
    }


}
