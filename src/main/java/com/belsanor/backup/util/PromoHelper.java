/*
 * Decides on each construction whether a promo should show and which page, keeping rotation state
 * in four preferences that are rewritten every time. It stays hidden when the engine is unlocked,
 * when the previous construction was under 10 seconds ago, or when the stored try counter differs
 * from the stored target. Only a shown promo draws a new random page and a new target from 1 to 5.
 */
package com.belsanor.backup.util;

import android.content.Context;

import com.belsanor.backup.BackupApplication;
import com.belsanor.backup.R;

import java.util.Random;

/**
 * Interaction with Promo dialog
 */
public final class PromoHelper extends RawResourceReader {

	public static final int[] launchPromoIds = new int[]{
		R.id.launch_promo_rootbackup,
		R.id.launch_promo_file_manager,
		R.id.launch_promo_tvbox_rus
	};
	
	private static final int[] panelPromoIds = new int[]{
		R.id.panel_promo_rootbackup,
		R.id.panel_promo_file_manager,
		R.id.panel_promo_tvbox_rus
	}; 

	private boolean visible = true;
	private int page;
	
	public boolean isVisible() {
		return visible;
	}
	
	public int currentPage() {
		return page;
	}
	
	public PromoHelper(Context context) {
		if (((BackupApplication) context.getApplicationContext())
				.getBackupEngine().isUnlocked()) {
			visible = false;
		}
		
		// manage dialog visible iteration 
		int count = 1;
		long lastNotifyTime = PrefsUtils.getLong2(context, "notify_time");
		int notifyTrying = PrefsUtils.getInt2(context, "notify_trying", 0);
		int notifyRand = PrefsUtils.getInt2(context, "notify_rand", 0);
		page = PrefsUtils.getInt2(context, "notify_page", 0);
		long curTime = System.currentTimeMillis();
		if (lastNotifyTime > (curTime - 10000)) {
			// skip if it was shown less than 10 seconds ago
			visible = false;
		}
		// Both values default to 0, so the very first construction can show.
		if (notifyTrying != notifyRand) {
			visible = false;
		}
		
		if (visible) {
			// choose new dialog
			page = new Random().nextInt(launchPromoIds.length);
			int rand = new Random().nextInt(5);
			notifyRand = rand + 1;
		}
		PrefsUtils.putLong2(context, "notify_time", curTime);
		// The counter cycles 1 to 5: if a show stores it as 1 with target 3, the next two
		// constructions read 1 and 2 and stay hidden, and the third reads 3 and may show.
		PrefsUtils.putInt2(context, "notify_trying", (notifyTrying == 5) ? count : (notifyTrying + 1));
		PrefsUtils.putInt2(context, "notify_rand", notifyRand);	
		PrefsUtils.putInt2(context, "notify_page", page);
	}
	
	public static String promoUrl(Context context, int i) {
		return context.getResources().getStringArray(R.array.promo_urls_google)[i];
	}
	
	public static int launchPromoId(int i) {
		return launchPromoIds[i];
	}
	
	public static int panelPromoId(int i) {
		return panelPromoIds[i];
	}
}
