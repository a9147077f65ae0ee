/*
 * Advances the banner before redrawing it, so each click shows the next promotion and wraps after
 * the last.
 */
package com.belsanor.backup.util;

import android.view.View;

/* package */ final class PromoNextListener implements View.OnClickListener {

		final PromoBanner banner;
		
		PromoNextListener(PromoBanner banner) {
			this.banner = banner;
		}

		@Override
		public final void onClick(View v) {
			banner.next();
			banner.showCurrent();
		}

}
