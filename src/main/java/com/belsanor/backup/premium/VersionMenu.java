/*
 * A feature gate whose payment and market flavours are picked at run time from an options menu and
 * kept in shared preferences. addMenuItems builds two submenus and updateMenu disables the current
 * choice in each. onMenuItemSelected writes the chosen item id back, and the four version queries
 * read it from there.
 */
package com.belsanor.backup.premium;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import com.belsanor.backup.util.PrefsUtils;

public final class VersionMenu extends FeatureGate {
	
	public VersionMenu(Context context) {
		super(context);
	}
	
	@Override
	public final boolean isProVersion() {
		// PAYMENT_VERSION holds 1 base, 2 pro or 3 paid, and defaults to 1. MARKET_VERSION holds 4
		// Android, 5 Amazon or 6 Cisco, and defaults to 4.
		return PrefsUtils.getInt2(context, "PAYMENT_VERSION", 1) == 2;
	}
	@Override
	public final boolean isPaidVersion() {
		return PrefsUtils.getInt2(context, "PAYMENT_VERSION", 1) == 3;
	}
	@Override
    public final boolean isCiscoMarket() {
		return PrefsUtils.getInt2(context, "MARKET_VERSION", 4) == 6;
	}
	@Override
	public final boolean isAmazonMarket() {
		return PrefsUtils.getInt2(context, "MARKET_VERSION", 4) == 5;
	}
	
	@Override
	public final void addMenuItems(Menu menu) {
		SubMenu vers = menu.addSubMenu("Payment Version");
		// Item ids equal the stored preference values, which is what lets onMenuItemSelected save
		// the id directly.
		vers.add(Menu.NONE, 1, Menu.NONE, "Base version");
		vers.add(Menu.NONE, 2, Menu.NONE, "Pro version");
		vers.add(Menu.NONE, 3, Menu.NONE, "Paid version");
		SubMenu mark = menu.addSubMenu("Market Version");
		mark.add(Menu.NONE, 4, Menu.NONE, "Android");
        mark.add(Menu.NONE, 5, Menu.NONE, "Amazon");
        mark.add(Menu.NONE, 6, Menu.NONE, "Cisco");
	}

	@Override
	public final void updateMenu(Menu menu) {
		// addMenuItems must have run on this menu first, since findItem returns null for an id it
		// does not hold.
		menu.findItem(1).setEnabled(PrefsUtils.getInt2(context, "PAYMENT_VERSION", 1) != 1);
		menu.findItem(2).setEnabled(!isProVersion());
		menu.findItem(3).setEnabled(!isPaidVersion());
		menu.findItem(4).setEnabled(PrefsUtils.getInt2(context, "MARKET_VERSION", 4) != 4);
		menu.findItem(5).setEnabled(!isAmazonMarket());
		menu.findItem(6).setEnabled(!isCiscoMarket());
	}
	
	@Override
	public final void onMenuItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
		case 2:
		case 3:
			PrefsUtils.putInt2(context, "PAYMENT_VERSION", item.getItemId());
			break;
		case 4:
        case 5:
		case 6:
			PrefsUtils.putInt2(context, "MARKET_VERSION", item.getItemId());
			break;
		}
	}

}
