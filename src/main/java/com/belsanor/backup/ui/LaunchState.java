/*
 * Holds mutable launch flags that a background query fills and that survive activity recreation
 * through a Bundle. saveState and restoreState use the same six keys, so a new field must be added
 * to both, and to copyFrom.
 */
package com.belsanor.backup.ui;

import android.os.Bundle;

/**
 * Launch state.
 */
final class LaunchState {

    /**
     * Stays false until copyFrom runs, or until a saved true is restored.
     */
    boolean ready = false;

    boolean acceptedEula = false;

    boolean acceptedUpgrade = false;

    boolean acceptedNotify = false;

    boolean enabledNotify = false;

    /**
     * Page index from the promo helper; 0 by default.
     */
    int pageNotify = 0;

    /**
     * Marks the notification as accepted.
     */
    final void markNotifyAccepted() {
        acceptedNotify = true;
    }

    final void saveState(Bundle outState) {
        outState.putBoolean("ready", ready);
        outState.putBoolean("accepted_eula", acceptedEula);
        outState.putBoolean("accepted_upgrade", acceptedUpgrade);
        outState.putBoolean("accepted_notify", acceptedNotify);
        outState.putBoolean("enabled_notify", enabledNotify);
        outState.putInt("page_notify", pageNotify);
    }

    /**
     * Bundle getters return false or 0 for missing keys, so a bundle without these entries resets
     * every field to its default.
     */
    final void restoreState(Bundle savedState) {
        ready = savedState.getBoolean("ready");
        acceptedEula = savedState.getBoolean("accepted_eula");
        acceptedUpgrade = savedState.getBoolean("accepted_upgrade");
        acceptedNotify = savedState.getBoolean("accepted_notify");
        enabledNotify = savedState.getBoolean("enabled_notify");
        pageNotify = savedState.getInt("page_notify");
    }

    /**
     * Takes every value from other except ready, which is forced to true. This also overwrites any
     * earlier markNotifyAccepted with other's flag.
     */
    final void copyFrom(LaunchState other) {
        ready = true;
        acceptedEula = other.acceptedEula;
        acceptedUpgrade = other.acceptedUpgrade;
        acceptedNotify = other.acceptedNotify;
        enabledNotify = other.enabledNotify;
        pageNotify = other.pageNotify;
    }

    @Override
    public final String toString() {
        return "ResultInfo [ready=" + ready + ", acceptedEula=" + acceptedEula
                + ", acceptedUpgrade=" + acceptedUpgrade + ", acceptedNotify=" + acceptedNotify
                + ", enabledNotify=" + enabledNotify + ", pageNotify=" + pageNotify + "]";
    }
}
