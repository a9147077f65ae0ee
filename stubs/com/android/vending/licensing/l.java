// Replacement for the Market Licensing library (LVL r1; served by no registry): LicenseCheckerCallback under the
// obfuscated name the app calls: a() = allow, b() = dontAllow, a(m) = applicationError.
package com.android.vending.licensing;

public interface l {
    void a();

    void b();

    void a(m errorCode);
}
