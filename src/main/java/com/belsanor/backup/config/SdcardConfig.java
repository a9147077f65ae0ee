/*
 * Keeps only the base directory and name for an SD card destination; its JSON and Parcel forms are
 * exactly the base ones.
 */
package com.belsanor.backup.config;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public final class SdcardConfig extends AbstractConfig {
	
	public SdcardConfig() {
		super(TransportType.SDCARD);
	}
	
	public SdcardConfig(JSONObject jobject) throws JSONException {
		super(jobject);
	}
	
	public SdcardConfig(Parcel source) {
		super(source);
	}
	
	/**
	 * The summary is the directory alone, which may be null.
	 */
	public final String getSummary() {
		return getDirectory();
	}
	
	public final String toDetailString() {
		return "SdcardConfig [type=" + type + ", directory=" + directory + ", name=" + name + "]";
	}
	
	public final void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
	}
	
	public static final Parcelable.Creator CREATOR = new SdcardConfigCreator();

}
