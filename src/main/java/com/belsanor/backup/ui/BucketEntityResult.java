/*
 * Carries a loaded BackupInfo and its application info list from the loader's background step to
 * its UI step.
 */
package com.belsanor.backup.ui;

import com.belsanor.backup.contacts.BackupInfo;

import java.util.ArrayList;

final class BucketEntityResult {

    final BucketEntityLoader owner;
    BackupInfo bucket;
    ArrayList items;

    BucketEntityResult(BucketEntityLoader owner) {
        this.owner = owner;

    }
}
