/*
 * Holds one named part of a backup with its byte length and type. Only the enabled flag can change
 * after construction, and the three-argument constructor always creates the part enabled.
 */
package com.belsanor.backup.contacts;

import java.util.ArrayList;

public final class BackupEntity {
	
	private final String name;
	private final long length;
	private final EntityType type;
	/**
	 * The only mutable field; it is not written to or read from the backupinfo XML.
	 */
	private boolean enabled;
	private final ArrayList items;
	
	public BackupEntity(String name, long length, EntityType type, boolean enabled) {
		this.name = name;
		this.length = length;
		this.type = type;
		this.enabled = enabled;
		items = new ArrayList();
	}

	public BackupEntity(String name, long length, EntityType type) {
		this(name, length, type, true);
	}

	public final String getName() {
		return name;
	}

	public final long getLength() {
		return length;
	}
	
	public final EntityType getType() {
		return type;
	}

	public final boolean isEnabled() {
		return enabled;
	}

	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
