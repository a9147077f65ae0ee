/*
 * Cursor-backed adapter for the SD card directory list. Each row wraps its cursor position in a
 * FileEntry, shows the entry's relativePath in white, and gives its more icon a click handler
 * bound to that entry. The adapter starts with no cursor, so the list stays empty until a cursor
 * is supplied.
 */
package com.belsanor.backup.ui;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belsanor.backup.R;
import com.belsanor.backup.data.FileEntry;

final class SdcardDirectoryAdapter extends CursorAdapter {
    @Override
    public final Object getItem(int position)
    {
        return this.getEntryAt(position);
    }

    public SdcardDirectoryAdapter(UpdateBackupTaskSdcardDirectoryListActivity activity, Context context) 
    {
        super(context, null);
        this.activity = activity;
    }

    public final FileEntry getEntryAt(int position) 
    {
        // The base getItem moves the shared cursor to the position and returns it, so the
        // FileEntry has to be built from it before anything moves the cursor again.
        Cursor cursor = (Cursor)super.getItem(position);
        // Null when the adapter has no cursor.
        return cursor != null ? new FileEntry(cursor) : null;
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {
        return this.activity.getLayoutInflater().inflate(R.layout.list_item_backup_sdcard_directory, parent, false);
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        FileEntry entry = new FileEntry(cursor);
        TextView textView = (TextView)view.findViewById(android.R.id.text1);
        textView.setText(entry.relativePath);
        textView.setTextColor(Color.WHITE);
        ImageView moreButton = (ImageView)view.findViewById(R.id.quickaction_more);
        if (moreButton != null) {
            moreButton.setOnClickListener(new EntryMoreClickListener(this, entry));
        }
    }

    final UpdateBackupTaskSdcardDirectoryListActivity activity;
}
