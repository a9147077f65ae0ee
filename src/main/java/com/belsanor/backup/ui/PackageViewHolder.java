/*
 * Caches the label and icon views of one package row, together with the adapter it belongs to, so
 * a reused row needs no new view lookups.
 */
package com.belsanor.backup.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belsanor.backup.R;

final class PackageViewHolder {
    final TextView label;
    final ImageView icon;
    final PackageListAdapter adapter;

    public PackageViewHolder(final PackageListAdapter target, final View view) {
        adapter = target;
        label = (TextView) view.findViewById(android.R.id.text1);
        icon = (ImageView) view.findViewById(R.id.icon);
    }
}
