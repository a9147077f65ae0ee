/*
 * Raw Comparator over ListEntry; both arguments are cast, so any other type throws
 * ClassCastException.
 */
package com.belsanor.backup.ui;

import java.util.Comparator;

/**
 * Orders the up entry first and buckets before folders. Otherwise it defers to the entries' own
 * compareWith.
 */
final class ListEntryComparator implements Comparator {
	@Override
	public final int compare(Object obj1, Object obj2) {
		ListEntry entry1 = (ListEntry) obj1;
		ListEntry entry2 = (ListEntry) obj2;
		if (entry1 instanceof UpEntry) {
			return -1;
		} else if (entry2 instanceof UpEntry) {
			return 1;
		} else if (entry1 instanceof FolderEntry && entry2 instanceof BucketEntry) {
			return 1;
		} else if (entry1 instanceof BucketEntry && entry2 instanceof FolderEntry) {
			return -1;
		}
		// Reached for two buckets, two folders or any other pairing; the first entry's compareWith
		// decides, so its sign orders the pair.
		return (entry1.compareWith(entry2));
	}
}
