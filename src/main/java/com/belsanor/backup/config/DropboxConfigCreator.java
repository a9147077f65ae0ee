/*
 * Rebuilds a DropboxConfig from a Parcel and allocates typed arrays, serving as
 * DropboxConfig.CREATOR.
 */
package com.belsanor.backup.config;

import android.os.Parcel;
import android.os.Parcelable;

final class DropboxConfigCreator implements Parcelable.Creator {

	public final Object createFromParcel(Parcel source) {
		return new DropboxConfig(source);
	}

	public final Object[] newArray(int size) {
		return new DropboxConfig[size];
	}
	
}
