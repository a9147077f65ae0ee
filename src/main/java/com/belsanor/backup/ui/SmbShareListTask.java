/*
 * Lists the SMB shares reachable with the screen's config off the main thread and fills the
 * screen's adapter with them. onPreExecute shows the refresh progress and clears the adapter.
 * doInBackground connects, lists and wraps each entry as an SmbFile. onPostExecute hides the
 * progress and then either adds the shares, shows dialog 2, or shows an error toast and closes the
 * screen as canceled. Failures reach onPostExecute as codes inside SmbShareListResult instead of
 * as exceptions.
 */
package com.belsanor.backup.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.belsanor.backup.R;
import com.belsanor.backup.config.SmbConfig;
import com.belsanor.backup.boxnet.RemoteFile;
import com.belsanor.backup.boxnet.SmbStorage;
import com.belsanor.backup.error.AuthErrorException;
import com.belsanor.backup.error.ServerException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import jcifs.smb.SmbFile;

final class SmbShareListTask extends AsyncTask
{

    SmbShareListTask(UpdateTransportConfigSmbShareListActivity activity)
    {
        this.activity = activity;
    }

    private SmbShareListResult loadShares(SmbConfig configs[])
    {
        // Only the first config is used; execute must be given at least one SmbConfig, or this
        // throws.
        SmbConfig config = configs[0];
        SmbStorage storage = null;
        SmbShareListResult result;
        try
        {
            storage = new SmbStorage(config);
            storage.connect();
            ArrayList files = storage.listFiles();
            // A null listing is turned into an IOException, so it takes the same code-200 path as
            // other I/O failures.
            if(files == null)
                throw new IOException();
            ArrayList shares = new ArrayList();
            for(Iterator iterator = files.iterator(); iterator.hasNext();)
            {
                RemoteFile file = (RemoteFile)iterator.next();
                // Each entry is rebuilt from its path alone; no credentials are attached to the
                // SmbFile.
                shares.add(new SmbFile(file.getPath()));
            }
            result = new SmbShareListResult(this, shares);
        }
        catch(ServerException e)
        {
            // ServerException maps to code 201, which onPostExecute reports as an unknown host.
            result = new SmbShareListResult(this, 201);
        }
        catch(AuthErrorException e)
        {
            // Auth failures carry the exception's localized result instead of a fixed code.
            result = new SmbShareListResult(this, e.localize(activity.getApplicationContext()));
        }
        catch(IOException e)
        {
            Log.e("com.belsanor.backup", e.getMessage(), e);
            result = new SmbShareListResult(this, 200);
        }
        finally
        {
            // storage is null only if the SmbStorage constructor threw; disconnect errors are
            // swallowed so they cannot replace the result.
            if(storage != null)
                try
                {
                    storage.disconnect();
                }
                catch(IOException ignored) { }
        }
        return result;
    }

    @Override
    protected final Object doInBackground(Object params[])
    {
        return loadShares((SmbConfig[])params);
    }

    @Override
    protected final void onCancelled()
    {
        // A cancelled run only hides the progress; the adapter stays cleared, as onPreExecute left
        // it.
        UpdateTransportConfigSmbShareListActivity.showRefreshProgress(activity, false);
    }

    @Override
    protected final void onPostExecute(Object loaded)
    {
        SmbShareListResult result;
        Iterator iterator;
        result = (SmbShareListResult)loaded;
        // The progress is hidden before any branch, so the early returns also clear it.
        UpdateTransportConfigSmbShareListActivity.showRefreshProgress(activity, false);
        if(result != null)
        {
            // Code 202 shows dialog 2 and leaves the screen open.
            if(result.code == 202)
            {
                activity.showDialog(2);
                return;
            }
            // Success needs both code 0 and a non-null list; each SmbFile becomes a
            // TransportConfigSmbShareItem row.
            if(result.code == 0 && result.shares != null)
            {
                iterator = result.shares.iterator();
                while(iterator.hasNext())
                {
                    SmbFile share = (SmbFile)iterator.next();
                    activity.adapter.add(new TransportConfigSmbShareItem(activity, share));
                }
                return;
            }
            if(result.code == 201)
                Toast.makeText(activity.getApplicationContext(), R.string.error_unknown_host, Toast.LENGTH_LONG).show();
            else
                Toast.makeText(activity.getApplicationContext(), R.string.error_connect_failed, Toast.LENGTH_LONG).show();
        } else
        {
            Toast.makeText(activity.getApplicationContext(), R.string.error_connect_failed, Toast.LENGTH_LONG).show();
        }
        // Every error path, including a null result, ends the screen with RESULT_CANCELED.
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }

    @Override
    protected final void onPreExecute()
    {
        UpdateTransportConfigSmbShareListActivity.showRefreshProgress(activity, true);
        // The adapter is cleared before loading, so a reload does not duplicate rows.
        activity.adapter.clear();
    }

    final UpdateTransportConfigSmbShareListActivity activity;
}
