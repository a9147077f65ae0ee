package com.belsanor.backup.support;

import java.security.PrivilegedAction;
import java.security.Provider;

/**
 * Puts the Harmony JSSE service classes into the provider.
 */
final class ProviderRegistration implements PrivilegedAction<Void> {
    private final Provider provider;

    ProviderRegistration(Provider provider) {
        this.provider = provider;
    }

    public Void run() {
        provider.put("SSLContext.TLS", "org.apache.harmony.xnet.provider.jsse.SSLContextImpl");
        provider.put("KeyManagerFactory.X509", "org.apache.harmony.xnet.provider.jsse.KeyManagerFactoryImpl");
        provider.put("TrustManagerFactory.X509", "org.apache.harmony.xnet.provider.jsse.TrustManagerFactoryImpl");
        return null;
    }
}
