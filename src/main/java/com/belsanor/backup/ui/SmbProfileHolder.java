package com.belsanor.backup.ui;

import com.belsanor.backup.config.SmbConfig;

/**
 * Holds one SMB config reference; starts null until set.
 */
final class SmbProfileHolder {


	public SmbConfig config;

	SmbProfileHolder() {

	}
}
