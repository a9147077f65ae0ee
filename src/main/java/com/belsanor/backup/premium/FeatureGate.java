/*
 * Decides which features and prompts the app offers, from the build flavour reported by subclasses
 * and from purchases held in PurchaseStore. isAllowed maps a transport kind to free or locked, and
 * locked kinds follow isUnlocked, which combines isProVersion, isPaidVersion and
 * hasPremiumPurchase. The two dialogs pass their OK button to UpgradeClickListener or
 * RateClickListener. showRateDialog keeps its throttle counters in shared preferences through
 * PrefsUtils. Subclasses supply the four version queries and may hook into the options menu
 * through the three empty menu methods.
 */
package com.belsanor.backup.premium;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

import com.belsanor.backup.R;
import com.belsanor.backup.data.PurchasedItem;
import com.belsanor.backup.data.TransportInfo2;
import com.belsanor.backup.provider.PurchaseStore;
import com.belsanor.backup.util.PrefsUtils;

import java.util.Random;

public abstract class FeatureGate {
	
	protected Context context;

	public FeatureGate(Context context) {
		this.context = context;
	}

	public abstract boolean isProVersion();
	public abstract boolean isPaidVersion();
	public abstract boolean isCiscoMarket();
	public abstract boolean isAmazonMarket();
	
	/**
	 * Reads every stored purchase and reports whether one has product id premium. The store is
	 * closed before the scan because the array is already in hand. An empty array gives false.
	 */
	public final boolean hasPremiumPurchase() {
		boolean hasPurchase = false;
		PurchaseStore store = new PurchaseStore(context);
		PurchasedItem[] items = store.getPurchasedItems();
		store.close();
		for (PurchasedItem item : items){
			item.toString();
			if ("premium".equals(item.productId)) {
				hasPurchase = true;
				break;
			}
		}
		return hasPurchase;
	}
	
	/** @return True if current version and/or in-app purchases enable all premium features */
	public final boolean isUnlocked() {
		// The base version is never unlocked. A paid version also needs the premium purchase, so a
		// paid build with no purchase gives false.
		return (isProVersion()
				|| (isPaidVersion() && hasPremiumPurchase()) );
	}

	/** @return True if the SMB settings screens hide their network scan; no gate hides it */
	public boolean isNetworkScanDisabled() {
		return false;
	}
	
	/**
	 * Additional menu items for a given gate, also very handy to trigger changes in behavior
	 * 
	 * @param menu Parent menu to which we wish to add
	 */
	public void addMenuItems(Menu menu) {
		// To be overridden in actual gates
	}

	/**
	 * Action taken when creating the menu or referencing it
	 * 
	 * @param menu Parent menu to update
	 */
	public void updateMenu(Menu menu) {
		// To be overridden in actual gates
	}

	/**
	 * Action taken when a menu item is selected, if any intersects
	 * 
	 * @param item Menu item selected in the menu
	 */
	public void onMenuItemSelected(MenuItem item) {
		// To be overridden in actual gates
	}
	
	/**
	 * Test whether a feature is available for the given transport
	 * 
	 * @param feature Feature keyword, "restore" is always allowed
	 * @param transportInfo Transport whose kind is checked
	 * 
	 * @return boolean <code>true</code> if allowed, <code>false</code> otherwise
	 */
	public final boolean isAllowed(String feature, TransportInfo2 transportInfo) {
		// Restore is checked before the transport, so a restore is allowed even for a locked kind.
		// transportInfo is not read in that case.
		if ("restore".equals(feature))
			return true;
		else {
			final boolean allowed;
        	switch (transportInfo.getKind()) {
        	// Free versions below
        	case SDCARD:
        		allowed = true;
        		break;
        	// Paid versions below
        	case DROPBOX: case BOXNET: case FTP: case SMB:
        		// Example: an FTP transport gives true on a pro build and false on a paid build
        		// without the purchase.
        		allowed = isUnlocked();
        		break;
        	// The rest is forbidden
        	default:
        		allowed = false;
        		break;
        	}
        	return allowed;
		}
	}

	/**
	 * An informative (almost futile and annoying) popup about premium features in all versions
	 */
	public final void showPremiumDialog(final Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle("");
		builder.setMessage(R.string.premium_feature_not_available);
		builder.setCancelable(true);
		builder.setNegativeButton(context.getText(android.R.string.cancel), null);
		builder.setPositiveButton(android.R.string.ok, new UpgradeClickListener(this, context));
		builder.show();
	}
	
	/**
	 * Occasionally asks the user to rate the application in its market
	 */
	public final void showRateDialog(final Context context) {
		// Only locked users who have never confirmed a rate request are asked. Once
		// RateClickListener stores a positive RATE_PRESSED, this method does nothing.
		if (!isUnlocked()) {
			final int ratePressed = PrefsUtils.getInt2(context, "RATE_PRESSED", 0);
	        if (ratePressed <= 0) {
		        long lastTime = PrefsUtils.getLong2(context, "RATE_TIME");
		        long currTime = System.currentTimeMillis();
		        if (lastTime != currTime) {
		        	int rateTrying = PrefsUtils.getInt2(context, "RATE_TRYING", 0);
		        	// The try counter is raised on every eligible call before the draw, so the
		        	// stored value counts calls since the last display.
		        	PrefsUtils.putInt2(context, "RATE_TRYING", rateTrying+1);
		        	// The dialog is shown when the previous counter equals a fresh draw from 1 to
		        	// 5. For example, a RATE_TRYING of 3 with a draw of 3 shows it. A counter of 0
		        	// never matches.
		        	if (rateTrying != 0 && rateTrying == (new Random().nextInt(5)+1)) {
		        		int rateDisplayed = PrefsUtils.getInt2(context, "RATE_DISPLAYED", 0);
		        		// Resetting the counter restarts the odds. RATE_DISPLAYED and RATE_TIME
		        		// record that the dialog was shown and when.
		        		PrefsUtils.putInt2(context, "RATE_TRYING", 0);
		        		PrefsUtils.putInt2(context, "RATE_DISPLAYED", rateDisplayed+1);
		        		PrefsUtils.putLong2(context, "RATE_TIME", currTime);
			        	AlertDialog.Builder builder = new AlertDialog.Builder(context);
			        	builder.setIcon(android.R.drawable.ic_dialog_info);
			        	builder.setTitle("");
			        	builder.setMessage(isAmazonMarket() ? R.string.market_rate_amazon : R.string.market_rate_google);
			        	builder.setCancelable(true);
			        	builder.setNegativeButton(context.getText(android.R.string.cancel), null);
			        	// The listener stores ratePressed+1, so the usual 0 becomes 1 and later
			        	// calls stop at the RATE_PRESSED check.
			        	builder.setPositiveButton(android.R.string.ok, new RateClickListener(this, context, ratePressed));
			        	builder.show();
		        	}
		        }
	        }
		}
	}

}
