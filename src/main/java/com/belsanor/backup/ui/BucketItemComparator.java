package com.belsanor.backup.ui;

import java.util.Comparator;

/**
 * Orders the up entry first and buckets before folders. Otherwise it defers to the entries' own
 * compareWith.
 */
final class BucketItemComparator implements Comparator {
	@Override
	public final int compare(Object obj1, Object obj2) {
		BucketEntry2 entry1 = (BucketEntry2) obj1;
		BucketEntry2 entry2 = (BucketEntry2) obj2;
		if (entry1 instanceof UpEntry) {
			return -1;
		} else if (entry2 instanceof UpEntry) {
			return 1;
		} else if (entry1 instanceof FolderEntry && entry2 instanceof BucketEntry) {
			return 1;
		} else if (entry1 instanceof BucketEntry && entry2 instanceof FolderEntry) {
			return -1;
		}
		return (entry1.compareWith(entry2));
	}
}
