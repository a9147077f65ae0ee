/*
 * Orders BackupInfo objects by date, newest first, for sorting the bucket list.
 */
package com.belsanor.backup.ui;

import com.belsanor.backup.contacts.BackupInfo;

import java.util.Comparator;

final class BucketDateComparator implements Comparator {

    @Override
    public final int compare(Object first, Object second) {
        BackupInfo current = (BackupInfo) first;
        BackupInfo other = (BackupInfo) second;
        // A later first date yields -1, so it sorts ahead. For example, times 2000 and 1000 give
        // -1, and equal times give 0.
        if (current.getDate().getTime() > other.getDate().getTime()) {
            return -1;
        }
        if (current.getDate().getTime() < other.getDate().getTime()) {
            return 1;
        } else {
            return 0;
        }
    }
}
