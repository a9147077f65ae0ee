/*
 * Immutable settings for the progress dialog shown by ProgressTask. The only constructor makes it
 * cancelable and indeterminate, so only title and message vary.
 */
package com.belsanor.backup.util;

/**
 * Simple profile to describe a rotation-tolerant progression dialog
 *
 */
public final class DialogConfig {
	
	/** Dialog title */
	public final String title;
	/** Dialog body */
	public final String message;
	/** Whether we enable cancellation or not */
	public final boolean cancelable;
	/** Whether we show an indeterminate dialog or not */
	public final boolean indeterminate;
	
	public DialogConfig(String title, String message) {
		this.title = title;
		this.message = message;
		this.cancelable = true;
		this.indeterminate = true;
	}
}
