/*
 * Package-visible holder for the restore list: a RenameBucketTask, a DeleteBucketTask, a config, a
 * raw entries list and the current RemoteFile, with no logic.
 */
package com.belsanor.backup.ui;

import com.belsanor.backup.boxnet.RemoteFile;
import com.belsanor.backup.config.AbstractConfig;

import java.util.ArrayList;

/**
 * Helper holding the current list state.
 */
final class RestoreListState {

    RenameBucketTask renameTask;

    AbstractConfig backup;

    DeleteBucketTask deleteTask;

    ArrayList entries;

    RemoteFile currentFolder;

}
