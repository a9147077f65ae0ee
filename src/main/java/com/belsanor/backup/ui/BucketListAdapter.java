/*
 * Adapts BackupInfo items to list rows that show the name, the date and an icon marking encrypted
 * backups. Each bind sets a fresh listener on the row's more button. This way a recycled row opens
 * quick actions for the item it currently shows.
 */
package com.belsanor.backup.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belsanor.backup.R;
import com.belsanor.backup.contacts.BackupInfo;

import java.util.Comparator;

final class BucketListAdapter extends ArrayAdapter {

    @Override
    public final View getView(int position, View view, ViewGroup viewgroup) {
        // Recycled views are reused. A row is inflated only when the list offers none.
        if (view == null) {
            view = activity.getLayoutInflater().inflate(layoutRes, null);
        }
        BackupInfo info = (BackupInfo) getItem(position);

        ((TextView) view.findViewById(android.R.id.text1)).setText(info.getName());

        TextView textView1 = (TextView) view.findViewById(android.R.id.text2);
        // The date line is optional. A row layout without text2 shows only the name.
        if (textView1 != null) {
            textView1.setText(info.getDate().toLocaleString());
        }
        ImageView bucket = (ImageView) view.findViewById(R.id.icon);
        if (info.isEncrypted()) {
            bucket.setImageResource(R.drawable.ic_action_bar_lock);
        } else
            bucket.setImageResource(R.drawable.ic_list_bucket);

        ((ImageView) view.findViewById(R.id.bucket_meta_more))
                .setOnClickListener(new BucketListMoreClickListener(this, info));

        return view;
    }

    @Override
    public final void sort(Comparator comparator) {
        // Delegates to ArrayAdapter.sort, which reorders the items with the given comparator.
        super.sort(comparator);
    }

    BucketListAdapter(BucketListActivity activity,
            Context context) {
        super(context, R.layout.list_item_bucket);
        this.activity = activity;
        layoutRes = R.layout.list_item_bucket;
    }

    final BucketListActivity activity;
    /**
     * The layout getView inflates for new rows. It matches the resource passed to the superclass.
     */
    int layoutRes;
}
