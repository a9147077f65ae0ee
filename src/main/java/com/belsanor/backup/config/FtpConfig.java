/*
 * Describes an FTP destination: address, port, username, password and passive-mode flag, with a
 * new config starting at port 21, user "anonymous", password "pass" and passive off. It converts
 * to and from JSON and a Parcel in the base-then-subclass order the other configs use.
 */
package com.belsanor.backup.config;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public final class FtpConfig extends AbstractConfig {

	private String address;
	/**
	 * Field initializers run after super() and before each constructor body, so the Parcel and
	 * JSON constructors start from these defaults too.
	 */
	private int port = 21;
	private String username = "anonymous";
	private String password = "pass";
	private boolean passive = false;
	
	public FtpConfig() {
		super(TransportType.FTP);
	}
	
	public FtpConfig(Parcel source) {
		super(source);
		if (source.readInt() == 0) {
			address = null;
		} else {
			address = source.readString();
		}
		// port has no presence flag, and passive is read back from the 1 or 0 int written for it.
		port = source.readInt();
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
		passive = (source.readInt() == 1);
	}
	
	public FtpConfig(JSONObject jobject) throws JSONException {
		super(jobject);
		// A missing username or password becomes null, not the default, whereas a missing port or
		// passive keeps 21 or false.
		username = (jobject.isNull("username")) ? null : jobject.getString("username");
		password = (jobject.isNull("password")) ? null : jobject.getString("password");
		port = (jobject.isNull("port")) ? port : jobject.getInt("port");
		address = (jobject.isNull("address")) ? null : jobject.getString("address");
		passive = (jobject.isNull("passive")) ? passive : jobject.getBoolean("passive");
	}
	
	public final String getAddress() {
		return address;
	}
	
	public final void setAddress(String address) {
		this.address = address;
	}
	
	public final int getPort() {
		return port;
	}
	
	/**
	 * Parses text input; anything Integer.valueOf rejects, null included, leaves the current port
	 * unchanged, e.g. "abc" keeps 21.
	 */
	public final void setPort(String port) {
		try {
			this.port = Integer.valueOf(port);
		} catch (Exception e) {
			return;
		}
	}
	
	public final boolean isPassive() {
		return passive;
	}
	
	public final void setPassive(boolean passive) {
		this.passive = passive;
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
	 * Shows "username@address", e.g. "anonymous@null" before an address is set.
	 */
	public final String getSummary() {
		return username + "@" + address;
	}
	
	public final String toDetailString() {
		return "FtpConfig [address=" + address + ", port=" + port + ", username=" + username +
				", password=" + password + ", passive=" +passive + ", type=" + type +
				", directory=" + directory + ", name=" + name + "]";
	}
	
	public final void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		if (address == null) {
			dest.writeInt(0);
		} else {
			dest.writeInt(1);
			dest.writeString(address);
		}
		// Written unflagged between address and username; the Parcel constructor reads it at the
		// same position.
		dest.writeInt(port);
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
		dest.writeInt((passive) ? 1 : 0);
	}
	
	/**
	 * Null strings are dropped from the object; port and passive are always written.
	 */
	public final JSONObject toJson() throws JSONException {
		JSONObject jobject = super.toJson();
		jobject.put("address", address);
		jobject.put("port", port);
		jobject.put("username", username);
		jobject.put("password", password);
		jobject.put("passive", passive);
		return jobject;
	}
	
	public static final Parcelable.Creator CREATOR = new FtpConfigCreator();

}
