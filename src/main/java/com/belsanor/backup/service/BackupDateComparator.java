/*
 * Orders backup records by their date's millisecond time, earliest first, returning -1, 0 or 1
 * rather than the raw difference.
 */
package com.belsanor.backup.service;

import com.belsanor.backup.contacts.BackupInfo;

import java.util.Comparator;

final class BackupDateComparator implements Comparator<BackupInfo> {

	@Override
	public final int compare(BackupInfo backupInfo1, BackupInfo backupInfo2) {
		long diff = backupInfo1.getDate().getTime() - backupInfo2.getDate().getTime();
		if (diff < 0) return -1;
		return 0 < diff ? 1 : 0;
	}
}
