/*
 * Rebuilds a BoxNetConfig from a Parcel and allocates typed arrays, serving as
 * BoxNetConfig.CREATOR.
 */
package com.belsanor.backup.config;

import android.os.Parcel;
import android.os.Parcelable;

final class BoxNetConfigCreator implements Parcelable.Creator {

	public final Object createFromParcel(Parcel source) {
		return new BoxNetConfig(source);
	}

	public final Object[] newArray(int size) {
		return new BoxNetConfig[size];
	}
	
}
