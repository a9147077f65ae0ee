package com.belsanor.backup.premium;

import android.content.Context;

/**
 * The release gate: the Google market's paid version, whose premium features unlock with the
 * "premium" in-app purchase.
 */
public final class LocalBackupEngine extends FeatureGate {

	public LocalBackupEngine(Context context) {
		super(context);
	}

	@Override
	public final boolean isProVersion() {
		return false;
	}
	@Override
	public final boolean isPaidVersion() {
		return true;
	}
	@Override
	public final boolean isCiscoMarket() {
		return false;
	}
	@Override
	public final boolean isAmazonMarket() {
		return false;
	}

}
