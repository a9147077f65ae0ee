package com.belsanor.backup.util;

import android.net.Uri;

final class ContentRef {
	
	public final Uri uri;
	public final int position;
	public final String title;
	
	private ContentRef(Uri uri, int position, String title) {
		this.uri = uri;
		this.position = position;
		this.title = title;
	}

	ContentRef(Uri uri, int position, String title, byte unused) {
		this(uri, position, title);
	}
}
