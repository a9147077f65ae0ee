/*
 * Shows installed packages as rows with a label and an icon. getView reuses convertView when it
 * can and keeps a PackageViewHolder in the row's tag, so the child views are looked up only once
 * per row view. Labels and icons are loaded from the package manager on every bind.
 */
package com.belsanor.backup.ui;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.belsanor.backup.R;

import java.util.ArrayList;

final class PackageListAdapter extends ArrayAdapter {
    final UpdateBackupTaskPackageListActivity activity;
    private final PackageManager packageManager;
    private int itemLayout;

    PackageListAdapter(final UpdateBackupTaskPackageListActivity target, final Context context,
            final ArrayList<PackageInfo> packages) {
        super(context, R.layout.list_item_package, packages);
        activity = target;
        itemLayout = R.layout.list_item_package;
        packageManager = activity.getPackageManager();
    }

    @Override
    public final boolean hasStableIds() {
        // Reports stable ids, although getItemId is inherited from ArrayAdapter and not overridden
        // here.
        return true;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // Inflates with a null parent, so layout parameters from the row's root are not
            // applied against the list.
            view = activity.getLayoutInflater().inflate(itemLayout, null);
        }
        PackageViewHolder holder = (PackageViewHolder) view.getTag();
        // Rows inflated elsewhere may have no tag, so the holder is created lazily on first use.
        if (holder == null) {
            holder = new PackageViewHolder(this, view);
            view.setTag(holder);
        }
        PackageInfo info = (PackageInfo) getItem(position);
        holder.label.setText(info.applicationInfo.loadLabel(packageManager));
        holder.icon.setImageDrawable(info.applicationInfo.loadIcon(packageManager));

        return view;
    }
}
