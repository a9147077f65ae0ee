package com.belsanor.backup.config;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class SmbConfig extends AbstractConfig {

	/**
	 * A new config starts with empty strings here and a null share, but the JSON and Parcel
	 * constructors may set any of these to null.
	 */
	private String username = "";
	private String password = "";
	private String workgroup = "";
	private String host = "";
	private String share;
	
	public SmbConfig() {
		super(TransportType.SMB);
	}
	
	/**
	 * Five flagged strings, read in the order writeToParcel writes them: username, password,
	 * workgroup, host, share.
	 */
	public SmbConfig(Parcel source) {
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
			workgroup = null;
		} else {
			workgroup = source.readString();
		}
		if (source.readInt() == 0) {
			host = null;
		} else {
			host = source.readString();
		}
		if (source.readInt() == 0) {
			share = null;
		} else {
			share = source.readString();
		}
	}
	
	public SmbConfig(JSONObject jobject) throws JSONException {
		super(jobject);
		username = (jobject.isNull("username")) ? null : jobject.getString("username");
		password = (jobject.isNull("password")) ? null : jobject.getString("password");
		workgroup = (jobject.isNull("workgroup")) ? null : jobject.getString("workgroup");
		host = (jobject.isNull("host")) ? null : jobject.getString("host");
		share = (jobject.isNull("share")) ? null : jobject.getString("share");
	}
	
	/**
	 * Clearing share here and in setHost keeps it tied to the current workgroup and host.
	 */
	public final void setWorkgroup(String workgroup) {
		this.workgroup = workgroup;
		share = null;
	}
	
	public final String getWorkgroup() {
		return workgroup;
	}
	
	public final void setHost(String host) {
		this.host = host;
		share = null;
	}
	
	public final String getHost() {
		return host;
	}
	
	public final String getShare() {
		return share;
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

	/**
	 * Example: workgroup "WG", host "srv", directory "/docs/" gives "WG/srv/docs/"; an empty
	 * workgroup drops the "WG/" part.
	 */
	public final String getSummary() {
		StringBuilder summary = new StringBuilder();
		if (!TextUtils.isEmpty(workgroup)) {
			summary.append(workgroup).append("/");
		}
		summary.append(host);
		if (!TextUtils.isEmpty(directory)) {
			summary.append(directory);
		}
		return summary.toString();
	}
	
	public final void setDirectory(String d) {
		// smb:// URLs are reduced to a slash-wrapped path
		if (d.startsWith("smb://")) {
			if (!TextUtils.isEmpty(host)) {
				d = d.substring("smb://".length() + host.replaceFirst("^smb://", "").length());
			}
			// When host is empty nothing is cut, so only the leading and trailing slashes are
			// added.
			if (!d.startsWith("/")) {
				d = "/" + d;
			}
			if (!d.endsWith("/")) {
				d = d + "/";
			}
		}
		super.setDirectory(d);
	}
	
	public final String toDetailString() {
		return "SmbConfig [username=" + username + ", password=" + password + ", workgroup=" + workgroup +
				", host=" + host + ", share=" + share + ", type=" + type + ", directory=" + directory +
				", name=" + name + "]";
	}
	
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
		if (workgroup == null) {
			dest.writeInt(0);
		} else {
			dest.writeInt(1);
			dest.writeString(workgroup);
		}
		if (host == null) {
			dest.writeInt(0);
		} else {
			dest.writeInt(1);
			dest.writeString(host);
		}
		if (share == null) {
			dest.writeInt(0);
		} else {
			dest.writeInt(1);
			dest.writeString(share);
		}
	}
	
	/**
	 * Null strings are dropped from the object and read back as null by the JSON constructor.
	 */
	public final JSONObject toJson() throws JSONException {
		JSONObject jobject = super.toJson();
		jobject.put("username", username);
		jobject.put("password", password);
		jobject.put("workgroup", workgroup);
		jobject.put("host", host);
		jobject.put("share", share);
		return jobject;
	}
	
	/**
	 * Parcel readers find this static field by name.
	 */
	public static final Parcelable.Creator CREATOR = new SmbConfigCreator();
	
}
