/*
 * Recreates TransportInfo2 objects from parcels and allocates their arrays.
 */
package com.belsanor.backup.data;

import android.os.Parcel;
import android.os.Parcelable;

final class TransportInfoCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel parcel) {
		return new TransportInfo2(parcel);
	}

	@Override
	public final Object[] newArray(int size) {
		return new TransportInfo2[size];
	}
}
