/*
 * Holds the settings every transport config shares (a transport type, a directory and a display
 * name) and moves them through three formats: a JSON object keyed by "class_name", an Android
 * Parcel, and Java serialization to a byte array. Subclasses call the matching base constructor
 * first and extend toJson and writeToParcel after the base part, so each format carries base
 * fields before subclass fields. fromJson reads the type name and lets TransportType build the
 * concrete class.
 */
package com.belsanor.backup.config;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractConfig implements Parcelable, Serializable {

	/**
	 * Fixed at construction; its enum name is what the JSON "class_name" key and the Parcel's
	 * first string carry.
	 */
	protected final TransportType type;
	protected String directory;
	protected String name;

	public AbstractConfig(TransportType t) {
		type = t;
	}
	
	/**
	 * isNull is true for an absent key as well as for JSON null, so a missing directory or name
	 * becomes null; a missing class_name throws JSONException and an unknown one
	 * IllegalArgumentException.
	 */
	public AbstractConfig(JSONObject jobject) throws JSONException {
		type = TransportType.valueOf(jobject.getString("class_name"));
		directory = (jobject.isNull("directory")) ? null : jobject.getString("directory");
		name = (jobject.isNull("name")) ? null : jobject.getString("name");
	}
	
	/**
	 * Reads in exactly the order writeToParcel wrote: the type name, then for each nullable string
	 * an int flag (0 means null) followed by the string only when the flag is nonzero.
	 */
	public AbstractConfig(Parcel source) {
		type = TransportType.valueOf(source.readString());
		if (source.readInt() == 0) {
			directory = null;
		} else {
			directory = source.readString();
		}
		if (source.readInt() == 0) {
			name = null;
		} else {
			name = source.readString();
		}		
	}

	public final TransportType getType() {
		return type;
	}
	
	public final String getDirectory() {
		return directory;
	}
	
	public void setDirectory(String d) {
		directory = d;
	}

	public final String getName() {
		return name;
	}
	
	public final void setName(String n) {
		name = n;
	}
	
	public abstract String getSummary();
	
	/**
	 * Returns the display name, which may be null.
	 */
	public String toString() {
		return name;
	}
	
	/**
	 * JSONObject.put with a null value removes the key rather than storing JSON null, so a null
	 * directory or name is simply absent, and the JSON constructor reads it back as null.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject jobject = new JSONObject();
		jobject.put("class_name", type.name());
		jobject.put("directory", directory);
		jobject.put("name", name);
		return jobject;
	}
	
	public String toDetailString() {
		return "AbstractConfig [type=" + type + ", directory=" + directory + ", name=" + name + "]";
	}
	
	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(type.name());
		if (directory == null) {
			dest.writeInt(0);
		} else {
			dest.writeInt(1);
			dest.writeString(directory);
		}
		if (name == null) {
			dest.writeInt(0);
		} else {
			dest.writeInt(1);
			dest.writeString(name);
		}
	}
	
	/// static
	public static AbstractConfig fromJson(JSONObject jobject) throws JSONException {
		// Only class_name is read here; the concrete config is built by the type's createConfig
		// from the same object.
		TransportType type = TransportType.valueOf(jobject.getString("class_name"));
		return type.createConfig(jobject);
	}
	
	/**
	 * Closing the ObjectInputStream also closes the byte stream it wraps, so the byte stream is
	 * closed directly only when the object stream was never created, for example when reading its
	 * header fails.
	 */
	public static AbstractConfig deserialize(byte[] data) throws IOException, ClassNotFoundException {
		ByteArrayInputStream in = null;
		ObjectInputStream objectIn = null;
		try {
			in = new ByteArrayInputStream(data);
			objectIn = new ObjectInputStream(in);
			// The cast throws ClassCastException if the bytes hold an object of some other class.
			return (AbstractConfig) objectIn.readObject();
		} finally {
			if (objectIn != null) {
				objectIn.close();
			} else if (in != null) {
				in.close();				
			}
		}
	}
	
	public final byte[] serialize() throws IOException {
		ByteArrayOutputStream out = null;
		ObjectOutputStream objectOut = null;
		try {
			out = new ByteArrayOutputStream();
			objectOut = new ObjectOutputStream(out);
			objectOut.writeObject(this);
			return out.toByteArray();
		} finally {
			if (objectOut != null) {
				objectOut.close();
			} else if (out != null) {
				out.close();			
			}
		}
	}

}
