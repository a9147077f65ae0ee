/*
 * Gives each backup destination its title and icon resources, and acts as the factory for its
 * config objects and for the screens that edit backup tasks and restore profiles. Each switch
 * names the four remote constants and lets default cover SDCARD, so a constant missing from a
 * switch gets the SD card result. isEnabled decides whether a destination can be picked, and
 * getDisabledMessageRes explains why it cannot.
 */
package com.belsanor.backup.config;

import android.content.Context;
import android.content.Intent;

import com.belsanor.backup.R;
import com.belsanor.backup.ui.BackupTaskListActivity;
import com.belsanor.backup.ui.BucketListRestoreActivity;
import com.belsanor.backup.ui.TransportConfigListActivity;
import com.belsanor.backup.ui.UpdateBackupTaskBoxnetSettingActivity;
import com.belsanor.backup.ui.UpdateBackupTaskDropboxSettingActivity;
import com.belsanor.backup.ui.UpdateBackupTaskFtpSettingActivity;
import com.belsanor.backup.ui.UpdateBackupTaskSdcardSettingActivity;
import com.belsanor.backup.ui.UpdateBackupTaskSmbSettingActivity;
import com.belsanor.backup.ui.UpdateTransportConfigBoxnetSettingActivity;
import com.belsanor.backup.ui.UpdateTransportConfigDropboxSettingActivity;
import com.belsanor.backup.ui.UpdateTransportConfigFtpSettingActivity;
import com.belsanor.backup.ui.UpdateTransportConfigSmbSettingActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The places a backup can go to. Names equal boxnet.StorageType's (BackupResult.type is set from
 * either), and so does the order: DataProvider uses the ordinal as _id and as the list order.
 */
public enum TransportType {

	FTP(R.string.transport_title_ftp, R.drawable.ic_transport_ftp),
	SDCARD(R.string.transport_title_sdcard, R.drawable.ic_transport_sdcard),
	SMB(R.string.transport_title_smb, R.drawable.ic_transport_smb),
	DROPBOX(R.string.transport_title_dropbox, R.drawable.ic_transport_dropbox),
	BOXNET(R.string.transport_title_boxnet, R.drawable.ic_transport_boxnet);

	private final int titleRes;
	private final int iconRes;

	private TransportType(int titleRes, int iconRes) {
		this.titleRes = titleRes;
		this.iconRes = iconRes;
	}

	public AbstractConfig createConfig() {
		switch (this) {
		case FTP: return new FtpConfig();
		case SMB: return new SmbConfig();
		case DROPBOX: return new DropboxConfig();
		case BOXNET: return new BoxNetConfig();
		default: return new SdcardConfig();
		}
	}

	/**
	 * Uses the same mapping as the no-argument createConfig, here to rebuild a stored config from
	 * its JSON form.
	 */
	public AbstractConfig createConfig(JSONObject jobject) throws JSONException {
		switch (this) {
		case FTP: return new FtpConfig(jobject);
		case SMB: return new SmbConfig(jobject);
		case DROPBOX: return new DropboxConfig(jobject);
		case BOXNET: return new BoxNetConfig(jobject);
		default: return new SdcardConfig(jobject);
		}
	}

	public int getTitleRes() {
		return titleRes;
	}

	public int getIconRes() {
		return iconRes;
	}

	public boolean isRemote() {
		return this != SDCARD;
	}

	/**
	 * Every transport stages its files on the external storage; the remote ones also need the
	 * network.
	 */
	public boolean isEnabled(boolean online, boolean storageOk) {
		// Examples: SDCARD offline with storage ok gives true; FTP offline with storage ok gives
		// false; any type with storageOk false gives false.
		return storageOk && (online || !isRemote());
	}

	/**
	 * The reason isEnabled gives false. The storage state comes first; with the storage fine only
	 * the network is left.
	 */
	public int getDisabledMessageRes(boolean mounted, boolean writable) {
		// The network is never checked here. With mounted and writable both true the answer is
		// networkfailure, so the result fits only after isEnabled has returned false.
		if (!mounted) {
			return R.string.sdunmountedfailure;
		}
		if (!writable) {
			return R.string.sdcardtransport_sdcard_is_read_only;
		}
		return R.string.networkfailure;
	}

	/** The backup tasks of this transport, or the new-task screen while there are none. */
	public Intent backupIntent(Context context, int countTasks) {
		// With no tasks yet, the user goes straight to the add screen instead of an empty list.
		if (countTasks == 0) {
			return createAddIntent(context);
		}
		Intent intent = BackupTaskListActivity.createIntent(context);
		// The list screen receives the type as its name() string, so renaming a constant changes
		// the value it gets.
		intent.putExtra("TRANSPORT_TYPE", name());
		return intent;
	}

	/**
	 * The saved restore profiles, or the new-profile screen while there are none. The SD card has
	 * no profiles: its restore goes straight to the backups on the card.
	 */
	public Intent restoreIntent(Context context, int countConfigs) {
		// Checked before the count, so SDCARD ignores countConfigs entirely.
		if (this == SDCARD) {
			return BucketListRestoreActivity.createRestoreIntent(context, new SdcardConfig());
		}
		if (countConfigs == 0) {
			return newConfigIntent(context);
		}
		return TransportConfigListActivity.createIntent(context, name());
	}

	public Intent createAddIntent(Context context) {
		// Task id 0 is what the add path passes to the shared edit screen.
		return createEditIntent(context, 0L);
	}

	public Intent createEditIntent(Context context, long taskId) {
		switch (this) {
		case FTP: return UpdateBackupTaskFtpSettingActivity.newIntent(context, taskId);
		case SMB: return UpdateBackupTaskSmbSettingActivity.createIntent(context, taskId);
		case DROPBOX: return UpdateBackupTaskDropboxSettingActivity.newIntent(context, taskId);
		case BOXNET: return UpdateBackupTaskBoxnetSettingActivity.createIntent(context, taskId);
		default: return UpdateBackupTaskSdcardSettingActivity.createIntent(context, taskId);
		}
	}

	public Intent newConfigIntent(Context context) {
		return editConfigIntent(context, 0L);
	}

	/** The restore profile screen; the SD card has none, its profile is the card. */
	public Intent editConfigIntent(Context context, long configId) {
		switch (this) {
		case FTP: return UpdateTransportConfigFtpSettingActivity.createIntent(context, configId);
		case SMB: return UpdateTransportConfigSmbSettingActivity.createIntent(context, configId);
		case DROPBOX: return UpdateTransportConfigDropboxSettingActivity.createIntent(context, configId);
		case BOXNET: return UpdateTransportConfigBoxnetSettingActivity.createIntent(context, configId);
		// Only SDCARD reaches default, and it opens the card's backups in the same way
		// restoreIntent does.
		default: return BucketListRestoreActivity.createRestoreIntent(context, new SdcardConfig());
		}
	}
}
