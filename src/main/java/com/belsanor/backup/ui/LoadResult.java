/*
 * Carries the outcome of a bucket list load with the RestoreListLoadTask that produced it: an
 * error code with no entries, or a success code with the loaded list.
 */
package com.belsanor.backup.ui;

import java.util.ArrayList;

final public class LoadResult {
    final static int LOAD_BUCKET_SUCCESS = 0;

    final static int LOAD_BUCKET_GENERAL_ERROR = 512;

    final static int LOAD_BUCKET_AUTH_ERROR = 514;

    final int code;

    final ArrayList entries;

    final RestoreListLoadTask owner;

    /**
     * entries is null here even when code is LOAD_BUCKET_SUCCESS.
     */
    public LoadResult(final RestoreListLoadTask owner,
	    final int code) {
	this.owner = owner;
	this.code = code;
	entries = null;
    }

    public LoadResult(final RestoreListLoadTask owner, final ArrayList entries) {
	this.owner = owner;
	code = LoadResult.LOAD_BUCKET_SUCCESS;
	this.entries = entries;
    }
}
