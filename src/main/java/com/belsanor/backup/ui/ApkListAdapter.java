/*
 * List adapter that shows each AppInfo item as a row with its label and the package manager's
 * default activity icon. Rows are inflated from list_item_package through the owning activity's
 * layout inflater.
 */
package com.belsanor.backup.ui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belsanor.backup.R;
import com.belsanor.backup.contacts.AppInfo;

import java.util.ArrayList;

final class ApkListAdapter extends ArrayAdapter
{

    /**
     * Rows use the list_item_package layout, inflated with the activity's inflater.
     */
    public ApkListAdapter(ApkListActivity activity, Context context, ArrayList arraylist)
    {
        super(context, R.layout.list_item_package, arraylist);
        this.activity = activity;
        layoutId = R.layout.list_item_package;
        packageManager = context.getPackageManager();
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewgroup)
    {
        View view1 = view;
        // A recycled row is reused as is; only a null view inflates a new row, with no parent.
        if(view1 == null)
            view1 = activity.getLayoutInflater().inflate(layoutId, null);
        // Items are cast to AppInfo, so the list must hold only AppInfo objects.
        AppInfo appinfo = (AppInfo)getItem(i);
        ((TextView)view1.findViewById(android.R.id.text1)).setText(appinfo.getLabel());
        ((ImageView)view1.findViewById(R.id.icon)).setImageDrawable(packageManager.getDefaultActivityIcon());
        return view1;
    }

    final ApkListActivity activity;
    private int layoutId;
    private final PackageManager packageManager;
}
