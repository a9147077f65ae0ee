package com.belsanor.backup.ui;

/**
 * Holds a reference to a BucketDeleteTask. The byte constructor argument is ignored.
 */
final class BucketTaskHolder {

    BucketDeleteTask task;

    private BucketTaskHolder() {
    }

    BucketTaskHolder(byte byte0) {
        this();
    }
}
