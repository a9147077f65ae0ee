package com.belsanor.backup.ui;

/**
 * Holds a reference to a BucketDeleteTask.
 */
final class BucketTaskHolder {

    BucketDeleteTask task;
}
