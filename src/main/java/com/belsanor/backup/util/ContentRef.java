/*
 * Immutable value holder grouping a Uri, an image resource id and a title, read through its public
 * final fields.
 */
package com.belsanor.backup.util;

import android.net.Uri;

final class ContentRef {
	
	public final Uri uri;
	public final int imageRes;
	public final String title;
	
	ContentRef(Uri uri, int imageRes, String title) {
		this.uri = uri;
		this.imageRes = imageRes;
		this.title = title;
	}
}
