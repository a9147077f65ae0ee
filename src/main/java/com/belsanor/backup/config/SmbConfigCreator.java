/*
 * Rebuilds an SmbConfig from a Parcel and allocates typed arrays, serving as SmbConfig.CREATOR.
 */
package com.belsanor.backup.config;

import android.os.Parcel;
import android.os.Parcelable;

final class SmbConfigCreator implements Parcelable.Creator {

	public final Object createFromParcel(Parcel source) {
		return new SmbConfig(source);
	}

	public final Object[] newArray(int size) {
		return new SmbConfig[size];
	}

}
