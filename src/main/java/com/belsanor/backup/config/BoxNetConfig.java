/*
 * Stores a Box.net account login for a transport config: user and access ids, auth token, login,
 * email and storage figures, filled from an AuthResponse or from a saved JSON or Parcel form. Each
 * form has base fields first through AbstractConfig, then these fields in a fixed order that the
 * matching constructor reads back.
 */
package com.belsanor.backup.config;

import android.os.Parcel;
import android.os.Parcelable;

import com.belsanor.backup.boxnet.api.AuthResponse;

import org.json.JSONException;
import org.json.JSONObject;

public final class BoxNetConfig extends AbstractConfig {

	private long userId;
	private long accessId;
	private String authToken;
	private String login;
	private String email;
	private long spaceAmount;
	private long spaceUsed;
	private long maxUploadSize;
	
	public BoxNetConfig() {
		super(TransportType.BOXNET);
	}
	
	/**
	 * Must mirror writeToParcel: two longs, three flagged strings, then three longs.
	 */
	public BoxNetConfig(Parcel source) {
		super(source);
		userId = source.readLong();
		accessId = source.readLong();
		authToken = (source.readInt() == 0) ? null : source.readString();
		login = (source.readInt() == 0) ? null : source.readString();
		email = (source.readInt() == 0) ? null : source.readString();
		spaceAmount = source.readLong();
		spaceUsed = source.readLong();
		maxUploadSize = source.readLong();
	}
	
	/**
	 * Unlike the string fields, the numeric keys use getLong with no fallback, so an object
	 * lacking any of them throws JSONException.
	 */
	public BoxNetConfig(JSONObject jobject) throws JSONException {
		super(jobject);
		userId = jobject.getLong("user_id");
		accessId = jobject.getLong("access_id");
		authToken = (jobject.isNull("auth_token")) ? null : jobject.getString("auth_token");
		login = (jobject.isNull("login")) ? null : jobject.getString("login");
		email = (jobject.isNull("email")) ? null : jobject.getString("email");
		spaceAmount = jobject.getLong("space_amount");
		spaceUsed = jobject.getLong("space_used");
		maxUploadSize = jobject.getLong("max_upload_size");
	}
	
	/**
	 * Chains to the no-argument constructor to set the BOXNET type; directory and name stay null
	 * until set.
	 */
	public BoxNetConfig(AuthResponse ar) {
		this();
		userId = ar.getUserId();
		accessId = ar.getAccessId();
		authToken = ar.getAuthToken();
		login = ar.getLogin();
		email = ar.getEmail();
		spaceAmount = ar.getSpaceAmount();
		spaceUsed = ar.getSpaceUsed();
		maxUploadSize = ar.getMaxUploadSize();
	}
	
	/**
	 * Yields "(login) directory"; StringBuilder prints a null login or directory as the text null,
	 * e.g. "(null) null" for a fresh config.
	 */
	public final String getSummary() {
		StringBuilder summary = new StringBuilder();
		summary.append("(").append(login).append(") ").append(getDirectory());
		return summary.toString();
	}
	
	public final String getAuthToken() {
		return authToken;
	}
	
	public final String getLogin() {
		return login;
	}
	
	public final long getSpaceAmount() {
		return spaceAmount;
	}
	
	public final long getSpaceUsed() {
		return spaceUsed;
	}
	
	/**
	 * Null strings are left out by put, which the isNull checks in the JSON constructor turn back
	 * into null; the longs are always written.
	 */
	public final JSONObject toJson() throws JSONException {
		JSONObject jobject = super.toJson();
		jobject.put("user_id", userId);
		jobject.put("access_id", accessId);
		jobject.put("auth_token", authToken);
		jobject.put("login", login);
		jobject.put("email", email);
		jobject.put("space_amount", spaceAmount);
		jobject.put("space_used", spaceUsed);
		jobject.put("max_upload_size", maxUploadSize);
		return jobject;
	}
	
	public final void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeLong(userId);
		dest.writeLong(accessId);
		if (authToken == null) {
			dest.writeInt(0);
		} else {
			dest.writeInt(1);
			dest.writeString(authToken);
		}
		if (login == null) {
			dest.writeInt(0);
		} else {
			dest.writeInt(1);
			dest.writeString(login);
		}
		if (email == null) {
			dest.writeInt(0);
		} else {
			dest.writeInt(1);
			dest.writeString(email);
		}
		dest.writeLong(spaceAmount);
		dest.writeLong(spaceUsed);
		dest.writeLong(maxUploadSize);
	}
	
	/**
	 * Parcel readers look up this static field by name to rebuild the object.
	 */
	public static final Parcelable.Creator CREATOR = new BoxNetConfigCreator();
	
}
