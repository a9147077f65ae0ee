/*
 * Outcome of a folder listing: either code 0 with the list of entries, or an error code with null
 * entries, both tied to the task that made them.
 */
package com.belsanor.backup.ui;

import java.util.ArrayList;

public final class BucketListResult {
	final BucketListLoadTask task;
	final int code;
	final ArrayList entries;
	public BucketListResult(final BucketListLoadTask task, final ArrayList entries) {
		this.task = task;
		this.code = 0;
		this.entries = entries;
	}
	public BucketListResult(final BucketListLoadTask task, final int error) {
		this.task = task;
		this.code = error;
		this.entries = null;
	}

}
