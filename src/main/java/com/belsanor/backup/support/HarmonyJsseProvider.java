/*
 * Security provider named HarmonyJSSE, version 1.0, whose setup is done by ProviderRegistration.
 */
package com.belsanor.backup.support;

import java.security.AccessController;
import java.security.Provider;

/**
 * Provides the Harmony JSSE implementation.
 */
public final class HarmonyJsseProvider extends Provider {

    public HarmonyJsseProvider() {
        super("HarmonyJSSE", 1.0, "Harmony JSSE Provider");
        // Registration runs inside doPrivileged with this code's own permissions.
        AccessController.doPrivileged(new ProviderRegistration(this));
    }
 
}
