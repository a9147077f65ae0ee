/*
 * Wires the promo sliding drawer found under serviceView. When the engine reports unlocked, it
 * hides the drawer and registers nothing. Otherwise it creates a PromoBanner and listens to the
 * drawer, showing the current promo on open and moving to the next one on close.
 */
package com.belsanor.backup.util;

import android.content.Context;
import android.view.View;
import android.widget.SlidingDrawer;

import com.belsanor.backup.BackupApplication;
import com.belsanor.backup.R;
import com.belsanor.backup.premium.FeatureGate;

/**
 * Controls the promo drawer: hidden for premium users, otherwise drives a
 * {@link PromoBanner}.
 */
public final class PromoPanelController implements SlidingDrawer.OnDrawerCloseListener,
		SlidingDrawer.OnDrawerOpenListener {
	
	/**
	 * Null in the unlocked case; the drawer callbacks that use it are registered only when it has
	 * been set.
	 */
	private PromoBanner promoPanel;

	/**
	 * Construct a PromoPanelController.
	 * 
	 * @param context
	 *            Context to use when working with the Banner.
	 * @param serviceView
	 *            A view to search under for the promo drawer.
	 */
	public PromoPanelController(Context context, View serviceView) {
		final FeatureGate engine = ((BackupApplication) context
				.getApplicationContext()).getBackupEngine();
		SlidingDrawer anchorPromo = (SlidingDrawer) serviceView
				.findViewById(R.id.promo_panel_wrapper);
		if (engine.isUnlocked() == true) {
			// It's Premium. Hide Promo panel
			anchorPromo.setVisibility(View.GONE);
		} else {
			// Not a premium. Manage PromoPanel
			this.promoPanel = new PromoBanner(context, serviceView);
			anchorPromo.setOnDrawerOpenListener(this);
			anchorPromo.setOnDrawerCloseListener(this);
		}
	}

	@Override
	public void onDrawerOpened() {
		promoPanel.showCurrent();
	}

	@Override
	public void onDrawerClosed() {
		promoPanel.next();
	}
}
