package com.belsanor.backup.ui;

import com.belsanor.backup.boxnet.RemoteFile;
import com.belsanor.backup.config.AbstractConfig;

import java.util.ArrayList;

/**
 * Helper holding the current list state.
 */
final class RestoreListState {

    /**
     * Raw list, so callers must cast its elements themselves.
     */
    RestoreBackupTask adapter;

    AbstractConfig backup;

    VerifyBackupTask worker;

    ArrayList entries;

    RemoteFile currentFolder;

}
