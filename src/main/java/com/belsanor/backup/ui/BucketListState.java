/*
 * Plain field holder for the bucket list screen: connection settings, the folder stack, a folder
 * and the running tasks, with no behaviour of its own.
 */
package com.belsanor.backup.ui;

import com.belsanor.backup.boxnet.ConnectTask;
import com.belsanor.backup.boxnet.RemoteFile;
import com.belsanor.backup.config.AbstractConfig;

import java.util.ArrayList;

final class BucketListState {
	AbstractConfig connectionInfo;
	ArrayList buckets;
	RemoteFile folder;
	ConnectTask connectTask;
	CreateFolderTask createTask;
	DeleteFolderTask deleteTask;
    RenameFolderTask renameTask;
}
