/*
 * Rebuilds an SdcardConfig from a Parcel and allocates typed arrays, serving as
 * SdcardConfig.CREATOR.
 */
package com.belsanor.backup.config;

import android.os.Parcel;
import android.os.Parcelable;

final class SdcardConfigCreator implements Parcelable.Creator {

	public final Object createFromParcel(Parcel source) {
		return new SdcardConfig(source);
	}

	public final Object[] newArray(int size) {
		return new SdcardConfig[size];
	}
	
}
