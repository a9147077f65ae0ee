package com.belsanor.backup.ui;

import java.util.Comparator;

final class ListRowComparator implements Comparator<ListRow> {
    @Override
    public final int compare(final ListRow entry4, final ListRow entry5) {
	int compareResult;
	// A ParentFolderRow is always first. Between a backup and a plain folder, the backup comes
	// first. Rows of the same kind fall back to compareWith.
	if ((entry4 instanceof ParentFolderRow)) {
	    compareResult = -1;
	}
	else if ((entry5 instanceof ParentFolderRow)) {
	    compareResult = 1;
	}
	else if (((entry4 instanceof FolderRow))
		&& ((entry5 instanceof BucketRow))) {
	    compareResult = 1;
	}
	else if (((entry4 instanceof BucketRow))
		&& ((entry5 instanceof FolderRow))) {
	    compareResult = -1;
	}
	else {
	    compareResult = entry4.compareWith(entry5);
	}
	return compareResult;
    }
}
