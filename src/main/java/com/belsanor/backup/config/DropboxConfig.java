/*
 * Keeps a Dropbox username, password and access token key and secret on top of the base settings,
 * and converts them to and from JSON and a Parcel. All four strings are nullable and use the base
 * class's flag-then-string Parcel encoding, in the order username, password, key, secret.
 */
package com.belsanor.backup.config;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public final class DropboxConfig extends AbstractConfig {

	private String username;
	private String password;
	private String accessTokenKey;
	private String accessTokenSecret;
	
	public DropboxConfig() {
		super(TransportType.DROPBOX);
	}
	
	/**
	 * Each key may be absent or JSON null and then yields null, so objects holding only some of
	 * these keys still load.
	 */
	public DropboxConfig(JSONObject jobject) throws JSONException {
		super(jobject);
		username = (jobject.isNull("username")) ? null : jobject.getString("username");
		password = (jobject.isNull("password")) ? null : jobject.getString("password");
		accessTokenKey = (jobject.isNull("access_token_key")) ? null : jobject.getString("access_token_key");
		accessTokenSecret = (jobject.isNull("access_token_secret")) ? null : jobject.getString("access_token_secret");		
	}
	
	/**
	 * The four flagged reads must match the order writeToParcel writes them after the base fields.
	 */
	public DropboxConfig(Parcel source) {
		super(source);
		if (source.readInt() == 0) {
			username = null;
		} else {
			username = source.readString();
		}
		if (source.readInt() == 0) {
			password = null;
		} else {
			password = source.readString();
		}
		if (source.readInt() == 0) {
			accessTokenKey = null;
		} else {
			accessTokenKey = source.readString();
		}
		if (source.readInt() == 0) {
			accessTokenSecret = null;
		} else {
			accessTokenSecret = source.readString();
		}
	}
	
	public final String getUsername() {
		return username;
	}
	
	public final void setUsername(String username) {
		this.username = username;
	}
	
	public final String getPassword() {
		return password;
	}
	
	public final void setPassword(String password) {
		this.password = password;
	}
	
	public final String getAccessTokenKey() {
		return accessTokenKey;
	}
	
	public final String getAccessTokenSecret() {
		return accessTokenSecret;
	}
	
	/**
	 * Gives "(username) directory"; null values appear as the text null.
	 */
	public final String getSummary() {
		return "(" + username + ") " + getDirectory();
	}
	
	public final String toDetailString() {
		return "DropboxConfig [username=" + username + ", password=" + password +
				", accessTokenKey=" + accessTokenKey + ", accessTokenSecret=" + accessTokenSecret +
				", type=" + type + ", directory=" + directory + ", name=" + name + "]";
	}
	
	/**
	 * Runs after the base fields; the flag ints let the reader tell a null string from a present
	 * one.
	 */
	public final void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		if (username == null) {
			dest.writeInt(0);
		} else {
			dest.writeInt(1);
			dest.writeString(username);
		}
		if (password == null) {
			dest.writeInt(0);
		} else {
			dest.writeInt(1);
			dest.writeString(password);
		}
		if (accessTokenKey == null) {
			dest.writeInt(0);
		} else {
			dest.writeInt(1);
			dest.writeString(accessTokenKey);
		}
		if (accessTokenSecret == null) {
			dest.writeInt(0);
		} else {
			dest.writeInt(1);
			dest.writeString(accessTokenSecret);
		}
	}
	
	/**
	 * Null fields are dropped from the object by put and read back as null.
	 */
	public final JSONObject toJson() throws JSONException {
		JSONObject jobject = super.toJson();
		jobject.put("username", username);
		jobject.put("password", password);
		jobject.put("access_token_key", accessTokenKey);
		jobject.put("access_token_secret", accessTokenSecret);
		return jobject;
	}
	
	/**
	 * Parcel readers find this static field by name.
	 */
	public static final Parcelable.Creator CREATOR = new DropboxConfigCreator();

}
