/*
 * Fills each row of the bucket entity list with a checked text item labelled by its entity type's
 * display name. The applications row is relabelled with counts read from the owning activity. Rows
 * come from one two-line checkable layout, and a recycled view from the list is reused instead of
 * inflating a new one.
 */
package com.belsanor.backup.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.belsanor.backup.R;
import com.belsanor.backup.contacts.BackupEntity;
import com.belsanor.backup.contacts.EntityType;

import java.util.ArrayList;

final class BucketEntityAdapter extends ArrayAdapter {
	final BucketEntityListActivity activity;

	/**
	 * Set in the constructor to the same layout resource that is passed to super.
	 */
	private int layoutRes = 0;

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View contentView = convertView;

		// With a null parent, the inflated root's layout parameters are not taken from the list.
		if (contentView == null) {
			contentView = activity.getLayoutInflater().inflate(layoutRes, null);
		}

		CheckedTextView checkText = (CheckedTextView) contentView.findViewById(R.id.check_item);
		BackupEntity backupEntity = (BackupEntity) getItem(position);
		String textResText = backupEntity.getType().getDisplayName(getContext());
		// The applications row adds two counts to its label. The first is the size of
		// backupAction.getPackageNames(), or 0 when that is null; the second is the size of
		// applicationInfos.
		if (backupEntity.getType() == EntityType.APPLICATIONS) {
			ArrayList appsList = activity.backupAction.getPackageNames();
			int backupAppsCount = appsList == null ? 0 : appsList.size();
			textResText = getContext().getString(R.string.entity_applications_label,
				textResText,
				backupAppsCount,
				activity.applicationInfos.size());
		}
			
		checkText.setText(textResText);
		return contentView;
	}

	BucketEntityAdapter(BucketEntityListActivity activity, Context context) {
		super(context, R.layout.list_item_check_two_line);
		this.activity = activity;

		layoutRes = R.layout.list_item_check_two_line;

	}

}
