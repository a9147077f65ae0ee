/*
 * Represents a transport type row read from a cursor, with its display values and counts of
 * related backup tasks and configs. It can be passed through a Parcel, and its fields are written
 * and read back in one fixed order.
 */
package com.belsanor.backup.data;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.belsanor.backup.config.TransportType;

/**
 * Domain presentation of a transport type record.
 */
public final class TransportInfo2 implements Parcelable {
	
	public long id;
	public String type;
	public int name;
	public int icon;
	public boolean enabled;
	public int disabledMessage;
	public int countBackupTasks = 0;
	public int countConfigs = 0;
	
	
	/**
	 * TransportType.valueOf throws IllegalArgumentException when type names no constant.
	 */
	public final TransportType getKind() {
		return TransportType.valueOf(type);
	}
	
	public TransportInfo2(Cursor cursor) {
		this.id 			= cursor.getLong(cursor.getColumnIndexOrThrow("_id")); 
		this.type 			= cursor.getString(cursor.getColumnIndexOrThrow("type"));
		this.name 			= cursor.getInt(cursor.getColumnIndexOrThrow("name"));
		this.icon 			= cursor.getInt(cursor.getColumnIndexOrThrow("icon")); 
		this.enabled 		= cursor.getInt(cursor.getColumnIndexOrThrow("is_enabled")) == 1;
		this.disabledMessage= cursor.getInt(cursor.getColumnIndexOrThrow("disabled_message"));
		this.countBackupTasks	= cursor.getInt(cursor.getColumnIndexOrThrow("count_backup_tasks"));
		this.countConfigs 	= cursor.getInt(cursor.getColumnIndexOrThrow("count_configs"));
	}
	
	public TransportInfo2() {}

	//----< Parcelable >

	public static final Parcelable.Creator CREATOR = new TransportInfoCreator();

	 /**
	  * Must read fields in exactly the order writeToParcel writes them. A leading 0 marks a null
	  * type, so no string follows.
	  */
	 public TransportInfo2(Parcel parcel) {
		this.id 			= parcel.readLong();
		this.type 			= parcel.readInt() == 0 ? null : parcel.readString();
		this.name 			= parcel.readInt();
		this.icon 			= parcel.readInt();
		this.enabled 		= parcel.readInt() == 1; 
		this.disabledMessage= parcel.readInt();
		this.countBackupTasks	= parcel.readInt();
		this.countConfigs 	= parcel.readInt();
	}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	// The 1 or 0 written before type lets the reader restore a null type.
    	dest.writeLong(this.id);
        if (type != null) { 
			dest.writeInt(1);
			dest.writeString(this.type);
		} else { 
			dest.writeInt(0); 
		}
        dest.writeInt(this.name);
        dest.writeInt(this.icon);
        dest.writeInt(this.enabled ? 1 : 0);
        dest.writeInt(this.disabledMessage);
        dest.writeInt(this.countBackupTasks);
        dest.writeInt(this.countConfigs);
    }

	//----/ Parcelable >
}
