/*
 * Click handler that starts one fixed Intent, taking the context from its PromoBanner host at
 * click time rather than keeping one of its own.
 */
package com.belsanor.backup.util;

import android.content.Intent;
import android.view.View;

/**
 * {@link View.OnClickListener} that opens the specified {@link Intent}
 * when clicked.
 */
final class IntentClickListener implements View.OnClickListener {

    final PromoBanner host;
    private final Intent intent;

    IntentClickListener(PromoBanner banner, final Intent intent) {
    	host = banner;
        this.intent = intent;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onClick(View view) {
    	host.context.startActivity(intent);
    }

}
