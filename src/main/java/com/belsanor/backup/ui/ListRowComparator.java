/*
 * Typed Comparator that RestoreListLoadTask uses to order the loaded rows once they have all been
 * added to the adapter.
 */
package com.belsanor.backup.ui;

import java.util.Comparator;

final class ListRowComparator implements Comparator<ListRow> {
    @Override
    public final int compare(final ListRow first, final ListRow second) {
	int compareResult;
	// A ParentFolderRow is always first. Between a backup and a plain folder, the backup comes
	// first. Rows of the same kind fall back to compareWith.
	if ((first instanceof ParentFolderRow)) {
	    compareResult = -1;
	}
	else if ((second instanceof ParentFolderRow)) {
	    compareResult = 1;
	}
	else if (((first instanceof FolderRow))
		&& ((second instanceof BucketRow))) {
	    compareResult = 1;
	}
	else if (((first instanceof BucketRow))
		&& ((second instanceof FolderRow))) {
	    compareResult = -1;
	}
	else {
	    // Example: two BucketRow items, or two FolderRow items, reach this branch, and the first
	    // row's compareWith gives the sign.
	    compareResult = first.compareWith(second);
	}
	return compareResult;
    }
}
