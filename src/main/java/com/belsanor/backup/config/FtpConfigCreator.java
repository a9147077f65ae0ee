/*
 * Rebuilds an FtpConfig from a Parcel and allocates typed arrays, serving as FtpConfig.CREATOR.
 */
package com.belsanor.backup.config;

import android.os.Parcel;
import android.os.Parcelable;

final class FtpConfigCreator implements Parcelable.Creator {

	public final Object createFromParcel(Parcel source) {
		return new FtpConfig(source);
	}

	public final Object[] newArray(int size) {
		return new FtpConfig[size];
	}
	
}
